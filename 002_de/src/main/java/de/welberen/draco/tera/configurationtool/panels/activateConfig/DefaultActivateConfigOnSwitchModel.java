/*
 * Table model that lists the configuration files held on a connected switch, one row per
 * configuration name, for activating one of them. Each refresh fetches the connection model from
 * the lookup and first publishes the active system name and info as property change events. Unless
 * only that was requested or the model is cancelled, it then reads each configuration file into a
 * reused TeraConfigDataModel and appends a MetaCDM summary to configDataList. Cell values and
 * enablement are served from that list, so rows not read yet show null and are disabled.
 */
package de.welberen.draco.tera.configurationtool.panels.activateConfig;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConnectionModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.openide.util.NbBundle;

public final class DefaultActivateConfigOnSwitchModel extends DefaultCellEnabledTableModel implements ActivateConfigOnSwitchModel {

    private static final System.Logger LOG = System.getLogger(DefaultActivateConfigOnSwitchModel.class.getName());

    /**
     * Replaced through setLookupModifiable and read again on every refresh, so a swapped lookup
     * takes effect on the next refresh.
     */
    private LookupModifiable lookupModifiable;
    private final List<MetaCDM> configDataList = new ArrayList<>();
    /**
     * Checked by refresh before reading files and after each file's read attempts; refresh itself
     * never resets it.
     */
    private boolean cancel = false;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * One model instance is reused for every file. It is created lazily on the first switch read
     * and cleared by destroy, and it also serves as the lock for the read loop so that concurrent
     * refreshes on this instance run one after the other.
     */
    private final AtomicReference<TeraConfigDataModel> activeConfigModel = new AtomicReference<>(null);
    /**
     * Localized text shown as name and info for rows whose file could not be read, and as the
     * active configuration when no switch data is available.
     */
    private final String invalid = NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.invalid.text");

    public DefaultActivateConfigOnSwitchModel(final LookupModifiable lookupModifiable) {
        // The row count given to the superclass is computed from the connection present at
        // construction time.
        super(DefaultActivateConfigOnSwitchModel.getRowCount(lookupModifiable), COLUMN_NAMES.length);
        this.lookupModifiable = lookupModifiable;
    }

    private static int getRowCount(final LookupModifiable lookupModifiable) {
        final ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        // Linux SNMP is tested first and gives one row, PIC SNMP gives none, and any other
        // connection gives one row per configuration name.
        return isLinuxSnmp(connectionModel) ? 1 : isPicSnmp(connectionModel) ? 0 : TeraConstants.CONFIG_NAMES.length;
    }

    @Override
    public void setLookupModifiable(final LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        this.pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        this.pcs.removePropertyChangeListener(listener);
    }

