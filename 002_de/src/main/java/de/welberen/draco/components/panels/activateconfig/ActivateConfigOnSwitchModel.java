/*
 * Declares a table model of configurations with per-row accessors for file name, IP address and
 * version. It also declares refresh, cancellation, property-change listener and cleanup
 * operations. COLUMN_NAMES holds resource bundle keys rather than display texts, and MetaCDM is a
 * holder for one configuration's metadata.
 */
package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.common.lookup.LookupModifiable;

import java.beans.PropertyChangeListener;

import javax.swing.table.TableModel;

/**
 * Lists all configurations on an DRACO.
 */
public interface ActivateConfigOnSwitchModel extends TableModel {

    /**
     * These are keys for an NbBundle lookup, not display texts; Bundle has one accessor for each
     * of the six.
     */
    String[] COLUMN_NAMES = {
        "ActivateConfigOnSwitchModel.column.file.text",
        "ActivateConfigOnSwitchModel.column.name.text",
        "ActivateConfigOnSwitchModel.column.info.text",
        "ActivateConfigOnSwitchModel.column.address.text",
        "ActivateConfigOnSwitchModel.column.version.text",
        "ActivateConfigOnSwitchModel.column.filesuffix.text"
    };

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void refresh(boolean force);
    
    void refresh();

    void setCancelled(boolean cancelled);
    
    boolean hasCancelled();
    
    void setLookupModifiable(LookupModifiable lookupModifiable);
    
    String getIpAddress(int row);

    int getVersion(int row);

    void destroy();   
    
    String getFileName(int row);

    /**
     * All fields are set only in the constructor, and there are no setters.
     */
    final class MetaCDM {

        private String name;
        private String info;
        /**
         * Raw address bytes. The getter returns this same array, so any change made through it is
         * seen by every holder.
         */
        private byte[] address;
        private boolean dhcp;
        private int version;
        private boolean valid;

        public MetaCDM(String name, String info, byte[] address, boolean dhcp, int version, boolean valid) {
            this.name = name;
            this.info = info;
            this.address = address;
            this.dhcp = dhcp;
            this.version = version;
            this.valid = valid;
        }

        /**
         * Shortcut for a valid configuration: passes true as the sixth argument.
         */
        public MetaCDM(String name, String info, byte[] address, boolean dhcp, int version) {
            this(name, info, address, dhcp, version, true);
        }
        
        public String getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        public byte[] getAddress() {
            return address;
        }

        public boolean isDhcp() {
            return dhcp;
        }

        public int getVersion() {
            return version;
        }

        public boolean isValid() {
            return valid;
        }
    }

    
    
}
