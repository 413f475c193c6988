/*
 * Defines the table model contract behind activating configurations. It fixes the column-name
 * keys, nests the read-only holder MetaCDM, and adds listener registration, refresh, a cancelled
 * flag, lookup injection, per-row accessors and destroy. Implementations have to provide these on
 * top of the usual TableModel methods.
 */
package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.common.lookup.LookupModifiable;

import java.beans.PropertyChangeListener;

import javax.swing.table.TableModel;

public interface ActivateConfigOnSwitchModel extends TableModel {

    /**
     * Holds bundle keys rather than display text. Each key has a matching lookup method in Bundle.
     */
    public final static String[] COLUMN_NAMES = new String[] {
        "ActivateConfigOnSwitchModel.column.file.text",
        "ActivateConfigOnSwitchModel.column.name.text",
        "ActivateConfigOnSwitchModel.column.info.text",
        "ActivateConfigOnSwitchModel.column.address.text",
        "ActivateConfigOnSwitchModel.column.version.text",
        "ActivateConfigOnSwitchModel.column.filesuffix.text"
    };

    /**
     * Every field is final and set only in the constructor. The address array is stored and
     * returned as the same reference, so a change made through getAddress is seen by the holder.
     */
    final class MetaCDM {

        private final String name;

        private final String info;

        private final byte[] address;

        private final boolean dhcp;

        private final int version;

        private final boolean valid;

        public MetaCDM(final String name, final String info, final byte[] address, final boolean dhcp, final int version, final boolean valid) {
            this.name = name;
            this.info = info;
            this.address = address;
            this.dhcp = dhcp;
            this.version = version;
            this.valid = valid;
        }

        /**
         * The five-argument form sets valid to true.
         */
        public MetaCDM(final String name, final String info, final byte[] address, final boolean dhcp, final int version) {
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

    /**
     * Listener registration is part of this contract, separate from the table-model listeners that
     * TableModel itself declares.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void refresh(boolean serialActivate);

    public void refresh();

    public void setCancelled(final boolean cancelled);

    /**
     * Reports the flag most recently set through setCancelled.
     */
    public boolean hasCancelled();

    public void setLookupModifiable(LookupModifiable lookup);

    public String getIpAddress(final int row);

    public int getVersion(final int row);

    public void destroy();

    String getFileName(int idx);
}
