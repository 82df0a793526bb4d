/*
 * Watches each touch event for a downward three-finger swipe before the event reaches the view.
 * The gesture only arms when the system setting is 1, and a missing setting counts as 1. Once all
 * three pointers move more than 100 pixels down, the view is sent a cancel and later events are
 * swallowed. When the last finger lifts, an intent is broadcast. All state is static, so it is
 * shared across calls and views, and each ACTION_DOWN resets it.
 */
package tct.screenshot;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

public class TctThreeFingerUtil {
    private static boolean isThreeFinger = false;
    private static boolean isFinish = false;
    private static boolean isThreePointSupport = false;
    /**
     * Start y positions, in pixels, against which each move is measured.
     */
    private static float y_pointer0 = 0.0f, y_pointer1 = 0.0f, y_pointer2 = 0.0f;
    private static boolean handled = false;

    private static final String TCT_FINGER_SCREENSHOT = "tct_finger_screenshot";

    public static boolean TctCheckThreeFinger(View mView,MotionEvent ev,Context context){
        final int action = ev.getAction();
        final int actionMasked = action & MotionEvent.ACTION_MASK;
        if(ev.isTouchEvent()){
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                    initValue();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (ev.getPointerCount() == 3){
                        // The setting is re-read each time a third pointer lands.
                        isThreePointSupport = Settings.System.getInt(context.getContentResolver(), TCT_FINGER_SCREENSHOT, 1) == 1;
                        if (isThreePointSupport){
                            isThreeFinger = true;
                        }
                        y_pointer0 = ev.getY(0);
                        y_pointer1 = ev.getY(1);
                        y_pointer2 = ev.getY(2);
                    } else {isThreeFinger = false;}
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A fourth finger lifting leaves three down, so tracking resumes with fresh
                    // start points of the three that stay.
                    if (ev.getPointerCount() == 4){
                        isThreeFinger = true;
                        // With pointers 0 to 3 and index 1 lifted, the three kept are indices 0, 2
                        // and 3.
                        int lifted = ev.getActionIndex();
                        y_pointer0 = ev.getY(lifted <= 0 ? 1 : 0);
                        y_pointer1 = ev.getY(lifted <= 1 ? 2 : 1);
                        y_pointer2 = ev.getY(lifted <= 2 ? 3 : 2);
                    } else {isThreeFinger = false;}
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Any count other than exactly three pointers on this move skips the check.
                    if (!isFinish && isThreeFinger && isThreePointSupport && ev.getPointerCount() == 3) {
                        float moveDistancePointer0 = ev.getY(0) - y_pointer0;
                        float moveDistancePointer1 = ev.getY(1) - y_pointer1;
                        float moveDistancePointer2 = ev.getY(2) - y_pointer2;
                        // All three must pass the threshold: deltas of 120, 150 and 101 trigger,
                        // but 120, 150 and 90 do not.
                        if (moveDistancePointer0 > 100 && moveDistancePointer1 > 100 && moveDistancePointer2 > 100) {
                            isFinish = true;
                            // The event is rewritten to a cancel so the view drops its touch, and
                            // isFinish stops any second trigger.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            handled = mView.dispatchPointerEvent(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isFinish) {
                        // State is cleared before the broadcast, so this final up event is still
                        // dispatched to the view below.
                        initValue();
                        Intent intent = new Intent("android.intent.action.MULTI_TOUCH_INTERCEPT");
                        context.sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
            }
        }
        // While finished, events are reported as handled without reaching the view.
        if(isFinish){
            handled = true;
        }else{
            // Moves of a tracked three-finger gesture are not dispatched to the view
            if(isThreeFinger && isThreePointSupport && actionMasked == MotionEvent.ACTION_MOVE)
            { }
            else{
                handled = mView.dispatchPointerEvent(ev);
            }
        }

        // During a tracked move nothing is dispatched, so the previous call's handled value is
        // returned.
        return handled;
    }
    /**
     * Clears gesture state but leaves handled as it was.
     */
    private static void initValue() {
        isThreePointSupport = false;
        isThreeFinger = false;
        isFinish = false;
        y_pointer0 = y_pointer1 = y_pointer2 = 0.0f;
    }
}
