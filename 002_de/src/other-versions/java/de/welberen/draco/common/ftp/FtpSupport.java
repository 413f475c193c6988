/*
 * Static helpers that read, write and delete a single file over FTP, given an ftp URL whose user
 * info holds a URL-encoded user and password. Each public call opens its own connection through
 * createFTPClient on the default FTP port, so any port in the URL is ignored. It logs in with the
 * credentials decoded by getUser and getPassword, does its one transfer and disconnects in a
 * finally block. createURL builds URLs in the form these methods parse, and the enc used there
 * must be passed again for decoding; no connection or state is kept between calls.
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

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public final class FtpSupport {

    private static final System.Logger LOG = System.getLogger(FtpSupport.class.getName());
    /**
     * Every connection uses this port, whatever port the URL names.
     */
    public static final int FTP_PORT = FTP.DEFAULT_PORT;

    private FtpSupport() {}

    /**
     * Read data from URL
     *
     * @param urlPath
     * @param enc
     * @return
     * @throws ConnectException
     * @throws IOException
     */
    public static byte[] read(final String urlPath, final String enc) throws ConnectException, IOException {

        // first create an OutputStream, then create the URL object
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Never returned as it is: every path that skips the assignment below ends in an
        // exception.
        byte[] data = new byte[0];

        final URL url = new URL(urlPath);
        if (null == url.getAuthority() || url.getAuthority().isEmpty()) {
            throw new ConnectException();
        }

        FTPClient ftpClient = null;
        try {
            // From here on any failure still reaches the finally block, which disconnects the
            // client once it exists.
            ftpClient = createFTPClient(url.getHost(), enc);

            // exec login process on the server
            if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
                LOG.log(System.Logger.Level.ERROR, "Invalid user or passwort");
                throw new ConnectException();
            }

            // Binary mode keeps the bytes unchanged, with no line-ending conversion; passive mode
            // is set after connect because commons-net resets the data connection mode on every
            // connect.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            // url.getFile() is the path with any query string and serves as the remote name; on
            // refusal the server's last reply goes into the exception message.
            if (!ftpClient.retrieveFile(url.getFile(), os)) {
                throw new IOException("Could not retrieve file: " + ftpClient.getReplyString());
            }
            ftpClient.logout();

            data = os.toByteArray();
        } finally {
            if (ftpClient != null) {
                // Runs on success and failure alike; after a successful logout it only closes the
                // connection.
                ftpClient.disconnect();
            }
            try {
                os.close();
            } catch (IOException ignored) {
            }
        }
        return data;
    }

    /**
     * Write data to URL
     *
     * @param bytes
     * @param urlName
     * @param enc
     * @throws EOFException
     * @throws ConnectException
     * @throws IOException
     */
    public static void write(final byte[] bytes, final String urlName, final String enc) throws EOFException, ConnectException, IOException {

        InputStream is = null;
        final URL url = new URL(urlName);

        FTPClient ftpClient = null;
        try {
            // Same sequence as read, but it sends the whole byte array from an in-memory stream,
            // and a URL without authority is not rejected up front.
            ftpClient = createFTPClient(url.getHost(), enc);

            // exec login process on the server
            if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
                LOG.log(System.Logger.Level.ERROR, "Invalid user or passwort");
                throw new ConnectException();
            }

            is = new ByteArrayInputStream(bytes);

            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.storeFile(url.getFile(), is)) {
                // A refused store surfaces as an IOException carrying the server's reply text.
                throw new IOException("Could not store file: " + ftpClient.getReplyString());
            }
            ftpClient.logout();

        } finally {
            if (ftpClient != null) {
                ftpClient.disconnect();
            }
            // close streams
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * delete single files  
     * 
     * @param urlName
     * @param enc
     * @throws IOException 
     */    
    public static void delete(final String urlName, final String enc) throws IOException {

        final URL url = new URL(urlName);

        FTPClient ftpClient = null;
        try {
            // Only connects and logs in like the others; the boolean result of deleteFile below is
            // discarded, so a delete the server refuses raises no exception, and the client
            // disconnects without a logout.
            ftpClient = createFTPClient(url.getHost(), enc);

            // exec login process on the server
            if (!ftpClient.login(getUser(url, enc), getPassword(url, enc))) {
                LOG.log(System.Logger.Level.ERROR, "Invalid user or passwort");
                throw new ConnectException();
            }

            // delete file
            ftpClient.deleteFile(url.getFile());

        } finally {
            if (ftpClient != null) {
                ftpClient.disconnect();
            }
        }
    }

    /**
     * check whether the user given in urlName can log in on the server
     * 
     * @param urlName
     * @param enc
     * @return
     * @throws IOException 
     */
    public static boolean checkUserRights(final String urlName, final String enc) throws IOException {

        boolean isValid = false;

        final int index = urlName.lastIndexOf('/');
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

    /**
     * Splits the user info at ':' and decodes the first part; "bob:p%40ss" gives "bob". Any other
     * part count, such as a user without a password, gives null. createURL encodes a ':' in the
     * password as %3A, so its URLs always split into two parts.
     */
    private static String getUser(final URL url, final String enc) throws UnsupportedEncodingException {
        final String[] userInfo = url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            return URLDecoder.decode(userInfo[0], enc);
        } else {
            return null;
        }
    }

    /**
     * Same split as getUser, returning the decoded second part, "p@ss" in that example.
     */
    private static String getPassword(final URL url, final String enc) throws UnsupportedEncodingException {
        final String[] userInfo = url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            return URLDecoder.decode(userInfo[1], enc);
        } else {
            return null;
        }
    }

    /**
     * The control encoding is set before connecting so that commands and replies, the login
     * included, use enc. The client comes back connected but not logged in, and the caller must
     * disconnect it.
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
            LOG.log(System.Logger.Level.ERROR, "createURL", ex);
        }

        return sb.toString();
    }
}
