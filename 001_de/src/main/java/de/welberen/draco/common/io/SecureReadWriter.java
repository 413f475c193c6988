/*
 * Provides a pair of static helpers that put an optional AES layer around data. encrypt prefixes
 * the cipher output with two 0xff marker bytes. decrypt checks for that marker to decide whether
 * to decrypt the rest of the stream or return it unchanged. Both sides must use the same key
 * bytes, and the key length must be one AES accepts.
 */
package de.welberen.draco.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Klasse zum verschlüsselten Schreiben und zum Lesen von Daten.
 * <p>
 */
public final class SecureReadWriter {

  /**
   * private Konstruktor, da nur Methoden bereitgestellt werden.
   */
  private SecureReadWriter() {
  }

  /**
   * Encrypts everything currently in os in one doFinal call. The result is the marker 0xff 0xff
   * followed by the ciphertext, which is the layout decrypt expects.
   */
  public static byte[] encrypt(final byte[] key, final ByteArrayOutputStream os) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
    ByteArrayOutputStream temp = new ByteArrayOutputStream(10240);
    SecretKeySpec s = new SecretKeySpec(key, "AES");
    Cipher c = Cipher.getInstance("AES");
    c.init(Cipher.ENCRYPT_MODE, s);
    temp.write(0xff);
    temp.write(0xff);
    temp.write(c.doFinal(os.toByteArray()));
    return temp.toByteArray();
  }

  public static byte[] decrypt(final byte[] key, final InputStream is) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

    // initialization ...
    ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
    byte[] buffer = new byte[10240];
    int read;
    boolean encrypted = false;
    byte[] data = null;

    try {

      // read all data
      // ... first two bytes 0xff 0xff mark encrypted data
      // and are not part of the payload
      int b0 = is.read();
      int b1 = is.read();
      // Only the exact pair 0xff 0xff counts as a marker. For input 01 02 03 the two bytes are
      // kept and all three bytes come back unchanged.
      if (b0 == 0xff && b1 == 0xff) {
        encrypted = true;
      } else {
        baos.write(b0);
        baos.write(b1);
      }
      // Reads to the end of the stream. Zero-length reads are skipped, and only -1 ends the loop.
      while ((read = is.read(buffer)) >= 0) {
        if (read > 0) {
          baos.write(buffer, 0, read);
        }
      }
    } catch (IOException ioe) {
      Logger.getLogger(SecureReadWriter.class.toString()).log(Level.SEVERE, ioe.getMessage(), ioe);
      // Clearing the flag stops the finally block from decrypting the partial buffer before the
      // exception propagates.
      encrypted = false;
      throw new UncheckedIOException(ioe);
    } finally {
      // return data
      data = baos.toByteArray();
      // do we have to decrypt ...
      if (encrypted == true) {
        // .. than do it with aes cypher
        SecretKeySpec s = new SecretKeySpec(key, "AES");
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, s);
        data = c.doFinal(data);
      }

    }

    return data;
  }
}
