/*
 * Tests TctFingerprintExt against FingerprintManagerShadow, with fingerprints 11 and 12 enrolled
 * and the ext initialised in setUp. Each fingerprint's tag is kept as JSON in the
 * "fingerprint_data" system setting, which savedTags and saveTags read and write through
 * TctFingerprintUtils. The tests check the tag rules, how saved tags are reconciled with the
 * enrolled list, which key codes the ext consumes and what they trigger, quick-launch slots kept
 * in settings, and resyncing of contact slots when contacts change.
 */
package tct.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.FingerprintManagerShadow;
import standin.StandIns;
import tct.TctFrameWorksExtFactroy;
import tct.fingerprint.TctFingerprintExt;
import tct.fingerprint.TctFingerprintUtils;
import tct.fingerprint.TctFingerprintUtils.FingerprintData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FingerprintManagerShadow.class)
public class FingerprintTest {
    private Application app;
    private ContentResolver cr;
    private FingerprintManagerShadow fingerprints;
    private TctFingerprintExt ext;

    @Before
    public void setUp() {
        StandIns.registerAll();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // The manager's shadow is FingerprintManagerShadow because @Config registers it, so it can
        // be driven directly.
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // Biometric ids 11 and 12, both in group 0.
        fingerprints.enroll(new Fingerprint("a", 0, 11, 0), new Fingerprint("b", 0, 12, 0));
        ext = TctFrameWorksExtFactroy.getInstance().makeTctFingerprintExt();
        ext.init(app, true);
    }

    /**
     * Collects biometric ids in list order so whole lists can be compared.
     */
    private static List<Integer> ids(List<Fingerprint> fps) {
        List<Integer> ids = new ArrayList<>();
        fps.forEach(fp -> ids.add(fp.getBiometricId()));
        return ids;
    }

    /**
     * Maps each saved fingerprint id to its tag; if an id appears twice, the later entry wins.
     */
    private Map<Integer, Integer> savedTags() {
        Map<Integer, Integer> tags = new TreeMap<>();
        for (FingerprintData d : TctFingerprintUtils.parseJson(Settings.System.getString(cr, "fingerprint_data"))) {
            tags.put(d.getFingerprintId(), d.getTag());
        }
        return tags;
    }

    /**
     * Takes id/tag pairs, so saveTags(11, 1, 12, 0) stores two entries; an odd number of arguments
     * runs past the array and throws.
     */
    private void saveTags(int... idAndTag) {
        List<FingerprintData> list = new ArrayList<>();
        for (int i = 0; i < idAndTag.length; i += 2) {
            FingerprintData d = new FingerprintData(idAndTag[i]);
            d.setTag(idAndTag[i + 1]);
            list.add(d);
        }
        Settings.System.putString(cr, "fingerprint_data", TctFingerprintUtils.encodeJson(list));
    }

    @Test
    public void tagsAreSavedAsJsonAndRuleThePrivateUnlock() {
        // setTag(1) applies to the next added fingerprint only: 11 gets tag 1, and 12, added
        // afterwards, gets 0.
        ext.setTag(1);
        ext.notifyAddFingerprint(11);
        ext.notifyAddFingerprint(12);
        assertEquals(Map.of(11, 1, 12, 0), savedTags());
        // Enrolled fingerprint 11 is renamed to "Private fingerprint".
        assertEquals("Private fingerprint", app.getSystemService(FingerprintManager.class).getEnrolledFingerprints(0).get(0).getName());
        // Tag 1 lists only 11, and tag 0 for user 0 lists only 12.
        assertEquals(List.of(11), ids(ext.getTctEnrolledFingerprints(1)));
        assertEquals(List.of(12), ids(ext.getTctEnrolledFingerprints(0, 0)));
        assertEquals(1, ext.getTctFingerprintTagById(11));
        assertEquals(7, ext.getTctEnrolledFingerprintsLimit());

        // A private fingerprint may not unlock until tct_private_fingerprint_unlock_screen is 1; a
        // normal one is never blocked.
        assertTrue(ext.isPrivateFingerprintAndNotAllowUnlock(11));
        assertFalse(ext.isPrivateFingerprintAndNotAllowUnlock(12));
        Settings.System.putInt(cr, "tct_private_fingerprint_unlock_screen", 1);
        assertFalse(ext.isPrivateFingerprintAndNotAllowUnlock(11));

        // Removing a fingerprint drops its entry from the JSON.
        ext.notifyRemoveFingerprint(12);
        assertEquals(Map.of(11, 1), savedTags());
    }

