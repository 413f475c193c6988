/*
 * Shows a wizard step with a table of the grid entries passed on by the matrix grid step, with
 * device, host and a keep-ID checkbox on each row. createComponent builds the table around a
 * GridMergeWizardTableModel and forwards the model's changes to the wizard as change events.
 * readSettings loads the collection stored under MatrixGridWizardPanel's class name and presets
 * merge flags. storeSettings publishes the model's collection under this panel's class name. The
 * table model exists only after createComponent has run, so both settings methods depend on that
 * order.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.BooleanTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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

/**
 * WizardPanel to read matrix grid data.
 *
 */
public class GridMergeWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * The table model uses this lookup to find the config data model and the property change
     * support.
     */
    private final LookupModifiable lm;
    private GridMergeWizardTableModel tableModel;

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    /**
     * Creates a new instance of <code>GridMergeWizardPanel</code>
     *
     * @param lm
     */
    public GridMergeWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }
    // </editor-fold>

    @Override
    public String getName() {
        return NbBundle.getMessage(GridMergeWizardPanel.class, "GridMergeWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(GridMergeWizardPanel.class.getCanonicalName());

        JPanel infoPanel = new JPanel(new VerticalLayout(4));
        infoPanel.add(new JLabel(NbBundle.getMessage(GridMergeWizardPanel.class, "GridMergeWizardPanel.info")));
        infoPanel.add(new OrderedListLabel("1", NbBundle.getMessage(GridMergeWizardPanel.class, "GridMergeWizardPanel.info.step1")));

        panel.add(infoPanel, BorderLayout.NORTH);

        tableModel = new GridMergeWizardTableModel(lm);
        // Any table model event makes the wizard check this panel again, including the
        // data-changed events the model fires when a device name or grid status changes.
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
        // The keep-ID column has a minimum and maximum width of 140, so its width stays fixed
        // while the two text columns share the rest.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnBoolean(tableModel, 2, 140));
        tableColumn.setCellRenderer(new BooleanTableCellRenderer(false));
        tableColumn.setMinWidth(140);
        tableColumn.setMaxWidth(140);

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The row header is 70 pixels wide and has selection highlighting turned off. The updateUI
        // override sets grid colour, grid lines and the small font again on every UI refresh, such
        // as a look-and-feel change.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(false), false, 70) {

            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));//NOI18N
            }
        };
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader), BorderLayout.CENTER);

        panel.setMinimumSize(new Dimension(750, 450));
        panel.setPreferredSize(new Dimension(750, 450));

        return panel;
    }

    // <editor-fold defaultstate="collapsed" desc="Events">
    @Override
    public void readSettings(WizardDescriptor data) {
        // Coming back via Previous keeps the table and merge flags as they were instead of
        // reloading them.
        if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            return; // no updates if previous is pushed
        }

        Collection<GridWizardData> collection = (Collection<GridWizardData>) data.getProperty(MatrixGridWizardPanel.class.getName());
        tableModel.setDataCollection(collection);
        // Merge flags are only preset when there is more than one entry. Every entry after the
        // first with new status gets merge set, and entries that are not new keep their flag. The
        // first entry's flag then mirrors whether any later entry was flagged. Example: [A,
        // B(new), C] sets B.merge and A.merge to true, while [A, B, C] with none new sets A.merge
        // to false.
        if (collection.size() > 1) {
            List<GridWizardData> list = new ArrayList<GridWizardData>(collection);
            boolean isMergeActive = false;
            for (int i = 1; i < list.size(); i++) {
                GridWizardData gwData = list.get(i);
                if (gwData.isStatusNew()) {
                    gwData.setMerge(true);
                    isMergeActive = true;
                }
            }
            if (list.get(0).isMerge() != isMergeActive) {
                list.get(0).setMerge(isMergeActive);
            }
        }
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Stores a read-only view whose GridWizardData objects are the same instances edited in
        // the table.
        data.putProperty(GridMergeWizardPanel.class.getName(), tableModel.getDataCollection());
    }
    // </editor-fold>
}
