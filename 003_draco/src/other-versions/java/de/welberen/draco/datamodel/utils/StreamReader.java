/*
 * Decodes the same little-endian field layout as CfgReader, but pulls bytes lazily from an
 * InputStream through an 8 KiB buffer instead of holding the whole input. Every consumed byte
 * decrements the size counter given at construction, and both size() and available() report that
 * counter. It tells how many announced bytes remain but does not limit reading, which continues
 * until the stream itself ends. End of stream and I/O failures surface from read() as
 * ConfigException EOF, while readByteArray returns what it could get.
 */
package de.welberen.draco.datamodel.utils;

import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A helper class (in the style of a <code>DataInputStream</code>) to read byte
 * array containing binary data from a stream by the given length.
 * <p>
 * This is very similar to the plain {@link CfgReader}.
 */
public class StreamReader {

    private static final Logger LOG = Logger.getLogger(StreamReader.class.getName());
 
    private final InputStream is;
    private final CharsetDecoder decoder;
    /**
     * Remaining announced byte count; it is not final because read() and readByteArray decrement
     * it.
     */
    private long size;
    /**
     * Refill buffer: index is the next position in it, and numberOfBytes is how many entries are
     * valid, or -1 once the stream reported its end.
     */
    private final byte[] buffer = new byte[8192];
    private int index;
    private int numberOfBytes = 0;

    public StreamReader(InputStream is, long size, Charset charset) {
        this.is   = is;
        this.size = size;
        this.decoder = charset.newDecoder();
    }

    public long size() {
        return size;
    }

    /**
     * Returns the indicated size reduced by the number of bytes read so far.
     *
     * @return                  the number of bytes available
     */
    public long available() {
        // Returns the same counter as size(), and both shrink as bytes are consumed; e.g. a size
        // of 100 reads 96 after one readInteger.
        return size;
    }

    /**
     * Reads a string from the stream.
     *
     * @param count             the maximum number of bytes to be read
     * @return                  the read string
     */
    public String readString(int count) throws ConfigException {
        return readString(count, 4);
    }

