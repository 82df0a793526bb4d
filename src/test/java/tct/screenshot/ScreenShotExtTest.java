/*
 * Drives the screenshot extension and the three-finger helpers with real Robolectric activities,
 * views and hand-built MotionEvents. TCTScrollForSShot is probed with 0 and asked to scroll with a
 * positive amount; the test checks its return codes and compares the result with the ScrollView's
 * scroll position. The swipe helper feeds a full three-finger gesture through TctThreeFingerUtil
 * and records which actions reach the view. The pointer tests check when ThreePointerEventListener
 * sets sys.tcl.screenshot and when it calls back.
 */
package tct.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tct.TctFrameWorksExtFactroy;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotExtTest {

    /**
     * Builds a ScrollView whose single child is height pixels tall, drives the activity to
     * visible, and idles the main looper so layout has run before any scroll is measured.
     */
    private static Activity activityWithContent(int height) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        ScrollView scroll = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(height);
        scroll.addView(content);
        activity.setContentView(scroll);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void scrollIsProbedAndMeasuredOnARealActivity() throws Exception {
        TctScreenShotExt ext = TctFrameWorksExtFactroy.getInstance().makeTctScreenShotExt();
        Activity activity = activityWithContent(3000);
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A probe with 0 on 3000 px of content reports 1, scrollable.
        assertEquals(1, ext.TCTScrollForSShot(0, activity));

        AtomicInteger moved = new AtomicInteger(Integer.MIN_VALUE);
        // The scroll is called from another thread while this thread keeps idling the main looper,
        // since the call returns only after main-thread work it waits on has run.
        Thread caller = new Thread(() -> moved.set(ext.TCTScrollForSShot(200, activity)));
        caller.start();
        while (caller.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertTrue(moved.get() > 0);
        // The value returned equals the distance the ScrollView actually moved.
        assertEquals(scroll.getScrollY(), moved.get());

        // Content too short to scroll gives -2, and a null activity -1.
        assertEquals(-2, ext.TCTScrollForSShot(0, activityWithContent(100)));
        assertEquals(-1, ext.TCTScrollForSShot(0, null));
        assertEquals(-1, ext.TCTActivityInfoForSShot(0, activity));
        shadowOf(activity).setInMultiWindowMode(true);
        // The activity-info check gives 1 only in multi-window mode.
        assertEquals(1, ext.TCTActivityInfoForSShot(0, activity));
        assertEquals(-1, ext.TCTActivityInfoForSShot(0, null));
    }

    /** An event of n pointers at y (x spread 100 apart); action applies to pointer n-1. */
    private static MotionEvent event(long down, long time, int action, int n, float... y) {
        // The y array must hold at least n values; each pointer gets id i and x = 50 + 100 * i.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + 100 * i;
            coords[i].y = y[i];
        }
        // Pointer up and down carry the index n - 1 in their action bits, so the newest pointer is
        // the one going down or up.
        int a = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP
                ? action | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
        return MotionEvent.obtain(down, time, a, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static List<Integer> swipe(View view, Context context) {
        List<Integer> seen = new ArrayList<>();
        // Each call replaces the listener, so seen holds only this swipe's actions.
        view.setOnTouchListener((v, e) -> seen.add(e.getActionMasked()));
        TctThreeFingerUtil.TctCheckThreeFinger(view, event(0, 0, MotionEvent.ACTION_DOWN, 1, 400), context);
        TctThreeFingerUtil.TctCheckThreeFinger(view, event(0, 0, MotionEvent.ACTION_POINTER_DOWN, 2, 400, 400), context);
        TctThreeFingerUtil.TctCheckThreeFinger(view, event(0, 0, MotionEvent.ACTION_POINTER_DOWN, 3, 400, 400, 400), context);
        // All three fingers move from 400 to 450 and then to 501.
        TctThreeFingerUtil.TctCheckThreeFinger(view, event(0, 0, MotionEvent.ACTION_MOVE, 3, 450, 450, 450), context);
        TctThreeFingerUtil.TctCheckThreeFinger(view, event(0, 0, MotionEvent.ACTION_MOVE, 3, 501, 501, 501), context);
        TctThreeFingerUtil.TctCheckThreeFinger(view, event(0, 0, MotionEvent.ACTION_UP, 1, 501), context);
        return seen;
    }

    @Test
    public void threeFingerSwipeDownBroadcastsOnceAllFingersLift() {
        Application context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        List<Integer> seen = swipe(view, context);
        // The moves never reach the view: after the two pointer downs it gets CANCEL, then the
        // final UP, and one MULTI_TOUCH_INTERCEPT broadcast is sent.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_DOWN,
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP), seen);
        assertEquals("android.intent.action.MULTI_TOUCH_INTERCEPT",
                shadowOf(context).getBroadcastIntents().get(0).getAction());

        Settings.System.putInt(context.getContentResolver(), "tct_finger_screenshot", 0);
        seen = swipe(view, context);
        assertEquals(MotionEvent.ACTION_UP, (int) seen.get(seen.size() - 1));
        // With tct_finger_screenshot at 0, the swipe ends in a plain UP and no second broadcast is
        // sent.
        assertEquals(1, shadowOf(context).getBroadcastIntents().size());
    }

    @Test
    public void pointerListenerCallsBackOncePerGesture() {
        int[] calls = new int[1];
        ThreePointerEventListener listener = new ThreePointerEventListener(RuntimeEnvironment.getApplication(),
                () -> calls[0]++);
        listener.onPointerEvent(event(0, 0, MotionEvent.ACTION_DOWN, 1, 300));
        // Three fingers 100 ms after the first, 40 px apart in y, mark a candidate gesture.
        listener.onPointerEvent(event(0, 100, MotionEvent.ACTION_POINTER_DOWN, 3, 300, 320, 340));
        assertEquals("true", SystemProperties.get("sys.tcl.screenshot"));
        listener.onPointerEvent(event(0, 150, MotionEvent.ACTION_MOVE, 3, 380, 400, 420));
        assertEquals(0, calls[0]);
        // Moves of 80 px and then 4 px more do not fire; the jump to 500 fires the callback once.
        listener.onPointerEvent(event(0, 200, MotionEvent.ACTION_MOVE, 3, 384, 404, 424));
        listener.onPointerEvent(event(0, 250, MotionEvent.ACTION_MOVE, 3, 500, 500, 500));
        assertEquals(1, calls[0]);

        // fingers too far apart, a late third finger, a fourth finger: no gesture
        listener.onPointerEvent(event(0, 0, MotionEvent.ACTION_DOWN, 1, 100));
        // Fingers 200 px apart set the property to "false".
        listener.onPointerEvent(event(0, 100, MotionEvent.ACTION_POINTER_DOWN, 3, 100, 200, 300));
        assertEquals("false", SystemProperties.get("sys.tcl.screenshot"));
        listener.onPointerEvent(event(0, 200, MotionEvent.ACTION_MOVE, 3, 400, 500, 600));
        listener.onPointerEvent(event(0, 0, MotionEvent.ACTION_DOWN, 1, 300));
        // A third finger 600 ms after the first down does not start a gesture.
        listener.onPointerEvent(event(0, 600, MotionEvent.ACTION_POINTER_DOWN, 3, 300, 300, 300));
        listener.onPointerEvent(event(0, 650, MotionEvent.ACTION_MOVE, 3, 500, 500, 500));
        listener.onPointerEvent(event(1000, 1000, MotionEvent.ACTION_DOWN, 1, 300));
        listener.onPointerEvent(event(1000, 1100, MotionEvent.ACTION_POINTER_DOWN, 3, 300, 300, 300));
        // A fourth finger cancels the gesture, so the later move leaves the count at 1.
        listener.onPointerEvent(event(1000, 1150, MotionEvent.ACTION_POINTER_DOWN, 4, 300, 300, 300, 300));
        assertEquals("false", SystemProperties.get("sys.tcl.screenshot"));
        listener.onPointerEvent(event(1000, 1200, MotionEvent.ACTION_MOVE, 3, 500, 500, 500));
        assertEquals(1, calls[0]);
    }
}
