/*
 * Robolectric shadow of android.media.AudioManager: Robolectric keeps the ringer mode but leaves
 * getRingerModeInternal() to the audio service, which answers 0 (silent). Here the internal ringer
 * mode is the ringer mode the host holds, as on a device where zen mode does not mute the ringer.
 */
package standin;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class RingerModeInternal extends ShadowAudioManager {
    @Implementation
    protected int getRingerModeInternal() {
        return getRingerMode();
    }
}
