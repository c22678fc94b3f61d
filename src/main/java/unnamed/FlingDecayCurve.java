/*
 * Models exponential decay, where velocity follows v0·e^(friction·t) with t in seconds and
 * position is the integral of that curve. Friction is always negative. The threshold marks the
 * speed at which motion counts as stopped.
 */
package unnamed;

public final class FlingDecayCurve implements DecayCurve {

    public final float absVelocityThreshold;

    public final float friction;

    public FlingDecayCurve() {
        // The defaults are a threshold of 0.1 and a friction of -4.2, because max(1e-4, 1.0) is
        // 1.0.
        absVelocityThreshold = Math.max(1e-07f, Math.abs(0.1f));
        friction = Math.max(1.0E-4f, 1.0f) * -4.2f;
    }

    public FlingDecayCurve(float absVelocityThreshold, ScreenDensity density) {
        this.absVelocityThreshold = absVelocityThreshold;
        // Friction scales with density and is negative, so the exponential terms decay. For example,
        // density 2.0 gives -(386.0878 × 2 × 160 × 0.84) ≈ -103780.4.
        friction = -(386.0878f * density.getDensity() * 160.0f * 0.84f);
    }

    public FlingInfo calculateFling(float velocity) {
        double logDistance = computeLogDistance(velocity);
        double rate = FlingConstants.decelerationRate;
        double rateMinusOne = rate - 1.0d;
        double reference = absVelocityThreshold * Math.abs(friction);
        // The target velocity is reference·e^(rate/(rate−1)·logDistance), and the duration in ms
        // is e^(logDistance/(rate−1))·1000.
        float targetVelocity = (float) (Math.exp(rate / rateMinusOne * logDistance) * reference);
        long durationMs = (long) (Math.exp(logDistance / rateMinusOne) * 1000.0d);
        return new FlingInfo(velocity, targetVelocity, durationMs);
    }

    public double computeLogDistance(float velocity) {
        float[] splineTable = FlingSpline.table;
        float reference = absVelocityThreshold * Math.abs(friction);
        // With the defaults the reference is 0.1·4.2 = 0.42, so a velocity of 1200 gives
        // ln(420/0.42) = ln 1000 ≈ 6.91.
        return Math.log((double) (Math.abs(velocity) * 0.35f) / reference);
    }

    @Override
    public long getDurationNanos(float initialVelocity) {
        // The time to slow to the threshold is ln(threshold/|v0|)/friction; both terms are
        // negative, so the result is positive. The time is truncated to whole ms before it is
        // converted to ns. With the defaults and v0 = 10: ln 0.01 ≈ −4.605, which gives 1096.47
        // ms, then 1096 ms, then 1,096,000,000 ns.
        return (long) ((float) Math.log(absVelocityThreshold / Math.abs(initialVelocity)) * 1000.0f / friction) * 1000000L;
    }

    @Override
    public float getAbsVelocityThreshold() {
        return absVelocityThreshold;
    }

    @Override
    public float getTargetValue(float startValue, float startVelocity) {
        // At or below the threshold, the value does not move.
        if (Math.abs(startVelocity) <= absVelocityThreshold) {
            return startValue;
        }
        double logRatio = Math.log(Math.abs(absVelocityThreshold / startVelocity));
        // The exponent simplifies to logRatio, so the result is start +
        // v0/friction·(threshold/|v0| − 1). With the defaults, v0 = 10 and start 0, this gives
        // about 2.357.
        return startVelocity / friction * (float) Math.exp(friction * (logRatio / friction * 1000.0d) / 1000.0d) + (startValue - startVelocity / friction);
    }

    @Override
    public float getValueAtNanos(float startValue, float startVelocity, long playTimeNanos) {
        // Despite its name, this holds friction times the play time truncated to whole ms.
        // Dividing by 1000 then turns it into the seconds-based exponent.
        float durationSeconds = friction * (playTimeNanos / 1000000L);
        return startVelocity / friction * (float) Math.exp(durationSeconds / 1000.0f) + (startValue - startVelocity / friction);
    }

    @Override
    public float getVelocityAtNanos(float startVelocity, long playTimeNanos) {
        // The play time is truncated to whole ms and then converted to seconds.
        return startVelocity * ((float) Math.exp((friction * (((float) (playTimeNanos / 1000000)) / 1000.0f))));
    }
}
