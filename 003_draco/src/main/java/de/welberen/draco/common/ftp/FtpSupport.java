/*
 * Static helpers that download, upload and delete one file on an FTP server named by an ftp URL
 * with user:password credentials, check those credentials, and build such URLs. Each operation
 * opens its own connection through createFTPClient, logs in with credentials URL-decoded from the
 * URL's user info, does one binary passive-mode transfer and disconnects in a finally block. The
 * enc argument serves both as the control-channel encoding and as the charset for URL-decoding
 * credentials, so a URL from createURL should be used with the same enc. A rejected login is
 * logged and raised as ConnectException.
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

public final class FtpSupport {

    private final static Logger LOG = Logger.getLogger(FtpSupport.class.getName());
    /**
     * Used for every connection: createFTPClient receives only url.getHost(), so a port written in
     * the URL is ignored.
     */
    public final static int FTP_PORT = 21;

    private FtpSupport() {
    }

    /**
     * Returns the whole remote file in memory. A URL without authority fails with ConnectException
     * before any connection, and a failed retrieval raises IOException carrying the server's reply
     * text.
     */
    public static byte[] read(final String urlPath, final String enc) throws ConnectException, IOException {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] data = new byte[0];
        final URL url = new URL(urlPath);
        if (null != url.getAuthority() && !url.getAuthority().isEmpty()) {
            FTPClient ftpClient = null;
            try {
                ftpClient = createFTPClient(url.getHost(), enc);
                if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
                    LOG.log(Level.SEVERE, "Invalid user or passwort");
                    throw new ConnectException();
                }

                // Binary type transfers bytes unchanged, and passive mode makes the client open
                // the data connection to the server.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                if (!ftpClient.retrieveFile(url.getFile(), os)) {
                    throw new IOException("Could not retrieve file: " + ftpClient.getReplyString());
                }
                ftpClient.logout();
                data = os.toByteArray();
            } finally {
                if (ftpClient != null) {
                    ftpClient.disconnect();
                }
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        } else {
            throw new ConnectException();
        }
        return data;
    }


    /**
     * Uploads the bytes to the URL's path with the same login and transfer settings as read;
     * unlike read, there is no authority check before connecting.
     */
    public static void write(final byte[] bytes, final String urlName, final String enc) throws EOFException, ConnectException, IOException {
        InputStream is = null;
        final URL url = new URL(urlName);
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
            if (ftpClient != null) {
                ftpClient.disconnect();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The boolean from deleteFile is not checked, so this returns normally whether or not the
     * server removed the file.
     */
    public static void delete(final String urlName, final String enc) throws IOException {
        final URL url = new URL(urlName);
        FTPClient ftpClient = null;
        try {
            ftpClient = createFTPClient(url.getHost(), enc);
            if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
                LOG.log(Level.SEVERE, "Invalid user or passwort");
                throw new ConnectException();
            }
            ftpClient.deleteFile(url.getFile());
        } finally {
            if (ftpClient != null) {
                ftpClient.disconnect();
            }
        }
    }

    public static boolean checkUserRights(final String urlName, final String enc) throws IOException {
        boolean isValid = false;
        int index = urlName.lastIndexOf('/');
        if (-1 != index) {
            final URL url = new URL(urlName.substring(0, index));
            final FTPClient ftpClient = createFTPClient(url.getHost(), enc);
            if (ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
                ftpClient.logout();
                isValid = true;
            }
            ftpClient.disconnect();
        }
        return isValid;
    }

    /**
     * Only user info with exactly two ':'-separated parts yields a user; "u", "u:p:x" or "u:"
     * (split drops the trailing empty part) give null. createURL encodes ':' as "%3A", so its URLs
     * keep exactly one separator.
     */
    private static String getUser(final URL url, final String enc) throws UnsupportedEncodingException {
        final String[] userInfo = url.getUserInfo().split(":");
        String user = null;
        if (userInfo.length == 2) {
            user = URLDecoder.decode(userInfo[0], enc);
        }
        return user;
    }

    /**
     * Same split rule as getUser, returning the decoded second part or null.
     */
    private static String getPassword(final URL url, final String enc) throws UnsupportedEncodingException {
        final String[] userInfo = url.getUserInfo().split(":");
        String pass = null;
        if (userInfo.length == 2) {
            pass = URLDecoder.decode(userInfo[1], enc);
        }
        return pass;
    }

    /**
     * The encoding is set before connect so the greeting and all commands use it. The returned
     * client is connected but not logged in, and the caller must disconnect it.
     */
    private static FTPClient createFTPClient(final String host, final String enc) throws IOException {
        final FTPClient ftpClient = new FTPClient();
        ftpClient.setControlEncoding(enc);
        ftpClient.connect(host, FTP_PORT);
        return ftpClient;
    }

    public static String createURL(final String host, final String user, final String pwd, final String file, final String enc) {
        final StringBuilder sb = new StringBuilder();
        sb.append("ftp://");
        try {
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
