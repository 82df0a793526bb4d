/*
 * Tests the notch shortcut editor. It has a dragList of chosen shortcuts and an alternative_list
 * of the rest, and each row has a label, a drag handle and an action_button. Every change is
 * written at once to Settings.System "notch_shortcut_config" as comma-terminated indices. With
 * nothing stored, index 0 ("Switch notch") and index 1 ("Block notifications") are shown, and
 * index 3 is "Screen record". At most two shortcuts may be chosen, and an empty selection shows
 * empty_shortcut.
 */
package com.ralsalia.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.internal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotchShortcutActivityTest {
    private NotchShortcutActivity activity;

    private NotchShortcutActivity start() {
        activity = Robolectric.buildActivity(NotchShortcutActivity.class).setup().get();
        return activity;
    }

    private String stored() {
        return Settings.System.getString(activity.getContentResolver(), "notch_shortcut_config");
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads a row through getChildAt, so the row must already be laid out as a child of the list.
     */
    private static String label(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.shortcut_label)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is built with the current uptime as both down time and event time, with no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void click(int listId, int row) {
        list(listId).getChildAt(row).findViewById(R.id.action_button).performClick();
        // Idles the main looper after the click so the lists are rebuilt before the next row or
        // label is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragRemoveAndAddAreStored() {
        start();
        ListView visible = list(R.id.dragList);
        assertEquals("Switch notch", label(visible, 0));
        assertEquals("Block notifications", label(visible, 1));

        // Drag the first row by its handle onto the second.
        View handle = visible.getChildAt(0).findViewById(R.id.drag_handle);
        // x is the handle's centre in list coordinates: the row's left, plus the handle's left
        // within the row, plus half its width.
        float x = handle.getLeft() + visible.getChildAt(0).getLeft() + handle.getWidth() / 2f;
        float y = visible.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        // y starts at the handle's centre in row 0, and y2 is the vertical centre of row 1, where
        // the drag is dropped.
        float y2 = visible.getChildAt(1).getTop() + visible.getChildAt(1).getHeight() / 2f;
        touch(visible, MotionEvent.ACTION_DOWN, x, y);
        touch(visible, MotionEvent.ACTION_MOVE, x, y2);
        touch(visible, MotionEvent.ACTION_UP, x, y2);
        // The swapped order "1,0," is stored as soon as ACTION_UP arrives, but the row labels
        // update only after the looper idles.
        assertEquals("1,0,", stored());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Switch notch", label(visible, 1));

        click(R.id.dragList, 0);
        // After the drag, row 0 holds index 1, so removing it leaves "0,".
        assertEquals("0,", stored());
        click(R.id.alternative_list, 0);
        // Adding the first alternative appends index 2. Index 1, just removed, is not the first
        // alternative.
        assertEquals("0,2,", stored());
        // With 0 and 2 chosen, the first alternative is now index 3.
        assertEquals("Screen record", label(list(R.id.alternative_list), 0));
    }

    @Test
    public void storedListIsReadAndLimitedToTwo() {
        // Written before start() so the activity reads it during setup.
        Settings.System.putString(resolver(), "notch_shortcut_config", "3,");
        start();
        assertEquals(1, list(R.id.dragList).getCount());
        assertEquals("Screen record", label(list(R.id.dragList), 0));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_shortcut).getVisibility());
        click(R.id.alternative_list, 0);
        // With only 3 chosen, the first alternative is index 0, and it is appended after the
        // existing entry.
        assertEquals("3,0,", stored());
        click(R.id.alternative_list, 0);
        assertEquals("3,0,", stored());
        // A third addition is refused. The stored value stays unchanged and the
        // notch_shortcut_limited toast is shown.
        assertEquals(activity.getString(R.string.notch_shortcut_limited), ShadowToast.getTextOfLatestToast());

        click(R.id.dragList, 0);
        click(R.id.dragList, 0);
        // Removing both entries stores an empty string, which makes empty_shortcut visible again.
        assertEquals("", stored());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_shortcut).getVisibility());
    }

    private static android.content.ContentResolver resolver() {
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
    }
}
