/*
 * Checks that TctFrameWorksExtFactroy.getInstance returns the Impl factory and that each make
 * method returns a new object whose class name ends in "Impl". Two makers depend on features: with
 * the performance feature off, the performance ext is the plain base class, and the string id
 * maker follows bit zero of the tct_perf_feature_enable property.
 */
package tct.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

import tct.TctFrameWorksExtFactroy;
import tct.TctFrameWorksExtFactroyImpl;
import tct.performance.TctPerformanceExt;
import tct.stringid.TctStringIdImpl;

@RunWith(RobolectricTestRunner.class)
public class FactoryTest {
    /**
     * The class name doubles as the failure message. The second call must give a different object,
     * so no maker may hand out a shared instance.
     */
    private static void assertNewImpl(Supplier<Object> make) {
        Object first = make.get();
        assertTrue(first.getClass().getSimpleName(), first.getClass().getSimpleName().endsWith("Impl"));
        assertNotSame(first, make.get());
    }

    @Test
    public void factoryMakesANewImplOfEachHook() {
        TctFrameWorksExtFactroy f = TctFrameWorksExtFactroy.getInstance();
        assertEquals(TctFrameWorksExtFactroyImpl.class, f.getClass());
        Context c = RuntimeEnvironment.getApplication();
        assertNewImpl(f::makeTctAppCloneExt);
        assertNewImpl(f::makeTctWifiManagerEx);
        assertNewImpl(f::makeTctScreenShotExt);
        assertNewImpl(() -> f.makeAppLockHelper(c));
        assertNewImpl(() -> f.makeTctPrivacyModeHelper(c));
        assertNewImpl(f::makeTctNavigationBarExt);
        assertNewImpl(f::makeTctFingerprintExt);
        assertNewImpl(f::makeTctSeekBarVolumizerEx);
        assertNewImpl(f::makeTctMediaScannerEx);
        assertNewImpl(f::makeTctAudioManagerEx);
        assertNewImpl(f::makeTctScreenShot);
        assertNewImpl(f::makeTctPerformanceFeature);
        // TCT_FEATURE_PERFORMANCE_SUPPORT is off here: the plain base.
        assertEquals(TctPerformanceExt.class, f.makeTctPerformanceExt().getClass());
    }

    @Test
    public void stringIdFollowsBitZeroOfTheFeatureProperty() {
        TctFrameWorksExtFactroy f = TctFrameWorksExtFactroy.getInstance();
        // Trace: unset gives null. "4" is binary 100 with bit zero clear, so still null. "5" is
        // 101 with bit zero set, so a TctStringIdImpl.
        assertNull(f.makeTctStringId());
        SystemProperties.set("tct_perf_feature_enable", "4");
        assertNull(f.makeTctStringId());
        SystemProperties.set("tct_perf_feature_enable", "5");
        assertEquals(TctStringIdImpl.class, f.makeTctStringId().getClass());
    }
}
