/*
 * Immutable holder of a unique index, which callers compare instead of comparing objects, together
 * with the label string and icon drawable resource IDs.
 */
package com.ralsalia.fullscreen;

public class NotchShortcut {

    private int mLabelRes;
    private int mIconRes;
    private int mUniqueIndex;

    public NotchShortcut(int id, int labelRes, int iconRes) {
        this.mUniqueIndex = id;
        this.mLabelRes = labelRes;
        this.mIconRes = iconRes;
    }

    public int getUniqueIndex() {
        return mUniqueIndex;
    }

    public int getLabelRes() {
        return mLabelRes;
    }

    public int getIconResId() {
        return mIconRes;
    }
}
