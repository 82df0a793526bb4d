package com.ralsalia.appclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.UserManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.TextView;

import com.ralsalia.Apps;
import com.ralsalia.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ClonePackageManagerShadow;
import standin.DataDirectoryShadow;
import standin.ProfilesUserManagerShadow;
import standin.StandIns;
import tct.appclone.PackageCloneManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClonePackageManagerShadow.class, ProfilesUserManagerShadow.class})
public class PackageCloneFragmentTest {
    private static final String FACEBOOK = "com.facebook.katana";
    private Activity host;
    private PackageCloneFragment fragment;

    @Before
    public void setUp() {
        StandIns.registerAll();
        Apps.install(FACEBOOK, "Facebook", 0, 0);
        Apps.install("com.example.notes", "Notes", 0, 0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new PackageCloneFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    // Rows are keyed by package name, and a package without a row gives null; the cast expects
    // every row to be a SwitchPreference.
    private SwitchPreference row(String pkg) {
        return (SwitchPreference) fragment.findPreference(pkg);
    }

    private void click(String pkg) {
        // performClick toggles the switch and fires its listeners, and the idle that follows lets
        // any resulting dialog or toast show.
        row(pkg).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clonesAndRemovesAndShowsHelp() {
        // The screen has four rows although Notes has none and Messenger was never installed, so
        // the rows are not simply the installed apps.
        assertEquals(4, fragment.getPreferenceScreen().getPreferenceCount());
        assertNull(row("com.example.notes"));
        assertTrue(row(FACEBOOK).isEnabled());
        SwitchPreference messenger = row("com.facebook.orca");
        assertFalse(messenger.isEnabled());
        assertEquals("Messenger", messenger.getTitle());
        Bitmap icon = ((BitmapDrawable) messenger.getIcon()).getBitmap();
        // Equal red, green and blue values at the icon's centre mean a grey pixel, which the test
        // expects for the disabled Messenger row.
        int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));

        click(FACEBOOK);
        PackageCloneManager manager = PackageCloneManager.getInstance();
        assertTrue(manager.isCloneEnabled());
        assertTrue(manager.isClonedPackage(FACEBOOK));
        // onResume is called by hand, and the row is expected to show the clone afterwards.
        fragment.onResume();
        assertTrue(row(FACEBOOK).isChecked());

        // A second click on a cloned row opens a confirmation, and its positive button removes the
        // clone and unchecks the row.
        click(FACEBOOK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isClonedPackage(FACEBOOK));
        assertFalse(row(FACEBOOK).isChecked());

        // After two clicks on menu item 0, the latest alert dialog must carry the clone
        // instruction text.
        shadowOf(host).clickMenuItem(0);
        shadowOf(host).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(host.getString(R.string.clone_app_instruction), message.getText().toString());
    }

    @Test
    public void refusesWithAnotherProfile() {
        UserManager um = host.getSystemService(UserManager.class);
        // A work profile for user 10 under user 0 is enough for a refusal: the multi-user toast
        // appears and the row stays off.
        shadowOf(um).addProfile(0, 10, "work", 0);
        click(FACEBOOK);
        assertEquals(host.getString(R.string.dualapps_muti_user_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(row(FACEBOOK).isChecked());
    }

    @Test
    @Config(shadows = DataDirectoryShadow.class)
    public void refusesOnLowStorage() {
        // The whole partition counts as the low-storage reserve, so its usable space falls short.
        DataDirectoryShadow.dataDirectory = host.getFilesDir();
        Settings.Global.putInt(host.getContentResolver(),
                Settings.Global.SYS_STORAGE_THRESHOLD_PERCENTAGE, 100);
        Settings.Global.putLong(host.getContentResolver(),
                Settings.Global.SYS_STORAGE_THRESHOLD_MAX_BYTES, Long.MAX_VALUE);
        click(FACEBOOK);
        assertEquals(host.getString(R.string.dualapps_low_memory_toast), ShadowToast.getTextOfLatestToast());
        // The refusal comes before any clone is made, so besides the toast the clone feature stays
        // off.
        assertFalse(PackageCloneManager.getInstance().isCloneEnabled());
    }
}
