/*
 * Builds a two-table assignment editor on top of the inherited AssignmentPanel. Subclasses supply
 * the available and assigned table models, and the constructor wires them into views, puts a
 * filter field over the available table and can add an info panel. When row movement is allowed,
 * four move buttons and the plus/minus keys are bound to MoveRowAction instances. These reorder
 * the selected row of the assigned table and move the selection with it. The panel also serves as
 * an ObjectView over an ObjectReference, and updateComponent refreshes both table models.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.button.ForceDisableButton;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.panel.assign.AssignmentPanel;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.tera.common.panels.InfoPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Color;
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
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import org.openide.util.NbBundle;

public abstract class AbstractAssignmentPanel<I extends Serializable, T extends Serializable> extends AssignmentPanel<T> implements ObjectView<I>, PropertyChangeListener {

    private TeraConfigDataModel configDataModel;
    private final ObjectReference<I> objectReference;
    private final Class<? extends T> clazz;

    private ForceDisableButton jButtonUpFirst;
    private ForceDisableButton jButtonUp;
    private ForceDisableButton jButtonDown;
    private ForceDisableButton jButtonDownLast;
    private javax.swing.JPanel jPanelSortButtons;
    /**
     * When false, removeNotify skips both the inherited removal handling and the release of the
     * data model; see setRemovable.
     */
    private boolean removable = true;

    public AbstractAssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<I> objectReference, Class<? extends T> clazz) {
        this(configDataModel, objectReference, clazz, false);
    }

    public AbstractAssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<I> objectReference, Class<? extends T> clazz, boolean labelInHeaderEnabled) {
        this(configDataModel, objectReference, clazz, labelInHeaderEnabled, true);
    }

    /**
     * Builds the panel in a fixed order. The move buttons are created first because
     * getAssignmentPanelView attaches actions to them through the getters and would fail on null
     * buttons; both steps use the same allowRowMovement flag. The abstract model getters are
     * called from here, so subclass overrides run before the subclass constructor body has run.
     */
    public AbstractAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<I> objectReference, Class<? extends T> clazz, boolean labelInHeaderEnabled, boolean allowRowMovement) {
        this.objectReference = objectReference;
        this.configDataModel = configDataModel;
        this.clazz = clazz;

        if (allowRowMovement) {
            initRowMoveButtons();
        }

        setLabelInHeaderEnabled(labelInHeaderEnabled);

        setTextAssigned(getAssignmentLabel());
        setTextAvailable(getAvailableLabel());

        setViewAssigned(getAssignmentPanelView(allowRowMovement));

        final AssignmentPanelView<T> availalableView = getAvailablePanelView();
        final JTable availableTable = availalableView.getComponent();
        final TableFilterTextField tableFilterTextField = new TableFilterTextField(availableTable);
        setHeaderComponentAvailable(tableFilterTextField);

        // When a row of the available model is updated while the filter field is active, the
        // current row filter is set again so the filter is re-evaluated against the changed
        // values. The cast requires the table's row sorter to be a TableRowSorter.
        availableTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE && tableFilterTextField.isActive()) {
                    // important: do after painting!!!
                    SwingUtilities.invokeLater(() -> {
            TableRowSorter sorter = (TableRowSorter) availableTable.getRowSorter();
            // this re-sets the row filter
            sorter.setRowFilter(sorter.getRowFilter());
                    });
                }
            }
        });
        setViewAvailable(availalableView);

        // Subclasses return null from getInfoLabel to leave out the info panel; otherwise it goes
        // into grid cell (2,2) and fills horizontally.
        final String infoLabel = getInfoLabel();
        if (null != infoLabel) {
            GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(2, 2).fill(GridBagConstraints.HORIZONTAL);
            add(InfoPanel.createInfoPanel(infoLabel, 4, new Color(0, 106, 170)), gbcb.build());
        }
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    @Override
    public void removeNotify() {
        // With removable set, the normal Swing removal runs and the data model reference is
        // dropped, so getConfigDataModel returns null afterwards; with it cleared, the call does
        // nothing at all.
        if (removable) {
            super.removeNotify();
            configDataModel = null;
        }
    }

    /**
     * Stacks the four move buttons in one column of their own panel, with wider gaps between Up
     * and Down. That panel goes in column 3, using the row and height the superclass reports. The
     * buttons start disabled, and a model listener enables all four whenever the assigned list is
     * non-empty and disables them when it becomes empty.
     */
    private void initRowMoveButtons() {
        jPanelSortButtons = new javax.swing.JPanel();
        jButtonUpFirst = new ForceDisableButton();
        jButtonUp = new ForceDisableButton();
        jButtonDown = new ForceDisableButton();
        jButtonDownLast = new ForceDisableButton();

        jPanelSortButtons.setLayout(new GridBagLayout());

        jButtonUpFirst.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/upfirst.png", "de/welberen/draco/common/ui/resources/darkui/18x18/upfirst.png")); // NOI18N
        jButtonUpFirst.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonUpfirst.toolTipText")); // NOI18N
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelSortButtons.add(jButtonUpFirst, gbcb.build());

        jButtonUp.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/up.png", "de/welberen/draco/common/ui/resources/darkui/18x18/up.png")); // NOI18N
        jButtonUp.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonUp.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 1).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 15, 0));
        jPanelSortButtons.add(jButtonUp, gbcb.build());

        jButtonDown.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/down.png", "de/welberen/draco/common/ui/resources/darkui/18x18/down.png")); // NOI18N
        jButtonDown.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonDown.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 2).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(15, 0, 5, 0));
        jPanelSortButtons.add(jButtonDown, gbcb.build());

        jButtonDownLast.setIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/downlast.png", "de/welberen/draco/common/ui/resources/darkui/18x18/downlast.png")); // NOI18N
        jButtonDownLast.setToolTipText(NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.jButtonDownLast.toolTipText")); // NOI18N
        gbcb = new GridBagConstraintsBuilder(0, 3).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 5, 0));
        jPanelSortButtons.add(jButtonDownLast, gbcb.build());

        gbcb = new GridBagConstraintsBuilder(3, getButtonPanelGridY()).gridheight(getButtonPanelGridHeight()).fill(GridBagConstraints.VERTICAL).insets(new Insets(0, 5, 0, 5));
        add(jPanelSortButtons, gbcb.build());

        getModel().addModelListener(new ModelListener<T>() {
            public void modelChanged(ModelEvent<T> modelEvent) {
                final Collection<T> assignedObjects = getModel().getAssignedObjects();
                jButtonUpFirst.setEnabled(!assignedObjects.isEmpty());
                jButtonUp.setEnabled(!assignedObjects.isEmpty());
                jButtonDown.setEnabled(!assignedObjects.isEmpty());
                jButtonDownLast.setEnabled(!assignedObjects.isEmpty());
            }
        });

        jButtonUpFirst.setEnabled(false);
        jButtonUp.setEnabled(false);
        jButtonDown.setEnabled(false);
        jButtonDownLast.setEnabled(false);
    }

    public JButton getUpFirstButton() {
        return jButtonUpFirst;
    }

    public JButton getUpButton() {
        return jButtonUp;
    }

    public JButton getDownButton() {
        return jButtonDown;
    }

    public JButton getDownLastButton() {
        return jButtonDownLast;
    }

    protected String getInfoLabel() {
        return NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.extender.inforight.text");
    }

    public final AssignmentPanel<T> getComponent() {
        return this;
    }

    public final ObjectReference<I> getObjectReference() {
        return objectReference;
    }

    /**
     * Replaces the referenced objects with a one-element list holding the given object.
     */
    public final void setObject(I object) {
        this.objectReference.setObjects(Arrays.asList(object));
    }

    public final I getObject() {
        return this.objectReference.getObject();
    }

    /**
     * Refreshes through updateItem, which updates the available model before the assigned one.
     */
    public void updateComponent() {
        updateItem();
    }

    public void setForceDisabled(boolean forceDisabled) {
        // TODO functionality to be implemented
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isForceDisabled() {
        // TODO functionality to be implemented
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns null once removeNotify has run on a removable panel.
     */
    protected final TeraConfigDataModel getConfigDataModel() {
        return configDataModel;
    }

    private AssignmentPanelView<T> getAvailablePanelView() {
        return new AssignmentPanelView<T>(clazz, getAvailableTableModel(), getAvailableColumnModel());
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * With row movement, sorting is turned off and the row sorter removed so that view rows equal
     * model rows. MoveRowAction relies on this when it passes the selected view index straight to
     * the model. Up and Down also get key bindings (plus and keypad add, minus and keypad
     * subtract) active while focus is inside the table; first and last are button-only. Each
     * action reports its moves to this panel through propertyChange.
     */
    private AssignmentPanelView<T> getAssignmentPanelView(final boolean allowRowMovement) {
        final AssignmentPanelView<T> view = new AssignmentPanelView<T>(clazz, getAssignedTableModel(), getAssignedColumnModel());
        view.getComponent().setEnabled(true);

        if(allowRowMovement) {
            view.setSortEnabled(false);
            view.getComponent().setRowSorter(null);
            final InputMap inputMap = view.getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            {
                final AbstractAssignmentPanel.MoveRowAction moveUpFirstAction = new AbstractAssignmentPanel.MoveRowAction(view.getComponent(), AbstractAssignmentPanel.MoveRowAction.Direction.UpFirst);
                moveUpFirstAction.addPropertyChangeListener(this);
                getUpFirstButton().setAction(moveUpFirstAction);
            }
            {
                final AbstractAssignmentPanel.MoveRowAction moveUpAction = new AbstractAssignmentPanel.MoveRowAction(view.getComponent(), AbstractAssignmentPanel.MoveRowAction.Direction.Up);
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), AbstractAssignmentPanel.MoveRowAction.ID_MOVE_UP);
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), AbstractAssignmentPanel.MoveRowAction.ID_MOVE_UP);
                view.getComponent().getActionMap().put(AbstractAssignmentPanel.MoveRowAction.ID_MOVE_UP, moveUpAction);
                moveUpAction.addPropertyChangeListener(this);
                getUpButton().setAction(moveUpAction);
            }
            {
                final AbstractAssignmentPanel.MoveRowAction moveDownAction = new AbstractAssignmentPanel.MoveRowAction(view.getComponent(), AbstractAssignmentPanel.MoveRowAction.Direction.Down);
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), AbstractAssignmentPanel.MoveRowAction.ID_MOVE_DOWN);
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), AbstractAssignmentPanel.MoveRowAction.ID_MOVE_DOWN);
                view.getComponent().getActionMap().put(AbstractAssignmentPanel.MoveRowAction.ID_MOVE_DOWN, moveDownAction);
                moveDownAction.addPropertyChangeListener(this);
                getDownButton().setAction(moveDownAction);
            }
            {
                final AbstractAssignmentPanel.MoveRowAction moveDownLastAction = new AbstractAssignmentPanel.MoveRowAction(view.getComponent(), AbstractAssignmentPanel.MoveRowAction.Direction.DownLast);
                moveDownLastAction.addPropertyChangeListener(this);
                getDownLastButton().setAction(moveDownLastAction);
            }
        }
        return view;
    }

    protected abstract AssignmentDataTableModel<T> getAvailableTableModel();

    protected abstract AssignmentDataTableModel<T> getAssignedTableModel();

    /**
     * Returning null hands no column model to AssignmentPanelView; subclasses override this to
     * supply their own columns.
     */
    protected TableColumnModel getAvailableColumnModel() {
        return null;
    }

    protected TableColumnModel getAssignedColumnModel() {
        return null;
    }

    protected String getAssignmentLabel() {
        return NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.labelAssigned.text");
    }

    protected String getAvailableLabel() {
        return NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.labelAvailable.text");
    }

    /**
     * Sets the preferred viewport height to the sum of the first rows row heights, keeping the
     * current preferred width; for example, three rows of 16 pixels give 48, and rows of 0 gives
     * 0. Filling the viewport height makes the table paint the whole viewport even with fewer
     * rows.
     */
    public void setVisibleRowCount(final JTable table, int rows) {
        int height = 0;
        for (int row = 0; row < rows; ++row) {
            height += table.getRowHeight(row);
        }
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
        table.setFillsViewportHeight(true);
    }

    protected void updateItem() {
        getAvailableTableModel().update();
        getAssignedTableModel().update();
    }

    /**
     * Moves the selected row of one table in one of four directions and keeps the selection on the
     * moved row, so pressing Up repeatedly walks the row to the top.
     */
    public static final class MoveRowAction extends AbstractAction {

        /**
         * Fired after each move with the old row as old value and the target row as new value.
         */
        public static final String PROPERTY_MOVEROW = "MoveRowAction.rowmoved";
        public static final String ID_MOVE_UP = "action.moverowup";
        public static final String ID_MOVE_DOWN = "action.moverowdown";

        /**
         * Each constant maps a selected row and the row count to a target row within 0..size-1.
         * For example, with 5 rows, Up from row 0 stays at 0 and Down from row 4 stays at 4, while
         * UpFirst and DownLast give 0 and 4 whatever the row.
         */
        public static enum Direction {

            UpFirst {

                @Override
                public int getNextRow(int row, int size) {
                    return 0;
                }
            },
            Up {

                @Override
                public int getNextRow(int row, int size) {
                    return Math.max(0, row - 1);
                }
            },
            Down {

                @Override
                public int getNextRow(int row, int size) {
                    return Math.min(size - 1, row + 1);
                }
            },
            DownLast {

                @Override
                public int getNextRow(int row, int size) {
                    return size - 1;
                }
            };

            public int getNextRow(int row, int size) {
                throw new UnsupportedOperationException("Not yet Supported");
            }
        }
        private final JTable table;
        private final Direction direction;

        public MoveRowAction(final JTable table, final Direction direction) {
            super("", createIcon(direction));

            this.table = table;
            this.direction = direction;
        }

        /**
         * Picks the icon matching the direction; the default branch shares the DownLast icon.
         */
        private static ImageIcon createIcon(Direction direction) {
            switch (direction) {
                case UpFirst:
                    return ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/upfirst.png", "de/welberen/draco/common/ui/resources/darkui/18x18/upfirst.png"); // NOI18N
                case Up:
                    return ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/up.png", "de/welberen/draco/common/ui/resources/darkui/18x18/up.png"); // NOI18N
                case Down:
                    return ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/down.png", "de/welberen/draco/common/ui/resources/darkui/18x18/down.png"); // NOI18N
                case DownLast:
                default:
                    return ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/downlast.png", "de/welberen/draco/common/ui/resources/darkui/18x18/downlast.png"); // NOI18N
            }
        }

        /**
         * Does nothing unless the table's model is an AssignmentDataTableModel and a row is
         * selected. The direction gives the target row, the model moves the range row..row (one
         * row) there, and only then does the selection move to the target, so the same item stays
         * selected. AbstractAction drops property changes whose old and new values are equal, so a
         * move that leaves the row in place, such as Up on row 0, notifies no listener.
         */
        @SuppressWarnings("unchecked")
        public void actionPerformed(ActionEvent e) {
            if (table.getModel() instanceof AssignmentDataTableModel) {
                final AssignmentDataTableModel model = (AssignmentDataTableModel) table.getModel();
                final int row = table.getSelectedRow();
                if (row < 0) {
                    return;
                }

                int nextRow = direction.getNextRow(row, model.getRowCount());

                model.moveRow(row, row, nextRow);

                firePropertyChange(PROPERTY_MOVEROW, row, nextRow);
                table.changeSelection(nextRow, -1, false, false);
            }
        }
    }
}
