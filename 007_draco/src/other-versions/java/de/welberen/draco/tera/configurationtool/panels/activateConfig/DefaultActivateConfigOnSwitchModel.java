/*
 * Table model listing the configuration slots on the connected switch, one row per name in
 * TeraConstants.CONFIG_NAMES, and reporting the active configuration's name and info to property
 * change listeners. refresh first reads the active configuration. Then, unless only that was asked
 * for or the load was cancelled, it reads each slot into configDataList (name, info, address, DHCP
 * flag, version) and fires a table change after each slot. With the demo switch model and no URL,
 * the data comes straight from that model. Otherwise each file is read over FTP from the
 * updowndurl property into one shared TeraConfigDataModel, with reads serialized by synchronizing
 * on activeConfigModel.
 */
package de.welberen.draco.tera.configurationtool.panels.activateConfig;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.openide.util.NbBundle;

public final class DefaultActivateConfigOnSwitchModel extends DefaultCellEnabledTableModel implements ActivateConfigOnSwitchModel {

    /**
     * File name of the active configuration, appended to the FTP base URL in readSysConfig.
     */
    private final static String ACTIVE_CONFIG_NAME = "config.dtc";

    private LookupModifiable lookupModifiable;
    /**
     * Filled in CONFIG_NAMES order by readAvailableConfig, so list index equals table row. It can
     * be shorter than the row count while loading or after a cancel, which is why getValueAt and
     * isCellEnabled check its size first.
     */
    private List<MetaCDM> configDataList = new ArrayList<>();
    /**
     * Set through setCancelled; readAvailableConfig stops at the slot being read, and refresh
     * skips the slot scan when it is set.
     */
    private boolean cancel = false;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * One model reused for every FTP read, created lazily under its own lock; destroy drops it so
     * the next read creates a new one.
     */
    private final AtomicReference<TeraConfigDataModel> activeConfigModel = new AtomicReference<>(null);

    /**
     * Used as name and info for a slot that could not be read, and fired as the active name and
     * info when the active read fails.
     */
    private final String invalid = NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.invalid.text");

