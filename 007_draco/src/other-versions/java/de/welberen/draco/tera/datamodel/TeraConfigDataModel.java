/*
 * Holds one configuration (a ConfigData wired to its ConfigDataManager) and moves it between
 * memory, local files, FTP URLs and a separate switch-macro file format. Every configuration load
 * ends in readData, which fires a loading event before parsing and a loaded or failed event
 * afterwards, and then commits or rolls back the model's commit-rollback state. Saves serialize
 * through CfgWriter and then commit the ConfigData. All FTP access shares createFTPClient, getUser
 * and getPassword, which take the host and credentials from the URL. Listener registration
 * forwards to the CustomPropertyChangeSupport that ConfigData also receives and fires through.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Extends DefaultCommitRollback so the whole model can be committed or rolled back as one unit,
 * with dataManager reported as its dependent.
 */
public class TeraConfigDataModel extends DefaultCommitRollback implements ConfigDataModel {
    private static final Logger LOG = Logger.getLogger(TeraConfigDataModel.class.toString());
    /**
     * Names of the events readData fires, each with old value null and new value Boolean.TRUE:
     * LOADING before parsing, then either LOADED or FAILED.
     */
    public static final String PROPERTY_CONFIGDATA_LOADED = "ConfigDataModel.configdata.loading";
    public static final String PROPERTY_CONFIGDATA_LOADING = "ConfigDataModel.configdata.loaded";
    public static final String PROPERTY_CONFIGDATA_FAILED = "ConfigDataModel.configdata.failed";

    private final CustomPropertyChangeSupport pcs;
    private final ConfigDataManager dataManager;
    private final ConfigData configData;
    /**
     * Copied into ConfigData at the start of every readData, so a change only takes effect on the
     * next load; starts as true.
     */
    private boolean verbose;

