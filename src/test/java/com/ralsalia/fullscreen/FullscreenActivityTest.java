/*
 * Tests that FullscreenActivity lists only the user apps whose screen flags include
 * FLAG_16_9_PARSE, with one switch per app keyed by package name. Each switch shows the inverse of
 * FLAG_16_9_SETTING, and toggling it writes the bit back and force-stops the app. Apps must be
 * installed before start() builds the activity, because the list is filled during setup. When no
 * app qualifies, the group holds a single no_apps row instead.
 */
package com.ralsalia.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tct.fullscreen.FullScreenManager.FLAG_16_9_PARSE;
import static tct.fullscreen.FullScreenManager.FLAG_16_9_SETTING;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.UserHandle;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;

import com.ralsalia.Apps;
import com.ralsalia.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
    @Before
    public void setUp() {
        // Runs before every test so that Apps.install and the activity find the fullscreen service
        // registered.
        StandIns.registerAll();
    }

    private FullscreenActivity activity;

    /**
     * Builds the activity through setup, which fills the "apps_group" category, so call it only
     * after every Apps.install the test needs.
     */
    private PreferenceCategory start() {
        activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        return (PreferenceCategory) activity.findPreference("apps_group");
    }

    @Test
    public void listsParsedUserAppsAndSwitchTogglesSettingBit() {
        Apps.install("com.example.a", "Alpha", FLAG_16_9_PARSE, 0);
        Apps.install("com.example.b", "Beta", FLAG_16_9_PARSE | FLAG_16_9_SETTING, 0);
        Apps.install("com.example.c", "Gamma", 0, 0);
        Apps.install("com.gim.mmitest", "Mmi", FLAG_16_9_PARSE, 0);
        Apps.install("com.example.sys", "Sys", FLAG_16_9_PARSE, ApplicationInfo.FLAG_SYSTEM);
        PreferenceCategory group = start();

        // Only Alpha and Beta remain of the five. Gamma lacks FLAG_16_9_PARSE, Sys carries
        // FLAG_SYSTEM, and com.gim.mmitest is left out even though it has the parse flag.
        assertEquals(2, group.getPreferenceCount());
        SwitchPreference alpha = (SwitchPreference) group.findPreference("com.example.a");
        assertEquals("Alpha", alpha.getTitle());
        // Alpha has no FLAG_16_9_SETTING and shows checked, while Beta has it and shows unchecked.
        assertTrue(alpha.isChecked());
        assertFalse(((SwitchPreference) group.findPreference("com.example.b")).isChecked());

        // Unchecking Alpha adds FLAG_16_9_SETTING and keeps FLAG_16_9_PARSE, so the stored flag
        // becomes their OR.
        alpha.performClick(activity.getPreferenceScreen());
        assertEquals(FLAG_16_9_PARSE | FLAG_16_9_SETTING,
                StandIns.fullScreen.getScreenFlagByPackage("com.example.a"));
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        // The click also force-stops the package for all users, checked through Robolectric's
        // ActivityManager shadow.
        assertTrue(shadowOf(am).isPackageForceStoppedAsUser("com.example.a", UserHandle.USER_ALL));
    }

    @Test
    public void emptyListShowsNoApps() {
        Apps.install("com.example.c", "Gamma", FLAG_16_9_SETTING, 0);
        PreferenceCategory group = start();
        // Gamma has the setting bit but not the parse bit, so no app qualifies and the group's
        // only child is the placeholder row.
        assertEquals(1, group.getPreferenceCount());
        assertEquals(R.layout.no_apps, group.getPreference(0).getLayoutResource());
    }
}
