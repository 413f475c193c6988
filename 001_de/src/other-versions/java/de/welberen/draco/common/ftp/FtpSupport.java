/*
 * Static FTP helpers built on Apache Commons Net. read, write and delete each parse an ftp URL and
 * connect to its host on port 21 with the given control encoding. They log in with the user and
 * password decoded from the URL's user info, act on the URL's file path, and disconnect in a
 * finally block. createURL builds such a URL with encoded credentials, and checkUserRights only
 * tests whether a login to the URL's parent succeeds. enc names the charset for both the control
 * connection and the credential encoding.
 */
package de.welberen.draco.common.ftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Hilfsklasse zum Lesen, Schreiben und Löschen von Dateien per FTP.
 * <p>
 */
public final class FtpSupport {

  private static final Logger LOG = Logger.getLogger(FtpSupport.class.getName());
  public final static int FTP_PORT = 21;

  /**
   * private Konstruktor, da nur Methoden bereitgestellt werden.
   */
  private FtpSupport() {
  }

  /**
   * Read a File through a URL
   * <p>
   *
   * @param urlPath
   *
   * @return a byte[] with the file contents
   *
   * @throws ConnectException
   * @throws IOException
   */
  public static final byte[] read(String urlPath, String enc) throws ConnectException, IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] data = new byte[0];
    URL url = new URL(urlPath);

    // Without an authority there is no host to connect to, so the read fails with a
    // ConnectException before any client is created.
    if (null == url.getAuthority() || url.getAuthority().isEmpty()) {
      throw new ConnectException();
    }

    FTPClient ftpClient = null;

    try {
      ftpClient = createFTPClient(url.getHost(), enc);
      // login returns false when the server rejects the credentials. The ConnectException thrown
      // here still passes through finally, which disconnects.
      if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
        LOG.log(Level.SEVERE, "Invalid user or passwort");
        throw new ConnectException();
      }

      // Binary mode keeps the bytes unchanged. Passive mode makes the client open the data
      // connection to the server.
      ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
      ftpClient.enterLocalPassiveMode();
      if (!ftpClient.retrieveFile(url.getFile(), os)) {
        throw new IOException("Could not retrieve file: " + ftpClient.getReplyString());
      }

      ftpClient.logout();
      data = os.toByteArray();
    } finally {
      if (null != ftpClient) {
        ftpClient.disconnect();
      }
      try {
        os.close();
      } catch (IOException ex) {
        // Ignore
      }
    }

    return data;
  }

  public static final void write(byte[] bytes, String urlName, String enc) throws EOFException, ConnectException, IOException {
    InputStream is = null;
    URL url = new URL(urlName);
    FTPClient ftpClient = null;
    try {
      ftpClient = createFTPClient(url.getHost(), enc);
      if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
        LOG.log(Level.SEVERE, "Invalid user or passwort");
        throw new ConnectException();
      }

      is = new ByteArrayInputStream(bytes);

      ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
      ftpClient.enterLocalPassiveMode();
      if (!ftpClient.storeFile(url.getFile(), is)) {
        throw new IOException("Could not store file: " + ftpClient.getReplyString());
      }

      ftpClient.logout();
    } finally {
      if (null != ftpClient) {
        ftpClient.disconnect();
      }
      try {
        if (null != is) {
          is.close();
        }
      } catch (IOException ex) {
        // Ignore
      }
    }
  }

  public static final void delete(String urlName, String enc) throws IOException {
    URL url = new URL(urlName);
    FTPClient ftpClient = null;
    try {
      ftpClient = createFTPClient(url.getHost(), enc);
      if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
        LOG.log(Level.SEVERE, "Invalid user or passwort");
        throw new ConnectException();
      }

      ftpClient.deleteFile(url.getFile());
    } finally {
      if (null != ftpClient) {
        ftpClient.disconnect();
      }
    }
  }

  public static final boolean checkUserRights(String urlName, String enc) throws IOException {
    boolean isValid = false;
    int index = urlName.lastIndexOf('/');
    if (-1 != index) {
      URL url = new URL(urlName.substring(0, index));
      FTPClient ftpClient = createFTPClient(url.getHost(), enc);
      if (ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
        ftpClient.logout();
        isValid = true;
      }
      ftpClient.disconnect();
    }
    return isValid;
  }

  private static String getUser(final URL url, String enc) throws UnsupportedEncodingException {
    // User info such as "name:secret" splits into two parts; any other count gives null. An empty
    // password, "name:", splits into one part, so both user and password come back null. createURL
    // encodes a colon inside the credentials as %3A, so its user info has exactly one separator.
    final String[] userInfo = url.getUserInfo().split(":");
    if (userInfo.length == 2) {
      return URLDecoder.decode(userInfo[0], enc);
    }
    return null;
  }

  private static String getPassword(final URL url, String enc) throws UnsupportedEncodingException {
    final String[] userInfo = url.getUserInfo().split(":");
    if (userInfo.length == 2) {
      return URLDecoder.decode(userInfo[1], enc);
    }
    return null;
  }

  private static FTPClient createFTPClient(String host, String enc) throws IOException {
    FTPClient ftpClient = new FTPClient();
    ftpClient.setControlEncoding(enc);
    ftpClient.connect(host, FTP_PORT);
    return ftpClient;
  }

  public static final String createURL(String host, String user, String pwd, String file, String enc) {
    StringBuilder sb = new StringBuilder("ftp://");
    try {
      // Only the user name is trimmed; the password is encoded as given. Spaces become +, and
      // URLDecoder turns them back into spaces.
      final String ftpUser = URLEncoder.encode(user.trim(), enc);
      final String ftpPass = URLEncoder.encode(pwd, enc);

      sb.append(ftpUser);
      sb.append(":");
      sb.append(ftpPass);
      sb.append("@");
      sb.append(host);
      sb.append("/");
      sb.append(file);
    } catch (UnsupportedEncodingException ex) {
      LOG.log(Level.SEVERE, "createURL", ex);
    }
    return sb.toString();
  }
}
