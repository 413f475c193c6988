/*
 * Builds a sortable, filterable Swing table of extender firmware rows, with a color legend below
 * it. initComponent gets a FirmwareDataTableModel from the lookup and builds eight columns. Each
 * column's renderer and sort comparator, and the sorter's string converter, read their value
 * through the nested Transformer, which picks one field of a FirmwareTableData row by
 * ColumnDescriptor. update refreshes the model that initComponent created and that removeNotify
 * destroys, so it belongs between those two calls. The right-click actions are added only when the
 * switch configuration is not the SNMP version.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.action.OpenExtUnitsViewAction;
import de.welberen.draco.tera.firmware.action.OpenMatrixViewAction;
import de.welberen.draco.tera.firmware.renderer.StatusTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

/**
 * Panel for the table model with extender firmware data.
 *
 */
public class StatusExtenderFirmwareTableInnerPanel extends AbstractFirmwarePanel {

    /**
     * Kept as a field so the model listener can check whether a filter text is currently active.
     */
    private TableFilterTextField tableFilterTextField;
    /**
     * Created in initComponent, then destroyed and set to null in removeNotify.
     */
    private FirmwareDataTableModel tableModel;

    /**
     * Generate a new instance of {@link StatusExtenderFirmwareTableInnerPanel}.
     *
     * @param lookupModifiable
     */
    public StatusExtenderFirmwareTableInnerPanel(LookupModifiable lookupModifiable) {
        super(lookupModifiable);
        setLayout(new BorderLayout());
    }

