/*
 * A two-list picker for a Serializable element type: the nested Model keeps a set of all objects
 * and a subset that is assigned, and the available objects are always derived as all minus
 * assigned. Callers plug in two View implementations, one per side, and the panel places their
 * components in scroll panes left and right of a column of four move buttons. Buttons and key
 * bindings compute a new assigned set and hand it to the model. The model fires a ModelEvent only
 * when a set really changed, and the panel's single listener then pushes fresh data into both
 * views and updates the move-all buttons. The views must be set through setViewAssigned and
 * setViewAvailable before the panel can show anything or enable the move-selected buttons.
 */
package de.welberen.draco.common.panel.assign;

import de.welberen.draco.common.button.ForceDisableButton;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.TableCorner;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * A panel used for assigning available objects to a group.
 * Available objects are shown in the "available" group, the other ones in the "assigned" group.
 * The caller has to provide collections containing all available objects as well as a collection containing the used
 * objects. The <CODE>AssignmentPanel</CODE> shows the intersection of both collections in the "assigned" group and the
 * remaining objects in the "available" group.
 * User can move objects from the available group to the assigned one and vise versa by using a couple of buttons.
 */
public class AssignmentPanel<T extends Serializable> extends JPanel {

    /**
     * Also used by the static Model class to log listeners that throw while being notified.
     */
    private static final Logger LOG = Logger.getLogger(AssignmentPanel.class.getName());
    /**
     * Created once per panel and never replaced, so listeners and callers holding it stay valid
     * for the panel's lifetime.
     */
    private final Model<T> model;
    /**
     * Kept so the listener can be detached from the old view's selection model when
     * setViewAssigned replaces the view.
     */
    private ListSelectionListener selListenerAssigned = null;
    private ListSelectionListener selListenerAvailable;
    
    /**
     * Null until a caller sets a view; every use below checks for null or runs only after a view
     * is set.
     */
    private View<T> viewAssigned = null;
    private View<T> viewAvailable = null;
    
    /**
     * Decides in setViewAssigned and setViewAvailable whether the side's caption goes into the
     * table header or stays a separate label, so it must be set before the views.
     */
    private boolean labelInHeaderEnabled;

    private ForceDisableButton jButtonAllowAll;
    private ForceDisableButton jButtonAllowSelected;
    private ForceDisableButton jButtonDenyAll;
    private ForceDisableButton jButtonDenySelected;
    private JLabel jLabelAssigned;
    private JLabel jLabelAvailable;
    private JPanel jPanelAssignmentButtons;
    private ExtScrollPane scrollPaneAssigned;
    private ExtScrollPane scrollPaneAvailable;

