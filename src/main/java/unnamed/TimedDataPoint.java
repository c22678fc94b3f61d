/*
 * Mutable pair of a timestamp and a float value, with equality, hashing and text output based on
 * both fields.
 */
package unnamed;

/// 时间数据点
public final class TimedDataPoint {
    public long time;
    public float dataPoint;

    /// 判断
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TimedDataPoint)) return false;

        TimedDataPoint other2 = (TimedDataPoint) other;
        if (this.time != other2.time) return false;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Float.hashCode.
        return Float.compare(this.dataPoint, other2.dataPoint) == 0;
    }

    /// 将自身整型化
    @Override
    public final int hashCode() {
        // The time's hash is multiplied by 31 before the value's hash is added, so the two fields
        // contribute differently.
        int hash = Long.hashCode(this.time);
        return Float.hashCode(this.dataPoint) + hash * 31;
    }

    @Override
    public final String toString() {
        return StringUtil.appendAndBuild(
                new StringBuilder("DataPointAtTime(time=").append(this.time).append(", dataPoint="),
                this.dataPoint,
                ')'
        );
    }
}
