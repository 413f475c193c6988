/*
 * Shows data objects of one class as a filterable, sortable two-column table of ID and name, and
 * keeps the table selection in step with the object reference held by AbstractObjectView. User
 * selection changes pass through a vetoable selection model. Before the selection moves, a
 * listener checks the lookup for uncommitted local changes and asks the user to apply, discard or
 * cancel, and a cancel vetoes the move. Accepted selections are read on the event thread and
 * handed to setObjects through the Multiviewer request processor. In the other direction,
 * updateComponent selects the row of the current object, falls back to the last selected row, and
 * runs again on every sorter change.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.object.view.AbstractObjectView;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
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

/**
 * T must be both a DataObject and a BaseObject, because isValid reads getId and getName from it.
 * The panel returned by getComponent holds the filter field above the scrolling table. destroy
 * drops the table, so deferred updateSelection calls that run later return at once.
 */
public class DefaultDefinitionOverview<T extends DataObject & BaseObject> extends AbstractObjectView<T> implements Destroyable {
    private static final Logger LOG = Logger.getLogger(DefaultDefinitionOverview.class.getName());
    private final Class<? extends T> objectClazz;
    private ExtTable table;
    private final JPanel panel;
    private String title = null;
    private String message = null;
    private RowContextMenuAdapter rcma;
    /**
     * View index of the last row selected by updateComponent. It is -1 until a row is chosen and
     * serves as the fallback when no single valid object is current.
     */
    private int lastSelectedRow = -1;
    private boolean forceDisabled = false;
    /**
     * Read once in the constructor. A version starting with "1.6" makes the navigation controller
     * let the next event through unchecked after a veto.
     */
    private String javaVersion;
    private TableFilterTextField tableFilterTextField;
    /**
     * Updated on every key press and release in the table. While Ctrl or Shift is held,
     * updateComponent keeps the existing selection instead of clearing it, so multi-row selections
     * survive.
     */
    private boolean isControlOrShiftPressed = false;
    /**
     * Source of the config data model, switch data model, definition panel, config mode feature
     * and request processor used below.
     */
    private final LookupModifiable lm;

    public DefaultDefinitionOverview(final LookupModifiable lm, final ObjectReference<T> objectReference,
                                     final Class<? extends T> objectClazz,
                                     final TableModel tableModel, final int idLength) {
        // Delegates with an IdObjectTransformer built from idLength, which then drives the ID
        // column's rendering, sorting and filter text.
        this(lm, objectReference, objectClazz, tableModel, new IDable.IdObjectTransformer(idLength));
    }

