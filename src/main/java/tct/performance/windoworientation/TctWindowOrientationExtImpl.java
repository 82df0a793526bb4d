/*
 * Shortens the window-orientation listener's swing and acceleration waits so a new rotation
 * proposal can settle sooner once recent angles show a deliberate turn or a held position. The
 * caller sets the change flags, passes its current timestamps into updateTimestamp, and reads the
 * possibly adjusted values back through the getters. The flags are cleared only when an adjustment
 * branch fires. Every updateTimestamp call appends the angle to a five-slot ring buffer that the
 * turn and hold checks scan. Those checks return CHECK_TRUE, CHECK_FALSE or UNKNOW, so a stricter
 * test can defer to a looser one.
 */
package tct.performance.windoworientation;

public class TctWindowOrientationExtImpl extends TctWindowOrientationExt {
    protected static final long NANOS_PER_MS = 1000000;
    private static final String TAG = "TctWindowOrientation";
    private final static boolean LOG=false; 
    
    /**
     * A predicted rotation older than this (150 ms) counts as settled enough to shorten the waits.
     */
    private static final long PROPOSAL_MAX_PREDICTED_ENDED_NANOS = 150 * NANOS_PER_MS;
    /**
     * After shortening, at most this much time (100 ms) is left before the swing or acceleration
     * window ends.
     */
    private static final long PROPOSAL_MIN_TIME_ENDED_NANOS = 100 * NANOS_PER_MS;

    private static final int TILT_NOT_MOVING_MAX = 0x28;

    /**
     * Set by the caller and consumed by updateTimestamp, which clears both once either adjustment
     * branch runs.
     */
    private boolean mSwingTimestampChange=false;
    private boolean mAccelerationTimestampChange=false;
    /**
     * Hold the timestamps from the last updateTimestamp call, adjusted or not; read them only
     * after that call.
     */
    private long mSwingTimestampNanos;
    private long mAccelerationTimestampNanos;
    private boolean mRotating;
    private boolean mUnMoving;
    
    

    public boolean isWindowOrientationOptEnabled() {
        return true;
    }
    
    public void setSwingTimestampChange(boolean value) {
        mSwingTimestampChange=value;
    }
    public void setAccelerationTimestampChange(boolean value) {
        mAccelerationTimestampChange=value;
    }
    public long getSwingTimestampNanos() {
        return mSwingTimestampNanos;
    }
    public long getAccelerationTimestampNanos() {
        return mAccelerationTimestampNanos;
    }


