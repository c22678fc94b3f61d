/*
 * Suspend step whose behaviour depends on a state number fixed at construction. States 0, 3 and 6
 * close the owning flow and wake its waiter; every other state asks the owner to refresh. invoke
 * makes a new instance for the given completion through create and runs it at once with Unit, so
 * each call works on a fresh object with the same owner and state.
 */
package unnamed;

/// 重新步骤协程
public final class ResetStepCoroutine extends IndexedContinuation implements SuspendFunction2 {
    public final int state;
    public final SuspendFlow owner;

    public ResetStepCoroutine(SuspendFlow Owner, Completion Completion, int State) {
        // An arity of 2 matches invoke's two arguments, the scope and the completion.
        super(2, Completion);
        this.state = State;
        this.owner = Owner;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        Unit result = Unit.INSTANCE;

        switch (this.state) {
            case 6:
            case 3:
            case 0:
                ((ResetStepCoroutine) this.create((Completion) completion,
                        (CoroutineScope) scope
                )).invokeSuspend(result);
                return result;
            default:
                ((ResetStepCoroutine) this.create((Completion) completion,
                        (CoroutineScope) scope
                )).invokeSuspend(result);
                return result;
        }
    }

    /// Create Coroutine
    @Override
    public final Completion create(Completion completion, Object data) {
        // States 1 to 6 are copied into the new instance; any other value, including 0, gives
        // state 0.
        switch (this.state) {
            case 6:
                return new ResetStepCoroutine(this.owner, completion, 6);

            case 5:
                return new ResetStepCoroutine(this.owner, completion, 5);

            case 4:
                return new ResetStepCoroutine(this.owner, completion, 4);

            case 3:
                return new ResetStepCoroutine(this.owner, completion, 3);

            case 2:
                return new ResetStepCoroutine(this.owner, completion, 2);

            case 1:
                return new ResetStepCoroutine(this.owner, completion, 1);

            default:
                return new ResetStepCoroutine(this.owner, completion, 0);
        }
    }

    /// 让协程真正开始执行, 并在适当的时候暂停/恢复
    @Override
    public final Object invokeSuspend(Object result) {
        /// 定义结果变量
        Unit resultValue = Unit.INSTANCE;

        /// 获取SuspendFlow实例
        SuspendFlow owner = this.owner;

        // Each branch first rethrows any failure carried in result, so a failed resume never
        // closes or refreshes the owner.
        switch (this.state) {
            case 0:
                /// 处理异常
                ResultUtils.throwOnFailure(result);

                /// 标记为已关闭
                owner.closed = true;
                // closed is set before the waiter is woken, so a waiter resumed with null already
                // sees the flow as closed.
                Waiter waiter = owner.waiter;

                // Only a waiter that is suspended gets resumed; otherwise setting closed is the
                // only effect.
                if (waiter.isWaiting()) {
                    /// 若还在等待, 发送null以唤醒
                    waiter.resume(null);
                }

                return resultValue;

            case 1:
                /// 处理异常
                ResultUtils.throwOnFailure(result);

                // States 1, 2, 4 and 5 only refresh the owner.
                owner.refresh();

                return resultValue;

            case 5:
            case 2:
                /// 处理异常
                ResultUtils.throwOnFailure(result);

                owner.refresh();

                return resultValue;

            case 3:
                /// 处理异常
                ResultUtils.throwOnFailure(result);

                /// 标记为已关闭
                owner.closed = true;
                Waiter waiter3 = owner.waiter;
                if (waiter3.isWaiting()) {
                    /// 若还在等待, 发送null以唤醒
                    waiter3.resume(null);
                }

                return resultValue;

            // Reached by any state not listed, such as 7, which refreshes the owner the same way
            // state 1 does.
            default:
                /// 处理异常
                ResultUtils.throwOnFailure(result);

                owner.refresh();

                return resultValue;

            case 4:
                /// 处理异常
                ResultUtils.throwOnFailure(result);

                owner.refresh();

                return resultValue;

            case 6:
                /// 处理异常
                ResultUtils.throwOnFailure(result);

                /// 标记为已关闭
                owner.closed = true;
                Waiter waiter6 = owner.waiter;

                if (waiter6.isWaiting()) {
                    /// 若还在等待, 发送null以唤醒
                    waiter6.resume(null);
                }

                return resultValue;
        }
    }
}
