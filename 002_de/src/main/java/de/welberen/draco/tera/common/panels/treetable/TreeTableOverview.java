/*
 * Shows data objects as a filterable tree table in a NetBeans OutlineView and keeps the table
 * selection in step with the view's object reference. A subclass's ChildFactory supplies the
 * nodes, which are built once on the request processor and set as the root of the inner panel's
 * ExplorerManager. Table selection changes go through a vetoable selection model, where a listener
 * can ask the user about uncommitted changes and block the change. Accepted changes lead to
 * updateSelection, which maps the selected rows back to objects and posts setObjects. In the other
 * direction, updateComponent expands the tree to the current object and selects its row, or falls
 * back to an earlier row.
 */
package de.welberen.draco.tera.common.panels.treetable;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.object.view.AbstractObjectView;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.renderer.AlternatingOutlineCellRenderer;
import de.welberen.draco.common.ui.table.renderer.DefaultRowHeaderRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TreeTableFilterTextField;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;

import org.netbeans.swing.etable.QuickFilter;
import org.netbeans.swing.outline.DefaultOutlineModel;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.OutlineView;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.BeanNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;

/**
 * T must be both a DataObject and a BaseObject, so isValid can read getId and getName; subclasses
 * supply the child factory and the quick filter used by the filter text field.
 */