    @Test
    public void savedTagsAreReconciledWithTheEnrolledList() {
        saveTags(11, 1, 12, 0, 13, 0); // 13 is no longer enrolled
        TctFingerprintExt other = TctFrameWorksExtFactroy.getInstance().makeTctFingerprintExt();
        // The one-argument init rereads the saved tags: 13 is dropped because it is not enrolled.
        other.init(app);
        assertEquals(List.of(12), ids(other.getTctEnrolledFingerprints(0)));
        assertEquals(List.of(11), ids(other.getTctEnrolledFingerprints(1)));

        // 12 is missing from the saved data but is enrolled, so it comes back with tag 0.
        saveTags(11, 1); // 12 enrolled elsewhere: it comes back as normal, 11 stays private
        other.init(app);
        assertEquals(List.of(12), ids(other.getTctEnrolledFingerprints(0)));
        assertEquals(List.of(11), ids(other.getTctEnrolledFingerprints(1)));

        // Without hardware every list is empty, every tag is 0 and keys are passed through as
        // given.
        fingerprints.setIsHardwareDetected(false);
        assertTrue(other.getTctEnrolledFingerprints(1).isEmpty());
        assertEquals(0, other.getTctFingerprintTagById(11));
        assertEquals(5, other.isInterceptFingerprintKey(5, 288, false, true, null));
    }

    /**
     * Sets the running task list to a single task whose top activity is pkg.Main.
     */
    private void topApp(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    @Test
    public void fingerprintKeysAreIntercepted() {
        assertFalse(ext.isSettingsFingerprintManagerPage("com.android.settings")); // no task read
        // Key code 100 is not handled, so the first argument, 5, is returned unchanged; 288 and
        // 289 are consumed and return 0.
        assertEquals(5, ext.isInterceptFingerprintKey(5, 100, false, true, null));
        assertEquals(0, ext.isInterceptFingerprintKey(5, 288, false, true, null));
        assertEquals(0, ext.isInterceptFingerprintKey(5, 289, false, true, null));

        Settings.System.putInt(cr, "tct_fingerprint_back_to_home", 1);
        Settings.Secure.putInt(cr, Settings.Secure.USER_SETUP_COMPLETE, 1);
        topApp("com.mail");
        // With back-to-home on and setup complete, key 286 starts nothing when the third argument
        // is true and starts a HOME activity when it is false.
        assertEquals(0, ext.isInterceptFingerprintKey(1, 286, true, false, null));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, ext.isInterceptFingerprintKey(1, 286, false, false, null));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Key 287 is consumed while the top app is not the camera package, passed through as 1
        // while the camera is on top, and consumed again once tct_fingerprint_take_photo is 0.
        assertEquals(0, ext.isInterceptFingerprintKey(1, 287, false, true, null));
        topApp("com.tcl.camera");
        assertEquals(1, ext.isInterceptFingerprintKey(1, 287, false, true, null));
        Settings.System.putInt(cr, "tct_fingerprint_take_photo", 0);
        assertEquals(0, ext.isInterceptFingerprintKey(1, 287, false, true, null));

        // Key 291 does not expand the panel while the camera is on top or while the fourth
        // argument is true. With the fourth argument false it expands the panel, and 290 collapses
        // it again.
        ext.isInterceptFingerprintKey(1, 291, false, false, null);
        assertFalse(StandIns.statusBar.isPanelExpanded()); // camera on top
        topApp("com.mail");
        ext.isInterceptFingerprintKey(1, 291, false, true, null);
        assertFalse(StandIns.statusBar.isPanelExpanded()); // key down
        ext.isInterceptFingerprintKey(1, 291, false, false, null);
        assertTrue(StandIns.statusBar.isPanelExpanded());
        ext.isInterceptFingerprintKey(1, 290, false, false, null);
        assertFalse(StandIns.statusBar.isPanelExpanded());

        // Key 292 clears notifications for user 0 and is consumed.
        assertEquals(0, ext.isInterceptFingerprintKey(1, 292, false, false, null));
        assertEquals(List.of(0), StandIns.statusBar.getClearedUsers());
    }

