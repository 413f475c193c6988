/*
 * Backs an access table with one GridWizardData row per configured matrix slot, holding hostname,
 * user, password and an authentication status. The constructor fills every slot from the loaded
 * configuration. Slots whose matrix has a device get the hostname plus the credentials of the tab
 * panel's "username" user. The table redraws whenever the listed GridWizardData properties change.
 * setValueAt stores an edit and then re-derives the row's status flags, isCellEditable uses those
 * flags to decide which cells accept input, and getDataCollection hands the rows out read-only.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.openide.util.NbBundle;

public class AccessTableModel extends DefaultCellEnabledTableModel {

    private static final System.Logger LOG = System.getLogger(AccessTableModel.class.getName());

    public static final ImageIcon DELETE_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png", "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png");

    private static final String[] COLUMN_NAMES = new String[]{
        "AccessTableModel.column.hostname.text",
        "AccessTableModel.column.user.text",
        "AccessTableModel.column.pwd.text",
        "AccessTableModel.column.verify.text",
        "AccessTableModel.column.delete.text",
        "AccessTableModel.column.status.text",};
    /**
     * Holds one entry for every matrix index, including slots without a device, so row indexes
     * equal matrix indexes; the row count can hide trailing unused slots.
     */
    private final List<GridWizardData> accessList = new ArrayList<>();

    public AccessTableModel(final LookupModifiable lm) {
        super(0, COLUMN_NAMES.length);

        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);

        // Any change to these properties redraws the whole table, so status changes made outside
        // setValueAt still show up.
        pcs.addPropertyChangeListener(Arrays.asList("GridWizardData..Hostname", "GridWizardData..User", "GridWizardData..pwd", "GridWizardData..Authenticationstatus"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });

        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        // The API network address identifies which configured matrix is the local one, by
        // comparing it with each matrix's formatted host address.
        String localHostname = Utilities.getApiNetworkAddress(systemConfigData);
        int localMatrixIndex = -1;
        int lastItemPos = 0;

        for (int i = 0; i < model.getConfigMetaData().getMatrixCount(); i++) {
            MatrixData matrixData = model.getConfigData().getMatrixData(i);

            GridWizardData gridWizardData = new GridWizardData(pcs, i);
            String hostname = IpUtil.getAddressString(matrixData.getHostAddress());

            // Only matrices with a non-empty device are prefilled; the others stay as fresh,
            // unfilled GridWizardData entries.
            if (matrixData.getDevice() != null && !matrixData.getDevice().isEmpty()) {

                addMatrix(lm, hostname, gridWizardData);
                // Tracks the highest filled index. For example, devices at indexes 0 and 3 give
                // lastItemPos 3, so four rows are shown, with slots 1 and 2 empty.
                lastItemPos = i;

                if (hostname.equals(localHostname)) {
                    localMatrixIndex = i;
                }

                // deactivated hosts are marked as not reachable
                if (IpUtil.isDeactivated(hostname)) {
                    gridWizardData.setAuthenticationStatusNotReachable(true);
                }
            }
            accessList.add(gridWizardData);
        }

        // local matrix
        if (localMatrixIndex == -1) {
            // With no address match, slot 0 becomes the local matrix, filled with the local
            // address and marked new. This needs a matrix count of at least one, or get(0) throws.
            localMatrixIndex = 0;
            GridWizardData data = accessList.get(localMatrixIndex);
            addMatrix(lm, localHostname, data);
            data.setStatusNew(true);
            lastItemPos = localMatrixIndex;

            // clear other existing entries
            for (int i = 1; i < accessList.size(); i++) {
                // Resetting the other slots and setting lastItemPos to 0 leaves the local matrix
                // as the only visible row.
                GridWizardData _data = accessList.get(i);
                _data.reset();
            }
        }

        // Rows past lastItemPos stay in accessList but are hidden from the table.
        setRowCount(lastItemPos + 1);
    }

    private void addMatrix(LookupModifiable lm, final String hostname, final GridWizardData data) {
        // Credentials come from the tab panel. If several users share the name, the last one's
        // password wins. If none matches or the panel has no model, the password stays empty.
        TabPanel<TeraConfigDataModel> tabPanel = lm.getLookup().lookup(TabPanel.class);

        String user = (String) tabPanel.getValue("username");
        String pwd = "";

        TeraConfigDataModel model = tabPanel.getModel();
        if (model != null) {
            for (UserData userData : model.getConfigData().getUserDatas()) {
                if (userData.getName().equals(user)) {
                    pwd = userData.getPassword();
                }
            }
        }

        data.setHostname(hostname);
        data.setUser(user);
        data.setPwd(pwd);
        data.setAuthenticationStatusEmpty(false);
        // Prefilled rows count as already verified, so they skip the not-verified state that
        // edited rows get in setValueAt.
        data.setAuthenticationStatusValid(true);
    }

    @Override
    public String getColumnName(int columnIDX) {
        // Column headers are localized by resolving the bundle keys in COLUMN_NAMES.
        return NbBundle.getMessage(AccessTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                // The verify and delete columns report JButton, although getValueAt returns a
                // label string and an icon for them.
                return JButton.class;
            case 4:
                return JButton.class;
            case 5:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        GridWizardData accessData = accessList.get(row);

        switch (column) {
            case 0:
                return accessData.getHostname();
            case 1:
                return accessData.getUser();
            case 2:
                return accessData.getPwd();
            case 3:
                // The verify button shows the same localized text as its column header.
                return NbBundle.getMessage(AccessTableModel.class, "AccessTableModel.column.verify.text");
            case 4:
                return DELETE_ICON;
            case 5:
                return accessData.getAuthenticationStatus();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        GridWizardData accessData = accessList.get(row);
        switch (column) {
            case 0:
                // Input is trimmed before storing. A non-empty value first marks the row
                // incomplete, and the check below then settles the final flags.
                String hostname = String.class.cast(value).trim();
                accessData.setHostname(hostname);
                if (!hostname.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            case 1:
                String user = String.class.cast(value).trim();
                accessData.setUser(user);
                if (!user.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            case 2:
                String pwd = String.class.cast(value).trim();
                accessData.setPwd(pwd);
                if (!pwd.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            case 5:
                // Edits to the verify and delete columns store nothing but still run the status
                // re-evaluation below.
                Integer status = Integer.class.cast(value);
                accessData.setAuthenticationStatus(status);
                break;
        }

        // Re-derives the flags from the stored fields. All fields empty sets the empty status. All
        // fields filled clears incomplete and sets not-verified, unless a valid, invalid or
        // duplicate-name outcome is already set. A partial fill, such as only a hostname typed
        // into a blank row, marks the row new and incomplete.
        if (accessData.isAuthenticationEmpty()) {
            accessData.setAuthenticationStatusEmpty(true);
        } else {
            if (accessData.isAuthenticationComplete()) {
                accessData.setAuthenticationStatusInComplete(false);
                if (!accessData.isAuthenticationStatusValid() && !accessData.isAuthenticationStatusInValid() && !accessData.isAuthenticationStatusDuplicateName()) {
                    accessData.setAuthenticationStatusNotVerified(true);
                }
            } else {
                accessData.setStatusNew(true);
                accessData.setAuthenticationStatusInComplete(true);
            }
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        GridWizardData accessData = accessList.get(row);
        // Delete is available on any row that is not fully empty, including prefilled rows.
        if (column == 4 && !accessData.isAuthenticationEmpty()) {
            return true;
        }
        // Text fields are editable only on new or empty rows, so prefilled existing rows can only
        // be deleted. Verify is enabled only once all fields are filled.
        if (accessData.isStatusNew() || accessData.isAuthenticationEmpty()) {
            if (column == 0 || column == 1 || column == 2) {
                return true;
            } else if (column == 3) {
                return accessData.isAuthenticationComplete();
            }
        }
        return false;
    }

    public Collection<GridWizardData> getDataCollection() {
        // Only the list is read-only; the GridWizardData elements are the same objects the table
        // edits.
        return Collections.unmodifiableList(accessList);
    }
}
