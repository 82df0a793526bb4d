/*
 * Tests BoosterManagerImpl, which becomes the manager because registerAll runs before the first
 * getInstance. Restrictions are set through the manager, and process, activity, wake-lock and
 * recording events are fed straight into StandIns.booster. The manager's lists then show which
 * restricted packages each event touched. The test also checks dump output with debug on and
 * switching the power save mode.
 */
package tct.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.BoosterService;
import standin.StandIns;

/** "tct_booster" is registered before BoosterManager is first used in this sandbox. */
@RunWith(RobolectricTestRunner.class)
public class BoosterManagerTest {

    @Test
    public void restrictsPackagesThroughServiceImpl() {
        StandIns.registerAll();
        BoosterManager manager = BoosterManager.getInstance();
        assertEquals(BoosterManagerImpl.class, manager.getClass());

        assertTrue(manager.setPackageRestricted("com.a", true));
        // Restricting a package that is already restricted returns false, so the return value
        // reports whether anything changed.
        assertFalse(manager.setPackageRestricted("com.a", true));
        assertTrue(manager.setPackageRestricted("com.c", true));
        assertTrue(manager.isPackageRestricted("com.a"));
        assertFalse(manager.isPackageRestricted("com.b"));

        BoosterService service = StandIns.booster;
        // Restricted com.a may not start a process for a service but may for an activity.
        // Unrestricted com.b may start either.
        assertFalse(service.onStartProcess("com.a", "com.a", 10001, "service", "Sync"));
        assertTrue(service.onStartProcess("com.a", "com.a", 10001, "activity", "Main"));
        assertTrue(service.onStartProcess("com.b", "com.b", 10002, "service", "Sync"));
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.a";
        service.onStartActivity(info, null, 0);
        service.noteWakeLock("com.b", true);
        service.noteWakeLock("com.c", true);
        service.noteRecording("com.c", true);

        // Only com.a and com.c, the restricted packages, are listed, in the order they were
        // restricted.
        assertEquals(Arrays.asList("com.a", "com.c"), manager.getPackagesRestricted());
        assertEquals(Collections.singletonList("com.a"), manager.getPackagesUsedInLauncher());
        assertEquals(Collections.singletonList("com.a"), manager.getPackagesWithAdj());
        // Both com.b and com.c take a wake lock, but only com.c is reported, since com.b is not
        // restricted.
        assertEquals(Collections.singletonList("com.c"), manager.getPackagesHeldWakeLock());
        assertEquals(Collections.singletonList("com.c"), manager.getPackagesBeingRecording());

        service.onKillProcess("com.a", "com.a", 10001);
        assertTrue(manager.setPackageRestricted("com.c", false));
        // Killing com.a's process clears its adj entry, and lifting com.c's restriction removes
        // its wake-lock entry.
        assertEquals(Collections.emptyList(), manager.getPackagesWithAdj());
        assertEquals(Collections.emptyList(), manager.getPackagesHeldWakeLock());

        manager.debug(true);
        // After com.c is lifted, dump starts with the debug flag and the single remaining
        // restricted package.
        assertTrue(manager.dump().startsWith("debug=true restricted=[com.a]"));

        assertEquals(BoosterManager.SMART_MODE, manager.getPowerSaveMode());
        assertFalse(BoosterManager.isSuperSaveMode());
        manager.setPowerSaveMode(BoosterManager.SUPER_MODE);
        assertEquals(BoosterManager.SUPER_MODE, manager.getPowerSaveMode());
        // The static isSuperSaveMode follows the mode set through the instance.
        assertTrue(BoosterManager.isSuperSaveMode());
    }
}
