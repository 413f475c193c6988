/*
 * A setup-wizard step that collects the host, user and password for further matrices, checks each
 * entry against the live device, and hands the results to the wizard. createComponent builds an
 * editable table over AccessTableModel, with per-row verify and delete buttons, a masked password
 * column and a status column. VerifyAction writes status flags onto the row's GridWizardData.
 * isValid reads those flags to gate the wizard, and storeSettings publishes the verified rows plus
 * the rows removed by DeleteAction. tableModel and verifyAction exist only after createComponent
 * has run, so isValid and storeSettings depend on that order.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridRowHeaderRenderer;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.Properties;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.StatusTableCellRenderer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Wizard panel whose validity follows the authentication status of every table row; each table
 * change is forwarded as a change event of the panel.
 */
public class AccessWizardPanel extends AbstractWizardPanel.Active<Component> implements Properties {
    
    /**
     * Key under which storeSettings puts the list of deleted entries into the WizardDescriptor.
     */
    public static final String PROPERTY_DELETED_DATA  = "AccessWizardPanel.data.deleted";
    private static final Logger LOG = System.getLogger(AccessWizardPanel.class.getName());
    
    /**
     * Lookup source from which TeraConfigDataModel (matrix count) and TeraSwitchDataModel (local
     * device) are fetched at the moment they are needed.
     */
    private final LookupModifiable lm;
    /**
     * Created in createComponent; isValid, storeSettings and both button actions read rows from
     * it.
     */
    private AccessTableModel tableModel;
    private VerifyAction verifyAction;
    
    /**
     * Detached copies of entries that existed before the wizard and were deleted. Within this
     * class the list is only added to, so it accumulates for the panel's lifetime.
     */
    private final List<GridWizardData> deletedDatList = new ArrayList<>();
    
