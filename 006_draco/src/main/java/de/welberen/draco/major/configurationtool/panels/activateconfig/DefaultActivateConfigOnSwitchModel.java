package de.welberen.draco.major.configurationtool.panels.activateconfig;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.util.net.IpUtil;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants.FileVersion;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.openide.util.NbBundle;

/**
 * Table of the configuration files on the switch, with one row per CONFIG_NAMES entry. The columns
 * are file name, config name, info, address or DHCP, and the file version.
 */
public final class DefaultActivateConfigOnSwitchModel extends DefaultCellEnabledTableModel implements
        ActivateConfigOnSwitchModel {

    private static final String ACTIVE_CONFIG_NAME = "config.sys";
    
    private LookupModifiable lookupModifiable;

    private List<ActivateConfigOnSwitchModel.MetaCDM> configDataList = new ArrayList<>();
    private boolean cancel = false;
    
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * One MajorConfigDataModel is created lazily and reused for every file. Reads hold its lock,
     * so two refreshes never interleave on it.
     */
    private final AtomicReference<MajorConfigDataModel> activeConfigModel = new AtomicReference<>(null);
    
    private final String invalid = NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.invalid.text");

    public DefaultActivateConfigOnSwitchModel(final LookupModifiable lookupModifiable) {
        // The row count is fixed by CONFIG_NAMES. Rows not read yet show null and are disabled.
        super(MajorConfigDataModel.CONFIG_NAMES.length, COLUMN_NAMES.length);
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    public void setLookupModifiable(final LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private void readSysConfig() {
        String url = lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("url", String.class); // NOI18N
        url = url.substring(0, url.lastIndexOf('/') + 1);
        synchronized (activeConfigModel) {
            if (null == activeConfigModel.get()) {
                activeConfigModel.set(new MajorConfigDataModel());
            }
            boolean error = false;
            try {
                activeConfigModel.get().readFTP(url + ACTIVE_CONFIG_NAME);
            }
            catch (ConfigException e) {
                error = true;
            }
            // On a failed read, both name and info get the invalid text. With a null old value,
            // each fire always reaches the listeners.
            if (error) {
                pcs.firePropertyChange("ActiveConfigName", null, invalid);
                pcs.firePropertyChange("ActiveConfigInfo", null, invalid);
            }
            else {
                pcs.firePropertyChange("ActiveConfigName", null, activeConfigModel.get().getConfigData ().getSysConfigData().getSystemData().getConfigName());
                pcs.firePropertyChange("ActiveConfigInfo", null, activeConfigModel.get().getConfigData().getSysConfigData().getSystemData().getConfigInfo());
            }
        }
    }

    private void readAvailableConfig() {
        String url = lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("url", String.class); // NOI18N
        url = url.substring(0, url.lastIndexOf('/') + 1);
        // Cleared before reading, so rows show empty while the read runs.
        configDataList.clear();
        synchronized (activeConfigModel) {
            if (null == activeConfigModel.get()) {
                activeConfigModel.set(new MajorConfigDataModel());
            }
            // read all config files
            for (String configName: MajorConfigDataModel.CONFIG_NAMES) {
                boolean error = false;
                try {
                    activeConfigModel.get().readFTP(url+configName);
                }
                catch (ConfigException e) {
                    error = true;
                }
                // Cancel is checked after each file. An early return leaves the list holding only
                // the files read so far and skips the table event for the last one.
                if (cancel) {
                    return;
                }
                if (error) {
                    configDataList.add(new MetaCDM(invalid, invalid, new byte[]{0,0,0,0}, false, FileVersion.UNKNOWN.ordinal(), false));
                }
                else {
                    configDataList.add(new MetaCDM(
                            activeConfigModel.get().getConfigData().getSysConfigData().getSystemData().getConfigName(),
                            activeConfigModel.get().getConfigData().getSysConfigData().getSystemData().getConfigInfo(),
                            activeConfigModel.get().getConfigData().getSysConfigData().getNetworkData().getAddress(),
                            activeConfigModel.get().getConfigData().getSysConfigData().getNetworkData().isDhcp(),
                            activeConfigModel.get().getConfigData().getFileVersion().ordinal()
                    ));
                }
                // Fired after every file so rows fill in one by one.
                fireTableDataChanged();
            }
        }
    }

    @Override
    public void refresh(boolean sysConfigOnly) {
        // The active config is always read first. Cancel is checked once before the per-file
        // reads, which then check it after each file.
        readSysConfig();
        if (!sysConfigOnly) {
            if (cancel) {
                return;
            }
            readAvailableConfig();
        }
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
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // Rows beyond the entries read so far are disabled.
        if (configDataList.size() > row) {
            return configDataList.get(row).isValid();
        }
        else {
            return false;
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            case 0:
            default:
                return String.class;
        }
    }

    @Override
    @NbBundle.Messages({
        "DefaultActivateConfigOnSwitchModel.dhcp.text=DHCP",
        "DefaultActivateConfigOnSwitchModel.invalid.text=Invalid"
    })
    public String getColumnName(final int column) {
        return NbBundle.getMessage(ActivateConfigOnSwitchModel.class, COLUMN_NAMES[column]);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        switch (column) {
            // Column 0 always shows the file name, even before reading or after a failed read.
            case 0: return MajorConfigDataModel.CONFIG_NAMES[row];
            case 1: 
                if (configDataList.size() > row) {
                    return configDataList.get(row).getName();
                }
                else {
                    return null;
                }
            case 2: 
                if (configDataList.size() > row) {
                    return configDataList.get(row).getInfo();
                }
                else {
                    return null;
                }
            case 4:
                if (configDataList.size() > row) {
                    return FileVersion.values()[configDataList.get(row).getVersion()].name();
                }
                else {
                    return null;
                }
            case 3: 
            default:
                if (configDataList.size() > row) {
                    return getIpAddress(row);
                }
                else {
                    return null;
                }
        }
    }

    /**
     * The row must already have been read. DHCP configs give the DHCP label instead of the stored
     * address.
     */
    @Override
    public String getIpAddress(final int row) {
        if (configDataList.get(row).isDhcp()) {
            return NbBundle.getMessage(DefaultActivateConfigOnSwitchModel.class, "DefaultActivateConfigOnSwitchModel.dhcp.text");
        }
        return IpUtil.getAddressString(configDataList.get(row).getAddress());
    }

    /**
     * The ordinal of the file version of the config in this row, which must already have been
     * read.
     */
    @Override
    public int getVersion(final int row) {
        return configDataList.get(row).getVersion();
    }

    @Override
    public String getFileName(final int row) {
        return MajorConfigDataModel.CONFIG_NAMES[row];
    }

    /**
     * Drops the shared model; the next read creates a fresh one.
     */
    @Override
    public void destroy() {
        activeConfigModel.set(null);
    }

}
