/*
 * Builds configured Swing table parts: table columns pairing a renderer with an editor, ready-made
 * ExtTable instances, scroll panes with an optional row header, and outline tree-table views.
 * Every column factory ends in createColumnImpl, which puts in an alternating-row renderer when
 * none is given and uses the requested width as both preferred and minimum width. createTable
 * takes a caller's column model or builds one default column per model column. The pane builders
 * wrap a table, style and attach a row header, and register two Adjuster listeners that copy a
 * header viewport's scroll offset into the main viewport. All methods are static and share no
 * mutable state.
 */
package de.welberen.draco.common.ui.table.util;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.ui.combobox.table.TableComboBox;
import de.welberen.draco.common.ui.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableCorner;
import de.welberen.draco.common.table.editor.CheckBoxTableCellEditor;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.table.editor.FilterableComboBoxTableCellEditor;
import de.welberen.draco.common.table.editor.PasswordFieldTableCellEditor;
import de.welberen.draco.common.ui.table.editor.SpinnerTableCellEditor;
import de.welberen.draco.common.ui.table.editor.TextFieldTableCellEditor;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.BooleanTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;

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
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerModel;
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
 * Stateless factory class; each call returns newly built renderers, editors and columns, so
 * columns made here never share editor or renderer instances.
 */
public class CommonTableUtility {
    
    /**
     * Width in pixels used by the overloads that take no width; because createColumnImpl also
     * applies it as the minimum width, such columns can never be narrower than 50 pixels.
     */
    private static final int DEFAULT_MIN_COLUMN_WIDTH = 50;
    
    /**
     * Only subclasses and same-package code can call this constructor; every member is static, so
     * no instance is needed to use the class.
     */
    protected CommonTableUtility() {
    }
    
