/*
 * Wraps a float dp value with exact float equality, hashing and a ".dp" string form, and treats
 * NaN as an unspecified size.
 */
package unnamed;

public final class Dp implements Comparable {
    public final float value;

    /**
     * If either side is NaN the values compare as equal (0); otherwise the order is that of
     * Float.compare.
     */
    public static int compareValues(float f, float f2) {
        if (!Float.isNaN(f) && !Float.isNaN(f2)) {
            return Float.compare(f, f2);
        }
        return 0;
    }

    public static final boolean equalsValue(float f, float f2) {
        // Unlike ==, Float.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0.
        return Float.compare(f, f2) == 0;
    }

    public static String formatDp(float f) {
        if (Float.isNaN(f)) {
            return "Dp.Unspecified";
        }
        // For example, 4.0f prints as "4.0.dp".
        return f + ".dp";
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return compareValues(this.value, ((Dp) obj).value);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        return (obj instanceof Dp) && Float.compare(this.value, ((Dp) obj).value) == 0;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Float.hashCode(this.value);
    }

    @Override // java.lang.Object
    public final String toString() {
        return formatDp(this.value);
    }

    public Dp(float f) {
        this.value = f;
    }
}
