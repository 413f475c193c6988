/*
 * Shows data objects in a filterable, sortable table with an ID column and a name column, and
 * keeps the table selection and the view's current objects in step. Selecting rows goes through a
 * vetoable selection model whose listener, when the configuration model or the current object has
 * local changes, asks the user to apply, discard or cancel, and vetoes the change on cancel or on
 * a failed apply. updateSelection reads the selected rows and posts setObjects to the
 * TeraRequestProcessor, while updateComponent moves the view's objects back into the table
 * selection. Table reads from other threads go through invokeAndWait.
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
import de.welberen.draco.common.ui.object.view.AbstractObjectView;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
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
import javax.swing.ListSelectionModel;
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

/**
 * This class can be used as a default implementation of a definition overview.
 * It basically enhances {@link AbstractObjectView} by a table with two columns
 * - an ID column and a name column.
 * 
 * @param <T> the object type
 */
public class DefaultDefinitionOverview <T extends DataObject & BaseObject> extends AbstractObjectView<T> {

    /**
     * Checked in getObject; a row value that is not an instance of this class is returned as null.
     */
    private final Class<? extends T> objectClazz;
    /**
     * Cleared by destroy; every other method dereferences it.
     */
    private ExtTable table;
    private final JPanel panel;
    /**
     * Dialog title and text used by showEditMessage; both stay null until the setters are called.
     */
    private String title = null;
    private String message = null;
    private RowContextMenuAdapter rcma;
    /**
     * View index of the row last selected by updateComponent, or -1; used to restore a selection
     * when the current object is no longer in the table.
     */
    private int lastSelectedRow = -1;
    private boolean forceDisabled = false;
    /**
     * Read once here; the navigation controller compares its prefix to decide whether to skip the
     * next vetoable event.
     */
    private String javaVersion;
    /**
     * Assigned near the end of the constructor, but read by the model listener registered before
     * that point.
     */
    private TableFilterTextField tableFilterTextField;

    /**
     * Creates the view.
     *
     * @param lookup the lookup
     * @param objectReference the reference to the current object
     * @param objectClazz the class of the current object
     * @param tableModel the table model providing the rows
     * @param idLength the ID length passed to the ID transformer
     */
    public DefaultDefinitionOverview(final LookupModifiable lookup, final ObjectReference<T> objectReference, final Class<? extends T> objectClazz, final TableModel tableModel, final int idLength) {
        // Wraps the ID length in an IdObjectTransformer and delegates to the main constructor.
        this(lookup, objectReference, objectClazz, tableModel, new IDable.IdObjectTransformer(idLength));
    }

