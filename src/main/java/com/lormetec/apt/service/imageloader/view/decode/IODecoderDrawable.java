/*
 * Decodes image and video files into drawables, reading the file from disk on every call: movies
 * through Movie.decodeStream, WebP through FrameSequence, video through a platform thumbnail and
 * bitmaps through sampled BitmapFactory options. decodeBitmapDrawable computes the options, then
 * calls the protected decodeBitmap hook, which NIODecoderDrawable overrides to decode bytes it
 * already holds. No per-instance state is kept, so calls may come in any order and releaseContent
 * is empty. Each public method adds its elapsed time to the static TIME counter.
 */
package com.lormetec.apt.service.imageloader.view.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.doutu.bitmap.support.FrameSequence;
import com.lormetec.apt.service.imageloader.drawable.IAminatedDrawable;
import com.lormetec.apt.service.imageloader.drawable.IDrawable;
import com.lormetec.apt.service.imageloader.drawable.MovieDrawable;
import com.lormetec.apt.service.imageloader.drawable.RecyclingBitmapDrawable;
import com.lormetec.apt.service.imageloader.drawable.WebpDrawable;
import com.lormetec.apt.service.imageloader.support.WebpObject;
import com.lormetec.util.BitmapUtils;
import com.lormetec.util.Logger2;
import com.lormetec.util.DeviceCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class IODecoderDrawable implements IDecodeDrawable {

    private static final String TAG = "IODecoderDrawable";
    /**
     * Total milliseconds spent across all instances and subclasses; it grows only when
     * Logger2.DEBUG is true, because each addAndGet sits inside the debug branch of a log call.
     */
    protected static AtomicLong TIME = new AtomicLong(0L);

    /**
     * Returns null unless the stream decodes as a movie that passes the size and duration check;
     * fis is closed in finally on every path, including when getMovie throws.
     */
    @Override
    public IAminatedDrawable decodeMovieDrawable(String path) throws IOException {
        MovieDrawable drawable = null;
        long start = SystemClock.uptimeMillis();
        FileInputStream fis = null;
        try {
            File realFile = new File(path);
            fis = new FileInputStream(realFile);
            Movie movie = getMovie(fis);
            Logger2.log(TAG, Logger2.DEBUG ? "movie = " + movie : "");
            if (movie != null) {
                Logger2.log(TAG, Logger2.DEBUG ? "movie.height = " + movie.height() + ", duration = " + movie.duration() + ", width = " + movie.width()
                        : "");
                // Keeps only movies with positive height and at least 200 ms duration; for
                // example, height 120 with duration 150 leaves drawable null.
                if (movie.height() > 0 && movie.duration() >= 200) {
                    Logger2.log(TAG, Logger2.DEBUG ? "decode movie success" : "");
                    drawable = new MovieDrawable(movie, BitmapUtils.getGifDelay(path), (int) realFile.length(), path);
                }
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        Logger2.log(TAG, Logger2.DEBUG ? ("time = " + TIME.addAndGet(SystemClock.uptimeMillis() - start)) : "");
        return drawable;
    }

    /**
     * A one-frame file becomes a static bitmap drawable and a multi-frame file an animated
     * WebpDrawable; a missing file is printed and gives null, while other IOExceptions propagate
     * after the stream is closed.
     */
    @Override
    public IDrawable decodeWebpDrawable(String path) throws IOException {
        IDrawable drawable = null;
        long startWebp = SystemClock.uptimeMillis();
        FileInputStream fis = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            FrameSequence frameSequence = FrameSequence.decodeStream(fis);
            Logger2.log(TAG, Logger2.DEBUG ? "frameSequence = " + frameSequence : "");
            if (frameSequence != null) {
                Logger2.log(TAG, Logger2.DEBUG ? "count = " + frameSequence.getFrameCount() : "");
                if (frameSequence.getFrameCount() == 1) {
                    // On devices where static WebP is disabled, the sequence is freed and a
                    // one-frame file returns null.
                    if (DeviceCompat.isStaticWebpDisabled()) {
                        frameSequence.free();
                    } else {
                        // Frame 0 is drawn into an ARGB_8888 bitmap of the sequence's size, and
                        // the state and sequence are released straight away so the drawable owns
                        // only the bitmap.
                        Bitmap content = Bitmap.createBitmap(frameSequence.getWidth(),
                                frameSequence.getHeight(), Bitmap.Config.ARGB_8888);
                        FrameSequence.State state = frameSequence.createState();
                        state.decodeFrame(0, content, -1);
                        state.release();
                        frameSequence.free();
                        drawable = new RecyclingBitmapDrawable(content);
                    }
                } else {
                    // The animated drawable keeps reading from the stream
                    WebpObject object = new WebpObject(frameSequence);
                    object.mInputStream = fis;
                    drawable = new WebpDrawable(path, object);
                    // Clearing fis hands the open stream to the WebpObject, so the finally block
                    // below does not close it.
                    fis = null;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        Logger2.log(TAG, Logger2.DEBUG ? ("time = " + TIME.addAndGet(SystemClock.uptimeMillis() - startWebp)) : "");
        return drawable;
    }

    /**
     * Never opens the file itself; the platform builds a MINI_KIND thumbnail from the path, and a
     * null thumbnail yields a null drawable.
     */
    @Override
    public IDrawable decodeMp4Drawable(String path) throws IOException {
        RecyclingBitmapDrawable drawable = null;
        long startMp4 = SystemClock.uptimeMillis();
        Bitmap content = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Video.Thumbnails.MINI_KIND);
        if (content != null)
            drawable = new RecyclingBitmapDrawable(content);
        Logger2.log(TAG, Logger2.DEBUG ? ("time = " + TIME.addAndGet(SystemClock.uptimeMillis() - startMp4)) : "");
        return drawable;
    }

    /**
     * Sampling options are computed from the path and bounds first, so the decodeBitmap hook, or a
     * subclass override, receives options already sized for maxWidth and maxHeight.
     */
    @Override
    public IDrawable decodeBitmapDrawable(int maxWidth, int maxHeight, String path) throws IOException {
        RecyclingBitmapDrawable drawable;
        long startCreateBitmap = SystemClock.uptimeMillis();
        BitmapFactory.Options options = BitmapUtils.decodeSampledOptions(path, maxWidth, maxHeight);
        drawable = new RecyclingBitmapDrawable(decodeBitmap(options, path));
        Logger2.log(TAG, Logger2.DEBUG ? ("time = " + TIME.addAndGet(SystemClock.uptimeMillis() - startCreateBitmap)) : "");
        return drawable;
    }

    protected Bitmap decodeBitmap(BitmapFactory.Options options, String path) throws IOException {
        return BitmapUtils.decodeBitmapFile(path, options);
    }

    /**
     * Does nothing but log when either argument is null; otherwise streams the file in 1024-byte
     * chunks and flushes, leaving fos open for the caller to close.
     */
    @Override
    public void writeToFile(String path, OutputStream fos) throws IOException {
        long start = SystemClock.uptimeMillis();
        if (fos != null && path != null) {
            FileInputStream fis = new FileInputStream(path);
            try {
                byte[] buf = new byte[1024];
                int readLen;
                while ((readLen = fis.read(buf)) != -1) {
                    fos.write(buf, 0, readLen);
                }
                fos.flush();
            } finally {
                fis.close();
            }
        }
        Logger2.log(TAG, Logger2.DEBUG ? ("writeToFile time = " + TIME.addAndGet(SystemClock.uptimeMillis() - start)) : "");
    }

    @Override
    public void releaseContent() {

    }

    /**
     * Wraps fis in a BufferedInputStream marked beyond the bytes currently available, so the mark
     * stays valid while Movie reads the data; closing the wrapper also closes fis.
     */
    private static Movie getMovie(FileInputStream fis) throws IOException {
        InputStream is = null;
        Movie movie = null;
        try {
            is = new BufferedInputStream(fis);
            if (is != null) {
                is.mark(is.available() + 1);
                movie = Movie.decodeStream(is);
            }

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return movie;
    }

}
