package com.doutu.bitmap.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for the maker's fork of AOSP's framesequence library (its native code is not in the
 * tree). Decoding uses Android's own decoders: an animated GIF plays through Movie, cut into frames
 * FRAME_MILLIS apart; any other image (WebP, PNG, a still GIF) is one frame from BitmapFactory. The
 * GIF encoder is not rebuilt: it never starts (nativeEncoderInitDoutu fails), so its callers give up.
 */
public class FrameSequence {

    static final int FRAME_MILLIS = 100;

    private final Bitmap still;
    private final Movie movie;
    private final int width;
    private final int height;

    private FrameSequence(Bitmap still, Movie movie) {
        this.still = still;
        this.movie = movie;
        this.width = movie != null ? movie.width() : still.getWidth();
        this.height = movie != null ? movie.height() : still.getHeight();
    }

    public static FrameSequence decodeStream(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            return decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** The decoded image, or null when the data holds none. */
    public static FrameSequence decodeByteArray(byte[] data, int offset, int length) {
        Movie movie = Movie.decodeByteArray(data, offset, length);
        if (movie != null && movie.duration() > FRAME_MILLIS && movie.width() > 0 && movie.height() > 0) {
            return new FrameSequence(null, movie);
        }
        Bitmap still = BitmapFactory.decodeByteArray(data, offset, length);
        return still == null ? null : new FrameSequence(still, null);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return movie == null ? 1 : movie.duration() / FRAME_MILLIS;
    }

    public State createState() {
        return new State();
    }

    public void free() {
        if (still != null) {
            still.recycle();
        }
    }

    /** Draws the frames of one sequence into bitmaps the caller owns. */
    public class State {

        /** Draws frame frameNr into output and returns how long it shows, in milliseconds. */
        public long decodeFrame(int frameNr, Bitmap output, int previousFrameNr) {
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            if (movie != null) {
                movie.setTime(frameNr * FRAME_MILLIS);
                movie.draw(canvas, 0, 0);
                return FRAME_MILLIS;
            }
            canvas.drawBitmap(still, 0, 0, null);
            return 0;
        }

        public void release() {
        }
    }

    public static long nativeCreateEncoderDoutu() {
        return 0;
    }

    /** Always fails: the GIF encoder is not available. */
    public static int nativeEncoderInitDoutu(long encoder, String path, int width, int height,
            int colors, int quality, int delay) {
        return -1;
    }

    public static void nativeGenPaletteDoutu(long encoder, int length, int[] pixels) {
    }

    public static void nativeSetDelayDoutu(long encoder, int delay) {
    }

    public static void nativeAddFrameDoutu(long encoder, int[] pixels) {
    }

    public static void nativeEncoderCloseDoutu(long encoder) {
    }
}
