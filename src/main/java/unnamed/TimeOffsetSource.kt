/*
 * Forwards leftover scroll and fling to the source while enabled. After a scroll, unless the
 * target is busy, the available amount becomes a directed delta, the target consumes it, and the
 * result converts back to the reported offset.
 */
package unnamed

class TimeOffsetSource(
    val source: Mutator,
    var enabled: Boolean
) : ScrollConnection {

    override fun onPostScroll(sourceType: Int, consumed: Long, available: Long): Long {
        if (!enabled || source.target.isBusy()) {
            return 0L
        }
        return source.toOffset(source.applyDirection(source.target.consume(source.applyDirection(source.toDelta(available)))))
    }

    override suspend fun onPostFling(consumed: Long, available: Long): PackedVelocity {
        val offset = if (!enabled) {
            0L
        } else {
            val isValid = source.isValid
            val c = if (isValid) {
                0L
            } else {
                source.fling(available).value
            }
            PackedVelocity.subtract(available, c)
        }
        return PackedVelocity(offset)
    }
}
