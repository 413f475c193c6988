/*
 * Wraps byte data in AES encryption and reads it back. encrypt puts two 0xFF bytes before the
 * ciphertext. decrypt reads a whole stream and, only when those two marker bytes lead, drops them
 * and decrypts the rest; otherwise it returns the bytes as read. Both methods build a fresh cipher
 * from the given key on each call and share no state.
 */
package de.welberen.draco.common.io;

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

/**
 * Encrypt and decrypt data with AES; encrypted data starts with two 0xFF bytes
 */
public final class SecureReadWriter {

    private static final System.Logger LOG = System.getLogger(SecureReadWriter.class.getName());

    private SecureReadWriter() {
    }

    public static byte[] encrypt(final byte[] key, final ByteArrayOutputStream os) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        final ByteArrayOutputStream temp = new ByteArrayOutputStream(10 * 1024);
        final SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        // signal the file is encrypted
        temp.write(0xFF);
        // decrypt needs both 0xFF bytes to treat input as encrypted; the ciphertext follows
        // directly with no length field.
        temp.write(0xFF);
        // Encrypts the whole buffered content of os in one call; os itself is left as it was.
        temp.write(cipher.doFinal(os.toByteArray()));

        return temp.toByteArray();
    }

    public static byte[] decrypt(final byte[] key, final InputStream is) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // load file and decrypt it if necessarry
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1024);
        final byte[] buffer = new byte[1024 * 10];
        boolean encrypted = false;
        byte[] data = null;
        try {
            // Reading the first two bytes up front lets the marker be checked before the bulk
            // copy; read returns -1 at end of stream.
            final int b0 = is.read();
            final int b1 = is.read();
            if (b0 == 0xFF && b1 == 0xFF) {
                encrypted = true;
            } else {
                // skip end-of-stream markers of short inputs
                if (b0 >= 0) {
                    baos.write(b0);
                }
                if (b1 >= 0) {
                    baos.write(b1);
                }
            }

            int read = 0;
            do {
                read = is.read(buffer);

                // A read of zero bytes adds nothing but the loop goes on; only -1 ends it.
                if (read > 0) {
                    baos.write(buffer, 0, read);
                }

            } while (read >= 0);

        } catch (IOException ioe) {
            // An I/O error is logged, not thrown, so the method still returns whatever was read
            // before it.
            LOG.log(System.Logger.Level.ERROR, ioe.getMessage(), ioe);

        } finally {
            data = baos.toByteArray();
            // When the marker was seen, the remaining bytes are decrypted as one block, and a
            // cipher failure here propagates to the caller. E.g. FF FF followed by ciphertext
            // yields the plaintext, while an empty stream yields an empty array.
            if (encrypted) {
                final SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                final Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                data = cipher.doFinal(data);
            }
        }

        return data;
    }
}
