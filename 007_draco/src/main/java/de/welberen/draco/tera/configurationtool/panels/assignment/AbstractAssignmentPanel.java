package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.button.ForceDisableButton;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.InfoPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * The Class AbstractAssignmentPanel
 * 
 * @param <T>
 *            the element type
 */
public abstract class AbstractAssignmentPanel<I extends Serializable, T extends Serializable> extends AssignmentPanel<T> implements ObjectView<I>, PropertyChangeListener {

    /** The config data model. */
    private TeraConfigDataModel configDataModel;

    /** The object reference. */
    private final ObjectReference<I> objectReference;

    /** The clazz. */
    private final Class<? extends T> clazz;

    /**
     * The four sort buttons and their panel stay null unless allowRowMovement is true.
     */
    private ForceDisableButton jButtonUpFirst;

    private ForceDisableButton jButtonUp;

    private ForceDisableButton jButtonDown;

    private ForceDisableButton jButtonDownLast;

    private JPanel jPanelSortButtons;

    /**
     * Instantiates a new abstract assignment panel.
     * 
     * @param configDataModel
     *            the config data model
     * @param clazz
     *            the clazz
     */
    public AbstractAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<I> objectReference, final Class<? extends T> clazz) {
        this(configDataModel, objectReference, clazz, /*labelInHeaderEnabled=*/false);
    }

    /**
     * Instantiates a new abstract assignment panel.
     * 
     * @param configDataModel
     *            the config data model
     * @param clazz
     *            the clazz
     * @param labelInHeaderEnabled
     *            the label in header enabled
     */
    public AbstractAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<I> objectReference, final Class<? extends T> clazz, final boolean labelInHeaderEnabled) {
        // Row movement is enabled by default.
        this(configDataModel, objectReference, clazz, labelInHeaderEnabled, true);
    }

    /**
     * Instantiates a new abstract assignment panel.
     * 
     * @param configDataModel
     *            the config data model
     * @param clazz
     *            the clazz
     * @param labelInHeaderEnabled
     *            the label in header enabled
     * @param allowRowMovement
     *            the allow row movement
     */
    public AbstractAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<I> objectReference, final Class<? extends T> clazz, final boolean labelInHeaderEnabled,
            final boolean allowRowMovement) {
        super();
        this.objectReference = objectReference;
        this.configDataModel = configDataModel;
        this.clazz = clazz;

        // Must run before getAssignmentPanelView, which attaches move actions to these buttons
        // through their getters.
        if (allowRowMovement) {
            initRowMoveButtons();
        }

        setLabelInHeaderEnabled(labelInHeaderEnabled);

        // Overridable label, view and table-model methods are called from here. Subclass overrides
        // run before subclass fields are initialised, so they must not rely on them.
        setTextAssigned(getAssignmentLabel());
        setTextAvailable(getAvailableLabel());
        setViewAssigned(getAssignmentPanelView(allowRowMovement));
        setViewAvailable(getAvailablePanelView());

        final String infoLabel = getInfoLabel();
        if (null != infoLabel) {
            // The info panel goes in grid cell (2, 2) and stretches horizontally.
            GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(2, 2).fill(GridBagConstraints.HORIZONTAL);
            add(InfoPanel.createInfoPanel(infoLabel, JLabel.RIGHT), gbcb.build());
        }

        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    /**
     * Removes the notify.
     * 
     * @see javax.swing.JComponent#removeNotify()
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // After removal getConfigDataModel() returns null. Nothing restores it if the panel is
        // added again.
        configDataModel = null;
    }

    /**
     * Inits the row move buttons.
     */
    private void initRowMoveButtons() {
        // create panel
        jPanelSortButtons = new JPanel();
        jButtonUpFirst = new ForceDisableButton();
        jButtonUp = new ForceDisableButton();
        jButtonDown = new ForceDisableButton();
        jButtonDownLast = new ForceDisableButton();

        jPanelSortButtons.setLayout(new GridBagLayout());

        // first up button
        jButtonUpFirst.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_upfirst.png", false)); // NOI18N
        jButtonUpFirst.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonUpfirst.toolTipText"));
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelSortButtons.add(jButtonUpFirst, gbcb.build());

        // up button
        jButtonUp.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_up.png", false)); // NOI18N
        jButtonUp.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonUp.toolTipText"));
        gbcb = new GridBagConstraintsBuilder(0, 1).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 15, 0));
        jPanelSortButtons.add(jButtonUp, gbcb.build());

        // down button
        jButtonDown.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_down.png", false)); // NOI18N
        jButtonDown.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonDown.toolTipText"));
        gbcb = new GridBagConstraintsBuilder(0, 2).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(15, 0, 5, 0));
        jPanelSortButtons.add(jButtonDown, gbcb.build());

        // last down button
        jButtonDownLast.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_downlast.png", false)); // NOI18N
        jButtonDownLast.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonDownLast.toolTipText"));
        gbcb = new GridBagConstraintsBuilder(0, 3).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelSortButtons.add(jButtonDownLast, gbcb.build());

        // add buttons panel
        gbcb = new GridBagConstraintsBuilder(3, getButtonPanelGridY()).gridheight(getButtonPanelGridHeight()).fill(GridBagConstraints.VERTICAL).insets(new Insets(0, 5, 0, 5));
        add(jPanelSortButtons, gbcb.build());

        // activation-logic
        getModel().addModelListener(new AssignmentPanel.ModelListener<T>() {

            @Override
            public void modelChanged(final AssignmentPanel.ModelEvent<T> modelEvent) {
                final Collection<T> assignedObjects = getModel().getAssignedObjects();
                // The buttons depend only on whether anything is assigned, not on the current
                // selection.
                jButtonUpFirst.setEnabled(!assignedObjects.isEmpty());
                jButtonUp.setEnabled(!assignedObjects.isEmpty());
                jButtonDown.setEnabled(!assignedObjects.isEmpty());
                jButtonDownLast.setEnabled(!assignedObjects.isEmpty());
            }
        });
        // deactivate initially
        jButtonUpFirst.setEnabled(false);
        jButtonUp.setEnabled(false);
        jButtonDown.setEnabled(false);
        jButtonDownLast.setEnabled(false);
    }

    /**
     * Gets the up first button.
     * 
     * @return the up first button
     */
    public JButton getUpFirstButton() {
        return jButtonUpFirst;
    }

    /**
     * Gets the up button.
     * 
     * @return the up button
     */
    public JButton getUpButton() {
        return jButtonUp;
    }

    /**
     * Gets the down button.
     * 
     * @return the down button
     */
    public JButton getDownButton() {
        return jButtonDown;
    }

    /**
     * Gets the down last button.
     * 
     * @return the down last button
     */
    public JButton getDownLastButton() {
        return jButtonDownLast;
    }

    /**
     * Gets the info label.
     * 
     * @return the info label
     */
    protected String getInfoLabel() {
        return NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.extender.inforight.text");
    }

    /**
     * Gets the component.
     * 
     * @return the component
     */
    @Override
    public final AssignmentPanel<T> getComponent() {
        return this;
    }

    @Override
    public final ObjectReference<I> getObjectReference() {
        return objectReference;
    }

    /**
     * Sets the object.
     * 
     * @param object
     *            the object
     */
    public final void setObject(final I object) {
        // Replaces the reference's contents with a one-element list. A null argument becomes a
        // list holding null.
        objectReference.setObjects(Arrays.asList(object));
    }

    /**
     * Gets the object.
     * 
     * @return the object
     */
    public final I getObject() {
        return objectReference.getObject();
    }

    /**
     * Update component.
     * 
     * @see de.welberen.draco.common.ui.object.view.ObjectView#updateComponent()
     */
    @Override
    public void updateComponent() {
        updateItem();
    }

    /**
     * Sets the force disabled.
     * 
     * @param forceDisabled
     *            the new force disabled
     */
    @Override
    public void setForceDisabled(boolean forceDisabled) {
        // Always throws. Force-disabling is not available on this view.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Checks if is force disabled.
     * 
     * @return true, if is force disabled
     */
    @Override
    public boolean isForceDisabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Gets the config data model.
     * 
     * @return the config data model
     */
    protected final TeraConfigDataModel getConfigDataModel() {
        return configDataModel;
    }

    /**
     * Gets the available panel view.
     * 
     * @return the available panel view
     */
    private AssignmentPanelView<T> getAvailablePanelView() {
        return new AssignmentPanelView<>(clazz, getAvailableTableModel(), getAvailableColumnModel());
    }

    /**
     * Does nothing.
     * 
     * @param event
     *            the event
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * Gets the assignment panel view.
     * 
     * @return the assignment panel view
     */
    private AssignmentPanelView<T> getAssignmentPanelView(boolean allowRowMovement) {
        final AssignmentPanelView<T> view = new AssignmentPanelView<>(clazz, getAssignedTableModel(), getAssignedColumnModel());
        // Sorting is switched off and the row sorter removed so view and model row indices match.
        // MoveRowAction uses the selected view row directly as a model row.
        view.setSortEnabled(false);
        view.getComponent().setRowSorter(null);
        view.getComponent().setEnabled(true);

        // add move row actions
        if (allowRowMovement) {
            // These bindings fire while focus is in the table or any of its children, such as a
            // cell editor.
            final InputMap inputMap = view.getComponent().getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            //up first button
            final MoveRowAction moveUpFirstAction = new MoveRowAction(view.getComponent(), MoveRowAction.Direction.UpFirst);
            // The panel is registered as listener, but its propertyChange does nothing.
            moveUpFirstAction.addPropertyChangeListener(this);
            getUpFirstButton().setAction(moveUpFirstAction);

            // up button
            final MoveRowAction moveUpAction = new MoveRowAction(view.getComponent(), MoveRowAction.Direction.Up);
            // Main-keyboard plus and keypad add both move up. Minus and keypad subtract move down.
            // Up-first and down-last have no key bindings.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), MoveRowAction.ID_MOVE_UP);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), MoveRowAction.ID_MOVE_UP);
            view.getComponent().getActionMap().put(MoveRowAction.ID_MOVE_UP, moveUpAction);
            moveUpAction.addPropertyChangeListener(this);
            getUpButton().setAction(moveUpAction);

            // down button
            final MoveRowAction moveDownAction = new MoveRowAction(view.getComponent(), MoveRowAction.Direction.Down);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), MoveRowAction.ID_MOVE_DOWN);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), MoveRowAction.ID_MOVE_DOWN);
            view.getComponent().getActionMap().put(MoveRowAction.ID_MOVE_DOWN, moveDownAction);
            moveDownAction.addPropertyChangeListener(this);
            getDownButton().setAction(moveDownAction);

            //down last button
            final MoveRowAction moveDownLastAction = new MoveRowAction(view.getComponent(), MoveRowAction.Direction.DownLast);
            moveDownLastAction.addPropertyChangeListener(this);
            getDownLastButton().setAction(moveDownLastAction);
        }

        return view;
    }

    /**
     * Gets the available table model.
     * 
     * @return the available table model
     */
    protected abstract AssignmentDataTableModel<T> getAvailableTableModel();

    /**
     * Gets the assigned table model.
     * 
     * @return the assigned table model
     */
    protected abstract AssignmentDataTableModel<T> getAssignedTableModel();

    /**
     * Gets the available column model.
     * 
     * @return the available column model
     */
    protected TableColumnModel getAvailableColumnModel() {
        return null;
    }

    /**
     * Gets the assigned column model.
     * 
     * @return the assigned column model
     */
    protected TableColumnModel getAssignedColumnModel() {
        return null;
    }

    /**
     * Gets the assignment label.
     * 
     * @return the assignment label
     */
    protected String getAssignmentLabel() {
        return NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.labelAssigned.text");
    }

    /**
     * Gets the available label.
     * 
     * @return the available label
     */
    protected String getAvailableLabel() {
        return NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.labelAvailable.text");
    }

    /**
     * Sets the visible row count.
     * 
     * @param rowCount
     *            the new visible row count
     */
    public void setVisibleRowCount(JTable table, final int rowCount) {
        // Sums the heights of the first rowCount rows. For example, 5 rows of 16 px give a
        // viewport height of 80 px; the current width is kept.
        int height = 0;
        for (int i = 0; i < rowCount; i++) {
            height += table.getRowHeight(i);
        }
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
        // The table fills the whole viewport even when it has fewer rows than the height allows.
        table.setFillsViewportHeight(true);
    }

    /**
     * Update item.
     */
    protected void updateItem() {
        // Refreshes both sides. The ADTM models used by the wizard panel do nothing on update.
        getAvailableTableModel().update();
        getAssignedTableModel().update();
    }

    /**
     * The Class MoveRowAction.
     */
    protected static final class MoveRowAction extends AbstractAction {

        /**
         * The Constant PROPERTY_MOVEROW.
         */
        public static final String PROPERTY_MOVEROW = "MoveRowAction.rowmoved";

        /**
         * The Constant ID_MOVE_UP.
         */
        public static final String ID_MOVE_UP = "action.moverowup";

        /**
         * The Constant ID_MOVE_DOWN.
         */
        public static final String ID_MOVE_DOWN = "action.moverowdown";

        /**
         * The Enum Direction.
         */
        public static enum Direction {

            /**
             * The Up first.
             */
            UpFirst {

                @Override
                public int getNextRow(int row, int size) {
                    // Examples with 5 rows and row 2 selected: UpFirst gives 0, Up 1, Down 3,
                    // DownLast 4. Up from row 0 stays at 0, and Down from row 4 stays at 4.
                    return 0;
                }
            },
            /**
             * The Up.
             */
            Up {

                @Override
                public int getNextRow(int row, int size) {
                    return Math.max(0, row - 1);
                }
            },
            /**
             * The Down.
             */
            Down {

                @Override
                public int getNextRow(int row, int size) {
                    return Math.min(size - 1, row + 1);
                }
            },
            /**
             * The Down last.
             */
            DownLast {

                @Override
                public int getNextRow(int row, int size) {
                    return size - 1;
                }
            };

            /**
             * Every constant overrides this method, so the base version is never reached through
             * the enum values.
             */
            public int getNextRow(int row, int size) {
                throw new UnsupportedOperationException("Not yet Supported");
            }
        }

        /**
         * The table.
         */
        private final JTable table;

        /**
         * The direction.
         */
        private final Direction direction;

        /**
         * Instantiates a new move row action.
         * 
         * @param table
         *            the table
         * @param direction
         *            the direction
         */
        public MoveRowAction(final JTable table, final Direction direction) {
            // The name is empty, so buttons bound to this action show only the icon chosen for the
            // direction.
            super("", ImageUtilities.loadImageIcon(direction == Direction.UpFirst ? "de/welberen/draco/common/resources/icon_upfirst.png"
                    : direction == Direction.Up ? "de/welberen/draco/common/resources/icon_up.png"
                    : direction == Direction.Down ? "de/welberen/draco/common/resources/icon_down.png"
                    : "de/welberen/draco/common/resources/icon_downlast.png", false)); // NOI18N
            this.table = table;
            this.direction = direction;
        }

        /**
         * Action performed.
         * 
         * @param e
         *            the e
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Tables backed by any other model type are ignored.
            if (table.getModel() instanceof AssignmentDataTableModel) {
                final AssignmentDataTableModel<?> model = ((AssignmentDataTableModel<?>) table.getModel());
                final int row = table.getSelectedRow();
                if (row < 0) {
                    return;
                }
                final int nextRow = direction.getNextRow(row, model.getRowCount());
                // Moves the single-row range row..row to nextRow.
                model.moveRow(row, row, nextRow);
                // The old and new row are the event values. No event is delivered when they are
                // equal, for example Up on row 0.
                firePropertyChange(PROPERTY_MOVEROW, row, nextRow);
                // The moved row is reselected so repeated presses keep moving the same entry.
                table.changeSelection(nextRow, -1, false, false);
            }
        }
    }

}
