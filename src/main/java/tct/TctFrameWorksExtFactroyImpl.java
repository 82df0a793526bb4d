/*
 * Maps each extension interface to its implementation class by constructing a new object on every
 * call, with no caching or shared state. Only two methods choose what to return: the performance
 * extension falls back to its base class when a compile-time feature flag is off, and the
 * string-id object is returned only when bit 0 of a system property is set and is null otherwise.
 * Callers of makeTctStringId therefore need to handle null, while every other method always
 * returns a fresh non-null object.
 */
package tct;

import android.content.Context;
import android.os.SystemProperties;

import tct.appclone.TctAppCloneExt;
import tct.appclone.TctAppCloneExtImpl;
import tct.applock.AppLockHelperImpl;
import tct.fingerprint.TctFingerprintExt;
import tct.fingerprint.TctFingerprintExtImpl;
import tct.media.TctAudioManagerEx;
import tct.media.TctAudioManagerExImpl;
import tct.media.TctMediaScannerEx;
import tct.media.TctMediaScannerExImpl;
import tct.navigationbar.TctNavigationBarExt;
import tct.navigationbar.TctNavigationBarExtImpl;
import tct.net.wifi.TctWifiManagerEx;
import tct.net.wifi.TctWifiManagerExImpl;
import tct.performance.TctPerformanceExt;
import tct.performance.TctPerformanceExtImpl;
import tct.performancefeature.TctPerformanceFeature;
import tct.performancefeature.TctPerformanceFeatureImpl;
import tct.prefrence.TctSeekBarVolumizerEx;
import tct.prefrence.TctSeekBarVolumizerExImpl;
import tct.privacymode.TctPrivacyModeHelperImpl;
import tct.screenshot.TctScreenShotExt;
import tct.screenshot.TctScreenShotExtImpl;
import tct.screenshot2.TctScreenShot;
import tct.screenshot2.TctScreenShotImpl;
import tct.stringid.TctStringId;
import tct.stringid.TctStringIdImpl;
import tct.util.applock.AppLockHelper;
import tct.util.privacymode.TctPrivacyModeHelper;

public class TctFrameWorksExtFactroyImpl extends TctFrameWorksExtFactroy {

    public TctAppCloneExt makeTctAppCloneExt() {
        return new TctAppCloneExtImpl();
    }

    public TctWifiManagerEx makeTctWifiManagerEx() {
        return new TctWifiManagerExImpl();
    }

    public TctScreenShotExt makeTctScreenShotExt() {
        return new TctScreenShotExtImpl();
    }

    /**
     * The caller's Context is passed straight to the helper's constructor.
     */
    public AppLockHelper makeAppLockHelper(Context context) {
        return new AppLockHelperImpl(context);
    }

    public TctPrivacyModeHelper makeTctPrivacyModeHelper(Context context){
        return new TctPrivacyModeHelperImpl(context);
    }

    public TctNavigationBarExt makeTctNavigationBarExt() {
        return new TctNavigationBarExtImpl();
    }

    public TctFingerprintExt makeTctFingerprintExt() {
        return new TctFingerprintExtImpl();
    }

    /**
     * When the support flag is false this returns the plain base class, so callers still receive a
     * usable object; only the implementation's behavior changes.
     */
    public TctPerformanceExt makeTctPerformanceExt() {
        if (!tct.performance.TctPerformanceExt.TCT_FEATURE_PERFORMANCE_SUPPORT)
            return new TctPerformanceExt();
        return new TctPerformanceExtImpl();
    }

    public TctSeekBarVolumizerEx makeTctSeekBarVolumizerEx() {
        return new TctSeekBarVolumizerExImpl();
    }

    public TctMediaScannerEx makeTctMediaScannerEx() {
        return new TctMediaScannerExImpl();
    }

    public TctAudioManagerEx makeTctAudioManagerEx() {
        return new TctAudioManagerExImpl();
    }

    @Override
    public TctStringId makeTctStringId() {
        // bit 0 of tct_perf_feature_enable switches the string id feature on
        boolean isFeatureForEnabled = (SystemProperties.getInt("tct_perf_feature_enable", 0) & 1) != 0;
        // The property is read on every call. Examples: 1 or 3 enables it (3 & 1 = 1), while 2, or
        // the default 0 when unset, makes the method return null.
        if (isFeatureForEnabled) {
            return new TctStringIdImpl();
        } else
            return null;
    }

    /**
     * Unconditional, and separate from the object returned by makeTctScreenShotExt.
     */
    public TctScreenShot makeTctScreenShot() {
        return new TctScreenShotImpl();
    }

    /**
     * Always constructed, unlike makeTctPerformanceExt, which is gated on its support flag.
     */
    public TctPerformanceFeature makeTctPerformanceFeature() {
        return new TctPerformanceFeatureImpl();
    }
}
