package tct.navigationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.StandIns;
import tct.TctFrameWorksExtFactroy;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarExtTest {
    private Context context;
    private TctNavigationBarExt ext;
    private Handler handler;
    private int height;

    @Before
    public void setUp() {
        StandIns.registerAll();
        context = RuntimeEnvironment.getApplication();
        ext = TctFrameWorksExtFactroy.getInstance().makeTctNavigationBarExt();
        // Made by the extension and passed with every touch; hold detection happens only when the
        // main looper is idled.
        handler = ext.createNavViewRootImplHandler();
        // The bottom edge is measured from the display height, so every touch position below is
        // given relative to it.
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    private boolean touch(int action, float x, float y) {
        return ext.processNavViewRootImplTouchEvent(context, MotionEvent.obtain(0, 0, action, x, y, 0), handler);
    }

    /** Down at the bottom edge at x, up by 70 px, lift. */
    private void swipe(float x) {
        touch(MotionEvent.ACTION_DOWN, x, height - 5);
        // A 70 px rise from the edge must be taken by the gesture, so the move returns true.
        assertTrue(touch(MotionEvent.ACTION_MOVE, x, height - 75));
        touch(MotionEvent.ACTION_UP, x, height - 75);
    }

    @Test
    public void bottomSwipesSendHomeFromMiddleAndBackFromSides() {
        ContentResolver resolver = context.getContentResolver();
        Settings.Global.putInt(resolver, "navigation_bar_gesture_enabled", 1);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The middle of the bar gives HOME, and 10 px from either side gives BACK.
        swipe(width / 2f);
        swipe(10);
        swipe(width - 10);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK),
                StandIns.window.getKeys());
    }

    @Test
    public void holdSendsMenuAndPinnableBarAsksForTransientBars() {
        ContentResolver resolver = context.getContentResolver();
        Settings.Global.putInt(resolver, "navigation_bar_gesture_enabled", 1);
        touch(MotionEvent.ACTION_DOWN, 160, height - 5);
        touch(MotionEvent.ACTION_MOVE, 160, height - 75);
        touch(MotionEvent.ACTION_MOVE, 160, height - 77);
        // Holding 150 ms after the swipe gives MENU, and lifting afterwards adds no HOME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        touch(MotionEvent.ACTION_UP, 160, height - 77);
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_MENU), StandIns.window.getKeys());
        // held before the swipe completes
        touch(MotionEvent.ACTION_DOWN, 160, height - 5);
        // Only 5 and then 7 px of rise, and the hold still gives MENU, without lifting.
        touch(MotionEvent.ACTION_MOVE, 160, height - 10);
        touch(MotionEvent.ACTION_MOVE, 160, height - 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MENU), StandIns.window.getKeys());

        // away from the edge, a second finger, or a pinned bar: no gesture
        assertEquals(false, touch(MotionEvent.ACTION_DOWN, 160, height - 100));
        touch(MotionEvent.ACTION_DOWN, 160, height - 5);
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.y = height - 90;
        MotionEvent.PointerProperties p0 = new MotionEvent.PointerProperties();
        MotionEvent.PointerProperties p1 = new MotionEvent.PointerProperties();
        p1.id = 1;
        // A two-pointer move at the same coordinates is not taken, and neither is the
        // single-finger move after it.
        MotionEvent two = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2,
                new MotionEvent.PointerProperties[] {p0, p1}, new MotionEvent.PointerCoords[] {c, c},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        assertEquals(false, ext.processNavViewRootImplTouchEvent(context, two, handler));
        assertEquals(false, touch(MotionEvent.ACTION_MOVE, 160, height - 90));
        Settings.Global.putInt(resolver, "nav_bar_pin", 1);
        // With nav_bar_pin set, even a down at the edge is not taken, and no key is added.
        assertEquals(false, touch(MotionEvent.ACTION_DOWN, 160, height - 5));
        assertEquals(2, StandIns.window.getKeys().size());

        // With is_pin_nav_bar also set, swipes are taken again but ask for transient bars instead
        // of sending keys: two swipes, two requests.
        Settings.Global.putInt(resolver, "is_pin_nav_bar", 1);
        swipe(160);
        swipe(10);
        assertEquals(2, StandIns.window.getKeys().size());
        assertEquals(2, StandIns.window.getTransientBarRequests());
    }

    @Test
    public void colourObserverFollowsNavColourAndColourfulFlag() {
        ContentResolver resolver = context.getContentResolver();
        Activity activity = Robolectric.setupActivity(Activity.class);
        Window window = activity.getWindow();
        // The window's package name and colour are what getNavDecorViewNavBarColor compares
        // against below.
        window.getAttributes().packageName = "com.example.mail";
        window.setNavigationBarColor(0xFF202020);
        View guard = new View(activity);
        int[] updates = new int[1];
        // The callback counts colour updates, and 0xFF000000 is the default colour handed to the
        // observer.
        ContentObserver observer = ext.createNavDecorViewEx(activity, new Handler(Looper.getMainLooper()),
                window, guard, () -> updates[0]++, 0xFF000000);
        // Before tct_nav_color is set, the window's own colour is returned.
        assertEquals(0xFF202020, ext.getNavDecorViewNavBarColor(observer, false, 0xFF202020));

        Settings.System.putInt(resolver, "tct_nav_color", 0xFF3366CC);
        resolver.notifyChange(Settings.System.getUriFor("tct_nav_color"), null);
        // The observer posts to the main-looper handler, so the update runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates[0]);
        assertEquals(0xFF3366CC, ext.getNavDecorViewNavBarColor(observer, false, 0xFF202020));
        // A true second argument returns the passed colour, not the setting.
        assertEquals(0xFF000000, ext.getNavDecorViewNavBarColor(observer, true, 0xFF000000));

        Settings.System.putInt(resolver, "tct_nav_bkg_is_colourful", 1);
        resolver.notifyChange(Settings.System.getUriFor("tct_nav_bkg_is_colourful"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // With the colourful flag on, the guard view's background takes the tct_nav_color value.
        assertEquals(0xFF3366CC, ((ColorDrawable) guard.getBackground()).getColor());

        window.setNavigationBarColor(0x80000000);
        // A translucent colour is passed through unchanged.
        assertEquals(0x80000000, ext.getNavDecorViewNavBarColor(observer, false, 0x80000000));
        window.setNavigationBarColor(0xFF202020);
        window.getAttributes().packageName = "com.tcl.camera";
        // For this package name, the window's own colour is kept rather than tct_nav_color.
        assertEquals(0xFF202020, ext.getNavDecorViewNavBarColor(observer, false, 0xFF202020));

        ext.clearNavDecorViewEx(activity, observer);
        Settings.System.putInt(resolver, "tct_nav_color", 0xFF1F1F1F);
        resolver.notifyChange(Settings.System.getUriFor("tct_nav_color"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // After clearNavDecorViewEx the observer no longer reacts, so the count stays 1.
        assertEquals(1, updates[0]);
        // A null observer returns the passed colour.
        assertEquals(7, ext.getNavDecorViewNavBarColor(null, false, 7));
    }
}
