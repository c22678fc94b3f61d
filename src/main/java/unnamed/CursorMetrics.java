/*
 * Bundles a direction mode, a text style, a density scale and a font resolver, derives a resolved
 * style from the first two, and keeps two coordinate fields.
 */
package unnamed;

/// 光标指标
public final class CursorMetrics {
    public final DirectionMode context;
    public final TextStyleSpec primary;
    public final TextStyleSpec measured;
    public final DensityScale style;
    public final FontResolver listener;
    public float cachedX;
    public float cachedY;

    public CursorMetrics(DirectionMode context, TextStyleSpec primary, DensityScale style, FontResolver listener) {
        this.context = context;
        this.primary = primary;
        this.style = style;
        this.listener = listener;
        measured = StyleDefaults.resolve(primary, context);
        // Both coordinates start as NaN; test them with Float.isNaN, because NaN is unequal even
        // to itself.
        cachedY = Float.NaN;
        cachedX = Float.NaN;
    }

    public static CursorMetrics cache;
}
