package com.ralsalia.onehandmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource in a loop, scaled to fit and centred. Where Movie cannot
 * decode it, ImageDecoder's animated drawable plays it; a resource neither decodes draws nothing.
 */
public class GifView extends View {

    private Movie mMovie;
    private long mMovieStart;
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
        try (InputStream in = getResources().openRawResource(id)) {
            mMovie = Movie.decodeStream(in);
        } catch (IOException e) {
            mMovie = null;
        }
        mMovieStart = 0;
        mDrawable = null;
        if (mMovie == null) {
            try {
                mDrawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), id));
                mDrawable.setCallback(this);
                if (mDrawable instanceof Animatable) {
                    ((Animatable) mDrawable).start();
                }
            } catch (IOException e) {
                mDrawable = null;
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null && mDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = mMovie != null ? mMovie.width() : mDrawable.getIntrinsicWidth();
        int h = mMovie != null ? mMovie.height() : mDrawable.getIntrinsicHeight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null && mDrawable.getIntrinsicWidth() > 0
                && mDrawable.getIntrinsicHeight() > 0) {
            float s = Math.min((float) getWidth() / mDrawable.getIntrinsicWidth(),
                    (float) getHeight() / mDrawable.getIntrinsicHeight());
            int w = (int) (mDrawable.getIntrinsicWidth() * s);
            int h = (int) (mDrawable.getIntrinsicHeight() * s);
            mDrawable.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2,
                    (getWidth() + w) / 2, (getHeight() + h) / 2);
            mDrawable.draw(canvas);
            return;
        }
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);

        float scale = Math.min((float) getWidth() / mMovie.width(),
                (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2f,
                (getHeight() - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
