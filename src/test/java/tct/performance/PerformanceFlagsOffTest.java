/*
 * Checks that with none of the performance properties set, TctFrameWorksExtFactroy hands out the
 * base TctPerformanceExt, and that even a directly built TctPerformanceExtImpl takes every plain
 * path: nothing recycled, released, forbidden or treated as special.
 */
package tct.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tct.TctFrameWorksExtFactroy;

/** The TctPerformanceExt flags left off (their properties unset): the plain paths. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceFlagsOffTest {

    @Test
    public void flagsOffGiveThePlainPaths() {
        TctPerformanceExt ext = TctFrameWorksExtFactroy.getInstance().makeTctPerformanceExt();
        // The exact base class, not a subclass.
        assertEquals(TctPerformanceExt.class, ext.getClass());
        // The compiler filter passed in, "verify", comes back unchanged.
        assertEquals("verify", ext.makeTctDexOptimizeExt().getCurrentPackageCompilerFilter(new String[] {"com.a"},
                "com.a", 10001, "verify", null, true));
        assertEquals(false, ext.makeTctWindowOrientationExt().isWindowOrientationOptEnabled());

        // Built directly, bypassing the factory, to show the flags alone decide the behaviour.
        TctPerformanceExt impl = new TctPerformanceExtImpl();
        assertNull(impl.getTctPerformanceManager());
        Bitmap wallpaper = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        impl.setImageWallpaperBitmap(wallpaper);
        impl.imageWallpaperonDrawFrame();
        // Twenty seconds of main-looper time is the delay after which the flags-on test sees a
        // recycle; here nothing happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        impl.setImageWallpaperBitmap(null);
        // Clearing the bitmap does not recycle the old one either.
        assertEquals(false, wallpaper.isRecycled());
        ProviderInfo ota = new ProviderInfo();
        ota.name = "com.tcl.ota.provider.OtaProvider";
        assertEquals(false, impl.isProviderNeedRelease(ota, true));
        // Each of these inputs makes its check true in the flags-on tests.
        assertEquals(false, impl.isAppForbiddenChange("android.app.cts", "com.example", 900, 10001, 0));
        assertEquals(false, impl.isServiceInactivity(true, 5000, 1000, 3000, 900, 900));
        assertEquals(false, impl.isTctClient(true, 10001, "com.example", 905, 900));
        assertEquals(false, impl.makeTctDexOptimizeExt().isCurrentProfilePkgName("com.a"));
        assertEquals(false, impl.makeTctWindowOrientationExt().isWindowOrientationOptEnabled());
    }
}
