/*
 * Holds a configuration in a ConfigData container and moves it between memory, local files and an
 * FTP server. Reading takes the whole content, derives the file version from its exact byte count
 * and, unless only the version is wanted, parses it with CfgReader. Writing always serializes with
 * CfgWriter into memory first and only then stores the bytes. Every read ends in a commit,
 * preceded by a rollback of configData when it failed. ConfigData shares this model's property
 * change support, so listeners registered here receive its events. configSysUrl, set by
 * setConfigUrl or by reading a config.sys URL, lets later server calls reuse its login and host.
 */
package de.welberen.draco.major.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;
import de.welberen.draco.major.datamodel.utils.CfgReader;
import de.welberen.draco.major.datamodel.utils.CfgWriter;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class MajorConfigDataModel extends DefaultCommitRollback implements ConfigDataModel, MajorConstants {

    /**
     * Logging
     */
    private final static Logger LOG = Logger.getLogger(MajorConfigDataModel.class.toString());
    /**
     * Current file version
     */
    public final static FileVersion CURRENT_FILE_VERSION = FileVersion.SYS_37;
    public final static String CONFIG_NAME_DEFAULT = "default.sys";
    public final static String CONFIG_NAME_CONFIG = "config.sys";
    /**
     * CONFIG_NAME_DEFAULT is also entry 0, followed by config01.sys to config08.sys, nine names in
     * all. CONFIG_NAME_CONFIG is not in the array.
     */
    public final static String[] CONFIG_NAMES = {
        CONFIG_NAME_DEFAULT,
        "config01.sys",
        "config02.sys",
        "config03.sys",
        "config04.sys",
        "config05.sys",
        "config06.sys",
        "config07.sys",
        "config08.sys",};
    /**
     * Created with this model as event source and handed to ConfigData in the constructor. Events
     * from the data and the listener methods below therefore go through one support object.
     */
    private final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);

    protected final CustomPropertyChangeSupport getChangeSupport() {
        return pcs;
    }

    @Override
    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * A null array registers nothing. Otherwise each name is registered on its own through the
     * single-name overload; Java monitors are reentrant, so that nested synchronized call does not
     * block.
     */
    @Override
    public synchronized void addPropertyChangeListener(final String[] propertyNames, final PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public synchronized void addPropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Mirrors the array registration overload: a null array removes nothing, and each name is
     * passed to the single-name removal.
     */
    @Override
    public synchronized void removePropertyChangeListener(final String[] propertyNames, final PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public synchronized void removePropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public synchronized void removePropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }
    private final ConfigData configData;
    /**
     * Remembered configuration URL. When a server call gives a host without '@', getServerUrl
     * takes this URL's directory part, login included.
     */
    private String configSysUrl;

    public ConfigData getConfigData() {
        return configData;
    }

    public void initWithDefaults() {
        configData.initWithDefaults();
    }

    /**
     * configData is assigned before initCommitRollback runs; getDependentCommitRollbacks returns
     * that field.
     */
    public MajorConfigDataModel() {
        super();
        configData = new ConfigData(pcs);
        initCommitRollback();
    }

    public void setConfigUrl(final String url) {
        this.configSysUrl = url;
    }

    public String getConfigUrl() {
        return this.configSysUrl;
    }

    @Override
    public void readFile(final String fileName) throws ConfigException {
        InputStream is = null;
        boolean success = false;
        // A null or empty name fails with code -3 before any stream is opened. Because this throw
        // lies outside the try, the commit-or-rollback in the finally block does not run.
        if (null == fileName || fileName.isEmpty()) {
            throw new ConfigException(-3);
        } else {
            final File f = new File(fileName);

            try {
                is = new FileInputStream(f);
                // The first pass reads the file into an array whose length alone decides the
                // version. No parsing happens here.
                final byte[] bytes = CfgReader.secureReadAll(is, null);
                if (bytes.length > Integer.MAX_VALUE) {
                    throw new ConfigException(-1);
                }
                // FileSize.valueOf maps the exact length to a size constant. A length that falls
                // to the default branch ends in code -1, and no version 32 size is accepted.
                switch (FileSize.valueOf(bytes.length)) {
                    case CONFIGFILE_31_SIZE:
                        configData.setFileVersion(FileVersion.SYS_31);
                        break;
                    case CONFIGFILE_33_SIZE:
                        configData.setFileVersion(FileVersion.SYS_33);
                        break;
                    case CONFIGFILE_34_SIZE:
                        configData.setFileVersion(FileVersion.SYS_34);
                        break;
                    case CONFIGFILE_35_SIZE:
                        configData.setFileVersion(FileVersion.SYS_35);
                        break;
                    case CONFIGFILE_36_SIZE:
                        configData.setFileVersion(FileVersion.SYS_36);
                        break;
                    case CONFIGFILE_37_SIZE:
                        configData.setFileVersion(FileVersion.SYS_37);
                        break;
                    default:
                        throw new ConfigException(-1);
                }
                is = new FileInputStream(f);
                configData.read(new CfgReader(is, true));
                success = true;
            } catch (final IOException ioe) {
                throw new ConfigException(-7, ioe);
            } finally {
                // On success the parsed state is committed as the new baseline. On any failure
                // configData is first rolled back to its last committed state and then committed,
                // so a half-read file leaves no pending changes.
                if (success) {
                    commit(Threshold.ALL);
                } else {
                    configData.rollback(Threshold.ALL);
                    commit(Threshold.ALL);
                }
                if (null != is) {
                    try {
                        is.close();
                    } catch (final IOException ioe) {
                        LOG.log(Level.ALL, null, ioe);
                    }
                }
            }
        }
    }

    /**
     * Shared by readFTP(String) and readServerFile. With onlyVersion true the file is downloaded
     * and sized, but configData.read is skipped, so only the file version changes.
     */
    private void readFTP(final String ftpName, final boolean onlyVersion) throws ConfigException {
        InputStream is = null;
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        boolean success = false;
        if (ftpName.endsWith("config.sys")) {
            configSysUrl = ftpName;
        }
        try {
            final URL url = new URL(ftpName);
            // A URL without an authority part, such as ftp:/config.sys, throws ConnectException,
            // which the IOException handler turns into code -7.
            if (null == url.getAuthority() || url.getAuthority().isEmpty()) {
                throw new ConnectException();
            }
            final FTPClient ftpClient = new FTPClient();
            final CfgReader reader;
            try {
            ftpClient.connect(url.getHost(), FTP_PORT);
            // The connection is already open when getUser and getPassword run. Either one throws
            // code -12 when the URL carries no user:password pair, and the inner finally then
            // disconnects.
            if (!ftpClient.login(getUser(url), getPassword(url))) {
                throw new ConfigException(-12);
            }
            // Binary mode keeps the configuration bytes unchanged in transfer, and passive mode
            // makes the client open the data connection. Both are set after login and before
            // retrieveFile.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            ftpClient.retrieveFile(url.getFile(), os);
            ftpClient.logout();
            is = new ByteArrayInputStream(os.toByteArray());
            // The whole download sits in memory. The reader is given a limit one byte above
            // CONFIGFILE_MAX_SIZE.
            reader = new CfgReader(is, FileSize.CONFIGFILE_MAX_SIZE.size() + 1, true);
            } finally {
                // Streams are closed and the client disconnected whether or not the transfer
                // worked; errors from close are ignored here.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ioe) {
                }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ioe) {
                }
                ftpClient.disconnect();
            }
            if (reader==null) {
                throw new ConfigException(1);
            }
            // Applies the same size-to-version mapping as readFile, using the number of bytes the
            // reader holds.
            int size = reader.size();
            switch (FileSize.valueOf(size)) {
                case CONFIGFILE_31_SIZE:
                    configData.setFileVersion(FileVersion.SYS_31);
                    break;
                case CONFIGFILE_33_SIZE:
                    configData.setFileVersion(FileVersion.SYS_33);
                    break;
                case CONFIGFILE_34_SIZE:
                    configData.setFileVersion(FileVersion.SYS_34);
                    break;
                case CONFIGFILE_35_SIZE:
                    configData.setFileVersion(FileVersion.SYS_35);
                    break;
                case CONFIGFILE_36_SIZE:
                    configData.setFileVersion(FileVersion.SYS_36);
                    break;
                case CONFIGFILE_37_SIZE:
                    configData.setFileVersion(FileVersion.SYS_37);
                    break;
                default:
                    throw new ConfigException(-1);
            }
            if (!onlyVersion) {
                configData.read(reader);
            }
            success = true;
        } catch (final IOException ioe) {
            throw new ConfigException(-7, ioe);
        } catch (final Throwable throwable) {
            // A ConfigException reaching this handler is rethrown unchanged. Any other Throwable,
            // runtime errors included, is wrapped with code -666.
            if (throwable instanceof ConfigException) {
                throw (ConfigException) throwable;
            }
            throw new ConfigException(-666, throwable);
        } finally {
            // Uses the same commit-or-rollback ending as readFile, so a version-only read also
            // commits.
            if (success) {
                commit(Threshold.ALL);
            } else {
                configData.rollback(Threshold.ALL);
                commit(Threshold.ALL);
            }
            if (null != is) {
                try {
                    is.close();
                } catch (final IOException ioe) {
                    LOG.log(Level.ALL, null, ioe);
                }
            }
        }
    }

    /**
     * Full read: the downloaded file is parsed into configData, not only sized.
     */
    public void readFTP(final String ftpName) throws ConfigException {
        readFTP(ftpName, false);
    }

    @Override
    public void writeFile(final String fileName) throws ConfigException {
        ByteArrayOutputStream os = null;
        OutputStream fos = null;
        try {
            // 10 KiB is only the starting capacity; the buffer grows as the writer needs.
            os = new ByteArrayOutputStream(10 * 1024);
            configData.write(new CfgWriter(os));
            // The file is opened, and so truncated, only after serialization succeeded.
            fos = new FileOutputStream(fileName);
            // Encryption is the default. Only the property text true, in any letter case, writes
            // plain bytes; an unset property reads as false.
            final String property = System.getProperty("ConfigFilesUnencrypted");
            if (Boolean.valueOf(property)) {
                fos.write(os.toByteArray());
            } else {
                fos.write(CfgWriter.encrypt(os));
            }
        } catch (final IOException ioe) {
            throw new ConfigException(-7, ioe);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (final IOException ioe) {
                    LOG.log(Level.SEVERE, null, ioe);
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (final IOException ioe) {
                    LOG.log(Level.ALL, ioe.getMessage());
                }
            }
        }
    }

    /**
     * Uploads the CfgWriter output as it is. Unlike writeFile, it never calls CfgWriter.encrypt
     * and ignores the ConfigFilesUnencrypted property.
     */
    public void writeFTP(final String urlName) throws ConfigException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        configData.write(new CfgWriter(os));
        // Closing a ByteArrayOutputStream leaves its content intact, so toByteArray below still
        // returns the full serialized data.
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException ex) {
            throw new ConfigException(1, ex);
        }
        InputStream is = null;
        try {
            URL url = new URL(urlName);
            FTPClient ftpClient = new FTPClient();
            try {
                ftpClient.connect(url.getHost(), FTP_PORT);
                if (!ftpClient.login(getUser(url), getPassword(url))) {
                    throw new ConfigException(-12);
                }
                is = new ByteArrayInputStream(os.toByteArray());
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                // storeFile reports failure by returning false. That result is turned into an
                // IOException carrying the server reply, which the last handler maps to code 1.
                if (!ftpClient.storeFile(url.getFile(), is)) {
                    throw new IOException(ftpClient.getReplyString());
                }
                ftpClient.logout();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ioe) {
                }
                ftpClient.disconnect();
            }
        } catch (MalformedURLException ex) {
            // Handlers run from most specific to least: MalformedURLException and ConnectException
            // give -7, EOFException gives -1, and any other IOException gives 1. Placed after the
            // IOException handler, they would not compile as reachable.
            throw new ConfigException(-7, ex);
        } catch (EOFException ex) {
            throw new ConfigException(-1, ex);
        } catch (ConnectException ex) {
            throw new ConfigException(-7, ex);
        } catch (IOException ex) {
            throw new ConfigException(1, ex);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (final IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }
    }

    public boolean checkUserRights(String urlName) throws ConfigException {
        int index = urlName.lastIndexOf('/');
        if (-1 != index) {
            try {
                final URL url = new URL(urlName.substring(0, index));
                final FTPClient ftpClient = new FTPClient();
                ftpClient.connect(url.getHost(), FTP_PORT);
                if (!ftpClient.login(getUser(url), getPassword(url))) {
                    throw new ConfigException(-12);
                }
                ftpClient.logout();
                ftpClient.disconnect();
                return true;
            } catch (NoRouteToHostException ex) {
                // Unreachable hosts and refused connections give -7. Any other IOException,
                // MalformedURLException included, is reported as a rights problem with -12.
                throw new ConfigException(-7, ex);
            } catch (ConnectException ex) {
                throw new ConfigException(-7, ex);
            } catch (IOException ex) {
                throw new ConfigException(-12, ex);
            }
        } else {
            // A name with no slash at all cannot be cut into a URL and fails with -7.
            throw new ConfigException(-7);
        }
    }

    /**
     * Texts in major configuration files are ISO-8859-1.
     */
    @Override
    public Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }

    /**
     * Reads the file from the FTP server of the switch. hostname may carry the login as
     * "user:password@host". With readAll false only the file version is taken.
     */
    @Override
    public void readServerFile(final String hostname, final String path, final String file, final boolean readAll) throws ConfigException {
        // readAll false becomes onlyVersion true, so a version-only request never parses the
        // content.
        readFTP(getServerUrl(hostname, path, file), !readAll);
    }

    /**
     * Writes the configuration as file to the FTP server of the switch; see readServerFile.
     */
    @Override
    public void writeServerFile(final String hostname, final String path, final String file) throws ConfigException {
        writeFTP(getServerUrl(hostname, path, file));
    }

    private String getServerUrl(final String hostname, final String path, final String file) {
        // The files of the major switch lie in the root of its FTP server: a host given without
        // login uses the login and server of the configuration URL, when one is set.
        if (hostname.indexOf('@') < 0 && null != configSysUrl) {
            return configSysUrl.substring(0, configSysUrl.lastIndexOf('/') + 1) + file;
        }
        final StringBuilder url = new StringBuilder("ftp://").append(hostname).append('/');
        if (null != path && !path.isEmpty()) {
            url.append(path.startsWith("/") ? path.substring(1) : path);
            if (!path.endsWith("/")) {
                url.append('/');
            }
        }
        return url.append(file).toString();
    }

    /**
     * Removes all property change listeners; the configuration data is kept.
     */
    @Override
    public void clear() {
        for (final PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
            pcs.removePropertyChangeListener(listener);
        }
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // configData is the only dependent reported to DefaultCommitRollback.
        return Collections.singletonList(configData);
    }

    @Override
    public Threshold getUIThreshold() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The user info must split on ':' into exactly two parts. user:pw works; user:a:b gives three
     * parts and user: gives one, because split drops trailing empty strings, and both fail with
     * -12.
     */
    protected String getUser(URL url) throws ConfigException {
        // URLs without credentials are treated like malformed credentials
        if (null == url.getUserInfo()) {
            throw new ConfigException(-12);
        }
        String[] userInfo = url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            try {
                // Percent escapes are decoded as UTF-8, so p%40ss yields p@ss, and a plus sign
                // becomes a space.
                return URLDecoder.decode(userInfo[0], "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new ConfigException(-12);
            }
        } else {
            throw new ConfigException(-12);
        }
    }

    protected String getPassword(URL url) throws ConfigException {
        // URLs without credentials are treated like malformed credentials
        if (null == url.getUserInfo()) {
            throw new ConfigException(-12);
        }
        String[] userInfo = url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            try {
                // Same rules as getUser, applied to the second part. An empty password cannot
                // pass, because user: splits into a single part.
                return URLDecoder.decode(userInfo[1], "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new ConfigException(-12);
            }
        } else {
            throw new ConfigException(-12);
        }
    }
}
