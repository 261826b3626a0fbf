/*
 * Contract for a decoded image held by the image loader: a type tag from the constants below, a
 * byte size, a validity check, freeing, writing its data to a stream through a decoder, and
 * display and cache reference tracking where checkState decides whether to free.
 */
package com.lormetec.apt.service.imageloader.drawable;

import com.lormetec.apt.service.imageloader.view.decode.IDecodeDrawable;

import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("PMD.CommentDefaultAccessModifier")
public interface IDrawable {
    // default type
    int BITMAP_TYPE = 1;

    // decode with movie decoded
    int MOVIE_TYPE = 2;

    // decode with gif form java
    int GIF_TYPE = 3;

    // webp type
    int WEBP_TYPE = 4;

    public int getSize();

    public void free();

    public boolean isValid();

    public int getType();

    public void writeToOutputStream(IDecodeDrawable decodeDrawable, OutputStream outputStream) throws IOException;

    public void setHasBeenDisplayed(boolean displayed);

    public void setIsDisplayed(boolean isDisplayed);

    public void setIsCached(boolean isCached);

    public void checkState();
}