    /**
     * The value_ parameters are the caller's current timestamps. The results are stored in the
     * fields, unchanged when no branch applies.
     */
    public void updateTimestamp(int orientationAngle, int TILT,int nearestRotation,int mCurrentRotation, 
            long MIN_TIME_SINCE_SWING_NANOS,long MIN_TIME_SINCE_ACCELERATION_ENDED_NANOS, long now,
            long value_mSwingTimestampNanos, long value_mAccelerationTimestampNanos, 
            int value_mPredictedRotation, long value_mPredictedRotationTimestampNanos) {
        addOrientationAngleHistory(orientationAngle);

        // Turn start: a flag must be set, tilt must be at most TILT_NOT_MOVING_MAX, and the angle
        // history must be moving toward a neighbouring rotation.
        if((mSwingTimestampChange==true||mAccelerationTimestampChange==true)&&TILT <= TILT_NOT_MOVING_MAX
            &&isRotateStartLocked(nearestRotation,mCurrentRotation)){
            if(mSwingTimestampChange){
                // Setting the timestamp to now - MIN + 100 ms puts the window end at now + 100 ms.
                // Example: with MIN 300 ms and a swing 50 ms ago, 250 ms remain, so the timestamp
                // moves to now - 200 ms and 100 ms remain.
                if(remainingNS(now,value_mSwingTimestampNanos+MIN_TIME_SINCE_SWING_NANOS)>PROPOSAL_MIN_TIME_ENDED_NANOS){
                    value_mSwingTimestampNanos=now-MIN_TIME_SINCE_SWING_NANOS+PROPOSAL_MIN_TIME_ENDED_NANOS;
                }
            }
            if(mAccelerationTimestampChange){
                if(remainingNS(now,value_mAccelerationTimestampNanos+MIN_TIME_SINCE_ACCELERATION_ENDED_NANOS)>PROPOSAL_MIN_TIME_ENDED_NANOS) {
                    value_mAccelerationTimestampNanos=now-MIN_TIME_SINCE_ACCELERATION_ENDED_NANOS+PROPOSAL_MIN_TIME_ENDED_NANOS;
                }
            }
            mSwingTimestampChange=false;mAccelerationTimestampChange=false;
        }

        // Held still: runs only if the first branch left the flags set. It needs steady angles
        // near nearestRotation or a prediction older than 150 ms.
        if((mSwingTimestampChange==true||mAccelerationTimestampChange==true)&&TILT <= TILT_NOT_MOVING_MAX
            && (isUnMovingLock(nearestRotation)||(value_mPredictedRotation >= 0&&(now - value_mPredictedRotationTimestampNanos) > PROPOSAL_MAX_PREDICTED_ENDED_NANOS))){
                if(mSwingTimestampChange){
                    // The window end moves to 100 ms after the original timestamp rather than
                    // after now. Example: with MIN 300 ms and a swing at now - 50 ms, the
                    // timestamp moves 200 ms earlier and the window ends at now + 50 ms.
                    if (now < value_mSwingTimestampNanos + MIN_TIME_SINCE_SWING_NANOS) {
                        value_mSwingTimestampNanos=value_mSwingTimestampNanos-MIN_TIME_SINCE_SWING_NANOS+PROPOSAL_MIN_TIME_ENDED_NANOS;
                    }
                }
                if(mAccelerationTimestampChange){
                    if (now < value_mAccelerationTimestampNanos + MIN_TIME_SINCE_ACCELERATION_ENDED_NANOS) {
                        value_mAccelerationTimestampNanos=value_mAccelerationTimestampNanos-MIN_TIME_SINCE_ACCELERATION_ENDED_NANOS+PROPOSAL_MIN_TIME_ENDED_NANOS;
                    }
                }
                mSwingTimestampChange=false;mAccelerationTimestampChange=false;
        }
        
        mSwingTimestampNanos=value_mSwingTimestampNanos;
        mAccelerationTimestampNanos=value_mAccelerationTimestampNanos;
    }
    private float remainingMS(long now, long until) {
        return now >= until ? 0 : (until - now) * 0.000001f;
    }
    /**
     * Returns zero once the deadline has passed, so an expired window never exceeds the 100 ms
     * cap.
     */
    private long remainingNS(long now, long until) {
        return now >= until ? 0 : (until - now);
    }
    
    static private final int ROTATE_START_MIN_SIZE = 3; 
    static private final int ROTATE_START_MAX_SIZE = 5; 
    static private final int ANGLE_HISTORY_SIZE = 5;
    /**
     * mAngleHistoryIndex is the next slot to write, so the newest sample sits at index - 1.
     * mAngleHistorySize counts filled slots up to five. Slots hold 0 until
     * resetOrientationAngleHistory fills them with UNKNOW.
     */
    private int mAngleHistoryIndex = 0;
    private int[] mAngleHistory = new int[ANGLE_HISTORY_SIZE];
    private int mAngleHistorySize = 0;
    static private final int UNKNOW = -1; 
    static private final int CHECK_TRUE = 0; 
    static private final int CHECK_FALSE = 1; 
    static private final int ANTI_CLOCK_WISE	= 0;
    static private final int CLOCK_WISE 			= 1;
	
