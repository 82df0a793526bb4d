/*
 * Window orientation hooks that report the optimization as disabled. The setters and
 * updateTimestamp keep no state, so both timestamp getters always return 0, whatever was set or
 * passed in.
 */
package tct.performance.windoworientation;

/** Window orientation hooks of a device without them. */
public class TctWindowOrientationExt {

    public boolean isWindowOrientationOptEnabled() {
        return false;
    }

    public void setSwingTimestampChange(boolean value) {
    }

    public void setAccelerationTimestampChange(boolean value) {
    }

    public long getSwingTimestampNanos() {
        return 0;
    }

    public long getAccelerationTimestampNanos() {
        return 0;
    }

    /**
     * All eleven arguments are ignored, so the value_ timestamps and the predicted rotation passed
     * in never reach the getters.
     */
    public void updateTimestamp(int orientationAngle, int TILT, int nearestRotation, int mCurrentRotation,
            long MIN_TIME_SINCE_SWING_NANOS, long MIN_TIME_SINCE_ACCELERATION_ENDED_NANOS, long now,
            long value_mSwingTimestampNanos, long value_mAccelerationTimestampNanos,
            int value_mPredictedRotation, long value_mPredictedRotationTimestampNanos) {
    }

    public void resetOrientationAngleHistory() {
    }
}
