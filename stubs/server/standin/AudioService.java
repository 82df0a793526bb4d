/*
 * Stand-in for the vendor's audio service ("audio", descriptor android.media.IAudioService) in the
 * shape TctAudioManagerExImpl calls it (tct.media.IAudioService). Volumes and the mode are the
 * host's: they are kept by the AudioManager Robolectric serves. The safe-volume warning the
 * service would put on screen is held here.
 */
package standin;

import android.content.Context;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import tct.media.IAudioService;

public class AudioService extends IAudioService.Stub {
    /** The warning on screen: stream, index (tenths), volume flags, device; null when none. */
    private int[] mWarning;
    private int mVolumeFlags;

    void clear() {
        mWarning = null;
        mVolumeFlags = 0;
    }

    private static AudioManager host() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The warning the service shows, or null. */
    public int[] getWarning() {
        return mWarning;
    }

    @Override
    public int publicgetActiveStreamType(int streamType) {
        AudioManager am = host();
        int mode = am.getMode();
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
            return AudioManager.STREAM_VOICE_CALL;
        }
        return am.isMusicActive() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;
    }

    @Override
    public int getLastAudibleStreamVolume(int streamType) {
        // Gives the current volume, which is 0 while muted, where the platform returns the volume
        // from before the mute.
        return host().getStreamVolume(streamType);
    }

    @Override
    public boolean getNotifyFlag() {
        return mWarning != null;
    }

    @Override
    public void setVolumeFlag(int flags) {
        mVolumeFlags = flags;
    }

    @Override
    public void toDisplaySafeVolumeWarning(int streamType, int index, int flags, int device) {
        mWarning = new int[] {streamType, index, flags, device};
    }

    @Override
    public void setStreamVolume(int streamType, int index, int flags, String callingPackage) {
        // callingPackage is ignored here; the platform checks it with app ops.
        host().setStreamVolume(streamType, index, flags);
    }
}
