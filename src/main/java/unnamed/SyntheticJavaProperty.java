/*
 * A two-receiver property reference with no bound receiver whose get never returns a value. It
 * first runs checkReflectionAvailable, which throws when this kind of reflection is unsupported or
 * when no reflection implementation is present. If the check passes, get throws a
 * NullPointerException.
 */
package unnamed;

public final class SyntheticJavaProperty extends PropertyBase implements KProperty2, StateHolder {
    public SyntheticJavaProperty(String str, String str2) {
        super(Flags.NO_RECEIVER, Owner.class, str, str2, 1);
    }

    @Override
    public final Object get(Object obj) {
        checkReflectionAvailable();
        throw null;
    }

    @Override
    public final KCallableRef getOwner() {
        Reflection.factory.getClass();
        return this;
    }

    public final void checkReflectionAvailable() {
        if (unsupported) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        KCallableRef reflected = getReflected();
        // getReflected returning this same object means no reflection implementation is loaded.
        if (reflected == this) {
            throw new ReflectionNotFoundException("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((SyntheticJavaProperty) (KProperty2) reflected).checkReflectionAvailable();
    }
}
