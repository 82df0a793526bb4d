/*
 * Lets the user reorder rows by pressing on a row's drag_handle and sliding it up or down.
 * onInterceptTouchEvent claims a gesture only when ACTION_DOWN lands inside a visible handle, and
 * stores the row view, its position and the start y in fields. onTouchEvent then moves that row
 * with the finger and tracks the target position through positionAt. On release or cancel it puts
 * the row back, clears the drag and reports the move. mFrom equal to INVALID_POSITION means no
 * drag is active, and in that state every touch goes to normal ListView handling.
 */
package com.ralsalia.fullscreen;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.internal.R;

/**
 * ListView whose rows can be reordered by dragging their drag_handle. On release the
 * DropListener is told the row's old position and the position under the finger.
 */
public class DragSortListView extends ListView {

    /**
     * Receives adapter positions taken from pointToPosition and getFirstVisiblePosition. It is
     * called only when the two differ, and the list view never moves the data itself.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    /**
     * INVALID_POSITION means no drag is in progress. onTouchEvent tests this before anything else,
     * and the end of a drag resets it.
     */
    private int mFrom = INVALID_POSITION;
    private int mTo;
    private View mDragView;
    private float mDownY;
    private final Rect mHandleRect = new Rect();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row.findViewById(R.id.drag_handle);
                if (handle != null && handle.getVisibility() == VISIBLE) {
                    handle.getDrawingRect(mHandleRect);
                    // getDrawingRect gives the handle's own coordinates. Offsetting the rect into
                    // the list's coordinates lets it be compared with the event's x and y.
                    offsetDescendantRectToMyCoords(handle, mHandleRect);
                    if (mHandleRect.contains(x, y)) {
                        mFrom = position;
                        mTo = position;
                        mDragView = row;
                        mDownY = ev.getY();
                        // The parent is asked not to intercept so that an enclosing scroller
                        // cannot take over the gesture partway through a drag.
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // Returning true sends this DOWN and the rest of the gesture to
                        // onTouchEvent instead of to the row.
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mTo = positionAt((int) ev.getY());
                // The offset is relative to the press. Example: a press at y 120 that moves to y
                // 180 shifts the row down by 60 px. Translation leaves getBottom unchanged, which
                // positionAt relies on.
                mDragView.setTranslationY(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTo = positionAt((int) ev.getY());
                // The row is put back and the drag state is cleared before the listener runs, so a
                // listener that changes the adapter sees no active drag. CANCEL is treated like a
                // release and can still report a move.
                mDragView.setTranslationY(0);
                int from = mFrom;
                mFrom = INVALID_POSITION;
                mDragView = null;
                if (from != mTo && mDropListener != null) {
                    mDropListener.drop(from, mTo);
                }
                break;
        }
        // While a drag is active every event is consumed here and never reaches ListView's own
        // scrolling.
        return true;
    }

    /**
     * The row whose untranslated bounds hold y, clamped to the first and last shown rows (the
     * dragged row moves with the finger, so pointToPosition would find the dragged row itself).
     */
    private int positionAt(int y) {
        int count = getChildCount();
        // With no child views there is nothing to test against, so the last known target is kept.
        if (count == 0) {
            return mTo;
        }
        int i = 0;
        // Walks rows from the top until a row's bottom lies below y, and the last row catches
        // anything further down. Example: with bottoms 100, 200 and 300, y 150 stops at i 1, y 500
        // stops at i 2 and y -20 gives i 0.
        while (i < count - 1 && y >= getChildAt(i).getBottom()) {
            i++;
        }
        return getFirstVisiblePosition() + i;
    }
}
