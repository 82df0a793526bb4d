/*
 * Decides, for paths containing media/audio/, whether the media scanner should scan a file or
 * remove it from its database. The result depends on whether the file sits in a subfolder below a
 * ringtones, notifications or alarms directory, and on two system properties. Both methods take
 * the part of the path after the first matching directory marker. A remainder without "/" means
 * the file sits directly in that directory, so both methods return false for it.
 */
package tct.media;

import android.os.SystemProperties;

public class TctMediaScannerExImpl extends TctMediaScannerEx {
    private static final String RINGTONES_DIR = "/ringtones/";
    private static final String NOTIFICATIONS_DIR = "/notifications/";
    private static final String ALARMS_DIR = "/alarms/";

    /**
     * Returns true only for a subfolder file when ro.ssv.enabled is true and
     * persist.sys.pre.mccmnc is non-empty; for example, "/x/media/audio/ringtones/sub/a.ogg" gives
     * true under those properties, while "/x/media/audio/ringtones/a.ogg" gives false.
     */
    public static boolean isSSVRingtoneNeedScan(String path) {
        String remainPath = "";
        // The ringtones marker is tested first, then notifications, then alarms; if none is found
        // remainPath stays empty and the method returns false.
        if (path.contains("media/audio/")) {
            if (path.contains(RINGTONES_DIR)) {
                remainPath = path.substring(path.indexOf(RINGTONES_DIR) + RINGTONES_DIR.length());
            } else if (path.contains(NOTIFICATIONS_DIR)) {
                remainPath = path.substring(path.indexOf(NOTIFICATIONS_DIR) + NOTIFICATIONS_DIR.length());
            } else if (path.contains(ALARMS_DIR)) {
                remainPath = path.substring(path.indexOf(ALARMS_DIR) + ALARMS_DIR.length());
            }
            if (remainPath.contains("/")) {
                boolean ssvEnable = SystemProperties.getBoolean("ro.ssv.enabled", false);
                String mccmnc = SystemProperties.get("persist.sys.pre.mccmnc", "");
                if (ssvEnable && !mccmnc.isEmpty())
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * For a subfolder file this returns true unless ro.ssv.enabled is true, persist.sys.pre.mccmnc
     * is non-empty, and the path contains that property's value; with those properties set,
     * "/x/media/audio/alarms/abc/a.ogg" returns false only if the value occurs somewhere in that
     * path.
     */
    public static boolean isSSVRingtoneNeedDeleteFromDB(String path) {
        String remainPath = "";
        if (path.contains("media/audio/")) {
            if (path.contains(RINGTONES_DIR)) {
                remainPath = path.substring(path.indexOf(RINGTONES_DIR) + RINGTONES_DIR.length());
            } else if (path.contains(NOTIFICATIONS_DIR)) {
                remainPath = path.substring(path.indexOf(NOTIFICATIONS_DIR) + NOTIFICATIONS_DIR.length());
            } else if (path.contains(ALARMS_DIR)) {
                remainPath = path.substring(path.indexOf(ALARMS_DIR) + ALARMS_DIR.length());
            }

            if (remainPath.contains("/")) {
                boolean ssvEnable = SystemProperties.getBoolean("ro.ssv.enabled", false);
                String mccmnc = SystemProperties.get("persist.sys.pre.mccmnc", "");
                if (!ssvEnable) {
                    return true;
                } else if (ssvEnable && mccmnc.isEmpty()) {
                    return true;
                } else if (ssvEnable && !mccmnc.isEmpty() && !path.contains(mccmnc)) {
                    return true;
                } else
                    return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
