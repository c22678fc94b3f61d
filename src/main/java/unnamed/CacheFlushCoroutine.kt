/*
 * Runs a recomposer work loop as a hand-built suspend state machine that never completes normally.
 * It waits until the recomposer reports pending work. While frame work exists, it hands a
 * FrameCallback to the clock's withFrame, and after each frame it drains the recomposer's awaiting
 * inserts under its state lock. Three lists and four ObjectHashSets are created once per run and
 * shared by every iteration; before each suspension they are written to fields so a resume at
 * label 1 or 2 can reload them. The companion helpers work on the same kind of containers:
 * clearCaches empties them under the state lock, and drainPending refills a list from the
 * recomposer's invalidations.
 */
package unnamed

import java.util.ArrayList
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * invoke builds a fresh instance for each run, and the running instance acts as its own
 * continuation; owner supplies the lock and queues that every step reads.
 */
class CacheFlushCoroutine(
    val owner: Recomposer,
    completion: Completion<Unit>?
) : ContinuationImpl(3, completion), ThreeArgFunction {

    /**
     * Holds the Clock given to invoke; it is re-saved before each suspension because step 1 calls
     * withFrame on it after a resume.
     */
    var continuation: Clock? = null
    var label: Int = 0

    /**
     * Spill slots: each suspension copies the locals into these fields and labels 1 and 2 copy
     * them back, so a field left unsaved would come back as null on resume.
     */
    var jobQueue: MutableList<Any?>? = null
    var removedJobs: MutableList<Any?>? = null
    var clearedList: MutableList<Any?>? = null
    var pendingSet: Set<Any?>? = null
    var sessionA: ObjectHashSet? = null
    var sessionB: ObjectHashSet? = null
    var sessionC: ObjectHashSet? = null
    var sessionD: ObjectHashSet? = null

    /**
     * Builds a fresh coroutine per call so runs share no state, takes the clock from the second
     * argument, ignores the first, and always reports COROUTINE_SUSPENDED; that matches
     * invokeSuspend, whose loop only leaves by returning suspended or by throwing.
     */
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        val clock = second as Clock?
        @Suppress("UNCHECKED_CAST")
        val completion = third as Completion<Unit>?
        val coroutine = CacheFlushCoroutine(owner, completion)
        coroutine.continuation = clock
        coroutine.invokeSuspend(Unit)
        return COROUTINE_SUSPENDED
    }

    /**
     * label selects the entry. 0 allocates the shared lists and sets and starts at step 0. 1 and 2
     * reload them from the fields and continue at the step after the suspension that set that
     * label. Any other label throws.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        var removed: MutableList<Any?>? = null
        var cleared: MutableList<Any?>? = null
        var queue: MutableList<Any?>? = null
        var setA: ObjectHashSet? = null
        var setB: ObjectHashSet? = null
        var setC: ObjectHashSet? = null
        var setD: ObjectHashSet? = null
        var pending: Set<Any?>? = null
        var clock: Clock? = null
        var step: Int
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                clock = continuation
                // The list built as pendingObjects travels as removed and removedJobs,
                // removedEvents as cleared and clearedList, and clearedObjects as queue and
                // jobQueue.
                val pendingObjects = ArrayList<Any?>()
                val removedEvents = ArrayList<Any?>()
                val clearedObjects = ArrayList<Any?>()
                setA = ObjectHashSet()
                setB = ObjectHashSet()
                setC = ObjectHashSet()
                pending = ObjectSetView(setC)
                setD = ObjectHashSet()
                removed = pendingObjects
                cleared = removedEvents
                queue = clearedObjects
                step = 0
            }

            1 -> {
                setD = sessionD
                pending = pendingSet
                setC = sessionC
                setB = sessionB
                setA = sessionA
                queue = jobQueue
                cleared = clearedList
                removed = removedJobs
                clock = continuation
                ResultChecks.throwOnFailure(result)
                step = 1
            }

            2 -> {
                setD = sessionD
                pending = pendingSet
                setC = sessionC
                setB = sessionB
                setA = sessionA
                queue = jobQueue
                cleared = clearedList
                removed = removedJobs
                clock = continuation
                ResultChecks.throwOnFailure(result)
                step = 2
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // step drives the loop: 0 waits for work, 1 runs a frame if frame work exists and
        // otherwise returns to 0, and any other value drains awaiting inserts and returns to 0, so
        // the loop never ends on its own.
        while (true) {
            when (step) {
                0 -> {
                    synchronized(owner.stateLock) {}
                    val recomposer = owner
                    this.continuation = clock
                    this.removedJobs = removed
                    this.clearedList = cleared
                    this.jobQueue = queue
                    this.sessionA = setA
                    this.sessionB = setB
                    this.sessionC = setC
                    this.pendingSet = pending
                    this.sessionD = setD
                    // label is set before the possible suspension so a resume enters branch 1 and
                    // continues at step 1.
                    this.label = 1
                    // Suspends until the recomposer reports pending work.
                    val awaitResult: Any?
                    if (!recomposer.hasPendingWork()) {
                        val waiter = CancellableWaiter(1, ContinuationUtils.intercepted(this))
                        waiter.initCancellability()
                        // Re-checks under the lock: if work arrived after the unlocked check, the
                        // waiter is resumed at once; otherwise it is parked in workContinuation.
                        // Without the recheck, a wake-up between the check and the store could be
                        // missed.
                        val ready = synchronized(recomposer.stateLock) {
                            if (recomposer.hasPendingWork()) {
                                waiter
                            } else {
                                recomposer.workContinuation = waiter
                                null
                            }
                        }
                        ready?.resume(Unit)
                        // Any result other than COROUTINE_SUSPENDED is treated as Unit, so only a
                        // real suspension makes this coroutine return.
                        var waitResult = waiter.getResult()
                        if (waitResult !== COROUTINE_SUSPENDED) {
                            waitResult = Unit
                        }
                        awaitResult = waitResult
                    } else {
                        awaitResult = Unit
                    }
                    if (awaitResult === suspended) {
                        return suspended
                    }
                    step = 1
                }

                1 -> {
                    // With no frame work the loop goes back to step 0 and waits again, without
                    // asking the clock for a frame.
                    if (owner.hasFrameWork()) {
                        val callback = FrameCallback(owner, setC, setD, removed, cleared, setA, queue, setB, pending)
                        this.continuation = clock
                        this.removedJobs = removed
                        this.clearedList = cleared
                        this.jobQueue = queue
                        this.sessionA = setA
                        this.sessionB = setB
                        this.sessionC = setC
                        this.pendingSet = pending
                        this.sessionD = setD
                        // Label 2 makes a resume after the frame continue at the drain step.
                        this.label = 2
                        if (clock!!.withFrame(callback, this) === suspended) {
                            return suspended
                        }
                        step = 2
                    } else {
                        step = 0
                    }
                }

                else -> {
                    val recomposer = owner
                    // Under the lock, the awaiting inserts are moved out, and both removal maps,
                    // releasedStates and then resolvedStates are emptied. Each reference is paired
                    // with the state removed for it from resolvedStates. With no inserts, the
                    // shared empty list is returned and nothing is cleared.
                    val pairs: ObjectArrayList = synchronized(recomposer.stateLock) {
                        if (recomposer.awaitingInserts.isNotEmpty()) {
                            val inserts = ListCopies.copyOf(recomposer.awaitingInserts)
                            recomposer.awaitingInserts.clear()
                            val maps = recomposer.removalMaps
                            (maps.first as ObjectMap).clear()
                            (maps.second as ObjectMap).clear()
                            recomposer.releasedStates.clear()
                            val collected = ObjectArrayList(inserts.size)
                            val insertItems = inserts.items
                            val insertCount = inserts.size
                            for (index in 0 until insertCount) {
                                val reference = insertItems[index] as ContentReference
                                val state = recomposer.resolvedStates.remove(reference)
                                collected.add(ValuePair(reference, state))
                            }
                            recomposer.resolvedStates.clear()
                            collected
                        } else {
                            EmptyLists.OBJECT_LIST
                        }
                    }
                    // The pairs are processed after the lock is released; a pair whose state is
                    // null is skipped.
                    val items = pairs.items
                    val count = pairs.size
                    for (index in 0 until count) {
                        val pair = items[index] as ValuePair
                        val reference = pair.first as ContentReference
                        val state = pair.second as ContentState?
                        if (state != null) {
                            val composition = reference.composition
                            val tracker = composition.rememberTracker
                            val abandons = composition.abandonSet
                            val context = composition.composer.currentErrorContext()
                            // dispatchAbandons sits in finally, so it runs even if prepare, the
                            // slot walk or dispatchRemembered throws; dispatchRemembered runs only
                            // after the writer closed successfully.
                            try {
                                tracker.prepare(abandons, context)
                                val writer = state.slotTable.openWriter()
                                try {
                                    // On any throwable from the visit or finish, the writer is
                                    // closed with false and the error rethrown; close(true)
                                    // happens only after finish succeeds.
                                    writer.visitGroups(writer.currentGroup, KindedAction(5, tracker))
                                    writer.finish()
                                } catch (e: Throwable) {
                                    writer.close(false)
                                    throw e
                                }
                                writer.close(true)
                                tracker.dispatchRemembered()
                            } finally {
                                tracker.dispatchAbandons()
                            }
                        }
                    }
                    // After the drain, the frame counter is reset to 0 and the listeners receive a
                    // dispatch, then the loop returns to step 0 to wait for more work.
                    val frameState = owner.frameState
                    (frameState.counter as AtomicCounter).set(0)
                    (frameState.listeners as ListenerList).dispatch(IndexedTask(10))
                    step = 0
                }
            }
        }
    }

    companion object {
        /**
         * Everything runs under stateLock. The first two lists are only emptied. Each element of
         * clearedObjects, sessionA and sessionD is invalidated and passed to removeKnown before
         * its container is cleared. sessionB elements are only marked applied, and sessionC is
         * cleared without a visit. Every visited element must be Invalidatable, or the cast throws
         * and the later containers stay uncleared.
         */
        @JvmStatic
        fun clearCaches(
            recomposer: Recomposer,
            pendingObjects: MutableList<Any?>,
            removedEvents: MutableList<Any?>,
            clearedObjects: MutableList<Any?>,
            sessionA: ObjectHashSet,
            sessionB: ObjectHashSet,
            sessionC: ObjectHashSet,
            sessionD: ObjectHashSet
        ) {
            synchronized(recomposer.stateLock) {
                pendingObjects.clear()
                removedEvents.clear()
                val size = clearedObjects.size
                for (index in 0 until size) {
                    val invalidatable = clearedObjects[index] as Invalidatable
                    invalidatable.invalidate()
                    recomposer.removeKnown(invalidatable)
                }
                clearedObjects.clear()

                // Scans the set's control bytes; a byte below 0x80 marks an occupied slot.
                val elementsA = sessionA.elements
                val metadataA = sessionA.metadata
                // lastA is the index of the last control word scanned; a metadata array shorter
                // than two words makes it negative, and the scan is skipped.
                val lastA = metadataA.size - 2
                if (lastA >= 0) {
                    var group = 0
                    while (true) {
                        var slot = metadataA[group]
                        // The test equals the mask only when every byte of the word has its high
                        // bit set and its low bit clear; such a word holds no occupied slot and is
                        // skipped whole.
                        if ((slot.inv() shl 7) and slot and -9187201950435737472L != -9187201950435737472L) {
                            // count is 8 for every word before lastA and 7 at lastA. With lastA 3,
                            // at group 1 (1 - 3).inv() is 1 and 1 ushr 31 is 0, giving 8; at group
                            // 3 (0).inv() is -1 and -1 ushr 31 is 1, giving 7.
                            val count = 8 - ((group - lastA).inv() ushr 31)
                            for (offset in 0 until count) {
                                if ((slot and 0xffL) < 128L) {
                                    // The element index is group * 8 + offset, so byte 3 of word 2
                                    // maps to element 19; shifting slot right by 8 brings the next
                                    // byte into the low position.
                                    val invalidatable = elementsA[(group shl 3) + offset] as Invalidatable
                                    invalidatable.invalidate()
                                    recomposer.removeKnown(invalidatable)
                                }
                                slot = slot shr 8
                            }
                            // A short count only occurs at the last word, so this break ends the
                            // scan as the lastA check would.
                            if (count != 8) {
                                break
                            }
                        }
                        if (group == lastA) {
                            break
                        }
                        group++
                    }
                }
                sessionA.clear()

                // Same scan as for sessionA, but each occupied element is only marked applied, not
                // invalidated or removed.
                val elementsB = sessionB.elements
                val metadataB = sessionB.metadata
                val lastB = metadataB.size - 2
                if (lastB >= 0) {
                    var group = 0
                    while (true) {
                        var slot = metadataB[group]
                        if ((slot.inv() shl 7) and slot and -9187201950435737472L != -9187201950435737472L) {
                            val count = 8 - ((group - lastB).inv() ushr 31)
                            for (offset in 0 until count) {
                                if ((slot and 0xffL) < 128L) {
                                    (elementsB[(group shl 3) + offset] as Invalidatable).markApplied()
                                }
                                slot = slot shr 8
                            }
                            if (count != 8) {
                                break
                            }
                        }
                        if (group == lastB) {
                            break
                        }
                        group++
                    }
                }
                sessionB.clear()
                // sessionC is emptied without visiting its elements.
                sessionC.clear()

                // Same scan as for sessionA: each occupied element is invalidated and passed to
                // removeKnown.
                val elementsD = sessionD.elements
                val metadataD = sessionD.metadata
                val lastD = metadataD.size - 2
                if (lastD >= 0) {
                    var group = 0
                    while (true) {
                        var slot = metadataD[group]
                        if ((slot.inv() shl 7) and slot and -9187201950435737472L != -9187201950435737472L) {
                            val count = 8 - ((group - lastD).inv() ushr 31)
                            for (offset in 0 until count) {
                                if ((slot and 0xffL) < 128L) {
                                    val invalidatable = elementsD[(group shl 3) + offset] as Invalidatable
                                    invalidatable.invalidate()
                                    recomposer.removeKnown(invalidatable)
                                }
                                slot = slot shr 8
                            }
                            if (count != 8) {
                                break
                            }
                        }
                        if (group == lastD) {
                            break
                        }
                        group++
                    }
                }
                sessionD.clear()
            }
        }

        /**
         * Replaces the contents of pending with the recomposer's invalidations. pending is cleared
         * outside the lock; then, under stateLock, each entry is cast to ContentReference and
         * appended, and the source is emptied, so each invalidation is handed over once.
         */
        @JvmStatic
        fun drainPending(pending: MutableList<Any?>, owner: Recomposer) {
            pending.clear()

            synchronized(owner.stateLock) {
                val invalidations = owner.invalidations
                val size = invalidations.size
                for (index in 0 until size) {
                    pending.add(invalidations[index] as ContentReference)
                }
                owner.invalidations.clear()
            }
        }
    }

}
