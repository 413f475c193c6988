/*
 * Swing table model for the online matrix grid, with one row per matrix slot showing hostname,
 * user, password, a verify button, a delete icon and the authentication status. The constructor
 * builds one GridWizardData per matrix slot of the configuration and fills login data for the
 * slots that hold a device. It makes sure the local matrix is present and then shows rows only up
 * to the last used slot. setValueAt recomputes the status flags after every edit, and
 * isCellEditable reads those flags to decide which cells are open. Hostname, user, password and
 * authentication status events on the shared change support redraw the whole table.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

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

    public static final ImageIcon DELETE_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png",
            "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png");

    /**
     * Maps each table column index to its bundle key. Every column-based method resolves its index
     * through valueOf(int), so an index outside 0 to 5 throws IllegalArgumentException.
     */
    private static enum AccessTableColumn implements IDable, Nameable {

        HOSTNAME(0, "AccessTableModel.column.hostname.text"),
        USER(1, "AccessTableModel.column.user.text"),
        PASSWORD(2, "AccessTableModel.column.pwd.text"),
        VERIFY(3, "AccessTableModel.column.verify.text"),
        DELETE(4, "AccessTableModel.column.delete.text"),
        STATUS(5, "AccessTableModel.column.status.text");
        private final int id;
        private final String name;

        private AccessTableColumn(final int id, final String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * Searches the constants linearly by id; this overloads the enum's generated
         * valueOf(String).
         */
        public static AccessTableColumn valueOf(final int id) {
            for (final AccessTableColumn accessTableColumn : AccessTableColumn.values()) {
                if (accessTableColumn.getId() == id) {
                    return accessTableColumn;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    // data collection
    private final List<GridWizardData> accessList = new ArrayList<>();

    public AccessTableModel(final LookupModifiable lm) {
        // The column count comes from the enum, so adding a constant adds a column.
        super(0, AccessTableColumn.values().length);

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The same change support is handed to every GridWizardData created below, and the table
        // listener is registered on it.
        final CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);

        pcs.addPropertyChangeListener(Arrays.asList(
                "GridWizardData..Hostname",
                "GridWizardData..User",
                "GridWizardData..pwd",
                "GridWizardData..Authenticationstatus"), evt -> {
            fireTableDataChanged();
        });

        // collect metadata
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        // The API address of the local system, compared as a string with each slot's host address
        // to find the local matrix's slot.
        final String localHostname = Utilities.getApiNetworkAddress(systemConfigData);
        int i;
        int localMatrixIndex = -1;
        int lastItemPos = 0;

        // Every slot gets an entry, empty ones included, so the list index always equals the
        // matrix index; entries beyond the row count exist but stay hidden.
        for (i = 0; i < model.getConfigMetaData().getMatrixCount(); i++) {
            final MatrixData matrixData = model.getConfigData().getMatrixData(i);
            final GridWizardData gridWizardData = new GridWizardData(pcs, i);
            final String hostname = IpUtil.getAddressString(matrixData.getHostAddress()); // check IP-Address from Matrix Data
            // A slot counts as used only when its device name is non-null and non-empty; unused
            // slots keep a blank GridWizardData.
            if (matrixData.getDevice() != null && !matrixData.getDevice().isEmpty()) { // matrix is included?
                addMatrix(lm, hostname, gridWizardData);
                // After the loop this holds the highest used slot. For example, with slots 0 and 2
                // used out of 4, three rows are shown: slot 1 appears empty and slot 3 is hidden.
                lastItemPos = i;
                if (hostname.equals(localHostname)) {
                    localMatrixIndex = i;
                }
                // A deactivated host address marks the entry as not reachable, which comes after
                // the login data set by addMatrix.
                if (IpUtil.isDeactivated(hostname)) {
                    gridWizardData.setAuthenticationStatusNotReachable(true);
                }
            }
            accessList.add(gridWizardData);
        }

        // local matrix is not in the list?
        if (localMatrixIndex == -1) {
            // When no used slot matches the local address, slot 0 is taken over for the local
            // matrix and marked new. This requires a matrix count of at least one, since the list
            // is empty otherwise.
            localMatrixIndex = 0;
            final GridWizardData GridWizardData = accessList.get(localMatrixIndex);
            // use the first entry for the local matrix
            addMatrix(lm, localHostname, GridWizardData);
            GridWizardData.setStatusNew(true);
            lastItemPos = localMatrixIndex;

            // reset all other entries
            for (int j = 1; j < accessList.size(); j++) {
                // Clears the entries the loop had filled, so only the local row remains and the
                // row count becomes 1.
                accessList.get(j).reset();
            }
        }

        // show rows up to the last used entry
        setRowCount(lastItemPos + 1);
    }

    /**
     * Fills one entry with the given hostname and with the user name stored under "username" in
     * the TabPanel from the lookup. The password is looked up by that user name, ignoring case.
     * From the given classic or next-gen config versions onward, no password is copied: it stays
     * empty and the status becomes empty and incomplete. Older versions copy the stored password
     * and mark the status valid. If several users match, the last one wins. With no model, the
     * password and status are left unchanged.
     */
    private void addMatrix(final LookupModifiable lm, final String hostname, final GridWizardData data) {
        final TabPanel<TeraConfigDataModel> tabPanel = lm.getLookup().lookup(TabPanel.class);
        final String user = (String) tabPanel.getValue("username");
        final TeraConfigDataModel model = tabPanel.getModel();
        String pwd = "";
        if (model != null) {
            for (final UserData userData : model.getConfigData().getUserDatas()) {
                if (userData.getName().equalsIgnoreCase(user)) {
                    if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
                        pwd = "";
                        data.setAuthenticationStatusEmpty(true);
                        data.setAuthenticationStatusValid(false);
                        data.setAuthenticationStatusInComplete(true);
                    } else {
                        pwd = userData.getPassword();
                        data.setAuthenticationStatusEmpty(false);
                        data.setAuthenticationStatusValid(true);
                    }
                }
            }
            data.setPwd(pwd);
        }
        data.setHostname(hostname);
        data.setUser(user);
    }

    @Override
    public String getColumnName(final int column) {
        // Resolves the column's bundle key into the localized header text.
        return NbBundle.getMessage(AccessTableModel.class, AccessTableColumn.valueOf(column).getName());
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        final AccessTableColumn atc = AccessTableColumn.valueOf(column);
        switch (atc) {
            case HOSTNAME:
                return String.class;
            case USER:
                return String.class;
            case PASSWORD:
                return String.class;
            case VERIFY:
                return JButton.class;
            case DELETE:
                return JButton.class;
            case STATUS:
                // The status column carries the raw authentication status integer from
                // GridWizardData.
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        final GridWizardData accessData = accessList.get(row);
        final AccessTableColumn atc = AccessTableColumn.valueOf(column);
        switch (atc) {
            case HOSTNAME:
                return accessData.getHostname();
            case USER:
                return accessData.getUser();
            case PASSWORD:
                return accessData.getPwd();
            case VERIFY:
                // The verify cell's value is the localized verify text, which the button shows as
                // its label.
                return NbBundle.getMessage(AccessTableModel.class, "AccessTableModel.column.verify.text");
            case DELETE:
                return DELETE_ICON;
            case STATUS:
                return accessData.getAuthenticationStatus();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        final GridWizardData accessData = accessList.get(row);
        final AccessTableColumn atc = AccessTableColumn.valueOf(column);
        switch (atc) {
            case HOSTNAME:
                // Text input is trimmed before it is stored. A non-empty value sets the incomplete
                // flag, which the check after the switch then confirms or clears.
                final String hostname = String.class.cast(value).trim();
                accessData.setHostname(hostname);
                if (!hostname.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            case USER:
                final String user = String.class.cast(value).trim();
                accessData.setUser(user);
                if (!user.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            case PASSWORD:
                final String pwd = String.class.cast(value).trim();
                accessData.setPwd(pwd);
                if (!pwd.isEmpty()) {
                    accessData.setAuthenticationStatusInComplete(true);
                }
                break;
            // The status column stores the integer as given; the verify and delete columns match
            // no case and go straight to the check below.
            case STATUS:
                final Integer status = (Integer) Integer.class.cast(value);
                accessData.setAuthenticationStatus(status);
        }
        // After every edit the flags are recomputed. Data that counts as empty gets the empty
        // status. Complete data clears the incomplete flag and becomes not verified unless it is
        // already valid, invalid or a duplicate name. Anything in between is marked new and
        // incomplete, which keeps the row's fields editable.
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
    public boolean isCellEditable(final int row, final int column) {
        // Editability follows the status flags set by setValueAt and addMatrix. The password also
        // stays editable while the data is incomplete, delete needs the row to be new or complete,
        // and the status column is never editable.
        final GridWizardData accessData = accessList.get(row);
        final AccessTableColumn atc = AccessTableColumn.valueOf(column);
        switch (atc) {
            case HOSTNAME:
                return accessData.isStatusNew() || accessData.isAuthenticationEmpty() || accessData.isAuthenticationStatusInValid();
            case USER:
                return accessData.isStatusNew() || accessData.isAuthenticationEmpty() || accessData.isAuthenticationStatusInValid();
            case PASSWORD:
                return accessData.isStatusNew() || accessData.isAuthenticationEmpty() || !accessData.isAuthenticationComplete() || accessData.isAuthenticationStatusInValid();
            case VERIFY:
                return accessData.isStatusNew() || accessData.isAuthenticationComplete() || accessData.isAuthenticationStatusInValid();
            case DELETE:
                return accessData.isStatusNew() || accessData.isAuthenticationComplete();
            default:
                return false;
        }
    }

    public Collection<GridWizardData> getDataCollection() {
        // A read-only view over the whole list, including the hidden slots beyond the row count.
        return Collections.unmodifiableList(accessList);
    }
}
