/*
 * Decodes from an in-memory copy of the file: the first decode call on an instance reads the whole
 * file into mContentArray, and later movie, WebP and bitmap decodes, and writeToFile, use those
 * bytes instead of reopening it. The bytes live in a per-thread buffer cached in the static map
 * under a SoftReference, keyed by the current thread's hashCode, and regrown only when a file is
 * larger than the cached capacity. Because mContentArray points at that shared buffer, a read by
 * another instance on the same thread replaces its bytes. writeToFile ends by calling
 * releaseContent, so the next decode on the instance rereads the file; MP4 decoding is inherited
 * unchanged.
 */
package com.lormetec.apt.service.imageloader.view.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.SystemClock;

import com.doutu.bitmap.support.FrameSequence;
import com.lormetec.apt.service.imageloader.drawable.IAminatedDrawable;
import com.lormetec.apt.service.imageloader.drawable.IDrawable;
import com.lormetec.apt.service.imageloader.drawable.MovieDrawable;
import com.lormetec.apt.service.imageloader.drawable.RecyclingBitmapDrawable;
import com.lormetec.apt.service.imageloader.drawable.WebpDrawable;
import com.lormetec.apt.service.imageloader.support.WebpObject;
import com.lormetec.util.BitmapUtils;
import com.lormetec.util.Logger2;
import com.lormetec.util.FileUtils2;
import com.lormetec.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;

public class NIODecoderDrawable extends IODecoderDrawable {
    private static final String TAG = "NIODecoderDrawable";
    /**
     * Null until the first read and again after releaseContent; it points at the thread's cached
     * buffer, not a copy.
     */
    private NIODrawableArray mContentArray;
    /**
     * Maps a thread's hashCode to that thread's reusable buffer; the SoftReference lets the
     * collector reclaim an idle buffer, after which the next read allocates a new one.
     */
    private static ConcurrentHashMap<Integer, SoftReference<NIODrawableArray>> map = new ConcurrentHashMap<Integer, SoftReference<NIODrawableArray>>(4);

    public NIODecoderDrawable() {
    }

    /**
     * Reads only when nothing is held, so once content exists a call with a different path still
     * decodes the earlier file's bytes.
     */
    private void readContent(final String filePath) throws IOException {
        if(mContentArray == null) {
            Logger2.log(TAG, Logger2.DEBUG ? "hashcode = " + hashCode() + ", readContent" : "");
            mContentArray = getByteArrayFromFile(filePath);
        }
    }

