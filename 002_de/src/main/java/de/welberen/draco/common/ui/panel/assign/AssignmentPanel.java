package de.welberen.draco.common.ui.panel.assign;

import de.welberen.draco.common.ui.button.ForceDisableButton;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.TableCorner;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.BorderLayout;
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

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;

import org.openide.util.NbBundle;

/**
 * Generic {@link JPanel} implementation to assign objects between two
 * {@link View}s.
 * <p>
 * This {@link JPanel} consists of two {@link View}s, displaying the objects
 * having an <i>assigned</i> and <i>available</i> state.
 * <p>
 * <i>NOTE: {@link AssignmentPanel} uses its own GridBagLayout.</i>
 *
 * @param <T> display objects.
 *
 * @see          View
 */
public class AssignmentPanel<T extends Serializable> extends JPanel {

    private static final System.Logger LOG = System.getLogger(AssignmentPanel.class.getName());

    /** {@link Model} representation of this {@link AssignmentPanel}. */
    private final Model<T> model;

    /** Dynamic assignment {@link ListSelectionListener} active for the <i>assigned</i> {@link View}. */
    private ListSelectionListener selListenerAssigned = null;

    /** Dynamic assignment {@link ListSelectionListener} active for the <i>available</i> {@link View}. */
    private ListSelectionListener selListenerAvailable;

    /** {@link View} displaying <i>assigned</i> objects. */
    private View<T> viewAssigned = null;

    /** {@link View} displaying <i>available</i> objects. */
    private View<T> viewAvailable = null;

    /** {@code true} if the labels should be part of the table's/header. */
    private boolean labelInHeaderEnabled;

    /** Assign all objects to assigned {@link View}. */
    private ForceDisableButton jButtonAllowAll;

    /** Assign selected available objects to assigned {@link View}. */
    private ForceDisableButton jButtonAllowSelected;

    /** Unassign all objects from assigned {@link View}. */
    private ForceDisableButton jButtonDenyAll;

    /** Unassign selected assigned objects from assigned {@link View}. */
    private ForceDisableButton jButtonDenySelected;

    /** Header label of assigned {@link View}. */
    private JLabel jLabelAssigned;

    /** Header label of available {@link View}. */
    private JLabel jLabelAvailable;

    /** {@link JPanel} to hold buttons for <i>assigned</i> state manipulation. */
    private JPanel jPanelAssignmentButtons;

    /** {@link ExtScrollPane} encapsulating <i>assigned</i> {@link View}. */
    private ExtScrollPane scrollPaneAssigned;

    /** {@link ExtScrollPane} encapsulating <i>available</i> {@link View}. */
    private ExtScrollPane scrollPaneAvailable;

    private JPanel panelHeaderComponentAvailable;

    private JPanel panelHeaderComponentAssigned;

