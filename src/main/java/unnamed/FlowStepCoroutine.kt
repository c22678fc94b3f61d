/*
 * Passes the owner's current step to the handler; both invoke arguments go unused.
 */
package unnamed

class FlowStepCoroutine(
   private val owner: StepOwner,
    private val action: StepHandler
) {

 suspend fun invoke(tag: StepScope, target: StepEvent) {
        action.handle(owner.step)
    }

}
