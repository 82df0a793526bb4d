/*
 * Tests NotchActivity, which lists installed apps with one switch each that mirrors
 * FLAG_SHOW_NOTCH. Toggling a switch sets or clears only that bit and leaves the package's other
 * flags as they were. A separate "notch_shortcut" entry opens NotchShortcutActivity. All three
 * apps are installed before the activity is built, because its list is filled during setup.
 */
package com.ralsalia.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tct.fullscreen.FullScreenManager.FLAG_16_9_PARSE;
import static tct.fullscreen.FullScreenManager.FLAG_SHOW_NOTCH;

import android.content.Intent;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.ralsalia.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NotchActivityTest {
    @Test
    public void switchesMirrorNotchBitAndShortcutEntryOpensEditor() {
        StandIns.registerAll();
        Apps.install("com.example.a", "Alpha", FLAG_SHOW_NOTCH, 0);
        Apps.install("com.example.b", "Beta", FLAG_16_9_PARSE, 0);
        Apps.install("com.android.systemui", "System UI", 0, 0);
        NotchActivity activity = Robolectric.buildActivity(NotchActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        PreferenceCategory group = (PreferenceCategory) activity.findPreference("apps_group");

        // Alpha and Beta are listed, and System UI, installed with no flags, is absent.
        assertEquals(2, group.getPreferenceCount());
        assertNull(group.findPreference("com.android.systemui"));
        SwitchPreference alpha = (SwitchPreference) group.findPreference("com.example.a");
        SwitchPreference beta = (SwitchPreference) group.findPreference("com.example.b");
        // Alpha's flags are exactly FLAG_SHOW_NOTCH, so it is checked, while Beta has only
        // FLAG_16_9_PARSE and is unchecked.
        assertTrue(alpha.isChecked());
        assertFalse(beta.isChecked());

        beta.performClick(screen);
        // Checking Beta ORs FLAG_SHOW_NOTCH into its existing FLAG_16_9_PARSE rather than
        // replacing it.
        assertEquals(FLAG_16_9_PARSE | FLAG_SHOW_NOTCH,
                StandIns.fullScreen.getScreenFlagByPackage("com.example.b"));
        alpha.performClick(screen);
        // Unchecking Alpha clears its only bit, which leaves a stored flag of 0.
        assertEquals(0, StandIns.fullScreen.getScreenFlagByPackage("com.example.a"));

        activity.findPreference("notch_shortcut").performClick(screen);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started component must be NotchShortcutActivity in the com.ralsalia package,
        // compared in its short flattened form.
        assertEquals("com.ralsalia/.fullscreen.NotchShortcutActivity",
                started.getComponent().flattenToShortString());
    }
}
