/*
 * Edits which notch shortcuts are visible and in what order, storing them in Settings.System under
 * "notch_shortcut_config" as comma-separated indices into ALL_NOTCH_SHORTCUT_LIST. onCreate reads
 * the stored list, puts every other shortcut into a hidden list, and gives both lists to the two
 * adapters, which share them by reference. The add, remove and drop listeners change those lists,
 * write the visible list back at once and notify the adapters. Adding stops at max_shortcut
 * visible entries.
 */
package com.ralsalia.fullscreen;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.internal.R;

import java.util.ArrayList;
import java.util.List;

public class NotchShortcutActivity extends Activity {

    public static final int INDEX_NOTCH_SWITCH = 0;
    public static final int INDEX_DISABLE_NOTI = 1;
    public static final int INDEX_SCREEN_SHOT = 2;
    public static final int INDEX_SCREEN_RECORD = 3;
    private static final String NOTCH_SHORTCUT_CONFIG = "notch_shortcut_config";
    /**
     * Checked only when adding; a stored setting with more entries is read as it is.
     */
    private static final int max_shortcut = 2;
    /**
     * Each INDEX_ constant equals its shortcut's position in this list, which
     * readVisibleNotchShortcutList relies on when it looks entries up with get(index).
     */
    public final static List<NotchShortcut> ALL_NOTCH_SHORTCUT_LIST = new ArrayList<NotchShortcut>();
    static {
        ALL_NOTCH_SHORTCUT_LIST.add(new NotchShortcut(INDEX_NOTCH_SWITCH,
                R.string.shortcut_switch_notch, R.drawable.ic_notch_fullscreen_on));
        ALL_NOTCH_SHORTCUT_LIST.add(new NotchShortcut(INDEX_DISABLE_NOTI,
                R.string.shortcut_block_noti, R.drawable.ic_notch_immersive_mode_on));
        ALL_NOTCH_SHORTCUT_LIST.add(new NotchShortcut(INDEX_SCREEN_SHOT,
                R.string.shortcut_screen_shot, R.drawable.ic_notch_screenshot_on));
        ALL_NOTCH_SHORTCUT_LIST.add(new NotchShortcut(INDEX_SCREEN_RECORD,
                R.string.shortcut_screen_record, R.drawable.ic_notch_screenrecord_setting));
    }

    private NotchDragSortAdapter mAdapter;
    private NotchAlternativesAdapter mAltAdapter;

    private List<NotchShortcut> visibleShortcutList = new ArrayList<NotchShortcut>();
    private List<NotchShortcut> hiddenShortcutList = new ArrayList<NotchShortcut>();

    TextView mEmptyShortcut;
    private ContentResolver mCr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCr = this.getContentResolver();
        setContentView(R.layout.notch_shortcut_list);

        DragSortListView dragSortList = (DragSortListView) findViewById(R.id.dragList);
        NotchAltListView alternativeListview = (NotchAltListView) findViewById(R.id.alternative_list);
        mEmptyShortcut = (TextView) findViewById(R.id.empty_shortcut);

        // mCr must already be set for this read. The empty label is shown only when no shortcut is
        // visible.
        visibleShortcutList = readVisibleNotchShortcutList();
        if (visibleShortcutList.size() > 0) {
            mEmptyShortcut.setVisibility(View.GONE);
        } else {
            mEmptyShortcut.setVisibility(View.VISIBLE);
        }
        // Hidden shortcuts keep the order of ALL_NOTCH_SHORTCUT_LIST; with the default "0,1",
        // INDEX_SCREEN_SHOT and INDEX_SCREEN_RECORD start hidden, in that order.
        for (NotchShortcut defaultShortcut : ALL_NOTCH_SHORTCUT_LIST) {
            boolean visible = false;
            // 判断默认图标，在visible list中是否存在
            for (NotchShortcut shortcut : visibleShortcutList) {
                if (defaultShortcut.getUniqueIndex() == shortcut.getUniqueIndex()) {
                    visible = true;
                    break;
                }
            }

            // 不存在，放入hidden list
            NotchShortcut shortcutCopy = new NotchShortcut(defaultShortcut.getUniqueIndex(),
                    defaultShortcut.getLabelRes(), defaultShortcut.getIconResId());
            if (!visible) {
                hiddenShortcutList.add(shortcutCopy);
            }
        }
        mAdapter = new NotchDragSortAdapter(this, visibleShortcutList);
        dragSortList.setAdapter(mAdapter);
        dragSortList.setDropListener(onDrop);
        mAdapter.setNotchShortcutRemoveListener(notchShortcutRemoveListener);

