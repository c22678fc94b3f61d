/*
 * Neutral modifier: folding returns the initial value unchanged, all() is always true, and then()
 * returns the other modifier, so chaining it adds nothing.
 */
package unnamed;

/// Identity Modifier
public final class IdentityModifier implements UiModifier {
    public static final IdentityModifier INSTANCE = new IdentityModifier();

    @Override
    public final Object fold(SuspendFunction2 operation, Object initial) {
        return initial;
    }

    @Override
    public final boolean all(StateHolder predicate) {
        return true;
    }

    @Override
    public final UiModifier then(UiModifier other) {
        return other;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
