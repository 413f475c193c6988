/*
 * Builds the table model behind the matrix access step. It keeps one GridWizardData entry for each
 * of 16 matrix slots, with columns for host, user, password, a verify button, a delete icon and a
 * status. The constructor reads each slot from the TeraConfigDataModel in the lookup, fills
 * configured slots with the credentials held by the TabPanel, makes sure the local matrix is
 * present, and trims the visible rows to the last filled slot. setValueAt recomputes an entry's
 * status flags after each edit, and isCellEditable uses those flags to decide which cells the user
 * may change.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class AccessTableModel extends DefaultCellEnabledTableModel {
    private static final Logger LOG = Logger.getLogger(AccessTableModel.class.getName());
    /**
     * Also used as the delete button icon by AccessWizardPanel's DeleteAction.
     */
    public static final ImageIcon DELETE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_delete_cross.png", false);

    /**
     * Resource bundle keys in column order. getColumnName resolves them by index, so their
     * positions must match the cases in getColumnClass and getValueAt.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "AccessTableModel.column.hostname.text", //NOI18N
        "AccessTableModel.column.user.text", //NOI18N
        "AccessTableModel.column.pwd.text", //NOI18N
        "AccessTableModel.column.verify.text", //NOI18N
        "AccessTableModel.column.delete.text", //NOI18N
        "AccessTableModel.column.status.text", //NOI18N
       };

    /**
     * Filled with exactly 16 entries in slot order, so a row index is also a slot index. The row
     * count set on the model can be lower, which leaves trailing entries hidden but still present.
     */
    private final List<GridWizardData> accessList = new ArrayList<>();


    public AccessTableModel(LookupModifiable lm) {
        // Starts with 16 rows; the constructor trims this with setRowCount once the configured
        // slots are known.
        super(16, COLUMN_NAMES.length);

        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
        // A change to any entry's hostname, user, password or authentication status redraws the
        // whole table. This also lets the panel's actions change entries directly and still see
        // the result on screen.
        pcs.addPropertyChangeListener(Arrays.asList("GridWizardData..Hostname", "GridWizardData..User", "GridWizardData..pwd", "GridWizardData..Authenticationstatus"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });

        // The local matrix is found by comparing the string form of this device's current address
        // with each slot's host string.
        byte[] address = model.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress();
        String localHostname = IpUtil.getAddressString(address);
        int localMatrixIndex = -1;
        int lastItemPos = 0;
        for (int i=0; i<16; ++i) {
            MatrixData matrixData = model.getConfigData().getMatrixData(i);
            GridWizardData gridWizardData = new GridWizardData(pcs, i);
            String hostname = IpUtil.getAddressString(matrixData.getHost());
            // A slot counts as configured only when its device name is non-null and non-empty. An
            // unconfigured slot still gets a blank entry, so list positions stay aligned with slot
            // numbers.
            if (matrixData.getDevice() != null && !matrixData.getDevice().isEmpty()) {
                addMatrix(lm, hostname, gridWizardData);
                // Tracks the highest configured slot. For example, if slots 0, 2 and 5 are
                // configured, this ends at 5 and six rows are shown, including the blank slots 1,
                // 3 and 4.
                lastItemPos = i;
                if (hostname.equals(localHostname)) {
                    localMatrixIndex = i;
                }
                // A configured slot whose host is the all-zero address is flagged as not
                // reachable.
                if (hostname.equals("0.0.0.0")) {
                    gridWizardData.setAuthenticationStatusNotReachable(true);
                }
            }
            accessList.add(gridWizardData);
        }

        // local TERA has to be added, too
        if (localMatrixIndex == -1) {
            // If no configured slot matches the local address, slot 0 gets the local hostname and
            // the default credentials, replacing whatever was there. It is then flagged new, which
            // keeps its text cells editable and stops DeleteAction from queueing a removal for it.
            localMatrixIndex = 0;
            GridWizardData data = accessList.get(localMatrixIndex);
            addMatrix(lm, localHostname, data);
            data.setStatusNew(true);
            lastItemPos = localMatrixIndex;
        }

        setRowCount(lastItemPos+1);
    }

    /**
     * Copies the user name and password values stored in the TabPanel into the entry. It marks the
     * entry non-empty and valid, so prefilled entries count as already verified.
     */
    private void addMatrix(LookupModifiable lm, String hostname, GridWizardData data) {
        TabPanel tabPanel = lm.getLookup().lookup(TabPanel.class);
        String user = (String)tabPanel.getValue("username");
        String pwd = (String)tabPanel.getValue("pwd");
        data.setHostname(hostname);
        data.setUser(user);
        data.setPwd(pwd);
        data.setAuthenticationStatusEmpty(false);
        data.setAuthenticationStatusValid(true);
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(AccessTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        // Columns 3 and 4 report JButton so that the panel's button renderers apply. Column 5
        // carries the raw Integer status bits, which the panel turns into text.
        switch (columnIDX) {
            case 0 : return String.class ;
            case 1 : return String.class;
            case 2 : return String.class;
            case 3 : return JButton.class;
            case 4 : return JButton.class;
            case 5 : return Integer.class;
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The row indexes accessList directly, so only rows 0 to 15 are valid.
        final GridWizardData accessData = accessList.get(row);

        switch (column) {
            case 0: return accessData.getHostname();
            case 1: return accessData.getUser();
            case 2: return accessData.getPwd();
            // Every row shows the same localized verify label; the button's action decides what it
            // does.
            case 3: return NbBundle.getMessage(AccessTableModel.class, "AccessTableModel.column.verify.text");
            case 4: return DELETE_ICON;
            case 5: return accessData.getAuthenticationStatus();
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        final GridWizardData accessData = accessList.get(row);

        switch (column) {
            case 0: {
                // Text edits are trimmed before they are stored. A value that is not a String
                // makes the cast fail.
                String hostname = (String.class.cast(value)).trim();
                accessData.setHostname(hostname);
                if (!hostname.isEmpty()) {
                    // Any non-empty field provisionally marks the entry incomplete. The
                    // classification after the switch then settles the final state.
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            }
            case 1: {
                String user = (String.class.cast(value)).trim();
                accessData.setUser(user);
                if (!user.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            }
            case 2: {
                String pwd = (String.class.cast(value)).trim();
                accessData.setPwd(pwd);
                if (!pwd.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            }
            case 5: {
                Integer status = (Integer)Integer.class.cast(value);
                accessData.setAuthenticationStatus(status);
                break;
            }
        }

        // Reclassifies the entry after every edit. An empty entry gets the empty status. A
        // complete entry loses its incomplete flag and, unless it is already valid, invalid or a
        // duplicate, is marked not verified, so the user must press verify. Anything in between is
        // flagged new and incomplete. For example, a fresh row with only a host stays incomplete,
        // and it becomes not verified once the user and password are filled in.
        if (accessData.isAuthenticationEmpty()) {
            accessData.setAuthenticationStatusEmpty(true);
        } else if (accessData.isAuthenticationComplete()) {
            accessData.setAuthenticationStatusInComplete(false);
            if (!accessData.isAuthenticationStatusValid() && !accessData.isAuthenticationStatusInValid() && !accessData.isAuthenticationStatusDuplicateName()) {
                accessData.setAuthenticationStatusNotVerified(true);
            }
        } else {
            accessData.setStatusNew(true);
            accessData.setAuthenticationStatusInComplete(true);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        final GridWizardData accessData = accessList.get(row);

        // Delete is offered for every non-empty entry, including entries loaded from
        // configuration.
        if (column == 4 && !accessData.isAuthenticationEmpty()) {
            return true;
        }

        // Host, user and password can be edited only on new or empty entries. Verify is enabled
        // only once the entry reports itself complete. Configured entries are read-only apart from
        // delete.
        if (accessData.isStatusNew() || accessData.isAuthenticationEmpty()) {
            if (column == 0 || column == 1 || column == 2) {
                return true;
            }
            if (column == 3) {
                return accessData.isAuthenticationComplete();
            }
            return false;
        }

        return false;
    }

    public Collection<GridWizardData> getDataCollection() {
        // The list cannot be changed through this view, but the GridWizardData objects in it can.
        // The panel's actions change them in place.
        return Collections.unmodifiableList(accessList);
    }

}
