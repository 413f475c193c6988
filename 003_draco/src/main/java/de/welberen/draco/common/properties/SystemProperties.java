/*
 * Keeps string values in JVM system properties in encrypted, hex-encoded form and reads them back.
 * setEncryptedProperty Java-serializes the string, encrypts it with AES under KEY_BYTES and stores
 * uppercase hex; getEncryptedProperty parses the hex, decrypts with the same key and
 * transformation, and deserializes. Both directions must share the key and the "AES"
 * transformation for a stored value to be read back.
 */
package de.welberen.draco.common.properties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class SystemProperties {

    private final static Logger LOG = Logger.getLogger(SystemProperties.class.getName());
    // placeholder key, 16 bytes for AES
    private final static byte[] KEY_BYTES = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private SystemProperties() {
    }

    /**
     * Returns null for an unset or empty property and for any value that fails to decrypt or
     * deserialize. The hex is read two characters per byte, e.g. "0AFF" gives 10 and 255; an odd
     * length or a non-hex character throws an unchecked exception from substring or parseInt,
     * which is not caught.
     */
    public static String getEncryptedProperty(final String key) {
        final String userProperty = System.getProperty(key);
        if (userProperty != null && !userProperty.isEmpty()) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int i = 0; i < userProperty.length(); i += 2) {
                final int value = Integer.parseInt(userProperty.substring(i, i + 2), 16);
                baos.write(value);
            }
            String result = null;
            try {
                final SecretKeySpec secretKey = new SecretKeySpec(KEY_BYTES, "AES");
                // "AES" without mode or padding takes the provider's defaults;
                // setEncryptedProperty uses the same string, so both sides agree.
                final Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                final byte[] doFinal = cipher.doFinal(baos.toByteArray());
                final ByteArrayInputStream in = new ByteArrayInputStream(doFinal);
                // The decrypted bytes are a Java serialization stream; a stored object that is not
                // a String fails the cast with ClassCastException, which is not caught here.
                final ObjectInputStream ois = new ObjectInputStream(in);
                result = (String) ois.readObject();
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IOException | ClassNotFoundException ex) {
                // a value that cannot be decrypted yields null
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Each ciphertext byte becomes two hex digits, e.g. byte -1 formats as "FF", so the stored
     * string is twice the ciphertext length and matches the two-character steps of
     * getEncryptedProperty. Any failure is logged and leaves the property unchanged.
     */
    public static void setEncryptedProperty(final String key, final String value) {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.flush();
            // 10240 is only the initial capacity; the stream grows for longer ciphertext.
            final ByteArrayOutputStream temp = new ByteArrayOutputStream(10240);
            final SecretKeySpec secretKey = new SecretKeySpec(KEY_BYTES, "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            temp.write(cipher.doFinal(bos.toByteArray()));
            final byte[] byteArray = temp.toByteArray();
            final StringBuilder sb = new StringBuilder();
            for (byte b : byteArray) {
                sb.append(String.format("%02X", b));
            }
            System.setProperty(key, sb.toString());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

}
