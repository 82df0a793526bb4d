/*
 * Accepts a volume request and does nothing with the stream, index, flags or context.
 */
package tct.media;

import android.content.Context;

/** Audio manager hooks of a device without them. */
public class TctAudioManagerEx {

    public void setStreamVolume(int streamType, int index, int flags, Context context) {
    }
}
