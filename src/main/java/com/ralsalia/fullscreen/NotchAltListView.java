/*
 * A ListView that ignores the height it is offered and reports a height large enough for all of
 * its rows.
 */
package com.ralsalia.fullscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The alternatives list under the visible shortcuts: it is as tall as all its rows, so it never
 * scrolls by itself.
 */
public class NotchAltListView extends ListView {

    public NotchAltListView(Context context) {
        super(context);
    }

    public NotchAltListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotchAltListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 still fits in the size bits of a MeasureSpec. Under an AT_MOST
        // limit ListView adds up its rows' heights up to that limit, so the measured height
        // becomes the total height of all rows. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
