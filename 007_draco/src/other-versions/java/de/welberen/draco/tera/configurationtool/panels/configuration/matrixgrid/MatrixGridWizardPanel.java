/*
 * A wizard step that lists the authenticated grid devices with their host, port count, a verify
 * button and a status text, and keeps the wizard from continuing until each row is either verified
 * or empty. readSettings loads rows from the access step's "AccessWizardPanel.data.valid" property
 * into the table model, edits and verify clicks change each row's grid status, and every table
 * change fires a change event so the wizard re-checks isValid. storeSettings publishes the rows
 * under this class's name for later steps.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MatrixGridWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Lookup passed to the table model, which takes the shared property change support and switch
     * model from it.
     */
    private LookupModifiable lm;
    /**
     * Created in createComponent and used by readSettings, storeSettings, isValid and the verify
     * action, so the component must be built before those run.
     */
    private MatrixGridWizardTableModel tableModel;

    public MatrixGridWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.name");
    }

    @Override
    protected Component createComponent() {

        JPanel panel = new JPanel(new BorderLayout());
        JPanel infoPanel = new JPanel(new VerticalLayout(4));
        infoPanel.add(new JLabel(NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info")));
        infoPanel.add(new OrderedListLabel("1", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step1")));
        infoPanel.add(new OrderedListLabel("2", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step2")));
        infoPanel.add(new OrderedListLabel("3", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step3")));
        panel.add(infoPanel, BorderLayout.NORTH);

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        tableModel = new MatrixGridWizardTableModel(lm, model);
        // Every data change re-fires a change event so the wizard calls isValid again and turns
        // Next on or off.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireChangeEvent();
            }
        });

        TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tableColumn;

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));

        // Port count is picked from the matrix port constants; setValueAt in the table model turns
        // the chosen constant into its id.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnComboBox(tableModel, 2, TeraConstants.MATRIX.Ports.values(), Nameable.TRANSFORMER_NAME));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 3));

        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);
        // One action instance serves both the renderer and the editor, so a click on any row's
        // button runs the same verification on that row.
        final VerifyAction verfiyAction = new VerifyAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(verfiyAction));
        ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(verfiyAction);
        tableColumn.setCellEditor(cellEditor);

        // The status column holds the integer grid status; StatusObjectTransformer turns it into a
        // message for display.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 4, 50));
        StatusTableCellRenderer statusRenderer = new StatusTableCellRenderer();
        statusRenderer.setObjectTransformer(new StatusObjectTransformer());
        tableColumn.setCellRenderer(statusRenderer);

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Row header restyles itself in updateUI so grid color, grid lines and the small font are
        // applied again after a look-and-feel change.
        final DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(false), false, 70) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };

        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader), BorderLayout.CENTER);

        panel.setMinimumSize(new Dimension(750, 450));
        panel.setPreferredSize(new Dimension(750, 450));

        return panel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // return to previous panel and not initialize table
        if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            return;
        }
        
        // otherwise, initialize table data again from GridWizardData object
        final Collection<GridWizardData> collection = (Collection) data.getProperty("AccessWizardPanel.data.valid");
        // Reloading rebuilds the rows and, through the table model, queries each remote device
        // again for its name and port count.
        tableModel.setDataCollection(collection);
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Later steps read the verified rows under this class's full name.
        data.putProperty(MatrixGridWizardPanel.class.getName(), tableModel.getDataCollection());
    }

    /**
     * Rows whose status is neither valid nor empty, such as unverified rows or rows with an error,
     * block the wizard; an empty table passes.
     */
    @Override
    public boolean isValid() {
        boolean result = true;
        for (GridWizardData accessData : tableModel.getDataCollection()) {
            // if data is not valid and panel not listed as empty, return false
            // otherwise, true
            if (!accessData.isGridDataStatusValid() && !accessData.isGridDataStatusEmpty()) {
                return false;
            }
        }
        return result;
    }

    /**
     * Checks one row and leaves exactly one status flag set: the first failing check wins,
     * otherwise the row becomes valid.
     */
    private final class VerifyAction extends AbstractConvenienceAction {

        public VerifyAction() {
            setName(NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.button.verify.text"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Kept whole for the duplicate scan, while the list copy serves index access; both
            // follow the table model's row order.
            final Collection<GridWizardData> collection = tableModel.getDataCollection();
            final List<GridWizardData> accessDataList = new ArrayList<>(tableModel.getDataCollection());            
            // The action command is treated as the index of the clicked row.
            int row = Integer.valueOf(e.getActionCommand());
            GridWizardData selectedData  = accessDataList.get(row);
            String device = selectedData.getDevicename();
            Integer port = selectedData.getPortCount();
            
            // reset all errors
            selectedData.resetGridDataErrors();
            
            // error handling
            if (device.isEmpty()) {
                selectedData.setGridDataStatusEmptyDeviceName(true);
                return;
            }

            // The count includes the selected row itself, so any count above one means another row
            // shares the name; two rows named "Core" give 2 and are flagged as duplicate.
            int matchCounter = 0;
            for (GridWizardData accessData : collection) {
                if (device.equals(accessData.getDevicename())) {
                    matchCounter++;
                }
            }

            if (matchCounter > 1) {
                selectedData.setGridDataStatusDuplicateName(true);
                return;
            }

            // Zero is also what the table model stores when a device's version name could not be
            // mapped to a port count.
            if (port == 0) {
                selectedData.setGridDataStatusEmptyPort(true);
                return;
            }

            // set as valid
            selectedData.setGridDataStatusValid(true);           
        }
    }

    /**
     * Maps the status column's integer to a message; the checks run from 512 down to 8 and the
     * first that passes decides the text, so if both the 512 and 8 tests pass, the duplicate-name
     * message is shown.
     */
    private static final class StatusObjectTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof Integer) {
                Integer status = Integer.class.cast(value);

                if (Utilities.areBitsSet(status, false, 512)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.duplicatename.text");
                }
                else if (Utilities.areBitsSet(status, false, 256)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.emptyport.text");
                }
                else if (Utilities.areBitsSet(status, false, 128)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.emptydname.text");
                }
                else if (Utilities.areBitsSet(status, false, 32)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.notverified.text");
                }
                else if (Utilities.areBitsSet(status, false, 8)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.valid.text");
                }

            }
            // Values that are not Integers, or that pass none of the tests, show as blank text.
            return "";
        }

    }

}
