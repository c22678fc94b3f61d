/*
 * Two-argument callable that passes its stored fields (two flags, a source action, a modifier,
 * another two-argument function and two offsets) to ComposeScreens.render, along with the composer
 * it receives.
 */
package unnamed;

/// Transform步骤
public final class TransformStep implements SuspendFunction2 {
    public final boolean verbose;
    public final Action source;
    public final UiModifier modifier;
    public final boolean skipEmpty;
    public final SuspendFunction2 next;
    public final long startOffset;
    public final long endOffset;

    public TransformStep(
            boolean Verbose,
            Action Source,
            UiModifier Modifier,
            boolean SkipEmpty,
            SuspendFunction2 Next,
            long StartOffset,
            long EndOffset,
            int unused
    ) {
        // The trailing int argument is not stored.
        this.verbose = Verbose;
        this.source = Source;
        this.modifier = Modifier;
        this.skipEmpty = SkipEmpty;
        this.next = Next;
        this.startOffset = StartOffset;
        this.endOffset = EndOffset;
    }

    /**
     * The second argument must be an Integer or the cast throws; its value is not used, and the
     * change flags come from a fixed constant instead.
     */
    @Override
    public final Object invoke(Object composer, Object changedBoxed) {
        ((Integer) changedBoxed).intValue();
        Composer composerValue = (Composer) composer;
        int changed = UnitConversion.updateChangedFlags(24625);

        ComposeScreens.render(this.verbose,
                this.source,
                this.modifier,
                this.skipEmpty,
                this.next, this.startOffset,
                this.endOffset,
                composerValue,
                changed
        );

        return Unit.INSTANCE;
    }
}