    public DefaultActivateConfigOnSwitchModel(LookupModifiable lookupModifiable) {
        // The row count is fixed at the number of configuration names, however many have been
        // read.
        super(TeraConstants.CONFIG_NAMES.length, COLUMN_NAMES.length);
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    public void setLookupModifiable(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    private void readSysConfig() {
        ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        // The demo model holds its configuration in memory, so the active configuration is taken
        // from it without FTP.
        if (connectionModel instanceof DemoSwitchDataModel) {
            SystemData systemData = ((DemoSwitchDataModel) connectionModel).getConfigData().getSystemConfigData().getSystemData();
            // An old value of null makes PropertyChangeSupport fire even when the name is
            // unchanged since the last refresh.
            pcs.firePropertyChange("ActiveConfigName", null, systemData.getName());
            pcs.firePropertyChange("ActiveConfigInfo", null, systemData.getInfo());
        } else {
            String url = lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("updowndurl", String.class);
            // Same lock as readAvailableConfig, because both read into the shared model.
            synchronized (activeConfigModel) {
                if (null == activeConfigModel.get()) {
                    activeConfigModel.set(new TeraConfigDataModel());
                }
                // A missing connection model or a closed connection counts as a failed read, and
                // no FTP read is attempted.
                boolean error = connectionModel == null || !connectionModel.isConnected();
                if (!error) {
                    try {
                        // Verbose output is switched off just around the read.
                        activeConfigModel.get().setVerbose(false);
                        activeConfigModel.get().readFTP(url + DefaultActivateConfigOnSwitchModel.ACTIVE_CONFIG_NAME);
                        activeConfigModel.get().setVerbose(true);
                    } catch (ConfigException e) {
                        error = true;
                    }
                }
                if (error) {
                    pcs.firePropertyChange("ActiveConfigName", null, invalid);
                    pcs.firePropertyChange("ActiveConfigInfo", null, invalid);
                } else {
                    pcs.firePropertyChange("ActiveConfigName", null, activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getName());
                    pcs.firePropertyChange("ActiveConfigInfo", null, activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getInfo());
                }
            }
        }
    }

    private void readAvailableConfig() {
        ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        String url = lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("updowndurl", String.class);
        configDataList.clear();
        // Demo data is used only when no FTP URL is configured; a demo model with a URL goes
        // through the FTP branch.
        if (connectionModel instanceof DemoSwitchDataModel && url == null) {
            for(String configName : TeraConstants.CONFIG_NAMES) {
                TeraConfigDataModel ftpModel = ((DemoSwitchDataModel) connectionModel).getFtpConfiguration(configName + ".dtc");
                if (ftpModel == null) {
                    // A slot that the demo model does not hold becomes an invalid row.
                    configDataList.add(new MetaCDM(invalid, invalid, new byte[]{0, 0, 0, 0}, false, -1, false));
                } else {
                    configDataList.add(new MetaCDM(ftpModel.getConfigData().getSystemConfigData().getSystemData().getName(),
                            ftpModel.getConfigData().getSystemConfigData().getSystemData().getInfo(),
                            ftpModel.getConfigData().getSystemConfigData().getNetworkDataPreset().getAddress(),
                            ftpModel.getConfigData().getSystemConfigData().getNetworkDataPreset().isDhcp(),
                            ftpModel.getConfigData().getConfigMetaData().getVersion()));
                }
                // Fired once per slot so the table shows rows as they are filled.
                fireTableDataChanged();
            }
        } else {
            synchronized (activeConfigModel) {
                if (null == activeConfigModel.get()) {
                    activeConfigModel.set(new TeraConfigDataModel());
                }

                // Name of the most recent slot read without error, used by the fallback read after
                // a failure.
                String lastSuccessfulConfigName = "";
                for(String configName : TeraConstants.CONFIG_NAMES) {
                    // The connection is checked again for each slot, so a dropped connection marks
                    // the remaining slots invalid without trying them.
                    boolean error = connectionModel == null ||
                            !connectionModel.isConnected();

                    int tryCounter = 0;
                    if (!error) {
                        // Up to five attempts per slot: tryCounter starts at 0, so a file that
                        // always fails is tried at counts 1 to 5, and the loop ends when the
                        // counter reaches 5 with error still true.
                        do {
                            try {
                                tryCounter++;
                                // Reset before each attempt so a success after earlier failures
                                // ends the loop.
                                error = false;
                                activeConfigModel.get().setVerbose(false);
                                activeConfigModel.get().readFTP(url + configName + ".dtc");
                                activeConfigModel.get().setVerbose(true);
                            } catch (ConfigException e) {
                                error = true;
                                try {
                                    activeConfigModel.get().readFTP(url + lastSuccessfulConfigName + ".dtc");
                                } catch (ConfigException ex) {
                                    // nothing to do here, we are trying to read last config model as a fallback to reset the error state
                                }
                            }
                        } while (error && tryCounter < 5);
                    }
                    // Checked after a slot is read but before it is stored, so the cancelled slot
                    // is not added and the list stays shorter than CONFIG_NAMES.
                    if (cancel) {
                        break;
                    }
                    if (error) {
                        configDataList.add(new MetaCDM(invalid, invalid, new byte[]{0, 0, 0, 0}, false, -1, false));
                    } else {
                        // Updated only on success, so the fallback targets the last file that was
                        // read without error.
                        lastSuccessfulConfigName = configName;
                        configDataList.add(new MetaCDM(activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getName(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getSystemData().getInfo(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getNetworkDataPreset().getAddress(),
                                activeConfigModel.get().getConfigData().getSystemConfigData().getNetworkDataPreset().isDhcp(),
                                activeConfigModel.get().getConfigData().getConfigMetaData().getVersion()));
                    }
                    fireTableDataChanged();
                }
            }
        }
    }

    @Override
    public void refresh(boolean sysConfigOnly) {
        readSysConfig();
        // readSysConfig always runs first; sysConfigOnly, or a cancel set by then, skips the slot
        // scan.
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
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public boolean hasCancelled() {
        return cancel;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only.
        return false;
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // Rows not loaded yet are disabled; loaded rows follow their entry's isValid.
        if (configDataList.size() > row) {
            return configDataList.get(row).isValid();
        }
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        return NbBundle.getMessage(ActivateConfigOnSwitchModel.class, ActivateConfigOnSwitchModel.COLUMN_NAMES[column]);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        switch(column) {
            case 0:
                // Column 0 needs no loaded data, so each row shows its file name even before a
                // read; a config name X shows as X.dtc.
                return TeraConstants.CONFIG_NAMES[row] + ".dtc";
            case 1:
                if(configDataList.size() > row) {
                    return configDataList.get(row).getName();
                }
                break;
            case 2:
                if(configDataList.size() > row) {
                    return configDataList.get(row).getInfo();
                }
                break;
            case 3:
                if(configDataList.size() > row) {
                    // Column 3 shows the DHCP text instead of an address when the entry uses DHCP.
                    if(configDataList.get(row).isDhcp()) {
                        return NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.dhcp.text");
                    } else {
                        return IpUtil.getAddressString(configDataList.get(row).getAddress());
                    }
                }
                break;
            // Any column past 3 shows the version name.
            default:
                if(configDataList.size() > row) {
                    return Version.getName(configDataList.get(row).getVersion());
                }
                break;
        }
        // Reached for columns 1 and up when the row has not been loaded yet.
        return null;
    }

    @Override
    public void destroy() {
        // Clearing the reference makes the next read create a fresh TeraConfigDataModel.
        if (activeConfigModel.get() != null) {
            activeConfigModel.getAndSet(null);
        }
    }

    @Override
    public String getIpAddress(int row) {
        // Unlike getValueAt, this does not check the list size, so the row must already be loaded.
        if (configDataList.get(row).isDhcp()) {
            return NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.dhcp.text");
        }
        return IpUtil.getAddressString(configDataList.get(row).getAddress());
    }
}
