/*
 * Treats one press as a possible long press. It waits for the first down and stops early unless
 * the pointer's type is 1 or 3. It then runs a TimeoutBlock under scope.withTimeout, using the
 * view configuration's long-press timeout. If the block finishes first, the press ends. If a
 * PointerTimeoutException arrives instead, it launches a StateUpdateBlock on receiver with the
 * pressed state and task, then waits for up or cancellation and consumes the up change. After the
 * type check, pressed.setValue(null, false) runs on every normal return and before every rethrow.
 */
package unnamed

class ScopedTimeoutTask(
    @JvmField val receiver: CoroutineScope,
    @JvmField val task: GestureHandler,
    completion: Continuation<Any?>?
) : ContinuationBase(completion), Function2<Any?, Any?, Any?> {

    /**
     * Holds the pressed StateHolder across the suspensions at labels 1 and 2. It is cleared before
     * label 3, where sink carries the state instead.
     */
    @JvmField
    var scopeState: StateHolder? = null

    /**
     * This field is only ever set to PointerEventPass.Initial, for resumes at labels 1 and 2, and
     * it is cleared before label 3.
     */
    @JvmField
    var context: PointerEventPass? = null

    /**
     * The long-press timeout in milliseconds, read from the view configuration and kept for a
     * resume at label 1.
     */
    @JvmField
    var timeout: Long = 0

    /**
     * Label 0 is the start, 1 waits for the first down, 2 runs inside withTimeout, and 3 waits for
     * up or cancellation. Any other value reaches Errors.fail.
     */
    @JvmField
    var label: Int = 0

    /**
     * This slot is shared: it holds the PointerScope receiver from create through label 2, and
     * then the pressed StateHolder at label 3.
     */
    @JvmField
    var sink: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        var value = result
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val pressed: StateHolder
        when (label) {
            // This branch is resumed after the wait for up. pressed comes back from sink, and the
            // resumed value is the up change, or null, which is handled at the end.
            3 -> {
                pressed = sink as StateHolder
                try {
                    Results.throwOnFailure(value)
                } catch (e: Throwable) {
                    pressed.setValue(null, false)
                    throw e
                }
            }
            0, 1, 2 -> {
                val scope: PointerScope
                val pass: PointerEventPass?
                var timedOut = false
                // On a resume at label 2, a PointerTimeoutException means the timeout elapsed
                // before the block finished. Any other failure resets pressed and is rethrown.
                if (label == 2) {
                    pass = context
                    pressed = scopeState!!
                    scope = sink as PointerScope
                    try {
                        Results.throwOnFailure(value)
                    } catch (e: PointerTimeoutException) {
                        timedOut = true
                    } catch (e: Throwable) {
                        pressed.setValue(null, false)
                        throw e
                    }
                } else {
                    val timeoutMillis: Long
                    if (label == 1) {
                        timeoutMillis = timeout
                        pass = context
                        pressed = scopeState!!
                        scope = sink as PointerScope
                        Results.throwOnFailure(value)
                    } else {
                        Results.throwOnFailure(value)
                        scope = sink as PointerScope
                        // Each invocation starts with a new state whose initial value is false.
                        pressed = States.create(false)
                        timeoutMillis = scope.viewConfiguration().longPressTimeoutMillis()
                        sink = scope
                        scopeState = pressed
                        pass = PointerEventPass.Initial
                        context = pass
                        timeout = timeoutMillis
                        label = 1
                        val down = PointerAwaits.awaitFirstDown(scope, this, 1)
                        if (down === suspended) {
                            return suspended
                        }
                        value = down
                    }
                    // Only touch and stylus pointers are handled.
                    val type = (value as PointerChange).type
                    // For other pointer types the task returns at once, without launching anything
                    // or changing pressed.
                    if (type != 1 && type != 3) {
                        return Unit
                    }
                    try {
                        val block = TimeoutBlock(pass, null, 1)
                        sink = scope
                        scopeState = pressed
                        context = pass
                        label = 2
                        // If withTimeout returns without suspending and without throwing, timedOut
                        // stays false and the press ends just below.
                        if (scope.withTimeout(timeoutMillis, block, this) === suspended) {
                            return suspended
                        }
                    } catch (e: PointerTimeoutException) {
                        timedOut = true
                    } catch (e: Throwable) {
                        pressed.setValue(null, false)
                        throw e
                    }
                }
                // A press that finished inside the timeout only resets pressed and returns, with
                // no launch.
                if (!timedOut) {
                    pressed.setValue(null, false)
                    return Unit
                }
                // The timeout elapsed while still pressed: notify and wait for the pointer to go up.
                try {
                    Launcher.launch(receiver, null, StateUpdateBlock(pressed, task, null, 6), 1)
                    // After the launch only pressed is still needed, so sink takes it and the
                    // other saved fields are cleared before suspending at label 3.
                    sink = pressed
                    scopeState = null
                    context = null
                    label = 3
                    value = PointerAwaits.waitForUpOrCancellation(scope, pass, this)
                    if (value === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    pressed.setValue(null, false)
                    throw e
                }
            }
            else -> {
                Errors.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        try {
            // The safe call skips a null result from the wait, and a non-null up change is
            // consumed before pressed is reset.
            val up = value as PointerChange?
            up?.consume()
        } catch (e: Throwable) {
            pressed.setValue(null, false)
            throw e
        }
        pressed.setValue(null, false)
        return Unit
    }

    /**
     * The receiver k goes into sink, where the label 0 branch reads it as the PointerScope.
     */
    override fun create(c: Continuation<Any?>, k: Any?): Continuation<Any?> {
        val th1 = ScopedTimeoutTask(receiver, task, c)
        th1.sink = k
        return th1
    }

    override fun invoke(z: Any?, k: Any?): Any? {
        // z must be a PointerScope. The new copy then starts at label 0 with Unit.
        val scope = z as PointerScope
        return (create(k as Continuation<Any?>, scope) as ScopedTimeoutTask)
            .invokeSuspend(Unit)
    }
}
