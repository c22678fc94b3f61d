/*
 * Holds padding as start, top, end and bottom values, and resolves left and right from the layout
 * direction: start is on the left only for Ltr. The values are final. If any of them is negative,
 * the constructor passes a message to Preconditions.check.
 */
package unnamed;

public final class PaddingValues implements PaddingProvider {

    public final float start;
    public final float top;
    public final float end;
    public final float bottom;

    public PaddingValues(float start, float top, float end, float bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
        // A NaN value also fails this test, because every comparison with NaN is false.
        if (start >= 0 & top >= 0 & end >= 0 & bottom >= 0) {
            return;
        }
        Preconditions.check("Padding must be non-negative");
    }

    @Override
    public float calculateLeftPadding(LayoutDirection layoutDirection) {
        LayoutDirection layoutDirection2 = LayoutDirection.Ltr;
        // Any direction other than Ltr puts end on the left.
        return layoutDirection == layoutDirection2 ? start : end;
    }

    @Override
    public float calculateRightPadding(LayoutDirection layoutDirection) {
        LayoutDirection layoutDirection2 = LayoutDirection.Ltr;
        return layoutDirection == layoutDirection2 ? end : start;
    }

    @Override
    public float calculateBottomPadding() {
        return bottom;
    }

    @Override
    public float calculateTopPadding() {
        return top;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PaddingValues)) {
            return false;
        }
        PaddingValues PaddingValues = (PaddingValues) other;
        return (Dp.equalsValue(start, PaddingValues.start)) && Dp.equalsValue(top, PaddingValues.top) && Dp.equalsValue(end, PaddingValues.end) && Dp.equalsValue(bottom, PaddingValues.bottom);
    }

    @Override
    public int hashCode() {
        // Start's hash is multiplied by 31, then top and end are folded in through
        // HashCombiner.combine with 31, and bottom's hash is added last.
        return Float.hashCode(bottom) + HashCombiner.combine(end, HashCombiner.combine(top, Float.hashCode(start) * 31, 31), 31);
    }

    /**
     * Builds a string representation in the form of {@code PaddingValues(start=_, top=_, end=_,
     * bottom=_)}.
     *
     * @return a String representation of these PaddingValues
     */
    @Override
    public String toString() {
        return "PaddingValues(start="
                + ((Object) Dp.formatDp(start))
                + ", top="
                + ((Object) Dp.formatDp(top))
                + ", end="
                + ((Object) Dp.formatDp(end))
                + ", bottom="
                + ((Object) Dp.formatDp(bottom))
                + ")";
    }
}