    public AccessWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.name");
    }
    
    @Override
    @SuppressWarnings("unchecked")
    protected Component createComponent() {

        // main panel
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(AccessWizardPanel.class.getCanonicalName());

        // info panel
        JPanel infoPanel = new JPanel(new VerticalLayout(4));
        // titel
        JLabel lblTitle = new JLabel(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.title"));
        lblTitle.setName("AccessWizardPanel.info.title");
        infoPanel.add(lblTitle);
        
        // subtitel 1
        JLabel lblSubtitle = new JLabel(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.subtitle1"));
        lblSubtitle.setName("AccessWizardPanel.info.subtitle1");
        infoPanel.add(lblSubtitle);
        
        // steps
        OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step11"));
        lblStep1.setName("AccessWizardPanel.info.step11");
        infoPanel.add(lblStep1);
        OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step12"));
        lblStep2.setName("AccessWizardPanel.info.step12");
        infoPanel.add(lblStep2);
        OrderedListLabel lblStep3 = new OrderedListLabel("3", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step13"));
        lblStep3.setName("AccessWizardPanel.info.step13");
        infoPanel.add(lblStep3);
        
        // subtitel 2
        JLabel lblSubtitle2 = new JLabel(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.subtitle2"));
        lblSubtitle2.setName("AccessWizardPanel.info.subtitle2");
        infoPanel.add(lblSubtitle2);
        
        // steps
        OrderedListLabel lblStep21 = new OrderedListLabel("1", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step21"));
        lblStep21.setName("AccessWizardPanel.info.step21");
        infoPanel.add(lblStep21);
        
        // add info panel to main panel
        panel.add(infoPanel, BorderLayout.NORTH);

        // create table and pane
        tableModel = new AccessTableModel(lm);
        verifyAction = new VerifyAction();
        
        // Forwards every table model change as a panel change event, so wizard listeners see
        // edits, added rows and status updates.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireChangeEvent();
            }
        });
        
        // Six columns, mapped by index onto the model: name, user, password, verify button, delete
        // button and status.
        TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tableColumn;
        // name
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        tableColumn.setMinWidth(140);
        tableColumn.setMaxWidth(140);
        // user
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        // password
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnPwd(tableModel, 2, 16));
        // create renderer and add an object transformer (masks non-empty passwords)
        // push transformer to renderer
        RowTableCellRenderer pwdRenderer = new RowTableCellRenderer(false);
        // Shows the masked form of the password in the cell while the model keeps the real text.
        pwdRenderer.setObjectTransformer(new PwdObjectTransformer());
        tableColumn.setCellRenderer(pwdRenderer);
        // password - verify
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 3));
        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);
        // push renderer to the table column and push editor to the table cell
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(verifyAction));
        // The same action object serves as renderer and editor, so clicking the cell runs
        // VerifyAction with the row index as action command.
        tableColumn.setCellEditor(new ButtonTableCellEditor(verifyAction));
        // delete
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 4));
        tableColumn.setMinWidth(50);
        tableColumn.setMaxWidth(50);
        // push renderer to the table column and push editor to the table cell
        DeleteAction deleteAction = new DeleteAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(deleteAction));
        // DeleteAction is wired the same way as verify: the rendered button draws the cell and the
        // editor fires the action on click.
        tableColumn.setCellEditor(new ButtonTableCellEditor(deleteAction));
        // status
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 5, 50));
        tableColumn.setMinWidth(130);
        StatusTableCellRenderer statusRenderer = new StatusTableCellRenderer();
        // Converts the integer status bit set of a row into a single localized text.
        statusRenderer.setObjectTransformer(new StatusObjectTransformer());
        tableColumn.setCellRenderer(statusRenderer);
        
        // create table and add renderer for row header
        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);

        // Grid colour, grid visibility and font are set inside updateUI after super.updateUI(), so
        // they are applied again whenever the UI delegate is refreshed.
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
        
        // set size
        panel.setMinimumSize(new Dimension(750, 400));
        panel.setPreferredSize(new Dimension(750, 400));
        
        // add buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        // Adding a row is capped by the matrix count of the configuration model found in the
        // lookup.
        JButton btnAddMatrix = new JButton(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.button.add.matrix"));
        
        btnAddMatrix.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // rowCount is incremented before setRowCount, so afterwards it holds the new size
                // and rowCount - 1 is the index of the new last row. Example: 2 rows become 3, and
                // row 2 is selected and opened for editing in column 0.
                int rowCount = tableModel.getRowCount();
                tableModel.setRowCount(++rowCount);
                tableModel.fireTableDataChanged();
                
                // focus last row for input
                table.requestFocus();
                table.changeSelection(rowCount - 1, 0, false, false);
                table.editCellAt(rowCount - 1, 0);
                
                // With no TeraConfigDataModel in the lookup the button is disabled after the first
                // add. Otherwise it is disabled once the row count equals the matrix count; for
                // example, a count of 4 disables it on the click that creates the fourth row.
                TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                if (model == null) {
                    btnAddMatrix.setEnabled(false);
                } else {
                    if (rowCount == model.getConfigMetaData().getMatrixCount()) {
                        btnAddMatrix.setEnabled(false);
                    }
                }
                
            }
        });
        buttonPanel.add(btnAddMatrix);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        
        return panel;
    }
    
    /**
     * Returns true only if no row is flagged invalid, not verified or incomplete; an empty data
     * collection therefore yields true.
     */
    @Override
    public boolean isValid() {
        boolean result = true;
        // invalid if any entry is invalid, not verified or incomplete
        for (GridWizardData accessData : tableModel.getDataCollection()) {

            // The loop keeps running after the first failing row, but the result stays false once
            // set.
            if (accessData.isAuthenticationStatusInValid() ||
                    accessData.isAuthenticationStatusNotVerified() ||
                    accessData.isAuthenticationStatusInComplete()) {
                result = false;
            }
        }
                
        return result;
    }

    /**
     * Of all rows, only those whose status is valid are published; a row that was never verified
     * or that failed is dropped.
     */
    @Override
    public void storeSettings(WizardDescriptor data) {
        // select valid entries    
        List<GridWizardData> validDataList = new ArrayList<>();
        for (GridWizardData accessData : tableModel.getDataCollection()) {
            
            if (accessData.isAuthenticationStatusValid()) {
                validDataList.add(accessData);
            }
            
        }
        
        data.putProperty("WizardPanel.data.valid", validDataList);
        // The list object itself is handed over, including deleted entries recorded during earlier
        // visits to this panel.
        data.putProperty(PROPERTY_DELETED_DATA, deletedDatList);
        data.putProperty("WizardPanel.online", true);
    }
    
    // ---------------------------------- private helper -------------------------------------------

    private final class VerifyAction extends AbstractConvenienceAction {

        /**
         * Button label for the verify column; the action itself runs synchronously on the calling
         * thread.
         */
        VerifyAction() {
            setName(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.button.verify.text"));
        }
        
        @Override
        @SuppressWarnings("unchecked")
        public void actionPerformed(ActionEvent e) {
            // The local device model supplies the identifier used to register and remove the
            // external models, as well as the reference config version.
            TeraSwitchDataModel localModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
            
            // show wait cursor
            JTable table = (JTable) e.getSource();
            // The cursor is reset in the outer finally, so it returns to normal on every early
            // return as well as on exceptions.
            table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            try {
                // get data from selected row - work on a copy of the current data
                List<GridWizardData> dataList = new ArrayList<>(tableModel.getDataCollection());
                // The button editor passes the row index as the action command; it indexes the
                // copied list, which has the same order as the model's collection.
                int row = Integer.valueOf(e.getActionCommand());
                
                // The list is a new ArrayList, but its elements are the same objects the table
                // model returned, so status flags set here land on the model's rows.
                GridWizardData selectedData = dataList.get(row);
                
                String host = selectedData.getHostname();
                String user = selectedData.getUser();
                String pwd = selectedData.getPwd();
                                
                // reset errors
                selectedData.resetAuthenticationErrors();
                
                // count occurrence of host being tested
                int matchCounter = 0;
                // The loop also counts the selected row itself, so a count above 1 means another
                // row uses the same host. Example: hosts a, b, a and verifying row 0 gives 2, so
                // the row is marked duplicate and no connection is made.
                for (GridWizardData gridWizardData : dataList) {
                    if (host.equals(gridWizardData.getHostname())) {
                        matchCounter++;
                    }
                }
                
                // if too many occurrence of host mark as 'duplicate' and abort test
                if (matchCounter > 1) {
                    selectedData.setAuthenticationStatusDuplicateName(true);
                    return;
                }
                
                // now check for valid case
                TeraSwitchDataModel externalAccessModel = null;
                try {
                    // The external model is registered under the local identifier and host, and
                    // the finally block removes it again whatever the outcome.
                    externalAccessModel = TeraSwitchDataModelManager.getInstance().getModel(localModel.getIdentifier(), host, user, pwd.toCharArray());
                    // check for valid user account and password
                    int loginResult = externalAccessModel.login(user, pwd.toCharArray());
                    // Only a login result with this bit set counts as a valid account; any other
                    // result marks the user invalid and ends the check.
                    if (Utilities.areBitsSet(loginResult, 32)) {

                        selectedData.setAuthenticationStatusValid(true);
                    } else {
                        selectedData.setAuthenticationStatusInvalidUser(true);
                        return;
                    }
                } catch (ConfigException ex) {
                    // error -12 means the login failed, anything else means the host was not reachable
                    LOG.log(Level.WARNING, host, ex);
                    // Each failure path sets exactly one status flag and returns, which skips the
                    // license and firmware checks.
                    if (ex.getError() == -12) {
                        selectedData.setAuthenticationStatusInvalidUser(true);
                    } else {
                        selectedData.setAuthenticationStatusNotReachable(true);
                    }
                    return;
                } catch (BusyException ex) {
                    // A busy device is reported the same way as an unreachable host.
                    LOG.log(Level.WARNING, host, ex);
                    selectedData.setAuthenticationStatusNotReachable(true);
                    return;
                } finally {
                    // remove external model
                    TeraSwitchDataModelManager.getInstance().remove(localModel.getIdentifier(), host);
                }

                // no further checks for the local host
                String hostname = de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(localModel.getConfigData().getSystemConfigData());
                // Compared against the local device's API network address; verifying the local
                // device itself ends once the login succeeds.
                if (host.equals(hostname)) {
                    return;
                }

                // check license and firmware version of the external host
                try {
                    // A second external model is obtained for the deeper checks, because the first
                    // one was removed in the previous finally block.
                    TeraSwitchDataModel externalModel = TeraSwitchDataModelManager.getInstance().getModel(localModel.getIdentifier(), host, user, pwd.toCharArray());
                    
                    if (externalModel != null) {
                        // load the config data of the external host
                        externalModel.setLevel(12);
                        externalModel.reloadConfigData();
                        // now load the switches license data
                        externalModel.getLicense();
                        
                        // The license and firmware checks are independent, so both flags can be
                        // set on one row, on top of the valid flag set earlier.
                        if (!externalModel.getLicenseData().hasLicenseCascading()) {
                            selectedData.setAuthenticationStatusNoLicence(true);
                        }

                        // Any difference between the local and external config versions is treated
                        // as a firmware mismatch.
                        int masterConfigVersion = localModel.getConfigVersion();
                        if (masterConfigVersion != externalModel.getConfigVersion()) {
                            selectedData.setAuthenticationStatusInvalidFirmare(true);
                        }
                    }
                    
                } catch (ConfigException | BusyException ex) {
                    // only logged
                    LOG.log(Level.ERROR, "", ex);
                } finally {
                    // remove the external model from the manager as we do not need it any longer
                    TeraSwitchDataModelManager.getInstance().remove(localModel.getIdentifier(), host);
                }
                
            } finally {
                // Runs after every path of the verify, including the duplicate return.
                table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

    }
    
    /**
     * Deletes a row by clearing its data; the row itself stays in the table as an empty entry.
     */
    private final class DeleteAction extends AbstractConvenienceAction {
        DeleteAction() {
            setSmallIcon(AccessTableModel.DELETE_ICON);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // get data from selected row - work on a copy of the current data
            List<GridWizardData> dataList = new ArrayList<>(tableModel.getDataCollection());
            // Row index from the button editor's action command, used the same way as in
            // VerifyAction.
            int row = Integer.parseInt(e.getActionCommand());
            
            GridWizardData selectedData = dataList.get(row);
            
            // Rows created in this wizard session are simply cleared; only entries that existed
            // before are recorded for deletion.
            if (!selectedData.isStatusNew()) {
                // remember deleted entry => clone data object
                GridWizardData deletedData = new GridWizardData();
                deletedData.setHostname(selectedData.getHostname());
                deletedData.setUser(selectedData.getUser());
                deletedData.setPwd(selectedData.getPwd());                
                deletedData.setStatusDelete(true);
                // A new object carrying host, user, password and the delete flag is stored, so the
                // following reset does not wipe the recorded values.
                deletedDatList.add(deletedData);
            }
            
            // clear entries
            selectedData.reset();
        }
    }
    
    /**
     * Display transformer for the password column; the real value is never shown.
     */
    private static final class PwdObjectTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            // Values that are not Strings, including null, are returned unchanged.
            if (value instanceof String) {
                String pwd = String.class.cast(value);
                // Any non-empty password becomes the same eight asterisks, so its length cannot be
                // read from the table; an empty one stays empty, so a missing password is visible.
                if (pwd.isEmpty()) {
                    return "";
                } else {
                    return "********";
                }
                
            }
            return value;
        }
        
    }
    
    /**
     * Maps a row's status bits to one message, checked in a fixed priority order where the first
     * matching bit wins.
     */
    private static final class StatusObjectTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof Integer) {
                Integer status = Integer.class.cast(value);
                
                // The order matters when several bits are set: a status carrying both the 512 and
                // the 8 bit shows the duplicate text, not the valid one.
                if (Utilities.areBitsSet(status, false, 512)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.duplicate.text");
                } else if (Utilities.areBitsSet(status, false, 16)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.incomplete.text");
                } else if (Utilities.areBitsSet(status, false, 32)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.notverified.text");
                } else if (Utilities.areBitsSet(status, false, 1024)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.hostnotreachable.text");
                } else if (Utilities.areBitsSet(status, false, 2048)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invalidfirmware.text");
                } else if (Utilities.areBitsSet(status, false, 4096)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invaliduser.text");
                } else if (Utilities.areBitsSet(status, false, 64)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invalidlicence.text");
                } else if (Utilities.areBitsSet(status, false, 8)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.valid.text");
                }
            }
            
            // Reached for a non-Integer value or for a status with none of the checked bits set,
            // so the cell shows nothing.
            return "";
        }
        
    }
}
