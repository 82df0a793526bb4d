/*
 * Checks that each manager reached without a registered service returns a fallback instead of
 * throwing. Calls that change something report false or are ignored, queries return false, null or
 * an empty string, and SsvManager stays in STATE_ORIG with TRANSITION_NONE. The test also covers
 * DataHubManager and the factory's screenshot and performance helpers.
 */
package tct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tct.appclone.PackageCloneManager;
import tct.booster.BoosterManager;
import tct.datahub.DataHubManager;
import tct.ssv.SsvManager;

/**
 * No stand-in is registered. The managers keep their service in statics, so this class runs in a
 * sandbox of its own (its config differs from every other class's) where they first load without
 * a service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tct.booster")
public class MissingServicesTest {

    @Test
    public void managersFallBack() throws Exception {
        BoosterManager booster = BoosterManager.getInstance();
        // The exact class shows that getInstance returned the plain manager and not a
        // service-backed subclass.
        assertEquals(BoosterManager.class, booster.getClass());
        assertFalse(booster.setPackageRestricted("com.a", true));
        assertFalse(booster.isPackageRestricted("com.a"));
        assertNull(booster.getPackagesRestricted());
        assertNull(booster.getPackagesBeingRecording());

        PackageCloneManager clone = PackageCloneManager.getInstance();
        assertFalse(clone.enableCloneFeature());
        assertFalse(clone.isClonedPackage("com.a"));

        SsvManager ssv = SsvManager.getInstance();
        // The state change is dropped, so the read that follows still returns STATE_ORIG.
        ssv.setCurrentState(SsvManager.STATE_OP);
        assertEquals(SsvManager.STATE_ORIG, ssv.getCurrentState());
        assertEquals(SsvManager.TRANSITION_NONE, ssv.getTransition());
        assertEquals("", ssv.getSimMccMnc());
        assertEquals("", ssv.getMappedMccMnc("20801", null, null, null, null));
        assertFalse(ssv.isSimLock());

        // Has no assertion. The upload only has to return without throwing for a path that does
        // not exist.
        DataHubManager.getInstance().upload("/nonexistent");
        TctFrameWorksExtFactroy factory = TctFrameWorksExtFactroy.getInstance();
        assertFalse(factory.makeTctScreenShot().longScreenshot(1));
        assertNull(factory.makeTctPerformanceExt().getTctPerformanceManager());
    }
}
