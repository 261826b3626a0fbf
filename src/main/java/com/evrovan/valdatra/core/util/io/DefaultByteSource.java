package com.evrovan.valdatra.core.util.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Base reader whose only wrapping is a BufferedInputStream around the raw input.
 */
public class DefaultByteSource extends DataReader {
    @Override
    public InputStream wrapStream(InputStream inputStream) {
        return new BufferedInputStream(inputStream);
    }
}