    @Override
    public void initComponent() {
        tableModel = new FirmwareDataTableModel(getLookupModifiable());

        TableColumnModel columnModel = new DefaultTableColumnModel();
        StatusTableCellRenderer renderer = new StatusTableCellRenderer();
        // The model hands each cell the whole row object, and the renderer's transformer picks the
        // field to show, here the extender id.
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTID));
        // Model index 0 to 7 must follow the declaration order of ColumnDescriptor, because
        // createTableStringConverter maps a column index to values()[column].
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTNAME));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTPORT));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTTYPE));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 3, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.DEVICENAME));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 4, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMNAME));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 5, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMTYPE));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 6, renderer));

        renderer = new StatusTableCellRenderer();
        renderer.setObjectTransformer(new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMVERSION));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 7, renderer));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Without this, a structure change fired by the model would make JTable rebuild default
        // columns and drop these custom renderers.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSorter(createRowSorter(tableModel));
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        pane.setBorder(BorderFactory.createEmptyBorder());
        JPanel panel = new JPanel(new BorderLayout());
        tableFilterTextField = new TableFilterTextField(table);
        panel.add(tableFilterTextField, BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);

        //re-apply the active row filter when table data is updated
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {

                // fireTableDataChanged in update sends an UPDATE event for all rows, so every
                // refresh passes this check while a filter is active.
                if (e.getType() == TableModelEvent.UPDATE && tableFilterTextField.isActive()) {
                    TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                    // Setting the current filter again makes the sorter check every row against
                    // it, so rows whose new values no longer match drop out.
                    sorter.setRowFilter(sorter.getRowFilter());
                }
            }
        });

        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        
        // With the SNMP version configuration, the table gets no context menu at all.
        if (!model.getConfigMetaData().isSnmpVersion()) {
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenMatrixViewAction<>(getLookupModifiable(), table));
            final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
            // If no UserRightsFeature is registered, the user counts as a non-admin and only the
            // matrix view action is offered.
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                rcma.addAction(new OpenExtUnitsViewAction<>(getLookupModifiable(), table));
            }
        }

        add(panel, BorderLayout.CENTER);
        add(new JPanelLegend(), BorderLayout.SOUTH);
    }

    @Override
    public void removeNotify() {
        // The null check makes a second removeNotify, or one that comes before initComponent, do
        // nothing.
        super.removeNotify();

        if (tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }
    }

    /**
     * Creates a {@link TableRowSorter} which is useable for the table in this
     * panel.
     *
     * @param tableModel the {@link TableModel} that shall be sorted
     * @return {@link TableRowSorter}
     */
    protected TableRowSorter createRowSorter(TableModel tableModel) {
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<TableModel>();
        // The string converter set here is the text that the filter field matches against.
        sorter.setStringConverter(createTableStringConverter());
        sorter.setModel(tableModel);
        // Null sort keys make the table start in model order, until a header is clicked.
        sorter.setSortKeys(null);

        // Each comparator compares the transformed field and not the row object; the class
        // argument gives the type expected from that field (Integer for id and port, String
        // elsewhere).
        sorter.setComparator(0,
                new TransformerComparator<>(Integer.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTID)));

        sorter.setComparator(1,
                new TransformerComparator<>(String.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTNAME)));

        sorter.setComparator(2,
                new TransformerComparator<>(Integer.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTPORT)));

        sorter.setComparator(3,
                new TransformerComparator<>(String.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.EXTTYPE)));

        sorter.setComparator(4,
                new TransformerComparator<>(String.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.DEVICENAME)));

        sorter.setComparator(5,
                new TransformerComparator<>(String.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMNAME)));

        sorter.setComparator(6,
                new TransformerComparator<>(String.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMTYPE)));

        sorter.setComparator(7,
                new TransformerComparator<>(String.class, new Transformer(FirmwareDataTableModel.ColumnDescriptor.FIRMVERSION)));

        return sorter;
    }

    /**
     * Creates a default {@link TableStringConverter} which transforms (if
     * possible) the value of the currently requested cell.
     *
     * @return {@link TableStringConverter}
     */
    protected TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {

            @Override
            public String toString(final TableModel model, final int row, final int column) {
                // The column argument is a model index. For example, column 7 gives FIRMVERSION,
                // so the firmware's current version is the text that gets filtered.
                FirmwareDataTableModel.ColumnDescriptor desc = FirmwareDataTableModel.ColumnDescriptor.values()[column];
                final Transformer transformer = new Transformer(desc);
                // Lower-casing with a fixed English locale keeps the matching case-insensitive
                // whatever the default locale is. String.valueOf turns a null field into the text
                // "null".
                return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    @Override
    public void update() {
        // Fails if called before initComponent or after removeNotify, since tableModel is null
        // then.
        tableModel.fireTableDataChanged();
    }

    /**
     * Holds one column's descriptor and turns a row object into that column's value. Any input
     * that is not a FirmwareTableData, null included, gives an empty string, so renderers,
     * comparators and the filter converter never receive the raw row.
     */
    private static final class Transformer implements ObjectTransformer {

        private final FirmwareDataTableModel.ColumnDescriptor desc;

        public Transformer(FirmwareDataTableModel.ColumnDescriptor desc) {
            this.desc = desc;
        }

        @Override
        public Object transform(Object o) {
            if (o instanceof FirmwareTableData) {
                final FirmwareTableData ftd = (FirmwareTableData) o;
                // The switch is on the descriptor fixed in the constructor, so each of the many
                // instances serves a single column.
                switch (desc) {
                    case EXTID:
                        return ftd.getExtenderId();
                    case EXTNAME:
                        return ftd.getExtenderName();
                    case EXTPORT:
                        return ftd.getExtenderPort();
                    case EXTTYPE:
                        return ftd.getExtenderType();
                    case DEVICENAME:
                        return ftd.getDeviceName();
                    case FIRMNAME:
                        return ftd.getName();
                    case FIRMTYPE:
                        return ftd.getType();
                    case FIRMVERSION:
                        return ftd.getCurrentVersion();
                    default:
                        // Only reached if ColumnDescriptor has a constant not handled above. Such
                        // a column shows and sorts as empty.
                        return "";
                }
            } else {
                // For a null cell, instanceof is false, so the converter at 193 yields an empty
                // string and not "null".
                return "";
            }
        }
    }
}
