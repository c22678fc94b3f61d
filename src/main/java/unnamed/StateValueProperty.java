/*
 * A property reference whose get returns the current value of the BooleanState held as its
 * receiver; call delegates to get.
 */
package unnamed;

public final class StateValueProperty extends PropertyBase implements KProperty0 {
    public StateValueProperty(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }

    @Override
    public final Object call() {
        return get();
    }

    @Override
    public final KCallableRef getOwner() {
        Reflection.factory.getClass();
        return this;
    }

    @Override
    public final Object get() {
        // The receiver must be a BooleanState, or this cast throws.
        return ((BooleanState) this.receiver).getValue();
    }
}
