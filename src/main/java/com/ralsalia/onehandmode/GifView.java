package com.ralsalia.onehandmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource in a loop, scaled to fit and centred. A resource that
 * does not decode draws nothing.
 */
public class GifView extends View {

    private Movie mMovie;
    private long mMovieStart;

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
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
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
