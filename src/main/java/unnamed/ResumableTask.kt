/*
 * Implements one Continuation whose resume behaviour is chosen by caseId, with subject and target
 * holding the per-case state and collaborators that each branch casts them to. The cases cover
 * forwarding only changed values downstream, stopping once a predicate accepts a value, tracking
 * add/remove events to drive a BooleanState or a ChatViewModel's item bundle, launching or
 * awaiting an animation toward a packed value, and keeping a counter that toggles a FloatOwner's
 * active flag. The secondary constructors fix caseId to 0 or 1 and always place the holder in
 * subject.
 */
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ResumableTask(val subject: Any?, val caseId: Int, val target: Any?) : Continuation {

    /**
     * Case 1 puts the holder in subject and the predicate in target, so each branch must cast the
     * two slots the way its constructor filled them.
     */
    constructor(predicate: suspend (Any?) -> Any?, holder: StateHolder) : this(holder, 1, predicate)

    // The flow itself is not kept; only the holder and the downstream collector are used.
    constructor(flow: DistinctFlow, holder: StateHolder, downstream: Continuation) : this(holder, 0, downstream)

    /**
     * Every path that returns gives Unit; case 1 may instead throw ResumeException carrying this
     * task.
     */
    override suspend fun resume(value: Any?): Any {
        when (caseId) {
            0 -> {
                val sb = this.subject as StateHolder
                val e = sb.current
                // While current is still the UNSET object any value passes; afterwards only values
                // unequal to the stored one pass, so resuming with 1, 1, 2 forwards 1 and then 2.
                if (e === ComposeUtilsKt.UNSET || e != value) {
                    sb.current = value
                    val f = target as Continuation
                    f.resume(value)
                    return Unit
                }
                return Unit
            }

            1 -> {
                val sb = this.target as suspend (Any?) -> Any?
                val e = sb.invoke(value)
                // A true result stores the accepted value in the holder and throws ResumeException
                // instead of returning, while false returns Unit so later values keep arriving.
                if (e as Boolean) {
                    val f = (subject as StateHolder)
                    f.current = value
                    throw ResumeException(this)
                }
                return Unit
            }

            2 -> {
                val e: Boolean
                val ev = value as FlowEvent
                // Subject holds the add events seen so far; a removal drops the earlier add equal
                // to ev.item, so the BooleanState stays true while any add lacks its matching
                // removal.
                var a = subject as ArrayList<FlowEvent>
                if (ev is ItemAddedEvent) {
                    a.add(ev)
                } else {
                    if (ev is ItemRemovedEvent) {
                        a.remove(ev.item)
                    }
                }
                var sb = target as BooleanState
                e = a.isNotEmpty()
                sb.value = e
                return Unit
            }

            3 -> {
                val ev = value as FlowEvent
                val gVal = ev is ChatMessageEvent
                var a = subject as ChatViewModel
                // Chat message events skip the bundle entirely: they are shown at once when the
                // view model is visible, otherwise sent to its events channel.
                if (!gVal) {
                    val lm = target as CoroutineScope
                    var v: ItemBundle? = a.bundle
                    // The bundle is created on the first non-message event, copying enabled and
                    // listener from the view model and starting progress at 0.0f.
                    if (v == null) {
                        v = ItemBundle()
                        v.enabled = a.enabled
                        v.listener = a.listener
                        v.progress = AwaitFrame.create(0.0f)
                        v.items = ArrayList()
                        ChatViewModelHelper.notifyChanged(a)
                        a.bundle = v
                    }
                    val lv = v.items as ArrayList<Any>
                    if (ev is ActionRequest) {
                        lv.add(ev)
                    } else if (ev is ActionRequestAlt) {
                        lv.remove(ev.item)
                    } else if (ev is ItemAddedEvent) {
                        lv.add(ev)
                    } else if (ev is ItemRemovedEvent) {
                        lv.remove(ev.item)
                    } else if (ev is PendingAddEvent) {
                        lv.add(ev)
                    } else if (ev is PendingRemoveEvent) {
                        lv.remove(ev.item)
                    } else if (ev is PendingClearEvent) {
                        lv.remove(ev.item)
                    } else {
                        return Unit
                    }

                    // The newest remaining event decides the bundle state; a job is launched only
                    // when it differs from v.current, which is then replaced.
                    val e = lv.lastOrNull() as FlowEvent?

                    if (v.current != e) {
                        if (e != null) {

                            val listener = v.listener
                            listener.onItemsChanged()

                            // Each event type gets its own value: ActionRequest 0.08,
                            // ItemAddedEvent 0.1, PendingAddEvent 0.16, and anything else 0.
                            val scrollTo = if (e is ActionRequest) {
                                0.08f
                            } else if (e is ItemAddedEvent) {
                                0.1f
                            } else if (e is PendingAddEvent) {
                                0.16f
                            } else {
                                0.0f
                            }

                            // ItemAddedEvent and PendingAddEvent get ShapeSpec(45, BORDER, 2),
                            // while ActionRequest and other types keep the default.
                            var thing = ShapeDefaults.DEFAULT
                            if (e !is ActionRequest) {
                                if (e is ItemAddedEvent) {
                                    thing = ShapeSpec(45, ShapeTypes.BORDER, 2)
                                } else if (e is PendingAddEvent) {
                                    thing = ShapeSpec(45, ShapeTypes.BORDER, 2)
                                }
                            }

                            Launcher.launch(lm, null, ItemUpdateBlock(v, scrollTo, thing, null), 3)
                        } else {
                            // Once the list is empty, the shape follows the previous event: only a
                            // PendingAddEvent gets ShapeSpec(150, BORDER, 2).
                            var thing = ShapeDefaults.DEFAULT
                            if (v.current is ActionRequest || v.current is ItemAddedEvent) {

                            } else if (v.current is PendingAddEvent) {
                                thing = ShapeSpec(150, ShapeTypes.BORDER, 2)
                            }

                            Launcher.launch(lm, null, ItemResetBlock(v, thing, null, 23), 3)
                        }
                        v.current = e
                    }
                    return Unit
                } else {
                    if (a.isVisible) {
                        a.showMessage(ev as ChatMessageEvent)
                    } else {
                        val e = a.events
                        e.send(ev)
                    }
                    return Unit
                }
            }

            4 -> {
                val aVal = (value as PackedValue).packed
                val animationSpec = this.subject as AnimationSpec

                // Launch only when neither value holds the NaN marker and their low halves differ.
                if (((animationSpec.current as PackedValue).packed and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    (aVal and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    Float.fromBits(((animationSpec.current as PackedValue).packed and 0xffffffffL).toInt()) !=
                    Float.fromBits((aVal and 0xffffffffL).toInt())
                ) {
                    Launcher.launch(target as CoroutineScope, null, AnimationJob(animationSpec, aVal, null, 1), 3)
                } else {
                    // Otherwise no job is launched; animateTo receives this continuation and
                    // either finishes at once or suspends this resume until it resumes cont.
                    suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                        animationSpec.animateTo(cont, PackedValue(aVal))
                    }
                }

                return Unit
            }

            else -> {
                val ev = value as FlowEvent
                var e = subject as CounterState
                // IncrementEvent raises the count, and DecrementEvent and CancelEvent both lower
                // it; for example, two increments and one cancel leave 1, so active stays true.
                if (ev is IncrementEvent) {
                    e.count++
                } else if (ev is DecrementEvent) {
                    e.count--
                } else if (ev is CancelEvent) {
                    e.count--
                }
                val gm = target

                var lambdaValue = e.count > 0
                var f = gm as FloatOwner
                // The FloatOwner is refreshed only when active actually flips, not on every event.
                if (f.active != lambdaValue) {
                    f.active = lambdaValue
                    FloatOwnerHelper.refresh(f)
                }
                return Unit
            }
        }

    }
}
