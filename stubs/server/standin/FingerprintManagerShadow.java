/*
 * Robolectric shadow of FingerprintManager for the members the code calls that Robolectric's
 * ShadowFingerprintManager lacks: getEnrolledFingerprints(userId) (one user here: the enrolled
 * list) and rename, which renames the enrolled fingerprint; enroll() sets the enrolled list.
 */
package standin;

import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(FingerprintManager.class)
public class FingerprintManagerShadow extends ShadowFingerprintManager {

    /** The user enrolled these fingerprints (the enrolment the fingerprint HAL records). */
    public void enroll(Fingerprint... fingerprints) {
        ReflectionHelpers.setStaticField(ShadowFingerprintManager.class, "fingerprints",
                List.of(fingerprints));
    }

    @Implementation
    protected List<Fingerprint> getEnrolledFingerprints(int userId) {
        // userId is ignored, so every user sees the one enrolled list, unlike the platform's
        // per-user lists.
        return getEnrolledFingerprints();
    }

    @Implementation
    protected void rename(int fpId, int userId, String newName) {
        for (Fingerprint fp : getEnrolledFingerprints()) {
            if (fp.getBiometricId() == fpId) {
                fp.setName(newName);
            }
        }
    }
}
