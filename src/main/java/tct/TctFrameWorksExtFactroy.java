/*
 * Supplies the framework extension objects through one process-wide instance that is chosen when
 * the class loads. create tries to load tct.TctFrameWorksExtFactroyImpl by reflection, and that
 * class must extend this one because the result is cast to it. If loading fails, this class is
 * used, and each make method builds the base type directly. Callers go through getInstance, so the
 * choice is made once and never changes.
 */
package tct;

import android.content.Context;
import android.util.Log;

import tct.appclone.TctAppCloneExt;
import tct.fingerprint.TctFingerprintExt;
import tct.media.TctAudioManagerEx;
import tct.media.TctMediaScannerEx;
import tct.navigationbar.TctNavigationBarExt;
import tct.net.wifi.TctWifiManagerEx;
import tct.performance.TctPerformanceExt;
import tct.performancefeature.TctPerformanceFeature;
import tct.prefrence.TctSeekBarVolumizerEx;
import tct.screenshot.TctScreenShotExt;
import tct.screenshot2.TctScreenShot;
import tct.stringid.TctStringId;
import tct.util.applock.AppLockHelper;
import tct.util.privacymode.TctPrivacyModeHelper;

/** Factory of the framework hooks; this base hands out the plain bases of a device without them. */
public class TctFrameWorksExtFactroy {
    private static final String TAG = "TctFrameWorksExtFactroy";

    /**
     * This is set during class initialization, so getInstance never returns null.
     */
    private static TctFrameWorksExtFactroy sInstance = create();

    public static TctFrameWorksExtFactroy getInstance() {
        return sInstance;
    }

    private static TctFrameWorksExtFactroy create() {
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, including a
            // ClassCastException when the loaded class does not extend this one, is caught below.
            return (TctFrameWorksExtFactroy) Class.forName("tct.TctFrameWorksExtFactroyImpl").newInstance();
        } catch (Exception e) {
            Log.w(TAG, "create # cannot find tct.TctFrameWorksExtFactroyImpl.");
        }
        return new TctFrameWorksExtFactroy();
    }

    public TctAppCloneExt makeTctAppCloneExt() {
        // Each make method builds a new object on every call, and nothing is cached.
        return new TctAppCloneExt();
    }

    public TctWifiManagerEx makeTctWifiManagerEx() {
        return new TctWifiManagerEx();
    }

    public TctScreenShotExt makeTctScreenShotExt() {
        return new TctScreenShotExt();
    }

    public AppLockHelper makeAppLockHelper(Context context) {
        return new AppLockHelper(context);
    }

    public TctPrivacyModeHelper makeTctPrivacyModeHelper(Context context) {
        return new TctPrivacyModeHelper(context);
    }

    public TctNavigationBarExt makeTctNavigationBarExt() {
        return new TctNavigationBarExt();
    }

    public TctFingerprintExt makeTctFingerprintExt() {
        return new TctFingerprintExt();
    }

    public TctPerformanceExt makeTctPerformanceExt() {
        return new TctPerformanceExt();
    }

    public TctSeekBarVolumizerEx makeTctSeekBarVolumizerEx() {
        return new TctSeekBarVolumizerEx();
    }

    public TctMediaScannerEx makeTctMediaScannerEx() {
        return new TctMediaScannerEx();
    }

    public TctAudioManagerEx makeTctAudioManagerEx() {
        return new TctAudioManagerEx();
    }

    public TctStringId makeTctStringId() {
        // Unlike the other make methods, this one returns null, so callers must check the result
        // before use.
        return null;
    }

    public TctScreenShot makeTctScreenShot() {
        return new TctScreenShot();
    }

    public TctPerformanceFeature makeTctPerformanceFeature() {
        return new TctPerformanceFeature();
    }
}
