/*
 * Animated drawable that plays an android.graphics.Movie. Each tick, updateFrame turns elapsed
 * uptime into a playback position, scaled by the delay rate and mirrored when playing backward.
 * The four-argument draw then seeks the Movie to that position and draws it scaled, while the
 * one-argument draw draws nothing. free drops the Movie, after which isValid is false and drawing
 * does nothing.
 */
package com.lormetec.apt.service.imageloader.drawable;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;

import com.lormetec.apt.service.imageloader.view.decode.IDecodeDrawable;
import com.lormetec.util.Logger2;

import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("PMD.CommentDefaultAccessModifier")
public class MovieDrawable extends IAminatedDrawable {
    private static final String TAG = "MovieDrawable";

    private int mCurrentAnimationTime = 0;
    private long mMovieStart;
    /**
     * Used when the Movie reports a duration of 0, so the modulo in updateAnimationTime never
     * divides by zero.
     */
    private static final int DEFAULT_MOVIEW_DURATION = 1000;
    private Movie mMovie;
    private int mDuration = DEFAULT_MOVIEW_DURATION;

    /**
     * Size as given to the constructor, returned by getSize.
     */
    private int mSize;

    /**
     * Path of the source file, copied out by writeToOutputStream.
     */
    private String mPath;

    public MovieDrawable(Movie movie, int frameDelayTime,int size,String path) {
        mSize = size;
        mPath = path;
        // The Movie and frame delay are set before the shared handler and thread are started.
        setMovie(movie,frameDelayTime);
        initializeDecodingThread();
    }

    @Override
    public int getWidth() {
        return mMovie != null ? mMovie.width() : 0;
    }

    @Override
    public int getHeight() {
        return mMovie != null ? mMovie.height() : 0;
    }

    private void setMovie(Movie movie, int frameDelayTime) {
        // Passing the same Movie again changes nothing, so the start time and duration are kept.
        if (movie != mMovie) {
            this.mMovie = movie;
            if (mMovie != null) {
                setFrameDelayTime(frameDelayTime);
                mMovieStart = SystemClock.uptimeMillis();
                if (mMovie != null) {
                    mDuration = mMovie.duration();
                }
                if (mDuration == 0) {
                    mDuration = DEFAULT_MOVIEW_DURATION;
                }
            }
        }
    }

    @Override
    public void updateFrame() {
        updateAnimationTime();
    }

    @Override
    public void draw(Canvas canvas, float scale, float x, float y) {
        if (mMovie != null) {
            drawMovieFrame(canvas, scale, x, y);

        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }
        // The loop length is duration divided by rate: with duration 1000 and rate 2, 1300 ms
        // elapsed gives 1300 % 500 = 300, times 2 = 600 ms into the Movie.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % (mDuration / getDelayRate()));
        mCurrentAnimationTime = (int) (mCurrentAnimationTime * getDelayRate());
        if (!getForwardPlay()) {
            // Backward play mirrors the position, so 600 becomes 400 and 0 becomes the full
            // duration.
            mCurrentAnimationTime = mDuration - mCurrentAnimationTime;//反向播放
        }
    }

    @Override
    public int getType() {
        return MOVIE_TYPE;
    }

    @Override
    public void free() {
        mMovie = null;
    }

    @Override
    public boolean isValid() {
        return mMovie != null;
    }

    private void drawMovieFrame(Canvas canvas, float scale, float x, float y) {
        if (mMovie != null) {
            mMovie.setTime(mCurrentAnimationTime);
            // Save and restore keep the scale from affecting later drawing on this canvas.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(scale, scale);
            // x and y are in pre-scale units: with scale 2, x = 10 lands 20 pixels in.
            mMovie.draw(canvas, x, y);
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public int getSize() {
        return mSize;
    }


    @Override
    public void writeToOutputStream(IDecodeDrawable decodeDrawable, OutputStream outputStream) throws IOException {
        // Copies the original file at mPath rather than encoding the decoded Movie.
        decodeDrawable.writeToFile(mPath,outputStream);
    }

    @Override
    public void start() {

        Logger2.d(TAG,Logger2.DEBUG?"Movie start drawable = "+hashCode():"");
        // Shifting the start back by the current position resumes from where playback left off
        // instead of restarting at 0.
        mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;

        super.start();

    }
}
