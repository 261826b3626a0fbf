/*
 * Declares the decoding contract: turning a file path into a drawable for movie, WebP, MP4 or
 * size-bounded bitmap content, copying a file's bytes to a stream, and releasing any content an
 * implementation holds between calls.
 */
package com.lormetec.apt.service.imageloader.view.decode;

import com.lormetec.apt.service.imageloader.drawable.IAminatedDrawable;
import com.lormetec.apt.service.imageloader.drawable.IDrawable;

import java.io.IOException;
import java.io.OutputStream;

public interface IDecodeDrawable {

    String TAG = "IDecodeDrawable";

    IAminatedDrawable decodeMovieDrawable(String filePath) throws IOException;

    IDrawable decodeWebpDrawable(String filePath) throws IOException;

    IDrawable decodeMp4Drawable(String filePath) throws IOException;

    IDrawable decodeBitmapDrawable(int maxWidth, int maxHeight, String filePath) throws IOException;

    void writeToFile(String filePath, OutputStream fos) throws IOException;

    void releaseContent();

}
