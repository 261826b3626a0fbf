package com.evrovan.valdatra.core.util.io;

import java.io.InputStream;

public abstract class ChainedStreamFilter extends DataReader {
    protected DataReader delegate;

    public ChainedStreamFilter(DataReader delegate) {
        this.delegate = delegate;
    }

    @Override
    public final InputStream wrapStream(InputStream inputStream) {
        inputStream = delegate.wrapStream(inputStream);
        return inputStream == null ? null : transform(inputStream);
    }

    protected abstract InputStream transform(InputStream inputStream);

}