    public DefaultDefinitionOverview(final LookupModifiable lm, final ObjectReference<T> objectReference,
                                     final Class<? extends T> objectClazz,
                                     final TableModel tableModel, final ObjectTransformer idTransformer) {
        super(objectReference);
        this.objectClazz = objectClazz;
        this.lm = lm;
        javaVersion = System.getProperty("java.version");
        final TableColumnModel columnModel = createTableColumnModel(tableModel, idTransformer);
        table = CommonTableUtility.createTable(tableModel, columnModel);
        // Columns come only from createTableColumnModel. Turning off auto creation keeps those two
        // columns when the model fires a structure change.
        table.setAutoCreateColumnsFromModel(false);
        final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        // Header labels are left-aligned only when the header's default renderer is a
        // DefaultTableCellRenderer; any other renderer is left untouched.
        if (renderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.LEFT);
        }
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // On row updates while the filter is active, the same row filter is set again,
                // which makes the sorter filter anew. An edited row that stops or starts matching
                // the filter text is then hidden or shown.
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (tableFilterTextField.isActive()) {
                        final TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                        sorter.setRowFilter(sorter.getRowFilter());
                    }
                }
            }
        });
        final VetoableListSelectionModel vetoableSelection = new VetoableListSelectionModel();
        table.setSelectionModel(vetoableSelection);
        registerDeleteKey();
        final VetoableChangeListener navigationController = new VetoableChangeListener() {

            // Set only after a veto on Java 1.6. The next vetoable event then returns before any
            // check and resets the flag.
            private boolean ignoreNextEvent = false;

            @Override
            public void vetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException {
                boolean valid = true;
                boolean messageBoxShown = false;

                if (ignoreNextEvent) {
                    ignoreNextEvent = false;
                    return;
                }

                // A null new value is treated as -1, the same value removeSelectionInterval sends
                // when the removed range covers the lowest selected row.
                final int newValue = (evt.getNewValue() != null ? (Integer) evt.getNewValue() : -1);
                // Checks run when the current object is valid but has no row in the table while
                // moving to a real index, or when the table already has a selection. Otherwise the
                // move is accepted and only re-read later.
                if ((objectReference != null && objectReference.getObject() != null
                        && isValid(objectReference.getObject())
                        && getTableRow(objectReference.getObject()) < 0
                        && newValue != -1)
                        || (table.getSelectionModel().getMinSelectionIndex() != -1
                        && table.getSelectionModel().getMaxSelectionIndex() != -1)) {

                    final MultiviewerConfigDataModel tcdm = lm.getLookup().lookup(MultiviewerConfigDataModel.class);
                    if (tcdm != null) {
                        // Local changes above THRESHOLD_UI_LOCAL_CHANGES on either the current
                        // object, seen as CommitRollback, or the whole config model open the
                        // apply/discard/cancel dialog.
                        if ((objectReference != null && objectReference.getObject() != null &&
                                ((CommitRollback) objectReference.getObject()).isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) == true) ||
                                tcdm.isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            final AbstractDefinitionPanel defPanel = lm.getLookup().lookup(AbstractDefinitionPanel.class);
                            // The definition panel's button panel carries out the apply or cancel
                            // chosen in the dialog.
                            final DefinitionButtonPanel btnPanel = defPanel.getLookup().lookup(DefinitionButtonPanel.class);
                            valid = showEditMessage(btnPanel);
                            messageBoxShown = true;
                        }
                    }

                    // The veto makes VetoableListSelectionModel return without touching the
                    // selection, so the row with pending edits stays selected.
                    if (!valid) {
                        if (javaVersion != null && javaVersion.startsWith("1.6")) {
                            ignoreNextEvent = true;
                        }
                        throw new PropertyVetoException("uncommitted changes", evt);
                    } else if (messageBoxShown) {
                        SwingUtilities.invokeLater(() -> updateSelection());
                    }
                } else {
                    // Deferred so the selection model finishes its change before the selected rows
                    // are read.
                    SwingUtilities.invokeLater(() -> updateSelection());
                }
            }
        };
        // Row 0 is selected before the veto listener and the row sorter are installed, so this
        // first selection triggers neither a check nor updateComponent.
        if (table.getRowCount() > 0) {
            table.changeSelection(0, 0, false, false);
        }

        vetoableSelection.addVetoableChangeListener(navigationController);
        ItemCountDisplayer.register(table);
        // Every sort or filter change of this sorter calls updateComponent.
        table.setRowSorter(createRowSorter(tableModel, idTransformer));
        vetoableSelection.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only final events on an enabled table are forwarded. A selection still being
                // dragged, or a force-disabled table, posts nothing.
                if (!e.getValueIsAdjusting() && table.isEnabled()) {
                    SwingUtilities.invokeLater(() -> updateSelection());
                }
            }
        });

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        pane.setBorder(BorderFactory.createEmptyBorder());

        panel = new JPanel(new BorderLayout());
        panel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);

        // Each time the panel is added to a shown hierarchy, the column widths are recomputed and
        // the table takes focus.
        panel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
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
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both handlers record the current modifier state, so releasing Shift while Ctrl
                // is still held keeps the flag true.
                isControlOrShiftPressed = (e.isControlDown() || e.isShiftDown()) ? true : false;
            }

            @Override
            public void keyReleased(KeyEvent e) {
                isControlOrShiftPressed = (e.isControlDown() || e.isShiftDown()) ? true : false;
            }
        });

    }

    @Override
    public void destroy() {
        // updateSelection checks for a null table and returns, so selection updates already queued
        // on the event thread do nothing after this.
        table = null;
    }

    /**
     * Column 0 renders the ID through idTransformer and column 1 the name through
     * Nameable.TRANSFORMER_NAME. createRowSorter and createTableStringConverter assume the same
     * order, so an override must keep the ID at index 0.
     */
    protected TableColumnModel createTableColumnModel(final TableModel tableModel, final ObjectTransformer idTransformer) {
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(idTransformer);
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, idRenderer));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, nameRenderer));
        return columnModel;
    }

    /**
     * The sorter starts unsorted, since the sort keys are null. Column 0 compares the ID strings
     * from idTransformer, and column 1 compares lowercased names, so names sort without regard to
     * case. Sort or filter changes move view indexes, so the listener calls updateComponent to
     * find the current object's row again.
     */
    protected TableRowSorter createRowSorter(final TableModel tableModel, final ObjectTransformer idTransformer) {
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(createTableStringConverter(idTransformer));
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        sorter.setComparator(0, new TransformerComparator<>(String.class, idTransformer));
        sorter.setComparator(1, new TransformerComparator<>(String.class, Nameable.TRANSFORMER_NAME_LOWERCASE));
        sorter.addRowSorterListener(new RowSorterListener() {
            @Override
            public void sorterChanged(final RowSorterEvent e) {
                updateComponent();
            }
        });
        return sorter;
    }

    /**
     * Supplies the text that the sorter's filters match against, lowercased with Locale.ENGLISH so
     * the result does not depend on the default locale. Column 0 goes through idTransformer; every
     * other column goes through the name transformer.
     */
    protected TableStringConverter createTableStringConverter(final ObjectTransformer idTransformer) {
        return new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                if (column == 0) {
                    return String.valueOf(idTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else {
                    return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
            }
        };
    }

    public void addContextMenuAction(final Action action) {
        // The adapter is created and added as a mouse listener on the first call only. Later
        // actions join the same menu rather than adding more listeners.
        if (null == rcma) {
            rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
        }
        rcma.addAction(action);
    }

    public ExtTable getTable() {
        return table;
    }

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
    public void setForceDisabled(final boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
        // Enables or disables the filter field, the table and all other children of the panel
        // together.
        ComponentUtility.enableComponentsRecursive(panel, !forceDisabled);
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    @Override
    public void updateComponent() {
        final Collection<T> objects = getObjects();

        // Without Ctrl or Shift held, the old selection is dropped first, so only the rows chosen
        // below remain selected.
        if (isControlOrShiftPressed == false) {
            table.clearSelection();
        }

        boolean select = false;
        // Exactly one valid object selects its row. A null or empty collection, or a single
        // invalid object, uses the fallback below. Two or more objects pick no row here.
        if (objects != null && !objects.isEmpty()) {
            if (objects.size() == 1) {
                final T object = objects.iterator().next();
                if (object != null && isValid(object)) {
                    final AtomicInteger row = new AtomicInteger();
                    // The row search reads the table, so off the event thread it runs through
                    // invokeAndWait and waits for the result.
                    if (!SwingUtilities.isEventDispatchThread()) {
                        try {
                            SwingUtilities.invokeAndWait(() -> {
                                row.set(getTableRow(object));
                            });
                        } catch (InterruptedException | InvocationTargetException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                    } else {
                        row.set(getTableRow(object));
                    }

                    // A found row is remembered for the fallback. A result of -1 means the object
                    // has no row, and the selection is cleared.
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

        // The fallback runs only when called off the event thread. For example, lastSelectedRow 7
        // with 5 rows selects row 4, the last row. lastSelectedRow -1 with 3 rows selects row 0
        // and remembers 0. An empty table selects nothing.
        if (select && !SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    if (lastSelectedRow > -1 && lastSelectedRow < table.getRowCount()) {
                        table.changeSelection(lastSelectedRow, 0, false, false);
                    } else if (lastSelectedRow > -1 && table.getRowCount() > 0) {
                        table.changeSelection(table.getRowCount() - 1, 0, false, false);
                    } else if (table.getRowCount() > 0) {
                        lastSelectedRow = 0;
                        table.changeSelection(0, 0, false, false);
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    private void updateSelection() {
        // The selected rows are read on the calling thread, which is the event thread for the
        // invokeLater callers. The list is then touched only by the posted task.
        final List<T> objects = new ArrayList<>();
        if (null == table) {
            return;
        }

        for (final int row : table.getSelectedRows()) {
            objects.add(getObject(row));
        }

        // Rows whose value is not an objectClazz instance come back as null and are dropped. An
        // all-null selection leaves the current objects unchanged rather than clearing them.
        MultiviewerRequestProcessor.getDefault(lm).post(() -> {
            final Iterator iter = objects.iterator();
            while (iter.hasNext()) {
                final Object obj = iter.next();
                if (null == obj) {
                    iter.remove();
                }
            }

            if (!objects.isEmpty()) {
                setObjects(objects);
            }
        });

    }

    /**
     * row is a view index. A negative or out-of-range row, or an empty table, gives null instead
     * of an exception, so a row that is gone by the time it is read is harmless.
     */
    private T getObject(final int row) {
        try {
            final AtomicReference<Object> obj = new AtomicReference<>();
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(() -> {
                    final int currentRowCount = table.getRowCount();
                    if (row < 0 || currentRowCount <= 0 || row >= currentRowCount) {
                        obj.set(null);
                    } else {
                        obj.set(table.getValueAt(row, -1));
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
            // sanity check
            if (null == obj.get() || !objectClazz.isAssignableFrom(obj.get().getClass())) {
                return null;
            } else {
                return objectClazz.cast(obj.get());
            }
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        return null;
    }

    /**
     * Scans the view rows in order and compares with equals, so with duplicates the lowest row
     * wins. A null argument or no match gives -1. Both callers run it on the event thread.
     */
    private int getTableRow(final T obj) {
        if (null == obj) {
            return -1;
        }

        final int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            final Object rowObj = (rowCount > 0 && row < rowCount) ? table.getValueAt(row, -1) : null;
            if (obj.equals(rowObj)) {
                return row;
            }
        }

        return -1;
    }

    /**
     * Valid means a positive ID and a non-empty name. For example, ID 0 or the name "" gives
     * false. Subclasses may override it.
     */
    protected boolean isValid(final T obj) {
        if (null == obj) {
            return false;
        }
        return (obj.getId() > 0 && !obj.getName().isEmpty());
    }

    /**
     * Yes applies the edits and passes only if the form is valid afterwards. No cancels the edits
     * and passes. Cancel or closing the dialog returns false, and the caller turns that into a
     * veto. The title and message come from the setters and stay null until set.
     */
    private boolean showEditMessage(final DefinitionButtonPanel btnPanel) {
        boolean retValue = false;
        final AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);

        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, title,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
        if (JOptionPane.YES_OPTION == state.get()) {
            btnPanel.doClickApplyButtton();
            if (btnPanel.isFormValid()) {
                retValue = true;
            }
        } else if (JOptionPane.NO_OPTION == state.get()) {
            btnPanel.doClickCancelButtton();
            retValue = true;
        }
        return retValue;
    }

    private void registerDeleteKey() {
        final String key = "Delete";
        final int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
        // The binding goes into the table's WHEN_IN_FOCUSED_WINDOW map, so Delete reaches this
        // action whenever the table's window has focus, not only the table itself.
        final InputMap inputMap = table.getInputMap(condition);
        final ActionMap actionMap = table.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), key);
        actionMap.put(key, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean enabled = true;
                // When a switch data model is in the lookup, enabled becomes false unless a
                // ConfigModeFeature is also found and enabled.
                final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
                if (model != null) {
                    final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                    if (configModeFeature == null || !configModeFeature.isEnabled()) {
                        enabled = false;
                    }
                }
            }
        });
    }

    /**
     * Selection model that asks its vetoable listeners before the lead index moves, a new interval
     * is set, or the lowest selected row is removed. A PropertyVetoException cancels the change by
     * returning before super is called.
     */
    private class VetoableListSelectionModel extends DefaultListSelectionModel {

        private VetoableChangeSupport vetoableChangeSupport;

        VetoableListSelectionModel() {
            setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
        }

        public void addVetoableChangeListener(final VetoableChangeListener l) {
            // The support object is created lazily; until then isVetoable is false and nothing is
            // fired.
            if (vetoableChangeSupport == null) {
                vetoableChangeSupport = new VetoableChangeSupport(this);
            }
            vetoableChangeSupport.addVetoableChangeListener(l);
        }

        public void removeVetoableChangeListener(final VetoableChangeListener l) {
            if (vetoableChangeSupport == null) {
                return;
            }
            vetoableChangeSupport.removeVetoableChangeListener(l);
        }

        private void fireVetoableChange(final int oldSelectionIndex, final int newSelectionIndex) throws PropertyVetoException {
            if (!isVetoable()) {
                return;
            }
            // Sends a "selectedIndex" event. VetoableChangeSupport sends nothing when the old and
            // new index are equal, so reselecting the same lowest row asks no one.
            vetoableChangeSupport.fireVetoableChange("selectedIndex", oldSelectionIndex, newSelectionIndex);
        }

        private boolean isVetoable() {
            if (vetoableChangeSupport == null) {
                return false;
            }
            // With a null name, hasListeners reports listeners registered for all properties,
            // which is how addVetoableChangeListener registers them.
            return vetoableChangeSupport.hasListeners(null);
        }

        @Override
        public void moveLeadSelectionIndex(final int leadIndex) {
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
        public void removeSelectionInterval(final int index0, final int index1) {
            // A range with an index of -1, or a call on an empty selection, is ignored outright
            // and does not reach super.
            if (isSelectionEmpty() || invalidRange(index0, index1)) {
                return;
            }
            // A veto is asked for only when the removed range covers the lowest selected row. For
            // example, with row 3 as the lowest selection, removing 2..5 fires 3 to -1, while
            // removing 6..8 goes ahead without asking.
            if (isVetoable() && inRange(index0, index1)) {
                try {
                    fireVetoableChange(getMinSelectionIndex(), -1);
                } catch (PropertyVetoException e) {
                    return;
                }
            }
            super.removeSelectionInterval(index0, index1);
        }

        /**
         * Test whether the min selection index is in a given range.
         */
        private boolean inRange(final int index0, final int index1) {
            final int clearMin = Math.min(index0, index1);
            final int clearMax = Math.max(index0, index1);
            return (getMinSelectionIndex() >= clearMin && getMinSelectionIndex() <= clearMax);
        }

        private boolean invalidRange(final int index0, final int index1) {
            if (index0 == -1 || index1 == -1) {
                return true;
            }
            return false;
        }

        @Override
        public void setLeadSelectionIndex(final int leadIndex) {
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
        public void setSelectionInterval(final int index0, final int index1) {
            if (isVetoable()) {
                try {
                    // The old value is the lowest selected index and the new value is index0. For
                    // example, with rows 2..4 selected, clicking row 7 fires 2 to 7, while
                    // clicking row 2 fires nothing because the values are equal.
                    fireVetoableChange(getMinSelectionIndex(), index0);
                } catch (PropertyVetoException e) {
                    return;
                }
            }
            super.setSelectionInterval(index0, index1);
        }
    }

}
