/*
 * Builds a panel that shows the I/O board update log in a single-selection table that can be
 * sorted and filtered. It also provides factory methods for buttons that save the log to a text
 * file or clear it. init gets its model and columns from the overridable createTableModel and
 * createTableColumnModel, then adds a filterable header, a row sorter and a scroll pane with a row
 * header. The tableModel field is shared by the table and both buttons, so saving and clearing act
 * on the same data the table displays.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.FilterableTableHeader;
import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.ClearableTableModel;
import de.welberen.draco.tera.firmware.renderer.LogRenderer;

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

public class LogPanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(LogPanel.class.getName());

    private TeraSwitchDataModel model;
    /**
     * Assigned once in init during construction and read later by the save and clear button
     * actions.
     */
    private ClearableTableModel tableModel;

    public LogPanel(TeraSwitchDataModel model) {
        super(new BorderLayout());
        this.model = model;
        // Overrides of createTableModel and createTableColumnModel run here, during construction,
        // before a subclass's own field initializers have run.
        init();
    }

    private void init() {
        ExtTable table;

        tableModel = createTableModel(model);
        table = CommonTableUtility.createTable(tableModel, null);

        TableColumnModel columnModel = createTableColumnModel(tableModel);

        table = CommonTableUtility.createTable(tableModel, columnModel);

        // The columns are built by hand with LogRenderer, so auto-creation is turned off to stop
        // the table replacing them when the model fires structure changes.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // enable setting of filters on table header
        table.setTableHeader(new FilterableTableHeader<TableModel>(tableModel, columnModel));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // activate user defined column widths
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);

        // enable sorting and filtering on table
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<TableModel>();
        // Sorting and filtering compare the lower-cased display name of each cell. Locale.ENGLISH
        // keeps the case folding independent of the user's default locale, for example the Turkish
        // dotless i.
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        sorter.setSortKeys(null); // unsorted
        sorter.setRowFilter(new CombineRowFilter<TableModel>());
        table.setRowSorter(sorter);

        add(CommonTableUtility.createTablePaneWithRowHeader(table), BorderLayout.CENTER);
    }

    protected TableColumnModel createTableColumnModel(TableModel tableModel) {
        TableColumnModel columnModel;

        columnModel = new DefaultTableColumnModel();
        // Model indices 0 to 3 map to LogModel's slot, date, type and message columns, and each
        // column gets its own renderer instance.
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, new LogRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, new LogRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, new LogRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, new LogRenderer()));

        // Keeps the slot column at least 80 pixels wide even when columns are auto-adjusted.
        columnModel.getColumn(0).setMinWidth(80);

        return columnModel;
    }

    /**
     * Override point that lets a subclass supply a different clearable model for the same panel.
     */
    protected ClearableTableModel createTableModel(TeraSwitchDataModel model) {
        return new LogModel(model);
    }

    public final JButton createSaveButton(final JPanel panel) {
        JButton button = new JButton(Bundle.LogPanel_Button_Save());
        button.setToolTipText(Bundle.LogPanel_Button_Save_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String fileName = null;
                JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
                // If the dialog is cancelled, or no usable file name comes back, the action
                // returns without creating any file.
                if (fc.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION) {
                    fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);
                    if (null == fileName || fileName.isEmpty()) {
                        return;
                    }
                } else {
                    return;
                }

                OutputStream os = null;
                try {
                    // Creates the file, or truncates it if it already exists.
                    os = new FileOutputStream(fileName);
                    // Walks the model rather than the table view, so the saved file holds every
                    // entry in insertion order and ignores any sorting or filters. For example, a
                    // row with values a, b, c and d is written as "a, b, c, d" followed by a
                    // newline.
                    for (int row = 0; row < tableModel.getRowCount(); row++) {
                        for (int column = 0; column < tableModel.getColumnCount(); column++) {
                            // getBytes without an argument encodes with the platform default
                            // charset.
                            os.write(tableModel.getValueAt(row, column).toString().getBytes());
                            if (column < (tableModel.getColumnCount() - 1)) {
                                os.write(", ".getBytes());
                            }
                        }
                        os.write(("\n").getBytes());
                    }
                } catch (IOException ioe) {
                    // Write failures are only logged as warnings, and a file that has already been
                    // started stays partially written.
                    LOG.log(Level.WARNING, null, ioe);
                } finally {
                    // Closing happens in finally so the file handle is released even after a write
                    // error.
                    if (null != os) {
                        try {
                            os.close();
                        } catch (IOException ioe) {
                            LOG.log(Level.WARNING, null, ioe);
                        }
                    }
                }
            }
        });

        return button;
    }

    public final JButton createClearButton(final JPanel panel) {
        JButton button = new JButton(Bundle.LogPanel_Button_Clear());
        button.setToolTipText(Bundle.LogPanel_Button_Clear_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Empties the underlying log container, not just the table view, so the entries
                // are gone for every view of this model.
                tableModel.clear();
            }
        });

        return button;
    }
}
