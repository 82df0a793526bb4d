package tct.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.android.internal.widget.LockscreenCredential;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import tct.privacymode.DESUtil;
import tct.privacymode.TctPrivacyModeHelperImpl;
import tct.util.privacymode.TctPrivacyModeHelper;

@RunWith(RobolectricTestRunner.class)
public class PrivacyModeTest {
    private Application app;
    private ContentResolver cr;
    /**
     * Rebuilt in setUp, so no test sees the uid or settings left by another one.
     */
    private TctPrivacyModeHelper helper;

    @Before
    public void setUp() {
        StandIns.registerAll();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // The second test shows that under another uid the helper returns empty passwords and
        // ignores writes, so every test starts as the system process.
        ShadowProcess.setUid(android.os.Process.SYSTEM_UID);
        helper = TctPrivacyModeHelper.createHelper(app);
    }

    @Test
    public void passwordsPrivateAppsAndEnteringPrivacyMode() {
        assertEquals(TctPrivacyModeHelperImpl.class, helper.getClass());
        // Mode on first: with privacy_mode_on unset, getPrivacyPassword returns an empty string,
        // as the second test shows.
        Settings.System.putInt(cr, "privacy_mode_on", 1);
        // The value in privacy_mode_password is DES-encoded with DESUtil.DEFAULT_KEY, so decoding
        // it gives the plain text back while the raw setting differs from it.
        helper.setPrivacyPassword("Secret1", DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        String stored = Settings.System.getString(cr, "privacy_mode_password");
        assertEquals("Secret1", DESUtil.decode(DESUtil.DEFAULT_KEY, stored));
        assertNotEquals("Secret1", stored);
        assertEquals("Secret1", helper.getPrivacyPassword());
        assertTrue(helper.verifyPrivacyPassword("Secret1"));
        // Comparison is case-sensitive: only the exact "Secret1" passes.
        assertFalse(helper.verifyPrivacyPassword("secret1"));
        assertFalse(helper.verifyPrivacyPassword("other"));
        helper.saveNormalPassword("1234");
        assertEquals("1234", helper.getNormalPassword());

        helper.setAppAsPrivate("com.diary");
        helper.setAppAsPrivate("com.notes");
        assertTrue(helper.isPrivateApp("com.diary"));
        // Removes the entry again, so exactly one package is left in the list.
        helper.setAppAsNormal("com.notes");
        assertEquals(List.of("com.diary"), helper.getAllPrivateApp());

        // Returns true and starts PrivacyModeService with command changemode and mode type
        // private.
        assertTrue(helper.enterPrivacyMode(true));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.ralsalia.privacymode.PrivacyModeService", service.getComponent().getClassName());
        assertEquals("changemode", service.getStringExtra("command"));
        assertEquals("private", service.getStringExtra("param_modetype"));
        // The two-argument overload with a null second argument starts the same service with mode
        // type normal; getNextStartedService takes intents off the queue in order.
        helper.enterPrivacyMode(false, null);
        assertEquals("normal", shadowOf(app).getNextStartedService().getStringExtra("param_modetype"));
    }

    @Test
    public void passwordsNeedTheSystemProcessAndTheModeOn() {
        assertFalse(helper.verifyPrivacyPassword("x"));
        helper.setPrivacyPassword("Secret1");
        assertEquals("", helper.getPrivacyPassword()); // privacy mode off
        assertFalse(helper.enterPrivacyMode(true));
        // With the mode off, enterPrivacyMode neither succeeds nor starts any service.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowProcess.setUid(10050);
        Settings.System.putInt(cr, "privacy_mode_on", 1);
        assertEquals("", helper.getPrivacyPassword());
        assertEquals("", helper.getNormalPassword());
        // Ignored under the non-system uid: the password written earlier, while the mode was still
        // off, still verifies below.
        helper.setPrivacyPassword("Changed");
        assertTrue(helper.verifyPrivacyPassword("Secret1"));
        // Input that is not valid encoded text gives null rather than an exception.
        assertNull(DESUtil.decode(DESUtil.DEFAULT_KEY, "not des"));
        // An empty package name is not recorded as private.
        helper.setAppAsPrivate("");
        assertTrue(helper.getAllPrivateApp().isEmpty());
    }

    @Test
    public void modesAndTimestamps() {
        Settings.System.putInt(cr, "privacy_mode_on", 1);
        // Before any mode is set, private contents are hidden.
        assertTrue(helper.shouldHidePrivateContents());
        // Mode 1 is privacy mode, in which private contents are shown.
        helper.setCurrentMode(1);
        assertTrue(helper.isInPrivacyMode());
        assertFalse(helper.shouldHidePrivateContents());
        helper.setCurrentMode(7);
        // A value outside the known modes reads back as 0, not as the previous mode 1.
        assertEquals(0, helper.getCurrentMode());
        helper.setSwitchToNormalModeTimestamp(123456789L);
        assertEquals(123456789L, helper.getSwitchToNormalModeTimestamp());
        // The package match ignores case.
        assertTrue(helper.isPrivacyModeService("COM.RALSALIA.PRIVACYMODE"));
        // Does not follow privacy_mode_on: it stays false here even with that setting at 1.
        assertFalse(helper.isPrivateModeFeatureOn());
    }

    @Test
    public void passwordQualityRules() {
        helper.setPrivacyPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        assertTrue(helper.isSameAsPrivacyPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC));
        // Quality equality is exact, not by unlock type.
        assertFalse(helper.isSameAsPrivacyPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX));
        // Same unlock type (PIN) although another quality.
        assertFalse(helper.isChangedTheUnlockScreenType(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX));
        // PIN against password is a change of unlock type.
        assertTrue(helper.isChangedTheUnlockScreenType(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC));
        helper.setPrivacyPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        // Alphabetic and alphanumeric are both passwords, so no change.
        assertFalse(helper.isChangedTheUnlockScreenType(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC));
        helper.setPrivacyPasswordQuality(12345);
        // An unknown stored quality is never reported as a change.
        assertFalse(helper.isChangedTheUnlockScreenType(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED));
        // Against the screen lock the user set: a PIN is NUMERIC, another unlock type than a password.
        StandIns.lockSettings.setLockCredential(LockscreenCredential.createPin("1234"), LockscreenCredential.createNone(), 0);
        helper.setPrivacyPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        // The stored NUMERIC matches the PIN lock, so the qualities count as the same.
        assertTrue(helper.isPrivacyPasswordQualitySameAsNormalPasswordQuality());
        // With matching types and auto_exit_private_mode unset, no automatic exit.
        assertFalse(helper.autoExitPrivateMode());
        helper.setPrivacyPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
        assertFalse(helper.isPrivacyPasswordQualitySameAsNormalPasswordQuality());
        // Different unlock types force an automatic exit.
        assertTrue(helper.autoExitPrivateMode());
        helper.setPrivacyPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        Settings.System.putInt(cr, "auto_exit_private_mode", 1);
        // The setting alone also forces an exit, even with matching types.
        assertTrue(helper.autoExitPrivateMode());
    }

    @Test
    public void filePrivateFlagsWithoutTheFileLockDriver() {
        // ro.filelock.enable is unset, as on a device without the driver.
        ArrayList<String> paths = new ArrayList<>(List.of("/sdcard/DCIM/a.jpg", "/sdcard/b.gif"));
        helper.setFilePrivateFlag("com.gallery", paths, true);
        // Without the driver, no path reads back as private or locked, through either overload.
        assertFalse(helper.isPrivateFile("/sdcard/DCIM/a.jpg"));
        assertFalse(helper.isPrivateFile("com.gallery", "/sdcard/DCIM/a.jpg"));
        assertFalse(helper.isFileLocked("/sdcard/DCIM/a.jpg"));
        // Still reported as started although no flag took effect.
        assertTrue(helper.isFileLockServiceStarted());
        helper.resetAllFilePrivateFlag();
        // The reset is sent to PrivacyModeService as an intent carrying the reset action.
        Intent reset = shadowOf(app).getNextStartedService();
        assertEquals("com.ralsalia.privacymode.action.RESET_ALL_FILE_PRIVATE_FLAG", reset.getAction());
        assertEquals("com.ralsalia.privacymode.PrivacyModeService", reset.getComponent().getClassName());
    }
}