    /**
     * Reads a string from the stream.
     *
     * @param count             the maximum number of bytes to be read
     * @param junkData          the number of additional bytes to skip after
     *                          the <code>count</code> bytes
     * @return                  the read string
     */
    public String readString(int count, int junkData) throws ConfigException {
        try {
            boolean finished = false;
            byte[] data = new byte[count];
            int dataCount = 0;
            // Always consumes count + junkData bytes, even after the zero terminator, so following
            // fields stay aligned; the size counter drops by that full amount.
            for (int i = 0; i < count + junkData; i++) {
                int c = read();
                switch (c) {
                    case CfgError.EOF: throw new ConfigException(CfgError.EOF);
                    case 0:   finished = true; break;
                    default: {
                        if (!finished && i < count) {
                            data[i] = (byte)c;
                            dataCount++;
                        }
                        break;
                    }
                }
            }
            return decoder.decode(ByteBuffer.wrap(data, 0, dataCount)).toString();
        } catch (CharacterCodingException ex) {
            // A decoding failure is logged and null is returned instead of an exception.
            LOG.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Consumes bytes up to and including a newline or zero, at most count of them. Each byte
     * becomes a char directly, without the charset decoder.
     */
    public String readLine(int count) throws ConfigException {
        boolean finished = false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; !finished && i < count; i++) {
            int c = read();
            switch (c) {
                case CfgError.EOF: throw new ConfigException(CfgError.EOF);
                case '\n':
                case 0:   finished = true; break;
                default: {
                    if (!finished && i < count) {
                        sb.append((char)c);
                    }
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads a boolean from the stream. This is implemented using
     * {@link #readInteger()}.
     *
     * @return                  the read boolean
     */
    public boolean readBoolean() throws ConfigException {
        // Only bit 0 of the 4-byte value counts, so 2 reads as false.
        return 0 != (1 & readInteger());
    }

    /**
     * Reads a byte array of the size indicated.
     *
     * @param maxSize           the overall maximum length of the array
     * @return                  the read byte array, shorter than
     *                          <code>maxSize</code> if the stream ended early
     */
    public byte[] readByteArray(int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(maxSize);
        try {
            byte[] buffer = new byte[maxSize];
            int offset = 0;
            int read;
            do  {
                // Fills the local array from the shared buffer until maxSize bytes arrive or the
                // stream ends. For example, maxSize 100 with 60 bytes left yields 60 bytes, and
                // the next call's -1 stops the loop.
                read = readFromBuffer(buffer, offset, maxSize - offset);
                if (read >= 0) {
                    // Keeps the size counter in step with bulk reads, just as read() does for
                    // single bytes.
                    size -= read;
                    offset += read;
                }
            } while (offset < maxSize && read > 0);
        baos.write(buffer, 0, offset);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return baos.toByteArray();
    }

    /**
     * Reads a byte value from the stream.
     *
     * @return                  the read byte value
     */
    public synchronized int readByteValue() throws ConfigException {
        int b0 = read();
        return b0;
    }

    /**
     * Reads a 2-byte value from the stream.
     *
     * @return                  the read 2-byte value
     */
    public synchronized int read2ByteValue() throws ConfigException {
        int b0 = read();
        int b1 = read();
        // Little-endian; the result always lies between 0 and 65535.
        return b0 + (b1 << 8);
    }

    /**
     * Reads a 4-byte value from the stream. This is implemented using
     * {@link #readInteger()}.
     *
     * @return                  the read 4-byte value
     */
    public byte read4ByteValue() throws ConfigException {
        int intValue = readInteger();
        // Four bytes are consumed, and only the lowest is returned, as a signed byte.
        return (byte)(0xff & intValue);
    }

    /**
     * Reads a 4-byte integer value.
     * @return the read int
     */
    public synchronized int readInteger() throws ConfigException {
        int b0 = read();
        int b1 = read();
        int b2 = read();
        int b3 = read();
        // Little-endian; FF FF FF FF yields -1.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    /**
     * Arbeitet wie {@link #readInteger()} mit zusätzlichem Clipping.
     * @param minValue der Minimalwert
     * @param maxValue der Maximalwert
     * @return der gelesene Wert, geclipped auf <code>minValue</code> und
     *         <code>maxValue</code>
     * @throws {@link ConfigException} Falls ein Fehler beim Einlesen auftritt
     */
    public int readInteger(int minValue, int maxValue) throws ConfigException {
        // All four bytes are read before clamping; e.g. -5 with bounds 0 and 10 gives 0.
        return Math.min(maxValue, Math.max(minValue, readInteger()));
    }

    /**
     * Reads a long int value.
     * @return the read long
     */
    public synchronized long readLong() throws ConfigException {
        long b0 = read();
        long b1 = read();
        long b2 = read();
        long b3 = read();
        long b4 = read();
        long b5 = read();
        long b6 = read();
        long b7 = read();
        // The bytes are already longs before shifting, so the shifts by 32 and more keep their
        // bits.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24) +
               (b4 << 32) + (b5 << 40) + (b6 << 48) + (b7 << 56);
    }

    /**
     * Reads an enumeration from the stream. A negative value will cause an
     * exception, a value not below <code>maxEnum</code> is replaced by 0.
     * Otherwise, the value is directly used as an index to choose one of the
     * enumeration elements.
     *
     * @param maxEnum           the number of values enumerated
     * @return                  the read enumeration index
     */
    public int readEnum(int maxEnum) throws ConfigException {
        int value = readInteger();
        if (value < 0) {
            throw new ConfigException(CfgError.ENUM);
        }
        // Values at or above maxEnum fall back to 0; for maxEnum of at least 1 the result lies in
        // 0 to maxEnum - 1.
        if (value >= maxEnum) {
            value = 0;
        }
        return Math.min(Math.max(0, value), maxEnum - 1);
    }

    /**
     * Reads the next byte from the stream.
     *
     * @return                  the next byte
     * @throws ConfigException if EOF is reached or reading fails
     */
    private int read() throws ConfigException {
        try {
            // A negative return means the stream ended. An IOException is reported as EOF too,
            // without the cause attached.
            int read = readFromBuffer();
            if (read < 0) {
                throw new ConfigException(CfgError.EOF);
            }
            // Only consumed bytes reduce the announced size.
            size--;
            return 0xff & read;
        } catch (IOException ex) {
            throw new ConfigException(CfgError.EOF);
        }
    }

    private int readFromBuffer() throws IOException {
        // Refills only when every buffered byte was handed out. After the stream ended,
        // numberOfBytes is -1, so each further call asks the stream again.
        if (index >= numberOfBytes) {
            index = 0;
            numberOfBytes = is.read(buffer);
        }
        if (numberOfBytes == -1) {
            return -1;
        }
        // Masking gives 0 to 255, so a stored FF is not mistaken for the -1 end marker.
        return buffer[index++] & 0xff;
    }

    /**
     * Behaves like InputStream.read(byte[], int, int): it checks the arguments and returns -1 only
     * when not even the first byte is available. Otherwise it returns the number copied, which may
     * be less than len if the stream ends.
     */
    private int readFromBuffer(byte b[], int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }

        int c = readFromBuffer();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte)c;

        int i = 1;
        // An IOException after the first byte ends the copy quietly, and the count of bytes copied
        // so far is returned.
        try {
            for (; i < len ; i++) {
                c = readFromBuffer();
                if (c == -1) {
                    break;
                }
                b[off + i] = (byte)c;
            }
        } catch (IOException ee) {
        }
        return i;
    }
}