    /**
     * Creates the view.
     *
     * @param lm the lookup
     * @param objectReference the reference to the current object
     * @param objectClazz the class of the current object
     * @param tableModel the table model providing the rows
     * @param idTransformer the object transformer used to transform row objects
     *                      to their ID values.
     */
    public DefaultDefinitionOverview(final LookupModifiable lm, final ObjectReference<T> objectReference, final Class<? extends T> objectClazz, final TableModel tableModel, final ObjectTransformer idTransformer) {
        super(objectReference);
        this.objectClazz = objectClazz;
        this.javaVersion = System.getProperty("java.version");
        // The column model is built first so the table is created with the ID and name columns
        // instead of columns derived from the model.
        final TableColumnModel columnModel = createTableColumnModel(tableModel, idTransformer);
        table = CommonTableUtility.createTable(tableModel, columnModel);
        // Keeps this column model when the model fires a structure change; with automatic
        // creation, JTable would rebuild the columns from the model.
        table.setAutoCreateColumnsFromModel(false);
        // Header text is left-aligned only when the header renderer is a DefaultTableCellRenderer;
        // any other renderer is left untouched.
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
                // For UPDATE events while a filter is active, setting the sorter's own filter
                // again makes it filter and sort all rows anew, so an edited row is shown or
                // hidden by the current filter text.
                if (e.getType() == TableModelEvent.UPDATE && tableFilterTextField.isActive()) {
                    final TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                    sorter.setRowFilter(sorter.getRowFilter());
                }
            }
        });
        // Installed before the navigation controller is attached, so every later selection change
        // can be vetoed.
        DefaultDefinitionOverview.VetoableListSelectionModel vetoableSelection = new VetoableListSelectionModel();
        table.setSelectionModel(vetoableSelection);
        final VetoableChangeListener navigationController = new VetoableChangeListener() {

            // Set only when a veto happens on a runtime whose version starts with "1.6"; the next
            // event is then accepted without any check.
            boolean ignoreNextEvent = false;

            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                boolean valid = true;
                boolean messageBoxShown = false;
                if (ignoreNextEvent) {
                    ignoreNextEvent = false;
                    return;
                }
                // Proposed selection index from the selection model; a null value counts as -1,
                // meaning no selection.
                int newValue = evt.getNewValue() != null ? (Integer) evt.getNewValue() : -1;
                // Changes are checked when the current object is valid but has no table row and a
                // real row is requested, or when the table currently has a selection; in every
                // other case the new selection is simply applied.
                if (((objectReference != null) && (objectReference.getObject() != null) && isValid(objectReference.getObject()) && getTableRow(objectReference.getObject()) < 0 && newValue != -1)
                        || ((table.getSelectionModel().getMinSelectionIndex() != -1) && (table.getSelectionModel().getMaxSelectionIndex() != -1))){
                    // Without a configuration model in the lookup no dialog is shown and valid
                    // stays true. Otherwise the user is asked only if the current object or the
                    // model reports changes above the local UI threshold.
                    final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                    if ((null != tcdm)
                            && ((objectReference.getObject() != null && ((CommitRollback) objectReference.getObject()).isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) || tcdm.isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))) {
                        // The button panel found in the definition panel's lookup performs the
                        // apply or cancel that the user chooses.
                        final AbstractDefinitionPanel defPanel = lm.getLookup().lookup(AbstractDefinitionPanel.class);
                        final DefinitionButtonPanel btnPanel = defPanel.getLookup().lookup(DefinitionButtonPanel.class);
                        // True after No, or after Yes when the form is valid; false after Cancel,
                        // after closing the dialog, or after Yes with an invalid form.
                        valid = showEditMessage(btnPanel);
                        messageBoxShown = true;
                    }
                    // Throwing here makes the selection model return before calling its superclass
                    // method, so the old selection remains.
                    if(!valid){
                            // With a "1.6" version string the next vetoable event is skipped, so
                            // the following change is accepted unchecked.
                            if(javaVersion != null && (javaVersion.startsWith("1.6"))){
                                ignoreNextEvent = true;
                            }
                            throw new PropertyVetoException("uncommitted changes",evt);
                    }else if (messageBoxShown) {
                        // apply the new selection after the changes were applied or rolled back
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                // If changes exist and no dialog is shown, nothing is scheduled
                                // here; the list selection listener below posts updateSelection
                                // once the change is done.
                                updateSelection();
                            }
                        });
                    }
                } else {
                    // apply the new selection
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            updateSelection();
                        }
                    });
                }
            }
        };
        // Selects the first row before the vetoable listener, sorter and selection listener are
        // attached, so this initial selection runs no check and posts no update.
        if (table.getRowCount() > 0) {
            table.changeSelection(0, 0, false, false);
        }
        vetoableSelection.addVetoableChangeListener(navigationController);
        ItemCountDisplayer.register(table);
        // The sorter is installed after the initial selection; its listener re-syncs the selection
        // whenever rows are sorted or filtered.
        table.setRowSorter(createRowSorter(tableModel, idTransformer));
        vetoableSelection.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events and changes on a disabled table are ignored. A change that
                // passed the controller's else branch posts updateSelection twice; each run reads
                // the selection anew.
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
        // The scroll pane has a row header; its preferred size is 230 by 200 pixels with no
        // border.
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        pane.setBorder(BorderFactory.createEmptyBorder());
        panel = new JPanel(new BorderLayout());
        // The filter field sits above the table and is stored for the model listener registered
        // earlier.
        panel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);
        // Each time the panel or one of its ancestors is added to a shown hierarchy, the columns
        // are resized and the table asks for focus.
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
    }

    /**
     * Only the table reference is dropped; listeners and the panel stay registered, so no other
     * method may run afterwards.
     */
    public void destroy() {
        this.table = null;
    }

    /**
     * Creates the column model of the table. The default implementation creates
     * exactly two columns, the first one contains the IDs, the second
     * contains the names. Subclasses may override this method to create a more
     * specific column model, but must fulfill the requirement that the name is
     * always located at the second column.
     *
     * @param tableModel the table model to be used for creating the columns
     * @param idTransformer is the object transformer used to transform row objects to
     * their id values.
     * @return the column model
     */
    protected TableColumnModel createTableColumnModel(final TableModel tableModel, final ObjectTransformer idTransformer) {
        // Both renderers alternate row backgrounds; the ID column shows the value produced by
        // idTransformer, and the name column shows the name transformer's output.
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(idTransformer);
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // Model indices 0 and 1 are used, so the table model must have at least two columns, both
        // holding the row object.
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, idRenderer));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, nameRenderer));
        return columnModel;
    }

	/**
	 * Create the DefaultTableRowSorter with comparators for the ID and name columns
	 * @param tableModel the table model
	 * @param idTransformer the id-transformer
	 * @return the TableRowSorter
	 */
	protected TableRowSorter createRowSorter(final TableModel tableModel, final ObjectTransformer idTransformer) {
        // Sorting starts with no sort keys, so rows appear in model order until a header is
        // clicked.
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(createTableStringConverter(idTransformer));
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        // Column 0 is compared by the transformed ID and column 1 by the transformed name,
        // matching the column model's renderers.
        sorter.setComparator(0, new TransformerComparator<>(String.class, idTransformer));
		sorter.setComparator(1, new TransformerComparator<>(String.class, Nameable.TRANSFORMER_NAME));
        // After any sort or filter the view rows shift, so updateComponent selects the current
        // object again at its new view index.
        sorter.addRowSorterListener(new RowSorterListener() {
            @Override
            public void sorterChanged(final RowSorterEvent e) {
                updateComponent();
            }
        });
		return sorter;
	}
    
    /**
     * @param idTransformer the id-transformer
     * @return the converter that transforms the table values to a lower-case string
     */
    protected TableStringConverter createTableStringConverter(final ObjectTransformer idTransformer) {
        return new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                // Column 0 is converted through the ID transformer; every other column goes
                // through the name transformer. The result is lower-cased with the English locale,
                // e.g. the name "Alpha" becomes "alpha", and a null result becomes "null".
                if (column == 0) {
                    return String.valueOf(idTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    /**
     * Adds an action to the context menu of the table.
     *
     * @param action the action to be added to the context menu
     */
    public void addContextMenuAction(final Action action) {
        // The adapter is created and added as a mouse listener on the first call only; later calls
        // just append actions to it.
        if (null == rcma) {
            rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
        }
        rcma.addAction(action);
    }

    /**
     * @return the table used to display the objects.
     */
    public ExtTable getTable() {
        return table;
    }

    /**
     * Text of the confirmation dialog shown when a selection change meets unsaved changes.
     */
    public void setEditModeMessage(String message) {
        this.message = message;
    }

    /**
     * Title of the same confirmation dialog.
     */
    public void setEditModeTitle(String title) {
        this.title = title;
    }

    /**
     * This method returns the real component that will be shown in a window.
     */
    @Override
    public final Component getComponent() {
        // Returns the panel holding the filter field and the scroll pane, not the table itself.
        return panel;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        // Stores the flag and enables or disables the panel and all of its children recursively.
        this.forceDisabled = forceDisabled;
        ComponentUtility.enableComponentsRecursive(panel, !forceDisabled);
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    @Override
    public void updateComponent() {
        // Syncs the table to the view's objects. With exactly one valid object its row is
        // selected, or the selection is cleared if it has no row. With several objects nothing
        // changes. With none, or one invalid object, the last row is restored.
        Collection<T> objects = getObjects();
        boolean select = false;
        if ((objects != null) && !objects.isEmpty()) {
            if (objects.size() == 1) {
                final T object = objects.iterator().next();
                if ((object != null) && isValid(object)) {
                    final AtomicInteger row = new AtomicInteger();
                    // getTableRow reads the table, so from other threads the lookup runs on the
                    // event thread and blocks until it finishes; on interruption row stays 0.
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
                    // The found view index is remembered so it can be restored once the object
                    // disappears from the table.
                    if (row.get() >= 0) {
                        lastSelectedRow = row.get();
                        table.changeSelection(lastSelectedRow, 0, false, false);
                    } else {
                        table.clearSelection();
                    }
                } else {
                    // prepare to select the row previously selected
                    select = true;
                }
            }
        } else {
            // prepare to select the row previously selected
            select = true;
        }
        // Restoring happens only when called off the event thread; a call on the event thread that
        // reaches this point changes nothing.
        if (select && !SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        // if object was removed from table, we restore last selected row
                        if ((lastSelectedRow > -1) && (lastSelectedRow < table.getRowCount())) {
                            table.changeSelection(lastSelectedRow, 0, false, false);
                        } else if (lastSelectedRow > -1 && table.getRowCount() > 0) {
                            table.changeSelection(table.getRowCount() - 1, 0, false, false);
                        } else if (table.getRowCount() > 0) {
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

    /**
     * Delegates to set the selected row objects as selected objects to the
     * object view to be displayed by the current definition panel (this is fired
     * by the navigation controller of selecting an item).
     */
    private void updateSelection() {
        // Selected view rows are read on the calling thread, normally the event thread through
        // invokeLater; getObject returns null for rows out of range or of the wrong class.
        final List<T> objects = new ArrayList<T>();
        for (int row : table.getSelectedRows()) {
            objects.add(getObject(row));
        }
        // Nulls are dropped on the request processor thread; if no object remains, the view keeps
        // its current objects, so clearing the selection never empties the view.
        TeraRequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                Iterator iter = objects.iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (obj == null) {
                        iter.remove();
                    }
                }
                if (!objects.isEmpty()) {
                    setObjects(objects);
                }
            }
        });
    }

    /**
     * Retrieves the object from the given table row.
     *
     * @return the DataObject instance of the indicated row
     */
    private T getObject(int _row) {
        // row is a view index. The value the table returns for column -1 serves as the row object,
        // the same convention getTableRow uses.
        final int row = _row;
        try {
            final AtomicReference<Object> obj = new AtomicReference<Object>();
            // Off the event thread the read is done through invokeAndWait so the row count and
            // value come from one consistent moment.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        final int rowCount = table.getRowCount();
                        if (row >= 0 && rowCount > 0 && row < rowCount) {
                            obj.set(table.getValueAt(row, -1));
                        } else {
                            obj.set(null);
                        }
                    }
                });
            } else {
                final int rowCount = table.getRowCount();
                if (row >= 0 && rowCount > 0 && row < rowCount) {
                    obj.set(table.getValueAt(row, -1));
                } else {
                    obj.set(null);
                }
            }
            // Returns null for an empty value, a value of another class, an interruption or an
            // exception thrown on the event thread.
            if ((null != obj.get()) && objectClazz.isAssignableFrom(obj.get().getClass())) {
                return (T) objectClazz.cast(obj.get());
            }
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        } catch (InvocationTargetException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Gets the row opposed to the given data object.
     *
     * @param obj the data object of the row to be searched
     * @return the row in the table opposed to the specified data object
     */
    private int getTableRow(T obj) {
        // A null object never matches, so updateComponent sees -1 and clears the selection.
        if (null == obj) {
            return -1;
        }
        final int rowCount = table.getRowCount();
        // Linear scan over view rows using equals; with duplicate objects the first view row wins,
        // and filtered-out rows are never found.
        for (int row = 0; row < rowCount; row++) {
            Object rowObj = rowCount > 0 && row < rowCount ? table.getValueAt(row, -1) : null;
            if (obj.equals(rowObj)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Checks whether the data object is valid.
     *
     * @param obj the object to be checked
     * @return true if the data object is valid
     */
    protected boolean isValid(final T obj) {
        // An object counts as valid only with an ID above zero and a non-empty name, e.g. ID 0 or
        // name "" makes it invalid.
        if (null == obj) {
            return false;
        }
        return (obj.getId() > 0) && !obj.getName().isEmpty();
    }

    private boolean showEditMessage(DefinitionButtonPanel btnPanel) {
        boolean retValue = false;
        // The dialog is shown while holding the shared DialogQueue lock, so it is serialized with
        // other code taking that lock; finally releases it even if the dialog throws.
        final Lock lock = DialogQueue.getInstance().getLock();
        // Starts at -1, the JOptionPane value for a closed dialog, so an unset state is treated
        // like Cancel.
        final AtomicInteger state = new AtomicInteger(-1);
        lock.lock();
        try {
            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
        } finally {
            lock.unlock();
        }
        // Yes triggers apply and allows navigation only if the form is valid afterwards; No
        // triggers the cancel button and always allows it; Cancel or closing returns false.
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

    /**
     * Multiple-interval selection model that asks vetoable listeners before selection changes and,
     * on a veto, returns without changing anything.
     */
    private class VetoableListSelectionModel extends DefaultListSelectionModel {

        public VetoableListSelectionModel() {
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        /**
         * Created lazily by the first added listener; while null, every check reports not
         * vetoable.
         */
        private VetoableChangeSupport vetoableChangeSupport;

        /**
         * Adds a VetoableChangeListener to the listener list.
         *
         * @param l The VetoableChangeListener to be added
         */
        public void addVetoableChangeListener(VetoableChangeListener l) {
            if (vetoableChangeSupport == null) {
                this.vetoableChangeSupport = new VetoableChangeSupport(this);
            }
            vetoableChangeSupport.addVetoableChangeListener(l);
        }

        /**
         * Removes a VetoableChangeListener from the listener list.
         *
         * @param l The VetoableChangeListener to be removed
         */
        public void removeVetoableChangeListener(VetoableChangeListener l) {
            if (vetoableChangeSupport == null) {
                return;
            }
            vetoableChangeSupport.removeVetoableChangeListener(l);
        }

        /**
         * VetoableChangeSupport skips the event when both indices are equal, so moving to the same
         * index is never checked.
         */
        private void fireVetoableChange(int oldSelectionIndex, int newSelectionIndex) throws PropertyVetoException {
            if (!isVetoable()) {
                return;
            }
            vetoableChangeSupport.fireVetoableChange("selectedIndex", oldSelectionIndex, newSelectionIndex);
        }

        private boolean isVetoable() {
            if (vetoableChangeSupport == null) {
                return false;
            }
            // Passing null asks whether any listener for all properties is registered.
            return vetoableChangeSupport.hasListeners(null);
        }

        @Override
        public void moveLeadSelectionIndex(int leadIndex) {
            // The current lead index and the requested one are passed; on a veto the lead stays
            // where it is.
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
            // Does nothing on an empty selection or a -1 index. A veto is asked, with new index
            // -1, only if the cleared range covers the lowest selected row, e.g. selection 3 to 5:
            // removing 4 to 6 is unchecked, removing 2 to 3 is checked.
            if (isSelectionEmpty() || invalidRange(index0, index1)) {
                return;
            }
            if (isVetoable() && inRange(index0, index1)) {
                try {
                    fireVetoableChange(getMinSelectionIndex(), -1);
                } catch (PropertyVetoException e) {
                    return;
                }
            }
            super.removeSelectionInterval(index0, index1);
        }

        private boolean inRange(int index0, int index1) {
            final int clearMin = Math.min(index0, index1);
            final int clearMax = Math.max(index0, index1);
            return (getMinSelectionIndex() >= clearMin && getMinSelectionIndex() <= clearMax);
        }

        private boolean invalidRange(int index0, int index1) {
            return (index0 == -1 || index1 == -1);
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
            // The change is reported as lowest selected row to index0, e.g. lowest row 2 and a
            // click on row 6 gives 2 to 6; if index0 equals the current lowest row no listener is
            // asked.
            if (isVetoable()) {
                try {
                    fireVetoableChange(getMinSelectionIndex(), index0);
                } catch (PropertyVetoException e) {
                    return;
                }
            }
            super.setSelectionInterval(index0, index1);
        }
    }
}
