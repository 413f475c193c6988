/*
 * Builds the wizard step in which the user lists the matrices to reach and checks access to each
 * one. createComponent wraps an AccessTableModel in a table whose verify and delete columns run
 * VerifyAction and DeleteAction. Every table-model event fires a wizard change event, so isValid
 * is re-evaluated after edits. Verification checks that the host is unique and that the FTP login
 * works, and for hosts other than this device it also checks the licence and firmware version; the
 * results are written as status flags on the row's entry. createComponent must run before isValid
 * or storeSettings, because both read the tableModel field that only createComponent assigns.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class AccessWizardPanel extends AbstractWizardPanel.Active<Component> {
    /**
     * These keys name the lists that storeSettings puts on the WizardDescriptor: the valid entries
     * and the entries to delete.
     */
    public static final String PROPERTY_VALID_DATA = "AccessWizardPanel.data.valid";   //NOI18N
    public static final String PROPERTY_DELETED_DATA = "AccessWizardPanel.data.deleted";   //NOI18N
    private static final Logger LOG = Logger.getLogger(AccessWizardPanel.class.getName());

    private LookupModifiable lm;
    private AccessTableModel tableModel;
    private VerifyAction verifyAction;
    /**
     * Collects detached copies of the configured entries the user deleted. It only grows while the
     * panel exists, and storeSettings passes it on as it is.
     */
    private List<GridWizardData> deletedDatList = new ArrayList<>();

    public AccessWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel infoPanel = new JPanel(new VerticalLayout(4));
        infoPanel.add(new JLabel(NbBundle.getMessage(AccessWizardPanel.class,"AccessWizardPanel.info.title")));
        infoPanel.add(new JLabel(NbBundle.getMessage(AccessWizardPanel.class,"AccessWizardPanel.info.subtitle1")));
        infoPanel.add(new OrderedListLabel("1", NbBundle.getMessage(AccessWizardPanel.class,"AccessWizardPanel.info.step11")));
        infoPanel.add(new OrderedListLabel("2", NbBundle.getMessage(AccessWizardPanel.class,"AccessWizardPanel.info.step12")));
        infoPanel.add(new OrderedListLabel("3", NbBundle.getMessage(AccessWizardPanel.class,"AccessWizardPanel.info.step13")));
        infoPanel.add(new JLabel(NbBundle.getMessage(AccessWizardPanel.class,"AccessWizardPanel.info.subtitle2")));
        infoPanel.add(new OrderedListLabel("1", NbBundle.getMessage(AccessWizardPanel.class,"AccessWizardPanel.info.step21")));
        panel.add(infoPanel, BorderLayout.NORTH);

        // Creating the model here reads the data model and the TabPanel credentials from the
        // lookup, so the lookup must already contain both.
        tableModel = new AccessTableModel(lm);
        verifyAction = new VerifyAction();
        // Forwards every table-model event as a wizard change, so the wizard re-checks isValid
        // after edits, verifications and deletions.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireChangeEvent();
            }

        });
        TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tableColumn;
        RowTableCellRenderer rowCellRenderer;

        //host
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        tableColumn.setMinWidth(140);
        tableColumn.setMaxWidth(140);

        //user
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));

        //password
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnPwd(tableModel, 2, 16));
        rowCellRenderer = new RowTableCellRenderer(false);
        // The password column renders through PwdObjectTransformer, so the text typed in is never
        // drawn in the grid.
        rowCellRenderer.setObjectTransformer(new PwdObjectTransformer());
        tableColumn.setCellRenderer(rowCellRenderer);

        //verify
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 3));
        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);
        // The verify button runs through its own cell editor. VerifyAction and DeleteAction both
        // cast the event source to JTable and parse the action command as the row index, so the
        // button editors must supply both.
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(verifyAction));
        ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(verifyAction);
        tableColumn.setCellEditor(cellEditor);

        //Delete
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 4));
        tableColumn.setMinWidth(50);
        tableColumn.setMaxWidth(50);
        DeleteAction deleteAction = new DeleteAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(deleteAction));
        cellEditor = new ButtonTableCellEditor(new DeleteAction());
        tableColumn.setCellEditor(cellEditor);

        //status
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 5, 50));
        tableColumn.setMinWidth(130);
        // The status column receives the raw Integer bits from the model, and
        // StatusObjectTransformer turns them into one message.
        StatusTableCellRenderer statusTableCellRenderer = new StatusTableCellRenderer();
        statusTableCellRenderer.setObjectTransformer(new StatusObjectTransformer());
        tableColumn.setCellRenderer(statusTableCellRenderer);

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);

        // The row header redraws its grid colour, grid lines and small font inside updateUI, so
        // these settings survive a look-and-feel change.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(false), false, 70) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);

                setFont(UIManager.getFont("TableFontSmall"));
            }
        };

        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, "", rowHeader), BorderLayout.CENTER);

        panel.setMinimumSize(new Dimension(750, 400));
        panel.setPreferredSize(new Dimension(750, 400));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        final JButton btnAddMatrix = new JButton(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.button.add.matrix"));
        // the model holds at most 16 rows
        btnAddMatrix.setEnabled(tableModel.getRowCount() < 16);
        btnAddMatrix.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Adding a matrix raises the visible row count by one. This reveals the next blank
                // entry the model created up front, then selects it and opens its host cell for
                // editing. For example, with 3 rows the count becomes 4 and editing starts at row
                // 3. The button is disabled at 16 because the model has no entries beyond that.
                int rowCount = tableModel.getRowCount();
                tableModel.setRowCount(++rowCount);
                tableModel.fireTableDataChanged();
                table.requestFocus();
                table.changeSelection(rowCount-1, 0, false, false);
                table.editCellAt(rowCount-1, 0);
                if (rowCount == 16) {
                    btnAddMatrix.setEnabled(false);
                }
            }
        });
        buttonPanel.add(btnAddMatrix);

        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    public boolean isValid() {

        // All 16 entries are checked, including hidden ones. Only the invalid, not verified and
        // incomplete flags block the step; this loop does not consult other flags such as
        // duplicate or not reachable.
        boolean result = true;

        Collection<GridWizardData> data = tableModel.getDataCollection();
        for (GridWizardData accessData : data) {
            if (accessData.isAuthenticationStatusInValid() || accessData.isAuthenticationStatusNotVerified() || accessData.isAuthenticationStatusInComplete()) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Only entries that report a valid status are handed on; the deleted list is passed on as
        // collected.
        List<GridWizardData> validDataList = new ArrayList<>();

        Collection<GridWizardData> values = tableModel.getDataCollection();
        for (GridWizardData accessData : values) {
            if (accessData.isAuthenticationStatusValid()) {
                validDataList.add(accessData);
            }
        }

        data.putProperty(PROPERTY_VALID_DATA, validDataList);
        data.putProperty(PROPERTY_DELETED_DATA, deletedDatList);
    }

    private static final class PwdObjectTransformer implements ObjectTransformer {
        @Override
        public Object transform(Object value) {
            // A non-empty password always shows as eight asterisks, whatever its real length,
            // while an empty one shows as empty. Values that are not strings pass through
            // unchanged.
            if (value instanceof String) {
                String pwd = String.class.cast(value);
                if (pwd.isEmpty()) {
                    return "";
                } else {
                    return "********";
                }
            } else {
                return value;
            }
        }
    }

    private final class VerifyAction extends AbstractConvenienceAction {
        public VerifyAction() {
            setName(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.button.verify.text"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final JTable table = (JTable)e.getSource();
            // Shows a wait cursor during the blocking network checks. The finally block restores
            // it on every early return and on any exception.
            table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // Copies the entries and picks the clicked one by the row index carried in the
                // action command.
                List<GridWizardData> dataList = new ArrayList<>(tableModel.getDataCollection());
                int row = Integer.valueOf(e.getActionCommand());
                GridWizardData selectedData = dataList.get(row);
                String host = selectedData.getHostname();
                String user = selectedData.getUser();
                String pwd = selectedData.getPwd();

                // clear previous errors
                selectedData.resetAuthenticationErrors();

                // device name is unique?
                int matchCounter = 0;
                // The count includes the selected entry itself, so a value above one means another
                // entry, possibly a hidden one, has the same host string. For example, two rows
                // holding the same address give a count of 2, and the entry is flagged as a
                // duplicate.
                for (GridWizardData gridWizardData : dataList) {
                    if (host.equals(gridWizardData.getHostname())) {
                        ++matchCounter;
                    }
                }
                if (matchCounter > 1) {
                    selectedData.setAuthenticationStatusDuplicateName(true);
                    return;
                }

                // ftp access?
                String url = String.format("ftp://%s:%s@%s/", user, pwd, host);
                // A false result from checkUserRights marks the user invalid. A ConfigException
                // with error -12 is treated the same way, and any other error marks the host not
                // reachable. Valid is set before the remote checks below, so licence and firmware
                // flags are added on top of it.
                try {
                    if (!model.checkUserRights(url)) {
                        selectedData.setAuthenticationStatusInvalidUser(true);
                        return;
                    } else {
                        selectedData.setAuthenticationStatusValid(true);
                    }
                } catch (ConfigException ex) {
                    if (ex.getError() == -12) {
                        selectedData.setAuthenticationStatusInvalidUser(true);
                    } else {
                        selectedData.setAuthenticationStatusNotReachable(true);
                    }
                    return;
                }

                // external matrix? --> get some informations
                byte[] ipAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress();
                String hostname = IpUtil.getAddressString(ipAddress);
                if (!host.equals(hostname)) {
                    TeraSwitchDataModel externalModel = null;
                    try {
                        // Loads the remote configuration and licence before they are inspected. If
                        // this fails, the exception is only logged and the entry keeps its valid
                        // status.
                        externalModel = TeraSwitchDataModelManager.getInstance().getModel(host);
                        externalModel.setLevel(10);
                        externalModel.reloadConfigData();
                        externalModel.getLicense();
                        if (!externalModel.getLicenseData().hasLicenseCascading()) {
                            selectedData.setAuthenticationStatusNoLicence(true);
                        }
                        // A configuration version below 0x30000 marks the firmware as invalid, in
                        // addition to any licence flag.
                        if (externalModel.getConfigVersion() < 0x30000) {
                            //00.03.00.00
                            selectedData.setAuthenticationStatusInvalidFirmare(true);
                        }

                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    } catch (BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            } finally {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

    }

    private final class DeleteAction extends AbstractConvenienceAction {
        public DeleteAction() {
            setSmallIcon(AccessTableModel.DELETE_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // An entry that is not new came from the configuration. A detached copy of its host
            // and credentials is therefore queued with delete status before the entry is reset.
            // New entries are simply reset. The row count does not change, so the cleared row
            // stays visible.
            List<GridWizardData> dataList = new ArrayList<>(tableModel.getDataCollection());
            int row = Integer.valueOf(e.getActionCommand());

            GridWizardData selectedData = dataList.get(row);
            if (!selectedData.isStatusNew()) {
                // delete on matrix needed?
                GridWizardData deletedData = new GridWizardData();
                deletedData.setHostname(selectedData.getHostname());
                deletedData.setUser(selectedData.getUser());
                deletedData.setPwd(selectedData.getPwd());
                deletedData.setStatusDelete(true);
                deletedDatList.add(deletedData);
            }
            selectedData.reset();
        }

    }

    /**
     * Picks a single message by testing the mask bits in a fixed order of priority: duplicate,
     * incomplete, not verified, not reachable, invalid firmware, invalid user, invalid licence,
     * then valid. The first match wins, so a status carrying both 0x10 and 0x8 shows the
     * incomplete text. A status that matches none, or a value that is not an Integer, shows as
     * empty.
     */
    private final static class StatusObjectTransformer implements ObjectTransformer {
        @Override
        public Object transform(Object value) {
            if (value instanceof Integer) {
                Integer status = (Integer)Integer.class.cast(value);
                if (Utilities.areBitsSet(status, false, 0x200)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.duplicate.text");
                } else if (Utilities.areBitsSet(status, false, 0x10)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.incomplete.text");
                } else if (Utilities.areBitsSet(status, false, 0x20)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.notverified.text");
                } else if (Utilities.areBitsSet(status, false, 0x400)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.hostnotreachable.text");
                } else if (Utilities.areBitsSet(status, false, 0x800)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invalidfirmware.text");
                } else if (Utilities.areBitsSet(status, false, 0x1000)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invaliduser.text");
                } else if (Utilities.areBitsSet(status, false, 0x40)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invalidlicence.text");
                } else if (Utilities.areBitsSet(status, false, 0x8)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.valid.text");
                }
                return "";
            }
            return "";
        }
    }
}
