/*
 * Supplies performance-tuning decisions as a subclass of TctPerformanceExt. Factory methods return
 * this package's implementations when their feature flag is set and otherwise defer to the
 * superclass, and a set of predicates decide job tracking, charging, provider release, process
 * adjustment and service inactivity. The wallpaper methods share mImageWallpaperBitmap and
 * mHandler: each drawn frame re-arms a delayed message that recycles the held bitmap and requests
 * garbage collection, setting a new bitmap recycles a different old one, and destroy cancels the
 * pending message and drops both. Every wallpaper method returns at once when MEMORY_OPTIMIZE is
 * off.
 */
package tct.performance;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Slog;

import com.ralsalia.internal.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tct.performance.dexoptimize.TctDexOptimizeExt;
import tct.performance.dexoptimize.TctDexOptimizeExtImpl;
import tct.performance.windoworientation.TctWindowOrientationExt;
import tct.performance.windoworientation.TctWindowOrientationExtImpl;

public class TctPerformanceExtImpl extends TctPerformanceExt {
    private static final String TAG = "TctPerformanceExtImpl";

    /**
     * Returns true only for a non-null package string containing "BackgroundDexOptService"; null
     * or any other string gives false.
     */
    public boolean maybeStartTrackingJob(String pkg) {
        if (pkg != null && pkg.contains("BackgroundDexOptService")) {
            if (DEBUG_PERF) {
                Slog.w(TAG, "PERF maybeStartTrackingJobLocked BackgroundDexOptService still need to add into track");
            }
            return true;
        }
        return false;
    }

    @Override
    public TctPerformanceManagerInterface getTctPerformanceManager() {
        // With the performance feature flag set, callers get the process-wide
        // TctPerformanceManager instance; otherwise the superclass supplies the result.
        if (TCT_FEATURE_PERFORMANCE_SUPPORT) {
            return TctPerformanceManager.getInstance();
        } else {
            return super.getTctPerformanceManager();
        }
    }

    public boolean isEnableTctPerformanceExt() {
        return true;
    }

    public long getOptimizationPeriod() {
        // Twelve hours converts to 43,200,000 milliseconds.
        final long OPTIMIZE_PERIOD = TimeUnit.HOURS.toMillis(12);
        return OPTIMIZE_PERIOD;
    }

    public boolean isConsiderCharging(int charginglevel) {
        // The threshold is strict: a level of 30 returns false and 31 returns true.
        if (charginglevel > 30) {
            if (DEBUG_PERF) { Slog.w(TAG, "PERF isConsiderCharging true charginglevel = "+charginglevel); }
            return true;
        }
        return false;
    }

    @Override
    public TctWindowOrientationExt makeTctWindowOrientationExt() {
        if (PERF_ROTATION_ENABLE) {
            return new TctWindowOrientationExtImpl();
        }
        return super.makeTctWindowOrientationExt();
    }

    // bitmap currently held by the image wallpaper
    Bitmap mImageWallpaperBitmap = null;
    /**
     * Takes over the held bitmap: the previous one is recycled unless it equals the new one, so
     * passing the same bitmap twice keeps it usable, and passing null recycles the old bitmap and
     * clears the field.
     */
    public void setImageWallpaperBitmap(Bitmap newBitmap) {
        if(!MEMORY_OPTIMIZE) return;
        boolean isSameBitmap = false;
        if (DEBUG_PERF) { Slog.w(TAG, "PERF setImageWallpaperBitmap mImageWallpaperBitmap = "+mImageWallpaperBitmap+", newBitmap = "+newBitmap); }
        if (mImageWallpaperBitmap != null) {
            if (newBitmap != null && mImageWallpaperBitmap.equals(newBitmap)) {
                isSameBitmap = true;
            }
            if (DEBUG_PERF) { Slog.w(TAG, "PERF setImageWallpaperBitmap isSameBitmap = "+isSameBitmap); }
            if (!isSameBitmap) {
                mImageWallpaperBitmap.recycle();
            }
        }
        mImageWallpaperBitmap = newBitmap;
    }

    private Handler mHandler = null;
    private static final int DO_BITMAP_RECYCLE = 101;
    /**
     * Delay in milliseconds before the idle recycle runs, so 20000 is 20 seconds.
     */
    private static final int DO_BITMAP_RECYCLE_TIME = 20000;