    /**
     * Returns null for an empty path; otherwise fills the thread's cached buffer, or a new one
     * when it is missing or too small, and records this file's length.
     */
    private NIODrawableArray getByteArrayFromFile(String filePath) throws IOException {
        Logger2.log(TAG + "_", Logger2.DEBUG ? "getByteArrayFromFile" : "");
        NIODrawableArray array = null;
        if(!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            FileInputStream fis = null;
            FileChannel fc = null;
            try {
                fis = new FileInputStream(file);
                fc = fis.getChannel();
                // Reuse this thread's buffer when it is large enough for the file
                SoftReference<NIODrawableArray> softArray = NIODecoderDrawable.map.get(Thread.currentThread().hashCode());
                if (softArray != null) {
                    array = softArray.get();
                }
                // For example, a cached 50000-byte buffer is reused for a 30000-byte file, but an
                // 80000-byte file allocates an 80000-byte buffer that replaces the map entry.
                if(array == null
                        || array.getCapacity() < file.length()) {
                    array = new NIODrawableArray((int) file.length());
                    NIODecoderDrawable.map.put(Thread.currentThread().hashCode(),
                            new SoftReference<NIODrawableArray>(array));
                    Logger2.log(TAG + "_", Logger2.DEBUG ? "map.size = " + map.size() + ", array.capacity = " + array.getCapacity()
                            + ", file.length = " + file.length() : "");
                }
                int readLength = 0;
                // The wrap covers the whole buffer, so the limit is its capacity, not the file
                // length.
                ByteBuffer buffer = ByteBuffer.wrap(array.getContent());
                // Reads until end of file or a full buffer; with a 50000-byte buffer and a
                // 30000-byte file the loop ends only when read returns -1.
                do {
                    readLength = fc.read(buffer);
                    Logger2.log(TAG, Logger2.DEBUG ? "readLength = " + readLength + ", buffer.position = " + buffer.position()
                            + ", limit = " + buffer.limit() : "");
                } while (readLength != -1 && buffer.position() != buffer.limit());
                // Position 0 and the file's length bound what decoders see, so bytes left past
                // that length from an earlier, larger file are ignored.
                array.setPosition(0);
                array.setLength((int) file.length());
            } finally {
                // Close failures are printed rather than thrown, so a successful read still
                // returns its array.
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return array;
    }

    private boolean hasContent() {
        Logger2.log(TAG, Logger2.DEBUG ? "hashcode = " + hashCode() + ", hasContent = " + (mContentArray != null) : "");
        return mContentArray != null;
    }

    /**
     * Applies the same height and 200 ms duration rule as the parent but decodes from the held
     * bytes, passing the held length as the drawable's size.
     */
    @Override
    public IAminatedDrawable decodeMovieDrawable(String path) throws IOException {
        MovieDrawable drawable = null;
        long start = SystemClock.uptimeMillis();
        readContent(path);
        if(hasContent()) {
            Movie movie = getMovie(mContentArray.getContent(), mContentArray.getPosition(), mContentArray.getLength());
            Logger2.log(TAG, Logger2.DEBUG ? "movie = " + movie : "");
            if(movie != null) {
                Logger2.log(TAG, Logger2.DEBUG ? "movie.height = " + movie.height() + ", duration = " + movie.duration() + ", width = " + movie.width()
                        : "");
                if(movie.height() > 0 && movie.duration() >= 200) {
                    Logger2.log(TAG, Logger2.DEBUG ? "decode movie success" : "");
                    drawable = new MovieDrawable(movie, BitmapUtils.getGifDelay(path), mContentArray.getLength(), path);
                }
            }
        }
        Logger2.log(TAG, Logger2.DEBUG ? ("hashcode = " + hashCode() + ", time = " + TIME.addAndGet(SystemClock.uptimeMillis() - start)) : "");
        return drawable;
    }

    /**
     * Unlike the parent, no device check blocks static WebP, and the animated case keeps no stream
     * because the sequence is decoded from the byte array.
     */
    @Override
    public IDrawable decodeWebpDrawable(String path) throws IOException {
        Logger2.log(TAG, Logger2.DEBUG ? "decodeWebpDrawable path = " + path : "");
        IDrawable drawable = null;
        long startWebp = SystemClock.uptimeMillis();
        readContent(path);
        if(hasContent()) {
            FrameSequence frameSequence = FrameSequence.decodeByteArray(mContentArray.getContent(), mContentArray.getPosition(), mContentArray.getLength());
            Logger2.log(TAG, Logger2.DEBUG ? "frameSequence = " + frameSequence : "");
            if(frameSequence != null) {
                Logger2.log(TAG, Logger2.DEBUG ? "count = " + frameSequence.getFrameCount() : "");
                if(frameSequence.getFrameCount() == 1) {
                    Bitmap content = Bitmap.createBitmap(frameSequence.getWidth(),
                            frameSequence.getHeight(), Bitmap.Config.ARGB_8888);
                    FrameSequence.State state = frameSequence.createState();
                    state.decodeFrame(0, content, -1);
                    state.release();
                    frameSequence.free();
                    drawable = new RecyclingBitmapDrawable(content);
                } else {
                    WebpObject object = new WebpObject(frameSequence);
                    drawable = new WebpDrawable(path, object);
                }
            }

        }
        Logger2.log(TAG, Logger2.DEBUG ? ("hashcode = " + hashCode() + ", time = " + TIME.addAndGet(SystemClock.uptimeMillis() - startWebp)) : "");
        return drawable;
    }

    /**
     * Offset 0 matches the position every read sets; returns null when readContent found nothing,
     * as with an empty path.
     */
    @Override
    protected Bitmap decodeBitmap(BitmapFactory.Options options, String path) throws IOException {
        Bitmap bitmap = null;
        readContent(path);
        if(hasContent()) {
            bitmap = BitmapFactory.decodeByteArray(mContentArray.getContent(), 0, mContentArray.getLength(), options);
        }
        return bitmap;

    }

    /**
     * Writes the held bytes when present; content is released at the end even when fos is null,
     * but an exception from writing skips the release and leaves the bytes held.
     */
    @Override
    public void writeToFile(String path, OutputStream fos) throws IOException {
        Logger2.log(TAG, Logger2.DEBUG ? "hashcode = " + hashCode() + ", BEGIN writeToFile" : "");
        long start = SystemClock.uptimeMillis();
        // When nothing was read yet, the file is copied from disk instead; copy errors there are
        // printed and rethrown.
        if(fos != null) {
            if(hasContent()) {
                fos.write(mContentArray.getContent(), mContentArray.getPosition(), mContentArray.getLength());
                fos.flush();
            } else {
                if(!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        FileUtils2.copyStream(fis, fos);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        fis.close();
                    }
                }
            }
        }
        releaseContent();
        Logger2.log(TAG, Logger2.DEBUG ? ("hashcode = " + hashCode() + ", writeToFile time = " + TIME.addAndGet(SystemClock.uptimeMillis() - start)) : "");
    }

    /**
     * Drops only this instance's reference; the buffer stays in map for the next read on the
     * thread.
     */
    @Override
    public void releaseContent() {
        Logger2.log(TAG, Logger2.DEBUG ? "hashcode = " + hashCode() + ", releaseContent" : "");
        mContentArray = null;
    }

    /**
     * Returns null for null data; otherwise decodes the given slice of the array.
     */
    public static Movie getMovie(byte[] data, int offset, int length) {
        Movie movie = null;
        if(data != null) {
            movie = Movie.decodeByteArray(data, offset, length);
        }
        return movie;
    }

}
