package de.welberen.draco.common.ui.panel.assign;

import de.welberen.draco.common.ui.button.ForceDisableButton;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.TableCorner;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.theme.ImageIconLoader;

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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;

import org.openide.util.NbBundle;

public class AssignmentPanel<T extends Serializable> extends javax.swing.JPanel {
    private static final Logger LOG = Logger.getLogger(AssignmentPanel.class.getName());
    private final Model<T>                                                model;
    private ListSelectionListener                                         selListenerAssigned  = null;
    private ListSelectionListener                                         selListenerAvailable = null;
    private View<T>                                                       viewAssigned         = null;
    private View<T>                                                       viewAvailable        = null;
    private boolean labelInHeaderEnabled;

    public AssignmentPanel() {
        model = new Model<>();
        initComponents();
        labelInHeaderEnabled = false;
        model.addModelListener(new ModelListener<T>() {
            @Override
            public void modelChanged(final ModelEvent<T> evt) {
                final Collection<T> assignedObjects = model.getAssignedObjects();
                final Collection<T> availableObjects = model.getAvailableObjects();

                if (null != AssignmentPanel.this.getViewAssigned()) {
                    AssignmentPanel.this.getViewAssigned().setData(assignedObjects);
                }
                if (null != AssignmentPanel.this.getViewAvailable()) {
                    AssignmentPanel.this.getViewAvailable().setData(availableObjects);
                }

                // The "all" buttons follow the content: deny-all is enabled only when something is
                // assigned, and allow-all only when something is available.
                jButtonDenyAll.setEnabled(!assignedObjects.isEmpty());
                jButtonAllowAll.setEnabled(!availableObjects.isEmpty());
            }
        });

        jButtonAllowAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                performActionAddAll(ae);
            }
        });
        jButtonAllowSelected.setAction(new AddSelectedAction());
        jButtonDenyAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                performActionRemoveAll(ae);
            }
        });
        jButtonDenySelected.setAction(new RemoveSelectedAction());

        // Everything starts disabled, because the model is empty and nothing is selected yet.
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
        super.removeNotify();
        if (viewAssigned != null) {
            viewAssigned.destroy();
        }

        if (viewAvailable != null) {
            viewAvailable.destroy();
        }
    }
    
    protected void performActionAddAll(final ActionEvent ae) {
        getModel().setAssignedObjects(getModel().getAllObjects());
    }

    protected void performActionAddSelected(final ActionEvent ae) {
        // A mutable copy is needed because getAssignedObjects returns an unmodifiable view.
        final Collection<T> newAssigned = new HashSet<>(getModel().getAssignedObjects());
        newAssigned.addAll(getViewAvailable().getSelectedItems());
        getModel().setAssignedObjects(newAssigned);

        getViewAvailable();
    }

    protected void performActionRemoveAll(final ActionEvent ae) {
        getModel().setAssignedObjects(Collections.<T>emptyList());
    }

    protected void performActionRemoveSelected(final ActionEvent ae) {
        // A mutable copy is needed because getAssignedObjects returns an unmodifiable view.
        final Collection<T> newAssigned = new HashSet<>(getModel().getAssignedObjects());
        newAssigned.removeAll(getViewAssigned().getSelectedItems());
        getModel().setAssignedObjects(newAssigned);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabelAvailable = new javax.swing.JLabel();
        jPanelAssignmentButtons = new javax.swing.JPanel();
        jButtonAllowAll = new ForceDisableButton();
        jButtonAllowSelected = new ForceDisableButton();
        jButtonDenySelected = new ForceDisableButton();
        jButtonDenyAll = new ForceDisableButton();
        jLabelAssigned = new javax.swing.JLabel();
        scrollPaneAvailable = new ExtScrollPane();
        scrollPaneAssigned = new ExtScrollPane();

        setLayout(new GridBagLayout());

        jLabelAvailable.setText(org.openide.util.NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jLabelAvailable.text")); // NOI18N
        jLabelAvailable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(jLabelAvailable, new java.awt.GridBagConstraints());

        jPanelAssignmentButtons.setLayout(new GridBagLayout());

        jButtonAllowAll.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/forward.png", "de/welberen/draco/common/ui/resources/darkui/18x18/forward.png"));
        jButtonAllowAll.setToolTipText(org.openide.util.NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonAllowAll.toolTipText")); // NOI18N
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelAssignmentButtons.add(jButtonAllowAll, gbcb.build());

        jButtonAllowSelected.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/next.png", "de/welberen/draco/common/ui/resources/darkui/18x18/next.png"));
        jButtonAllowSelected.setToolTipText(org.openide.util.NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonAllowSelected.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 1).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 15, 0));
        jPanelAssignmentButtons.add(jButtonAllowSelected, gbcb.build());

        jButtonDenySelected.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/previous.png", "de/welberen/draco/common/ui/resources/darkui/18x18/previous.png"));
        jButtonDenySelected.setToolTipText(org.openide.util.NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonDenySelected.toolTipText")); // NOI18N
        // The larger inset separates the two allow buttons from the two deny buttons.
        gbcb = new GridBagConstraintsBuilder(0, 2).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(15, 0, 5, 0));
        jPanelAssignmentButtons.add(jButtonDenySelected, gbcb.build());

        jButtonDenyAll.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/backward.png", "de/welberen/draco/common/ui/resources/darkui/18x18/backward.png"));
        jButtonDenyAll.setToolTipText(org.openide.util.NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonDenyAll.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 3).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelAssignmentButtons.add(jButtonDenyAll, gbcb.build());

        // initComponents runs inside the constructor. Overrides of these grid methods therefore
        // run before any subclass field is initialized and must not depend on one.
        gbcb = new GridBagConstraintsBuilder(1, getButtonPanelGridY()).gridheight(getButtonPanelGridHeight()).fill(GridBagConstraints.VERTICAL).insets(new Insets(0, 5, 0, 5));
        add(jPanelAssignmentButtons, gbcb.build());

        jLabelAssigned.setText(org.openide.util.NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jLabelAssigned.text")); // NOI18N
        jLabelAssigned.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        gbcb = new GridBagConstraintsBuilder(2, 0);
        add(jLabelAssigned, gbcb.build());

        scrollPaneAvailable.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        gbcb = new GridBagConstraintsBuilder(0, getViewAvailableGridY()).gridheight(getViewAvailableGridHeight()).fill(GridBagConstraints.BOTH).weightx(1.0).weighty(1.0).insets(new Insets(0, 0, 0, 2));
        add(scrollPaneAvailable, gbcb.build());

        scrollPaneAssigned.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        gbcb = new GridBagConstraintsBuilder(2, getViewAssignedGridY()).gridheight(getViewAssignedGridHeight()).fill(GridBagConstraints.BOTH).weightx(1.0).weighty(1.0).insets(new Insets(0, 2, 0, 0));
        add(scrollPaneAssigned, gbcb.build());
    }
    /**
     * Returns the model part of this JComponent. Can be used to set the
     * available and the selected items.
     *
     * @return The model part of this JComponent.
     */
    public final Model<T> getModel() {
        return model;
    }

    /**
     * The available view, the button column and the assigned view all start at row 1 and span 3
     * rows by default, below the labels in row 0.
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

    protected int getAvailableViewHorizontalScrollBarPolicy() {
        return scrollPaneAvailable.getHorizontalScrollBarPolicy();
    }

    protected int getAssignedViewHorizontalScrollBarPolicy() {
        return scrollPaneAssigned.getHorizontalScrollBarPolicy();
    }

    /**
     * The view of the currently assigned items.
     *
     * @return The view of the currently assigned items.
     */
    public final View<T> getViewAssigned() {
        return viewAssigned;
    }

    /**
     * The view of the currently available items.
     *
     * @return The view of the currently available items.
     */
    public final View<T> getViewAvailable() {
        return viewAvailable;
    }
    /**
     * Returns the button used to fire add all objects events.
     *
     * @return The button used to fire add all objects events.
     */

    public JButton getAllowAllButton() {
        return jButtonAllowAll;
    }
    /**
     * Returns the button used to fire add selected objects events.
     *
     * @return The button used to fire add selected objects events.
     */

    public JButton getAllowSelectedAllButton() {
        return jButtonAllowSelected;
    }
    /**
     * Returns the button used to fire remove all objects events.
     *
     * @return The button used to fire remove all objects events.
     */

    public JButton getDenyAllButton() {
        return jButtonDenyAll;
    }
    /**
     * Returns the button used to fire remove selected objects events.
     *
     * @return The button used to fire remove selected objects events.
     */

    public JButton getDenySelectedAllButton() {
        return jButtonDenySelected;
    }

    protected boolean isAssignedRowHeaderVisible() {
        return false;
    }

    protected boolean isAvailableRowHeaderVisible() {
        return false;
    }

    public final void setTextAssigned(String text) {
        // Null or empty text hides the label and leaves its old text in place. addViewToScrollPane
        // still reads that old text.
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

    protected ListSelectionListener createAssignedSelectionEnabledListener() {
        // if at least one item is selected in the view for assigned data
        // the deny selected button should be enabled

        return new SelectionEnabledListener(viewAssigned.getSelectionModel(), jButtonDenySelected);
    }

    protected ListSelectionListener createAvailableSelectionEnabledListener() {
        // if at least one item is selected in the view for available data
        // the allow selected button should be enabled

        return new SelectionEnabledListener(viewAvailable.getSelectionModel(), jButtonAllowSelected);
    }

    public final void setViewAssigned(final View<T> view) {
        // If we already have a view, remove the ListSelectionListener.
        if (null != viewAssigned && null != selListenerAssigned) {
            viewAssigned.getSelectionModel().removeListSelectionListener(selListenerAssigned);
            selListenerAssigned = null;
        }

        // Store the new view.
        viewAssigned = view;

        // Set the new view. If this is NULL, it will lead to a later
        // NullPointerException, but the programmer can then know what he did
        // wrong.
        if (null != viewAssigned) {
            if (isAssignedRowHeaderVisible() && viewAssigned.getComponent() instanceof JTable) {
                scrollPaneAssigned.setRowHeaderView(createRowHeader((JTable) viewAssigned.getComponent()));
                // make row header corner
                scrollPaneAssigned.setCorner(JScrollPane.UPPER_LEFT_CORNER, new TableCorner());
                // add horizontal scrollbar
                scrollPaneAssigned.setHorizontalScrollBarPolicy(getAssignedViewHorizontalScrollBarPolicy());
            }
            // The header label is chosen at the moment the view is set, so setLabelInHeaderEnabled
            // and setTextAssigned must be called before setViewAssigned to take effect.
            if (labelInHeaderEnabled) {
                addViewToScrollPane(viewAssigned, scrollPaneAssigned, jLabelAssigned.getText());
            } else {
                // Make sure the component is first added...
                scrollPaneAssigned.setViewportView(viewAssigned.getComponent());
            }
            // and then register the ListSelectionListener.
            selListenerAssigned = createAssignedSelectionEnabledListener();
            viewAssigned.getSelectionModel().addListSelectionListener(selListenerAssigned);
            // assign actions
            final InputMap inputMap = scrollPaneAssigned.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // R with no modifier removes the selected items while focus is anywhere inside the
            // assigned scroll pane.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), RemoveSelectedAction.ID);
            scrollPaneAssigned.getActionMap().put(RemoveSelectedAction.ID, new RemoveSelectedAction());
        }

    }

    public final void setViewAvailable(final View<T> view) {
        // If we already have a view, remove the ListSelectionListener.
        if (null != viewAvailable && null != selListenerAvailable) {
            viewAvailable.getSelectionModel().removeListSelectionListener(selListenerAvailable);
            selListenerAvailable = null;
        }

        // Store the new view.
        viewAvailable = view;

        // Set the new view. If this is NULL, it will lead to a later
        // NullPointerException, but the programmer can then know what he did
        // wrong.
        if (null != viewAvailable) {
            if (isAvailableRowHeaderVisible() && viewAvailable.getComponent() instanceof JTable) {
                scrollPaneAvailable.setRowHeaderView(createRowHeader((JTable) viewAvailable.getComponent()));
                // make row header corner
                scrollPaneAvailable.setCorner(JScrollPane.UPPER_LEFT_CORNER, new TableCorner());
                // add horizontal scrollbar
                scrollPaneAvailable.setHorizontalScrollBarPolicy(getAvailableViewHorizontalScrollBarPolicy());
            }
            // The header label is chosen at the moment the view is set, so setLabelInHeaderEnabled
            // and setTextAvailable must be called before setViewAvailable to take effect.
            if (labelInHeaderEnabled) {
                addViewToScrollPane(viewAvailable, scrollPaneAvailable, jLabelAvailable.getText());
            } else {
                // Make sure the component is first added...
                scrollPaneAvailable.setViewportView(viewAvailable.getComponent());
            }
            // and then register the ListSelectionListener.
            selListenerAvailable = createAvailableSelectionEnabledListener();
            viewAvailable.getSelectionModel().addListSelectionListener(selListenerAvailable);
            // assign actions
            final InputMap inputMap = scrollPaneAvailable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // A with no modifier adds the selected items while focus is anywhere inside the
            // available scroll pane.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), AddSelectedAction.ID);
            scrollPaneAvailable.getActionMap().put(AddSelectedAction.ID, new AddSelectedAction());
        }
    }

    public void setLabelInHeaderEnabled(boolean enabled) {
        labelInHeaderEnabled = enabled;
        // The labels are only ever removed. Passing false afterwards neither restores them nor
        // affects views that are already installed.
        if (labelInHeaderEnabled) {
            remove(jLabelAvailable);
            remove(jLabelAssigned);
            revalidate();
        }
    }

    /**
     * For a JTable, the label is stacked above the table header inside the column header. Any
     * other component is shown as is, without a label.
     */
    private void addViewToScrollPane(final View<T> view, final JScrollPane pane, final String labelText) {
        Component comp = view.getComponent();
        if (comp instanceof JTable) {
            JTable table = (JTable) comp;
            final JTableHeader th = table.getTableHeader();

            final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));
            final JLabel label = new JLabel(labelText);
            label.setHorizontalAlignment(JLabel.CENTER);
            labelPanel.add(label, new TableHeaderAdapterLayout.Constraints(0, 2));

            JPanel headerPanel = new JPanel(new TableHeaderContainerLayout());
            headerPanel.add(labelPanel, "Center");
            headerPanel.add(th, "Last");

            pane.setViewportView(comp);
            pane.setColumnHeaderView(headerPanel);

            // The label panel is laid out against the table header, so it is revalidated whenever
            // columns are added, removed, moved or resized. Selection changes do not affect the
            // layout.
            table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

                @Override
                public void columnAdded(TableColumnModelEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnRemoved(TableColumnModelEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnMoved(TableColumnModelEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnMarginChanged(ChangeEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnSelectionChanged(ListSelectionEvent e) {
                }
            });
        } else {
            pane.setViewportView(comp);
        }
    }

    private DefaultRowHeader createRowHeader(final JTable table) {
        DefaultRowHeader rowHeader = new DefaultRowHeader(table) {

            // Grid and font are applied again after every updateUI so that they follow a
            // look-and-feel switch. The row height of 25 is set only once.
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(UIManager.getColor("Table.gridColor"));
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontNormal"));
            }
        };

        rowHeader.setGridColor(UIManager.getColor("Table.gridColor"));
        rowHeader.setShowGrid(true);
        rowHeader.setRowHeight(25);
        rowHeader.setFont(UIManager.getFont("TableFontNormal"));
        return rowHeader;
    }

    public interface ModelListener<T extends Serializable> extends EventListener {

        /**
         * Callback method.
         *
         * @param evt The initializing event which needs to be processed.
         */
        public void modelChanged(final ModelEvent<T> evt);
    }

    public interface View<T> {

        /**
         * Returns the actual GUI component representing the view. The
         * component used should be capable of processing mouse and key events.
         *
         * @return The component of the view.
         */
        public Component getComponent();

        /**
         * Sets the given data within the view.
         *
         * @param colObjects A collection of the objects which are to represent
         *                   the data to be displayed within the view.
         * @see java.util.Collection#size()
         */
        public void setData(final Collection<T> colObjects);

        /**
         * Returns a collection of the selected items displayed within the
         * view.
         *
         * @return A collection of the selected items.
         */
        public Collection<T> getSelectedItems();

        /**
         * Selects the given row of the view.
         *
         * @param index The index of the row to be set selected.
         */
        public void selectRow(final int index);

        /**
         * The View may support sort functionality for the underlying data.
         *
         * @param enabled if true, enables the sort functionality, else
         *                disables it.
         */
        public void setSortEnabled(final boolean enabled);
        
        public ListSelectionModel getSelectionModel();

        public void destroy();
    }

    /* Implementation of classes required for the panel */
    public static final class ModelEvent<T extends Serializable> extends EventObject {

        private final Model<T>        model;
        private final Type                    type;
        private final Collection<T> oldValue;

        public ModelEvent(final Model<T> model,
                final Type type,
                final Collection<T> oldValue) {
            super(model);
            this.model = model;
            this.type = type;
            // The old value is exposed read-only, so listeners cannot change what other listeners
            // see.
            this.oldValue = Collections.unmodifiableCollection(oldValue);
        }

        /**
         * Returns the corresponding model to this event. Can be used to get
         * the source of the event.
         *
         * @return The model to this event.
         */
        public Model<T> getModel() {
            return model;
        }

        /**
         * Returns the old value which was present before the change occurred.
         *
         * @return The old value before the change occurred.
         */
        public Collection<T> getOldValue() {
            return oldValue;
        }

        /**
         * Returns the type of this event.
         *
         * @return The type of this event.
         */
        public Type getType() {
            return type;
        }

        /**
         * Tells which setter produced the event: ALL for setAllObjects, ASSIGNED for
         * setAssignedObjects, AVAILABLE for setAvailableObjects.
         */
        public enum Type {

            ALL, ASSIGNED, AVAILABLE
        }
    }

    /**
     * Special model for the data of this AssignmentPanel. This model
     * holds a list of all possible items which could be assigned in the
     * AssignmentPanel.
     * Additionally it holds a list with references to all items which are
     * actually assigned in the AssignmentPanel.
     */
    public static final class Model<T extends Serializable> implements Serializable {

        /**
         * Both sets start as immutable empty sets and are only replaced, never modified in place,
         * except by destroy.
         */
        private Set<T> allObjects = Collections.<T>emptySet();
        private Set<T> assignedObjects    = Collections.<T>emptySet();
        private EventListenerList listenerList = null;

        /**
         * Adds a ModelListener listener to this Model.
         *
         * @param modelListener The ModelListener listener which is registered to
         *                      receive model events.
         * @see #removeModelListener
         */
        public void addModelListener(final ModelListener<T> modelListener) {
            synchronized (this) {
                if (null == modelListener) {
                    return;
                }
                if (null == listenerList) {
                    listenerList = new EventListenerList();
                    this.listenerList.add(ModelListener.class, modelListener);
                } else {
                    // make sure, the modelListener only appears once in the list of listeners
                    this.listenerList.remove(ModelListener.class, modelListener);
                    this.listenerList.add(ModelListener.class, modelListener);
                }
            }
        }

        /**
         * Removes a ModelListener, previously added to receive model events.
         *
         * @param modelListener The ModelListener listener which is registered
         *                      to receive model events.
         * @see #addModelListener
         */
        public void removeModelListener(final ModelListener<T> modelListener) {
            synchronized (this) {
                if (null == modelListener) {
                    return;
                }
                if (null == listenerList) {
                    return;
                } else {
                    this.listenerList.remove(ModelListener.class, modelListener);

                    // The list is dropped once empty, so fireModelEvent returns early until a
                    // listener is added again.
                    if (0 == this.listenerList.getListenerCount()) {
                        listenerList = null;
                    }
                }
            }
        }

        private void fireModelEvent(
                final ModelEvent.Type type,
                final Collection<T>   oldValue,
                final Collection<T>   newValue) {
            // Listeners run while the model's monitor is held, and they may call back into the
            // setters of this model.
            synchronized (this) {
                if (null == type || null == listenerList) {
                    return;
                }

                // notify listeners only about real changes
                if (oldValue.size() == newValue.size() && oldValue.containsAll(newValue)) {
                    return;
                }

                final ModelListener[] modelListeners = listenerList.getListeners(ModelListener.class);
                final ModelEvent<T> event = new ModelEvent<>(this, type, oldValue);

                for (int i = 0; i < modelListeners.length; ++i) {
                    final ModelListener<T> modelListener = modelListeners[i];

                    // A failing listener is logged and skipped, so the other listeners still
                    // receive the event and the setter does not throw.
                    try {
                        modelListener.modelChanged(event);
                    } catch (Throwable throwable) {
                        AssignmentPanel.LOG.log(Level.SEVERE, "Error notifying ModelListener.", throwable);
                    }
                }
            }
        }

        public Collection<T> getAllObjects() {
            return Collections.unmodifiableSet(allObjects);
        }

        public Collection<T> getAssignedObjects() {
            return Collections.unmodifiableSet(assignedObjects);
        }

        /**
         * Unlike the other getters, this returns a fresh mutable set that callers may change
         * freely.
         */
        public Collection<T> getAvailableObjects() {
            final Collection<T> availableObjects = new HashSet<>(allObjects);
            availableObjects.removeAll(assignedObjects);
            return availableObjects;
        }

        public void setAllObjects(Collection<T> objects) {
            final Set<T> oldAll = allObjects;
            if (null == objects || objects.isEmpty()) {
                allObjects = Collections.<T>emptySet();
            } else {
                allObjects = new HashSet<>(objects);
            }

            fireModelEvent(ModelEvent.Type.ALL, oldAll, allObjects);

            // Re-filters the current assignment against the new universe, then reports the
            // resulting available set. For example, with all {a,b,c} and assigned {a,b},
            // setAllObjects({b,c,d}) leaves assigned {b} and available {c,d}. Events fire in the
            // order ALL, ASSIGNED, AVAILABLE.
            setAssignedObjects(assignedObjects);
            setAvailableObjects(getAvailableObjects());
        }

        /**
         * Available is the complement of assigned within allObjects. A null or empty argument
         * therefore assigns everything, and items outside allObjects are ignored. With all
         * {a,b,c}, passing {c} gives assigned {a,b}. ASSIGNED fires before AVAILABLE.
         */
        public void setAvailableObjects(Collection<T> objects) {
            final Set<T> oldAvailable = new HashSet<>(getAvailableObjects());
            final Set<T> newAssigned = new HashSet<>(getAllObjects());

            if (null != objects && !objects.isEmpty()) {
                newAssigned.removeAll(objects);
            }

            setAssignedObjects(newAssigned);
            fireModelEvent(ModelEvent.Type.AVAILABLE, oldAvailable, getAvailableObjects());
        }

        public void setAssignedObjects(Collection<T> objects) {
            // oldAssigned keeps the previous set because assignedObjects is always replaced, never
            // changed in place. If this method ever mutated the set directly, the change check in
            // fireModelEvent would compare a set with itself and no ASSIGNED event would fire.
            final Set<T> oldAssigned = assignedObjects;
            if (null == objects || objects.isEmpty()) {
                assignedObjects = Collections.<T>emptySet();
            } else {
                assignedObjects = new HashSet<>(objects);
                // Assigned items must be a subset of allObjects. Anything unknown to the model is
                // dropped here, so callers may pass extra items without error.
                assignedObjects.retainAll(allObjects);

                // An assignment that is empty after filtering is stored as the shared empty set,
                // just like a null or empty argument.
                if (assignedObjects.isEmpty()) {
                    assignedObjects = Collections.<T>emptySet();
                }
            }

            fireModelEvent(ModelEvent.Type.ASSIGNED, oldAssigned, getAssignedObjects());
        }

        public void destroy() {
            if (allObjects != null) {
                allObjects.clear();
            }
            if (assignedObjects != null) {
                assignedObjects.clear();
            }
        }
    }

    /**
     * Enables its button exactly while the watched selection model has at least one selected
     * index.
     */
    private static final class SelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;
        private final AbstractButton abstractButton;

        SelectionEnabledListener(final ListSelectionModel selectionModel,
                final AbstractButton abstractButton) {

            this.selectionModel = selectionModel;
            this.abstractButton = abstractButton;
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            abstractButton.setEnabled(!selectionModel.isSelectionEmpty());
        }
    }

    public final class AddSelectedAction extends AbstractAction {

        public static final String ID = "AddSelectedAction.name";

        public AddSelectedAction() {
            super("", ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/next.png", "de/welberen/draco/common/ui/resources/darkui/18x18/next.png"));
            putValue(ACTION_COMMAND_KEY, ID);
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(AddSelectedAction.class, "AssignmentPanel.jButtonAllowSelected.toolTipText"));
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // The index is read before the change, because setData rebuilds the view and clears
            // its selection. Afterwards the row just above the first moved one is selected. If
            // rows 3 to 5 are moved, row 2 is selected. An empty selection (-1) or row 0 selects
            // row 0.
            final int rowIndx = getViewAvailable().getSelectionModel().getMinSelectionIndex();
            performActionAddSelected(ae);
            // restore selection
            getViewAvailable().selectRow(rowIndx > 0 ?  rowIndx - 1 : 0);
        }
    }

    public final class RemoveSelectedAction extends AbstractAction {

        public static final String ID = "RemoveSelectedAction.name";

        public RemoveSelectedAction() {
            super("", ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/previous.png", "de/welberen/draco/common/ui/resources/darkui/18x18/previous.png"));
            putValue(ACTION_COMMAND_KEY, ID);
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(RemoveSelectedAction.class, "AssignmentPanel.jButtonDenySelected.toolTipText"));
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // The index is read before the change. The same index is then selected again, which
            // falls on whatever row now occupies that position.
            final int rowIndx = getViewAssigned().getSelectionModel().getMinSelectionIndex();
            performActionRemoveSelected(ae);
            // restore selection
            getViewAssigned().selectRow(rowIndx);
        }
    }

    private ForceDisableButton jButtonAllowAll;
    private ForceDisableButton jButtonAllowSelected;
    private ForceDisableButton jButtonDenyAll;
    private ForceDisableButton jButtonDenySelected;
    private javax.swing.JLabel jLabelAssigned;
    private javax.swing.JLabel jLabelAvailable;
    private javax.swing.JPanel jPanelAssignmentButtons;
    private ExtScrollPane scrollPaneAssigned;
    private ExtScrollPane scrollPaneAvailable;
}
