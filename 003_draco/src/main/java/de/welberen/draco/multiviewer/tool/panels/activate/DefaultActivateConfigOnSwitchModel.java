/*
 * Table model listing the configurations stored on a multiviewer switch, with one row per entry of
 * MultiviewerConstants.CONFIG_NAMES. refresh first fires ActiveConfigName and ActiveConfigInfo for
 * the running configuration. Unless only that was requested or the model is cancelled, it then
 * rebuilds configDataList by reading each .dmc file, either from the demo model or from the server
 * named by the "updownhostname" property. Unreadable files become invalid rows that isCellEnabled
 * disables. Row accessors read configDataList, which can be shorter than the table while loading
 * or after a cancel.
 */
package de.welberen.draco.multiviewer.tool.panels.activate;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;

public final class DefaultActivateConfigOnSwitchModel extends DefaultCellEnabledTableModel
        implements ActivateConfigOnSwitchModel {

    private static final Logger LOG = Logger.getLogger(DefaultActivateConfigOnSwitchModel.class.getName());

    /**
     * Not final because setLookupModifiable may replace it; every later lookup goes through the
     * replacement.
     */
    private LookupModifiable lookupModifiable;

    /**
     * Holds one entry per CONFIG_NAMES name in the same order, including placeholders, so a list
     * index matches a table row.
     */
    private final List<MetaCDM> configDataList = new ArrayList<>();
    /**
     * Set through setCancelled and never reset by this class; once true, refresh skips reading
     * files until the caller clears it.
     */
    private boolean cancel = false;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * A single reader model created lazily and reused for every file; it also serves as the lock
     * for server reads.
     */
    private final AtomicReference<MultiviewerConfigDataModel> activeConfigModel = new AtomicReference<>(null);

    /**
     * Localized placeholder shown as the name and info of unreadable rows and when no switch model
     * is present.
     */
    private final String invalid = NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.invalid.text");

    public DefaultActivateConfigOnSwitchModel(final LookupModifiable lookupModifiable) {
        // The row count is fixed at the number of known configuration names, whatever data is
        // later read.
        super(MultiviewerConstants.CONFIG_NAMES.length, COLUMN_NAMES.length);
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    public void setLookupModifiable(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.removePropertyChangeListener(listener);
    }

    /**
     * Each event passes null as the old value, so PropertyChangeSupport delivers it on every
     * refresh even when the name is unchanged.
     */
    private void readSysConfig() {
        ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        if (connectionModel instanceof DemoSwitchDataModel) {
            SystemData systemData = ((DemoSwitchDataModel)connectionModel).getConfigData().getSystemConfigData().getSystemData();
            pcs.firePropertyChange("ActiveConfigName", null, systemData.getName()); // NOI18N
            pcs.firePropertyChange("ActiveConfigInfo", null, systemData.getInfo()); // NOI18N
        } else if (connectionModel instanceof MultiviewerSwitchDataModel) {
            MultiviewerSwitchDataModel model = ((MultiviewerSwitchDataModel)connectionModel);
            pcs.firePropertyChange("ActiveConfigName", null, model.getConfigData().getSystemConfigData().getSystemData().getName()); // NOI18N
            pcs.firePropertyChange("ActiveConfigInfo", null, model.getConfigData().getSystemConfigData().getSystemData().getInfo()); // NOI18N
        } else {
            // Any other connection model, or none at all, shows the invalid placeholder for both
            // properties.
            pcs.firePropertyChange("ActiveConfigName", null, invalid); // NOI18N
            pcs.firePropertyChange("ActiveConfigInfo", null, invalid); // NOI18N
        }
    }

    private void readAvailableConfig() {
        ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);

        final PropertyFeature pf = lookupModifiable.getLookup().lookup(PropertyFeature.class);
        String hostname = pf.getValue("updownhostname", String.class);
        // without a server host name the demo model supplies the configurations itself
        if (connectionModel instanceof DemoSwitchDataModel && hostname == null) {
            configDataList.clear();
            for (String configName : MultiviewerConstants.CONFIG_NAMES) {
                // The demo model is queried with the configuration name plus ".dmc".
                MultiviewerConfigDataModel ftpModel = ((DemoSwitchDataModel)connectionModel).getFtpConfiguration(configName + ".dmc");
                if (ftpModel == null) {
                    // The placeholder row keeps the list aligned with CONFIG_NAMES, so later rows
                    // still land on their own table rows.
                    configDataList.add(new MetaCDM(invalid, invalid, new byte[]{0, 0, 0, 0}, false, -1, false));
                } else {
                    configDataList.add(new MetaCDM(
                            ftpModel.getConfigData().getSystemConfigData().getSystemData().getName(),
                            ftpModel.getConfigData().getSystemConfigData().getSystemData().getInfo(),
                            ftpModel.getConfigData().getSystemConfigData().getNetworkDataPreset1().getAddress(),
                            ftpModel.getConfigData().getSystemConfigData().getNetworkDataPreset1().isDhcp(),
                            ftpModel.getConfigData().getConfigMetaData().getVersion()));
                }
                // Fired after each file, so the table fills row by row instead of all at once.
                fireTableDataChanged();
            }
        } else {
            // Refreshes on this path run one at a time because they share configDataList and the
            // single reader model.
            synchronized (activeConfigModel) {
                configDataList.clear();
                if (null == activeConfigModel.get()) {
                    activeConfigModel.set(new MultiviewerConfigDataModel());
                }
                for (final String configName : MultiviewerConstants.CONFIG_NAMES) {
                    // A missing or disconnected connection model skips the server entirely, and
                    // each name gets a placeholder row.
                    boolean error = connectionModel == null || !connectionModel.isConnected();
                    int tryCounter = 0;
                    if (!error) {
                        // up to five attempts to read the configuration file from the server
                        do {
                            try {
                                tryCounter++;
                                // Clears the error flag at the start of each attempt and calls
                                // initDefaults before every read, so an attempt starts from
                                // defaults rather than the previous file's data.
                                error = false;
                                activeConfigModel.get().setVerbose(false);
                                activeConfigModel.get().initDefaults();
                                activeConfigModel.get().readServerFile(hostname, "config/", configName + ".dmc", false);
                                activeConfigModel.get().setVerbose(true);
                            } catch (Exception e) {
                                LOG.log(Level.SEVERE, null, e);
                                error = true;
                            }
                        } while (error && tryCounter < 5);
                    }

                    // Checked after a file has been read but before it is added, so a cancel drops
                    // that file's result and leaves the list short; later rows show nulls and stay
                    // disabled.
                    if (cancel) {
                        break;
                    }
                    if (error) {
                        configDataList.add(new MetaCDM(invalid, invalid, new byte[]{0, 0, 0, 0}, false, -1, false));
                    } else {
                        configDataList.add(new MetaCDM(
                                activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getName(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getInfo(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getNetworkDataPreset1().getAddress(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getNetworkDataPreset1().isDhcp(),
                                activeConfigModel.get().getConfigData().getConfigMetaData().getVersion()));
                    }
                    fireTableDataChanged();
                }
            }
        }
    }

    @Override
    public void refresh(final boolean sysConfigOnly) {
        readSysConfig();
        if (sysConfigOnly) {
            return;
        }
        if (cancel) {
            return;
        }
        readAvailableConfig();
    }

    @Override
    public void refresh() {
        refresh(false);
    }

    @Override
    public void setCancelled(final boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public boolean hasCancelled() {
        return cancel;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // Rows not yet loaded are disabled; loaded rows are enabled only when their entry is
        // valid.
        if (configDataList.size() > row) {
            return configDataList.get(row).isValid();
        }
        return false;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnName(final int column) {
        // COLUMN_NAMES holds bundle keys resolved against the ActivateConfigOnSwitchModel bundle.
        return NbBundle.getMessage(ActivateConfigOnSwitchModel.class, COLUMN_NAMES[column]);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // Column 0 always shows the configuration name, even before loading; columns 1 to 4 give
        // null until their row is loaded, and any other column returns the DMC extension.
        switch (column) {
            case 0:
                return MultiviewerConstants.CONFIG_NAMES[row];
            case 1:
                if (configDataList.size() > row) {
                    return configDataList.get(row).getName();
                }
                return null;
            case 2:
                if (configDataList.size() > row) {
                    return configDataList.get(row).getInfo();
                }
                return null;
            case 3:
                if (configDataList.size() > row) {
                    // A DHCP configuration shows the localized DHCP text in place of an address.
                    if (configDataList.get(row).isDhcp()) {
                        return NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.dhcp.text");
                    }
                    return IpUtil.getAddressString(configDataList.get(row).getAddress());
                }
                return null;
            case 4:
                if (configDataList.size() > row) {
                    return Version.getName(configDataList.get(row).getVersion());
                }
                return null;
            default:
                return MultiviewerExtension.DMC.getExtension();
        }
    }

    @Override
    public void destroy() {
        // Only drops the reader model; the next server read creates a new one.
        if (activeConfigModel.get() != null) {
            activeConfigModel.getAndSet(null);
        }
    }

    @Override
    public String getIpAddress(int row) {
        // Unlike getValueAt this has no bounds check, so the row must already be loaded.
        if (configDataList.get(row).isDhcp()) {
            return NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.dhcp.text");
        } else {
            return IpUtil.getAddressString(configDataList.get(row).getAddress());
        }
    }

    @Override
    public int getVersion(int row) {
        return configDataList.get(row).getVersion();
    }

    @Override
    public String getFileName(int row) {
        // Builds the file name from the configuration name, a dot and the DMC extension,
        // independent of whether the row was loaded.
        return MultiviewerConstants.CONFIG_NAMES[row] + "." + MultiviewerExtension.DMC.getExtension();
    }
}
