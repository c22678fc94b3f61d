/*
 * Packs five separate suspend bodies into one continuation class, chosen by kind. Kind 0 joins a
 * job, then sends a PressStart and its PressRelease to an ActionRunner. Kind 1 classifies text
 * through ClassificationRunner. Kind 2 runs Animations.animate with a velocity taken from a
 * Mutator. Kind 3 optionally runs a follow-up on a GestureNode's pending job before handling an
 * event. Any other kind cancels a stored press and records a new one in a ValueState. invoke calls
 * create to build a fresh instance with the same kind and fields, then runs invokeSuspend on it.
 */
package unnamed

import android.view.textclassifier.TextClassifier
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class ClassifierCoroutine : ContinuationImpl, TwoArgFunction {
    var label: Int = 0
    val kind: Int
    val arg1: Any?
    val arg2: Any?
    val timeMillis: Long
    /**
     * result is overloaded: it holds the receiver value for kinds 1 and 2 and the GestureNode for
     * kind 3, and between suspensions it holds a saved PressRelease, ValueState or PressStart in
     * kinds 0 and 4.
     */
    var result: Any? = null

    /**
     * Kind 1 constructor; the classifier arrives later, through the result that create sets.
     */
    constructor(
        timeMillis: Long,
        completion: Completion<Unit>?,
        arg1: ClassificationRunner?,
        arg2: CharSequence?
    ) : super(
        2,
        completion
    ) {
        this.kind = 1
        this.arg1 = arg1
        this.arg2 = arg2
        this.timeMillis = timeMillis
    }

    /**
     * Shared constructor for kinds 0, 2 and 4, which create passes explicitly.
     */
    constructor(arg1: Any?, timeMillis: Long, arg2: Any?, completion: Completion<Unit>?, kind: Int) : super(
        2,
        completion
    ) {
        this.kind = kind
        this.arg1 = arg1
        this.timeMillis = timeMillis
        this.arg2 = arg2
    }

    /**
     * Kind 3 constructor: the node goes into result, and the handler and event go into arg1 and
     * arg2.
     */
    constructor(
        arg1: GestureNode?,
        timeMillis: Long,
        arg2: GestureHandler?,
        arg3: GestureEvent?,
        completion: Completion<Unit>?
    ) : super(
        2,
        completion
    ) {
        this.kind = 3
        this.result = arg1
        this.timeMillis = timeMillis
        this.arg1 = arg2
        this.arg2 = arg3
    }

    /**
     * The first argument becomes the receiver through create for kinds 1 and 2; the other kinds
     * ignore it.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = second as Completion<Unit>?
        return (create(completion, first) as ClassifierCoroutine).invokeSuspend(Unit)
    }

    /**
     * Kinds 1 and 2 store value as result; the other kinds drop it. Kind 3 copies the node from
     * this.result, which its body never overwrites.
     */
    override fun create(completion: Completion<Unit>?, value: Any?): Completion<*> {
        val arg2 = this.arg2
        val arg1 = this.arg1
        when (kind) {
            0 -> {
                return ClassifierCoroutine(arg1 as JobHandle?, timeMillis, arg2 as ActionRunner?, completion, 0)
            }

            1 -> {
                val coroutine = ClassifierCoroutine(
                    timeMillis,
                    completion,
                    arg1 as ClassificationRunner?,
                    arg2 as CharSequence?
                )
                coroutine.result = value
                return coroutine
            }

            2 -> {
                val coroutine = ClassifierCoroutine(arg1 as Mutator?, timeMillis, arg2 as FlingTarget?, completion, 2)
                coroutine.result = value
                return coroutine
            }

            3 -> {
                return ClassifierCoroutine(
                    this.result as GestureNode?,
                    timeMillis,
                    arg1 as GestureHandler?,
                    arg2 as GestureEvent?,
                    completion
                )
            }

            else -> {
                return ClassifierCoroutine(arg1 as ValueState?, timeMillis, arg2 as ActionRunner?, completion, 4)
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val timeMillis = this.timeMillis
        val suspended = COROUTINE_SUSPENDED
        val arg1 = this.arg1
        val arg2 = this.arg2
        when (kind) {
            // Labels: 0 joins the handle, 1 resumes after the join, 2 resumes after the press was
            // sent, and 3 resumes after the release was sent. The release is built from the press
            // and stored in result before the first run, so label 2 can restore it.
            0 -> {
                val action = arg2 as ActionRunner
                val release: PressRelease
                if (label == 2) {
                    release = this.result as PressRelease
                    ResultChecks.throwOnFailure(result)
                } else {
                    when (label) {
                        0 -> {
                            ResultChecks.throwOnFailure(result)
                            val handle = arg1 as JobHandle
                            label = 1
                            if (handle.join(this) === suspended) {
                                return suspended
                            }
                        }

                        1 -> ResultChecks.throwOnFailure(result)

                        3 -> {
                            ResultChecks.throwOnFailure(result)
                            return Unit
                        }

                        else -> error("call to 'resume' before 'invoke' with coroutine")
                    }
                    val press = PressStart(timeMillis)
                    release = PressRelease(press)
                    this.result = release
                    label = 2
                    if (action.run(press, this) === suspended) {
                        return suspended
                    }
                }
                // result is cleared before the final run; a resume at label 3 just returns Unit.
                this.result = null
                label = 3
                if (action.run(release, this) !== suspended) {
                    return Unit
                }
                return suspended
            }

            // A single suspension point: the classifier comes from result and the time passed is
            // this instance's timeMillis; a resume at label 1 only checks for failure and returns
            // Unit.
            1 -> {
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val textClassifier = this.result as TextClassifier?
                    val runner = arg1 as ClassificationRunner?
                    val text = arg2 as CharSequence?
                    label = 1
                    if (ClassificationRunner.classify(runner, text, this.timeMillis, textClassifier, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Animates from 0 with the velocity the mutator derives from timeMillis, reporting
            // through an UpdateCallback built from the target, the mutator and the scope; it
            // returns Unit after the animation, whether or not it suspended.
            2 -> {
                val mutator = arg1 as Mutator
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = this.result as DragScope?
                    val velocity = mutator.toVelocity(timeMillis)
                    val flingTarget = arg2 as FlingTarget?
                    val callback = UpdateCallback(flingTarget, mutator, scope, 4)
                    label = 1
                    if (Animations.animate(
                            0.0f,
                            velocity,
                            0.0f,
                            AnimationSpecs.spring(0.0f, 0.0f, null, 7),
                            callback,
                            this
                        ) === suspended
                    ) {
                        return suspended
                    }
                }
                return Unit
            }

            3 -> {
                if (label != 0) {
                    if (label != 1) {
                        if (label == 2) {
                            ResultChecks.throwOnFailure(result)
                            return Unit
                        }
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // With no pending job, the follow-up is skipped and the handler runs at once
                    // at label 2; a resume at label 1 falls through to the same handler call.
                    val pendingJob = (this.result as GestureNode).pendingJob
                    if (pendingJob != null) {
                        label = 1
                        if (FollowUpCoroutine(pendingJob.key, this, 0).invokeSuspend(Unit) === suspended) {
                            return suspended
                        }
                    }
                }
                val handler = arg1 as GestureHandler
                val event = arg2 as GestureEvent?
                label = 2
                if (handler.handle(event, this) !== suspended) {
                    return Unit
                }
                return suspended
            }

            else -> {
                // Handles kind 4 and any other kind. First, a stored PressStart is cancelled: a
                // PressCancel is sent if runner exists, and holder is reset to null either way.
                // Then a new PressStart is sent and stored. With runner null nothing is sent, but
                // holder still changes: a stored press becomes null and then the new press.
                val runner = arg2 as ActionRunner?
                val holder = arg1 as ValueState
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        // The cast throws if holder holds a non-null value that is not a
                        // PressStart.
                        val value = holder.getValue() as PressStart?
                        if (value != null) {
                            val cancel = PressCancel(value)
                            if (runner != null) {
                                // holder is saved in result so label 1 can set it to null after
                                // the cancel resumes.
                                this.result = holder
                                label = 1
                                if (runner.run(cancel, this) === suspended) {
                                    return suspended
                                }
                            }
                            holder.setValue(null)
                        }
                    }

                    1 -> {
                        val cleared = this.result as ValueState
                        ResultChecks.throwOnFailure(result)
                        cleared.setValue(null)
                    }

                    2 -> {
                        val press = this.result as PressStart
                        ResultChecks.throwOnFailure(result)
                        holder.setValue(press)
                        return Unit
                    }

                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                val press = PressStart(timeMillis)
                if (runner != null) {
                    // The press is saved so label 2 can store it in holder after the run resumes.
                    this.result = press
                    label = 2
                    if (runner.run(press, this) === suspended) {
                        return suspended
                    }
                }
                holder.setValue(press)
                return Unit
            }
        }
    }
}
