/*
 * Helpers for Android bitmaps and image files: null-or-recycled checks, decoding a file through a
 * stream, building downsampling options from a target size, checking a stream's first bytes for
 * GIF or ftyp signatures, and reading the first frame delay of a GIF. decodeSampledOptions reads
 * only the image bounds and picks a power-of-two sample size, and its result can be passed to
 * decodeBitmapFile for the real decode. The header checks consume bytes from the caller's stream,
 * so anything read from that stream afterwards starts past them.
 */
package com.lormetec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static int decodeCount = 0;

    /**
     * True for a null or recycled bitmap, either of which cannot be drawn or read.
     */
    public static boolean isBitmapInvalid(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return true;
        }
        return false;
    }

    /**
     * Skips null and already recycled bitmaps, so callers can pass any reference without checking
     * first.
     */
    public static void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public static boolean isBitmapGone(Bitmap p) {
        if (p == null || p.isRecycled()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the file cannot be opened or its contents cannot be decoded; passing the
     * result of decodeSampledOptions as opt gives a downsampled bitmap.
     */
    public static Bitmap decodeBitmapFile(String path, BitmapFactory.Options opt) {
        FileInputStream inStream = null;
        Bitmap bitmap = null;
        try {
            inStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(inStream, null, opt);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    // Closed in finally so the file handle is released even when decoding throws.
                    inStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * decodeSampledOptions: decode options from path with given sizes
     *
     * @return BitmapFactory.Options
     */
    public static BitmapFactory.Options decodeSampledOptions(String path, int width, int height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // allocating pixels, so its return value is ignored.
        bfOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, bfOptions);

        // Calculate inSampleSize
        bfOptions.inSampleSize = computeSampleSize(bfOptions, width, height);

        // Decode bitmap with inSampleSize set
        bfOptions.inJustDecodeBounds = false;
        // The same options object is switched to a full decode, so the caller can hand it straight
        // to a decode call.
        bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;

        return bfOptions;
    }

    /**
     * computeSampleSize: get input sample size from options for the requested width and height
     *
     * @return int
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000x3000 source for a 1000x750 request gives half sizes 2000x1500; since
        // 2000 > 1000 and 1500 > 750 the size doubles to 2, then 1500 / 2 = 750 is not above 750,
        // so the loop ends at 2.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算出实际宽高和目标宽高的比率
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        // 根据上一步得到的inSampleSize计算压缩后的像素数，超过上限则再缩小一倍
        long totalPixels = (long) (height / inSampleSize) * (width / inSampleSize);
        // 压缩后我们图片的最大大小
        long totalReqPixelsCap = reqWidth * reqHeight * 2;
        // At most one extra doubling is applied when the sampled pixel count exceeds twice the
        // requested area; in the example 2000 * 1500 = 3,000,000 exceeds 1000 * 750 * 2 =
        // 1,500,000, so the result becomes 4.
        if (totalPixels > totalReqPixelsCap) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Consumes up to five bytes and is true only when bytes 1 to 4 read as "ftyp"; if read returns
     * fewer than five bytes the result is false.
     */
    public static boolean isFtypStream(final InputStream inputStream) throws IOException {
        final byte[] head = new byte[5];
        if (inputStream.read(head) >= 5) {
            return (head[1] == 'f') && (head[2] == 't') && (head[3] == 'y') && (head[4] == 'p');
        }
        return false;
    }

    /**
     * Same pattern for the three-byte "GIF" signature at the very start; the stream is left past
     * the bytes read.
     */
    public static boolean isGifStream(final InputStream inputStream) throws IOException {
        final byte[] head = new byte[3];
        if (inputStream.read(head) >= 3) {
            return (head[0] == 'G') && (head[1] == 'I') && (head[2] == 'F');
        }
        return false;
    }

    /**
     * Returns the first frame delay in milliseconds, clamped to 50..500, or 50 when no delay is
     * found or the file cannot be read.
     */
    public static int getGifDelay(String gifFile) {
        Long curTime = SystemClock.uptimeMillis();
        int delay = 50;

        InputStream mGifInputStream = null;
        try {
            mGifInputStream = new FileInputStream(new File(gifFile));

            // Skips the fixed 13 bytes of GIF header and logical screen descriptor, then scans
            // byte by byte for a '!' extension introducer.
            mGifInputStream.skip(13);
            int i = 0;
            while (true) {
                i = mGifInputStream.read();
                if (i == -1) {
                    break;
                }
                // Bytes that do not start a 0x21 0xF9 0x04 sequence are passed over, and scanning
                // continues until a match or end of file.
                if (i == '!') {
                    i = mGifInputStream.read();
                    if (i == -1) {
                        break;
                    } else if (i == 249) { // Graphic Control Extension (#F9)
                        i = mGifInputStream.read();
                        if (i == -1) {
                            break;
                        } else if (i == 4) { // Size
                            // A graphic control block of size 4 holds one packed byte, a two-byte
                            // delay and a transparency index; only the delay is read.
                            mGifInputStream.skip(1); // Packed Fields
                            // Delay Time
                            byte[] key = new byte[2];
                            mGifInputStream.read(key, 0, key.length);

                            // The delay is stored little-endian in hundredths of a second, so
                            // bytes {0x0A, 0x00} give 10 * 10 = 100 ms.
                            delay = FileUtils.bytesToInt(key) * 10;
                            break;// 开始帧即读取成功则break，否则继续读取帧头
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mGifInputStream != null) {
                try {
                    mGifInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Clamping example: a stored delay of 2 gives 20 ms and becomes 50; a stored 100 gives
        // 1000 ms and becomes 500.
        if (delay < 50) {
            delay = 50;
        } else if (delay > 500) {
            delay = 500;
        }

        // The message text is built only when debug logging is on; otherwise an empty string is
        // passed.
        Logger2.info("BitmapUtils", Logger2.debugEnabled ? "delay = " + delay : "");
        Logger2.info("costTime", Logger2.debugEnabled ? "time = " + (SystemClock.uptimeMillis() - curTime) : "");
        return delay;
    }
}
