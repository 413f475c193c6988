/*
 * Wraps byte data in AES behind a two-byte 0xFF 0xFF header and unwraps it again with the same
 * key. encrypt emits the header followed by the ciphertext. decrypt reads a whole stream and
 * decrypts it only when both header bytes are present; otherwise it returns the bytes as read.
 * Each call builds its own Cipher, so the methods share nothing but constants.
 */
package de.welberen.draco.common.io;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class SecureReadWriter {
    private static final System.Logger LOG = System.getLogger(SecureReadWriter.class.getName());

    /**
     * Serves both as the key algorithm and as the Cipher transformation, so the provider's default
     * mode and padding for AES apply.
     */
    private static final String KEY_ALGORITHM = "AES";
    
    private static final int ENCRYPTED_MARKER = 0xFF;

    private SecureReadWriter() {
    }

    @SuppressFBWarnings(
            value = { "CIPHER_INTEGRITY", "ECB_MODE" },
            justification = "Required for backwards compatibility with the legacy encrypted file format. "
                    + "Existing deployments rely on AES/ECB/PKCS5Padding. "
                    + "Changing the cipher or mode would make previously encrypted data unreadable. "
                    + "New encryption should use AES/GCM, but this implementation is retained solely for legacy compatibility."
    )
    public static byte[] encrypt(final byte[] key, final ByteArrayOutputStream plain) throws BadPaddingException,
                                                                                             IllegalBlockSizeException,
                                                                                             InvalidKeyException,
                                                                                             NoSuchAlgorithmException,
                                                                                             NoSuchPaddingException,
                                                                                             IOException {
        final ByteArrayOutputStream result = new ByteArrayOutputStream(10240);
        // The key must have a valid AES length of 16, 24 or 32 bytes, or init throws
        // InvalidKeyException.
        final SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGORITHM);
        final Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // The whole buffer is encrypted in one doFinal, and padding makes the output a multiple of
        // 16 bytes.
        final byte[] encrypted = cipher.doFinal(plain.toByteArray());
        
        // The header precedes the ciphertext so decrypt can tell encrypted data from plain data.
        result.write(ENCRYPTED_MARKER);
        result.write(ENCRYPTED_MARKER);
        result.write(encrypted);

        return result.toByteArray();
    }

    @SuppressFBWarnings(
            value = { "CIPHER_INTEGRITY", "ECB_MODE" },
            justification = "Required for backwards compatibility with the legacy encrypted file format. "
                    + "Existing deployments rely on AES/ECB/PKCS5Padding. "
                    + "Changing the cipher or mode would make previously encrypted data unreadable. "
                    + "New encryption should use AES/GCM, but this implementation is retained solely for legacy compatibility."
    )
    public static byte[] decrypt(final byte[] key, final InputStream input) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        final byte[] buffer = new byte[10240];
        boolean encrypted = false;
        byte[] data = null;
        
        try {
            int first = input.read();

            if (first == -1) {
                // An empty stream yields an empty array and never reaches the cipher.
                return new byte[0];
            }

            final int second = input.read();

            if (second == -1) {
                // A one-byte stream is too short to hold the header, so it is returned unchanged.
                return new byte[] { (byte) first };
            }

            // Any input whose first two bytes are both 0xFF is handed to the cipher, whatever else
            // it contains.
            encrypted = (first == ENCRYPTED_MARKER && second == ENCRYPTED_MARKER);
            
            if (!encrypted) {
                // Without the header, the two probe bytes belong to the data and are kept.
                baos.write(first);
                baos.write(second);
            }

            int read;
            do {
                read = input.read(buffer);

                if (read > 0) {
                    baos.write(buffer, 0, read);
                }
            } while (read >= 0);
        } catch (IOException ioe) {
            // A read failure is logged rather than thrown, and the bytes read so far still go
            // through the finally block.
            LOG.log(System.Logger.Level.ERROR, ioe.getMessage(), ioe);
        } finally {
            // The finally block forms the result; after the early returns above it still runs, but
            // their arrays are what the caller gets.
            data = baos.toByteArray();

            if (encrypted) {
                final SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGORITHM);
                final Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                // Cipher failures propagate from here to the caller; a truncated or altered body
                // leads to IllegalBlockSizeException or BadPaddingException.
                data = cipher.doFinal(data);
            }
        }
        return data;
    }
}
