/*
 * Builds the pieces of the application's Swing tables: table columns, tables, scroll panes with a
 * row header and corner label, and outline (tree-table) views. Each column factory ends in
 * createColumnImpl. That method supplies an AlternatingRowTableCellRenderer when none is given,
 * sets the minimum width equal to the given width, and takes the header text from the model.
 * createTable sets single selection and a fixed column order, and disables copy and paste. When no
 * column model is passed, it builds default columns from the factories. The scroll pane factories
 * wrap the table and can attach a row header. Two Adjuster instances then keep the main viewport
 * scrolled in step with the row and column header viewports.
 */
package de.welberen.draco.common.table.util;

import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableCorner;
import de.welberen.draco.common.table.editor.CheckBoxTableCellEditor;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.table.editor.FilterableComboBoxTableCellEditor;
import de.welberen.draco.common.table.editor.PasswordFieldTableCellEditor;
import de.welberen.draco.common.table.editor.SpinnerTableCellEditor;
import de.welberen.draco.common.table.editor.TextFieldTableCellEditor;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.BooleanTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.treetable.ExtOutlineView;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Holds only static factories. The protected constructor still lets subclasses inherit and add
 * their own factories.
 */
public class CommonTableUtility {
    
    /**
     * Used as both the preferred and the minimum width, because createColumnImpl copies the width
     * into setMinWidth.
     */
    private static final int DEFAULT_MIN_COLUMN_WIDTH = 50;
    
    protected CommonTableUtility() { }
    