    public AssignmentPanel() {
        model = new Model<>();

        // Must run first: the listener and button setup below use the components it creates. The
        // overridable grid hooks are called from here during construction, so overrides run before
        // subclass fields are initialized.
        initComponents();

        labelInHeaderEnabled = false;

        // The views may still be unset, hence the null checks. The "all" buttons follow whether
        // each side is empty; the "selected" buttons are driven only by the selection listeners.
        model.addModelListener(new ModelListener<T>() {

            @Override
            public void modelChanged(
                    ModelEvent<T> modelEvent) {
                final Collection<T> assignedObjects = model.getAssignedObjects();
                final Collection<T> availableObjects = model.getAvailableObjects();

                if (null != getViewAssigned()) {
                    getViewAssigned().setData(assignedObjects);
                }

                if (null != getViewAvailable()) {
                    getViewAvailable().setData(availableObjects);
                }

                jButtonDenyAll.setEnabled(!assignedObjects.isEmpty());
                jButtonAllowAll.setEnabled(!availableObjects.isEmpty());
            }
        });

        jButtonAllowAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(
                    ActionEvent ae) {
                AssignmentPanel.this.performActionAddAll(ae);
            }
        });

        jButtonAllowSelected.setAction(new AddSelectedAction());

        jButtonDenyAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(
                    ActionEvent ae) {
                AssignmentPanel.this.performActionRemoveAll(ae);
            }
        });

        jButtonDenySelected.setAction(new RemoveSelectedAction());

        // All four start disabled, since the model starts empty and nothing is selected.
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
        // Runs when the panel leaves a displayable hierarchy. Both views are emptied here; the
        // model keeps its sets, as callers read the assignment after the dialog has closed.
        if (viewAssigned != null) {
            viewAssigned.destroy();
        }
        if (viewAvailable != null) {
            viewAvailable.destroy();
        }
    }

    protected void performActionAddAll(
            final ActionEvent ae) {
        getModel().setAssignedObjects(getModel().getAllObjects());
    }

    protected void performActionAddSelected(
            final ActionEvent ae) {
        // Union of the current assignment and the selection; setAssignedObjects copies it and
        // drops objects outside the full set. Requires the available view to be set.
        final Collection<T> newAssigned = new HashSet<>(getModel().getAssignedObjects());

        newAssigned.addAll(getViewAvailable().getSelectedItems());
        getModel().setAssignedObjects(newAssigned);
        getViewAvailable();
    }

    protected void performActionRemoveAll(
            final ActionEvent ae) {
        // An empty list resets to the shared empty set; ASSIGNED fires only if something was
        // assigned before.
        getModel().setAssignedObjects(Collections.<T>emptyList());
    }

    protected void performActionRemoveSelected(
            final ActionEvent ae) {
        // Requires the assigned view to be set.
        final Collection<T> newAssigned = new HashSet<>(getModel().getAssignedObjects());

        newAssigned.removeAll(getViewAssigned().getSelectedItems());
        getModel().setAssignedObjects(newAssigned);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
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

        // Grid: column 0 holds the available side, 1 the buttons, 2 the assigned side; row 0 holds
        // the labels, row 1 the header components, and by default rows 2 to 4 the views and
        // buttons.
        setLayout(new GridBagLayout());

        jLabelAvailable.setText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jLabelAvailable.text")); // NOI18N
        jLabelAvailable.setName("AssignmentPanel.jLabelAvailable.text"); // NOI18N
        jLabelAvailable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(jLabelAvailable, new GridBagConstraints());

        jPanelAssignmentButtons.setLayout(new GridBagLayout());

        panelHeaderComponentAvailable = new JPanel(new BorderLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 1).
                fill(GridBagConstraints.HORIZONTAL).
                insets(new Insets(0, 0, 2, 2));
        this.add(panelHeaderComponentAvailable, gbcb.build());
        panelHeaderComponentAssigned = new JPanel(new BorderLayout());
        gbcb = new GridBagConstraintsBuilder(2, 1).
                fill(GridBagConstraints.HORIZONTAL);
        this.add(panelHeaderComponentAssigned, gbcb.build());

        jButtonAllowAll.setIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/forward.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/forward.png")); // NOI18N
        jButtonAllowAll.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonAllowAll.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 0).
                fill(GridBagConstraints.HORIZONTAL).                   insets(new Insets(5, 0, 5, 0));

        jPanelAssignmentButtons.add(jButtonAllowAll, gbcb.build());
        jButtonAllowSelected.setIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/next.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/next.png")); // NOI18N
        jButtonAllowSelected.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonAllowSelected.toolTipText")); // NOI18N
        // The larger gap of 15 between the two "selected" buttons separates the assign pair from
        // the unassign pair.
        gbcb = new GridBagConstraintsBuilder(0, 1).
                fill(GridBagConstraints.HORIZONTAL).
                insets(new Insets(5, 0, 15, 0));

        jPanelAssignmentButtons.add(jButtonAllowSelected, gbcb.build());
        jButtonDenySelected.setIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/previous.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/previous.png")); // NOI18N
        jButtonDenySelected.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonDenySelected.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 2).
                fill(GridBagConstraints.HORIZONTAL).
                insets(new Insets(15, 0, 5, 0));

        jPanelAssignmentButtons.add(jButtonDenySelected, gbcb.build());
        jButtonDenyAll.setIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/backward.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/backward.png")); // NOI18N
        jButtonDenyAll.setToolTipText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jButtonDenyAll.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 3).
                fill(GridBagConstraints.HORIZONTAL).
                insets(new Insets(5, 0, 5, 0));

        jPanelAssignmentButtons.add(jButtonDenyAll, gbcb.build());

        gbcb = new GridBagConstraintsBuilder(1, getButtonPanelGridY()).
                gridheight(getButtonPanelGridHeight()).fill(GridBagConstraints.VERTICAL).
                insets(new Insets(0, 5, 0, 5));

        add(jPanelAssignmentButtons, gbcb.build());

        jLabelAssigned.setText(NbBundle.getMessage(AssignmentPanel.class, "AssignmentPanel.jLabelAssigned.text")); // NOI18N
        jLabelAssigned.setName("AssignmentPanel.jLabelAssigned.text"); // NOI18N
        jLabelAssigned.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        gbcb = new GridBagConstraintsBuilder(2, 0);
        add(jLabelAssigned, gbcb.build());

        // An always visible scrollbar keeps the viewport width fixed when the rows exceed the
        // visible height.
        scrollPaneAvailable.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        gbcb = new GridBagConstraintsBuilder(0, getViewAvailableGridY()).
                gridheight(getViewAvailableGridHeight()).
                fill(GridBagConstraints.BOTH).weightx(1.0).weighty(1.0).
                insets(new Insets(0, 0, 0, 2));

        add(scrollPaneAvailable, gbcb.build());

        scrollPaneAssigned.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        gbcb = new GridBagConstraintsBuilder(2, getViewAssignedGridY()).
                gridheight(getViewAssignedGridHeight()).
                fill(GridBagConstraints.BOTH).weightx(1.0).weighty(1.0).
                insets(new Insets(0, 2, 0, 0));

        add(scrollPaneAssigned, gbcb.build());
    }

    /**
     * {@link Model} proxy for this {@link AssignmentPanel} implementation.
     *
     * @return {@link Model} representation of this {@link AssignmentPanel}.
     */
    public final Model<T> getModel() {
        return model;
    }

    /**
     * Grid hooks for subclasses that need other rows; they are called during construction, before
     * any subclass state exists.
     */
    protected int getViewAvailableGridHeight() {
        return 3;
    }

    protected int getViewAvailableGridY() {
        return 2;
    }

    protected int getButtonPanelGridHeight() {
        return 3;
    }

    protected int getButtonPanelGridY() {
        return 2;
    }

    protected int getViewAssignedGridHeight() {
        return 3;
    }

    protected int getViewAssignedGridY() {
        return 2;
    }

    protected int getAvailableViewHorizontalScrollBarPolicy() {
        return scrollPaneAvailable.getHorizontalScrollBarPolicy();
    }

    protected int getAssignedViewHorizontalScrollBarPolicy() {
        return scrollPaneAssigned.getHorizontalScrollBarPolicy();
    }

    /**
     * Return the {@link View} displaying <i>assigned</i> objects.
     * <p>
     * Direct manipulation of {@link View} is discouraged.
     *
     * @return {@link View} displaying <i>assigned</i> objects.
     */
    public final View<T> getViewAssigned() {
        return viewAssigned;
    }

    /**
     * Return the {@link View} displaying <i>available</i> objects.
     * <p>
     * Direct manipulation of {@link View} is discouraged.
     *
     * @return {@link View} displaying <i>available</i> objects.
     */
    public final View<T> getViewAvailable() {
        return viewAvailable;
    }

    /**
     * Return the {@link JButton} assigning <i>all</i> objects.
     * <p>
     * Direct manipulation of {@link JButton} is discouraged.
     *
     * @return {@link JButton} assigning <i>all</i> objects.
     */
    public JButton getAllowAllButton() {
        return jButtonAllowAll;
    }

    /**
     * Return the {@link JButton} assigning <i>selected</i> objects.
     * <p>
     * Direct manipulation of {@link JButton} is discouraged.
     *
     * @return {@link JButton} assigning <i>selected</i> objects.
     */
    public JButton getAllowSelectedAllButton() {
        return jButtonAllowSelected;
    }

    /**
     * Return the {@link JButton} unassigning <i>all</i> objects.
     * <p>
     * Direct manipulation of {@link JButton} is discouraged.
     *
     * @return {@link JButton} unassigning <i>all</i> objects.
     */
    public JButton getDenyAllButton() {
        return jButtonDenyAll;
    }

    /**
     * Return the {@link JButton} unassigning <i>selected</i> objects.
     * <p>
     * Direct manipulation of {@link JButton} is discouraged.
     *
     * @return {@link JButton} unassigning <i>selected</i> objects.
     */
    public JButton getDenySelectedAllButton() {
        return jButtonDenySelected;
    }

    /**
     * Dictate whether or not the <i>assigned</i> {@link View} should display
     * the row header of it's internal {@link JTable}.
     *
     * @return {@code true} if the row header should be displayed.
     */
    protected boolean isAssignedRowHeaderVisible() {
        return false;
    }

    /**
     * Dictate whether or not the <i>available</i> {@link View} should display
     * the row header of it's internal {@link JTable}.
     *
     * @return {@code true} if the row header should be displayed.
     */
    protected boolean isAvailableRowHeaderVisible() {
        return false;
    }

    /**
     * Set the <i>assigned</i> label.
     *
     * @param text the text to set.
     */
    public final void setTextAssigned(
            String text) {
        // Null or empty text hides the label and keeps its previous text.
        jLabelAssigned.setVisible((null != text) && !text.isEmpty());
        if (jLabelAssigned.isVisible()) {
            jLabelAssigned.setText(text);
        }
    }

    /**
     * Set the <i>available</i> label.
     *
     * @param text the text to set.
     */
    public final void setTextAvailable(
            String text) {
        jLabelAvailable.setVisible((null != text) && !text.isEmpty());
        if (jLabelAvailable.isVisible()) {
            jLabelAvailable.setText(text);
        }
    }

    /**
     * Create a {@link ListSelectionListener} that ensures that the state of the
     * button for the <i>assigned</i> {@link View} reflects the selection state.
     *
     * @return {@link ListSelectionListener} for {@link #viewAssigned}.
     */
    protected ListSelectionListener createAssignedSelectionEnabledListener() {
        // Requires viewAssigned to be set; setViewAssigned calls this only after assigning the
        // field.
        return new SelectionEnabledListener(viewAssigned.getSelectionModel(), jButtonDenySelected);
    }

    /**
     * Create a {@link ListSelectionListener} that ensures that the state of the
     * button for the <i>available</i> {@link View} reflects the selection state.
     *
     * @return {@link ListSelectionListener} for {@link #viewAvailable}.
     */
    protected ListSelectionListener createAvailableSelectionEnabledListener() {
        // Requires viewAvailable to be set; setViewAvailable calls this only after assigning the
        // field.
        return new SelectionEnabledListener(viewAvailable.getSelectionModel(), jButtonAllowSelected);
    }

    /**
     * Set a {@link JComponent} to the area at the top of the assignment.
     *
     * @param component {@link JComponent} to set.
     */
    public final void setHeaderComponentAssigned(
            JComponent component) {
        panelHeaderComponentAssigned.add(component, BorderLayout.CENTER);
    }

    /**
     * Set a {@link JComponent} to the area at the top of the assignment.
     *
     * @param component {@link JComponent} to set.
     */
    public final void setHeaderComponentAvailable(
            JComponent component) {
        panelHeaderComponentAvailable.add(component, BorderLayout.CENTER);
    }

    /**
     * Sets a {@link View} as the <i>assigned</i> presenter and thereby
     * references that View internally.
     *
     * @param view {@link View} to set.
     */
    public final void setViewAssigned(
            View<T> view) {
        // Detaches the listener from the previous view first, so that view no longer drives the
        // button state.
        if ((null != viewAssigned) && (null != selListenerAssigned)) {
            viewAssigned.getSelectionModel().removeListSelectionListener(selListenerAssigned);
            selListenerAssigned = null;
        }

        viewAssigned = view;

        // The new view receives no data here; it is filled on the next model event.
        // labelInHeaderEnabled is only read here, so setLabelInHeaderEnabled has to run before the
        // view is set.
        if (null != viewAssigned) {
            if (isAssignedRowHeaderVisible() && (viewAssigned.getComponent() instanceof JTable)) {
                scrollPaneAssigned.setRowHeaderView(createRowHeader((JTable) viewAssigned.getComponent()));
                scrollPaneAssigned.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new TableCorner());
                // With the default hook this writes back the pane's current policy; only an
                // override changes it.
                scrollPaneAssigned.setHorizontalScrollBarPolicy(getAssignedViewHorizontalScrollBarPolicy());
            }

            if (labelInHeaderEnabled) {
                // The label text is copied now; later setTextAssigned calls do not reach the
                // header label.
                addViewToScrollPane(viewAssigned, scrollPaneAssigned, jLabelAssigned.getText());
            } else {
                scrollPaneAssigned.setViewportView(viewAssigned.getComponent());
            }

            selListenerAssigned = createAssignedSelectionEnabledListener();
            viewAssigned.getSelectionModel().addListSelectionListener(selListenerAssigned);

            // Plain R without modifiers, while focus is anywhere inside the pane, runs
            // RemoveSelectedAction. Setting a view again replaces the binding.
            final InputMap inputMap = scrollPaneAssigned.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), RemoveSelectedAction.ID);
            scrollPaneAssigned.getActionMap().put(RemoveSelectedAction.ID, new RemoveSelectedAction());
        }
    }

    /**
     * Sets a {@link View} as the <i>available</i> presenter and thereby
     * references that View internally.
     *
     * @param view {@link View} to set.
     */
    public final void setViewAvailable(
            View<T> view) {
        if ((null != viewAvailable) && (null != selListenerAvailable)) {
            viewAvailable.getSelectionModel().removeListSelectionListener(selListenerAvailable);
            selListenerAvailable = null;
        }

        viewAvailable = view;

        if (null != viewAvailable) {
            if (isAvailableRowHeaderVisible() && (viewAvailable.getComponent() instanceof JTable)) {
                scrollPaneAvailable.setRowHeaderView(createRowHeader((JTable) viewAvailable.getComponent()));
                scrollPaneAvailable.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new TableCorner());
                scrollPaneAvailable.setHorizontalScrollBarPolicy(getAvailableViewHorizontalScrollBarPolicy());
            }

            if (labelInHeaderEnabled) {
                addViewToScrollPane(viewAvailable, scrollPaneAvailable, jLabelAvailable.getText());
            } else {
                scrollPaneAvailable.setViewportView(viewAvailable.getComponent());
            }

            selListenerAvailable = createAvailableSelectionEnabledListener();
            viewAvailable.getSelectionModel().addListSelectionListener(selListenerAvailable);

            // Plain A without modifiers, while focus is anywhere inside the pane, runs
            // AddSelectedAction. Setting a view again replaces the binding.
            final InputMap inputMap = scrollPaneAvailable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), AddSelectedAction.ID);
            scrollPaneAvailable.getActionMap().put(AddSelectedAction.ID, new AddSelectedAction());
        }
    }

    /**
     * Set whether the labels belong to the table's header or are separate
     * components.
     *
     * @param enable the value to set.
     */
    public void setLabelInHeaderEnabled(
            boolean enable) {
        // Only enabling changes the layout; passing false only stores the flag and does not add
        // the labels back.
        labelInHeaderEnabled = enable;

        if (labelInHeaderEnabled) {
            remove(jLabelAvailable);
            remove(jLabelAssigned);
            revalidate();
        }
    }

    /**
     * Set the view's component as viewport; if it is a {@link JTable}, the
     * label is placed above the table header in the column header.
     * <p>
     * This method registers a {@link TableColumnModelListener} to the column
     * model in order to validate the header, so that the values are updated.
     *
     * @param view the view.
     * @param pane the {@link JScrollPane}.
     * @param labelText text of the label
     */
    private void addViewToScrollPane(
            final View<T> view,
            final JScrollPane pane,
            final String labelText) {
        final Component comp = view.getComponent();
        if (comp instanceof JTable) {
            final JTable table = (JTable) comp;
            final JTableHeader th = table.getTableHeader();

            // The label panel is laid out from the table header, and the real header is moved into
            // headerPanel below it, so the column header view shows the label and the columns
            // together.
            final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));
            final JLabel label = new JLabel(labelText);
            label.setHorizontalAlignment(JLabel.CENTER);

            labelPanel.add(label, new TableHeaderAdapterLayout.Constraints(0, 2));
            final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout());
            headerPanel.add(labelPanel, BorderLayout.CENTER);
            headerPanel.add(th, BorderLayout.PAGE_END);

            pane.setViewportView(comp);
            pane.setColumnHeaderView(headerPanel);

            // Column additions, removals, moves and width changes revalidate the label panel so it
            // follows the header's layout. Each call adds one more listener to the table's column
            // model.
            table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

                @Override
                public void columnAdded(final TableColumnModelEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnRemoved(final TableColumnModelEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnMoved(final TableColumnModelEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnMarginChanged(final ChangeEvent e) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnSelectionChanged(final ListSelectionEvent e) {
                    // there is no need to do something here
                }
            });

        } else {
            pane.setViewportView(comp);
        }
    }

    private DefaultRowHeader createRowHeader(
            final JTable table) {
        final DefaultRowHeader rowHeader = new DefaultRowHeader(table) {

            @Override
            public void updateUI() {
                super.updateUI();
                this.setGridColor(UIManager.getColor("Table.gridColor"));
                this.setShowGrid(true);
                this.setFont(UIManager.getFont("TableFontNormal"));
            }
        };

        rowHeader.setGridColor(UIManager.getColor("Table.gridColor"));
        rowHeader.setShowGrid(true);
        rowHeader.setRowHeight(25);
        rowHeader.setFont(UIManager.getFont("TableFontNormal"));
        return rowHeader;
    }

    /**
     * {@link View} interface for this {@link AssignmentPanel} implementation.
     *
     * @param <T> display objects.
     *
     * @see          Model
     */
    public static interface View<T> {

        public Component getComponent();

        public void setData(
                Collection<T> data);

        public Collection<T> getSelectedItems();

        public void selectRow(
                int rowIndex);

        public void setSortEnabled(
                boolean enable);

        public ListSelectionModel getSelectionModel();

        public void destroy();
    }

    /**
     * {@link AssignmentPanel} model implementation containing the structures
     * needed for this {@link JPanel} implementation.
     *
     * @param <T> assignable objects.
     */
    public static final class Model<T extends Serializable> implements Serializable {

        /** {@link Set} of all objects for manipulation. */
        private Set<T> allObjects = Collections.<T>emptySet();

        /** {@link Set} of <i>assigned</i> objects. */
        private Set<T> assignedObjects = Collections.<T>emptySet();

        /** Model event listener. */
        private EventListenerList listenerList;

        /** Create a new {@link Model} instance. */
        public Model() {
            listenerList = null;
        }

        /**
         * Add a {@link ModelListener} to this model.
         *
         * @param modelListener {@link ModelListener} to add.
         */
        public void addModelListener(final ModelListener<T> modelListener) {
            // Null listeners are ignored. Only registration, removal and firing are synchronized
            // on the model; the setters are not.
            synchronized (this) {
                if (null == modelListener) {
                    return;
                }

                // The list is created lazily and reset to null when the last listener is removed,
                // so fireModelEvent does nothing while no listener is registered.
                if (null == listenerList) {
                    listenerList = new EventListenerList();
                    listenerList.add(ModelListener.class, modelListener);
                } else {
                    // remove first so the listener is not registered twice
                    listenerList.remove(ModelListener.class, modelListener);
                    listenerList.add(ModelListener.class, modelListener);
                }
            }
        }

        /**
         * Remove a {@link ModelListener} from this model.
         *
         * @param modelListener {@link ModelListener} to remove.
         */
        public void removeModelListener(final ModelListener<T> modelListener) {
            synchronized (this) {
                if (null == modelListener) {
                    return;
                }

                if (null != listenerList) {
                    listenerList.remove(ModelListener.class, modelListener);

                    if (0 == listenerList.getListenerCount()) {
                        listenerList = null;
                    }
                }
            }
        }

        private void fireModelEvent(final ModelEvent.Type type, final Collection<T> oldValue, final Collection<T> newValue) {
            synchronized (this) {
                // Fires only when a type is given, at least one listener is registered and the two
                // sets differ. Equal sizes plus containsAll means equal sets: old {a,b} and new
                // {b,a} fire nothing, while old {a,b} and new {a,c} fire. The event carries only
                // the old value; listeners read the new state from the model.
                if ((null != type) && (null != listenerList) && ((oldValue.size() != newValue.size()) || !oldValue.containsAll(newValue))) {
                    // get all listeners
                    final ModelListener<T>[] modelListeners = listenerList.getListeners(ModelListener.class);
                    // create event object
                    final ModelEvent<T> event = new ModelEvent<>(this, type, oldValue);

                    for (ModelListener<T> modelListener : modelListeners) {
                        // A throwing listener is logged and skipped, so the remaining listeners
                        // are still notified. All listeners run while this model's monitor is
                        // held.
                        try {
                            modelListener.modelChanged(event);
                        } catch (Throwable throwable) {
                            LOG.log(System.Logger.Level.ERROR, "Error notifying ModelListener.", throwable);
                        }
                    }
                }
            }
        }

        /**
         * Partial data access method;
         * get all objects available for assignment.
         *
         * @return {@link Collection} containing all available objects for
         *         assignment.
         */
        public Collection<T> getAllObjects() {
            // return unmodifiable collection
            return Collections.unmodifiableSet(allObjects);
        }

        /**
         * Partial data access method;
         * get the <i>assigned</i> objects.
         *
         * @return {@link Collection} holding all currently assigned objects.
         */
        public Collection<T> getAssignedObjects() {
            // return unmodifiable collection
            return Collections.unmodifiableSet(assignedObjects);
        }

        /**
         * Partial data access method;
         * get all currently <i>unassigned</i> available objects.
         *
         * @return {@link Collection} holding all currently <i>unassigned</i>
         *         objects.
         */
        public Collection<T> getAvailableObjects() {
            final Collection<T> availableObjects;

            // copy of all objects, so the original data is not altered
            availableObjects = new HashSet<>(allObjects);
            // Recomputed on every call as a new mutable HashSet; changing it does not affect the
            // model, unlike the read-only views returned by the other getters.
            availableObjects.removeAll(assignedObjects);

            // return 'unassigned' objects
            return availableObjects;
        }

        /**
         * Set input data for {@link Model} initialization.
         *
         * @param objects {@link Collection} of objects for this {@link Model}
         *                initialization.
         */
        public void setAllObjects(final Collection<T> objects) {
            final Set<T> oldAll = allObjects;
            // input list initialized?
            if (null == objects || objects.isEmpty()) {
                // reset data
                allObjects = Collections.<T>emptySet();
            } else {
                // copy for data protection
                allObjects = new HashSet<>(objects);
            }

            // The ALL event fires before the assigned objects are trimmed, so a listener may still
            // see assigned objects that are no longer part of the full set at this point.
            fireModelEvent(ModelEvent.Type.ALL, oldAll, allObjects);

            // re-set assigned objects to ensure assigned and available objects
            // do fit
            setAssignedObjects(assignedObjects);

            // re-set the unassigned objects to actually run our checks with
            // this and to ensure equality on input.
            setAvailableObjects(getAvailableObjects());
        }

        /**
         * Set method to define <i>unassigned</i> objects for {@link Model}
         * initialization.
         *
         * @param objects {@link Collection} of <i>unassigned</i> objects for
         *                this {@link Model} initialization.
         */
        public void setAvailableObjects(final Collection<T> objects) {
            // Snapshot taken before the change, because getAvailableObjects is computed from the
            // current fields.
            final Set<T> oldAvailable = new HashSet<>(getAvailableObjects());
            final Set<T> newAssigned = new HashSet<>(getAllObjects());

            // everything not available is assigned
            if (null != objects && !objects.isEmpty()) {
                newAssigned.removeAll(objects);
            }

            // re-set the assigned objects, so that assigned and available
            // objects stay consistent with the model.
            setAssignedObjects(newAssigned);

            fireModelEvent(ModelEvent.Type.AVAILABLE, oldAvailable, getAvailableObjects());
        }

        /**
         * Set method to define <i>assigned</i> objects for this {@link Model}
         * initialization.
         *
         * @param objects {@link Collection} of <i>assigned</i> objects for
         *                {@link Model} initialization.
         */
        public void setAssignedObjects(final Collection<T> objects) {
            // The previous set is kept by reference; it stays valid as the old value because this
            // method replaces the field instead of mutating it.
            final Set<T> oldAssigned = assignedObjects;

            if ((null == objects) || objects.isEmpty()) {
                // reset
                assignedObjects = Collections.<T>emptySet();
            } else {
                // copy for data protection
                assignedObjects = new HashSet<>(objects);

                // now restrict the assigned just to known objects.
                assignedObjects.retainAll(allObjects);

                // the supplied objects may not exist in the model at all
                if (assignedObjects.isEmpty()) {
                    // An input made only of unknown objects ends as the shared empty set, the same
                    // as null or empty input.
                    assignedObjects = Collections.<T>emptySet();
                }
            }

            fireModelEvent(ModelEvent.Type.ASSIGNED, oldAssigned, getAssignedObjects());
        }

        /**
         * Empties both sets in place without firing an event, so the views keep showing their last
         * data.
         */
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
     * Listener notified of changes in a {@link Model}.
     *
     * @param <T> assignable objects.
     */
    public static interface ModelListener<T extends Serializable> extends EventListener {

        /**
         * {@link Model} data changed. Notification method to be implemented to
         * be informed of a changed status.
         *
         * @param modelEvent {@link ModelEvent} providing access to the updated
         *                   data.
         */
        public void modelChanged(ModelEvent<T> modelEvent);
    }


    /**
     * {@link ModelEvent} data model for {@link ModelEvent} notification.
     *
     * @param <T> assignable objects.
     */
    public static final class ModelEvent<T extends Serializable> extends EventObject {

        /** {@link ModelEvent} type, i.e. data apportion. */
        private final ModelEvent.Type type;

        /** Input data for this {@link ModelEvent} event. */
        private final Collection<T> oldValue;

        /** Model. */
        private final Model<T> model;

        /**
         * {@link ModelEvent} factory method for {@link ModelEvent} initiation.
         *
         * @param source   {@link Model}.
         * @param type     {@link ModelEvent} type.
         * @param oldValue old value
         */
        public ModelEvent(final AssignmentPanel.Model<T> source, final ModelEvent.Type type, final Collection<T> oldValue) {
            super(source);
            this.model = source;
            this.type = type;
            // Wrapped read-only; the caller's set is viewed, not copied.
            this.oldValue = Collections.unmodifiableCollection(oldValue);
        }

        /**
         * Returns the {@link Model}.
         *
         * @return the {@link Model}.
         */
        public AssignmentPanel.Model<T> getModel() {
            return model;
        }

        /**
         * Returns the "old" value, the value before the change(s).
         *
         * @return the "old" value, the value before the change(s).
         */
        public Collection<T> getOldValue() {
            return oldValue;
        }

        /**
         * Returns the type.
         *
         * @return the type.
         */
        public ModelEvent.Type getType() {
            return type;
        }

        /**
         * {@link ModelEvent} type indicator status for apportion.
         */
        public static enum Type {

            /** Indicates a change of all objects. */
            ALL,
            /** Indicates a change of the assigned objects. */
            ASSIGNED,
            /** Indicates a change of the available objects. */
            AVAILABLE
        }
    }


    private static final class SelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        private final AbstractButton abstractButton;

        SelectionEnabledListener(final ListSelectionModel selectionModel, final AbstractButton abstractButton) {
            this.selectionModel = selectionModel;
            this.abstractButton = abstractButton;
        }

        @Override
        public void valueChanged(
                final ListSelectionEvent e) {
            // Enables the button exactly when the view has a selection.
            abstractButton.setEnabled(!selectionModel.isSelectionEmpty());
        }
    }


    public final class AddSelectedAction extends AbstractAction {

        public static final String ID = "AddSelectedAction.name"; // NOI18N

        public AddSelectedAction() {
            super("", ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/next.png", "de/welberen/draco/common/ui/resources/darkui/18x18/next.png"));
            putValue(Action.ACTION_COMMAND_KEY, ID);
            putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(AddSelectedAction.class, "AssignmentPanel.jButtonAllowSelected.toolTipText")); // NOI18N
        }

        @Override
        public void actionPerformed(
                final ActionEvent ae) {
            // The first selected index is read before the move, since setData replaces the rows.
            // Afterwards the row above it is selected, or row 0: index 3 selects 2; index 0 or -1
            // (empty selection) selects 0.
            final int rowIndex = getViewAvailable().getSelectionModel().getMinSelectionIndex();
            performActionAddSelected(ae);
            getViewAvailable().selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }
    }


    public final class RemoveSelectedAction extends AbstractAction {

        public static final String ID = "RemoveSelectedAction.name"; // NOI18N

        public RemoveSelectedAction() {
            super("", ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/previous.png", "de/welberen/draco/common/ui/resources/darkui/18x18/previous.png")); // NOI18N
            putValue(Action.ACTION_COMMAND_KEY, ID);
            putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(RemoveSelectedAction.class, "AssignmentPanel.jButtonDenySelected.toolTipText")); // NOI18N
        }

        @Override
        public void actionPerformed(
                final ActionEvent ae) {
            // Read before the removal; the same position is selected afterwards. With an empty
            // selection -1 is passed on.
            final int rowIndex = getViewAssigned().getSelectionModel().getMinSelectionIndex();
            performActionRemoveSelected(ae);
            getViewAssigned().selectRow(rowIndex);
        }
    }
}
