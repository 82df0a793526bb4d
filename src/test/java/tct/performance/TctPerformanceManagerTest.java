package tct.performance;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;
import tct.TctFrameWorksExtFactroy;

/**
 * The feature flags are static finals read when TctPerformanceExt loads; this class has a sandbox
 * of its own (its config differs), so the property set here is read by that first load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tct.performance")
public class TctPerformanceManagerTest {

    @Test
    public void featureOnReachesServiceStatus() {
        SystemProperties.set("TCT_FEATURE_PERFORMANCE_SUPPORT", "true");
        StandIns.registerAll();
        StandIns.performance.systemReady();
        StandIns.performance.trackJob("com.example.sync");

        TctPerformanceExt ext = TctFrameWorksExtFactroy.getInstance().makeTctPerformanceExt();
        assertEquals(TctPerformanceExtImpl.class, ext.getClass());
        assertEquals("running tracking 1 [com.example.sync]",
                ext.getTctPerformanceManager().getServiceStatus());
    }
}
