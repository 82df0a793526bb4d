/*
 * Decides which volume sliders count as ring or notification and when a slider is enabled,
 * depending on whether ring and notification volumes are separate. The read-only property
 * ro.separate_ring_noti_volume picks the behaviour for both methods; it is read once and defaults
 * to true.
 */
package tct.prefrence;

import android.media.AudioManager;
import android.os.SystemProperties;
import android.provider.Settings.Global;
import android.util.Log;
import android.widget.SeekBar;

public class TctSeekBarVolumizerExImpl extends TctSeekBarVolumizerEx {

    private static boolean isSeparateed = SystemProperties.getBoolean("ro.separate_ring_noti_volume", true);
    private static String TAG = "TctSeekBarVolumizerExImpl";

    public static boolean isNotificationOrRing(int stream) {
        if (isSeparateed) {
            return (stream == AudioManager.STREAM_RING);
        } else {
            return (stream == AudioManager.STREAM_RING
                    || stream == AudioManager.STREAM_NOTIFICATION);
        }
    }

    public void updateSeekBar(boolean zenMuted, int mStreamType,
            SeekBar mSeekBar,AudioManager mAudioManager ,int mZenMode) {

        // The ringer mode is read on every call but only affects the notification slider.
        int mRingerMode = mAudioManager.getRingerModeInternal();
        if (isSeparateed) {
             if (mStreamType == AudioManager.STREAM_RING) {
                // The ring slider is off in alarms-only and total-silence modes, and on in every
                // other mode even when zenMuted is true.
                if (mZenMode == Global.ZEN_MODE_ALARMS
                        || mZenMode == Global.ZEN_MODE_NO_INTERRUPTIONS) {
                    mSeekBar.setEnabled(false);
                } else {
                    mSeekBar.setEnabled(true);
                }
            } else if (mStreamType == AudioManager.STREAM_NOTIFICATION) {
                // The notification slider is off when Do Not Disturb mutes it or when the ringer
                // is silent or on vibrate.
                if (zenMuted) {
                    Log.d(TAG, "updateSeekBar: zenMuted = " + zenMuted);
                    mSeekBar.setEnabled(false);
                } else if (mRingerMode == AudioManager.RINGER_MODE_SILENT
                        || mRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    Log.d(TAG, "updateSeekBar: mRingerMode = " + mRingerMode);
                    mSeekBar.setEnabled(false);
                } else {
                    mSeekBar.setEnabled(true);
                }
            } else {
                // All other streams are off only in total silence.
                if (mZenMode == Global.ZEN_MODE_NO_INTERRUPTIONS) {
                    mSeekBar.setEnabled(false);
                } else {
                    mSeekBar.setEnabled(true);
                }
            }
        } else {
            // Without separate volumes, every stream simply follows zenMuted.
            mSeekBar.setEnabled(!zenMuted);
        }
    }
}