    /**
     * Uses the default alternating-row renderer and a null column editor, so JTable falls back to
     * its default editor for the column's class.
     */
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final int width) {
        return createColumnImpl(tableModel, modelIndex, width, null, null);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, null, null);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final int width, TableCellRenderer tableCellRenderer, TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, width, tableCellRenderer, tableCellEditor);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final int width, TableCellRenderer tableCellRenderer) {
        return createColumnImpl(tableModel, modelIndex, width, tableCellRenderer, null);
    }

    /**
     * Passes a null editor, so editing falls back to the JTable default editor for the column
     * class while display goes through the transformer.
     */
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final int width, ObjectTransformer objectTransformer) {
        return createColumn(tableModel, modelIndex, width, objectTransformer, null);
    }

    /**
     * A new renderer is built per call and given the transformer, so the cell shows the
     * transformed value instead of the raw model value.
     */
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final int width, ObjectTransformer objectTransformer, TableCellEditor tableCellEditor) {
        final AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
        renderer.setObjectTransformer(objectTransformer);
        return createColumnImpl(tableModel, modelIndex, width, renderer, tableCellEditor);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, final int width, TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, width, null, tableCellEditor);
    }

    /**
     * Shared end point of every column factory; a null renderer is replaced, while a null editor
     * is passed through unchanged.
     */
    private static TableColumn createColumnImpl(final TableModel tableModel, final int modelIndex, int width, TableCellRenderer tableCellRenderer, TableCellEditor tableCellEditor) {
        TableCellRenderer tcr;
        if (null == tableCellRenderer) {
            tcr = new AlternatingRowTableCellRenderer();
        } else {
            tcr = tableCellRenderer;
        }
        // TableColumn takes width as its preferred width, and the next line raises the minimum to
        // the same value, so for width 80 the user can widen the column but never shrink it below
        // 80 pixels.
        final TableColumn tc = new TableColumn(modelIndex, width, tcr, tableCellEditor);
        tc.setMinWidth(width);
        // The header text is read from the model once, here; if the model's column name changes
        // later, this column keeps the old text.
        tc.setHeaderValue(tableModel.getColumnName(modelIndex));
        return tc;
    }
    
    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, null, tableCellEditor);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, TableCellRenderer tableCellRenderer) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, tableCellRenderer, null);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, TableCellRenderer tableCellRenderer, TableCellEditor tableCellEditor) {
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, tableCellRenderer, tableCellEditor);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, ObjectTransformer objectTransformer, TableCellEditor tableCellEditor) {
        final AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
        renderer.setObjectTransformer(objectTransformer);
        return createColumnImpl(tableModel, modelIndex, DEFAULT_MIN_COLUMN_WIDTH, renderer, tableCellEditor);
    }

    public static TableColumn createColumn(final TableModel tableModel, final int modelIndex, ObjectTransformer objectTransformer) {
        return createColumn(tableModel, modelIndex, objectTransformer, null);
    }

    /**
     * The anonymous editor builds a new integer spinner model each time editing starts, seeded
     * with the cell's current value and bounded by min, max and step.
     */
    public static TableColumn createColumnSpinner(final TableModel tableModel, final int modelIndex, final int min, final int max, final int step) {
        return createColumn(tableModel, modelIndex, new SpinnerTableCellEditor(true) {
            @Override
            protected SpinnerModel getModel(final JTable aTable, final Object aObject, final int row, final int column) {
                // The cell value must be an Integer or null; any other type makes the cast throw
                // ClassCastException when editing begins.
                return new SpinnerTableCellEditor.IntegerModel(Integer.class.cast(aObject), min, max, step);
            }
        });
    }
    
    /**
     * Offers the ids 0 to numberIDs minus one; for numberIDs 4 the combo holds 0, 1, 2, 3 before
     * sorting.
     */
    public static TableColumn createColumnComboBoxFixedIDs(final TableModel tableModel, final int modelIndex, final int numberIDs, final Comparator<Integer> comparator, final ObjectTransformer objectTransformer) {
        return createColumnComboBoxFixedIDs(tableModel, modelIndex, 0, numberIDs, comparator, objectTransformer);
    }
    
    /**
     * The range is half-open: startID 3 and endID 6 give 3, 4, 5, and an endID not above startID
     * gives an empty list and so an empty combo box.
     */
    public static TableColumn createColumnComboBoxFixedIDs(final TableModel tableModel, final int modelIndex, final int startID, final int endID, final Comparator<Integer> comparator, final ObjectTransformer objectTransformer) {
        final List<Integer> ids = new ArrayList<Integer>();
        for (int id = startID; id < endID; id++) {
            ids.add(Integer.valueOf(id));
        }
        // With no comparator the ids stay in ascending order as generated.
        if (null != comparator) {
            Collections.sort(ids, comparator);
        }
        return createColumnComboBox(tableModel, modelIndex, ids.toArray(), objectTransformer);
    }

    /**
     * Unlike the array variant, the items come from the model provider rather than a fixed list,
     * and the same transformer formats both the cell and the popup list, so both show the same
     * text for a value.
     */
    public static TableColumn createColumnComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, final ObjectTransformer objectTransformer) {
        final ComboBoxTableCellEditor tableCellEditor = new ComboBoxTableCellEditor();
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(JLabel.LEFT);
        listRenderer.setObjectTransformer(objectTransformer);
        // The list renderer is installed on the editor's combo box so popup entries are
        // transformed the same way as the cell.
        tableCellEditor.getComponent().setRenderer(listRenderer);
        tableCellEditor.setModelProvider(modelProvider);
        
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }

    /**
     * The one transformer goes to the filterable combo box, the editor, the cell renderer and the
     * popup list renderer.
     */
    public static TableColumn createColumnFilterableComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, final ObjectTransformer objectTransformer) {
        final FilterableComboBoxTableCellEditor tableCellEditor = new FilterableComboBoxTableCellEditor(new FilterableComboBox(objectTransformer), objectTransformer) ;
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(JLabel.LEFT);
        listRenderer.setObjectTransformer(objectTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        tableCellEditor.setModelProvider(modelProvider);
        
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }
    
    /**
     * objectTransformer drives the cell renderer and the editor, while listTransformer drives the
     * combo box and its popup list, so popup entries can show different text from the committed
     * cell value.
     */
    public static TableColumn createColumnFilterableComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, final ObjectTransformer objectTransformer, final ObjectTransformer listTransformer) {
        final FilterableComboBoxTableCellEditor tableCellEditor = new FilterableComboBoxTableCellEditor(new FilterableComboBox(listTransformer), objectTransformer) ;
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(JLabel.LEFT);
        listRenderer.setObjectTransformer(listTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        tableCellEditor.setModelProvider(modelProvider);
        
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }
    
    /**
     * Same wiring as the filterable combo variant, but the editor wraps a TableComboBox instead of
     * a FilterableComboBox.
     */
    public static TableColumn createColumnFilterableTableComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, final ObjectTransformer objectTransformer) {
        final FilterableComboBoxTableCellEditor tableCellEditor = new FilterableComboBoxTableCellEditor(new TableComboBox(objectTransformer), objectTransformer) ;
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(JLabel.LEFT);
        listRenderer.setObjectTransformer(objectTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        tableCellEditor.setModelProvider(modelProvider);
        
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }
    
    /**
     * Two-transformer form of the table combo column: listTransformer formats the TableComboBox
     * and its popup, objectTransformer the cell and editor.
     */
    public static TableColumn createColumnFilterableTableComboBox(final TableModel tableModel, final int modelIndex, final ComboBoxTableCellEditor.ModelProvider modelProvider, final ObjectTransformer objectTransformer, final ObjectTransformer listTransformer) {
        final FilterableComboBoxTableCellEditor tableCellEditor = new FilterableComboBoxTableCellEditor(new TableComboBox(listTransformer), objectTransformer) ;
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(JLabel.LEFT);
        listRenderer.setObjectTransformer(listTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        tableCellEditor.setModelProvider(modelProvider);
        
        return createColumn(tableModel, modelIndex, tableRenderer, tableCellEditor);
    }
    
    /**
     * The combo model is built once from the array and shared by every edit in this column, so the
     * choices are fixed for the column's lifetime.
     */
    public static TableColumn createColumnComboBox(final TableModel tableModel, final int modelIndex, final Object[] comboBoxObjects, final ObjectTransformer objectTransformer) {
        final AlternatingRowTableCellRenderer tableRenderer = new AlternatingRowTableCellRenderer();
        final ValueTransformerListCellRenderer listRenderer = new ValueTransformerListCellRenderer();
        final ComboBoxTableCellEditor tableCellEditor = new ComboBoxTableCellEditor();
        
        listRenderer.setObjectTransformer(objectTransformer);
        tableCellEditor.getComponent().setRenderer(listRenderer);
        // The array is handed to DefaultComboBoxModel at creation time; what later changes to the
        // caller's array do to the choices depends on that model, not on this method.
        tableCellEditor.getComponent().setModel(new DefaultComboBoxModel<Object>(comboBoxObjects));
        tableRenderer.setObjectTransformer(objectTransformer);
        tableRenderer.setHorizontalAlignment(JLabel.LEFT);
        
        return createColumn(tableModel, modelIndex,  tableRenderer, tableCellEditor);
    }
    
    /**
     * Goes straight to createColumnImpl so the check box renderer and editor are used as a pair at
     * the given width.
     */
    public static TableColumn createColumnBoolean(final TableModel tableModel, final int modelIndex, final int width) {
        return createColumnImpl(tableModel, modelIndex, width, new BooleanTableCellRenderer(), new CheckBoxTableCellEditor());
    }
    
    public static TableColumn createColumnText(final TableModel tableModel, final int modelIndex) {
        return createColumn(tableModel, modelIndex, new TextFieldTableCellEditor());
    }
    
    public static TableColumn createColumnText(final TableModel tableModel, final int modelIndex, final TableCellRenderer renderer) {
        return createColumn(tableModel, modelIndex, renderer, new TextFieldTableCellEditor());
    }
    
    /**
     * The maximum length is passed to the editor, which limits input while editing; the column
     * keeps the default width of 50.
     */
    public static TableColumn createColumnText(final TableModel tableModel, final int modelIndex, final int maxTextLength) {
        return createColumn(tableModel, modelIndex, new TextFieldTableCellEditor(maxTextLength));
    }
    
    /**
     * Only the editor is a password field; display uses the default alternating-row renderer.
     */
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
     * Returns a single-selection table with fixed row height, non-reorderable centered headers and
     * copy and paste disabled.
     */
    public static ExtTable createTable(final TableModel tableModel, final TableColumnModel tableColumnModel, final boolean configureEnclosingScrollPane) {
        // create table with or without enclosing scrollPane
        final ExtTable table;
        // JTable calls configureEnclosingScrollPane when it is added inside a scroll pane and then
        // installs its header there; the empty override in the else branch skips that, so the
        // header is not placed in the pane's column header automatically.
        if(configureEnclosingScrollPane) { 
            table = new ExtTable();
        } else {
            table = new ExtTable() {
                @Override
                protected void configureEnclosingScrollPane() {
                }
            };
        }
        
        // prepare tableHeader
        table.setTableHeader(new JTableHeader(table.getColumnModel()) {
            // Runs on every updateUI, so centering is reapplied after each look-and-feel update;
            // the instanceof check skips header renderers that are not labels.
            @Override
            public void updateUI() {
                super.updateUI();
                if (getDefaultRenderer() instanceof JLabel) {
                    JLabel.class.cast(getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
                }
            }
        });
        // 25 pixels matches the row height given to row headers below, so header rows and table
        // rows line up.
        table.setRowHeight(25);
        table.setModel(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        
        // With no column model given, every model column gets a default column: width 50,
        // alternating-row renderer, no column editor; a model with zero columns gives an empty
        // column model.
        if (null != tableColumnModel) {
            table.setColumnModel(tableColumnModel);
        } else {
            TableColumnModel columnModel = new DefaultTableColumnModel();
            for (int idx = 0; idx < tableModel.getColumnCount(); ++idx) {
                columnModel.addColumn(createColumn(tableModel, idx));
            }
            table.setColumnModel(columnModel);
        }
        
        // Gives the model a reference to the table it is shown in; other models are left
        // unchanged.
        if (tableModel instanceof CellEnabledTableModel) {
            CellEnabledTableModel.class.cast(tableModel).setTable(table);
        }
        
        // Copy and paste actions can be inherited from a parent action map that all tables share,
        // so they are overridden with a disabled action in the table's own map. The shared maps
        // stay untouched.
        final ActionMap am = table.getActionMap();
        final Action noAction = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) { }
        };
        noAction.setEnabled(false);
        // The keys are the names of the TransferHandler copy and paste actions, which key bindings
        // look up by name, so those keystrokes now resolve to the disabled action and do nothing.
        am.put(TransferHandler.getCopyAction().getValue(Action.NAME), noAction);
        am.put(TransferHandler.getPasteAction().getValue(Action.NAME), noAction);
        
        return table;
    }
    
    /**
     * Uses "#" as the corner text and attaches a sortable row header.
     */
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table) {
        return createTablePaneWithRowHeader(table, "#");
    }
    
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table, final boolean addRowHeader) {
        return createTablePaneWithRowHeader(table, "#", addRowHeader, true);
    }
    
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table, final boolean addRowHeader, final boolean sortableRowHeader) {
        return createTablePaneWithRowHeader(table, "#", addRowHeader, sortableRowHeader);
    }
    
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText) {
        return createTablePaneWithRowHeader(table, tableCornerText, true, true);
    }
    
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final boolean addRowHeader, final boolean sortableRowHeader) {
        // No mouse adapter is attached along this path.
        return createTablePaneWithRowHeader(table, tableCornerText, (MouseAdapter) null, addRowHeader, sortableRowHeader);
    }
    
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final MouseAdapter mouseAdapter, final boolean addRowHeader, final boolean sortableRowHeader) {
        DefaultRowHeader rowHeader = null;
        if(addRowHeader) {
            // The override reapplies grid and font after each updateUI so a look-and-feel update
            // does not reset the row header's styling.
            rowHeader = new DefaultRowHeader(table, sortableRowHeader) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setGridColor(UIManager.getColor("Table.gridColor"));
                    setShowGrid(true);
                    setFont(UIManager.getFont("TableFontSmall"));
                }
            };
        }
        // When addRowHeader is false, rowHeader stays null and the pane is built without a row
        // header.
        return createTablePaneWithRowHeader(table, tableCornerText, mouseAdapter, rowHeader);
    }
    
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final JTable rowHeader) {
        return createTablePaneWithRowHeader(table, tableCornerText, null, rowHeader);
    }
    
    /**
     * Builds the pane, optionally attaches and styles the row header, then attaches the mouse
     * adapter to the table and sets corner, scroll bar policy and background.
     */
    public static ExtScrollPane createTablePaneWithRowHeader(final ExtTable table, final String tableCornerText, final MouseAdapter mouseAdapter, final JTable rowHeader) {
        final ExtScrollPane pane = new ExtScrollPane(table);

        if(rowHeader != null) {
            rowHeader.setGridColor(UIManager.getColor("Table.gridColor"));
            rowHeader.setShowGrid(true);
            // Same 25 pixel row height as createTable, so row header rows line up with table rows.
            rowHeader.setRowHeight(25);
            rowHeader.setFont(UIManager.getFont("TableFontSmall"));
            
            // A null adapter is accepted: AWT ignores a null listener, so callers without an
            // adapter pass through here without effect.
            rowHeader.addMouseListener(mouseAdapter);
            rowHeader.addMouseMotionListener(mouseAdapter);
            rowHeader.getTableHeader().addMouseListener(mouseAdapter);
            rowHeader.getTableHeader().addMouseMotionListener(mouseAdapter);
            
            // The row header is wrapped in a viewport that getRowHeader returns; the Y adjuster is
            // created after this call so it listens to that viewport.
            pane.setRowHeaderView(rowHeader);
            
            final Adjuster yAdjuster;
            // The column header viewport may still be null here; Adjuster tolerates a null header,
            // and the property listener below attaches one once the pane reports a column header.
            final Adjuster xAdjuster = new Adjuster(pane.getViewport(), pane.getColumnHeader(), Adjuster.X);
            yAdjuster = new Adjuster(pane.getViewport(), pane.getRowHeader(), Adjuster.Y);
            // JScrollPane fires bound property changes named viewport, rowHeader and columnHeader
            // when those parts are replaced; the listener re-points the adjusters so syncing
            // follows the new viewports. It is only registered when a row header is present.
            pane.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    final String name = evt.getPropertyName();
                    if ("viewport".equals(name)) {
                        // The new viewport is shared by both adjusters, since each one syncs its
                        // own axis of the same main viewport.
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
        
        // These listeners are attached whether or not a row header exists; a null adapter again
        // has no effect.
        table.addMouseListener(mouseAdapter);
        table.addMouseMotionListener(mouseAdapter);
        table.getTableHeader().addMouseListener(mouseAdapter);
        table.getTableHeader().addMouseMotionListener(mouseAdapter);
        
        pane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new TableCorner(tableCornerText));
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Paints the viewport area below the last row in the table background colour, so a table
        // shorter than the pane shows no differently coloured gap.
        pane.getViewport().setBackground(UIManager.getColor("Table.background"));

        return pane;
    }

    /**
     * Defaults: corner text "#", no row header, default header listener off, which also turns off
     * tree sorting.
     */
    public static ExtOutlineView createTreeTableView(final String nodesColumnLabel) {
        return createTreeTableView(nodesColumnLabel, "#", false);
    }
    
    public static ExtOutlineView createTreeTableView(final String nodesColumnLabel, final String tableCornerText, final boolean showRowHeader) {
        return createTreeTableView(nodesColumnLabel, tableCornerText, showRowHeader, null, false);
    }
    
    /**
     * Always shows a row header, drawn with the given renderer; the default header listener stays
     * off.
     */
    public static ExtOutlineView createTreeTableView(final String nodesColumnLabel, final String tableCornerText, final RowHeaderRenderer rowHeaderRenderer) {
        return createTreeTableView(nodesColumnLabel, tableCornerText, true, rowHeaderRenderer, false);
    }

    public static ExtOutlineView createTreeTableView(final String nodesColumnLabel, final String tableCornerText, final RowHeaderRenderer rowHeaderRenderer, final boolean defaultHeaderListenerEnabled) {
        return createTreeTableView(nodesColumnLabel, tableCornerText, true, rowHeaderRenderer, defaultHeaderListenerEnabled);
    }
    
    /**
     * Configures the outline view first, then adds the row header if requested, and finally sets
     * the viewport background.
     */
    private static ExtOutlineView createTreeTableView(final String nodesColumnLabel, final String tableCornerText, final boolean showRowHeader, final RowHeaderRenderer rowHeaderRenderer, final boolean defaultHeaderListenerEnabled) {
        final ExtOutlineView ov = new ExtOutlineView(nodesColumnLabel, defaultHeaderListenerEnabled);
        // Tree sorting stays on only when the default header listener is enabled.
        if (!defaultHeaderListenerEnabled) {
            ov.setTreeSortable(false);
        }
        ov.setPopupAllowed(false);
        // The root node is hidden, so its children appear as the top-level rows.
        ov.getOutline().setRootVisible(false);
        ov.getOutline().setBackground(UIManager.getColor("Table.background"));
        ov.setDefaultActionAllowed(false);
        ov.getOutline().setRowHeight(25);
        ov.getOutline().getTableHeader().setReorderingAllowed(false);
        // The corner label shows the given text in the upper-left corner, above the row header
        // column.
        ov.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new TableCorner(tableCornerText));
        // The UI is refreshed once after the settings above have been applied.
        ov.updateUI();
        
        if (showRowHeader) {
            // The override keeps grid, 25 pixel row height and small font after every updateUI, so
            // rows stay aligned with the outline's 25 pixel rows.
            final DefaultRowHeader rowHeader = new DefaultRowHeader(ov.getOutline(), rowHeaderRenderer) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    
                    setGridColor(UIManager.getColor("Table.gridColor"));
                    setShowGrid(true);
                    setRowHeight(25);
                    setFont(UIManager.getFont("TableFontSmall"));
                }
            };
            ov.setRowHeaderView(rowHeader);
        }
        
        // Same background as the outline, so the empty area below the last row matches it.
        ov.getViewport().setBackground(UIManager.getColor("Table.background"));
        
        return ov;
    }

    /**
     * Listens to one header viewport and, when its offset on the chosen axis differs from the main
     * viewport's, moves the main viewport to the header's offset on that axis; the other axis is
     * never changed.
     */
    private static class Adjuster implements ChangeListener, Runnable {

        /**
         * Axis selectors; any type value other than X is handled as the Y axis.
         */
        public static final int X = 1;
        public static final int Y = 2;
        private JViewport viewport;
        private JViewport header;
        private int type;

        /**
         * Registers itself on the header at once when one is given; a null header just waits for
         * setHeader.
         */
        Adjuster(final JViewport viewport, final JViewport header, final int type) {
            this.viewport = viewport;
            this.header = header;
            this.type = type;

            if (header != null) {
                header.addChangeListener(this);
            }
        }

        /**
         * Only the header is listened to, so swapping the main viewport needs no listener changes.
         */
        public void setViewport(final JViewport newViewport) {
            viewport = newViewport;
        }

        /**
         * The listener is moved from the old header to the new one so the old header stops
         * triggering syncs; passing null detaches it entirely.
         */
        public void setHeader(final JViewport newHeader) {
            if (header != null) {
                header.removeChangeListener(this);
            }
            header = newHeader;
            if (header != null) {
                header.addChangeListener(this);
            }
        }

        @Override
        public void stateChanged(final ChangeEvent e) {
            // Either side may be null while the scroll pane is still being assembled; nothing is
            // synced until both exist.
            if (viewport == null || header == null) {
                return;
            }
            if (type == X) {
                if (viewport.getViewPosition().x != header.getViewPosition().x) {
                    // The sync is deferred to a later event-queue turn; run reads both positions
                    // again then, so if they already match it does nothing.
                    SwingUtilities.invokeLater(this);
                }
            } else {
                if (viewport.getViewPosition().y != header.getViewPosition().y) {
                    SwingUtilities.invokeLater(this);
                }
            }
        }

        @Override
        public void run() {
            if (viewport == null || header == null) {
                return;
            }
            // Example on the Y axis: viewport at (0, 100) and row header at (0, 120) moves the
            // viewport to (0, 120), keeping its own x.
            final Point v = viewport.getViewPosition();
            final Point h = header.getViewPosition();
            if (type == X) {
                // Example on the X axis: viewport at (40, 100) and column header at (60, 0) moves
                // the viewport to (60, 100), keeping its own y.
                if (v.x != h.x) {
                    viewport.setViewPosition(new Point(h.x, v.y));
                }
            } else {
                if (v.y != h.y) {
                    viewport.setViewPosition(new Point(v.x, h.y));
                }
            }
        }
    };
}
