/*
 * Encodes a string once and serves its bytes as a ByteArrayInputStream, which supports mark and
 * reset.
 */
package de.welberen.draco.common.io;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Input stream over the bytes of a string in the default charset, the one an InputStreamReader
 * without a charset reads it back with.
 */
public class StringInputStream extends ByteArrayInputStream {

    public StringInputStream(final String string) {
        // A null string throws NullPointerException here.
        super(string.getBytes(Charset.defaultCharset()));
    }
}
