/*
 * Runs the long-screenshot commands against a Robolectric ScrollView and checks both the scrolling
 * and the intents that a registered callback receives. The view must be visible and reported as
 * the top app first, and the looper is advanced past the report delay between commands. Distances
 * are checked relative to the view's top on screen.
 */
package tct.screenshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import tct.TctFrameWorksExtFactroy;

@RunWith(RobolectricTestRunner.class)
public class LongScreenshotTest {

    @Test
    public void commandsScrollResumedActivityAndReportDistances() throws Exception {
        StandIns.registerAll();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // A 300 px window onto 570 px of content on the 320x470 screen: edge 300/5, step 180.
        ScrollView scroll = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(570);
        scroll.addView(content);
        activity.setContentView(scroll, new ViewGroup.LayoutParams(-1, 300));
        controller.start().postCreate(null).resume().visible();
        // Runs what the resume and visible steps left queued on the main looper, so the commands
        // start from a settled window.
        shadowOf(Looper.getMainLooper()).idle();
        StandIns.screenshot.onTopAppChanged(Process.myPid(), activity.getPackageName());

        TctScreenShot screenShot = TctFrameWorksExtFactroy.getInstance().makeTctScreenShot();
        screenShot.addTctApplication();
        List<Intent> reports = new ArrayList<>();
        screenShot.registerCallback(new ILongScreenScrollCallback.Stub() {
            @Override
            public void onScrollCallback(Intent intent) {
                reports.add(intent);
            }
        });
        // Command 1 succeeds without moving the view.
        assertTrue(screenShot.longScreenshot(1));
        assertEquals(0, scroll.getScrollY());

        // Each scroll reports after the built-in 200 ms delay.
        assertTrue(screenShot.longScreenshot(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screenShot.longScreenshot(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 270 = 570 − 300 is the furthest the view can scroll, so the second step of 180 is cut to
        // the 90 px left.
        assertEquals(270, scroll.getScrollY());
        assertTrue(screenShot.longScreenshot(4));
        // Command 4's queued work runs here, and the count below shows that it adds no report.
        shadowOf(Looper.getMainLooper()).idle();

        int[] loc = new int[2];
        scroll.getLocationOnScreen(loc);
        // Every distance in the reports is offset by the view's y on screen.
        int top = loc[1];
        assertEquals(2, reports.size());
        Intent first = reports.get(0);
        assertFalse(first.getBooleanExtra("is_bottom", true));
        // The view bottom is 300, less the 60 px edge, less the 180 px moved, which gives top +
        // 60.
        assertEquals(top + 300 - 60 - 180, first.getIntExtra("top_distance", 0));
        assertEquals(top + 240, first.getIntExtra("bottom_distance", 0));
        assertEquals(top + 300, first.getIntExtra("view_bottom", 0));
        Intent last = reports.get(1);
        assertTrue(last.getBooleanExtra("is_bottom", false));
        // The second report counts only the 90 px moved, and it flags the bottom because scrollY
        // reached 270.
        assertEquals(top + 300 - 60 - 90, last.getIntExtra("top_distance", 0));
        assertTrue(scroll.isVerticalScrollBarEnabled());
    }
}
