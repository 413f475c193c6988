/*
 * Declares the table model behind the activate-config panel. Besides the usual Swing table
 * methods, it offers property-change listeners, a refresh that can force a fresh read, and a
 * cancel flag. The cancel action sets that flag, and the updater reads and clears it after a
 * refresh. MetaCDM is an immutable holder for one entry's name, info, address, DHCP flag and
 * validity.
 */
package de.welberen.draco.components.panels.activateconfig;

import java.beans.PropertyChangeListener;

import javax.swing.table.TableModel;

public interface ActivateConfigOnSwitchModel extends TableModel {

    /**
     * Header keys for the four columns, in column order: file, name, info, address.
     */
    public final static String[] COLUMN_NAMES = {
        "ActivateConfigTableModel.column.file.text",
        "ActivateConfigTableModel.column.name.text",
        "ActivateConfigTableModel.column.info.text",
        "ActivateConfigTableModel.column.address.text" };
    
    public void addPropertyChangeListener(final PropertyChangeListener l);
    
    public void removePropertyChangeListener(final PropertyChangeListener l);
    
    public void refresh(final boolean forceRead);

    public void refresh();
    
    /**
     * Set to true by the panel's cancel action; the updater checks it with hasCancelled after
     * refresh and resets it to false.
     */
    public void setCancelled(final boolean flag);
    
    public boolean hasCancelled();
    
    public static final class MetaCDM {
        private final String name;
        private final String info;
        private final byte[] address;
        private final boolean dhcp;
        private final boolean valid;
        
        public MetaCDM(String name, String info, byte[] address, boolean dhcp, boolean valid) {
            this.name    = name;
            this.info    = info;
            this.address = address;
            this.dhcp    = dhcp;
            this.valid   = valid;
        }
        
        /**
         * Delegates with valid set to true, so entries built this way always report isValid() as
         * true.
         */
        public MetaCDM(String name, String info, byte[] address, boolean dhcp) {
            this(name, info, address, dhcp, true);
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
        
        public boolean isValid() {
            return valid;
        }
        
    }
    
}
