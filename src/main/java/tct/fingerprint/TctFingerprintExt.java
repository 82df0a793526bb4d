/*
 * Gives every fingerprint hook a do-nothing body, so callers can invoke them unconditionally:
 * setters and notifications return at once, queries answer false, 0 or null, and key interception
 * hands back the result it was given.
 */
package tct.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.Fingerprint;
import android.os.PowerManager;

import java.util.List;

/** Fingerprint hooks of a device without private fingerprints. */
public class TctFingerprintExt {

    public void init(Context context) {
    }

    public void init(Context context, boolean registerDataObserver) {
    }

    public void unregisterDataObserver() {
    }

    public void setTag(int tag) {
    }

    public void notifyAddFingerprint(int fpId) {
    }

    public void notifyRemoveFingerprint(int fpId) {
    }

    /**
     * Both overloads always return null, not an empty list, so a caller must check before
     * iterating.
     */
    public List<Fingerprint> getTctEnrolledFingerprints(int user, int tag) {
        return null;
    }

    public List<Fingerprint> getTctEnrolledFingerprints(int tag) {
        return null;
    }

    public int getTctFingerprintTagById(int fpId) {
        return 0;
    }

    public int getTctEnrolledFingerprintsLimit() {
        return 0;
    }

    public boolean isPrivateFingerprintAndNotAllowUnlock(int fingerId) {
        return false;
    }

    public boolean isSettingsFingerprintManagerPage(String pkg) {
        return false;
    }

    /**
     * Returns result untouched; for example a result of 1 comes back as 1 whatever the key,
     * direction or keyguard state.
     */
    public int isInterceptFingerprintKey(int result, int keyCode, boolean keyguardActive, boolean down,
            PowerManager powerManager) {
        return result;
    }

    public void launchAppByFingerprint(int fpId) {
    }

    public boolean isPrivateModeUseFingerprint(String pkg) {
        return false;
    }
}