    /**
     * Creates new form <CODE>AssignmentPanel</CODE>.
     */
    public AssignmentPanel() {
        // The model must exist before initComponents and the listener below; it is final and built
        // here, not in a field initializer.
        model = new Model<>();        
        // Creates the buttons, so it must run before the listener and actions below touch them.
        initComponents();
        labelInHeaderEnabled = false;
        // One listener handles every event type: each change reloads both views from the model,
        // whatever set changed.
        model.addModelListener(new ModelListener<T>() {

            @Override
            public void modelChanged(ModelEvent<T> modelEvent) {
                Collection<T> assignedObjects = model.getAssignedObjects();
                Collection<T> availableObjects = model.getAvailableObjects();
                if (null != getViewAssigned()) {
                    getViewAssigned().setData(assignedObjects);
                }
                if (null != getViewAvailable()) {
                    getViewAvailable().setData(availableObjects);
                }
                // Move-all buttons follow the model's contents; the move-selected buttons are
                // driven separately by the selection listeners.
                jButtonDenyAll.setEnabled(!assignedObjects.isEmpty());
                jButtonAllowAll.setEnabled(!availableObjects.isEmpty());
            }            
        });
        // Move-all buttons use plain listeners, while move-selected buttons get Action objects,
        // which the key bindings in the view setters also reuse.
        jButtonAllowAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                performActionAddAll(ae);
            }            
        });
        jButtonAllowSelected.setAction(new AddSelectedAction());
        jButtonDenyAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                performActionRemoveAll(ae);
            }            
        });
        jButtonDenySelected.setAction(new RemoveSelectedAction());
        // All four start disabled because the model starts with empty sets and no view exists yet,
        // so no event has set them.
        jButtonAllowAll.setEnabled(false);
        jButtonAllowSelected.setEnabled(false);
        jButtonDenyAll.setEnabled(false);
        jButtonDenySelected.setEnabled(false);
    }        
    
    @Override
    public void addNotify() {
        super.addNotify();
        // removeNotify empties the views but keeps the model, so a panel shown again shows the
        // model's objects again.
        if (viewAssigned != null) {
            viewAssigned.setData(model.getAssignedObjects());
        }
        if (viewAvailable != null) {
            viewAvailable.setData(model.getAvailableObjects());
        }
    }

    @Override
    public void removeNotify() {
        // Empties both views. The model keeps its sets, as callers read the assignment after the
        // dialog holding the panel has closed.
        super.removeNotify();
        // Each view is emptied through its own destroy method; the references stay, so addNotify
        // can reload them when the panel is shown again.
        if(viewAssigned != null){
            viewAssigned.destroy();
        }
        if(viewAvailable != null){
            viewAvailable.destroy();
        }
    }

    protected void performActionAddAll(ActionEvent ae) {
        // Assigns every object; the model keeps its own copy, so passing the read-only view of
        // allObjects is enough.
        getModel().setAssignedObjects(getModel().getAllObjects());
    }            

    protected void performActionAddSelected(ActionEvent ae) {
        // getAssignedObjects returns a read-only set, so a modifiable copy is built before adding
        // the selection.
        Collection<T> newAssigned = new HashSet<>(getModel().getAssignedObjects());
        // Example: assigned {a} with b and c selected on the available side gives {a, b, c}; the
        // model then drops anything not in its set of all objects.
        newAssigned.addAll(getViewAvailable().getSelectedItems());
        getModel().setAssignedObjects(newAssigned);
        getViewAvailable();
    }

    protected void performActionRemoveAll(ActionEvent ae) {
        // An empty collection makes the model store its shared empty set and fire ASSIGNED only if
        // something was assigned before.
        getModel().setAssignedObjects(Collections.<T>emptyList());
    }            

    protected void performActionRemoveSelected(ActionEvent ae) {
        // Same copy-then-change pattern as adding; removing items that are not assigned has no
        // effect.
        Collection<T> newAssigned = new HashSet<>(getModel().getAssignedObjects());
        newAssigned.removeAll(getViewAssigned().getSelectedItems());
        getModel().setAssignedObjects(newAssigned);
    }
    
    private void initComponents() {
        jLabelAvailable = new JLabel();
        jPanelAssignmentButtons = new JPanel();
        jButtonAllowAll = new ForceDisableButton();
        jButtonAllowSelected = new ForceDisableButton();
        jButtonDenySelected = new ForceDisableButton();
        jButtonDenyAll = new ForceDisableButton();
        jLabelAssigned = new JLabel();
        scrollPaneAvailable = new ExtScrollPane();
        scrollPaneAssigned = new ExtScrollPane();

        // Column 0 holds the available side, column 1 the buttons, column 2 the assigned side;
        // captions sit in row 0.
        setLayout(new GridBagLayout());

        jLabelAvailable.setText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jLabelAvailable.text")); // NOI18N
        jLabelAvailable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(jLabelAvailable, new GridBagConstraints());

        jPanelAssignmentButtons.setLayout(new GridBagLayout());

        jButtonAllowAll.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_forward.png", false));
        jButtonAllowAll.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonAllowAll.toolTipText"));
        // Buttons are stacked in rows 0 to 3 of their own panel; the 15-pixel insets after the
        // second and before the third button split the add pair from the remove pair.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelAssignmentButtons.add(jButtonAllowAll, gbcb.build());

        jButtonAllowSelected.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_next.png", false));
        jButtonAllowSelected.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonAllowSelected.toolTipText"));
        gbcb = new GridBagConstraintsBuilder(0, 1).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 15, 0));
        jPanelAssignmentButtons.add(jButtonAllowSelected, gbcb.build());

        jButtonDenySelected.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_previous.png", false));
        jButtonDenySelected.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonDenySelected.toolTipText"));
        gbcb = new GridBagConstraintsBuilder(0, 2).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(15, 0, 5, 0));
        jPanelAssignmentButtons.add(jButtonDenySelected, gbcb.build());

        jButtonDenyAll.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_backward.png", false));
        jButtonDenyAll.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonDenyAll.toolTipText"));
        gbcb = new GridBagConstraintsBuilder(0, 3).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelAssignmentButtons.add(jButtonDenyAll, gbcb.build());

        // Row and height come from overridable hooks so a subclass can add rows to the grid; by
        // default the buttons span rows 1 to 3 beside both views.
        gbcb = new GridBagConstraintsBuilder(1, getButtonPanelGridY()).gridheight(getButtonPanelGridHeight()).fill(GridBagConstraints.VERTICAL).insets(new Insets(0, 5, 0, 5));
        add(jPanelAssignmentButtons, gbcb.build());

        jLabelAssigned.setText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jLabelAssigned.text")); // NOI18N
        jLabelAssigned.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        gbcb = new GridBagConstraintsBuilder(2, 0);
        add(jLabelAssigned, gbcb.build());

        scrollPaneAvailable.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Both scroll panes take all extra width and height equally through weight 1.0, so the two
        // sides grow together when the panel is resized.
        gbcb = new GridBagConstraintsBuilder(0, getViewAvailableGridY()).gridheight(getViewAvailableGridHeight()).fill(GridBagConstraints.BOTH).weightx(1.0).weighty(1.0).insets(new Insets(0, 0, 0, 2));

        add(scrollPaneAvailable, gbcb.build());

        scrollPaneAssigned.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        gbcb = new GridBagConstraintsBuilder(2, getViewAssignedGridY()).gridheight(getViewAssignedGridHeight()).fill(GridBagConstraints.BOTH).weightx(1.0).weighty(1.0).insets(new Insets(0, 2, 0, 0));
        add(scrollPaneAssigned, gbcb.build());
    }                             
    
    public final Model<T> getModel() {
        return model;
    }

    /**
     * Layout hooks read once during construction by initComponents; overriding them changes where
     * the scroll panes and button column sit, with no effect after construction.
     */
    protected int getViewAvailableGridHeight() {
        return 3;
    }

    protected int getViewAvailableGridY() {
        return 1;
    }

    protected int getButtonPanelGridHeight() {
        return 3;
    }

    protected int getButtonPanelGridY() {
        return 1;
    }
    
    protected int getViewAssignedGridHeight() {
        return 3;
    }

    protected int getViewAssignedGridY() {
        return 1;
    }
    
    /**
     * By default returns the pane's current policy, so reapplying it in setViewAvailable leaves
     * the policy unchanged unless a subclass overrides this.
     */
    protected int getAvailableViewHorizontalScrollBarPolicy() {
        return scrollPaneAvailable.getHorizontalScrollBarPolicy();
    }

    protected int getAssignedViewHorizontalScrollBarPolicy() {
        return scrollPaneAssigned.getHorizontalScrollBarPolicy();
    }

    public final View<T> getViewAssigned() {
        return viewAssigned;
    }

    public final View<T> getViewAvailable() {
        return viewAvailable;
    }
    
    public JButton getAllowAllButton(){
        return jButtonAllowAll;
    }
    
    public JButton getAllowSelectedAllButton(){
        return jButtonAllowSelected;
    }
    
    public JButton getDenyAllButton(){
        return jButtonDenyAll;
    }
    
    public JButton getDenySelectedAllButton(){
        return jButtonDenySelected;
    }

    /**
     * Row headers are off by default; a subclass returns true to get one, and it is built only
     * when the view's component is a JTable.
     */
    protected boolean isAssignedRowHeaderVisible() {
        return false;
    }
    
    protected boolean isAvailableRowHeaderVisible() {
        return false;
    }
        
    
    /**
     * A null or empty text hides the label and keeps the old text; any other text shows the label
     * with that text.
     */
    public final void setTextAssigned(String text) {
        jLabelAssigned.setVisible(null != text && !text.isEmpty());
        if (jLabelAssigned.isVisible()) {
            jLabelAssigned.setText(text);
        }
    }
    
    public final void setTextAvailable(String text) {
        jLabelAvailable.setVisible(null != text && !text.isEmpty());
        if (jLabelAvailable.isVisible()) {
            jLabelAvailable.setText(text);
        }
    }         
    
    /**
     * Called from setViewAssigned after the new view is stored, so it reads that view's selection
     * model; a subclass may return a different listener.
     */
    protected ListSelectionListener createAssignedSelectionEnabledListener() {
        return new SelectionEnabledListener(viewAssigned.getSelectionModel(), jButtonDenySelected);
    }

    protected ListSelectionListener createAvailableSelectionEnabledListener() {
        return new SelectionEnabledListener(viewAvailable.getSelectionModel(), jButtonAllowSelected);
    }
    
    
    /**
     * The old view's selection listener is removed first, so a replaced view can no longer enable
     * or disable the remove-selected button.
     */
    public final void setViewAssigned(View<T> view) {
        if (null != viewAssigned && null != selListenerAssigned) {
            viewAssigned.getSelectionModel().removeListSelectionListener(selListenerAssigned);
            selListenerAssigned = null;
        }
        viewAssigned = view;
        if (null != viewAssigned) {
            // Row header, corner and scroll bar policy are set only for tables and only when the
            // subclass hook asks for them.
            if(isAssignedRowHeaderVisible() && viewAssigned.getComponent() instanceof JTable){
                scrollPaneAssigned.setRowHeaderView(createRowHeader((JTable)viewAssigned.getComponent()));
                scrollPaneAssigned.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new TableCorner());
                scrollPaneAssigned.setHorizontalScrollBarPolicy(getAssignedViewHorizontalScrollBarPolicy());
            }
            // With labels in the header the caption text is copied into the table header at this
            // moment; later setTextAssigned calls change only the separate label.
            if (labelInHeaderEnabled) {
                addViewToScrollPane(viewAssigned, scrollPaneAssigned, jLabelAssigned.getText());
            } else {
                scrollPaneAssigned.setViewportView(viewAssigned.getComponent());
            }
            selListenerAssigned = createAssignedSelectionEnabledListener();
            viewAssigned.getSelectionModel().addListSelectionListener(selListenerAssigned);
            
            // Pressing R anywhere inside the assigned scroll pane while it holds focus runs a new
            // RemoveSelectedAction; a later call overwrites the same map entry.
            final InputMap inputMap = scrollPaneAssigned.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), RemoveSelectedAction.ID);
            scrollPaneAssigned.getActionMap().put(RemoveSelectedAction.ID, new RemoveSelectedAction());
        }
    }

    public final void setViewAvailable(View<T> view) {
        if (null != viewAvailable && null != selListenerAvailable) {
            viewAvailable.getSelectionModel().removeListSelectionListener(selListenerAvailable);
            selListenerAvailable = null;
        }
        viewAvailable = view;
        if (null != viewAvailable) {
            // Mirrors setViewAssigned for the left side, binding the A key to AddSelectedAction
            // instead.
            if(isAvailableRowHeaderVisible() && viewAvailable.getComponent() instanceof JTable){
                scrollPaneAvailable.setRowHeaderView(createRowHeader((JTable)viewAvailable.getComponent()));
                scrollPaneAvailable.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new TableCorner());
                scrollPaneAvailable.setHorizontalScrollBarPolicy(getAvailableViewHorizontalScrollBarPolicy());
            }
            if(labelInHeaderEnabled){
                addViewToScrollPane(viewAvailable, scrollPaneAvailable, jLabelAvailable.getText());
            }else{
                scrollPaneAvailable.setViewportView(viewAvailable.getComponent());
            }
            selListenerAvailable = createAvailableSelectionEnabledListener();
            viewAvailable.getSelectionModel().addListSelectionListener(selListenerAvailable);
            
            final InputMap inputMap = scrollPaneAvailable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), AddSelectedAction.ID);
            scrollPaneAvailable.getActionMap().put(AddSelectedAction.ID, new AddSelectedAction());
        }
    }
    
    /**
     * Enabling takes the separate labels out of the grid; it affects only views set afterwards,
     * and passing false does not put the labels back.
     */
    public void setLabelInHeaderEnabled(boolean enabled){
        labelInHeaderEnabled = enabled;
        if(labelInHeaderEnabled){
            remove(jLabelAvailable);
            remove(jLabelAssigned);
            revalidate();
        }
    }

    /**
     * For a JTable, builds a column header that stacks a caption panel on top of the table's own
     * header, laid out by the project's table header layouts.
     */
    private void addViewToScrollPane(View<T> view, JScrollPane pane, String labelText){
        final Component comp = view.getComponent();
        if(comp instanceof JTable){
            JTable table = (JTable)comp;
            JTableHeader th = table.getTableHeader();
            // The caption panel's layout is tied to the table header so the label can be placed in
            // line with the columns.
            JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));
            JLabel label = new JLabel(labelText);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            labelPanel.add(label, new TableHeaderAdapterLayout.Constraints(0, 2));
            JPanel headerPanel = new JPanel(new TableHeaderContainerLayout());
            headerPanel.add(labelPanel, BorderLayout.CENTER);
            headerPanel.add(th, BorderLayout.PAGE_END);
            pane.setViewportView(comp);
            pane.setColumnHeaderView(headerPanel);
            // The caption panel is revalidated on every column add, removal, move or margin change
            // so it tracks the current column widths; selection changes do not affect layout.
            table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
                @Override public void columnAdded(TableColumnModelEvent e) {labelPanel.revalidate();}
                @Override public void columnRemoved(TableColumnModelEvent e) {labelPanel.revalidate();}
                @Override public void columnMoved(TableColumnModelEvent e) {labelPanel.revalidate();}
                @Override public void columnMarginChanged(ChangeEvent e) {labelPanel.revalidate();}
                @Override public void columnSelectionChanged(ListSelectionEvent e) {}
            });
        }else{// fallback
            pane.setViewportView(comp);
        }
    }
    
    private DefaultRowHeader createRowHeader(JTable table){
        // updateUI reapplies grid and font, because a look-and-feel update would otherwise reset
        // them to defaults.
        final DefaultRowHeader rowHeader = new DefaultRowHeader(table){
            
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontNormal"));
            }
            
        };
        rowHeader.setGridColor(Color.LIGHT_GRAY);
        rowHeader.setShowGrid(true);
        // Row height is set only here, not in updateUI, so it is applied once at creation.
        rowHeader.setRowHeight(25);
        rowHeader.setFont(UIManager.getFont("TableFontNormal"));
        return rowHeader;
    }

    /**
     * Interface for data views.
     * @param <T> the type of the listed data objects
     */
    public interface View<T> {
        /**
         * Used by the panel in this order: getComponent when placed, getSelectionModel for button
         * enabling and selection listeners, setData on each model change and on addNotify,
         * getSelectedItems and selectRow by the move actions, destroy on removeNotify.
         */
        Component getComponent();
        void setData(Collection<T> data);                
        Collection<T> getSelectedItems();                        
        void selectRow(int row);                   
        void setSortEnabled(boolean sortingEnabled);  
        ListSelectionModel getSelectionModel(); 
        void destroy();
    }

    public static final class Model<T extends Serializable> implements Serializable {


        /**
         * Fields start as the shared immutable empty set and are replaced, never changed in place,
         * by the setters.
         */
        private Set<T> allObjects = Collections.emptySet();
        private Set<T> assignedObjects = Collections.emptySet();
        /**
         * Created lazily on the first listener and reset to null when the last is removed, so an
         * unlistened model carries no list.
         */
        private EventListenerList listenerList = null;

        public Model() {
        }

        public final void addModelListener(ModelListener<T> modelListener) {
            // Listener changes and event firing lock on the model itself, so they cannot
            // interleave between threads.
            synchronized(this) {
                if (null == modelListener)
                    return;

                if (null == listenerList) {
                    listenerList = new EventListenerList();
                    listenerList.add(ModelListener.class, modelListener);
                } else {
                    // Remove then add keeps one registration per listener; registering the same
                    // listener twice moves it to the end of the list.
                    listenerList.remove(ModelListener.class, modelListener);
                    listenerList.add(ModelListener.class, modelListener);
                }
            }
        }

        public final void removeModelListener(ModelListener<T> modelListener) {
            synchronized(this) {
                if (null == modelListener)
                    return;

                if (null != listenerList) {
                    listenerList.remove(ModelListener.class, modelListener);

                    if (0 == listenerList.getListenerCount())
                        listenerList = null;
                }
            }
        }

        private void fireModelEvent(ModelEvent.Type type, Collection<T> oldValue, Collection<T> newValue) {
            synchronized(this) {
                // Returns without notifying when the old and new sets have the same size and the
                // old contains the new, so setters that change nothing fire no event.
                if (null == type || null == listenerList || oldValue.size() == newValue.size() && oldValue.containsAll(newValue)) {
                    return;
                }

                final ModelListener<T>[] modelListeners = listenerList.getListeners(ModelListener.class);                
                // The event carries only the old value; listeners read the new state back from the
                // model, which has already been updated before this call.
                final ModelEvent<T> event = new ModelEvent<>(this, type, oldValue);

                for (ModelListener<T> modelListener : modelListeners) {
                    // Each listener is called in its own try so one that throws cannot stop the
                    // rest; listeners run while the model's lock is held.
                    try {
                        modelListener.modelChanged(event);
                    } catch (Throwable throwable) {
                        LOG.log(Level.SEVERE, "Error notifying ModelListener.", throwable);
                    }
                }
            }
        }

        /**
         * Returns a read-only view of the current set, not a copy, so it reflects later changes
         * only until a setter replaces the field.
         */
        public final Collection<T> getAllObjects() {
            return Collections.unmodifiableSet(allObjects);
        }
        
        public final Collection<T> getAssignedObjects() {
            return Collections.unmodifiableSet(assignedObjects);
        }
        
        /**
         * Computed fresh each call as all minus assigned, and the returned set is a modifiable
         * copy the caller may change.
         */
        public final Collection<T> getAvailableObjects() {
            final Collection<T> availableObjects = new HashSet<>(allObjects);
            availableObjects.removeAll(assignedObjects);
            return availableObjects;
        }
        
        public final void setAllObjects(Collection<T> objects) {
            // Keeps the old set object for the event; this is safe because the field is replaced
            // below rather than changed.
            final Set<T> oldAll = allObjects;
            if (null == objects || objects.isEmpty()) {
                allObjects = Collections.emptySet();
            } else {
                allObjects = new HashSet<>(objects);
            }
            fireModelEvent(ModelEvent.Type.ALL, oldAll, allObjects);
            // Passing the current assigned set through the setter drops objects no longer in the
            // new set of all. Example: all {a,b,c}, assigned {b,c}, new all {a,b} fires ALL, then
            // ASSIGNED leaving {b}.
            setAssignedObjects(assignedObjects); // verify assigned objects
            // Recomputes assigned as all minus available, which here gives the same set, so
            // normally this fires nothing.
            setAvailableObjects(getAvailableObjects()); // verify available objects
        }
        
        public final void setAvailableObjects(Collection<T> objects) {
            // The model keeps only all and assigned, so setting the available side is done by
            // computing the assigned set that leaves exactly these objects available.
            final Set<T> oldAvailable = new HashSet<>(getAvailableObjects());
            final Set<T> newAssigned = new HashSet<>(getAllObjects());
            // Null or empty input means nothing is available, so every object becomes assigned;
            // objects not in the set of all are ignored by removeAll.
            if (null != objects && !objects.isEmpty()) {
                newAssigned.removeAll(objects);
            }
            // Assigned is updated first, so when AVAILABLE fires the new available set can be read
            // back from the model.
            setAssignedObjects(newAssigned);
            fireModelEvent(ModelEvent.Type.AVAILABLE, oldAvailable, getAvailableObjects());
        }
        
        public final void setAssignedObjects(Collection<T> objects) {
            final Set<T> oldAssigned = assignedObjects;
            if (null == objects || objects.isEmpty()) {
                assignedObjects = Collections.emptySet();
            } else {
                // Copied so the caller's collection is not kept, then cut to objects present in
                // the set of all. Example: all {a,b}, input {b,x} stores {b}.
                assignedObjects = new HashSet<>(objects);
                assignedObjects.retainAll(allObjects);
                // An intersection that comes out empty is replaced by the shared empty set,
                // matching the empty-input case.
                if (assignedObjects.isEmpty()) {
                    assignedObjects = Collections.emptySet();
                }
            }
            fireModelEvent(ModelEvent.Type.ASSIGNED, oldAssigned, getAssignedObjects());
        }

        public void destroy() {
            if(allObjects != null){
                allObjects.clear();
            }
            if(assignedObjects != null){
                assignedObjects.clear();
            }
        }
    }

    public interface ModelListener<T extends Serializable> extends EventListener {

        void modelChanged(AssignmentPanel.ModelEvent<T> modelEvent);
    }

    /**
     * The event source is the model; getModel returns the same object with its generic type.
     */
    public static final class ModelEvent<T extends Serializable> extends EventObject {

        public enum Type {
            ALL,ASSIGNED,AVAILABLE
        }
        private final Model<T> model;
        private final Type type;
        private final Collection<T> oldValue;

        public ModelEvent(Model<T> model, Type type, Collection<T> oldValue) {
            super(model);
            this.model = model;
            this.type = type;
            // Wrapped read-only so listeners cannot change the set that was replaced.
            this.oldValue = Collections.unmodifiableCollection(oldValue);
        }

        public Model<T> getModel() {
            return model;
        }

        public Collection<T> getOldValue() {
            return oldValue;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * Enables its button whenever the watched selection model has at least one selected row and
     * disables it when the selection becomes empty.
     */
    private static final class SelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;
        private final AbstractButton abstractButton;

        public SelectionEnabledListener(ListSelectionModel selectionModel, AbstractButton abstractButton) {
            this.selectionModel = selectionModel;
            this.abstractButton = abstractButton;
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            abstractButton.setEnabled(!selectionModel.isSelectionEmpty());
        }    
    }

    public final class AddSelectedAction extends AbstractAction {

        /**
         * Used both as the action command and as the key in the scroll pane's action map bound to
         * the A key.
         */
        public static final String ID = "AddSelectedAction.name";

        public AddSelectedAction() {
            super("", ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_next.png", false));
            putValue(ACTION_COMMAND_KEY, ID);
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(AddSelectedAction.class, "AssignmentPanel.jButtonAllowSelected.toolTipText"));
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The lowest selected row is read before the move, because the move replaces the
            // view's data and its selection.
            int rowIndex = getViewAvailable().getSelectionModel().getMinSelectionIndex();
            performActionAddSelected(ae);
            // Selects the row above the first moved one, or row 0 when it was row 0 or nothing was
            // selected. Example: row 3 moved gives row 2; index -1 gives row 0.
            getViewAvailable().selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }
    }

    public final class RemoveSelectedAction extends AbstractAction {
        
        /**
         * Used both as the action command and as the key in the scroll pane's action map bound to
         * the R key.
         */
        public static final String ID = "RemoveSelectedAction.name";

        public RemoveSelectedAction() {
            super("", ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_previous.png", false));
            putValue(ACTION_COMMAND_KEY, ID);
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(RemoveSelectedAction.class, "AssignmentPanel.jButtonDenySelected.toolTipText"));
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            int rowIndex = getViewAssigned().getSelectionModel().getMinSelectionIndex();
            performActionRemoveSelected(ae);
            // Selects the same index the first removed row had, so the row that moved up into its
            // place becomes selected; with no selection the index is -1 and is passed on as it is.
            getViewAssigned().selectRow(rowIndex);
        }
    }
}
