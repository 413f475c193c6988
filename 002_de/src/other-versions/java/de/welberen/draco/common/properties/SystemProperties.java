/*
 * Stores string values in JVM system properties in encrypted form and reads them back.
 * setEncryptedProperty serializes the string with Java object serialization, encrypts it with AES
 * under the static KEY and writes the ciphertext as uppercase hex. getEncryptedProperty reverses
 * each step in the opposite order. Both sides must use the same KEY and transformation, or reads
 * fail and return null.
 */
package de.welberen.draco.common.properties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class SystemProperties {
    
    private final static System.Logger LOG = System.getLogger(SystemProperties.class.getName());
    
    /**
     * Both methods share this key, so changing it makes previously stored values unreadable.
     */
    private static final byte[] KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    private SystemProperties() {    
    }
    
    public static String getEncryptedProperty(String key) {
        String result = null;
        final String userProperty = System.getProperty(key);

        if (userProperty != null && !userProperty.isEmpty()) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Each pair of hex characters becomes one byte, so "0AFF" yields 0x0A then 0xFF,
            // matching the %02X output of setEncryptedProperty.
            for (int i = 0; i < userProperty.length(); i += 2) {
                final int value = Integer.parseInt(userProperty.substring(i, i + 2), 16);
                baos.write(value);
            }

            try {
                final SecretKeySpec secretKey = new SecretKeySpec(KEY, "AES");
                final Cipher cipher = Cipher.getInstance("AES"); 
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                final byte[] data = cipher.doFinal(baos.toByteArray());
                final ByteArrayInputStream in = new ByteArrayInputStream(data);
                final ObjectInputStream ois = new ObjectInputStream(in);
                result = (String) ois.readObject();
            } catch ( NoSuchAlgorithmException | NoSuchPaddingException |
                    InvalidKeyException | IllegalBlockSizeException |
                    BadPaddingException |IOException |ClassNotFoundException ex) {
                // Any crypto or deserialization failure, such as a value not written by
                // setEncryptedProperty, yields null, the same result as a missing or empty
                // property.
                return null;
            }
        }
        return result;
    }
    
    public static void setEncryptedProperty(final String key, final String value) {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            // ObjectOutputStream adds a stream header and type data, which is why the reader uses
            // readObject and casts the result to String.
            oos.writeObject(value);
            oos.flush();

            final ByteArrayOutputStream temp = new ByteArrayOutputStream(10* 1024);
            final SecretKeySpec secretKey = new SecretKeySpec(KEY, "AES");
            final Cipher cipher = Cipher.getInstance("AES"); 
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            temp.write(cipher.doFinal(bos.toByteArray()));
            final byte[] byteArray = temp.toByteArray();
            final StringBuilder sb = new StringBuilder();
            for (byte b : byteArray) {
                // Two uppercase hex digits per byte keep leading zeros, so byte 0x05 becomes "05"
                // and the string is twice the ciphertext length.
                sb.append(String.format("%02X", b));
            }

            System.setProperty(key, sb.toString());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
            // Failures are only logged; the property stays unchanged and the caller gets no
            // signal.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }
}