public abstract class TreeTableOverview<T extends DataObject & BaseObject>
        extends AbstractObjectView<T> implements TreeTableFilterTextField.FilterCallback, Destroyable {

    private static final Logger LOG = Logger.getLogger(TreeTableOverview.class.getName());
    /**
     * Alternating property names and column headers for setPropertyColumns: the "name" property is
     * shown under the header "Name".
     */
    private String[] namesAndDisplayNames;
    /**
     * Used by getObject to accept and cast a row's data; data of another class makes that row
     * count as no object.
     */
    private final Class<? extends T> objectClazz;
    private OutlineView outlineView;
    private final InnerPanel panel;
    private String title = null;
    private String message = null;
    private RowContextMenuAdapter rcma;
    /**
     * Row last chosen by selectTableRow or by the fallback in updateComponent, or -1 for none;
     * getTableRow checks it before scanning, and updateComponent reuses it when there is no single
     * valid object.
     */
    private int lastSelectedRow = -1;
    private boolean forceDisabled = false;
    /**
     * Read once in the constructor; the navigation controller checks it when it vetoes a change.
     */
    private String javaVersion;
    /**
     * Guards the lazy creation in updateNodes, so that overlapping posts of updateNodes build only
     * one root.
     */
    private final Lock lock = new ReentrantLock();
    private Children children;
    /**
     * Held so destroy can remove the same listener instance it added.
     */
    private TreeModelListener treeModelListener;
    private LookupModifiable lm;

    public TreeTableOverview(final LookupModifiable lm, final ObjectReference<T> objectReference, final Class<? extends T> objectClazz) {
        super(objectReference);
        this.lm = lm;
        this.objectClazz = objectClazz;
        namesAndDisplayNames = new String[]{"name", "Name"};
        javaVersion = System.getProperty("java.version");

        outlineView = CommonTableUtility.createTreeTableView("ID", "#", new DefaultRowHeaderRenderer(), true);
        outlineView.setPropertyColumns(namesAndDisplayNames);
        outlineView.getOutline().getTableHeader().setResizingAllowed(true);
        
        
        outlineView.getOutline().setDefaultRenderer(Node.Property.class, new CustomOutlineCellRenderer());
        // Wraps the table's previous Object renderer, so the alternating renderer is placed around
        // it rather than instead of it.
        outlineView.getOutline().setDefaultRenderer(Object.class, new AlternatingOutlineCellRenderer(outlineView.getOutline().getDefaultRenderer(Object.class)));
        outlineView.getOutline().setFullyNonEditable(true);
        outlineView.getOutline().setBorder(null);
        outlineView.getOutline().setShowHorizontalLines(true);
        // A new quick filter changes which rows are visible, so the separate row header is
        // invalidated and repainted to match the filtered rows.
        outlineView.getOutline().addPropertyChangeListener(event -> {
            if ("quickFilter".equals(event.getPropertyName())) {
                outlineView.getRowHeader().invalidate();
                outlineView.getRowHeader().repaint();
            }
        });

        {
            // The listener is attached only for a DefaultOutlineModel; with any other model
            // treeModelListener stays null and node inserts or removals do not trigger
            // updateComponent.
            final TableModel model = outlineView.getOutline().getModel();
            if(model instanceof DefaultOutlineModel) {
                ((DefaultOutlineModel)model).addTreeModelListener(treeModelListener = new TreeModelListener() {
                    @Override
                    public void treeNodesChanged(TreeModelEvent e) {
                        // @Note: irrelevant
                    }

                    @Override
                    public void treeNodesInserted(TreeModelEvent e) {
                        // Inserted rows shift the index of the current object, so updateComponent
                        // runs later on the EDT to select it again at its new row.
                        SwingUtilities.invokeLater(() -> updateComponent());
                    }

                    @Override
                    public void treeNodesRemoved(TreeModelEvent e) {
                        SwingUtilities.invokeLater(() -> updateComponent());
                    }

                    @Override
                    public void treeStructureChanged(TreeModelEvent e) {
                        // @Note: irrelevant
                    }
                });
            }
        }

        registerDeleteKey();

        // Installed on the table before the navigation controller is added, so the first-row
        // selection below is not checked.
        final VetoableListSelectionModel vetoableSelection = new VetoableListSelectionModel();

        outlineView.getOutline().setSelectionModel(vetoableSelection);
        VetoableChangeListener navigationController = new VetoableChangeListener() {
            // One-shot flag: after a veto on a runtime whose version starts with "1.6", the next
            // vetoable event is let through with no check and no updateSelection.
            private boolean ignoreNextEvent = false;

            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                boolean valid = true;
                boolean messageBoxShown = false;
                if (ignoreNextEvent) {
                    ignoreNextEvent = false;
                    return;
                }

                // The proposed index from the event, or -1 when the event carries no new value.
                int newValue = evt.getNewValue() != null ? (int) evt.getNewValue() : -1;

               
                // The check runs either when the current object is valid but has no visible row
                // and a real index is proposed, or when the table already has a selection; any
                // other change is accepted and only queues updateSelection.
                if ((objectReference != null && objectReference.getObject() != null && isValid(objectReference.getObject())) && getTableRow(objectReference.getObject()) < 0 && newValue != -1
                        || (outlineView.getOutline().getSelectionModel().getMinSelectionIndex() != -1
                        && outlineView.getOutline().getSelectionModel().getMaxSelectionIndex() != -1
                        )) {
                    TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                    // The user is asked only when a TeraConfigDataModel is in the lookup and
                    // either the current object, through CommitRollback, or the model reports
                    // changes at the UI-local threshold.
                    if (tcdm != null && ((objectReference != null && objectReference.getObject() != null && ((CommitRollback) objectReference.getObject()).isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) || tcdm.isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))) {
                        AbstractDefinitionPanel defPanel = lm.getLookup().lookup(AbstractDefinitionPanel.class);
                        DefinitionButtonPanel btnPanel = defPanel.getLookup().lookup(DefinitionButtonPanel.class);
                        // The dialog result decides whether the selection may move: true after a
                        // successful apply or after a discard, false on cancel or an invalid form.
                        valid = showEditMessage(btnPanel);
                        messageBoxShown = true;
                    }
                    if (!valid) {
                        if (javaVersion != null && javaVersion.startsWith("1.6")) {
                            ignoreNextEvent = true;
                        }
                        // Throwing is the veto: VetoableListSelectionModel catches it and returns
                        // without changing the selection.
                        throw new PropertyVetoException("uncommitted changes", evt);
                    } else if (messageBoxShown) {
                        // After the user accepted the move through the dialog, updateSelection is
                        // queued so the newly selected rows become the view's objects.
                        SwingUtilities.invokeLater(() -> updateSelection());
                    }
                } else {
                    SwingUtilities.invokeLater(() -> updateSelection());

                }
            };
        };

        // Selects the first row when nodes already exist; this happens before the veto listener is
        // added, so it skips the uncommitted-changes check.
        if (outlineView.getOutline().getRowCount() > 0) {
            outlineView.getOutline().changeSelection(0, 0, false, false);
        }
        vetoableSelection.addVetoableChangeListener(navigationController);

        vetoableSelection.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // check if selection is adjusting, other wise we are notifiesd twice
                if (!e.getValueIsAdjusting()) {
                    // A disabled view still changes its selection but does not push objects back;
                    // changes are also ignored while the selection is still adjusting.
                    if(outlineView.isEnabled()) {
                        SwingUtilities.invokeLater(() -> updateSelection());
                    }
                }
            }
        });

        panel = new InnerPanel();
        // The filter field gets the outline to filter and this object as callback, which provides
        // getQuickFilter for the typed text.
        panel.add(new TreeTableFilterTextField(outlineView.getOutline(), this), BorderLayout.NORTH);
        outlineView.setPreferredSize(new Dimension(230, 200));
        panel.add(outlineView, BorderLayout.CENTER);
        // focus the outline view once the panel is shown
        panel.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Fires when the panel gets a showing ancestor, so keyboard focus lands in the
                // table each time it is shown.
                outlineView.requestFocus();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // nop
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                // nop
            }
        });
        // Nodes are built off the constructor's thread through the request processor; updateNodes
        // creates them only once.
        TeraRequestProcessor.getDefault(lm).post(this::updateNodes);
    }

    /**
     * Called once by updateNodes to build the root's children, which are computed asynchronously.
     */
    protected abstract ChildFactory createNodeChildren();

    public JTable getTable() {
        return outlineView.getOutline();
    }

    /**
     * Applied only when the view is an ExtOutlineView; for any other view the map is ignored.
     */
    public void setCustomComparator(final Map<Integer, Comparator> map) {
        if (outlineView instanceof ExtOutlineView) {
            ((ExtOutlineView) outlineView).setCustomComparator(map);
        }
    }

    /**
     * The OutlineView takes its content from the ExplorerManager of its ExplorerManager.Provider
     * ancestor, so setting the root context here fills the table.
     */
    private void updateNodes() {
        try {
            lock.lock();
            if (children == null) {
                children = Children.create(createNodeChildren(), true);
                AbstractNode rootNode = new AbstractNode(children);
                panel.getExplorerManager().setRootContext(rootNode);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Depth-first search of the BeanNode children, using getNodes(true) so that lazily built
     * children are waited for. A node matches when its AbstractData equals the current object, or
     * when there is no current object and its OID equals parentOid. Every ancestor of a match is
     * expanded on the way back so the match gets a visible row. For example, with root > A > B and
     * the object held by B, the search descends into A, finds B, expands A and returns B.
     */
    private Node findNode(final Node parent, final int parentOid) {
        Node targetNode = null;
        for (Node node : parent.getChildren().getNodes(true)) {
            if (node instanceof BeanNode) {
                final AbstractData obj = ((BeanNode) node).getLookup().lookup(AbstractData.class);
                if (obj.equals(getObjectReference().getObject())
                        || (getObjectReference().getObject() == null && obj.getOId() == parentOid)) {
                    if (getObjectReference().getObject() == null) {
                        outlineView.expandNode(node);
                    }
                    return node;
                } else {
                    targetNode = findNode(node, parentOid);
                    if (targetNode != null) {
                        outlineView.expandNode(node);
                        return targetNode;
                    }
                }
            }
        }
        return targetNode;
    }

    /**
     * Removes the tree model listener and drops the view; updateSelection checks for this null
     * view before touching the table.
     */
    @Override
    public void destroy() {
        if(outlineView != null) {
            final TableModel model = outlineView.getOutline().getModel();
            if(model instanceof DefaultOutlineModel) {
                ((DefaultOutlineModel)model).removeTreeModelListener(treeModelListener);
            }
            outlineView = null;
        }
    }

    /**
     * The mouse adapter is created and registered on the first action only; later actions are
     * added to that same adapter.
     */
    public void addContextMenuAction(final Action action) {
        if (null == rcma) {
            rcma = new RowContextMenuAdapter();
            outlineView.getOutline().addMouseListener(rcma);
        }
        rcma.addAction(action);
    }

    /**
     * Shown as the body of the uncommitted-changes dialog; null until set.
     */
    public void setEditModeMessage(final String message) {
        this.message = message;
    }

    /**
     * Used as the title of the uncommitted-changes dialog; null until set.
     */
    public void setEditModeTitle(final String title) {
        this.title = title;
    }

    @Override
    public final Component getComponent() {
        return panel;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        // Stores the flag and then enables or disables every component inside the panel
        // accordingly.
        this.forceDisabled = forceDisabled;
        ComponentUtility.enableComponentsRecursive(panel, !forceDisabled);
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    @Override
    public void updateComponent() {
        // Nothing happens while the table is not showing; node inserts and removals call this
        // again later.
        if (!outlineView.isShowing()) {
            return;
        }
        final Collection<T> objects = getObjects();
        boolean select = false;
        if (objects != null && !objects.isEmpty()) {
            // Exactly one object is expanded into view and its row is selected; no objects,
            // several objects or an invalid one lead to the fallback below.
            if (objects.size() == 1) {
                final Node rootNode = panel.getExplorerManager().getRootContext();
                // Called for its expanding side effect: getTableRow only sees visible rows, so the
                // path to the object must be open first.
                findNode(rootNode, -1);
                final T object = objects.iterator().next();

                if (object != null && isValid(object)) {
                    // getTableRow and the selection change touch the table, so off the EDT they
                    // run there and the caller blocks until they are done.
                    if (!SwingUtilities.isEventDispatchThread()) {
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    // A row of -1, where the object has no visible row, clears the
                                    // selection.
                                    selectTableRow(getTableRow(object));
                                }
                            });
                        } catch (InterruptedException | InvocationTargetException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } else {
                        selectTableRow(getTableRow(object));
                    }
                } else {
                    select = true;
                }
            }
        } else {
            select = true;
        }
        // The fallback runs only when this method is called off the EDT.
        if (select && !SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    // The fallback keeps the last row if it still exists, moves to the last row if
                    // the table has shrunk, or takes row 0 if nothing was selected yet; with
                    // lastSelectedRow 7 and 5 rows, row 4 is selected.
                    if (lastSelectedRow > -1 && lastSelectedRow < outlineView.getOutline().getRowCount()) {
                        outlineView.getOutline().changeSelection(lastSelectedRow, 0, false, false);
                    } else if (lastSelectedRow > -1 && outlineView.getOutline().getRowCount() > 0) {
                        outlineView.getOutline().changeSelection(outlineView.getOutline().getRowCount() - 1, 0, false, false);
                    } else if (outlineView.getOutline().getRowCount() > 0) {
                        lastSelectedRow = 0;
                        outlineView.getOutline().changeSelection(lastSelectedRow, 0, false, false);
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    /**
     * Reads the selected rows on the calling thread, normally the EDT through invokeLater, then
     * filters and applies them on the request processor.
     */
    private void updateSelection() {
        final List<T> objects = new ArrayList<>();
        if (outlineView != null && outlineView.getOutline() != null) {
            for (int row : outlineView.getOutline().getSelectedRows()) {
                objects.add(getObject(row));
            }

            TeraRequestProcessor.getDefault(lm).post(() -> {
                for (Iterator iter = objects.iterator(); iter.hasNext();) {
                    final Object obj = iter.next();
                    // Rows whose data is absent or not of objectClazz come back as null and are
                    // removed here.
                    if (obj == null) {
                        iter.remove();
                    }
                }
                // When no selected row maps to an object, setObjects is not called and the
                // previous objects stay current.
                if (!objects.isEmpty()) {
                    setObjects(objects);
                }
            });
        }
    }

    /**
     * Turns a table row into an object of objectClazz, or null when the row is out of range, holds
     * no data or holds data of another class. On the EDT the row's node is found from column 0 and
     * its AbstractData is taken from the node lookup; off the EDT the value at column -1 is read
     * inside invokeAndWait and used as it is.
     */
    private T getObject(final int row) {
        T object = null;
        try {
            final AtomicReference<Object> obj = new AtomicReference<>();
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(() -> {
                    final int rowCount = outlineView.getOutline().getRowCount();
                    if (row >= 0 && rowCount > 0 && row < rowCount) {
                        obj.set(outlineView.getOutline().getValueAt(row, -1));
                    } else {
                        obj.set(null);
                    }
                });
            } else {
                final int rowCount = outlineView.getOutline().getRowCount();
                if (row >= 0 && rowCount > 0 && row < rowCount) {
                    final Node node = Visualizer.findNode(outlineView.getOutline().getValueAt(row,0));
                    if (node instanceof BeanNode) {
                        final AbstractData data = ((BeanNode) node).getLookup().lookup(AbstractData.class);
                        obj.set(data);
                    }
                } else {
                    obj.set(null);
                }
            }

            // The class check makes data of another class give null instead of a
            // ClassCastException from cast.
            if (null != obj.get() && objectClazz.isAssignableFrom(obj.get().getClass())) {
                object = objectClazz.cast(obj.get());
            }
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        return object;
    }

    /**
     * Cheapest checks first: the currently selected row, then lastSelectedRow, then a scan of
     * every visible row, comparing the row's AbstractData with equals. Returns -1 for null or when
     * no visible row holds the object, for example when it sits under a collapsed node.
     */
    private int getTableRow(final T obj) {
        if (null == obj) {
            return -1;
        }

        final int selectedRow = outlineView.getOutline().getSelectedRow();
        if (selectedRow >= 0) {
            final Object nodeObj = outlineView.getOutline().getValueAt(selectedRow, 0);
            if (nodeObj != null) {
                final Node node = Visualizer.findNode(nodeObj);
                if (node instanceof BeanNode) {
                    final Object rowObj = ((BeanNode)node).getLookup().lookup(AbstractData.class);
                    if (obj.equals(rowObj)) {
                        return selectedRow;
                    }
                }
            }
        }
        if (lastSelectedRow >= 0 && lastSelectedRow < outlineView.getOutline().getRowCount()) {
            final Object nodeObj = outlineView.getOutline().getValueAt(lastSelectedRow, 0);
            if (nodeObj != null) {
                final Node node = Visualizer.findNode(nodeObj);
                if (node instanceof BeanNode) {
                    final Object rowObj = ((BeanNode)node).getLookup().lookup(AbstractData.class);
                    if (obj.equals(rowObj)) {
                        return lastSelectedRow;
                    }
                }
            }
        }

        final int rowCount = outlineView.getOutline().getRowCount();
        for (int row = 0; row < rowCount; row++) {
            final Node node = Visualizer.findNode(outlineView.getOutline().getValueAt(row, 0));
            if (node instanceof BeanNode) {
                final Object rowObj = ((BeanNode)node).getLookup().lookup(AbstractData.class);
                if (obj.equals(rowObj)) {
                    return row;
                }
            }
        }

        return -1;
    }

    /**
     * JTable.changeSelection goes through setSelectionInterval of the vetoable model, so the
     * navigation controller can still block this selection.
     */
    private void selectTableRow(final int row) {
        if (row >= 0) {
            lastSelectedRow = row;
            outlineView.getOutline().changeSelection(lastSelectedRow, 0, false, false);
        } else {
            outlineView.getOutline().clearSelection();
        }
    }

    /**
     * Valid means an id above zero and a non-empty name; subclasses may override this rule.
     */
    protected boolean isValid(T obj) {
        if (null == obj) {
            return false;
        }
        return obj.getId() > 0 && !obj.getName().isEmpty();
    }

    /**
     * Shows a modal yes/no/cancel question over the main frame with the configured message and
     * title. Yes applies the form and returns true only if the form is valid afterwards; No
     * discards the changes and returns true; Cancel or closing the dialog returns false.
     */
    private boolean showEditMessage(final DefinitionButtonPanel btnPanel) {
        boolean retValue = false;

        final AtomicInteger state = new AtomicInteger(-1);
        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));

        if (JOptionPane.YES_OPTION == state.get()) {
            btnPanel.doClickApplyButtton();
            //check if form valid, if not do not allow to change the list selection
            if (btnPanel.isFormValid()) {
                retValue = true;
            }
        } else if (JOptionPane.NO_OPTION == state.get()) {
            btnPanel.doClickCancelButtton();
            retValue = true;
        }
        return retValue;
    }

    @Override
    public abstract QuickFilter getQuickFilter(final String text);

    /**
     * Delete is bound with WHEN_IN_FOCUSED_WINDOW, so it fires while any component in the table's
     * window has focus, not only the table.
     */
    private void registerDeleteKey() {
        final String key = "Delete";
        final int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;

        final InputMap inputMap = outlineView.getOutline().getInputMap(condition);
        final ActionMap actionMap = outlineView.getOutline().getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), key);
        actionMap.put(key, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean enabled = true;
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                // With a TeraSwitchDataModel in the lookup, deleting also needs an enabled
                // ConfigModeFeature; without that model the delete is always allowed.
                if (model != null) {
                    ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                    enabled = configModeFeature != null && configModeFeature.isEnabled();
                }
                if (enabled) {
                    final AbstractDefinitionAssignment.DeleteActionListener deleteListener = lm.getLookup().lookup(AbstractDefinitionAssignment.DeleteActionListener.class);
                    if (deleteListener != null) {
                        // The delete listener is called with a null event, and only when one is
                        // registered in the lookup.
                        deleteListener.actionPerformed(null);
                    }
                }
            }
        });

    }

    /**
     * Gives the OutlineView its ExplorerManager: the view looks up the ancestors for a provider,
     * so it must be placed inside this panel.
     */
    private final class InnerPanel extends JPanel implements ExplorerManager.Provider {

        private final ExplorerManager manager;

        public InnerPanel() {
            super(new BorderLayout());
            manager = new ExplorerManager();
        }

        @Override
        public ExplorerManager getExplorerManager() {
            return manager;
        }

    }

   

    /**
     * Selection model where setLeadSelectionIndex and setSelectionInterval first fire a
     * "selectedIndex" vetoable change and silently drop the change on a veto; other mutators are
     * not checked.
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
         * VetoableChangeSupport skips the event when old and new index are equal, so selecting the
         * same index again is never checked.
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
            // hasListeners(null) is true when a listener for all properties is registered, as
            // addVetoableChangeListener does.
            return vetoableChangeSupport.hasListeners(null);
        }

        /**
         * The lead move is applied directly on the calling thread.
         */
        @Override
        public void moveLeadSelectionIndex(final int leadIndex) {
            super.moveLeadSelectionIndex(leadIndex);
        }

        @Override

        public void removeSelectionInterval(int index0, int index1) {
            // Empty selections and ranges with an index of -1 are ignored instead of being passed
            // to the default model.
            if (isSelectionEmpty()) {
                return;
            }

            if (invalidRange(index0, index1)) {
                return;
            }

            super.removeSelectionInterval(index0, index1);
        }

        private boolean inRange(int index0, int index1) {
            final int clearMin = Math.min(index0, index1);
            final int clearMax = Math.max(index0, index1);
            return (getMinSelectionIndex() >= clearMin)
                    && (getMinSelectionIndex() <= clearMax);
        }

        private boolean invalidRange(int index0, int index1) {
            if ((index0 == -1) || (index1 == -1)) {
                return true;
            }
            return false;
        }

        @Override
        public void setLeadSelectionIndex(int leadIndex) {
            if (isVetoable()) {
                try {
                    // The current lead index is reported as the old value and the requested lead
                    // index as the new one.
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
                    // The old value is the lowest selected index and the new value is index0; with
                    // row 1 selected, selecting row 3 reports 1 to 3.
                    fireVetoableChange(getMinSelectionIndex(), index0);
                } catch (PropertyVetoException e) {
                    return;
                }
            }
            super.setSelectionInterval(index0, index1);
        }
    }
}