    /**
     * A null editor is passed on, so JTable falls back to its default editor for the column's
     * value class.
     */
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, int width) {
        return createColumnImpl(tableModel, modelIndex, width, null, null);
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, null, null);
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, int width, final TableCellRenderer tableCellRenderer, final TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, width, tableCellRenderer, tableCellEditor);
    } 
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, int width, final TableCellRenderer tableCellRenderer) {
        return createColumnImpl(tableModel, modelIndex, width, tableCellRenderer, null);
    }
    
    /**
     * Delegates to the five-argument transformer overload with no editor.
     */
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, int width, final ObjectTransformer objectTransformer) {
        return createColumn(tableModel, modelIndex, width, objectTransformer, null);
    }
    
    /**
     * A new renderer is created for each column, so setting the transformer here affects no other
     * column.
     */
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, int width, final ObjectTransformer objectTransformer, final TableCellEditor tableCellEditor) {
        final AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
        renderer.setObjectTransformer(objectTransformer);
        return createColumnImpl(tableModel, modelIndex, width, renderer, tableCellEditor);
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, int width, final TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, width, null, tableCellEditor);
    }
    
    /**
     * Every createColumn overload ends here. The renderer may be null and is then replaced by a
     * new AlternatingRowTableCellRenderer. modelIndex must be a valid column of tableModel,
     * because the header text is read from it.
     */
    private static  TableColumn createColumnImpl(final TableModel tableModel, final int modelIndex, int width, final TableCellRenderer tableCellRenderer, final TableCellEditor tableCellEditor) {
        final TableCellRenderer tcr;
        if (null == tableCellRenderer) {
            tcr = new AlternatingRowTableCellRenderer();
        } else {
            tcr = tableCellRenderer;
        }
        // The TableColumn constructor takes the model index, preferred width, renderer and editor
        // in that order.
        final TableColumn tc = new TableColumn(modelIndex, width, tcr, tableCellEditor);
        // The minimum width equals the given width, so the user cannot drag the column narrower
        // than it starts. With the default of 50, a column stays at 50 pixels or wider.
        tc.setMinWidth(width);
        tc.setHeaderValue(tableModel.getColumnName(modelIndex));
        return tc;
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, null, tableCellEditor);
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final TableCellRenderer tableCellRenderer) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, tableCellRenderer, null);
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final TableCellRenderer tableCellRenderer, final TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, tableCellRenderer, tableCellEditor);
    }
    
    /**
     * Like the width overload above, but uses DEFAULT_MIN_COLUMN_WIDTH.
     */
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final ObjectTransformer objectTransformer, final TableCellEditor tableCellEditor) {
        final AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
        renderer.setObjectTransformer(objectTransformer);
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, renderer, tableCellEditor);
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final ObjectTransformer objectTransformer) {
        return createColumn(tableModel, modelIndex, objectTransformer, null);
    }
    
    /**
     * The anonymous editor builds a new IntegerModel each time a cell starts editing, seeded with
     * that cell's value and the captured min, max and step. The cast needs the cell value to be an
     * Integer or null; any other type throws ClassCastException when editing starts.
     */
    public static TableColumn createColumnSpinner(final TableModel tableModel, final int modelIndex, final int min, final int max, final int step) {
        return createColumn(tableModel, modelIndex,
                new SpinnerTableCellEditor() {
                    @Override
                    protected SpinnerModel getModel(final JTable table, final Object value, final int row, final int column) {
                        return new IntegerModel(Integer.class.cast(value),
                                min, max, step);
                    }
                }
        );
    }
    
    /**
     * Offers the IDs from 0 up to numberIDs minus one. For example, numberIDs 3 gives 0, 1 and 2.
     */
    public static TableColumn createColumnComboBoxFixedIDs(final TableModel tableModel, final int modelIndex, final int numberIDs, final Comparator<Integer> comparator, final ObjectTransformer objectTransformer) {
        return createColumnComboBoxFixedIDs(tableModel, modelIndex, 0, numberIDs, comparator, objectTransformer);
    }
    
    /**
     * The range is half-open: startID is included and endID is not. For example, startID 2 and
     * endID 5 give 2, 3 and 4. If endID is not greater than startID, the list stays empty and the
     * combo box has no entries.
     */
    public static TableColumn createColumnComboBoxFixedIDs(final TableModel tableModel, final int modelIndex, final int startID, final int endID, final Comparator<Integer> comparator, final ObjectTransformer objectTransformer) {
        final List<Integer> ids = new ArrayList<>();
        for(int t = startID; t<endID;t++) {
            ids.add(t);
        }
        // A null comparator keeps the ascending order produced by the loop.
        if (null != comparator) {
            Collections.sort(ids, comparator);
        }
        // toArray yields Object[], which selects the fixed-item createColumnComboBox overload.
        return createColumnComboBox(tableModel, modelIndex, ids.toArray(), objectTransformer);
    }
    
    /**
     * The same transformer goes to the table cell renderer and to the drop-down list renderer, so
     * a value reads the same closed and open. The items come from modelProvider rather than a
     * fixed model.
     */
    public static TableColumn createColumnComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, ObjectTransformer objectTransformer) {
        final ComboBoxTableCellEditor tableCellEditor = new ComboBoxTableCellEditor();
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        tableRenderer.setObjectTransformer(objectTransformer);
        // Left alignment keeps the displayed combo text in line with the editor while a cell is
        // edited.
        tableRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        listRenderer.setObjectTransformer(objectTransformer);
        // getComponent returns the editor's combo box, so the list renderer set here governs how
        // drop-down entries are drawn.
        tableCellEditor.getComponent().setRenderer(listRenderer);
        
        tableCellEditor.setModelProvider(modelProvider);
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }
    
    /**
     * The transformer is also handed to the FilterableComboBox and to the editor itself.
     */
    public static TableColumn createColumnFilterableComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, final ObjectTransformer objectTransformer) {
        final FilterableComboBoxTableCellEditor tableCellEditor = new FilterableComboBoxTableCellEditor(new FilterableComboBox(objectTransformer),objectTransformer);
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        listRenderer.setObjectTransformer(objectTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        
        tableCellEditor.setModelProvider(modelProvider);
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }
    
    /**
     * Two transformers are used. objectTransformer drives the table cell and the editor.
     * listTransformer drives the combo box and its drop-down entries, so the list can show more or
     * different text than the cell.
     */
    public static TableColumn createColumnFilterableComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, final ObjectTransformer objectTransformer, final ObjectTransformer listTransformer) {
        final FilterableComboBoxTableCellEditor tableCellEditor = new FilterableComboBoxTableCellEditor(new FilterableComboBox(listTransformer),objectTransformer);
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        listRenderer.setObjectTransformer(listTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        
        tableCellEditor.setModelProvider(modelProvider);
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }
    
    /**
     * The DefaultComboBoxModel is built once from comboBoxObjects and reused by every cell of this
     * column. Unlike the ModelProvider variants, the choices cannot vary per row.
     */
    public static TableColumn createColumnComboBox(final TableModel tableModel, final int modelIndex, Object[] comboBoxObjects, ObjectTransformer objectTransformer) {
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        final ComboBoxTableCellEditor tableCellEditor = new ComboBoxTableCellEditor();
        listRenderer.setObjectTransformer(objectTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        tableCellEditor.getComponent().setModel(new DefaultComboBoxModel<>(comboBoxObjects));
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }

    
    /**
     * Pairs a BooleanTableCellRenderer with a CheckBoxTableCellEditor. Unlike the other
     * type-specific factories, this one takes an explicit width.
     */
    public static TableColumn createColumnBoolean(final TableModel tableModel, final int modelIndex, final int width) {
        return createColumnImpl(tableModel, modelIndex, width, new BooleanTableCellRenderer(), new CheckBoxTableCellEditor());
    }
    
    /**
     * The text and password factories below all use DEFAULT_MIN_COLUMN_WIDTH and the default
     * alternating renderer, unless a renderer is passed.
     */
    public static TableColumn createColumnText(final TableModel tableModel, final int modelIndex) {
        return createColumn(tableModel, modelIndex, new TextFieldTableCellEditor());
    }

    public static TableColumn createColumnText(final TableModel tableModel, final int modelIndex, final TableCellRenderer renderer) {
        return createColumn(tableModel, modelIndex, renderer, new TextFieldTableCellEditor());
    }

    /**
     * maxTextLength is passed straight to the editor; this class does no length check of its own.
     */
    public static TableColumn createColumnText(final TableModel tableModel, final int modelIndex, final int maxTextLength) {
        return createColumn(tableModel, modelIndex, new TextFieldTableCellEditor(maxTextLength));
    }
    
    public static TableColumn createColumnPwd(final TableModel tableModel, final int modelIndex) {
        return createColumn(tableModel, modelIndex, new PasswordFieldTableCellEditor());
    }
    
    public static TableColumn createColumnPwd(final TableModel tableModel, final int modelIndex, final int maxTextLength) {
        return createColumn(tableModel, modelIndex, new PasswordFieldTableCellEditor(maxTextLength));
    }
    
    public static ExtTable createTable(final TableModel tableModel, final TableColumnModel tableColumnModel) {
        return createTable(tableModel, tableColumnModel, true);
    }
    
    /**
     * When configureEnclosingScrollPane is false, the anonymous subclass turns that JTable hook
     * into a no-op. A scroll pane holding the table then does not get the table header installed
     * as its column header by the table.
     */
    public static ExtTable createTable(final TableModel tableModel, final TableColumnModel tableColumnModel, boolean configureEnclosingScrollPane) {        
        final ExtTable table;
        if (configureEnclosingScrollPane) {
            table = new ExtTable();
        } else {
            table = new ExtTable() {
                @Override
                protected void configureEnclosingScrollPane() {
                    //do nothing -> do not configure the enclosingScrollPane.
                }
            };
        }
        
        // The header is created on the table's current column model. It still follows the model
        // set further down, because JTable.setColumnModel forwards the new model to its header.
        table.setTableHeader(new JTableHeader(table.getColumnModel()) {
            @Override
            public void updateUI() {
                // updateUI reinstalls the header's default renderer after each look-and-feel
                // change. The centering is therefore reapplied here and would otherwise be lost.
                super.updateUI();
                if ( getDefaultRenderer() instanceof JLabel ) {
                    JLabel.class.cast(getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
                }
            }
        });
        // A row height of 25 matches the row header factories below, so header rows line up with
        // table rows.
        table.setRowHeight(25);

        // The data model is set before the column model. Any columns JTable creates automatically
        // from the model are then replaced by the setColumnModel calls below.
        table.setModel(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        table.getTableHeader().setReorderingAllowed(false);
        // Without a column model, every model column gets a default column from createColumn, with
        // the minimum width of 50 and no custom editor.
        if ( null != tableColumnModel ) {
            table.setColumnModel(tableColumnModel);
        } else {
            final TableColumnModel columnModel = new DefaultTableColumnModel();
            for ( int idx = 0; idx < tableModel.getColumnCount(); idx++ ) {
                columnModel.addColumn(createColumn(tableModel, idx));
            }
            table.setColumnModel(columnModel);
        }
        // A CellEnabledTableModel receives a reference to the table it is shown in.
        if (tableModel instanceof CellEnabledTableModel) {
            CellEnabledTableModel.class.cast(tableModel).setTable(table);
        }
        // Remove copy / paste actions from Table
        ActionMap am = table.getActionMap();
        // Copy and paste bindings can live in a shared parent map, so they are overridden with
        // disabled actions in the table's own map. The shared parent maps stay untouched.
        final Action noAction = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) { }
        };
        // The action is disabled and does nothing. Copy or paste keystrokes that resolve to these
        // names therefore have no effect on this table.
        noAction.setEnabled(false);
        // The map keys are the names TransferHandler gives its copy and paste actions. These names
        // are what the input maps bind the keystrokes to.
        am.put(TransferHandler.getCopyAction().getValue(Action.NAME), noAction);
        am.put(TransferHandler.getPasteAction().getValue(Action.NAME), noAction);
        return table;
    }

    /**
     * The overloads below fill in "#" as the corner text and true for addRowHeader and
     * sortableRowHeader unless given, and null for the mouse adapter.
     */
    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table) {
        return createTablePaneWithRowHeader(table, "#");
    }

    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table, final boolean addRowHeader) {
        return createTablePaneWithRowHeader(table, "#", addRowHeader, true);
    }

    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table, final boolean addRowHeader, final boolean sortableRowHeader) {
        return createTablePaneWithRowHeader(table, "#", addRowHeader, sortableRowHeader);
    }

    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText) {
        return createTablePaneWithRowHeader(table, tableCornerText, true, true);
    }

    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final boolean addRowHeader, final boolean sortableRowHeader) {
        return createTablePaneWithRowHeader(table, tableCornerText, null, addRowHeader, sortableRowHeader);
    }

    /**
     * The anonymous row header reapplies grid and font in updateUI, so they survive look-and-feel
     * changes. sortableRowHeader is passed to DefaultRowHeader. When addRowHeader is false,
     * rowHeader stays null and the pane is built without one.
     */
    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final MouseAdapter mouseAdapter, final boolean addRowHeader, final boolean sortableRowHeader) {
        DefaultRowHeader rowHeader = null;
        if (addRowHeader) {
            rowHeader = new DefaultRowHeader(table, sortableRowHeader) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setGridColor(Color.LIGHT_GRAY);
                    setShowGrid(true);
                    setFont(UIManager.getFont("TableFontSmall"));
                }
            };
        }
        return createTablePaneWithRowHeader(table, tableCornerText, mouseAdapter, rowHeader);
    }
    
    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final JTable rowHeader) {
        return createTablePaneWithRowHeader(table, tableCornerText, null, rowHeader);
    }

    /**
     * mouseAdapter may be null. AWT ignores null listeners, so the add calls below then register
     * nothing.
     */
    public static JScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final MouseAdapter mouseAdapter, final JTable rowHeader) {
        final JScrollPane pane = new ExtScrollPane(table);
        if (rowHeader!=null) {
            // These settings are applied here as well, so a row header passed in directly gets the
            // same grid, row height and font as one built above.
            rowHeader.setGridColor(Color.LIGHT_GRAY);
            rowHeader.setShowGrid(true);
            rowHeader.setRowHeight(25);
            rowHeader.setFont(UIManager.getFont("TableFontSmall"));
            rowHeader.addMouseListener(mouseAdapter);
            rowHeader.addMouseMotionListener(mouseAdapter);
            rowHeader.getTableHeader().addMouseListener(mouseAdapter);
            rowHeader.getTableHeader().addMouseMotionListener(mouseAdapter);
            // The row header view is set before the Adjusters are created. Otherwise getRowHeader
            // would return null, and yAdjuster would start with no header to listen to.
            pane.setRowHeaderView(rowHeader);
            // If the column header is not set yet, xAdjuster starts without a listener. The
            // property listener below attaches it once the pane reports a columnHeader change.
            final Adjuster xAdjuster = new Adjuster(pane
                    .getViewport(), pane.getColumnHeader(),
                    Adjuster.X);
            final Adjuster yAdjuster = new Adjuster(pane
                    .getViewport(), pane.getRowHeader(),
                    Adjuster.Y);
            // JScrollPane fires viewport, rowHeader and columnHeader property changes when those
            // parts are replaced. The Adjusters are re-pointed so they never track a detached
            // viewport.
            pane.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    final String name = evt.getPropertyName();
                    if ("viewport".equals(name)) {
                        // Both adjusters share the main viewport, so both must follow a
                        // replacement.
                        xAdjuster.setViewport(JViewport.class.cast(evt.getNewValue()));
                        yAdjuster.setViewport(JViewport.class.cast(evt.getNewValue()));
                    } else if ("rowHeader".equals(name)) {
                        yAdjuster.setHeader(JViewport.class.cast(evt.getNewValue()));
                    } else if ("columnHeader".equals(name)) {
                        xAdjuster.setHeader(JViewport.class.cast(evt.getNewValue()));
                    }
                }
            });
        }
        
        // These are registered whether or not a row header exists, so the table and its header
        // always get the adapter.
        table.addMouseListener(mouseAdapter);
        table.addMouseMotionListener(mouseAdapter);
        table.getTableHeader().addMouseListener(mouseAdapter);
        table.getTableHeader().addMouseMotionListener(mouseAdapter);
        // TableCorner fills the upper left corner above the row header with the given text.
        pane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new TableCorner(tableCornerText));
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // A white viewport background keeps the area below the last row white instead of the
        // look-and-feel colour.
        pane.getViewport().setBackground(Color.WHITE);
        return pane;
    }

    /**
     * Uses "#" as the corner text and shows no row header.
     */
    public static ExtOutlineView createTreeTableView(final String nodesColumnLabel) {
        return createTreeTableView(nodesColumnLabel, "#", false);
    }
    
    public static ExtOutlineView createTreeTableView(final String nodesColumnLabel, final String tableCornerText, final boolean showRowHeader) {
        return createTreeTableView(nodesColumnLabel, tableCornerText, showRowHeader, null);
    }
    
    /**
     * Always shows a row header, drawn with the given renderer.
     */
    public static ExtOutlineView createTreeTableView(final String nodesColumnLabel, final String tableCornerText, final RowHeaderRenderer rowHeaderRenderer) {
        return createTreeTableView(nodesColumnLabel, tableCornerText, true, rowHeaderRenderer);
    }
    
    /**
     * Turns off tree sorting, popups and the default action, hides the root and locks the column
     * order. The row height is 25, as for plain tables. updateUI runs after these settings.
     */
    private static ExtOutlineView createTreeTableView(final String nodesColumnLabel, final String tableCornerText, final boolean showRowHeader, final RowHeaderRenderer rowHeaderRenderer) {
        final ExtOutlineView ov = new ExtOutlineView(nodesColumnLabel);
        ov.setTreeSortable(false);
        ov.setPopupAllowed(false);
        ov.getOutline().setRootVisible(false);
        ov.getOutline().setBackground(Color.WHITE);
        ov.setDefaultActionAllowed(false);
        ov.getOutline().setRowHeight(25);
        ov.getOutline().getTableHeader().setReorderingAllowed(false);
        ov.setCorner(JScrollPane.UPPER_LEFT_CORNER, new TableCorner(tableCornerText));
        ov.updateUI();
        if (showRowHeader) {    
            // rowHeaderRenderer is null when this is reached through the three-argument overload
            // with showRowHeader true; that null is passed on to DefaultRowHeader.
            final DefaultRowHeader rowHeader = new DefaultRowHeader(ov.getOutline(),rowHeaderRenderer) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setGridColor(Color.LIGHT_GRAY);
                    setShowGrid(true);
                    // Unlike the table pane variant, the row height is reset inside updateUI too,
                    // so it stays at 25 after a look-and-feel change.
                    setRowHeight(25);
                    setFont(UIManager.getFont("TableFontSmall"));
                }
            };
            ov.setRowHeaderView(rowHeader);
        }
        return ov;
    }
    
    /**
     * Listens to a header viewport and moves the main viewport along one axis until it matches the
     * header's position. The other axis is left unchanged.
     */
    private static class Adjuster implements ChangeListener, Runnable {
        /**
         * X syncs horizontal position with the column header; Y syncs vertical position with the
         * row header.
         */
        public static final int X = 1;
        public static final int Y = 2;
        
        /**
         * The viewport whose position is corrected.
         */
        private JViewport viewport;
        /**
         * The viewport being watched; only this one has the Adjuster registered as change
         * listener.
         */
        private JViewport header;

        /**
         * Only X is tested explicitly; any other value is handled as the vertical case.
         */
        private int type;

        public Adjuster(final JViewport viewport, final JViewport header,
                final int type) {
            this.viewport = viewport;
            this.header = header;
            this.type = type;
            if (header != null) {
                header.addChangeListener(this);
            }
        }
        
        public void setViewport(final JViewport newViewport) {
            this.viewport = newViewport;
        }
        
        /**
         * The listener is removed from the old header first. Otherwise the replaced header would
         * keep triggering corrections against the main viewport.
         */
        public void setHeader(final JViewport newHeader) {
            if (this.header != null) {
                this.header.removeChangeListener(this);
            }
            this.header = newHeader;
            if (this.header != null) {
                this.header.addChangeListener(this);
            }
        }
        
        /**
         * Compares only the tracked coordinate. The correction is deferred with invokeLater, so it
         * runs after the current change has been fully processed rather than inside the listener
         * callback.
         */
        @Override
        public void stateChanged(final ChangeEvent e) {
            // Either side becomes null when the pane reports a removed viewport or header; nothing
            // is synced then.
            if (viewport == null || header == null)
                return;
            
            if (type == Adjuster.X) {
                if (viewport.getViewPosition().x != header.getViewPosition().x)
                    SwingUtilities.invokeLater(this);
            } else {
                if (viewport.getViewPosition().y != header.getViewPosition().y)
                    SwingUtilities.invokeLater(this);            
            }
        }
        @Override
        public void run() {
            if (viewport == null || header == null)
                return;
            
            final Point v = viewport.getViewPosition();
            final Point h = header.getViewPosition();
            
            if (type == Adjuster.X) {
                if (v.x != h.x)
                    viewport.setViewPosition(new Point(h.x, v.y));
            } else {
                if (v.y != h.y)
                    viewport.setViewPosition(new Point(v.x, h.y));
            }
        }
    } // Adjuster
}
