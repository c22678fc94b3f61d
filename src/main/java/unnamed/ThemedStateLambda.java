/*
 * Builds a modifier from the incoming one inside a composition. It reads the current theme color
 * and combines the modifier with a ThemedStateHolder that is remembered and keyed on that color,
 * the state and the enabled flag.
 */
package unnamed;

public final class ThemedStateLambda implements Function3 {

    public final StateSource state;

    public final boolean enabled;

    public ThemedStateLambda(StateSource state, boolean enabled) {
        this.state = state;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object modifier, Object composer, Object num) {
        ElementModifier composed = (ElementModifier) modifier;
        Composer composer2 = (Composer) composer;
        ((Integer) num).intValue();
        // This call must be paired with the endReplaceableGroup below on every path. Otherwise the
        // composer's group structure would be unbalanced.
        composer2.startReplaceableGroup(-196777734);
        long longValue = ((ThemeColor) composer2.consume(ThemeLocals.localColor)).value;
        boolean zChanged = composer2.changed(longValue);
        StateSource state = this.state;
        // The non-short-circuit | makes every changed call run on every pass. Compose's changed
        // consumes a slot, so skipping one would shift the slots that follow.
        boolean zChanged2 = zChanged | composer2.changed(state);
        boolean enabled = this.enabled;
        boolean zChanged3 = zChanged2 | composer2.changed(enabled);
        Object objRememberedValue = composer2.rememberedValue();
        // A new holder is created only on the first pass, when the slot is still empty, or when
        // the color, state or enabled flag has changed. Otherwise the remembered holder is reused.
        if (zChanged3 || objRememberedValue == Empty.INSTANCE) {
            objRememberedValue = new ThemedStateHolder(longValue, state, enabled);
            composer2.updateRememberedValue(objRememberedValue);
        }
        ElementModifier combined = ObjectsKt.combine(composed, (StateHolder) objRememberedValue);
        composer2.endReplaceableGroup(false);
        return combined;

    }
}
