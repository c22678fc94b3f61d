/*
 * No-argument action that writes two states and returns Unit. For kinds 0 and 1, it sets primary
 * to false and secondary to true. For any other kind, it stores an empty string in primary and
 * sets secondary to true.
 */
package unnamed;

/// 重置状态动作
public final class StateResetAction implements Action {
    public final BooleanState primary;
    public final BooleanState secondary;

    public final int kind;

    public StateResetAction(BooleanState primary, BooleanState secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit result = Unit.INSTANCE;
        BooleanState first;
        BooleanState second;
        switch (kind) {
            case 0:
                first = this.primary;
                second = this.secondary;
                first.setValue(false);
                second.setValue(true);
                return result;
            case 1:
                first = this.primary;
                second = this.secondary;
                first.setValue(false);
                second.setValue(true);
                return result;
            default:
                // Here primary receives a string rather than a boolean, so its holder has to
                // accept that value.
                this.primary.setValue("");
                this.secondary.setValue(true);
                return result;
        }
    }
}
