/*
 * Holds a multiviewer configuration and moves it between the in-memory ConfigData and local files,
 * byte streams or a device reached by hostname through FileTransfer. The constructor links a
 * ConfigDataManager and a ConfigData that refer to each other, and the manager then joins this
 * model's commit and rollback. Every read goes through readData, which wraps parsing in loading,
 * loaded and failed property events and then commits or rolls back the result. Writes go through
 * ConfigData.writeData with the manager's charset and then commit ConfigData, so the saved state
 * becomes the new baseline. Listeners are registered on one shared change support, which
 * ConfigData also receives.
 */
package de.welberen.draco.multiviewer.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.multiviewer.datamodel.communication.FileTransfer;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigMetaData;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiviewerConfigDataModel extends DefaultCommitRollback implements ConfigDataModel {

    private static final Logger LOG = Logger.getLogger(MultiviewerConfigDataModel.class.toString());
    public static final String PROPERTY_CONFIGDATA_LOADED = "ConfigDataModel.configdata.loading";
    public static final String PROPERTY_CONFIGDATA_LOADING = "ConfigDataModel.configdata.loaded";
    public static final String PROPERTY_CONFIGDATA_FAILED = "ConfigDataModel.configdata.failed";
    private final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
    private final ConfigDataManager dataManager;
    private final ConfigData configData;
    /**
     * Copied into ConfigData at the start of each readData, so a change only takes effect on the
     * next read; it starts as true.
     */
    private boolean verbose = true;

    public MultiviewerConfigDataModel() {
        this(Version.LATEST_VERSION);
    }

    public MultiviewerConfigDataModel(final int version) {
        // ConfigData needs the manager and the manager needs ConfigData, so the manager is built
        // first and ConfigData receives it together with the shared change support. The
        // back-reference is set afterwards, and initCommitRollback runs only once both objects are
        // wired.
        dataManager = new ConfigDataManager();
        configData = new ConfigData(pcs, dataManager, version);
        dataManager.setConfigData(configData);
        initCommitRollback();
    }

    @Override
    public Charset getCharset() {
        // The same manager charset feeds both CfgReader and CfgWriter, so a config that is written
        // and read back uses one encoding.
        return dataManager.getCharset();
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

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
    public final synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public final synchronized void addPropertyChangeListener(final String[] propertyNames, final PropertyChangeListener listener) {
        // A null array is ignored; otherwise the listener is registered once per name through the
        // single-name overload.
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void addPropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
        // Same rule as the array form: a null collection does nothing, and each name goes through
        // the single-name overload.
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public final synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public final synchronized void removePropertyChangeListener(final String[] propertyNames, final PropertyChangeListener listener) {
        // Mirrors the add overloads: null names do nothing, and each name is removed one at a
        // time.
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void removePropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public final ConfigData getConfigData() {
        return configData;
    }

    public void initDefaults() {
        configData.initDefaults();
    }

    /**
     * Read config specified by <code>fileName</code>.
     *
     * @param fileName the file name of the file
     * @throws ConfigException
     */
    @Override
    public final void readFile(final String fileName) throws ConfigException {
        // Null or empty names fail at once with code -3 before any file is touched. Open or read
        // IO failures become code -7, while a failing close is only logged so it cannot hide the
        // read result.
        if (null != fileName && !fileName.isEmpty()) {
            InputStream is = null;

            try {
                is = new FileInputStream(fileName);

                // Local files are always read in Available mode; only the server path can choose
                // System mode.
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
        } else {
            throw new ConfigException(-3);
        }
    }

    private void readServerFile(final String hostname, final String path, final String fileName, final ConfigData.IOMode readMode) throws ConfigException {

        InputStream is = null;

        try {
            // The whole remote file is fetched into memory before parsing, so a transfer failure
            // stops before readData fires any event. A busy device maps to code -17 and any IO
            // failure to code 1, both after logging.
            byte[] bytes = FileTransfer.read(hostname, path, fileName);
            is = new ByteArrayInputStream(bytes);

            readData(is, readMode);
        } catch (BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(-17);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(1);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LOG.log(Level.WARNING, null, e);
            }
        }

    }

    @Override
    public void readServerFile(final String hostname, final String path, final String file, boolean readAll) throws ConfigException {
        // A readAll of true selects Available mode, and false selects System mode.
        readServerFile(hostname, path, file, readAll ? ConfigData.IOMode.Available : ConfigData.IOMode.System);
    }

    public void readData(final InputStream is, final ConfigData.IOMode readMode) throws ConfigException {

        boolean success = false;
        try {
            // LOADING is fired before parsing, and exactly one of LOADED or FAILED follows in the
            // finally block. On failure the original exception still propagates after the event.
            pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADING, null, true);
            configData.setVerbose(verbose);
            configData.readData(new CfgReader(is, true, getConfigDataManager().getCharset()), readMode);
            // Set only after parsing returns normally, so any thrown exception, checked or
            // unchecked, takes the failure branch.
            success = true;
        } finally {
            if (success) {
                // For an instance that is not a SwitchDataModel this commits at Threshold.ALL,
                // making the freshly read values the new baseline before listeners receive LOADED.
                commit(this instanceof SwitchDataModel ? equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL : Threshold.ALL);
                pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADED, null, true);
            } else {
                // If the failed read had already reached the SYSTEM part, the user wrapper's
                // pending changes are rolled back and the rest is committed, so what was read is
                // kept. Otherwise every change from the partial read is rolled back.
                if (!configData.getDataParts().isEmpty() && configData.getDataParts().contains(ConfigData.DataPart.SYSTEM)) {
                    // all data must changed to commit
                    configData.getCrWrapperUser().rollback(Threshold.ALL);
                    commit(Threshold.ALL);
                } else {
                    rollback(Threshold.ALL);
                }
                pcs.firePropertyChange(PROPERTY_CONFIGDATA_FAILED, null, true);
            }
        }
    }

    public void writeData(final OutputStream os, final ConfigData.IOMode readMode) throws ConfigException {
        // ConfigData is committed only after writeData returns, so a serialization failure leaves
        // pending changes in place; the commit applies to ConfigData, not to this model.
        configData.writeData(new CfgWriter(os, getConfigDataManager().getCharset()), readMode);
        configData.commit(Threshold.ALL);
    }

    /**
     * Write config to disk as file specified by <code>fileName</code>.
     *
     * @param fileName the file name of the file
     * @throws ConfigException
     */
    @Override
    public final void writeFile(final String fileName) throws ConfigException {
        if (null != fileName && !fileName.isEmpty()) {
            ByteArrayOutputStream os = null;
            OutputStream fos = null;
            try {
                // Serializing into memory first, with a 10 KB starting capacity that grows as
                // needed, means a failing writeData throws before the target file is opened.
                os = new ByteArrayOutputStream(10 * 1024);
                configData.writeData(new CfgWriter(os, getConfigDataManager().getCharset()), ConfigData.IOMode.Available);
                // The file is opened, and so truncated, only after serialization succeeded; the
                // model is committed once the file is open.
                fos = new FileOutputStream(fileName);
                configData.commit(Threshold.ALL);
                // Boolean.valueOf gives true only for the text true in any letter case. An unset
                // or other value therefore sends the bytes through CfgWriter.encrypt before they
                // are written.
                final String property = System.getProperty("ConfigFilesUnencrypted");
                if (Boolean.valueOf(property)) {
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
                // Closing a ByteArrayOutputStream has no effect; the close only matches the
                // handling of fos.
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    }
                }
            }
        } else {
            throw new ConfigException(-3);
        }
    }

    // write to server by file param-settings
    @Override
    public void writeServerFile(final String hostname, final String path, final String fileName) throws ConfigException {

        // writeData both serializes and commits ConfigData before the upload starts, so after a
        // failed transfer (code -17, logged) the model stays committed. No encrypt step is applied
        // here, unlike writeFile.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeData(os, ConfigData.IOMode.Available);

        try {
            FileTransfer.write(os.toByteArray(), hostname, path, fileName, getCharset());
        } catch (DeviceConnectionException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(-17);
        }

    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Makes the manager take part in each commit or rollback of this model.
        return Collections.singletonList(dataManager);
    }

    @Override
    public Threshold getUIThreshold() {
        // Returns the threshold for local UI changes that AbstractData defines.
        return AbstractData.THRESHOLD_UI_LOCAL_CHANGES;
    }

    @Override
    public void clear() {
        // Removes every listener that getPropertyChangeListeners reports from the shared change
        // support; the model's data is left as it is.
        if (null != pcs) {
            for (PropertyChangeListener l : pcs.getPropertyChangeListeners()) {
                pcs.removePropertyChangeListener(l);
            }
        }
    }
}