    private void addOrientationAngleHistory(int angle) {
        mAngleHistory[mAngleHistoryIndex] = angle;
        mAngleHistoryIndex = (mAngleHistoryIndex + 1) % ANGLE_HISTORY_SIZE;
        // The size stops at five while the index keeps wrapping, so each new sample overwrites the
        // oldest one.
        if (mAngleHistorySize < ANGLE_HISTORY_SIZE) {
            mAngleHistorySize++;
        } else if (mAngleHistorySize > ANGLE_HISTORY_SIZE) {
            mAngleHistorySize=ANGLE_HISTORY_SIZE;
        }
    }

    /**
     * Also called when a step is too large; later checks then see too few samples and report
     * CHECK_FALSE until the buffer refills.
     */
    public void resetOrientationAngleHistory() {
        mAngleHistoryIndex = 0;
        mAngleHistorySize = 0;
        for (int i = 0; i < ANGLE_HISTORY_SIZE; i++) {
            mAngleHistory[i] = UNKNOW;
        }
    }
    /**
     * Only neighbouring rotations qualify. With currentRotation 0, rotation 1 is ANTI_CLOCK_WISE
     * and rotation 3 is CLOCK_WISE. The same rotation, the opposite one or a negative
     * currentRotation give UNKNOW.
     */
    private int getOrientationOffset(int rotation, int currentRotation) {
        if (currentRotation >= 0) {
            if (rotation == (currentRotation + 1) % 4) return ANTI_CLOCK_WISE;//anti-clock wise
            if (rotation == (currentRotation + 3) % 4) return CLOCK_WISE;//clock wise
        }
        return UNKNOW;
    }

    /**
     * Signed shortest difference from angle1 to angle2, positive when angle2 lies at a higher
     * angle. Example: 350 to 10 gives 340, wrapped to 20; since 350 - 20 is 330, not 10, the
     * result stays +20. From 10 to 350 the result is -20.
     */
    private int getAngleOffset(int angle1, int angle2) {
        int offset = Math.abs(angle1 - angle2);
        if(offset > 180){
            offset = Math.abs(offset - 360);
        }
        if((angle1 - offset + 360) % 360 == angle2){
            offset = -offset;
        }
        return offset;
    }
 
    /**
     * Wraps start + forwardSteps into 0 to 4 once. That covers callers passing index - 1 (at least
     * -1) with steps from -4 to 0. Empty slots come back as UNKNOW.
     */
    private int getAngleHistoryIndex(int start, int forwardSteps){
        if (Math.abs(forwardSteps) > ANGLE_HISTORY_SIZE) {
            return UNKNOW;
        }
        start = start + forwardSteps;
        if(start<0)
            start = start + ANGLE_HISTORY_SIZE;
        else if(start>=ANGLE_HISTORY_SIZE)
            start = start - ANGLE_HISTORY_SIZE;
        if (mAngleHistory[start] != UNKNOW) {
            return start;
        } else {
            return UNKNOW;
        }
    }

    private int getAngle(int start, int forwardSteps) {
        int index = getAngleHistoryIndex(start, forwardSteps);
        if (index != UNKNOW) {
            return mAngleHistory[index];
        } else {
            return UNKNOW;
        }
    }
 
