/*
 * Drives the AppLockHelper that the factory makes for Robolectric's application. Locked packages
 * are stored through the helper and read back after loadAllLockedAppsIfNeeded, and work the helper
 * posts to its own looper threads is only seen once idleAll has run those loopers. The tests cover
 * the lock decisions for activity starts and intent senders, usage counting in the provider, the
 * password lockout, the routes confirmScreenLock takes, clearing of authed state by delayed
 * message and by screen-off, and hiding of notification content.
 */
package tct.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import standin.StandIns;
import tct.TctFrameWorksExtFactroy;
import tct.util.applock.AppLockHelper;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private Application app;
    private AppLockHelper helper;

    @Before
    public void setUp() {
        // The StandIns objects are registered before the helper is made, because the helper is
        // built on top of them.
        StandIns.registerAll();
        app = RuntimeEnvironment.getApplication();
        helper = TctFrameWorksExtFactroy.getInstance().makeAppLockHelper(app);
    }

    /** Runs what the helper's own threads have been posted, as their loopers would. */
    private static void idleAll() {
        // Every looper that Robolectric knows is idled, which includes the helper's background
        // threads; loopers whose thread has ended are left out.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().isAlive()) {
                shadowOf(l).idle();
            }
        }
    }

    /**
     * Gives the package a MAIN/LAUNCHER activity so it counts as a launcher app; "com.hidden" in
     * the usage test has none.
     */
    private void installLauncherApp(String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    @Test
    public void lockedAppsFollowTheProviderUntilAuthed() {
        // The first insert is followed by loadAllLockedAppsIfNeeded and is seen at once. The
        // insert at the next step is only seen after idleAll.
        helper.insertAppsLockPackPackage("com.bank");
        helper.loadAllLockedAppsIfNeeded();
        assertTrue(helper.shouldLaunchAppsLock("com.bank"));
        assertFalse(helper.shouldLaunchAppsLock("com.game"));

        helper.insertAppsLockPackPackage("com.game");
        idleAll();
        assertTrue(helper.isLockedApp("com.game"));
        assertTrue(helper.isAppsLockEnable());
        // Authing the package turns off the lock prompt, while the package itself stays in the
        // locked set.
        helper.setAuthedActivity("com.game");
        assertFalse(helper.shouldLaunchAppsLock("com.game"));

        // Once both packages are deleted the locked set is empty and the feature reports itself
        // disabled.
        helper.deleteAppsLockPackage("com.bank");
        helper.deleteAppsLockPackage("com.game");
        idleAll();
        assertFalse(helper.isLockedApp("com.bank"));
        assertFalse(helper.isAppsLockEnable());
    }

    @Test
    public void lockDecisionsOfStartsAndIntentSenders() {
        helper.insertAppsLockPackPackage("com.bank");
        helper.loadAllLockedAppsIfNeeded();
        Intent start = new Intent();
        // With -1 as the fourth argument a locked package is prompted. 3 instead, or a start
        // intent carrying from_fingerprint, skips the prompt, and a package that is not locked is
        // never prompted.
        assertTrue(helper.shouldLaunchAppsLockWhenStartActivity("com.bank", "x", "h", -1, start));
        assertFalse(helper.shouldLaunchAppsLockWhenStartActivity("com.bank", "x", "h", 3, start));
        assertFalse(helper.shouldLaunchAppsLockWhenStartActivity("com.bank", "x", "h", -1,
                new Intent().putExtra("from_fingerprint", 1)));
        assertFalse(helper.shouldLaunchAppsLockWhenStartActivity("com.free", "x", "h", -1, start));

        ActivityManager.RunningAppProcessInfo launcher = new ActivityManager.RunningAppProcessInfo();
        launcher.processName = "com.ralsalia.launcher";
        launcher.pid = 1;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.other";
        other.pid = 1234;
        // Trace: pid 1 is the launcher process in the list, so the lock is shown. pid 1234 is
        // "com.other", so it is not. A last argument of 2, or a list without the launcher, also
        // gives no lock.
        assertTrue(helper.shouldLaunchAppsLockForIntentSender("com.bank", 1, List.of(other, launcher), 0));
        assertFalse(helper.shouldLaunchAppsLockForIntentSender("com.bank", 1234, List.of(other, launcher), 0));
        assertFalse(helper.shouldLaunchAppsLockForIntentSender("com.bank", 1, List.of(launcher), 2));
        assertFalse(helper.shouldLaunchAppsLockForIntentSender("com.bank", 1, List.of(other), 0));
    }

    @Test
    public void usageIsCountedForLauncherAppsOnly() {
        installLauncherApp("com.mail");
        installLauncherApp("com.chat");
        installLauncherApp("com.android.settings");
        helper.loadAllLockedAppsIfNeeded();
        // Counts: com.mail 1, com.chat 2, com.android.settings 1, and com.hidden is not a launcher
        // app.
        for (String pkg : new String[] {"com.mail", "com.chat", "com.chat", "com.android.settings", "com.hidden"}) {
            helper.countAppsFrequence(pkg);
        }
        idleAll();
        // Sorted by count, highest first; the settings package is left out of the recommendations
        // even though it was counted and has a launcher activity.
        assertEquals(List.of("com.chat", "com.mail"), helper.getRecommendedApps());
        // The count is stored in the provider row's "time" column, and com.chat was counted twice.
        try (Cursor c = app.getContentResolver().query(
                Uri.parse("content://com.ralsalia.privacymode.provider/apps_frequence"),
                new String[] {"time"}, "package_name=?", new String[] {"com.chat"}, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void passwordAndWrongAttemptLockout() {
        assertTrue(helper.shouldSetAppsLockPassword());
        // Before any password is set, no password authenticates.
        assertFalse(helper.authenticateAppsLockPassword("1234"));
        helper.setAppsLockPassword("1234");
        assertFalse(helper.shouldSetAppsLockPassword());
        assertTrue(helper.authenticateAppsLockPassword("1234"));
        // Five wrong attempts give no lockout yet.
        for (int i = 0; i < 5; i++) {
            assertFalse(helper.authenticateAppsLockPassword("0000"));
        }
        assertEquals(0, helper.getAppsLockLockoutTimeOut());
        // The sixth wrong attempt since the password was set starts a lockout of 30000.
        helper.authenticateAppsLockPassword("0000");
        assertEquals(30000, helper.getAppsLockLockoutTimeOut());
        helper.dispose();
        // After dispose the attempt count of 6 can be read from Settings under this key.
        assertEquals(6, Settings.System.getInt(app.getContentResolver(), "apps_lock_wr0ng_confirm_attempts", 0));
        helper.resetAppsLockWrongConfirmAttempts();
        assertEquals(0, helper.getAppsLockLockoutTimeOut());

        helper.setFingerprintUnlockAppsLockEnable(true);
        assertTrue(helper.isFingerprintUnlockAppsLockEnable());
    }

    @Test
    public void confirmScreenLockRoutes() {
        // With no clone id set, the lock is shown through a service started with the package in an
        // extra.
        helper.confirmScreenLock("com.bank");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.ralsalia.privacymode.action.AppLockService", service.getAction());
        assertEquals("com.bank", service.getStringExtra("package_name"));

        // "0" makes user 0, this process's user, the clone user, and the started service then
        // names its package explicitly.
        SystemProperties.set("persist.sys.clone.id", "0"); // this process runs as the clone user
        helper.confirmScreenLock("com.bank");
        assertEquals("com.ralsalia.privacymode", shadowOf(app).getNextStartedService().getPackage());
        // The property is cleared again so the later routes are not taken as the clone user.
        SystemProperties.set("persist.sys.clone.id", null);

        // An activity context in multi-window mode starts the lock activity rather than a service.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).setInMultiWindowMode(true);
        TctFrameWorksExtFactroy.getInstance().makeAppLockHelper(activity).confirmScreenLock("com.bank");
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralsalia.privacymode.action.APPS_LOCK", lock.getAction());

        Intent again = new Intent("again");
        // With an intent to start again, the lock activity carries that intent as an extra and has
        // FLAG_ACTIVITY_CLEAR_TASK set.
        helper.confirmScreenLock("com.bank", again);
        lock = shadowOf(app).getNextStartedActivity();
        assertEquals(again, lock.getParcelableExtra("intent"));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The intent-sender form wraps its arguments in an inner intent. The fifth argument, 1,
        // comes back as flagsMask.
        helper.confirmScreenLockForIntentSender("com.bank", null, null, new Intent("fill"), 1, 2, null);
        Intent wrapped = shadowOf(app).getNextStartedActivity().getParcelableExtra("intent");
        assertEquals("com.ralsalia.privacymode.action.APPS_LOCK.forIntentSender", wrapped.getAction());
        assertEquals(1, wrapped.getIntExtra("flagsMask", 0));
    }

    @Test
    public void clearAuthedHandlerAndAppLockService() throws Exception {
        helper.insertAppsLockPackPackage("com.bank");
        helper.loadAllLockedAppsIfNeeded();
        helper.ClearAuthedActivityThreadInit();
        assertTrue(helper.shouldLockActivity("com.bank"));
        // The helper and StandIns.appLock must share the authed state, since authing through one
        // is seen by the other.
        helper.setAuthedPackage("com.bank");
        assertFalse(StandIns.appLock.shouldLockActivity("com.bank"));

        // The clear message is removed before it runs, so the package stays authed after the wait.
        helper.sendClearAllAuthedActivityMessage();
        helper.removeClearAllAuthedActivityMessageIfNeeded();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        idleAll();
        assertFalse(helper.shouldLaunchAppsLock("com.bank"));

        // Not removed this time, the message clears all authed packages, and 600 ms of clock is
        // enough for it to run.
        helper.sendClearAllAuthedActivityMessage();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        idleAll();
        assertTrue(helper.shouldLaunchAppsLock("com.bank"));
    }

    @Test
    public void screenOffClearsAuthedAndUnlockLoadsLockedApps() {
        helper.insertAppsLockPackPackage("com.bank");
        // No explicit load call here: the USER_UNLOCKED broadcast must make the registered
        // receiver load the locked apps.
        helper.registerAppLockScreenOffAction();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        idleAll();
        helper.setAuthedActivity("com.bank");
        assertFalse(helper.shouldLaunchAppsLock("com.bank"));
        // Screen-off clears the authed state and starts a service whose reason extra is
        // "screen_off".
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleAll();
        assertTrue(helper.shouldLaunchAppsLock("com.bank"));
        assertEquals("screen_off", shadowOf(app).getNextStartedService().getStringExtra("reason"));
    }

    @Test
    public void notificationContentIsHidden() {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = "com.bank";
        Notification n = new Notification.Builder(app, "c").setContentTitle("Balance").setContentText("100")
                .addAction(0, "Pay", null).build();
        n.extras.putParcelable("android.appInfo", ai);
        // Text is replaced by the given string, the title and all actions are removed, and the
        // appInfo extra is kept.
        helper.hideNotificationContent(n, "Locked");
        assertEquals("Locked", n.extras.getCharSequence("android.text").toString());
        assertNull(n.extras.getCharSequence("android.title"));
        assertEquals("com.bank", ((ApplicationInfo) n.extras.getParcelable("android.appInfo")).packageName);
        assertEquals(0, n.actions.length);
    }
}
