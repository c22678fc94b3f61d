/*
 * Immutable scroll delta holding a long value, a timestamp and an apply-immediately flag, with
 * merging and value-based equality.
 */
package unnamed;

public final class MouseWheelScrollDelta {
    public final long value;
    public final long timeMillis;
    public final boolean shouldApplyImmediately;

    public MouseWheelScrollDelta(long value2, long timeMillis2, boolean shouldApplyImmediately2) {
        this.value = value2;
        this.timeMillis = timeMillis2;
        this.shouldApplyImmediately = shouldApplyImmediately2;
    }

    /**
     * Merges two deltas: the values combine through x51.f, the later timestamp wins, and the
     * receiver's flag is kept while the argument's flag is dropped.
     */
    public final MouseWheelScrollDelta a(MouseWheelScrollDelta mouseWheelScrollDelta) {
        return new MouseWheelScrollDelta(x51.f(this.value, mouseWheelScrollDelta.value), Math.max(this.timeMillis, mouseWheelScrollDelta.timeMillis), this.shouldApplyImmediately);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MouseWheelScrollDelta)) {
            return false;
        }
        MouseWheelScrollDelta mouseWheelScrollDelta = (MouseWheelScrollDelta) obj;
        // The long value is compared with x51.c rather than ==, while timestamp and flag must
        // match exactly.
        if (!x51.c(this.value, mouseWheelScrollDelta.value) || this.timeMillis != mouseWheelScrollDelta.timeMillis || this.shouldApplyImmediately != mouseWheelScrollDelta.shouldApplyImmediately) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.shouldApplyImmediately) + pa0.e(Long.hashCode(this.value) * 31, 31, this.timeMillis);
    }

    @Override
    public final String toString() {
        // x51.h renders the value in text form.
        return "MouseWheelScrollDelta(value=" + x51.h(this.value) + ", timeMillis=" + this.timeMillis + ", shouldApplyImmediately=" + this.shouldApplyImmediately + ")";
    }
}
