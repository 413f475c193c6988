/*
 * Collects characters written through the Writer API in a StringBuilder, either made here or
 * supplied by the caller so that writes land after text it already holds; getString copies out the
 * current contents.
 */
package de.welberen.draco.common.io;

import java.io.Writer;

/**
 * Writer that appends to a StringBuilder. Nothing is buffered, so flush and close do nothing and
 * the text can be read at any time.
 */
public class StringBuilderWriter extends Writer {

    private final StringBuilder builder;

    /**
     * Writes to a new, empty builder.
     */
    public StringBuilderWriter() {
        this(new StringBuilder());
    }

    /**
     * Appends to the given builder.
     */
    public StringBuilderWriter(final StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void write(final char[] cbuf, final int off, final int len) {
        builder.append(cbuf, off, len);
    }

    @Override
    public void write(final int c) {
        // The char cast keeps only the low 16 bits of c, as the Writer contract allows.
        builder.append((char) c);
    }

    @Override
    public void write(final String str, final int off, final int len) {
        // StringBuilder.append(CharSequence, start, end) takes an end index, so off plus len
        // converts the Writer's length: off 2 and len 3 append characters 2 to 4.
        builder.append(str, off, off + len);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    /**
     * Returns the text written so far.
     */
    public String getString() {
        return builder.toString();
    }
}
