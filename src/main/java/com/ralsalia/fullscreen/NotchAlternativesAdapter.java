/*
 * Adapter for the shortcuts not yet chosen. It keeps the list reference it is given, so the owner
 * edits that list and then calls notifyDataSetChanged. Each row shows an icon, a label and an add
 * button that reports the row position to NotchShortcutAddListener, which does the actual move
 * between lists.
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

public class NotchAlternativesAdapter extends BaseAdapter {
    private static final String TAG = "NotchShortcutAlternativesAdapter";
    private Context context;
    private List<NotchShortcut> mShortcutList = new ArrayList<NotchShortcut>();
    private NotchShortcutAddListener mNotchShortcutAddListener;

    public NotchAlternativesAdapter(Context context, List<NotchShortcut> list) {
        this.context = context;
        // Replaces the initializer's empty ArrayList with the caller's own list, so edits made by
        // the caller show up here.
        mShortcutList = list;
    }

    public int getCount() {
        return mShortcutList == null ? 0 : mShortcutList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItem(int position) {
        // A null or empty list gives null, and an out-of-range position throws from List.get.
        // NotchShortcut defines no toString, so the result is Object's default text.
        if (mShortcutList == null || mShortcutList.size() == 0) {
            return null;
        }

        return mShortcutList.get(position).toString();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each click
        // listener captures the position this row is bound to.
        convertView = LayoutInflater.from(context).inflate(R.layout.notch_shortcut, null);
        ImageView addShortcutImage = (ImageView) convertView.findViewById(R.id.action_button);

        ImageView shortcutIcon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
        TextView shortcutLabel = (TextView) convertView.findViewById(R.id.shortcut_label);
        ImageView dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);

        NotchShortcut shortcut = mShortcutList.get(position);
        shortcutIcon.setImageResource(shortcut.getIconResId());
        shortcutLabel.setText(shortcut.getLabelRes());
        addShortcutImage.setImageResource(R.drawable.ic_notch_add);

        // The click listener reports the position within this adapter's list when the row was
        // bound.
        addShortcutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setNotchShortcutAddListener has been called.
                if (mNotchShortcutAddListener != null) {
                    mNotchShortcutAddListener.addNotchShortcut(position);
                }
            }
        });

        // These rows cannot be reordered, so the handle is hidden; INVISIBLE keeps its space so
        // the rows line up with the sortable list.
        dragHandle.setVisibility(View.INVISIBLE);

        return convertView;
    }

    public interface NotchShortcutAddListener {
        public void addNotchShortcut(int position);
    }

    public void setNotchShortcutAddListener(NotchShortcutAddListener listener) {
        mNotchShortcutAddListener = listener;
    }
}
