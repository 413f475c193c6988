/*
 * Makes a byte array usable as a map key: the array is copied on the way in and on the way out,
 * and equality and hash code follow its contents.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import java.util.Arrays;

/**
 * Wraps a byte array (a request or response header) so that it can serve as a map key: byte arrays
 * themselves compare by identity, a BytesKey compares by content.
 */
public final class BytesKey {

    private final byte[] bytes;

    public BytesKey(final byte[] bytes) {
        // A null array becomes an empty one. The copy keeps later changes to the caller's array
        // from altering the hash code of a key that is already in a map.
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BytesKey)) {
            return false;
        }
        return Arrays.equals(bytes, ((BytesKey) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Each byte is written as two lowercase hex digits, with a space between bytes; a byte 10
        // followed by a byte -1 prints as "0a ff".
        for (final byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
