package com.evrovan.valdatra.core.util.io;

import com.evrovan.valdatra.core.util.codec.Serializer;

import java.io.InputStream;

public class CachedDataReader extends ChainedStreamFilter {
    private Serializer decoder = new Serializer();

    public CachedDataReader(DataReader delegate) {
        super(delegate);
    }

    @Override
    protected InputStream transform(InputStream inputStream) {
        // Decodes the delegate's already wrapped stream through the Serializer. Null stays null.
        return inputStream == null ? null : decoder.openEncodedStream(inputStream);
    }
}
