/*
 * Watches pointer events for a three-finger downward swipe and calls the callback once per
 * gesture. Each ACTION_DOWN resets the state machine. The first later event with exactly three
 * pointers either starts detection, saving the pointer ids and starting y values, or rules the
 * gesture out. While detecting, a move whose summed downward travel reaches 250 dp fires the
 * callback. Every state change writes "true" or "false" to a system property.
 */
package tct.screenshot;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManagerPolicyConstants;

public class ThreePointerEventListener implements WindowManagerPolicyConstants.PointerEventListener {
    private static final String TAG = "ScreenshotEx";
    private static final String SYS_TCL_SCREENSHOT = "sys.tcl.screenshot";
    private final int mThreeGestureThreshold;
    private final int mMaxPointerDistanceY;
    private float[] mInitMotionY= new float[3];
    private int[] mPointerIds= new int[3];
    private ThreeFingerCallback mCallback;
    private Context mContext;
    private int mThreeGestureState = THREE_GESTURE_STATE_NONE;
    private static final int THREE_GESTURE_STATE_NONE = 0;
    private static final int THREE_GESTURE_STATE_DETECTING = 1;
    private static final int THREE_GESTURE_STATE_DETECTED_FALSE = 2;
    private static final int THREE_GESTURE_STATE_DETECTED_TRUE = 3;
    private static final int THREE_GESTURE_STATE_NO_DETECT = 4;

    public ThreePointerEventListener(Context context, ThreeFingerCallback threeFingerCallback) {
        mContext = context;
        mCallback = checkNull("ThreeFingerCallback", threeFingerCallback);
        // Density converts dp to px: at density 3 the summed threshold is 750 px and the start
        // spread limit is 450 px.
        mThreeGestureThreshold = (int)(250 * context.getResources().getDisplayMetrics().density);
        mMaxPointerDistanceY = (int)(150 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onPointerEvent(MotionEvent motionEvent) {
        // The only way back to NONE, so NO_DETECT and the detected states last until the next
        // gesture begins.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            changeThreeGestureState(THREE_GESTURE_STATE_NONE);
        } else if (mThreeGestureState == THREE_GESTURE_STATE_NONE && motionEvent.getPointerCount() == 3) {
            if (checkIsStartThreeGesture(motionEvent)) {
                changeThreeGestureState(THREE_GESTURE_STATE_DETECTING);
                // Pointer ids are kept so later events can be matched even if the pointer indices
                // change.
                for (int i = 0; i < 3; i++){
                    mPointerIds[i] = motionEvent.getPointerId(i);
                    mInitMotionY[i] = motionEvent.getY(i);
                }
            } else {
                changeThreeGestureState(THREE_GESTURE_STATE_NO_DETECT);
            }
        }
        // This also runs for the event that just started detection, where the moved sum is still
        // zero.
        if (mThreeGestureState == THREE_GESTURE_STATE_DETECTING) {
            // Any change in finger count fails detection for the rest of the gesture.
            if (motionEvent.getPointerCount() != 3) {
                changeThreeGestureState(THREE_GESTURE_STATE_DETECTED_FALSE);
                return;
            }
            if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                float totalMoveY = 0;
                for (int i = 0; i < 3; i++){
                    // A saved id that can no longer be found fails detection.
                    int index = motionEvent.findPointerIndex(mPointerIds[i]);
                    if (index < 0 || index >= 3) {
                        changeThreeGestureState(THREE_GESTURE_STATE_DETECTED_FALSE);
                        return;
                    }
                    final float y = motionEvent.getY(index);
                    totalMoveY += y - mInitMotionY[i];
                }
                // The sum allows uneven travel: moves of 300, 300 and 150 px meet 750 at density
                // 3. After DETECTED_TRUE the callback cannot fire again in the same gesture.
                if (totalMoveY >= mThreeGestureThreshold) {
                    changeThreeGestureState(THREE_GESTURE_STATE_DETECTED_TRUE);
                    mCallback.onThreeFingerGestureFinished();
                }
            }
        }
    }

    private boolean checkIsStartThreeGesture(MotionEvent motionEvent){
        // The third finger must land within 500 ms of the first touch.
        if(motionEvent.getEventTime() - motionEvent.getDownTime() > 500){
            return false;
        }
        float maxMoveY = Float.MIN_VALUE;
        float minMoveY = Float.MAX_VALUE;
        for(int i = 0; i < motionEvent.getPointerCount(); i++){
            final float y = motionEvent.getY(i);
            maxMoveY = Math.max(maxMoveY, y);
            minMoveY = Math.min(minMoveY, y);
        }
        // The fingers must start within 150 dp of each other vertically.
        if(maxMoveY - minMoveY > mMaxPointerDistanceY){
            return false;
        }
        return true;
    }

    /**
     * The property is written before the state is updated, so if set throws, the state stays
     * unchanged and the next call tries again.
     */
    private void changeThreeGestureState(int newState) {
        try {
            if (mThreeGestureState != newState) {
                switch (newState) {
                    case THREE_GESTURE_STATE_NO_DETECT:
                    case THREE_GESTURE_STATE_DETECTED_FALSE:
                    case THREE_GESTURE_STATE_NONE:
                        SystemProperties.set(SYS_TCL_SCREENSHOT, "false");
                        break;
                    case THREE_GESTURE_STATE_DETECTED_TRUE:
                    case THREE_GESTURE_STATE_DETECTING:
                        SystemProperties.set(SYS_TCL_SCREENSHOT, "true");
                        break;
                }
                mThreeGestureState = newState;
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "RuntimeException when setprop", e);
        }
    }
    /**
     * Rejects a null argument with a message built from the given name.
     */
    private static <T> T checkNull(String name, T arg) {
        if (arg == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return arg;
    }
}