    /**
     * The stricter test runs first: three samples turning 30 to 90 degrees in total, each step 10
     * to 90. Only if that is undecided does the looser test run: five samples turning 50 to 113
     * degrees, with steps of 2 to 90.
     */
    private boolean isRotateStartLocked(int candidateRotation, int value_mCurrentRotation) {
        int orientationOffset = getOrientationOffset(candidateRotation, value_mCurrentRotation);
        if (orientationOffset == UNKNOW) return false;

        int MIN_ANGLE = 10;//lock while 10 - 90
        int MAX_ANGLE = 90;
        int MIN_ANGLE_OFFSET = 30;
        int MAX_ANGLE_OFFSET = 90;
        int check = checkOrientationAngle(orientationOffset, ROTATE_START_MIN_SIZE, MIN_ANGLE_OFFSET, MAX_ANGLE_OFFSET, MIN_ANGLE, MAX_ANGLE);
        if (check != UNKNOW) {
            return check == CHECK_TRUE;
        }
        //if the angle offset is in 50 - 113 and the offset between two sample angles is 2 - 90, lock.
        int ROTATE_LATE_MIN_ANGLE_OFFSET = 50;
        int ROTATE_LATE_MAX_ANGLE_OFFSET = 113;
        int ROTATE_LATE_DIFF = 2;
        
        check = checkOrientationAngle(orientationOffset, ROTATE_START_MAX_SIZE, ROTATE_LATE_MIN_ANGLE_OFFSET, ROTATE_LATE_MAX_ANGLE_OFFSET, ROTATE_LATE_DIFF, MAX_ANGLE);
        return check == CHECK_TRUE;
    }

    /**
     * Compares the oldest and newest of the last size samples; the total signed turn must fall in
     * the range for the direction, else UNKNOW. Each consecutive step must then share that sign
     * (else CHECK_FALSE), be at least diff_min (else UNKNOW) and at most diff_max (else the
     * history is reset and CHECK_FALSE). Example: anticlockwise samples 20, 35, 55 with size 3
     * turn 35 in total with steps 15 and 20, giving CHECK_TRUE.
     */
    private int checkOrientationAngle(int orientationOffset, int size, int minAngleOffset, int maxAngleOffset, int diff_min, int diff_max) {
        int first = UNKNOW;
        int last = UNKNOW;
        int tmp = UNKNOW;
        int tmp_sub = 0;
        // Too few samples, or a missing first or last sample, give CHECK_FALSE, which makes
        // isRotateStartLocked return false without trying the looser test.
        if (mAngleHistorySize >= size) {
            first = getAngle(mAngleHistoryIndex - 1, -size+1);
            last = getAngle(mAngleHistoryIndex - 1, 0);
            if (first >= 0 && last >= 0) {
                int offset = getAngleOffset(first, last);
                if (orientationOffset == ANTI_CLOCK_WISE) {
                    if (offset < minAngleOffset || offset > maxAngleOffset) return UNKNOW;
                    tmp = first;
                    for (int i = 1; i < size; i++) {
                        first = getAngle(mAngleHistoryIndex - 1, -size+1+i);
                        if (first >= 0) {
                            tmp_sub = getAngleOffset(tmp, first);
                            if (tmp_sub >= 0) {
                                if (tmp_sub < diff_min) return UNKNOW;
                                if (tmp_sub > diff_max) { resetOrientationAngleHistory();return CHECK_FALSE; }
                                if (i == size-1){ return CHECK_TRUE;}
                                tmp = first;
                            } else {
                                return CHECK_FALSE;
                            }
                        } else {
                            return CHECK_FALSE;
                        }
                    }
                } else if (orientationOffset == CLOCK_WISE) {
                    // Clockwise turns lower the angle, so the total range and step limits are the
                    // negated anticlockwise ones.
                    if (offset > -minAngleOffset || offset < -maxAngleOffset) return UNKNOW;
                    tmp = first;
                    for (int i = 1; i < size; i++) {
                        first = getAngle(mAngleHistoryIndex - 1, -size+1+i);
                        if (first >= 0) {
                            tmp_sub = getAngleOffset(tmp, first);
                            if (tmp_sub <= 0) {
                                if (tmp_sub > -diff_min) return UNKNOW;
                                if (tmp_sub < -diff_max) { resetOrientationAngleHistory();return CHECK_FALSE; }
                                if (i == size-1) return CHECK_TRUE;
                                tmp = first;
                            } else {
                                return CHECK_FALSE;
                            }
                        } else {
                            return CHECK_FALSE;
                        }
                    }
                }				 
                return UNKNOW;
            }
        } 
        return CHECK_FALSE;
    }
 