    public TeraConfigDataModel() {
        pcs = new CustomPropertyChangeSupport(this);
        dataManager = new ConfigDataManager();
        // ConfigData is built with the shared change support and the manager, and the manager gets
        // the ConfigData back on the next line; both links exist before initCommitRollback runs on
        // the finished fields.
        configData = new ConfigData(pcs, dataManager);
        verbose = true;
        dataManager.setConfigData(configData);
        initCommitRollback();
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Lets subclasses fire events through the same support object that ConfigData and the
     * registered listeners use.
     */
    protected final CustomPropertyChangeSupport getChangeSupport() {
        return pcs;
    }

    public final ConfigDataManager getConfigDataManager() {
        return dataManager;
    }

    public final ConfigMetaData getConfigMetaData() {
        return configData.getConfigMetaData();
    }

    @Override
    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public final synchronized void addPropertyChangeListener(String[] propertyNames, PropertyChangeListener listener) {
        // A null array registers nothing; each name is added separately through the single-name
        // overload.
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public final synchronized void removePropertyChangeListener(String[] propertyNames, PropertyChangeListener listener) {
        // A null array removes nothing; each name is removed separately through the single-name
        // overload.
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void removePropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public final ConfigData getConfigData() {
        return configData;
    }

    /**
     * Only delegates to configData; this class fires no load events and does no commit here.
     */
    public void initDefaults() {
        configData.initDefaults();
    }

    @Override
    public final void readFile(final String fileName) throws ConfigException {
        // Null or empty names fail with code -3 before any file is opened; an IOException from
        // opening or parsing becomes code -7, and a failed close is only logged.
        if (null == fileName || fileName.isEmpty()) {
            throw new ConfigException(-3);
        }

        InputStream is = null;
        try {
            is = new FileInputStream(fileName);
            // Parsing runs inside readData, so the load events and the commit-or-rollback step
            // apply to file loads too.
            readData(is, ConfigData.IOMode.Available);
        } catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, null, ioe);
                }
            }
        }
    }

    /**
     * Downloads the whole remote file into the memory buffer os before parsing starts; the parse
     * then reads from a byte-array copy of it.
     */
    private void readFTP(String urlPath, ConfigData.IOMode readMode) throws ConfigException {
        InputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            URL url = new URL(urlPath);
            // A URL with no authority, such as ftp:/cfg.dat, throws ConnectException, which the
            // outer IOException handler turns into code -7.
            if (null == url.getAuthority() || url.getAuthority().isEmpty()) {
                throw new ConnectException();
            }

            try {
                FTPClient ftpClient = createFTPClient(url.getHost());
                // Missing or malformed user info fails inside getUser or getPassword with -12
                // before any login attempt, and a refused login also gives -12.
                if (!ftpClient.login(getUser(url), getPassword(url))) {
                    throw new ConfigException(-12);
                }
                // Binary mode keeps the configuration bytes unchanged in transit, and passive mode
                // makes the client open the data connection.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                ftpClient.retrieveFile(url.getFile(), os);
                ftpClient.logout();

                is = new ByteArrayInputStream(os.toByteArray());
                // Parsing happens while the FTP session is still open; disconnect is reached only
                // when readData returns normally.
                readData(is, readMode);
                ftpClient.disconnect();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                }
            }
        } catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        } catch (Throwable throwable) {
            if (throwable instanceof ConfigException) {
                throw (ConfigException) throwable;
            }
            throw new ConfigException(-666, throwable);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, null, ioe);
                }
            }
        }
    }

    @Override
    public void readFTP(String urlPath) throws ConfigException {
        readFTP(urlPath, ConfigData.IOMode.Available);
    }

    /**
     * Parses the stream and settles the commit-rollback state in the finally block; an exception
     * from parsing still reaches the caller after FAILED has been fired.
     */
    public void readData(InputStream is, ConfigData.IOMode readMode) throws ConfigException {
        // Set only after configData.readData returns, so any exception, checked or unchecked,
        // takes the failure branch.
        boolean success = false;
        try {
            pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADING, null, Boolean.TRUE);
            configData.setVerbose(verbose);
            configData.readData(new CfgReader(is, true), readMode);
            success = true;
        } finally {
            if (success) {
                // A successful load becomes the committed state before LOADED is fired, so
                // listeners react to an already committed model.
                commit(this instanceof SwitchDataModel ? equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ?  Threshold.CONTROLLER : Threshold.ALL : Threshold.ALL);
                pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADED, null, Boolean.TRUE);
            } else {
                // If the failed read had reached the SYSTEM part, only the console, CPU, extender,
                // function key, matrix, port and user wrappers are rolled back and everything else
                // read so far is committed. Otherwise the whole model is rolled back.
                if (!configData.getDataParts().isEmpty() && configData.getDataParts().contains(ConfigData.DataPart.SYSTEM)) {
                    configData.getCrWrapperConsole().rollback(Threshold.ALL);
                    configData.getCrWrapperCpu().rollback(Threshold.ALL);
                    configData.getCrWrapperExtender().rollback(Threshold.ALL);
                    configData.getCrWrapperFunctionKey().rollback(Threshold.ALL);
                    configData.getCrWrapperMatrix().rollback(Threshold.ALL);
                    configData.getCrWrapperPort().rollback(Threshold.ALL);
                    configData.getCrWrapperUser().rollback(Threshold.ALL);

                    commit(Threshold.ALL);
                } else {
                    rollback(Threshold.ALL);
                }
                pcs.firePropertyChange(PROPERTY_CONFIGDATA_FAILED, null, Boolean.TRUE);
            }
        }
    }

    /**
     * Reads a switch macro: a header of device name and config name, each read with length 16,
     * then records made of a type integer, a count, and that many (console ID, CPU ID) integer
     * pairs.
     */
    public void readSwitchMacro(SwitchMacroData switchMacroData) throws ConfigException {
        if (null == switchMacroData || switchMacroData.getFileName() == null || switchMacroData.getFileName().isEmpty()) {
            throw new ConfigException(-3);
        }

        InputStream ios = null;
        try {
            ios = new FileInputStream(switchMacroData.getFileName());
            CfgReader reader = new CfgReader(ios);
            // An empty file leaves both names unset, and the loop below then does nothing.
            if (reader.available() > 0) {
                switchMacroData.setDeviceName(reader.readString(16));
                switchMacroData.setConfigName(reader.readString(16));
            }
            // A type that matches none of the three branches consumes only its type integer before
            // the next integer is read as a type.
            while (reader.available() > 0) {
                int type = reader.readInteger();
                // Each known type fills its own map. A later record of the same type replaces the
                // earlier map, and a console ID repeated within one record keeps its last CPU ID.
                if (type == TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK.getByteValue()) {
                    int size = reader.readInteger();
                    Map<Integer, Integer> fullAccess = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        int conID = reader.readInteger();
                        int cpuID = reader.readInteger();
                        fullAccess.put(conID, cpuID);
                    }
                    switchMacroData.setFullAccess(fullAccess);
                } else if (type == TeraControllerConstants.SwitchRequest.SET_CPU.getByteValue()) {
                    int size = reader.readInteger();
                    Map<Integer, Integer> videoAccess = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        int conID = reader.readInteger();
                        int cpuID = reader.readInteger();
                        videoAccess.put(conID, cpuID);
                    }
                    switchMacroData.setVideoAccess(videoAccess);
                } else if (type == TeraControllerConstants.SwitchRequest.SET_CPUCON_EX.getByteValue()) {
                    int size = reader.readInteger();
                    Map<Integer, Integer> privateMode = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        int conID = reader.readInteger();
                        int cpuID = reader.readInteger();
                        privateMode.put(conID, cpuID);
                    }
                    switchMacroData.setPrivateMode(privateMode);
                }
            }
        } catch (IOException ioe) {
            // I/O failures here use code 1, while readFile uses -7.
            throw new ConfigException(1, ioe);
        } finally {
            if (null != ios) {
                try {
                    ios.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }
    }

    /**
     * Serializes and then commits ConfigData at ALL, so a successful write makes the written state
     * the committed one; if writeData throws, no commit happens.
     */
    public void writeData(OutputStream os, ConfigData.IOMode readMode) throws ConfigException {
        configData.writeData(new CfgWriter(os), readMode);
        configData.commit(Threshold.ALL);
    }

    @Override
    public final void writeFile(String fileName) throws ConfigException {
        if (null == fileName || fileName.isEmpty()) {
            throw new ConfigException(-3);
        }

        ByteArrayOutputStream os = null;
        OutputStream fos = null;
        try {
            // 10240 is only the initial capacity; ByteArrayOutputStream grows as needed.
            os = new ByteArrayOutputStream(10240);
            configData.writeData(new CfgWriter(os), ConfigData.IOMode.Available);
            // The target file is opened, and so truncated, only after serialization succeeded; a
            // failing writeData leaves it untouched. The model is committed once the file is open.
            fos = new FileOutputStream(fileName);
            configData.commit(Threshold.ALL);
            // Boolean.valueOf gives true only for the text "true" in any letter case, so an unset
            // or any other value writes the encrypted form.
            String property = System.getProperty("ConfigFilesUnencrypted");
            if(Boolean.valueOf(property)){
                fos.write(os.toByteArray());
            } else {
                fos.write(CfgWriter.encrypt(os));
            }
        } catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, null, ioe);
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, null, ioe);
                }
            }
        }
    }

    @Override
    public void writeFTP(String urlName) throws ConfigException {
        // writeData serializes and commits before any connection is made, so the model is already
        // committed if the upload later fails. Closing a ByteArrayOutputStream has no effect on
        // toByteArray.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeData(os, ConfigData.IOMode.Available);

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
            try {
                FTPClient ftpClient = createFTPClient(url.getHost());
                if (!ftpClient.login(getUser(url), getPassword(url))) {
                    throw new ConfigException(-12);
                }
                is = new ByteArrayInputStream(os.toByteArray());
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                // storeFile returns false when the server refuses the upload; the reply text
                // becomes an IOException, which the last handler below maps to code 1.
                if (!ftpClient.storeFile(url.getFile(), is)) {
                    throw new IOException(ftpClient.getReplyString());
                }
                ftpClient.logout();
                ftpClient.disconnect();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        } catch (MalformedURLException ex) {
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
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }
    }

    /**
     * Writes the layout that readSwitchMacro parses. Null or empty maps are left out, so reading
     * the file back leaves those maps as they were on the target object. For example, fullAccess
     * {1=5, 2=7} writes the SET_CPUCON_BLOCK type, then 2, then the four integers 1, 5, 2, 7, with
     * pair order following the map's iteration order.
     */
    public void writeSwitchMacro(SwitchMacroData switchMacroData) throws ConfigException {
        if (null == switchMacroData || switchMacroData.getFileName() == null || switchMacroData.getFileName().isEmpty()) {
            throw new ConfigException(-3);
        }

        OutputStream fos = null;
        try {
            // Opening the file truncates it before the names are written, so an error partway
            // through leaves a partly written file.
            fos = new FileOutputStream(switchMacroData.getFileName());
            CfgWriter writer = new CfgWriter(fos);

            writer.writeString(switchMacroData.getDeviceName(), 16);
            writer.writeString(switchMacroData.getConfigName(), 16);
            if (switchMacroData.getFullAccess() != null && switchMacroData.getFullAccess().size() > 0) {
                writer.writeInteger(TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK.getByteValue());
                writer.writeInteger(switchMacroData.getFullAccess().size());
                for (Map.Entry<Integer, Integer> entry : switchMacroData.getFullAccess().entrySet()) {
                    writer.writeInteger(entry.getKey());
                    writer.writeInteger(entry.getValue());
                }
            }
            if (switchMacroData.getVideoAccess() != null && switchMacroData.getVideoAccess().size() > 0) {
                writer.writeInteger(TeraControllerConstants.SwitchRequest.SET_CPU.getByteValue());
                writer.writeInteger(switchMacroData.getVideoAccess().size());
                for (Map.Entry<Integer, Integer> entry : switchMacroData.getVideoAccess().entrySet()) {
                    writer.writeInteger(entry.getKey());
                    writer.writeInteger(entry.getValue());
                }
            }
            if (switchMacroData.getPrivateMode() != null && switchMacroData.getPrivateMode().size() > 0) {
                writer.writeInteger(TeraControllerConstants.SwitchRequest.SET_CPUCON_EX.getByteValue());
                writer.writeInteger(switchMacroData.getPrivateMode().size());
                for (Map.Entry<Integer, Integer> entry : switchMacroData.getPrivateMode().entrySet()) {
                    writer.writeInteger(entry.getKey());
                    writer.writeInteger(entry.getValue());
                }
            }
        } catch (IOException ioe) {
            throw new ConfigException(1, ioe);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Reports dataManager as the single dependent CommitRollback, so the base class can
        // include it when this model commits or rolls back.
        return Collections.singletonList(dataManager);
    }

    @Override
    public boolean checkUserRights(final String urlName) throws ConfigException {
        final int index = urlName.lastIndexOf('/');
        if (-1 != index) {
            try {
                final URL url = new URL(urlName.substring(0, index));
                final FTPClient ftpClient = createFTPClient(url.getHost());
                if (!ftpClient.login(getUser(url), getPassword(url))) {
                    throw new ConfigException(-12);
                }
                ftpClient.logout();
                ftpClient.disconnect();
                return true;
            } catch (IOException ex) {
                throw new ConfigException(-12, ex);
            }
        } else {
            throw new ConfigException(-7);
        }
    }

    /**
     * Connects to port 21 using the control encoding from the default.charset system property. The
     * caller must log in, and must log out and disconnect when done.
     */
    private FTPClient createFTPClient(final String host) throws IOException {
        final FTPClient ftpClient = new FTPClient();
        ftpClient.setControlEncoding(System.getProperty("default.charset"));
        ftpClient.connect(host, 21);
        return ftpClient;
    }

    /**
     * Returns the local UI threshold.
     *
     * @return threshold
     */
    @Override
    public Threshold getUIThreshold() {
        return AbstractData.THRESHOLD_UI_LOCAL_CHANGES;
    }

    /**
     * The user info must split at ':' into exactly two parts, otherwise the result is -12. With
     * name:pw the method returns name, while name alone, name: (split drops the trailing empty
     * part) and a:b:c all fail. The part is URL-decoded, so %40 becomes @.
     */
    protected String getUser(URL url) throws ConfigException {
        String[] userInfo = null == url.getUserInfo() ? new String[0] : url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            try {
                return URLDecoder.decode(userInfo[0], System.getProperty("default.charset"));
            } catch (UnsupportedEncodingException ex) {
                throw new ConfigException(-12);
            }
        }
        throw new ConfigException(-12);
    }

    /**
     * Follows the same rules as getUser but returns the decoded second part; the two methods each
     * parse the user info on their own.
     */
    protected String getPassword(URL url) throws ConfigException {
        String[] userInfo = null == url.getUserInfo() ? new String[0] : url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            try {
                return URLDecoder.decode(userInfo[1], System.getProperty("default.charset"));
            } catch (UnsupportedEncodingException ex) {
                throw new ConfigException(-12);
            }
        }
        throw new ConfigException(-12);
    }

    @Override
    public void clear() {
        if (pcs != null) {
            for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
                pcs.removePropertyChangeListener(listener);
            }
        }
    }
}
