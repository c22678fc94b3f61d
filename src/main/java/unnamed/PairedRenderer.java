/*
 * Stores the arguments for one of two composable render calls and replays them when invoked with a
 * Composer. kind chooses the target: 0 calls ScreenContent.render and 1 calls
 * PairedContent.render. The untyped first, second and third fields hold different types depending
 * on the constructor, and invoke casts them back according to kind. For that reason, kind and the
 * field contents must always come from the same constructor.
 */
package unnamed;

public final class PairedRenderer implements SuspendFunction2 {
    public final int kind;
    public final Options options;
    public final Object first;
    public final Object second;
    public final Object third;
    public final long startOffset;
    public final long endOffset;

    /**
     * For kind 0, the shadow state, arrangement and insets go into first, second and third, and
     * the two offsets are passed through unchanged.
     */
    public PairedRenderer(ShadowState shadowState, Arrangement arrangement, long j, long j2, Insets insets, Options options, int i) {
        this.kind = 0;
        this.first = shadowState;
        this.second = arrangement;
        this.startOffset = j;
        this.endOffset = j2;
        this.third = insets;
        this.options = options;
    }

    /**
     * For kind 1, the two content functions and the modifier go into first, second and third.
     */
    public PairedRenderer(Options options, SuspendFunction2 suspendFunction2, SuspendFunction2 suspendFunction22, Modifier modifier, long j, long j2, int i) {
        this.kind = 1;
        this.options = options;
        this.first = suspendFunction2;
        this.second = suspendFunction22;
        this.third = modifier;
        this.startOffset = j;
        this.endOffset = j2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj3 = this.third;
        Object obj4 = this.second;
        Object obj5 = this.first;
        switch (i) {
            case 0: {
                ShadowState shadowState = (ShadowState) obj5;
                Arrangement arrangement = (Arrangement) obj4;
                Insets insets = (Insets) obj3;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The incoming second argument is only null-checked, and a fixed flag value run
                // through UnitConversion.changedFlags is passed on in its place; this branch and
                // the other use different constants.
                int changedFlags = UnitConversion.changedFlags(1572865);
                ScreenContent.render(shadowState, arrangement, this.startOffset, this.endOffset, insets, this.options, composer, changedFlags);
                return unit;
            }
            // Every kind other than 0 lands here, and the only other constructor sets kind to 1.
            default: {
                SuspendFunction2 suspendFunction2 = (SuspendFunction2) obj5;
                SuspendFunction2 suspendFunction22 = (SuspendFunction2) obj4;
                Modifier modifier = (Modifier) obj3;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int changedFlags = UnitConversion.changedFlags(1);
                PairedContent.render(this.options, suspendFunction2, suspendFunction22, modifier, this.startOffset, this.endOffset, composer, changedFlags);
                return unit;
            }
        }
    }
}
