/*
 * Tests RestartConfirmActivity. It takes the package and user from its intent extras and shows a
 * dialog whose message depends on the package's current screen flags. Pressing the positive button
 * rewrites those flags and finishes the activity. The two cases start from flags 2 and 5 and check
 * the value stored afterwards.
 */
package com.ralsalia.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralsalia.Apps;
import com.ralsalia.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RestartConfirmActivityTest {
    @Before
    public void setUp() {
        StandIns.registerAll();
    }

    /** Starts the dialog for com.example.a with flag, checks its message, presses Restart. */
    private static RestartConfirmActivity restart(int flag, int message) {
        // Installs the package with the given flags before the activity is built, since the dialog
        // is created during setup.
        Apps.install("com.example.a", "Alpha", flag, 0);
        Intent intent = new Intent().putExtra(Intent.EXTRA_PACKAGE_NAME, "com.example.a")
                .putExtra(Intent.EXTRA_USER_HANDLE, 0);
        RestartConfirmActivity activity =
                Robolectric.buildActivity(RestartConfirmActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the click, including finishing, runs before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void restartShowsNotchAndClearsShortBit() {
        restart(2, R.string.notch_show);
        // Flag 2 has no 4 bit, so the dialog offers notch_show. Restarting sets the 4 bit and
        // drops the 2 bit, which gives 4.
        assertEquals(4, StandIns.fullScreen.getScreenFlagByPackage("com.example.a"));
    }

    @Test
    public void restartHidesShownNotch() {
        restart(5, R.string.notch_hide);
        // Flag 5 includes the 4 bit, so the dialog offers notch_hide. Restarting clears that bit,
        // leaving 5 − 4 = 1.
        assertEquals(1, StandIns.fullScreen.getScreenFlagByPackage("com.example.a"));
    }
}
