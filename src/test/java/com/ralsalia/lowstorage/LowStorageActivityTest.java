/*
 * Tests LowStorageActivity against the data partition's usable space and the thresholds given to
 * StandIns.lowStorage. The starting levels come from the "oldlevel" and "newlevel" intent extras.
 * From level 2 up, a blocking dialog is shown whose list length follows the level. A newlevel
 * below 2 finishes at once, and so does a later report that space is free again.
 * LowStorageManager.check() hands changes through its own mLooper before they reach the activity
 * on the main looper.
 */
package com.ralsalia.lowstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;
import tct.lowstorage.LowStorageEventListener;
import tct.lowstorage.LowStorageManager;

@RunWith(RobolectricTestRunner.class)
public class LowStorageActivityTest {
    /** The data partition has mb MB usable; thresholds 500, 200 and 100 MB give levels 1 to 3. */
    static void usable(int mb) {
        // The long cast keeps mb × 1024 × 1024 from overflowing int before the division. For
        // example, 2048 MB would pass Integer.MAX_VALUE.
        int blocks = (int) ((long) mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // Total blocks are four times the usable count. Free and available blocks both equal the
        // usable count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 4, blocks, blocks);
    }

    /**
     * Counts the list rows of the most recently shown dialog, which the tests use to tell the
     * levels apart.
     */
    private static int items() {
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount();
    }

    @Test
    public void blockingDialogFollowsReportedLevels() {
        StandIns.registerAll();
        // 150 MB is under the 500 MB and 200 MB thresholds but above 100 MB, so the reported level
        // is 2.
        usable(150);
        StandIns.lowStorage.setThresholds(500L << 20, 200L << 20, 100L << 20);
        Intent intent = new Intent().putExtra("oldlevel", 1).putExtra("newlevel", 2);
        LowStorageActivity activity =
                Robolectric.buildActivity(LowStorageActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(4, items());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        // At this level the dialog cannot be dismissed: its negative button is disabled and it is
        // not cancelable.
        assertFalse(shadowOf(dialog).isCancelable());

        // 50 MB falls under 100 MB, which reaches the third level.
        usable(50);
        LowStorageManager.getInstance().check();
        Looper looper = ReflectionHelpers.getField(LowStorageManager.getInstance(), "mLooper");
        // The manager's looper is drained first and then the main looper, so a change passed from
        // one to the other reaches the dialog.
        shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The deeper level shows one row fewer but keeps the activity open.
        assertEquals(3, items());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void freedStorageFinishesAndLaterEventsStillArrive() {
        StandIns.registerAll();
        usable(120);
        // Only two thresholds are set here, so 120 MB, being under 700 MB and 200 MB, is level 2.
        StandIns.lowStorage.setThresholds(700L << 20, 200L << 20);
        Intent intent = new Intent().putExtra("oldlevel", 1).putExtra("newlevel", 2);
        LowStorageActivity activity =
                Robolectric.buildActivity(LowStorageActivity.class, intent).setup().get();
        int[] seen = new int[1];
        LowStorageManager manager = LowStorageManager.getInstance();
        manager.registerListener(new LowStorageEventListener() {
            @Override
            public void onLowStorageStateChanged(int oldLevel, int newLevel, long lastSize) {
                seen[0] = newLevel;
            }
        });
        Looper looper = ReflectionHelpers.getField(manager, "mLooper");

        // 900 MB is above every threshold, so the check reports storage as freed.
        usable(900);
        manager.check();
        shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Freed space finishes the activity.
        assertTrue(activity.isFinishing());

        usable(120);
        manager.check();
        shadowOf(looper).idle();
        // Going back to 120 MB reports level 2 again to the listener registered above, after the
        // activity has finished.
        assertEquals(2, seen[0]);
    }

    @Test
    public void belowLevelTwoFinishes() {
        StandIns.registerAll();
        Intent intent = new Intent().putExtra("oldlevel", 2).putExtra("newlevel", 1);
        // A newlevel of 1 is below the blocking level, so the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(LowStorageActivity.class, intent).setup().get()
                .isFinishing());
    }
}