    /**
     * Creates the handler once and then reuses it; returns null when MEMORY_OPTIMIZE is off, which
     * imageWallpaperonDrawFrame checks before posting.
     */
    private Handler newHandler() {
        if(!MEMORY_OPTIMIZE) return null;
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case DO_BITMAP_RECYCLE: {
                            if (DEBUG_PERF) { Slog.w(TAG, "PERF DO_BITMAP_RECYCLE mImageWallpaperBitmap = "+mImageWallpaperBitmap); }
                            // Nulling the field after recycling means a later
                            // setImageWallpaperBitmap finds nothing to recycle, so the same bitmap
                            // is not recycled twice.
                            if (mImageWallpaperBitmap != null) {
                                mImageWallpaperBitmap.recycle();
                                mImageWallpaperBitmap = null;
                            }
                            Runtime.getRuntime().gc();
                            break;
                        }
                        default:
                            if (DEBUG_PERF) { Slog.w(TAG, "Handler Unknown message type " + msg.what); }
                            break;
                    }
                }
            };
        }
        return mHandler;
    }

    /**
     * Removing the pending message first stops the delayed recycle from running after teardown;
     * setImageWallpaperBitmap(null) then recycles the held bitmap, and clearing mHandler lets the
     * next frame build a new handler.
     */
    public void imageWallpaperonDestroy() {
        if(!MEMORY_OPTIMIZE) return;
        if (mHandler != null && mHandler.hasMessages(DO_BITMAP_RECYCLE)) {
            mHandler.removeMessages(DO_BITMAP_RECYCLE);
        }
        setImageWallpaperBitmap(null);
        mHandler = null;
    }

    /**
     * Debounces the recycle: each frame removes any pending message and posts a new one, so the
     * bitmap is recycled only 20 seconds after the last frame. Frames at 0 s and 15 s push the
     * recycle to 35 s.
     */
    public void imageWallpaperonDrawFrame() {
        if(!MEMORY_OPTIMIZE) return;
        if(mHandler == null) mHandler = newHandler();
        if (mHandler != null) {
            if (mHandler.hasMessages(DO_BITMAP_RECYCLE)) {
                mHandler.removeMessages(DO_BITMAP_RECYCLE);
            }
            mHandler.sendEmptyMessageDelayed(DO_BITMAP_RECYCLE, DO_BITMAP_RECYCLE_TIME);
        }
    }

    /**
     * Gives false for a null bitmap and whenever MEMORY_OPTIMIZE is off, so true means a non-null
     * bitmap that has already been recycled.
     */
    public boolean isRecycled(Bitmap bitmap) {
        if(!MEMORY_OPTIMIZE) return false;
        boolean recycle = false;
        if(bitmap != null) {
            recycle = bitmap.isRecycled();
        }
        if (DEBUG_PERF) { Slog.w(TAG, "PERF recycle = "+recycle+", bitmap = "+bitmap); }
        return recycle;
    }

    /**
     * Returns true only when low-memory optimization is on, the caller passed noReleaseNeeded as
     * true, and the provider's class name is on the fixed two-entry list, which is rebuilt on each
     * call. An exception is logged and yields false.
     */
    public boolean isProviderNeedRelease(ProviderInfo info, boolean noReleaseNeeded) {
        boolean releaseNeeded = false;
        try {
            if (LOW_MEMORY_OPTIMIZE && noReleaseNeeded) {
                ArrayList<String> ignoreProviderList = new ArrayList<String>();
                ignoreProviderList.add("com.tcl.ota.provider.OtaProvider");
                ignoreProviderList.add("com.ralsalia.privacymode.PrivacyModeProvider");
                if (info != null && info.name != null && ignoreProviderList.contains(info.name)) {
                    // noReleaseNeeded is a parameter copy, so this assignment only changes what
                    // the log line below prints; the caller learns the outcome from the return
                    // value.
                    noReleaseNeeded = false;
                    releaseNeeded = true;
                    if (DEBUG_PERF) { Slog.w(TAG, "PERF generateApplicationProvidersLocked ignoreProvider cpr.info = "+info+", cpr.noReleaseNeeded = "+noReleaseNeeded); }
                }
                ignoreProviderList.clear();
            }
        } catch (Exception e) {
            if (DEBUG_PERF) { Slog.e(TAG, "PERF generateApplicationProvidersLocked error ignoreProvider cpr.info = "+info+", cpr.noReleaseNeeded = "+noReleaseNeeded+", Exception e = "+e); }
        }
        return releaseNeeded;
    }

    public boolean isLowMemoryOptimize() {
        return LOW_MEMORY_OPTIMIZE;
    }

    private boolean forbiddenChange = false;
    /**
     * Returns true for test-related process names when the CTS/GTS flag is set. Otherwise an
     * application uid whose client has a higher adj than the foreground app, or whose client name
     * carries the platform package prefix, returns false, and every other case returns true. For
     * example, appUid 10050 with clientAdj 900 and foregroundAppAdj 0 gives false.
     */
    public boolean isAppForbiddenChange(String appProcessName, String clientProcessName, int clientAdj, int appUid, int foregroundAppAdj) {
        // Matching uses contains, so a name with "app2" or "stubs" anywhere in it also counts.
        if (IS_CTS_GTS_OPTIMIZE && (appProcessName.contains("cts") || clientProcessName.contains("cts") || appProcessName.contains("gts") || clientProcessName.contains("gts") || appProcessName.contains("stubs") || clientProcessName.contains("stubs") || appProcessName.contains("app2") || clientProcessName.contains("app2"))) {
            return true;
        }

        if (appUid >= Process.FIRST_APPLICATION_UID && (clientAdj > foregroundAppAdj || clientProcessName.contains("com.ralsalia"))) {
            return false;
        }
        return true;
    }

    /**
     * True only under low-memory optimization with oom set, when the idle time strictly exceeds
     * the threshold and adj has reached the minimum cached level. With last activity 1000 and
     * threshold 500, now 1500 gives false and 1501 gives true.
     */
    public boolean isServiceInactivity(boolean oom, long now, long lastActivityTime, long inactivityServiceThreshold, int adj, int ActivityMinCachedAdj) {
        if (LOW_MEMORY_OPTIMIZE && oom) {
            if (now > (lastActivityTime + inactivityServiceThreshold) && adj >= ActivityMinCachedAdj) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only under low-memory optimization with oom set, when the process has an application
     * uid or the client name has the platform prefix, and adj has reached the minimum cached
     * level.
     */
    public boolean isTctClient(boolean oom, int appUid, String clientProcessName, int adj, int ActivityMinCachedAdj) {
        if (LOW_MEMORY_OPTIMIZE && oom) {
            if (appUid >= Process.FIRST_APPLICATION_UID || clientProcessName.contains("com.ralsalia")) {
                if (adj >= ActivityMinCachedAdj) {
                    return true;
                }
            }
        }
        return false;
    }

    public int isLongPressPowerKeyBehavior(Context context) {
        // Reads an integer resource from the given context; there is no fallback if the lookup
        // fails.
        return context.getResources().getInteger(R.integer.Def_Long_Press_Power_Key_Behavior);
    }

    /**
     * Returns the single character at index 7 when the property value is exactly 12 characters
     * long, and "NA" for any other length, including empty.
     */
    private String getWallpaperInformation(){
        String mCure = SystemProperties.get("ro.tct.curef");
        if (mCure.length() == 12)
            return mCure.substring(7, 8);
        else
            return "NA";
    }

    /**
     * Returns the framework default wallpaper drawable id; a failure while reading the property is
     * caught and logged under DEBUG_PERF.
     */
    public int getDefaultWallpaperId(){
        String data = "NA";
        try {
            data = getWallpaperInformation();
        } catch (Exception e) {
            if (DEBUG_PERF) { Slog.e(TAG, "get COMM_CU failed!"); }
        }
        if (DEBUG_PERF) { Slog.w(TAG, "get default wallpaper from framework-res " + " data = " + data); }
        if (DEBUG_PERF) { Slog.w(TAG, "get default_wallpaper"); }
        return com.android.internal.R.drawable.default_wallpaper;
    }

    public boolean isWindowOptimize() {
        return WINDOW_OPTIMIZE;
    }

    public boolean isDexOptimizeEnable() {
        return PERF_DEX_OPT_ENABLE;
    }

    @Override
    public TctDexOptimizeExt makeTctDexOptimizeExt() {
        // With dex optimization enabled a new TctDexOptimizeExtImpl is built on each call;
        // otherwise the superclass supplies the result.
        if (PERF_DEX_OPT_ENABLE) {
            return new TctDexOptimizeExtImpl();
        }
        return super.makeTctDexOptimizeExt();
    }
}
