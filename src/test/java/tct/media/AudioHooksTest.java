package tct.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AudioRouting;
import standin.RingerModeInternal;
import tct.prefrence.TctSeekBarVolumizerEx;
import tct.prefrence.TctSeekBarVolumizerExImpl;
import standin.StandIns;
import tct.TctFrameWorksExtFactroy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioRouting.class, RingerModeInternal.class})
public class AudioHooksTest {
    private Context context;
    private AudioManager audioManager;

    @Before
    public void setUp() {
        StandIns.registerAll();
        context = RuntimeEnvironment.getApplication();
        audioManager = context.getSystemService(AudioManager.class);
    }

    @Test
    public void musicRaisedToLimitOnHeadsetAsksForWarning() {
        TctAudioManagerEx ext = TctFrameWorksExtFactroy.getInstance().makeTctAudioManagerEx();
        // Music is routed to a wired headset at volume 10 before the raise.
        AudioRouting.route(AudioSystem.STREAM_MUSIC, AudioSystem.DEVICE_OUT_WIRED_HEADSET);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);

        ext.setStreamVolume(AudioManager.STREAM_MUSIC, 11, AudioManager.FLAG_SHOW_UI, context);
        // The raise to 11 is not applied; instead a warning records the stream, index 110 (ten
        // times the volume), the flags and the headset device.
        assertArrayEquals(new int[] {AudioManager.STREAM_MUSIC, 110, AudioManager.FLAG_SHOW_UI,
                AudioSystem.DEVICE_OUT_WIRED_HEADSET}, StandIns.audio.getWarning());
        assertEquals(10, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Lowering the volume is applied directly, with no warning.
        ext.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0, context);
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeIsSetOffListedDevicesBelowLimitOrWhileWarning() {
        TctAudioManagerEx ext = TctFrameWorksExtFactroy.getInstance().makeTctAudioManagerEx();
        AudioRouting.route(AudioSystem.STREAM_MUSIC, AudioSystem.DEVICE_OUT_SPEAKER);
        AudioRouting.route(AudioSystem.STREAM_RING, AudioSystem.DEVICE_OUT_WIRED_HEADSET);
        // The speaker is not a warned device, so 13 is applied; ring at 6 on the headset is
        // applied as well.
        ext.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0, context);
        ext.setStreamVolume(AudioManager.STREAM_RING, 6, 0, context);
        assertEquals(13, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_RING));

        AudioRouting.route(AudioSystem.STREAM_MUSIC, AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ext.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0, context);
        assertEquals(9, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Setting the same volume again on A2DP still raises no warning.
        ext.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0, context);
        assertNull(StandIns.audio.getWarning());

        // an unknown stream is the active one: music while it plays
        shadowOf(audioManager).setIsMusicActive(true);
        AudioRouting.route(AudioSystem.STREAM_MUSIC, AudioSystem.DEVICE_OUT_WIRED_HEADPHONE);
        // Stream -1 resolves to music because music is active; on headphones 12 gives a warning
        // with index 120.
        ext.setStreamVolume(-1, 12, 0, context);
        assertEquals(120, StandIns.audio.getWarning()[1]);
        // with the warning up, the next raise is applied
        ext.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0, context);
        // The raise to 14 is applied directly.
        assertEquals(14, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void scannerKeepsOnlyRingtonesOfTheSimOperator() {
        String ring = "/system/media/audio/ringtones/46000/Ring.ogg";
        String alarm = "/system/media/audio/alarms/21401/Alarm.ogg";
        String top = "/system/media/audio/notifications/Tone.ogg";
        // Without ro.ssv.enabled, a ringtone in an operator folder is skipped by the scan and
        // removed from the database.
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedScan(ring));
        assertEquals(true, TctMediaScannerExImpl.isSSVRingtoneNeedDeleteFromDB(ring));

        SystemProperties.set("ro.ssv.enabled", "true");
        // Enabled but with no persist.sys.pre.mccmnc set, the result is the same.
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedScan(ring));
        assertEquals(true, TctMediaScannerExImpl.isSSVRingtoneNeedDeleteFromDB(ring));

        SystemProperties.set("persist.sys.pre.mccmnc", "46000");
        // Once the folder name equals persist.sys.pre.mccmnc, the ringtone is scanned and kept.
        assertEquals(true, TctMediaScannerExImpl.isSSVRingtoneNeedScan(ring));
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedDeleteFromDB(ring));
        // An alarm under a different operator folder is reported both as needing a scan and as
        // needing deletion.
        assertEquals(true, TctMediaScannerExImpl.isSSVRingtoneNeedScan(alarm));
        assertEquals(true, TctMediaScannerExImpl.isSSVRingtoneNeedDeleteFromDB(alarm));
        // Files directly in the audio type folder, with no operator folder, are left alone.
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedScan(top));
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedDeleteFromDB(top));
        String productTop = "/product/media/audio/ringtones/Ring.ogg";
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedScan(productTop));
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedDeleteFromDB(productTop));
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedScan("/media/audio/alarms/a.ogg"));
        // Paths outside the system media folders are never affected, even with a matching folder
        // name.
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedScan("/sdcard/Music/46000/a.mp3"));
        assertEquals(false, TctMediaScannerExImpl.isSSVRingtoneNeedDeleteFromDB("/sdcard/Music/46000/a.mp3"));
    }

    @Test
    public void seekBarEnabledFollowsStreamZenAndRinger() {
        TctSeekBarVolumizerEx ext = TctFrameWorksExtFactroy.getInstance().makeTctSeekBarVolumizerEx();
        SeekBar bar = new SeekBar(context);
        // Ring under ZEN_MODE_ALARMS is disabled, while under important interruptions it is
        // enabled.
        ext.updateSeekBar(false, AudioManager.STREAM_RING, bar, audioManager, Settings.Global.ZEN_MODE_ALARMS);
        assertEquals(false, bar.isEnabled());
        ext.updateSeekBar(false, AudioManager.STREAM_RING, bar, audioManager,
                Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS);
        assertEquals(true, bar.isEnabled());

        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ext.updateSeekBar(false, AudioManager.STREAM_NOTIFICATION, bar, audioManager, Settings.Global.ZEN_MODE_OFF);
        assertEquals(true, bar.isEnabled());
        // For notifications, a true first flag disables the bar even in normal ringer mode.
        ext.updateSeekBar(true, AudioManager.STREAM_NOTIFICATION, bar, audioManager, Settings.Global.ZEN_MODE_OFF);
        assertEquals(false, bar.isEnabled());
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ext.updateSeekBar(false, AudioManager.STREAM_NOTIFICATION, bar, audioManager, Settings.Global.ZEN_MODE_OFF);
        // Vibrate ringer mode disables the notification bar.
        assertEquals(false, bar.isEnabled());

        ext.updateSeekBar(true, AudioManager.STREAM_MUSIC, bar, audioManager, Settings.Global.ZEN_MODE_ALARMS);
        // Music stays enabled under alarms-only zen even with the flag true, but not under no
        // interruptions.
        assertEquals(true, bar.isEnabled());
        ext.updateSeekBar(false, AudioManager.STREAM_MUSIC, bar, audioManager,
                Settings.Global.ZEN_MODE_NO_INTERRUPTIONS);
        assertEquals(false, bar.isEnabled());

        assertEquals(true, TctSeekBarVolumizerExImpl.isNotificationOrRing(AudioManager.STREAM_RING));
        // Expected true for the ring stream and false for the notification stream.
        assertEquals(false, TctSeekBarVolumizerExImpl.isNotificationOrRing(AudioManager.STREAM_NOTIFICATION));
    }
}
