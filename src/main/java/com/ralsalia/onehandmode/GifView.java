/*
 * Decodes an image resource into a Drawable with ImageDecoder and starts it when it is Animatable.
 * It then draws the image scaled to fit inside the view with its aspect ratio kept.
 * setMovieResource fills mDrawable and asks for a new layout and a redraw, and onMeasure and
 * onDraw then read the drawable's intrinsic size. A null mDrawable makes onMeasure fall back to
 * the default View sizing and makes onDraw draw nothing.
 */
package com.ralsalia.onehandmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * Plays an animated GIF from a raw resource in a loop, scaled to fit and centred. A resource that
 * does not decode draws nothing.
 */
public class GifView extends View {

    private Drawable mDrawable;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovieResource(int id) {
        try {
            mDrawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), id));
            // Setting the callback, together with verifyDrawable, lets the animating drawable
            // invalidate this view, so each new frame gets drawn.
            mDrawable.setCallback(this);
            if (mDrawable instanceof Animatable) {
                ((Animatable) mDrawable).start();
            }
        } catch (IOException e) {
            mDrawable = null;
        }
        // The intrinsic size may have changed, so the view is measured again before it redraws.
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the intrinsic size unless an EXACTLY spec, or an AT_MOST limit smaller
        // than that size, overrides it.
        setMeasuredDimension(resolveSize(mDrawable.getIntrinsicWidth(), widthMeasureSpec),
                resolveSize(mDrawable.getIntrinsicHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative intrinsic size would lead to a division by zero or a flipped scale,
        // so nothing is drawn in that case.
        if (mDrawable == null || mDrawable.getIntrinsicWidth() <= 0
                || mDrawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // A single scale factor taken from the tighter axis. Example: a 100x50 image in a 300x200
        // view gives s = min(3, 4) = 3, a 300x150 result and bounds (0, 25, 300, 175).
        float s = Math.min((float) getWidth() / mDrawable.getIntrinsicWidth(),
                (float) getHeight() / mDrawable.getIntrinsicHeight());
        int w = (int) (mDrawable.getIntrinsicWidth() * s);
        int h = (int) (mDrawable.getIntrinsicHeight() * s);
        mDrawable.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2,
                (getWidth() + w) / 2, (getHeight() + h) / 2);
        mDrawable.draw(canvas);
    }
}
