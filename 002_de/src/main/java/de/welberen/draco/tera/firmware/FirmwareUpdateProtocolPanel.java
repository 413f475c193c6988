/*
 * Builds the panel that shows the firmware-update protocol as a sortable, filterable
 * single-selection table and offers save and clear buttons for it. The constructor calls init,
 * which gets the table model and the explicit five-column model from the overridable factory
 * methods. init then adds a filterable header and a row sorter to the table and places it in a
 * scroll pane with a row header. The two button factories use the table model held in tableModel,
 * so they work only after construction, and they act on the whole model, not on the sorted or
 * filtered view.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.renderer.ProtocolRenderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

public class FirmwareUpdateProtocolPanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(FirmwareUpdateProtocolPanel.class.getName());
    private TeraSwitchDataModel model;
    /**
     * Set once in init; both button listeners read and clear rows through it.
     */
    private ClearableTableModel tableModel;

    public FirmwareUpdateProtocolPanel(final TeraSwitchDataModel model) {
        super(new BorderLayout());
        this.model = model;
        init();
    }

    private void init() {
        tableModel = createTableModel(model);

        final TableColumnModel columnModel = createTableColumnModel(tableModel);
        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);

        // Keeps the hand-built column model, with its renderers and minimum widths, instead of
        // letting the table rebuild default columns from the model.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // prepare filterable header and add to the top of the table
        FilterableTableHeader header = new FilterableTableHeader<>(tableModel, columnModel);
        table.setTableHeader(header);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);

        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Sorting and filtering compare each cell as lower-cased text after mapping it through
        // Nameable.TRANSFORMER_NAME, so the comparison ignores case.
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                // The English locale keeps lower-casing the same whatever the default locale is,
                // and String.valueOf turns a null transform result into the text "null" instead of
                // throwing.
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        // With no sort keys, rows start in model order until the user sorts a column.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<TableModel>());

        table.setRowSorter(sorter);

        // create scollpane and add to panel
        add(CommonTableUtility.createTablePaneWithRowHeader(table), BorderLayout.CENTER);
    }

    /**
     * Column indices 0 to 4 match the model's five columns, and each column gets its own renderer
     * instance.
     */
    protected TableColumnModel createTableColumnModel(TableModel tableModel) {
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, new ProtocolRenderer()));// Time
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, new ProtocolRenderer()));// Board Properties
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, new ProtocolRenderer()));// Slot on Board
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, new ProtocolRenderer()));// FW Type
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 4, new ProtocolRenderer()));// Status

        columnModel.getColumn(0).setMinWidth(80); //Time
        columnModel.getColumn(1).setMinWidth(100);// Board Properties
        columnModel.getColumn(2).setMinWidth(80);// Slot on Board
        columnModel.getColumn(3).setMinWidth(80);// FW Type
        columnModel.getColumn(4).setMinWidth(80); // Update State
        return columnModel;
    }

    /**
     * Called from the constructor through init, so an override runs before its subclass's own
     * field initializers.
     */
    protected ClearableTableModel createTableModel(TeraSwitchDataModel model) {
        return new FirmwareUpdateProtocolModel(model);
    }

    /**
     * The given panel is the parent of the file dialog, and the listener writes one text line per
     * model row.
     */
    public final JButton createSaveButton(final JPanel panel) {
        final JButton button = new JButton(Bundle.FirmwareUpdateProtocolPanel_Button_Save());
        button.setToolTipText(Bundle.FirmwareUpdateProtocolPanel_Button_Save_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
                if (fc.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION) {
                    // Uses the name returned by setExtension; a null or empty name writes nothing.
                    final String fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);
                    if (null == fileName || fileName.isEmpty()) {
                        return;
                    }
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(fileName);
                        // Iterates model rows directly, so the file holds every row in list order
                        // regardless of the table's current sort or filter.
                        for (int row = 0; row < tableModel.getRowCount(); row++) {
                            for (int column = 0; column < tableModel.getColumnCount(); column++) {
                                // getBytes encodes with the platform default charset.
                                os.write(tableModel.getValueAt(row, column).toString().getBytes());
                                // Writes the separator only between cells: with five columns,
                                // columns 0 to 3 are each followed by ", ", giving lines such as
                                // v0, v1, v2, v3, v4.
                                if (column < tableModel.getColumnCount() - 1) {
                                    os.write(", ".getBytes());
                                }
                            }
                            os.write("\n".getBytes());
                        }
                    } catch (IOException ioe) {
                        LOG.log(Level.WARNING, null, ioe);
                    } finally {
                        if (null != os) {
                            try {
                                os.close();
                            } catch (IOException ioe) {
                                LOG.log(Level.WARNING, null, ioe);
                            }
                        }
                    }
                }
            }
        });
        return button;
    }

    public final JButton createClearButton(final JPanel panel) {
        final JButton button = new JButton(Bundle.FirmwareUpdateProtocolPanel_Button_Clear());
        button.setToolTipText(Bundle.FirmwareUpdateProtocolPanel_Button_Clear_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Empties the shared list and refreshes the table through the model's data-changed
                // event.
                tableModel.clear();
            }
        });
        return button;
    }

}
