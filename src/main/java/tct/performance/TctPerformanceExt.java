/*
 * Reads eight boolean system properties once, when the class loads, into public constants. Every
 * performance hook answers with a fixed neutral value, false, 0 or null, and the void methods do
 * nothing. Only the two factory methods build something: a new default TctWindowOrientationExt or
 * TctDexOptimizeExt on each call.
 */
package tct.performance;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.SystemProperties;

import tct.performance.dexoptimize.TctDexOptimizeExt;
import tct.performance.windoworientation.TctWindowOrientationExt;

/** Performance hooks of a device without the performance feature, and its feature flags. */
public class TctPerformanceExt {
    /**
     * Read once at class initialization, so a property set or changed later is not seen until the
     * process restarts. A missing property gives false.
     */
    public static final boolean TCT_FEATURE_PERFORMANCE_SUPPORT =
            SystemProperties.getBoolean("TCT_FEATURE_PERFORMANCE_SUPPORT", false);
    public static final boolean DEBUG_PERF = SystemProperties.getBoolean("DEBUG_PERF", false);
    public static final boolean MEMORY_OPTIMIZE = SystemProperties.getBoolean("MEMORY_OPTIMIZE", false);
    public static final boolean LOW_MEMORY_OPTIMIZE = SystemProperties.getBoolean("LOW_MEMORY_OPTIMIZE", false);
    public static final boolean IS_CTS_GTS_OPTIMIZE = SystemProperties.getBoolean("IS_CTS_GTS_OPTIMIZE", false);
    public static final boolean WINDOW_OPTIMIZE = SystemProperties.getBoolean("WINDOW_OPTIMIZE", false);
    public static final boolean PERF_DEX_OPT_ENABLE = SystemProperties.getBoolean("PERF_DEX_OPT_ENABLE", false);
    public static final boolean PERF_ROTATION_ENABLE = SystemProperties.getBoolean("PERF_ROTATION_ENABLE", false);

    public boolean maybeStartTrackingJob(String pkg) {
        return false;
    }

    /**
     * Callers get null and must check for it before use.
     */
    public TctPerformanceManagerInterface getTctPerformanceManager() {
        return null;
    }

    /**
     * Returns false even when TCT_FEATURE_PERFORMANCE_SUPPORT is true; none of the methods here
     * read the constants above.
     */
    public boolean isEnableTctPerformanceExt() {
        return false;
    }

    public long getOptimizationPeriod() {
        return 0;
    }

    /**
     * False for any charging level.
     */
    public boolean isConsiderCharging(int charginglevel) {
        return false;
    }

    public TctWindowOrientationExt makeTctWindowOrientationExt() {
        // A new object on each call; nothing is cached, so two calls give two distinct instances.
        return new TctWindowOrientationExt();
    }

    public void setImageWallpaperBitmap(Bitmap newBitmap) {
    }

    public void imageWallpaperonDestroy() {
    }

    public void imageWallpaperonDrawFrame() {
    }

    public boolean isRecycled(Bitmap bitmap) {
        return false;
    }

    /**
     * False whatever info and noReleaseNeeded hold.
     */
    public boolean isProviderNeedRelease(ProviderInfo info, boolean noReleaseNeeded) {
        return false;
    }

    public boolean isLowMemoryOptimize() {
        return false;
    }

    public boolean isAppForbiddenChange(String appProcessName, String clientProcessName, int clientAdj,
            int appUid, int foregroundAppAdj) {
        return false;
    }

    public boolean isServiceInactivity(boolean oom, long now, long lastActivityTime,
            long inactivityServiceThreshold, int adj, int ActivityMinCachedAdj) {
        return false;
    }

    public boolean isTctClient(boolean oom, int appUid, String clientProcessName, int adj,
            int ActivityMinCachedAdj) {
        return false;
    }

    public int isLongPressPowerKeyBehavior(Context context) {
        return 0;
    }

    public int getDefaultWallpaperId() {
        return 0;
    }

    /**
     * Returns false whatever WINDOW_OPTIMIZE holds; in the same way, isDexOptimizeEnable ignores
     * PERF_DEX_OPT_ENABLE.
     */
    public boolean isWindowOptimize() {
        return false;
    }

    public boolean isDexOptimizeEnable() {
        return false;
    }

    public TctDexOptimizeExt makeTctDexOptimizeExt() {
        // Like makeTctWindowOrientationExt, builds a fresh instance on every call.
        return new TctDexOptimizeExt();
    }
}