    /**
     * True only for a TeraConnectionModel that either reports a PIC version itself or is also a
     * TeraSwitchDataModel whose metadata does.
     */
    private static boolean isPicSnmp(final ConnectionModel connectionModel) {
        return connectionModel instanceof TeraConnectionModel && (((TeraConnectionModel) connectionModel).isSnmpPicVersion()
                || (connectionModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) connectionModel).getConfigMetaData().isSnmpPicVersion()));
    }

    /**
     * Unlike isPicSnmp, each branch here stands on its own, so a TeraSwitchDataModel whose
     * metadata reports Linux qualifies by itself.
     */
    private static boolean isLinuxSnmp(final ConnectionModel connectionModel) {
        return (connectionModel instanceof TeraConnectionModel && ((TeraConnectionModel) connectionModel).isSnmpLinuxVersion())
                || (connectionModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) connectionModel).getConfigMetaData().isSnmpLinuxVersion());
    }

    /**
     * The old value is always null, so PropertyChangeSupport fires each event even when the name
     * or info is unchanged.
     */
    private void readSysConfig() {
        final ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        if (connectionModel instanceof DemoSwitchDataModel) {
            final SystemData systemData = ((DemoSwitchDataModel) connectionModel).getConfigData().getSystemConfigData().getSystemData();
            this.pcs.firePropertyChange("ActiveConfigName", null, systemData.getName());
            this.pcs.firePropertyChange("ActiveConfigInfo", null, systemData.getInfo());
        } else if (connectionModel instanceof TeraSwitchDataModel) {
            final TeraSwitchDataModel model = ((TeraSwitchDataModel) connectionModel);
            this.pcs.firePropertyChange("ActiveConfigName", null, model.getConfigData().getSystemConfigData().getSystemData().getName());
            this.pcs.firePropertyChange("ActiveConfigInfo", null, model.getConfigData().getSystemConfigData().getSystemData().getInfo());
        } else if (!(connectionModel instanceof TeraConnectionModel) || !((TeraConnectionModel) connectionModel).isSnmpPicVersion()) {
            this.pcs.firePropertyChange("ActiveConfigName", null, invalid);
            this.pcs.firePropertyChange("ActiveConfigInfo", null, invalid);
        }
    }

    private void readAvailableConfig() {
        final ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        final String hostname = lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("updownhostname", String.class);

        // PIC SNMP connections have no readable files, so the list is left exactly as it was.
        if (connectionModel instanceof TeraConnectionModel && ((TeraConnectionModel) connectionModel).isSnmpPicVersion()) {
            return;
        }

        // A demo connection with no host name set is served from the demo model's in-memory FTP
        // configurations rather than over the network.
        if (connectionModel instanceof DemoSwitchDataModel && hostname == null) {
            configDataList.clear();
            for (final String configName : TeraConstants.CONFIG_NAMES) {
                final TeraConfigDataModel ftpModel = ((DemoSwitchDataModel) connectionModel).getFtpConfiguration(configName + ".dtc");
                if (ftpModel == null) {
                    // Missing file: a placeholder row built from the invalid text, with version
                    // -1.
                    configDataList.add(new MetaCDM(invalid, invalid, new byte[]{0, 0, 0, 0}, false, -1, false));
                } else {
                    configDataList.add(new MetaCDM(
                            ftpModel.getConfigData().getSystemConfigData().getSystemData().getName(),
                            ftpModel.getConfigData().getSystemConfigData().getSystemData().getInfo(),
                            ftpModel.getConfigData().getSystemConfigData().getNetworkDataPreset1().getAddress1(),
                            ftpModel.getConfigData().getSystemConfigData().getNetworkDataPreset1().isDhcp(),
                            ftpModel.getConfigData().getConfigMetaData().getVersion()));
                }
                // Firing after each row lets the table fill in as files arrive; with Linux SNMP
                // only the first file is read, matching the single row.
                this.fireTableDataChanged();
                if (isLinuxSnmp(connectionModel)) {
                    return;
                }
            }
        } else {
            configDataList.clear();
            synchronized (activeConfigModel) {
                if (null == activeConfigModel.get()) {
                    activeConfigModel.set(new TeraConfigDataModel());
                }
                for (final String configName : TeraConstants.CONFIG_NAMES) {
                    // With no connection, or one that is not connected, the read is skipped and
                    // the row becomes a placeholder.
                    boolean error = connectionModel == null || !connectionModel.isConnected();
                    int tryCounter = 0;

                    if (!error) {
                        // read the config file from the switch, retrying up to 5 times
                        do {
                            try {
                                tryCounter++;
                                // The error flag is reset on each attempt, and initDefaults clears
                                // the values left by the previous file before the next one is read
                                // into the shared model.
                                error = false;
                                activeConfigModel.get().setVerbose(false);
                                activeConfigModel.get().initDefaults();
                                activeConfigModel.get().readServerFile(hostname, "config/", configName + ".dtc", false);
                                activeConfigModel.get().setVerbose(true);
                            } catch (Exception e) {
                                // Each failed attempt is logged with its exception; after the
                                // fifth failure the row becomes a placeholder.
                                LOG.log(System.Logger.Level.ERROR, "", e);
                                error = true;
                            }
                        } while (error && (tryCounter < 5));
                    }

                    // Cancellation is checked only after a file's attempts finish, so that file's
                    // row is dropped and the list ends short; the remaining rows then show null
                    // and are disabled.
                    if (cancel) {
                        break;
                    }
                    if (error) {
                        configDataList.add(new MetaCDM(invalid, invalid, new byte[]{0, 0, 0, 0}, false, -1, false));
                    } else {
                        configDataList.add(new MetaCDM(
                                activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getName(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getInfo(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getNetworkDataPreset1().getAddress1(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getNetworkDataPreset1().isDhcp(),
                                activeConfigModel.get().getConfigData().getConfigMetaData().getVersion()
                        ));
                    }
                    this.fireTableDataChanged();
                    // Linux SNMP exposes one configuration, so the loop stops after its first row.
                    if (isLinuxSnmp(connectionModel)) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void refresh(final boolean sysConfigOnly) {
        // The active system name and info are published even when the model is cancelled.
        readSysConfig();
        if (sysConfigOnly || cancel) {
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
        return this.cancel;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

    @Override
    public boolean isCellEnabled(final int row, final int column) {
        // Rows with no entry yet, because reading is unfinished, cancelled or skipped, are
        // disabled.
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
        // Column names are resource keys looked up in the interface's bundle.
        return NbBundle.getMessage(ActivateConfigOnSwitchModel.class, COLUMN_NAMES[column]);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // Column 0 comes from the constant name list and so is filled even before reading; columns
        // 1 to 4 return null until the row exists in configDataList.
        switch (column) {
            case 0:
                return TeraConstants.CONFIG_NAMES[row];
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
                    if (configDataList.get(row).isDhcp()) {
                        return NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.dhcp.text");
                    }
                    // A non-DHCP row shows its first preset address formatted as a string by
                    // IpUtil.
                    return IpUtil.getAddressString(configDataList.get(row).getAddress());
                }
                return null;
            case 4:
                if (configDataList.size() > row) {
                    return Version.getName(configDataList.get(row).getVersion());
                }
                return null;
            default:
                // Every column after 4 shows the DTC file extension.
                return TeraExtension.DTC.getExtension();
        }
    }

    @Override
    public void destroy() {
        // Dropping the model makes the next switch read create a fresh one.
        if (activeConfigModel.get() != null) {
            activeConfigModel.getAndSet(null);
        }
    }

    @Override
    public String getIpAddress(final int row) {
        // Unlike getValueAt there is no bounds check, so a row that has not been read yet throws
        // IndexOutOfBoundsException.
        if (configDataList.get(row).isDhcp()) {
            return NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.dhcp.text");
        }
        return IpUtil.getAddressString(configDataList.get(row).getAddress());
    }

    @Override
    public int getVersion(final int row) {
        // Placeholder rows return -1; rows that have not been read yet throw
        // IndexOutOfBoundsException.
        return configDataList.get(row).getVersion();
    }

    @Override
    public String getFileName(final int row) {
        // Built only from the constants, so it works for any valid row whether or not that row has
        // been read.
        return TeraConstants.CONFIG_NAMES[row] + "." + TeraExtension.DTC.getExtension();
    }

}
