/*
 * A placement callback that places the captured xc1 at x 0 when consumeHorizontally is set,
 * otherwise at minus twice its e field, always at y 0.
 */
package unnamed;

public final class ScrollOffsetLambda implements jf0 {
    public final boolean $consumeHorizontally;
    public final xc1 $contentDrawScope;

    public ScrollOffsetLambda(boolean consumeHorizontally, xc1 contentDrawScope) {
        this.$consumeHorizontally = consumeHorizontally;
        this.$contentDrawScope = contentDrawScope;
    }

    @Override
    public final Object g(Object placementScope) {
        wc1 builder = (wc1) placementScope;
        builder.getClass();
        if (this.$consumeHorizontally) {
            wc1.h(builder, this.$contentDrawScope, 0, 0);
        } else {
            // For e of 50, this places the content at x -100.
            wc1.h(builder, this.$contentDrawScope, -this.$contentDrawScope.e * 2, 0);
        }
        return bc2.a;
    }
}
