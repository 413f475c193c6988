/*
 * Shows a filterable tree table of data objects, built from a node factory that a subclass
 * supplies, and keeps the table selection and the view's current objects in step in both
 * directions. Every selection change passes through a vetoable selection model. When there are
 * pending local changes, leaving the row first shows a yes/no/cancel dialog, and a refusal vetoes
 * the move. Accepted changes are read back from the selected rows on the event thread and handed
 * to setObjects on a background request processor, while updateComponent works the other way by
 * expanding and selecting the current object's row. The node tree is created once, lazily, on the
 * request processor under a lock, and each tree insertion or removal re-runs updateComponent on
 * the event thread.
 */
package de.welberen.draco.tera.common.panels.treetable;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.AbstractObjectView;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.table.renderer.AlternatingOutlineCellRenderer;
import de.welberen.draco.common.table.renderer.DefaultRowHeaderRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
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
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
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

public abstract class TreeTableOverview<T extends DataObject & BaseObject> extends AbstractObjectView<T> implements TreeTableFilterTextField.FilterCallback, Destroyable {

    private static final Logger LOG = Logger.getLogger(TreeTableOverview.class.getName());
    /**
     * Property columns as pairs of property name and column header; here a single "name" column
     * titled "Name".
     */
    private String[] namesAndDisplayNames;
    /**
     * getObject keeps only row objects assignable to this class; any other row value yields null.
     */
    private final Class<? extends T> objectClazz;
    private OutlineView outlineView;
    private final InnerPanel panel;
    private String title = null;
    private String message = null;
    /**
     * Created on the first addContextMenuAction call, so no mouse listener is attached to the
     * table until an action exists.
     */
    private RowContextMenuAdapter rcma;
    /**
     * Row last chosen by selectTableRow or by the fallback in updateComponent; -1 means none yet.
     * It is used to restore a selection when the current objects are empty or invalid.
     */
    private int lastSelectedRow = -1;
    private boolean forceDisabled = false;
    /**
     * Read once; when it starts with "1.6", the navigation controller lets the selection event
     * right after a veto through unchecked.
     */
    private String javaVersion;
    /**
     * Guards the one-time creation of children in updateNodes.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Null until updateNodes first runs; once set, it keeps the root node from being created
     * again.
     */
    private Children children;    
    /**
     * Kept so destroy can detach the same listener instance it attached.
     */
    private TreeModelListener treeModelListener;
    /**
     * Lookup source for the data models, the definition panel, the delete listener and the request
     * processor.
     */
    private LookupModifiable lm;

