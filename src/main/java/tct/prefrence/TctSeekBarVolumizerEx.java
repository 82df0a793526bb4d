/*
 * updateSeekBar ignores every argument, so the passed seek bar and audio state are left untouched.
 */
package tct.prefrence;

import android.media.AudioManager;
import android.widget.SeekBar;

/** Volume seek bar hook of a device without it. */
public class TctSeekBarVolumizerEx {

    public void updateSeekBar(boolean zenMuted, int mStreamType, SeekBar mSeekBar, AudioManager mAudioManager,
            int mZenMode) {
    }
}