        mAltAdapter = new NotchAlternativesAdapter(this, hiddenShortcutList);
        alternativeListview.setAdapter(mAltAdapter);
        mAltAdapter.setNotchShortcutAddListener(notchShortcutAddListener);
    }

    private NotchAlternativesAdapter.NotchShortcutAddListener notchShortcutAddListener = new NotchAlternativesAdapter.NotchShortcutAddListener() {
        @Override
        public void addNotchShortcut(int position) {
            // position comes from an alternatives row, so it indexes hiddenShortcutList, and
            // remove(Object) drops that same instance. Both adapters are notified because both
            // lists change.
            if (visibleShortcutList.size() < max_shortcut) {
                NotchShortcut shortcut = hiddenShortcutList.get(position);
                hiddenShortcutList.remove(shortcut);
                visibleShortcutList.add(shortcut);
                // Set the new visible list if shortcut added
                writeNotchShortcutList(visibleShortcutList);

                mAdapter.notifyDataSetChanged();
                mAltAdapter.notifyDataSetChanged();
                mEmptyShortcut.setVisibility(View.GONE);
            } else {
                Toast.makeText(NotchShortcutActivity.this, R.string.notch_shortcut_limited, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private NotchDragSortAdapter.NotchShortcutRemoveListener notchShortcutRemoveListener =
            new NotchDragSortAdapter.NotchShortcutRemoveListener() {
                @Override
                public void removeNotchShortcut(int position) {
                    // Removing the last visible shortcut writes an empty string, which reads back
                    // as no shortcuts rather than the default pair.
                    NotchShortcut shortcut = visibleShortcutList.get(position);
                    visibleShortcutList.remove(shortcut);
                    hiddenShortcutList.add(shortcut);
                    // Set the new visible list if shortcut removed
                    writeNotchShortcutList(visibleShortcutList);

                    mAdapter.notifyDataSetChanged();
                    mAltAdapter.notifyDataSetChanged();
                    if (visibleShortcutList.size() == 0) {
                        mEmptyShortcut.setVisibility(View.VISIBLE);
                    }
                }
            };

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Equal positions are skipped to avoid a needless write. The item is removed and then
            // reinserted at to in the shortened list, e.g. [A, B, C] with from 0 and to 2 becomes
            // [B, C] and then [B, C, A]. Only mAdapter is notified, since the hidden list is
            // unchanged.
            if (from != to) {
                // Set the new visible list if shortcut reordered
                NotchShortcut item = mAdapter.getItem(from);
                visibleShortcutList.remove(item);
                visibleShortcutList.add(to, item);
                writeNotchShortcutList(visibleShortcutList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public List<NotchShortcut> readVisibleNotchShortcutList() {
        List<NotchShortcut> list = new ArrayList<NotchShortcut>();
        // Only a missing setting (null) falls back to INDEX_NOTCH_SWITCH and INDEX_DISABLE_NOTI; a
        // stored empty string does not.
        String sList = Settings.System.getString(mCr, NOTCH_SHORTCUT_CONFIG);
        if (sList == null) {
            sList = INDEX_NOTCH_SWITCH + "," + INDEX_DISABLE_NOTI;
        }
        // split drops trailing empty strings, so "2,0," gives "2" and "0", while "" gives one
        // empty string, which is skipped below. A non-numeric entry throws NumberFormatException,
        // an index outside 0 to 3 throws from get, and each result is a fresh copy.
        String[] array = sList.split(",");
        if (array != null) {
            for (String s : array) {
                if (!"".equals(s)) {
                    int index = Integer.parseInt(s);
                    NotchShortcut shortcut = ALL_NOTCH_SHORTCUT_LIST.get(index);
                    list.add(new NotchShortcut(shortcut.getUniqueIndex(), shortcut.getLabelRes(),
                            shortcut.getIconResId()));
                }
            }
        }
        return list;
    }

    public void writeNotchShortcutList(List<NotchShortcut> list) {
        // Every index is followed by a comma, e.g. indices 2 then 0 give "2,0,"; an empty or null
        // list writes "".
        String str = "";
        if (list != null) {
            for (NotchShortcut shortcut : list) {
                str += (shortcut.getUniqueIndex() + ",");
            }
        }
        Settings.System.putString(mCr, NOTCH_SHORTCUT_CONFIG, str);
    }

}
