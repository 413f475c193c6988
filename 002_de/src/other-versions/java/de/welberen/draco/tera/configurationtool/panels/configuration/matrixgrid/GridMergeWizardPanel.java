/*
 * Wizard step that lists the grid entries in a three-column table of device, host and a keep-ID
 * checkbox, under an instruction text. readSettings loads the entry collection from the wizard
 * descriptor into a GridMergeWizardTableModel and marks entries for merging. storeSettings hands
 * the model's read-only view of the same entries back to the descriptor. Every table model change,
 * including a toggled checkbox or a refresh after device data changes, is forwarded as a wizard
 * change event so the wizard re-evaluates its state.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.BooleanTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;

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

public class GridMergeWizardPanel extends AbstractWizardPanel.Active<Component> {
    private final LookupModifiable lm;
    
    /**
     * Created in createComponent and used by readSettings and storeSettings, so the component has
     * to be built before settings are read.
     */
    private GridMergeWizardTableModel tableModel;
 
    public GridMergeWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(GridMergeWizardPanel.class, "GridMergeWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(GridMergeWizardPanel.class.getCanonicalName());
        
        final JPanel infoPanel = new JPanel(new VerticalLayout(4));
        final JLabel lblInfo = new JLabel(NbBundle.getMessage(GridMergeWizardPanel.class, "GridMergeWizardPanel.info"));
        lblInfo.setName("GridMergeWizardPanel.info");
        infoPanel.add(lblInfo);
        
        final OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(GridMergeWizardPanel.class, "GridMergeWizardPanel.info.step1"));
        lblStep1.setName("GridMergeWizardPanel.info.step1");
        infoPanel.add(lblStep1);
        panel.add(infoPanel, BorderLayout.NORTH);
 
        tableModel = new GridMergeWizardTableModel(lm);
        // Forwards every model change so the wizard re-checks this step, for example after a
        // keep-ID box is toggled.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireChangeEvent();
            }
        });
        TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tableColumn;
        // Columns are added in ColumnDescriptor ordinal order, so model indices 0, 1 and 2 map to
        // device, host and keep-ID as the model's getValueAt switch expects.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, GridMergeWizardTableModel.ColumnDescriptor.DEVICE.ordinal(), 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, GridMergeWizardTableModel.ColumnDescriptor.HOST.ordinal(), 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnBoolean(tableModel, GridMergeWizardTableModel.ColumnDescriptor.KEEP_ID.ordinal(), 140));
        tableColumn.setCellRenderer( new BooleanTableCellRenderer(false));
        // Setting the minimum and maximum to the same 140 gives the checkbox column a fixed width.
        tableColumn.setMinWidth(140);
        tableColumn.setMaxWidth(140);
                
        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // Selection display is disabled in this renderer, so row headers keep the normal header
        // colors even when their rows are selected.
        RowHeaderRenderer rowheaderRenderer = new GridRowHeaderRenderer(false);
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, rowheaderRenderer, false, 70) {
            @Override
            public void updateUI() {
                // super.updateUI reinstalls look-and-feel defaults, so the grid color, grid
                // visibility and small font are applied again after it on every look-and-feel
                // change.
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader), BorderLayout.CENTER);
        
        // The same minimum and preferred size keep the step at least 750 by 450 pixels.
        panel.setMinimumSize(new Dimension(750, 450));
        panel.setPreferredSize(new Dimension(750, 450));
                
        return panel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // When the user returns from a later step, the model and merge flags are left as they
        // were, so earlier choices are not recomputed.
        if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue()))
            return;
        
        @SuppressWarnings({"unchecked"})
        final Collection<GridWizardData> collection = (Collection<GridWizardData>)data.getProperty(MatrixGridWizardPanel.class.getName());
        tableModel.setDataCollection(collection);
        
        // With zero or one entry, no merge flag is touched. Otherwise every entry after the first
        // whose status is new is flagged, and the first entry's flag records whether any was. For
        // example, [A, B(new), C] sets B's merge to true and A's to true, while C keeps whatever
        // flag it already had.
        if (collection.size() > 1) {
            final List<GridWizardData> list = new ArrayList<GridWizardData>(collection);
            boolean isMergeActive = false;

            for (int i=1; i < list.size(); i++) {
                final GridWizardData gwData = list.get(i);
                if (gwData.isStatusNew()) {
                    gwData.setMerge(true);
                    isMergeActive = true;
                }
            }
            if (list.get(0).isMerge() != isMergeActive)
                list.get(0).setMerge(isMergeActive);
        }
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Stores the model's unmodifiable view, so readers get the same entry objects, including
        // any keep-ID edits.
        data.putProperty(GridMergeWizardPanel.class.getName(), tableModel.getDataCollection());
    }
}
