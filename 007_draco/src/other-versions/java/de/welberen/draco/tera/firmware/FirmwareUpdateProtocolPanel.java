/*
 * Shows the firmware update protocol as a sortable, filterable table and builds save and clear
 * buttons that a containing panel places elsewhere. The constructor takes a TeraSwitchDataModel
 * from the lookup and builds the whole table at once. The data model comes from the overridable
 * createTableModel and the five columns from createTableColumnModel. Both buttons act on the
 * tableModel field the table also shows, and removeNotify destroys that model and sets the field
 * to null once the panel leaves the component hierarchy.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.FilterableTableHeader;
import de.welberen.draco.common.table.filter.CombineRowFilter;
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
    /**
     * Lookup that supplies the TeraSwitchDataModel; init reads it once during construction.
     */
    private LookupModifiable lm;
    private ClearableTableModel tableModel;

    public FirmwareUpdateProtocolPanel(LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        init();
    }

    /**
     * Builds in a fixed order: data model, then column model, then the table over both, then the
     * filter header and row sorter over the same tableModel, and finally the scroll pane with row
     * header.
     */
    private void init() {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        tableModel = createTableModel(model);
        final TableColumnModel columnModel = createTableColumnModel(tableModel);
        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Keeps the five hand-built columns with their renderers and minimum widths; with
        // auto-creation on, a model structure change would replace them with default columns.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);

        // compare cells by their lower-case display name
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(new TableStringConverter() {

            @Override
            public String toString(TableModel model, int row, int column) {
                // String.valueOf turns a null display name into the text "null" rather than
                // failing, and Locale.ENGLISH keeps the lower-casing independent of the user's
                // default locale.
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        // No sort keys are set, so rows first appear in model order until the user sorts by a
        // column.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        add(CommonTableUtility.createTablePaneWithRowHeader(table), BorderLayout.CENTER);
    }

    /**
     * Destroys the model only once; the null check makes a repeated removeNotify do nothing.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }
    }

    /**
     * Maps model columns 0 to 4, one each, to text columns, each with its own ProtocolRenderer
     * instance; all minimum widths are 80 except column 1, which gets 100. The model must
     * therefore offer at least five columns.
     */
    protected TableColumnModel createTableColumnModel(final TableModel tableModel) {
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, new ProtocolRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, new ProtocolRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, new ProtocolRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, new ProtocolRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 4, new ProtocolRenderer()));

        columnModel.getColumn(0).setMinWidth(80);
        columnModel.getColumn(1).setMinWidth(100);
        columnModel.getColumn(2).setMinWidth(80);
        columnModel.getColumn(3).setMinWidth(80);
        columnModel.getColumn(4).setMinWidth(80);
        return columnModel;
    }

    /**
     * Factory hook; the returned model must support clear and destroy, which the buttons and
     * removeNotify call.
     */
    protected ClearableTableModel createTableModel(TeraSwitchDataModel model) {
        return new FirmwareUpdateProtocolModel(model);
    }

    /**
     * The panel argument only parents the save dialog. The file gets one line per model row, with
     * cells joined by ", " and ended by "\n"; cells "A", "B", "C" give "A, B, C\n". It loops over
     * tableModel, not the table, so the file holds every row in model order whatever the current
     * sort or filter.
     */
    public final JButton createSaveButton(final JPanel panel) {
        final JButton button = new JButton(Bundle.FirmwareUpdateProtocolPanel_Button_Save());
        button.setToolTipText(Bundle.FirmwareUpdateProtocolPanel_Button_Save_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
                int rc = fc.showSaveDialog(panel);
                if (rc == JFileChooser.APPROVE_OPTION) {
                    // The chosen path is used as adjusted by setExtension for TXT; a null or empty
                    // result ends the action without creating a file.
                    final String fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);
                    if (null == fileName || fileName.isEmpty()) {
                        return;
                    }
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(fileName);
                        for (int row = 0; row < tableModel.getRowCount(); row++) {
                            for (int column = 0; column < tableModel.getColumnCount(); column++) {
                                os.write(tableModel.getValueAt(row, column).toString().getBytes());
                                if (column < tableModel.getColumnCount() - 1) {
                                    os.write(", ".getBytes());
                                }
                            }
                            os.write("\n".getBytes());
                        }
                    } catch (IOException ioe) {
                        LOG.log(Level.WARNING, null, ioe);
                    } finally {
                        // The stream is closed on both success and failure; os is still null if
                        // opening the file failed.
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

    /**
     * Clicking empties the same model the table displays and the save button exports.
     */
    public final JButton createClearButton(final JPanel panel) {
        final JButton button = new JButton(Bundle.FirmwareUpdateProtocolPanel_Button_Clear());
        button.setToolTipText(Bundle.FirmwareUpdateProtocolPanel_Button_Clear_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tableModel.clear();
            }
        });
        return button;
    }
}
