/*
 * Robolectric shadow of android.media.AudioSystem: Robolectric's audio policy routes no stream to
 * any device (getDevicesForStream gives 0). This one answers from a routing table the host sets,
 * stream to output device mask, as the audio policy would after a device is plugged in.
 */
package standin;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioSystem;

import java.util.HashMap;
import java.util.Map;

@Implements(AudioSystem.class)
public class AudioRouting extends ShadowAudioSystem {
    private static final Map<Integer, Integer> sRoutes = new HashMap<>();

    /** Routes stream to the output devices in mask. */
    public static void route(int stream, int mask) {
        sRoutes.put(stream, mask);
    }

    @Implementation
    protected static int getDevicesForStream(int stream) {
        Integer mask = sRoutes.get(stream);
        return mask == null ? 0 : mask;
    }

    @Resetter
    public static void reset() {
        sRoutes.clear();
        ShadowAudioSystem.reset();
    }
}
