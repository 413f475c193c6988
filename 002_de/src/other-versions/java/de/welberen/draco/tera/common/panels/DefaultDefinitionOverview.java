/*
 * Shows data objects in a filterable, sortable two-column table of ID and name, and keeps the
 * table selection in step with an ObjectReference in both directions. Selecting rows collects
 * their objects and posts them through TeraRequestProcessor to setObjects; updateComponent goes
 * the other way and selects the referenced object's row. A selection model that can veto changes
 * consults a navigation listener first. When the current object or the config data model holds
 * unsaved UI changes, that listener shows a yes/no/cancel dialog and rejects the move unless the
 * changes were applied or discarded.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.AbstractObjectView;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

import org.openide.util.Exceptions;

public class DefaultDefinitionOverview<T extends DataObject & BaseObject> extends AbstractObjectView<T> {

    /**
     * Rows whose object is not an instance of this class are treated as empty by getObject.
     */
    private final Class<? extends T> objectClazz;
    private final ExtTable table;
    private final JPanel panel;
    private String title, message = null;
    private RowContextMenuAdapter rcma;
    /**
     * Row index of the last object selected through updateComponent; -1 until then, and used to
     * restore a selection when the reference is empty or invalid.
     */
    private int lastSelectedRow = -1;
    private boolean forceDisabled = false;
    private TeraConfigDataModel tcdm;
    private String javaVersion;
    private TableFilterTextField tableFilterTextField;

    public DefaultDefinitionOverview(LookupModifiable lm, ObjectReference<T> objectReference, Class<? extends T> objectClazz, TableModel tableModel, int idLength) {
        this(lm, objectReference, objectClazz, tableModel, new IDable.IdObjectTransformer(idLength));
    }

    public DefaultDefinitionOverview(LookupModifiable lm, ObjectReference<T> objectReference, Class<? extends T> objectClazz, TableModel tableModel, ObjectTransformer idTransformer) {
        super(objectReference);
        this.objectClazz = objectClazz;
        javaVersion = System.getProperty("java.version");
        // Config data model looked up once; its pending UI changes also trigger the edit dialog on
        // navigation.
        tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);

        final TableColumnModel columnModel = createTableColumnModel(tableModel, idTransformer);
        table = CommonTableUtility.createTable(tableModel, columnModel);
        // Keeps the custom column model from createTableColumnModel when the model reports a
        // structure change.
        table.setAutoCreateColumnsFromModel(false);
        final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.LEFT);
        }

        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                //re-applying the filter if the table model has been updated while the filter is active
                if (e.getType() == TableModelEvent.UPDATE
                        && tableFilterTextField.isActive()) {
                    TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                    //re-apply the table filter after each update of the table
                    sorter.setRowFilter(sorter.getRowFilter());
                }
            }
        });

        final VetoableListSelectionModel vetoableSelection = new VetoableListSelectionModel();
        table.setSelectionModel(vetoableSelection);
        VetoableChangeListener navigationController = new VetoableChangeListener() {
            // Set after a veto on Java versions starting with 1.6; the next vetoable event then
            // passes without any check.
            private boolean ignoreNextEvent = false;
            @Override
            public void vetoableChange(java.beans.PropertyChangeEvent evt) throws PropertyVetoException {
                boolean valid = true;
                boolean messageBoxShown = false;
                if (ignoreNextEvent) {
                    ignoreNextEvent = false;
                    return;
                }
                // A missing new value counts as -1, meaning no row.
                final int newValue = evt.getNewValue() != null ? (Integer) evt.getNewValue() : -1;

                // Because && binds tighter than ||, checks run if the referenced object is valid,
                // not in the table and a row is being chosen, or if the table currently has a
                // selection. Otherwise the selection is only synced later in the else branch.
                if (objectReference != null
                        && objectReference.getObject() != null
                        && isValid(objectReference.getObject())
                        && getTableRow(objectReference.getObject()) < 0
                        && newValue != -1
                        || table.getSelectionModel().getMinSelectionIndex() != -1
                        && table.getSelectionModel().getMaxSelectionIndex() != -1) {
                    // Only UI-local changes at the given threshold count as unsaved.
                    if ((objectReference.getObject() != null
                            && ((CommitRollback) objectReference.getObject()).isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))
                            || tcdm.isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        AbstractDefinitionPanel defPanel = lm.getLookup().lookup(AbstractDefinitionPanel.class);
                        DefinitionButtonPanel btnPanel = defPanel.getLookup().lookup(DefinitionButtonPanel.class);
                        // Blocks on a modal dialog; true only if the user chose yes and the form
                        // was valid after applying, or chose no and the changes were discarded.
                        valid = showEditMessage(btnPanel);
                        messageBoxShown = true;
                    }
                    if (!valid) {
                        if (javaVersion != null && javaVersion.startsWith("1.6")) {
                            ignoreNextEvent = true;
                        }
                        // The veto makes the selection model return without changing the
                        // selection.
                        throw new PropertyVetoException("uncommitted changes", evt);
                    } else {
                        if (messageBoxShown) {
                            // After a dialog the selection is synced later, once the event thread
                            // has finished the change that was allowed.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    updateSelection();
                                }
                            });
                        }
                    }
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateSelection();
                        }
                    });
                }
            }

        };
        // Selects the first row before the veto listener is attached, so this initial selection is
        // never checked for unsaved changes.
        if (table.getRowCount() > 0) {
            table.changeSelection(0, 0, false, false);
        }
        vetoableSelection.addVetoableChangeListener(navigationController);
        ItemCountDisplayer.register(table);

        table.setRowSorter(createRowSorter(tableModel, idTransformer));

        // Skips adjusting events, such as those fired mid-drag, and events while the table is
        // disabled; the sync is queued to run after the selection settles.
        vetoableSelection.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting() && table.isEnabled()) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            updateSelection();
                        }
                    });
                }
            }
        });

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        pane.setBorder(BorderFactory.createEmptyBorder());

        panel = new JPanel(new BorderLayout());
        // The filter field is bound to this table and sits above the scroll pane.
        panel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);
        panel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Each time the panel is shown, column widths are recomputed and the table takes
                // focus.
                table.adjustColumns();
                table.requestFocus();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    /**
     * Both renderers receive the row's whole object; the ID column formats it with idTransformer
     * and the name column with the name transformer.
     */
    protected TableColumnModel createTableColumnModel(TableModel tableModel, ObjectTransformer idTransformer) {
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(idTransformer);

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);

        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, idRenderer));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, nameRenderer));
        return columnModel;
    }

    protected TableRowSorter createRowSorter(TableModel tableModel, ObjectTransformer idTransformer) {
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<TableModel>();
        sorter.setStringConverter(createTableStringConverter(idTransformer));
        sorter.setModel(tableModel);
        // Null sort keys start the table unsorted until the user picks a column.
        sorter.setSortKeys(null);
        // Column comparators sort by the transformed strings rather than the raw objects.
        sorter.setComparator(0, new TransformerComparator<String>(String.class, idTransformer));
        sorter.setComparator(1, new TransformerComparator<String>(String.class, Nameable.TRANSFORMER_NAME));
        sorter.addRowSorterListener(new RowSorterListener() {
            @Override
            public void sorterChanged(RowSorterEvent e) {
                // Sorting or filtering changes view indices, so the referenced object's row is
                // looked up and selected again.
                updateComponent();
            }
        });
        return sorter;
    }

    protected TableStringConverter createTableStringConverter(final ObjectTransformer idTransformer) {
        return new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                if (column == 0) {
                    // Filter text is matched against lower-cased strings built with the English
                    // locale, so matching ignores case regardless of the default locale.
                    return String.valueOf(idTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    public void addContextMenuAction(Action action) {
        // The context menu adapter is created and registered on the first action only, so later
        // calls add to the same menu instead of adding more mouse listeners.
        if (null == rcma) {
            rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
        }
        rcma.addAction(action);
    }

    public ExtTable getTable() {
        return table;
    }

    /**
     * Text of the unsaved-changes dialog; stays null until set.
     */
    public void setEditModeMessage(String message) {
        this.message = message;
    }

    public void setEditModeTitle(String title) {
        this.title = title;
    }

    @Override
    public final Component getComponent() {
        return panel;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
        // Enables or disables the whole panel, filter field included, recursively.
        ComponentUtility.enableComponentsRecursive(panel, !forceDisabled);
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    @Override
    public void updateComponent() {
        final Collection<T> objects = getObjects();
        /*
         * restore a row selection when
         * - objects is null or empty
         * - the single object is missing or not valid
         */
        boolean select = false;
        // With several objects nothing happens here; select stays false and the current selection
        // is kept.
        if (objects != null && !objects.isEmpty()) {
            if (objects.size() == 1) {
                final T object = objects.iterator().next();
                if (object != null && isValid(object)) {
                    final AtomicInteger row = new AtomicInteger();
                    // Row lookup reads the table, so off the event thread it is done there via
                    // invokeAndWait; the AtomicInteger carries the result back.
                    if (!SwingUtilities.isEventDispatchThread()) {
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    row.set(getTableRow(object));
                                }
                            });
                        } catch (InterruptedException ex) {
                            Exceptions.printStackTrace(ex);
                        } catch (InvocationTargetException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } else {
                        row.set(getTableRow(object));
                    }
                    // Found rows become lastSelectedRow; an object that is not in the table, for
                    // example because the filter hides it, clears the selection.
                    if (row.get() >= 0) {
                        lastSelectedRow = row.get();
                        table.changeSelection(lastSelectedRow, 0, false, false);
                    } else {
                        table.clearSelection();
                    }
                } else {
                    select = true;
                }
            }
        } else {
            select = true;
        }
        if (select) {
            // Restoring goes through invokeAndWait, so it runs only when this method is called off
            // the event thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            // Example: lastSelectedRow 7 with 10 rows reselects row 7; with 5 rows
                            // the last row, index 4, is selected; with lastSelectedRow -1 the
                            // first row is selected and remembered.
                            if (lastSelectedRow > -1 && lastSelectedRow < table.getRowCount()) {
                                table.changeSelection(lastSelectedRow, 0, false, false);
                            } else if (lastSelectedRow > -1 && table.getRowCount() > 0) {
                                // last selected row > max -> select last row
                                table.changeSelection(table.getRowCount() - 1, 0, false, false);
                            } else if (table.getRowCount() > 0) {
                                // -> select first row
                                lastSelectedRow = 0;
                                table.changeSelection(0, 0, false, false);
                            }
                        }
                    });
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (InvocationTargetException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    private void updateSelection() {
        final List<T> objects = new ArrayList<T>();
        // Selected view rows are read into objects on the calling thread before the background
        // task starts.
        for (int row : table.getSelectedRows()) {
            objects.add(getObject(row));
        }
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                for (final Iterator<T> iter = objects.iterator(); iter.hasNext();) {
                    final T obj = iter.next();
                    if (obj == null) {
                        // Rows that are out of range or hold an object of the wrong class were
                        // turned into null by getObject and are dropped here.
                        iter.remove();
                    }
                }
                // An empty result leaves the reference's objects unchanged instead of clearing
                // them.
                if (!objects.isEmpty()) {
                    setObjects(objects);
                }
            }
        });
    }

    /**
     * Returns the object at a view row, or null for a row outside 0 to rowCount-1, a null value, a
     * value not of objectClazz, or an interrupted or failed call to the event thread.
     */
    private T getObject(final int row) {
        try {
            final AtomicReference<Object> obj = new AtomicReference<Object>();
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        final int rowCount = table.getRowCount();
                        // The row count is read again on the event thread, so a row that
                        // disappeared before this runs yields null.
                        if (row < 0 || rowCount <= 0 || row >= rowCount) {
                            obj.set(null);
                        } else {
                            obj.set(table.getValueAt(row, -1));
                        }
                    }
                });
            } else {
                final int rowCount = table.getRowCount();
                if (row < 0 || rowCount <= 0 || row >= rowCount) {
                    obj.set(null);
                } else {
                    obj.set(table.getValueAt(row, -1));
                }
            }

            if (null == obj.get() || !objectClazz.isAssignableFrom(obj.get().getClass())) {
                return null;
            }
            return objectClazz.cast(obj.get());
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        } catch (InvocationTargetException ex) {
            Exceptions.printStackTrace(ex);
        }

        return null;
    }

    /**
     * Linear scan using equals on each row's object; returns the view row index, or -1 for null or
     * when no row matches.
     */
    private int getTableRow(final T obj) {
        if (null == obj) {
            return -1;
        }
        final int rowCount = table.getRowCount();

        for (int row = 0; row < rowCount; row++) {
            final Object rowObj = rowCount <= 0 || row >= rowCount ? null : table.getValueAt(row, -1);
            if (obj.equals(rowObj)) {
                return row;
            }
        }

        return -1;
    }

    private boolean isValid(final T obj) {
        if (null == obj) {
            return false;
        }

        // An object counts as valid only with a positive ID and a non-empty name.
        return obj.getId() > 0 && !obj.getName().isEmpty();
    }

    private boolean showEditMessage(DefinitionButtonPanel btnPanel) {
        boolean retValue = false;
        // The shared dialog queue lock keeps this dialog from showing at the same time as other
        // queued dialogs; it is released in finally even if the dialog throws.
        final Lock lock = DialogQueue.getInstance().getLock();
        final AtomicInteger state = new AtomicInteger(-1);
        lock.lock();
        try {
            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
        } finally {
            lock.unlock();
        }
        if (JOptionPane.YES_OPTION == state.get()) {
            // Yes applies the changes; navigation is allowed only if the form is still valid
            // afterwards.
            btnPanel.doClickApplyButtton();
            if (btnPanel.isFormValid()) {
                retValue = true;
            }
        } else if (JOptionPane.NO_OPTION == state.get()) {
            /* discard all changes */
            btnPanel.doClickCancelButtton();
            retValue = true;
        }
        // Cancel or closing the dialog returns false and so vetoes the selection change.
        return retValue;
    }

    /**
     * A list selection model that asks vetoable listeners before each selection change it
     * overrides and drops the change if any listener vetoes. The event carries the old and new
     * index as selectedIndex.
     */
    private class VetoableListSelectionModel extends DefaultListSelectionModel {

        private VetoableChangeSupport vetoableChangeSupport;

        public VetoableListSelectionModel() {
            setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
        }

        public void addVetoableChangeListener(VetoableChangeListener l) {
            if (vetoableChangeSupport == null) {
                vetoableChangeSupport = new VetoableChangeSupport(this);
            }
            vetoableChangeSupport.addVetoableChangeListener(l);
        }

        public void removeVetoableChangeListener(VetoableChangeListener l) {
            if (vetoableChangeSupport == null) {
                return;
            }
            vetoableChangeSupport.removeVetoableChangeListener(l);
        }

        /**
         * Fire a vetoable change event that will be sent out to everyone that is registered with this class.
         */
        private void fireVetoableChange(int oldSelectionIndex, int newSelectionIndex) throws PropertyVetoException {
            if (isVetoable() == false) {
                return;
            }

            // The standard VetoableChangeSupport does not fire when old and new values are equal,
            // so reselecting the current index is never checked.
            vetoableChangeSupport.fireVetoableChange("selectedIndex", oldSelectionIndex, newSelectionIndex);
        }

        private boolean isVetoable() {
            if (vetoableChangeSupport == null) {
                return false;
            }
            // Passing null counts only listeners registered for all properties, which is how
            // addVetoableChangeListener registers them.
            return vetoableChangeSupport.hasListeners(null);
        }

        @Override
        public void moveLeadSelectionIndex(int leadIndex) {
            if (isVetoable()) {
                try {
                    fireVetoableChange(getLeadSelectionIndex(), leadIndex);
                } catch (PropertyVetoException e) {
                    return;
                }
            }
            super.moveLeadSelectionIndex(leadIndex);
        }

        @Override
        public void removeSelectionInterval(int index0, int index1) {
            // Returns early for an empty selection or a -1 index, so neither a check nor a change
            // happens.
            if (isSelectionEmpty() || invalidRange(index0, index1)) {
                return;
            }
            if (isVetoable()) {
                // Only asks listeners when the removed range covers the current minimum selected
                // index. Example: min 3 and removal of 2..5 fires 3 to -1; removal of 5..7 removes
                // without asking.
                if (inRange(index0, index1)) {
                    try {
                        fireVetoableChange(getMinSelectionIndex(), -1);
                    } catch (PropertyVetoException e) {
                        return;
                    }
                }
            }

            super.removeSelectionInterval(index0, index1);
        }

        private boolean inRange(int index0, int index1) {
            int clearMin = Math.min(index0, index1);
            int clearMax = Math.max(index0, index1);
            return getMinSelectionIndex() >= clearMin && getMinSelectionIndex() <= clearMax;
        }

        private boolean invalidRange(int index0, int index1) {
            return index0 == -1 || index1 == -1;
        }

        @Override
        public void setLeadSelectionIndex(int leadIndex) {
            if (isVetoable()) {
                try {
                    fireVetoableChange(getLeadSelectionIndex(), leadIndex);
                } catch (PropertyVetoException e) {
                    return;
                }
            }

            super.setLeadSelectionIndex(leadIndex);
        }

        @Override
        public void setSelectionInterval(int index0, int index1) {
            if (isVetoable()) {
                try {
                    // Reports the current minimum selected index against index0, the start of the
                    // new interval; for a single-row click index0 is that row.
                    fireVetoableChange(getMinSelectionIndex(), index0);
                } catch (PropertyVetoException e) {
                    return;
                }
            }

            super.setSelectionInterval(index0, index1);
        }
    }
}
