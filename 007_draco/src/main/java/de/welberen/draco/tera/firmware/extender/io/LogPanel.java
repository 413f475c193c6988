/*
 * Shows a switch model's log as a filterable, sortable four-column table and offers buttons that
 * save its rows to a text file or empty it. The constructor builds everything once through init,
 * using createTableModel and createTableColumnModel, which subclasses may override. The table
 * model is held in a field that the save and clear buttons capture when they are made, so they
 * must be made before removeNotify sets that field to null. The switch model is held only through
 * a weak reference.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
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
import java.lang.ref.WeakReference;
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

    private final static Logger LOG = Logger.getLogger(LogPanel.class.getName());
    /**
     * Weak, so the panel alone does not keep the switch model alive; removeNotify clears it and
     * sets it to null.
     */
    private WeakReference<TeraSwitchDataModel> modelRef;
    /**
     * Set during init and cleared and set to null in removeNotify; the buttons keep their own
     * reference to it.
     */
    private ClearableTableModel tableModel;

    public LogPanel(final TeraSwitchDataModel model) {
        super(new BorderLayout());
        this.modelRef = new WeakReference<>(model);
        init();
    }

    private void init() {
        // table definition
        ExtTable table = CommonTableUtility.createTable(tableModel = createTableModel(modelRef.get()), null);
        TableColumnModel columnModel = createTableColumnModel(tableModel);
        table = CommonTableUtility.createTable(tableModel, columnModel);
        // Keeps the four hand-built columns, with their renderers and minimum width, from being
        // rebuilt from the model.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);

        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                // Sorting compares the lower-cased name text of each cell, so rows that differ
                // only in letter case compare as equal text; Locale.ENGLISH keeps case mapping
                // independent of the user's locale, and String.valueOf turns a null result into
                // "null".
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        // Null sort keys make the table start out unsorted, in model row order.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        add(CommonTableUtility.createTablePaneWithRowHeader(table), BorderLayout.CENTER);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (tableModel != null) {
            tableModel.clear();
            tableModel = null;
        }
        if (modelRef != null) {
            modelRef.clear();
            modelRef = null;
        }
    }

    /**
     * Builds one text column for each of the model indices 0 to 3, each with its own LogRenderer;
     * the first column gets a minimum width of 80 pixels.
     */
    protected TableColumnModel createTableColumnModel(final TableModel tableModel) {
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, new LogRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, new LogRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, new LogRenderer()));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, new LogRenderer()));

        columnModel.getColumn(0).setMinWidth(80);

        return columnModel;
    }

    /**
     * Called once from init, with whatever the weak reference returns at that moment.
     */
    protected ClearableTableModel createTableModel(final TeraSwitchDataModel model) {
        return new LogModel(model);
    }

    public final JButton createSaveButton(final JPanel panel) {
        // The button keeps the model it was made for, which removeNotify empties but the table
        // still shows.
        final ClearableTableModel model = tableModel;
        final JButton button = new JButton(Bundle.LogPanel_Button_Save());
        button.setToolTipText(Bundle.LogPanel_Button_Save_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
                final int ret = fc.showSaveDialog(panel);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    // The name returned may carry the txt extension added by FileChooserUtils; a
                    // null or empty result ends the action without writing anything.
                    final String fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);

                    if (null == fileName || fileName.isEmpty()) {
                        return;
                    }

                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(fileName);

                        // Writes one line per row, with its cells' toString values joined by ", "
                        // and ended by "\n"; a row with cells a, b and c gives "a, b, c\n". The
                        // text is encoded with the platform default charset.
                        for (int row = 0; row < model.getRowCount(); row++) {
                            for (int column = 0; column < model.getColumnCount(); column++) {
                                os.write(model.getValueAt(row, column).toString().getBytes());

                                if (column < model.getColumnCount() - 1) {
                                    os.write(", ".getBytes());
                                }
                            }
                            os.write("\n".getBytes());
                        }
                    } catch (final IOException ioe) {
                        // An IOException is logged at WARNING and leaves whatever was written so
                        // far in the file; the finally block still closes the stream.
                        LOG.log(Level.WARNING, null, ioe);
                    } finally {
                        if (null != os) {
                            try {
                                os.close();
                            } catch (final IOException ioe) {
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
        // Captured at creation, so the button keeps clearing this model even after the field
        // changes.
        final ClearableTableModel model = tableModel;
        final JButton button = new JButton(Bundle.LogPanel_Button_Clear());
        button.setToolTipText(Bundle.LogPanel_Button_Clear_Tooltip());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                model.clear();
            }
        });
        return button;
    }
}
