/*
 * Wizard step that lists the grid entries from the previous step in a four-column table, where the
 * user chooses for each row whether to keep its id and whether to merge it. createComponent builds
 * the table around a GridMergeWizardTableModel. readSettings and storeSettings both use that
 * model, so createComponent must run before either of them. readSettings loads the collection
 * stored under MatrixGridWizardPanel's class name, the table edits those entries, and
 * storeSettings publishes the model's read-only view under this class's name. Each model change
 * becomes a wizard change event.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.renderer.BooleanTableCellRenderer;
import de.welberen.draco.common.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;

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

public class GridMergeWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Passed on to the table model, which looks up the shared property change support from it.
     */
    private LookupModifiable lm;
    /**
     * Stays null until createComponent creates it; readSettings and storeSettings reuse it after
     * that.
     */
    private GridMergeWizardTableModel tableModel;

    public GridMergeWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(GridActivateWizardPanel.class, "GridMergeWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel infoPanel = new JPanel(new VerticalLayout(4));
        infoPanel.add(new JLabel(NbBundle.getMessage(MatrixGridWizardPanel.class, "GridMergeWizardPanel.info")));

        infoPanel.add(new OrderedListLabel("1", NbBundle.getMessage(MatrixGridWizardPanel.class, "GridMergeWizardPanel.info.step1")));
        infoPanel.add(new OrderedListLabel("2", NbBundle.getMessage(MatrixGridWizardPanel.class, "GridMergeWizardPanel.info.step2")));
        panel.add(infoPanel, BorderLayout.NORTH);

        tableModel = new GridMergeWizardTableModel(lm);

        // Forwards every table change, including keep-id and merge edits and the sync of row 0's
        // merge flag, so the wizard re-checks this step.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireChangeEvent();
            }
        });

        // define custom properties for the columns
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        TableColumn tableColumn;

        // column: device
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, GridMergeWizardTableModel.ColumnDescriptor.DEVICE.ordinal(), 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));

        // column: host
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, GridMergeWizardTableModel.ColumnDescriptor.HOST.ordinal(), 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));

        // column: keep id
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnBoolean(tableModel, GridMergeWizardTableModel.ColumnDescriptor.KEEP_ID.ordinal(), 140));
        tableColumn.setCellRenderer(new BooleanTableCellRenderer(false));
        tableColumn.setMinWidth(140);
        tableColumn.setMaxWidth(140);

        // column: merge
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnBoolean(tableModel, GridMergeWizardTableModel.ColumnDescriptor.MERGE.ordinal(), 70));
        tableColumn.setCellRenderer(new BooleanTableCellRenderer(false));
        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // updateUI runs again whenever the look and feel is refreshed and reinstalls UI defaults,
        // so the grid color, grid lines and small font are reapplied there instead of being set
        // once.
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
        // Returning with Previous keeps the user's current choices instead of reloading the
        // collection from the earlier step.
        if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            return;
        }
        Collection<GridWizardData> collection = (Collection<GridWizardData>) data.getProperty(MatrixGridWizardPanel.class.getName());
        // The model copies the collection into its own list and sets its row count to match.
        tableModel.setDataCollection(collection);
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // The stored view is read-only, but it holds the same entry objects that the table edited.
        data.putProperty(GridMergeWizardPanel.class.getName(), tableModel.getDataCollection());
    }
}
