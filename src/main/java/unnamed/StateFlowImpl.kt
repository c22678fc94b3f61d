/*
 * Holds one current value, with null stored as the NULL marker, and lets any number of collectors
 * follow it. Each collector takes a slot, emits whenever the value differs from what it last
 * emitted, then parks on that slot. compareAndSet swaps the value under the object's lock and then
 * wakes every slot. Waking either resumes a parked continuation or marks the slot PENDING. The
 * parity of subscriptionCount records whether a wake pass is running, so overlapping updates fold
 * into that pass.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

public class StateFlowImpl<T>(@Volatile private var _state: Any) :
    AbstractSharedFlow<StateFlowSlot>(), Flow<T>, FusibleFlow<T>, StateFlow<T>, MutableStateFlow<T> {
    /**
     * Used as a sequence number: odd while a wake pass runs, even otherwise. A concurrent update
     * adds 2, which keeps the parity.
     */
    var subscriptionCount: Int = 0

    override val value: T?
        get() {
            val current = _state
            return if (current === NULL) null else current as T
        }

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        val slot = allocateSlot()
        try {
            val collectorJob = coroutineContext[Job]
            var oldState: Any? = null
            while (true) {
                val newState = _state
                if (collectorJob != null && !collectorJob.isActive) {
                    throw collectorJob.getCancellationException()
                }
                // oldState starts null and _state is never null, so the first pass always emits;
                // later passes emit only when equals reports a change.
                if (oldState == null || oldState != newState) {
                    collector.emit((if (newState === NULL) null else newState) as T)
                    oldState = newState
                }
                // 没有待处理的更新时挂起，直到 compareAndSet 唤醒
                if (slot.state.getAndSet(NONE)!! !== PENDING) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        val ref = slot.state
                        // If a waker sets PENDING between the getAndSet and this CAS, the CAS
                        // fails and the collector resumes at once instead of sleeping.
                        while (!ref.compareAndSet(NONE, cont)) {
                            if (ref.get() !== NONE) {
                                cont.resume(Unit)
                                break
                            }
                        }
                    }
                }
            }
        } finally {
            freeSlot(slot)
        }
    }

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<T> {
        if ((capacity in 0..1 || capacity == -2) && onBufferOverflow == BufferOverflow.DROP_OLDEST ||
            (capacity == 0 || capacity == -3) && onBufferOverflow == BufferOverflow.SUSPEND
        ) {
            return this
        }
        return ChannelFlowOperatorImpl(this, context, capacity, onBufferOverflow)
    }

    override fun createSlot(): StateFlowSlot = StateFlowSlot()

    override fun createSlotArray(): Array<StateFlowSlot?> = arrayOfNulls(2)

    fun setValue(next: T) {
        compareAndSet(null, next ?: NULL)
    }

    fun compareAndSet(previous: Any?, next: Any): Boolean {
        var sequence: Int
        var currentSlots: Array<StateFlowSlot?>?
        synchronized(this) {
            val current = _state
            // A non-null previous must match the current value; an equal new value succeeds
            // without waking anyone.
            if (previous != null && current != previous) {
                return false
            }
            if (current == next) {
                return true
            }
            _state = next
            val count = subscriptionCount
            // Example: count 3 means a pass with sequence 3 is running; it becomes 5, so that pass
            // sees 5 != 3 and loops again.
            if ((count and 1) != 0) {
                // 其他线程正在通知收集者，由它负责再通知一轮
                subscriptionCount = count + 2
                return true
            }
            sequence = count + 1
            subscriptionCount = sequence
            currentSlots = slots
        }
        // 唤醒所有收集者，直到期间没有新的更新
        while (true) {
            val slotsToWake = currentSlots
            if (slotsToWake != null) {
                for (slot in slotsToWake) {
                    if (slot == null) {
                        continue
                    }
                    val ref = slot.state
                    while (true) {
                        // Null and PENDING states are left alone. NONE becomes PENDING for a
                        // collector not yet parked; a parked continuation is swapped for NONE
                        // before being resumed, so it resumes once.
                        val current = ref.get() ?: break
                        if (current === PENDING) {
                            break
                        }
                        if (current === NONE) {
                            if (ref.compareAndSet(current, PENDING)) {
                                break
                            }
                        } else if (ref.compareAndSet(current, NONE)) {
                            (current as CancellableContinuation<Unit>).resume(Unit)
                            break
                        }
                    }
                }
            }
            synchronized(this) {
                val count = subscriptionCount
                // An unchanged count means no update came during the pass; count+1 makes it even
                // and ends it. Otherwise the slots are re-read and the pass repeats.
                if (count == sequence) {
                    subscriptionCount = sequence + 1
                    return true
                }
                currentSlots = slots
                sequence = count
            }
        }
    }

    override suspend fun emit(value: T) {
        setValue(value)
    }
}