    @Test
    public void quickLaunchOfEveryFunction() {
        // The launcher keeps its torch controller in a static field made at the first launch, so
        // every launch is in this one test. The caller's context is an activity: Robolectric's
        // application context refuses startActivityAsUser without FLAG_ACTIVITY_NEW_TASK.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches are started through this activity from here on.
        ext.init(caller);
        // A back camera "0" with a flash unit, so the torch function has a camera to toggle.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", back);
        // A slot value is "fingerprintId:function"; launching 11 twice toggles the torch on and
        // then off.
        Settings.System.putString(cr, "tct_fingerprint_launch_num0", "11:func_torch");
        ext.launchAppByFingerprint(11);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        ext.launchAppByFingerprint(11);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // Navigate-home builds its URI from this address, with the space encoded as %20, and type
        // 2 gives mode=transit.
        Settings.System.putString(cr, "tct_fingerprint_home_address", "Main St");
        Settings.System.putInt(cr, "tct_fingerprint_navigate_type", 2);
        // Columns: function, expected action, then optionally the expected class name (null to
        // skip) and the expected data URI.
        String[][] launches = {
                {"func_recent_calls", Intent.ACTION_DIAL},
                {"func_start_sound_record", MediaStore.Audio.Media.RECORD_SOUND_ACTION},
                {"func_set_timer", "android.intent.action.SET_TIMER"},
                {"func_selfie", "com.ralsalia.camera.STARTFRONTCAMERA"},
                {"func_camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA},
                {"func_calculator", null, "com.ralsalia.calculator.Calculator"},
                {"func_navigate_home", Intent.ACTION_VIEW, null, "google.navigation:q=Main%20St&mode=transit"},
                {"fp_launch_new_message", Intent.ACTION_SENDTO, null, "smsto:"},
                {"fp_launch_new_email", Intent.ACTION_SENDTO, null, "mailto:"},
                {"func_add_contact", Intent.ACTION_INSERT},
                {"func_add_agenda", "com.google.android.calendar.EVENT_EDIT", "com.android.calendar.event.LaunchInfoActivity"},
                {"func_call_a_contact:Ann:555:7", Intent.ACTION_CALL, null, "tel:555"},
                {"func_apps:com.x:com.x.Main", Intent.ACTION_MAIN, "com.x.Main"},
                {"func_google_voice_search", Intent.ACTION_VOICE_ASSIST},
        };
        for (String[] l : launches) {
            Settings.System.putString(cr, "tct_fingerprint_launch_num0", "11:" + l[0]);
            ext.launchAppByFingerprint(11);
            Intent started = shadowOf(caller).getNextStartedActivity();
            // Every launched activity must carry from_fingerprint = 1.
            assertEquals(l[0], l[1], started.getAction());
            assertEquals(1, started.getIntExtra("from_fingerprint", 0));
            if (l.length > 2 && l[2] != null) assertEquals(l[2], started.getComponent().getClassName());
            if (l.length > 3) assertEquals(l[3], started.getData().toString());
        }

        Settings.System.putString(cr, "tct_fingerprint_launch_num0", "11:func_start_music_playlist");
        // The music function sends a broadcast and starts no activity.
        ext.launchAppByFingerprint(11);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.ralsalia.mix.action.FUNCLOCKSCREEN", sent.get(sent.size() - 1).getAction());
        assertNull(shadowOf(caller).getNextStartedActivity());

        // The slot is the first whose fingerprint id matches; others do nothing.
        Settings.System.putString(cr, "tct_fingerprint_launch_num0", "11:func_set_timer");
        Settings.System.putString(cr, "tct_fingerprint_launch_num2", "12:func_selfie");
        ext.launchAppByFingerprint(12);
        assertEquals("com.ralsalia.camera.STARTFRONTCAMERA", shadowOf(caller).getNextStartedActivity().getAction());
        ext.launchAppByFingerprint(13); // no slot of its own: an empty one
        // An unknown function starts nothing; the assert below also covers the launch of 13 before
        // any slot named it.
        Settings.System.putString(cr, "tct_fingerprint_launch_num4", "13:func_unknown");
        ext.launchAppByFingerprint(13);
        assertNull(shadowOf(caller).getNextStartedActivity());
        // With tct_fingerprint_quick_launch_func at 0, even a valid slot launches nothing.
        Settings.System.putInt(cr, "tct_fingerprint_quick_launch_func", 0);
        ext.launchAppByFingerprint(11);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void contactSlotsAreResyncedWhenContactsChange() {
        // A context reporting the systemui package name; under it the ext follows contact changes.
        Context systemUi = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.android.systemui";
            }
        };
        TctFingerprintExt inSystemUi = TctFrameWorksExtFactroy.getInstance().makeTctFingerprintExt();
        inSystemUi.init(systemUi, true);
        Settings.System.putInt(cr, "tct_fingerprint_quick_launch_func", 1);
        // Contact slots have the form "id:func_call_a_contact:name:number:contactId"; Ann is
        // contact 7 and Bob is contact 8.
        Settings.System.putString(cr, "tct_fingerprint_launch_num0", "11:func_call_a_contact:Ann:555:7");
        Settings.System.putString(cr, "tct_fingerprint_launch_num1", "12:func_call_a_contact:Bob:666:8");
        Settings.System.putString(cr, "tct_fingerprint_launch_num2", "13:func_torch");
        ContentValues ann = new ContentValues();
        ann.put(Phone.DISPLAY_NAME, "Ann Lee");
        ann.put(Phone.CONTACT_ID, 7);
        ann.put(Phone.NUMBER, "999");
        // Contact 7 now has a new name and number, and contact 8 does not exist.
        cr.insert(Phone.CONTENT_URI, ann);
        // Runs the main looper so the change notification reaches the ext.
        ShadowLooper.idleMainLooper();
        // Slot 0 takes the new name and number, slot 1 is removed because contact 8 is missing,
        // and the torch slot is left alone.
        assertEquals("11:func_call_a_contact:Ann Lee:999:7", Settings.System.getString(cr, "tct_fingerprint_launch_num0"));
        assertNull(Settings.System.getString(cr, "tct_fingerprint_launch_num1"));
        assertEquals("13:func_torch", Settings.System.getString(cr, "tct_fingerprint_launch_num2"));
    }
}
