/*
 * Builds a panel that lists EDID data in a filterable, sortable table, with a property sheet to
 * its right and a row context menu. It also prepares a button strip that appears only when
 * updateButtonPanel hands it to the parent task pane. The constructor only stores the parent and
 * sets the layout. initComponent must run before update, updateButtonPanel or createButtonPanel,
 * because it creates the table model, the property sheet and the button strip. The model lives
 * until removeNotify destroys it.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.tera.firmware.action.OpenExtUnitsViewAction;
import de.welberen.draco.tera.firmware.action.OpenMatrixViewAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

public class UpdateExtenderEdidTableInnerPanel extends AbstractFirmwarePanel {

    /**
     * Supplies the lookup passed to the superclass, and later receives the button strip as its
     * bottom content.
     */
    private final AbstractTaskPanePanel parent;
    private TableFilterTextField tableFilterTextField;
    /**
     * Created in initComponent and set to null by removeNotify; update dereferences it without a
     * check, so update needs a live model.
     */
    private EdidDataTableModel tableModel;


    /**
     * Built in initComponent but never added to this panel; only updateButtonPanel places it.
     */
    private JPanel buttonPanel;
    private ExtPropertySheet ps;

    public UpdateExtenderEdidTableInnerPanel(final AbstractTaskPanePanel parent) {
        super(parent.getLookupModifiable());
        setLayout(new BorderLayout());
        this.parent = parent;
    }

    @Override
    public void initComponent() {

        tableModel = new EdidDataTableModel(
                getLookupModifiable()) ;

        // Columns 0 through 7 are added by hand; with auto-creation turned off below, a model
        // column beyond index 7 would not appear.
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 3));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 4));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 5));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 6));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 7));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);

        // Keeps JTable from rebuilding its columns from the model on a structure change, which
        // would replace the hand-built column model.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSorter(createRowSorter(tableModel));
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        pane.setBorder(BorderFactory.createEmptyBorder());

        final JPanel panel = new JPanel(new BorderLayout());

        panel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);

        // With an active filter, an UPDATE event sets the sorter's current filter again, which
        // makes the sorter re-run filtering. Without it, an updated row that stops or starts
        // matching the filter text would keep its old visibility. The cast holds because
        // createRowSorter returns a TableRowSorter.
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE && tableFilterTextField.isActive()) {
                    final TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                    sorter.setRowFilter(sorter.getRowFilter());
                }

            }
        });


        // The lookup must hold a TeraSwitchDataModel, since the result is dereferenced without a
        // null check; the row context menu exists only for a non-SNMP configuration.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (!model.getConfigMetaData().isSnmpVersion()) {
            RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenMatrixViewAction<>(getLookupModifiable(), table));
            // A missing UserRightsFeature is treated like a non-admin user, so the menu then
            // carries only the matrix view action.
            final UserRightsFeature userRightsFeature = (UserRightsFeature) getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                rcma.addAction(new OpenExtUnitsViewAction<>(getLookupModifiable(), table));
            }
        }

        add(panel, BorderLayout.CENTER);
        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(250, 200));
        ps.setPropertyNameColumnWidth(125);
        ps.setDescriptionAreaVisible(false);
        ps.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));

        add(ps, BorderLayout.EAST);


        // Must follow the creation of ps and tableModel, since createButtonPanel passes both into
        // the buttons and actions it builds.
        buttonPanel = createButtonPanel(table, panel);

        // Re-fits column widths each time this panel or an ancestor is added or made visible.
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                table.adjustColumns();
            }
            @Override
            public void ancestorRemoved(AncestorEvent event) {}
            @Override
            public void ancestorMoved(AncestorEvent event) {}
        });
    }

    /**
     * Destroys the model once the panel leaves its hierarchy. The null check makes a second
     * removal harmless, but nothing here recreates the model if the panel is added again.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if(tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }
    }

    /**
     * Null sort keys start the table unsorted; the string converter supplies the text that the
     * sorter's filter compares.
     */
    protected TableRowSorter createRowSorter(final TableModel tableModel) {
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();

        sorter.setStringConverter(createTableStringConverter() );
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        return sorter;

    }

    protected TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {

            @Override
            public String toString(final TableModel model, final int row, final int column) {
                // String.valueOf turns a null cell into "null". Locale.ENGLISH keeps lowercasing
                // independent of the default locale: "EDID" becomes "edid" everywhere, while a
                // Turkish default would give "edıd".
                return String.valueOf(model.getValueAt(row, column)).toLowerCase(Locale.ENGLISH);

            }
        };
    }

    @Override
    public void update() {
        // fireTableDataChanged emits an UPDATE event covering all rows, so the listener from
        // initComponent also re-applies an active filter.
        tableModel.fireTableDataChanged();
    }




    /**
     * Clearing first leaves only this strip in the parent's bottom area; buttonPanel is null until
     * initComponent has run.
     */
    public void updateButtonPanel() {
        parent.clearBottomContent();
        parent.addBottomContent(buttonPanel);
    }

    public JPanel createButtonPanel(ExtTable table, JComponent container) {
        final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panelButtons.add(new ShowEdidButton(getLookupModifiable(), table, ps));
        panelButtons.add(new ReadEdidButton(getLookupModifiable(), table));
        final JToggleButton btnUpdate = new JToggleButton(new UpdateEdidAction(getLookupModifiable(), table, tableModel, container));
        final JToggleButton btnReset = new JToggleButton(new ResetEdidAction(getLookupModifiable(), table, tableModel, container));
        panelButtons.add(btnUpdate);
        panelButtons.add(btnReset);

        // Selecting one toggle disables the other and deselecting re-enables it. For example,
        // clicking update selects it and disables reset; clicking update again clears it and
        // enables reset.
        btnUpdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
                btnReset.setEnabled(!abstractButton.getModel().isSelected());
            }
        });

        btnReset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
                btnUpdate.setEnabled(!abstractButton.getModel().isSelected());
            }
        });

        return panelButtons;
    }
}
