/*
 * Builds one shared text style during class initialization: a copy of TextStyleSpec.DEFAULT that
 * carries a platform style made from the default options.
 */
package unnamed;

public abstract class TextStyleDefaults {

    public static final TextStyleSpec defaultTextStyle;

    static {
        PlatformStyle platformTextStyle = new PlatformStyle(PlatformStyleOptions.DEFAULT, 0, 0);
        defaultTextStyle = TextStyleSpec.copyWith(TextStyleSpec.DEFAULT, 0L, 0L, null, null, 0L, 0L, platformTextStyle, 15204351);
    }
}