    /**
     * The first pass needs three samples within 20 degrees of the rotation's angle, spread at most
     * 20 degrees. If that is undecided, it tries a wider 30 degree band with a spread of at most
     * 15.
     */
    private boolean isUnMovingLock(int nearestRotation) {		
        //lock while at each background angle 0-20,90+/-20, 180+-20,270+/-20
        int offset = 20;
        int diff = 20;
        int size = 3;
        int check = isUnMoving(nearestRotation, size, offset, diff);	
        if (check != UNKNOW) {
            return check == CHECK_TRUE;
        }
        //lock while the unmoving angle in the range with nearestRotation
        offset = 30;
        diff = 15;
        check = isUnMoving(nearestRotation, size, offset, diff);
        return check == CHECK_TRUE;
    }

    /**
     * Returns UNKNOW when the samples leave the band around nearestRotation * 90. Returns
     * CHECK_FALSE on too few samples, a missing sample or a spread above diff, and CHECK_TRUE when
     * all size samples stay in band within diff of each other.
     */
    private int isUnMoving(int nearestRotation, int size, int offset, int diff) {		
        int first = UNKNOW;
        int last = UNKNOW;
        int max = UNKNOW;
        int min = UNKNOW;
        int tmp = UNKNOW;
        int tmp_sub = 0;
        if (mAngleHistorySize >= size && nearestRotation >= 0) {
            first = getAngle(mAngleHistoryIndex - 1, -size+1);
            last = getAngle(mAngleHistoryIndex - 1, 0);
            if (first >= 0 && last >= 0) {
                max = first;
                min = first;
                if (nearestRotation == 0) {
                    if (max <=offset || max >= 360-offset) {
                        for (int i = 1; i < size; i++) {
                            tmp = getAngle(mAngleHistoryIndex - 1, -size+1+i);
                            if (tmp >= 0) {
                                if (tmp > offset && tmp < 360-offset) return UNKNOW;
                                // Near 0 the band straddles 360, so high angles are shifted below
                                // zero to keep min and max ordered, then shifted back before
                                // measuring the spread. Example with band 20: 350, 5, 10 is read
                                // as -10, 5, 10, giving a spread of 20, which passes.
                                if (tmp >= 360-offset) tmp -= 360;
                                
                                if (min >= 360-offset) {
                                    min -= 360;
                                    if (max >= 360-offset) max -= 360;
                                }
                                if (tmp > max) {
                                    max = tmp;
                                } else if (tmp < min) {
                                    min = tmp;
                                }
                                if (max < 0) max = max + 360;
                                if (min < 0) min = min + 360;
                                tmp_sub = getAngleOffset(max, min);
                                if (Math.abs(tmp_sub)> diff) return CHECK_FALSE;
                                if (i == size-1) {
                                    return CHECK_TRUE;
                                }
                            } else {
                                return CHECK_FALSE;
                            }
                        }
                    } 
                } else {
                    // Other rotations use a plain band with no wrap; for example, rotation 1 with
                    // offset 20 accepts 70 to 110.
                    int angle = nearestRotation * 90;
                    if ((max >= angle - offset) && (max <= angle + offset)) {
                        for (int i = 1; i < size; i++) {
                            tmp = getAngle(mAngleHistoryIndex - 1, -size+1+i);
                            if (tmp >= 0) {
                                if ((tmp < angle - offset) || (tmp > angle + offset)) return UNKNOW;
                                if (tmp > max) {
                                    max = tmp;
                                } else if (tmp < min) {
                                    min = tmp;
                                }
                                tmp_sub = getAngleOffset(max, min);
                                if (Math.abs(tmp_sub)> diff) return CHECK_FALSE;
                                if (i == size-1) {
                                    return CHECK_TRUE;
                                }
                            } else {
                                return CHECK_FALSE;
                            }
                        }
                    } 	
                }
                return UNKNOW;		
            }
        } 
        return CHECK_FALSE;
    }

}