    /**
     * Builds and configures the outline view, installs the vetoable selection model and its
     * listeners, and wraps everything in the panel. The node tree is only posted for creation
     * here, so the table starts with no rows.
     */
    public TreeTableOverview(final LookupModifiable lm, final ObjectReference<T> objectReference, final Class<? extends T> objectClazz) {
        super(objectReference);
        this.lm = lm;
        this.objectClazz = objectClazz;

        namesAndDisplayNames = new String[]{"name", "Name"};
        javaVersion = System.getProperty("java.version");
        outlineView = CommonTableUtility.createTreeTableView("ID", "#", new DefaultRowHeaderRenderer(), true);
        outlineView.setPropertyColumns(namesAndDisplayNames);
        outlineView.getOutline().getTableHeader().setResizingAllowed(true);
        
        // cell renderers for property columns and alternating rows
        outlineView.getOutline().setDefaultRenderer(Node.Property.class, new CustomOutlineCellRenderer());
        // Wraps the outline's current default Object renderer, so it has to run after the
        // Node.Property renderer and any earlier renderer setup.
        outlineView.getOutline().setDefaultRenderer(Object.class, new AlternatingOutlineCellRenderer(outlineView.getOutline().getDefaultRenderer(Object.class)));
        
        outlineView.getOutline().setFullyNonEditable(true);
        outlineView.getOutline().setBorder(null);
        outlineView.getOutline().setShowHorizontalLines(true);
        outlineView.getOutline().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Filtering changes which rows are visible, so the separate row header is laid out
                // again and repainted to match the filtered rows.
                if ("quickFilter".equals(event.getPropertyName())) {
                    outlineView.getRowHeader().invalidate();
                    outlineView.getRowHeader().repaint();
                }
            }
        });
        final TableModel model = outlineView.getOutline().getModel();
        // The listener is only attached to a DefaultOutlineModel; with any other model
        // treeModelListener stays null, and destroy makes the same check.
        if (model instanceof DefaultOutlineModel) {
            ((DefaultOutlineModel)model).addTreeModelListener(
                    treeModelListener =new TreeModelListener() {
                @Override
                public void treeNodesChanged(TreeModelEvent e) {
                }

                @Override
                public void treeNodesInserted(TreeModelEvent e) {
                    // Deferred with invokeLater so updateComponent runs on the event thread after
                    // the current model update has finished, re-applying the selection to the
                    // changed rows.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateComponent();
                        }
                    });
                }

                @Override
                public void treeNodesRemoved(TreeModelEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateComponent();
                        }
                    });
                }

                @Override
                public void treeStructureChanged(TreeModelEvent e) {
                }
            });
        }
        registerDeleteKey();
        // The vetoable model replaces the outline's own selection model, so every later selection
        // change on the table goes through it.
        final VetoableListSelectionModel vetoableSelection = new VetoableListSelectionModel();
        outlineView.getOutline().setSelectionModel(vetoableSelection);
        final VetoableChangeListener navigationController = new VetoableChangeListener() {
            // Set only after a veto under a Java version starting with "1.6"; the next call then
            // returns at once, letting exactly one change pass unchecked.
            private boolean ignoreNextEvent = false;

            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                boolean valid = true;
                boolean messageBoxShown = false;
                if (ignoreNextEvent) {
                    ignoreNextEvent = false;
                    return;
                }
                // The proposed row index from fireVetoableChange; a null value maps to -1, meaning
                // the selection is being cleared.
                final int newValue = evt.getNewValue() != null ? ((Integer) evt.getNewValue()).intValue() : -1;
                // Checks for unsaved work when the valid current object has no row in the table
                // and a row is being picked, or when the table already has a selection. Otherwise
                // the change is allowed and only the object list is refreshed afterwards.
                if ((objectReference != null && objectReference.getObject() != null && isValid(objectReference.getObject())
                        && getTableRow(objectReference.getObject()) < 0
                        && newValue != -1) || (outlineView.getOutline().getSelectionModel().getMinSelectionIndex() != -1 && outlineView.getOutline().getSelectionModel().getMaxSelectionIndex() != -1)) {
                    final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                    if (tcdm != null) {
                        // The dialog only appears when the current object or the config model
                        // reports changes at THRESHOLD_UI_LOCAL_CHANGES. The object is cast to
                        // CommitRollback, so current objects must implement it.
                        if ((objectReference != null
                                && objectReference.getObject() != null
                                && ((CommitRollback) objectReference.getObject()).isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))
                                || tcdm.isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {

                            // The definition panel and its button panel are taken from lookups and
                            // used without a null check, so both must be present whenever changes
                            // exist.
                            final AbstractDefinitionPanel defPanel = lm.getLookup().lookup(AbstractDefinitionPanel.class);
                            final DefinitionButtonPanel btnPanel = defPanel.getLookup().lookup(DefinitionButtonPanel.class);
                            valid = showEditMessage(btnPanel);
                            messageBoxShown = true;
                        }
                    }
                    if (!valid) {
                        if (javaVersion != null) {
                            if (javaVersion.startsWith("1.6")) {
                                ignoreNextEvent = true;
                            }
                        }
                        // Throwing the veto makes the selection model catch it and return without
                        // applying the change.
                        throw new PropertyVetoException("uncommitted changes", evt);
                    } else {
                        if (messageBoxShown) {
                            // Deferred so updateSelection reads the selected rows after the model
                            // has applied the change that was just accepted.
                            SwingUtilities.invokeLater(() -> updateSelection());
                        }
                    }
                } else {
                    SwingUtilities.invokeLater(() -> updateSelection());
                }
            }
        };
        // Runs before the navigation controller is attached, so this initial selection can never
        // be vetoed.
        if (outlineView.getOutline().getRowCount() > 0) {
            outlineView.getOutline().changeSelection(0, 0, false, false);
        }
        vetoableSelection.addVetoableChangeListener(navigationController);
        vetoableSelection.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final, non-adjusting event is passed on, and only while the view is
                // enabled; a disabled view does not push its selection to the objects.
                if (!e.getValueIsAdjusting()) {
                    if (outlineView.isEnabled()) {
                        SwingUtilities.invokeLater(() -> updateSelection());
                    }
                }
            }
        });
        panel = new InnerPanel();
        // The filter field receives this view as its FilterCallback, whose getQuickFilter turns
        // the typed text into a table filter.
        panel.add(new TreeTableFilterTextField(outlineView.getOutline(), this), BorderLayout.NORTH);
        outlineView.setPreferredSize(new Dimension(230, 200));   
        panel.add(outlineView, BorderLayout.CENTER);

        panel.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Gives the table view focus whenever the panel is added to a displayed hierarchy.
                outlineView.requestFocus();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
        
        // Node creation runs on the request processor after the constructor returns. Until then
        // the table is empty, and rows arriving later fire treeNodesInserted.
        TeraRequestProcessor.getDefault(lm).post(()->updateNodes());
    }
    
    /**
     * Subclasses supply the factory for the top-level nodes; updateNodes calls it once.
     */
    protected abstract ChildFactory createNodeChildren();

    public JTable getTable() {
        return outlineView.getOutline();
    }
    
    private void updateNodes() {
        try{
            lock.lock();
            if (children == null) {
                // The second argument asks for asynchronous children, so nodes are computed in the
                // background and reported to the table through tree model insertion events.
                children = Children.create(createNodeChildren(), true);
                Node rootNode = new AbstractNode(children);
                // The root goes on the panel's ExplorerManager, which the outline view displays.
                panel.getExplorerManager().setRootContext(rootNode);
            }
        }
        finally{
            lock.unlock();
        }
    }
    
    /**
     * Depth-first search through BeanNode children for the node holding the current object,
     * expanding each ancestor on the way back so the match becomes a visible row. With no current
     * object, it matches a child whose OId equals parentOid and expands it instead. Non-BeanNode
     * children are neither matched nor searched, and null comes back when nothing matches.
     */
    private Node findNode(final Node parent, final int parentOid){
        Node targetNode = null;
        // getNodes(true) asks for the complete child list, which can wait while asynchronous
        // children are still being computed.
        for(final Node node : parent.getChildren().getNodes(true)){
            if(node instanceof BeanNode){
                final AbstractData obj = ((BeanNode<?>)node).getLookup().lookup(AbstractData.class);
                if(obj.equals(getObjectReference().getObject())
                    || (getObjectReference().getObject() == null && obj.getOId() == parentOid)){
                    
                    if(getObjectReference().getObject() == null){
                        outlineView.expandNode(node);
                    }
                    
                    return node;
                }
                
                targetNode = findNode(node, parentOid);
                if(targetNode != null){
                    outlineView.expandNode(node);
                    return targetNode;
                }
            }
        }
        return targetNode;
    }
    
    @Override
    public void destroy() {
        // Detaches the tree model listener and drops the view. updateSelection checks for the null
        // view and returns early afterwards.
        if (outlineView != null) {
            final TableModel model = outlineView.getOutline().getModel();
            if (model instanceof DefaultOutlineModel) {
                ((DefaultOutlineModel)model).removeTreeModelListener(treeModelListener);
            }
            outlineView = null;
        }
    }

    /**
     * All actions share one adapter, and repeated calls add further actions to it.
     */
    public void addContextMenuAction(final Action action) {
        if (null == rcma) {
            rcma = new RowContextMenuAdapter();
            outlineView.getOutline().addMouseListener(rcma);
        }
        rcma.addAction(action);
    }

    public void setEditModeMessage(final String message) {
        this.message = message;
    }

    public void setEditModeTitle(final String title) {
        this.title = title;
    }

    @Override
    public final Component getComponent() {
        return panel;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
        // Enables or disables the panel and everything inside it, filter field included.
        ComponentUtility.enableComponentsRecursive(panel, !forceDisabled);
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }
    
    /**
     * With exactly one valid object, its path is expanded, its row is looked up and selected on
     * the event thread, and remembered. If no row is found the selection is cleared. With
     * several objects nothing changes. With none, or with one invalid object, a fallback row is
     * selected, but only when called off the event thread.
     */
    @Override
    public void updateComponent() {
        final Collection<T> objects = getObjects();
        boolean select = false;
        if (objects != null && !objects.isEmpty()) {
            if (objects.size() == 1) {
                
                // Expands the path to the current object so its row exists in the table before
                // getTableRow scans the rows.
                findNode(panel.getExplorerManager().getRootContext(), -1);
                
                final T object = objects.iterator().next();
                if (object != null && isValid(object)) {
                    // The row scan and selection touch Swing state, so off the event thread they
                    // run through invokeAndWait, which blocks the caller until they finish.
                    if(!SwingUtilities.isEventDispatchThread()){
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    selectTableRow(getTableRow(object));
                                }
                            });
                        } catch (final InterruptedException | InvocationTargetException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } 
                    else {
                        selectTableRow(getTableRow(object));
                    }
                }
                else {
                    // A single null or invalid object falls through to the fallback selection
                    // below.
                    select = true;
                }
            }
        }
        else {
            select = true;
        }
        if (select) {
            // keep global selection valid
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            // Example: if lastSelectedRow is 5 and only 3 rows remain, row 2, the
                            // last, is selected and lastSelectedRow stays 5. If lastSelectedRow is
                            // -1 and there are 3 rows, row 0 is selected and remembered.
                            if (lastSelectedRow > -1 && lastSelectedRow < outlineView.getOutline().getRowCount()) {
                                outlineView.getOutline().changeSelection(lastSelectedRow, 0, false, false);
                            } else if (lastSelectedRow > -1 && outlineView.getOutline().getRowCount() > 0) {
                                outlineView.getOutline().changeSelection(outlineView.getOutline().getRowCount() - 1, 0, false, false);
                            } else if (outlineView.getOutline().getRowCount() > 0) {
                                lastSelectedRow = 0;
                                outlineView.getOutline().changeSelection(0, 0, false, false);
                            }
                        }
                    });
                } catch (final InterruptedException | InvocationTargetException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }
    }

    private void updateSelection() {
        // Collects the objects behind the selected rows, then calls setObjects with them unless
        // none remain. Selecting only rows without a matching object therefore leaves the current
        // objects unchanged.
        final List<T> objects = new ArrayList<>();

        if(outlineView == null || outlineView.getOutline() == null) {
            return;
        }
        
        for (final int row : outlineView.getOutline().getSelectedRows()) {
            objects.add(getObject(row));
        }
        // Removing nulls and calling setObjects happen on the request processor, off the event
        // thread.
        TeraRequestProcessor.getDefault(lm).post(() -> {
            Iterator iter = objects.iterator();
            while (iter.hasNext()) {
                final Object obj = iter.next();
                if (obj == null) {
                    iter.remove();
                }
            }
            if (!objects.isEmpty()) {
                setObjects(objects);
            }
        });
    }
    
    /**
     * Maps a table row to its object, or null if the row is out of range, is not a BeanNode, has
     * no AbstractData, or is not of objectClazz. Example: with 4 rows, row 4 fails the range check
     * and yields null.
     */
    private T getObject(final int row) {
        T object = null;
        try {
            final AtomicReference<Object> obj = new AtomicReference<>();
            if(!SwingUtilities.isEventDispatchThread()){
                // Off the event thread, the cell in column -1 is read inside invokeAndWait, and
                // that value goes through the same type check below.
                SwingUtilities.invokeAndWait(()->{
                    final int rowCount = outlineView.getOutline().getRowCount();
                    if (row >= 0 && rowCount > 0 && row < rowCount) {
                        obj.set(outlineView.getOutline().getValueAt(row, -1));
                    } else {
                        obj.set(null);
                    }
                });
            }
            else {
                final int rowCount = outlineView.getOutline().getRowCount();
                if (row >= 0 && rowCount > 0 && row < rowCount) {
                    final Node node = Visualizer.findNode(outlineView.getOutline().getValueAt(row, 0));
                    if(node instanceof BeanNode) {
                        final AbstractData data = node.getLookup().lookup(AbstractData.class);
                        obj.set(data);
                    }
                    
                } else {
                    obj.set(null);
                }
            }
            // Filters out data of other subclasses; a row holding a different AbstractData type
            // yields null.
            if (null != obj.get() && objectClazz.isAssignableFrom(obj.get().getClass())) {
                object = objectClazz.cast(obj.get());
            }
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        return object;
    }

    /**
     * Linear scan over the rows currently in the table, comparing with equals. An object under a
     * collapsed parent, or filtered out, has no row and gives -1.
     */
    private int getTableRow(final T obj) {
        if (null == obj) {
            return -1;
        }
        
        final int rowCount = outlineView.getOutline().getRowCount();
        for (int row = 0; row < rowCount; row++) {
            Object rowObj = null;
            final Node node = Visualizer.findNode(outlineView.getOutline().getValueAt(row, 0));
            if(node instanceof BeanNode) {
                rowObj = node.getLookup().lookup(AbstractData.class);
            }
            if (obj.equals(rowObj)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * A negative row clears the selection but leaves lastSelectedRow at its previous value.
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
     * Default validity test, which subclasses may override: a positive id and a non-empty name.
     * The navigation controller and updateComponent both rely on it.
     */
    protected boolean isValid(final T obj) {
        if (null == obj) {
            return false;
        }
        return obj.getId() > 0 && !obj.getName().isEmpty();
    }

    /**
     * Yes applies the changes and allows the move only if the form is then valid. No cancels the
     * changes and allows it. Cancel or closing the dialog returns false, which vetoes the move.
     * The message and title come from the setters and are null if never set.
     */
    private boolean showEditMessage(final DefinitionButtonPanel btnPanel) {
        boolean retValue = false;
        final AtomicInteger state = new AtomicInteger(-1);

        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                message, title,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE));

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

    @Override
    public abstract QuickFilter getQuickFilter(String filterText);

    /**
     * WHEN_IN_FOCUSED_WINDOW lets Delete trigger while any component of the window has focus, not
     * just the table.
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
                boolean enabled  = true;
                // With a TeraSwitchDataModel in the lookup, deletion also needs an enabled
                // ConfigModeFeature; without that model, deletion is always allowed.
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                    enabled = configModeFeature != null && configModeFeature.isEnabled();
                }
                if (enabled) {
                    AbstractDefinitionAssignment.DeleteActionListener deleteListener = lm.getLookup().lookup(AbstractDefinitionAssignment.DeleteActionListener.class);
                    if (deleteListener != null) {
                        // The delete listener is called with a null event, so it must not depend
                        // on the event.
                        deleteListener.actionPerformed(null);
                    }
                }
            }
        });
    }

    /**
     * Selection model that asks vetoable listeners before changing the selection. A vetoed change
     * is dropped silently, and until a listener is added it behaves as a plain multiple-interval
     * model.
     */
    private class VetoableListSelectionModel extends DefaultListSelectionModel {

        private VetoableChangeSupport vetoableChangeSupport;

        public VetoableListSelectionModel() {
            super();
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
         * Fires a "selectedIndex" change from the old to the new index. VetoableChangeSupport
         * fires nothing when both are equal, so a change that keeps the same index is never
         * checked.
         */
        private void fireVetoableChange(int oldSelectionIndex, int newSelectionIndex) throws PropertyVetoException {
            if (!isVetoable()) {
                return;
            }

            vetoableChangeSupport.fireVetoableChange("selectedIndex",
                    oldSelectionIndex,
                    newSelectionIndex);
        }

        private boolean isVetoable() {
            if (vetoableChangeSupport == null) {
                return false;
            }

            // hasListeners(null) counts only listeners added without a property name, which is how
            // addVetoableChangeListener registers them.
            return vetoableChangeSupport.hasListeners(null);
        }

        /**
         * The lead move is checked and applied directly on the calling thread.
         */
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

        /**
         * Skips the call entirely if the selection is empty or either index is -1. The veto check
         * runs only when the removed range covers the lowest selected index, with -1 as the new
         * value. Example: with rows 2 to 6 selected, removing 0 to 3 is checked, while removing 4
         * to 5 is not.
         */
        @Override
        public void removeSelectionInterval(int index0, int index1) {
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
            int clearMin = Math.min(index0, index1);
            int clearMax = Math.max(index0, index1);
            return (getMinSelectionIndex() >= clearMin) && (getMinSelectionIndex() <= clearMax);
        }

        private boolean invalidRange(int index0, int index1) {
            if (index0 == -1 || index1 == -1) {
                return true;
            }
            return false;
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

        /**
         * The proposed value is index0 as given, not the lower of the two indexes. Example: if row
         * 3 is the lowest selected and setSelectionInterval(3, 5) is called, old and new are
         * equal, so nothing is checked.
         */
        @Override
        public void setSelectionInterval(int index0, int index1) {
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

    /**
     * OutlineView finds its ExplorerManager through an enclosing ExplorerManager.Provider, so the
     * view has to sit inside this panel. updateNodes sets the root context on this manager.
     */
    private final class InnerPanel extends JPanel implements ExplorerManager.Provider {

        private final ExplorerManager manager = new ExplorerManager();

        public InnerPanel() {
            super(new BorderLayout());
        }

        @Override
        public ExplorerManager getExplorerManager() {
            return manager;
        }
    }
}
