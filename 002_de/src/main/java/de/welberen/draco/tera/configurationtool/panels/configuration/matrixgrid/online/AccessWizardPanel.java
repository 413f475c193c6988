/*
 * Builds the wizard step where the user lists the matrices for a grid, enters host, user and
 * password for each, and checks access row by row. Rows live in an AccessTableModel. Every model
 * change fires the wizard's change event, so isValid is read again and blocks progress while any
 * row is invalid, unverified or incomplete. The Verify button logs in to the row's host and, for
 * hosts other than this matrix's API address, also checks licence and config version, storing the
 * results as status flags on the row. storeSettings hands the verified rows, deletion copies and
 * an online flag to the descriptor.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridRowHeaderRenderer;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.Properties;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.StatusTableCellRenderer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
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

public class AccessWizardPanel extends AbstractWizardPanel.Active<Component> implements Properties {

    /**
     * Descriptor key under which storeSettings publishes deletedDatList.
     */
    public static final String PROPERTY_DELETED_DATA = "AccessWizardPanel.data.deleted";
    
    private static final System.Logger LOG = System.getLogger(AccessWizardPanel.class.getName());

    /**
     * Shared lookup that supplies the TeraConfigDataModel for the matrix limit and the
     * TeraSwitchDataModel used for verification.
     */
    private final LookupModifiable lm;
    /**
     * Created in createComponent, so the component must be built before isValid, storeSettings or
     * either row action runs.
     */
    private AccessTableModel tableModel;
    private VerifyAction verifyAction;
    /**
     * Gains one entry for each deleted row that was not new and is not cleared in this class;
     * storeSettings passes this same list instance on.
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
    protected Component createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(AccessWizardPanel.class.getCanonicalName());
        
        // The info block is a title, a subtitle, three numbered steps, then a second subtitle
        // whose single step is numbered from 1 again.
        JPanel infoPanel = new JPanel(new VerticalLayout(4));
        
        JLabel lblTitle = new JLabel(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.title"));
        lblTitle.setName("AccessWizardPanel.info.title");
        infoPanel.add(lblTitle);
        
        JLabel lblSubtitle = new JLabel(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.subtitle1"));
        lblSubtitle.setName("AccessWizardPanel.info.subtitle1");
        infoPanel.add(lblSubtitle);
        
        OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step11"));
        lblStep1.setName("AccessWizardPanel.info.step11");
        infoPanel.add(lblStep1);
        
        OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step12"));
        lblStep2.setName("AccessWizardPanel.info.step12");
        infoPanel.add(lblStep2);
        
        OrderedListLabel lblStep3 = new OrderedListLabel("3", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step13"));
        lblStep3.setName("AccessWizardPanel.info.step13");
        infoPanel.add(lblStep3);
        
        JLabel lblSubtitle2 = new JLabel(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.subtitle2"));
        lblSubtitle2.setName("AccessWizardPanel.info.subtitle2");
        infoPanel.add(lblSubtitle2);
        
        OrderedListLabel lblStep21 = new OrderedListLabel("1", NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.info.step21"));
        lblStep21.setName("AccessWizardPanel.info.step21");
        infoPanel.add(lblStep21);
        
        panel.add(infoPanel, BorderLayout.NORTH);

        // The listener turns every table change into a wizard change event, so editing or
        // verifying a row makes the wizard read isValid again.
        tableModel = new AccessTableModel(lm);
        verifyAction = new VerifyAction();
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireChangeEvent();
            }
        });

        TableColumn tableColumn;

        // Columns are bound to model indices 0 to 5 by hand: two text columns (the first fixed at
        // 140 px), a masked password column, a 70 px Verify button, a 50 px Delete button and a
        // status text column.
        TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        tableColumn.setMinWidth(140);
        tableColumn.setMaxWidth(140);
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnPwd(tableModel, 2, 16));
        RowTableCellRenderer pwdRenderer = new RowTableCellRenderer(false);
        pwdRenderer.setObjectTransformer(new PwdObjectTransformer());
        tableColumn.setCellRenderer(pwdRenderer);
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 3));
        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);
        // Renderer and editor share one action instance. The editor makes the button clickable,
        // and the action gets the row index from the event's action command and the table from the
        // event's source.
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(verifyAction));
        tableColumn.setCellEditor(new ButtonTableCellEditor(verifyAction));
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 4));
        tableColumn.setMinWidth(50);
        tableColumn.setMaxWidth(50);
        DeleteAction deleteAction = new DeleteAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(deleteAction));
        tableColumn.setCellEditor(new ButtonTableCellEditor(deleteAction));
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 5, 50));
        tableColumn.setMinWidth(130);
        StatusTableCellRenderer statusRenderer = new StatusTableCellRenderer();
        statusRenderer.setObjectTransformer(new StatusObjectTransformer());
        tableColumn.setCellRenderer(statusRenderer);

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Overriding updateUI reapplies grid colour, grid lines and the small font after every UI
        // update, which would otherwise replace them with look-and-feel defaults.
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
        btnAddMatrix.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Appends an empty row by raising the row count, then focuses the table and starts
                // editing the new row's first cell. For example, with 2 rows the count becomes 3
                // and editing starts at index 2.
                int rowCount = tableModel.getRowCount();
                tableModel.setRowCount(++rowCount);
                tableModel.fireTableDataChanged();
                table.requestFocus();
                table.changeSelection(rowCount-1, 0, false, false);
                table.editCellAt(rowCount-1, 0);
                
                // The button is disabled once the row count equals the config's matrix count; with
                // a limit of 4 it goes off as the fourth row is added. Without a config model it
                // is disabled after the first click.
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

    @Override
    public boolean isValid() {
        // A single invalid, unverified or incomplete row makes the step invalid. The loop still
        // visits the rest, but the result stays false. An empty table yields true.
        boolean result = true;

        for (GridWizardData accessData : tableModel.getDataCollection()) {
            if (accessData.isAuthenticationStatusInValid()
                    || accessData.isAuthenticationStatusNotVerified()
                    || accessData.isAuthenticationStatusInComplete()) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Only rows whose status is valid are passed on; rows in any other state are left out.
        List<GridWizardData> validDataList = new ArrayList<>();

        for (GridWizardData accessData : tableModel.getDataCollection()) {
            if (accessData.isAuthenticationStatusValid()) {
                validDataList.add(accessData);
            }
        }

        data.putProperty("WizardPanel.data.valid", validDataList);
        data.putProperty(PROPERTY_DELETED_DATA, deletedDatList);
        data.putProperty("WizardPanel.online", true);
    }

    /**
     * Replaces any non-empty string with eight asterisks whatever its length. An empty string
     * stays empty, so an unset password shows as blank. Non-string values pass through unchanged.
     */
    private static final class PwdObjectTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof String) {
                String pwd = String.class.cast(value);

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
     * Checks one row in stages that stop at the first failure: duplicate host, then login, then
     * licence and config version for remote hosts. The wait cursor stays on the table for the
     * whole run, and the finally block restores it even after the early returns.
     */
    private final class VerifyAction extends AbstractConvenienceAction {

        VerifyAction() {
            setName(NbBundle.getMessage(AccessWizardPanel.class, "AccessWizardPanel.button.verify.text"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The local switch model is dereferenced further down, so the action needs one in the
            // lookup.
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            JTable table = (JTable) e.getSource();
            table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // The collection is copied into a list so it can be indexed. The action command
                // carries the row index, so "2" selects the third entry.
                List<GridWizardData> dataList = new ArrayList<>(tableModel.getDataCollection());
                int row = Integer.valueOf(e.getActionCommand());
                GridWizardData selectedData = dataList.get(row);

                String host = selectedData.getHostname();
                String user = selectedData.getUser();
                String pwd = selectedData.getPwd();
                
                // Earlier error flags are cleared first, so the status column shows only this
                // run's outcome.
                selectedData.resetAuthenticationErrors();
                // the same host must not be entered twice
                int matchCounter = 0;
                // The selected row also matches itself, so a count above 1 means another row has
                // the same host. With hosts a, b, a, verifying either a row counts 2 and marks
                // only that row as a duplicate.
                for (GridWizardData gridWizardData : dataList) {
                    if (host.equals(gridWizardData.getHostname())) {
                        matchCounter++;
                    }
                }
                if (matchCounter > 1) {
                    selectedData.setAuthenticationStatusDuplicateName(true);
                    return;
                }
                try {
                    // The login result is tested with areBitsSet against 32. Only when that test
                    // passes does the row become valid; otherwise the user is marked invalid.
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, host, true);
                    if (!de.welberen.draco.datamodel.utils.Utilities.areBitsSet(externalModel.login(user, pwd), 32)) {
                        selectedData.setAuthenticationStatusInvalidUser(true);
                        return;
                    } else {
                        selectedData.setAuthenticationStatusValid(true);
                    }
                } catch (ConfigException ex) {
                    LOG.log(System.Logger.Level.WARNING, host, ex);
                    // -12: authentication rejected by the matrix
                    if (ex.getError() == -12) {
                        selectedData.setAuthenticationStatusInvalidUser(true);
                        return;
                    } else {
                        selectedData.setAuthenticationStatusNotReachable(true);
                        return;
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, host, ex);
                    selectedData.setAuthenticationStatusNotReachable(true);
                    return;
                }
                // other matrices need the cascading licence and the same config version
                String hostname = de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData());
                if (!host.equals(hostname)) {
                    TeraSwitchDataModel externalModel = null;
                    try {
                        // A separate model for the host is taken from the manager and reloaded
                        // before licence and version are read. The two checks run independently,
                        // so a row can get both the licence and the firmware flag. A failure here
                        // is only logged, and the row keeps the status from the login step.
                        externalModel = TeraSwitchDataModelManager.getInstance().getModel(host);
                        externalModel.setLevel(12);
                        externalModel.reloadConfigData();
                        externalModel.getLicense();
                        if (!externalModel.getLicenseData().hasLicenseCascading()) {
                            selectedData.setAuthenticationStatusNoLicence(true);
                        }
                        // The versions must match exactly; with 7 locally and 6 remotely, the row
                        // is flagged with the firmware status.
                        int masterConfigVersion = model.getConfigVersion();
                        if (masterConfigVersion != externalModel.getConfigVersion()) {
                            selectedData.setAuthenticationStatusInvalidFirmare(true);
                        }
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                }
            } finally {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

    }

    /**
     * Clears the row's data instead of removing the row from the table. For a row that was not
     * new, a delete-status copy of its host, user and password is recorded first; a new row is
     * just reset.
     */
    private final class DeleteAction extends AbstractConvenienceAction {

        DeleteAction() {
            setSmallIcon(AccessTableModel.DELETE_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            List<GridWizardData> dataList = new ArrayList<>(tableModel.getDataCollection());

            int row = Integer.parseInt(e.getActionCommand());

            GridWizardData selectedData = dataList.get(row);
            if (!selectedData.isStatusNew()) {
                // A fresh object is recorded because selectedData.reset() below wipes the
                // original's fields.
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
     * Turns the row's status integer into one message by testing masks in a fixed order (512, 16,
     * 32, 1024, 2048, 4096, 64, then 8) and returning the text of the first test that passes. If
     * both the 64 and 8 tests pass, the licence message is shown, not the valid one. Non-integers
     * and values that pass no test give an empty string.
     */
    private static final class StatusObjectTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof Integer) {
                Integer status = Integer.class.cast(value);

                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 512)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.duplicate.text");
                }

                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 16)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.incomplete.text");
                }
                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 32)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.notverified.text");
                }
                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 1024)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.hostnotreachable.text");
                }
                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 2048)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invalidfirmware.text");
                }
                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 4096)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invaliduser.text");
                }
                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 64)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.invalidlicence.text");
                }
                if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, false, 8)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "StatusObjectTransformer.valid.text");
                }
            }

            return "";
        }

    }

}
