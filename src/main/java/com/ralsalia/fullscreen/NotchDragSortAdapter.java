/*
 * Adapter for the visible shortcuts in the drag-sortable list. It holds the caller's list itself,
 * which the owner edits before calling notifyDataSetChanged. Each row shows the label, the icon, a
 * drag handle and a remove button whose click passes the row position to
 * NotchShortcutRemoveListener. getItem returns the shortcut object itself, so a drop handler can
 * move that exact instance.
 */
package com.ralsalia.fullscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.internal.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description Drag-to-sort Adapter
 *
 */
class NotchDragSortAdapter extends BaseAdapter {
    private static final String TAG = "NotchDragAndDropAdapter";
    private final Context mContext;
    private List<NotchShortcut> mShortcutList = new ArrayList<NotchShortcut>();
    private boolean mIsNarrowNotch = false;

    /**
     * Package-private and null until set; while it is null, remove clicks are ignored.
     */
    NotchShortcutRemoveListener mNotchShortcutRemoveListener;

    public NotchDragSortAdapter(Context context, final List<NotchShortcut> list) {
        super();
        mShortcutList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mShortcutList == null ? 0 : mShortcutList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public NotchShortcut getItem(int position) {
        if (mShortcutList == null || mShortcutList.size() == 0) {
            return null;
        }
        // A null or empty list gives null; a position out of range throws from List.get.
        return mShortcutList.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so the remove listener is bound
        // to this call's position.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.notch_shortcut, null);

        final NotchShortcut shortcut = mShortcutList.get(position);
        TextView shortcutName = (TextView) convertView
                .findViewById(R.id.shortcut_label);
        shortcutName.setText(shortcut.getLabelRes());

        ImageView shortcutIcon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
        shortcutIcon.setImageResource(shortcut.getIconResId());

        ImageView dragHandler = (ImageView) convertView.findViewById(R.id.drag_handle);
        // A single row has nothing to reorder, so its handle is hidden; INVISIBLE keeps the space
        // so the row layout does not shift.
        dragHandler.setVisibility(getCount() == 1 ? View.INVISIBLE : View.VISIBLE);

        ImageView removeShortcut = (ImageView) convertView.findViewById(R.id.action_button);
        removeShortcut.setImageResource(R.drawable.ic_notch_remove);
        removeShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotchShortcutRemoveListener != null) {
                    mNotchShortcutRemoveListener.removeNotchShortcut(position);
                }
            }
        });
        return convertView;
    }

    public interface NotchShortcutRemoveListener {
        public void removeNotchShortcut(int positon);
    }

    public void setNotchShortcutRemoveListener(NotchShortcutRemoveListener listener) {
        mNotchShortcutRemoveListener = listener;
    }
}
