/*
 * Holds one fixed-size block of atomically updated slots, sized by SemaphoreSymbols.SEGMENT_SIZE
 * and linked to a previous segment through SegmentBase; cancelling a slot stores the CANCELLED
 * marker, then reports the cleaned slot to the base class.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends SegmentBase {
    public final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreSymbols.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int i) {
        super(id, prev, i);
    }

    @Override
    public final int getSegmentSize() {
        return SemaphoreSymbols.SEGMENT_SIZE;
    }

    @Override
    public final void markSlotCancelled(int i, CancellationContext context) {
        slots.set(i, SemaphoreSymbols.CANCELLED);
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }
}
