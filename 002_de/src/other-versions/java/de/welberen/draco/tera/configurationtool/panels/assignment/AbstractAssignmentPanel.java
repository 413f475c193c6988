package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.InfoPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

public abstract class AbstractAssignmentPanel<I extends Serializable, T extends Serializable> extends AssignmentPanel<T> implements ObjectView<I>, PropertyChangeListener {

    private final TeraConfigDataModel configDataModel;
    private final ObjectReference<I> objectReference;
    private final Class<? extends T> clazz;

    /**
     * Delegates with labelInHeaderEnabled set to false.
     */
    public AbstractAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<I> objectReference, final Class<? extends T> clazz) {
        this(configDataModel, objectReference, clazz, false);
    }

    public AbstractAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<I> objectReference, final Class<? extends T> clazz, final boolean labelInHeaderEnabled) {
        // Delegates to the full constructor with row movement allowed.
        this(configDataModel, objectReference, clazz, false, true);
    }

    public AbstractAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<I> objectReference, final Class<? extends T> clazz, final boolean labelInHeaderEnabled, final boolean allowRowMovement) {
        // The fields are set before the views are built because getAvailablePanelView and
        // getAssignmentPanelView read clazz. Subclass overrides called below run during this
        // constructor, before subclass fields are assigned, so they must not depend on such
        // fields.
        this.objectReference = objectReference;
        this.configDataModel = configDataModel;
        this.clazz = clazz;

        setLabelInHeaderEnabled(labelInHeaderEnabled);
        setTextAssigned(getAssignmentLabel());
        setTextAvailable(getAvailableLabel());
        setViewAssigned(getAssignmentPanelView(allowRowMovement));
        setViewAvailable(getAvailablePanelView());

        // The info panel goes into grid cell (2, 2) and stretches horizontally; overriding
        // getInfoLabel to return null leaves it out.
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        final String infoLabel = getInfoLabel();
        if (null != infoLabel) {
            add(InfoPanel.createInfoPanel(infoLabel, 4), gridBagConstraints);
        }

        // Adds 2 pixels of empty space on the left and right only.
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    protected String getInfoLabel() {
        return NbBundle.getMessage(AbstractAssignmentPanel.class, "AbstractAssignmentPanel.extender.inforight.text");
    }

    @Override
    public final AssignmentPanel<T> getComponent() {
        return this;
    }

    @Override
    public final ObjectReference<I> getObjectReference() {
        return objectReference;
    }

    /**
     * Replaces whatever the reference held with a one-element list containing the given object.
     */
    public final void setObject(final I object) {
        objectReference.setObjects(Arrays.asList(object));
    }

    public final I getObject() {
        return objectReference.getObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateComponent() {
        // ObjectView refresh hook; here it reloads both tables through updateItem.
        updateItem();
    }

    @Override
    public void setForceDisabled(final boolean forceDisabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isForceDisabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected final TeraConfigDataModel getConfigDataModel() {
        return configDataModel;
    }

    private AssignmentPanelView<T> getAvailablePanelView() {
        return new AssignmentPanelView<T>(clazz, getAvailableTableModel(), getAvailableColumnModel());
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
    }

    private AssignmentPanelView<T> getAssignmentPanelView(final boolean allowRowMovement) {

        // Sorting is switched off and the row sorter removed so that view row indices equal model
        // indices, which MoveRowAction relies on when it hands getSelectedRow straight to the
        // model.
        final AssignmentPanelView<T> view = new AssignmentPanelView<T>(clazz, getAssignedTableModel(), getAssignedColumnModel());
        view.setSortEnabled(false);
        view.getComponent().setRowSorter(null);
        view.getComponent().setEnabled(true);

        if (allowRowMovement) {

            final MoveRowAction moveDownAction = new MoveRowAction(view.getComponent(), MoveRowAction.Direction.Down);
            // Bindings in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map fire while the table or any
            // component inside it has focus. Minus (typed character or keypad subtract) moves the
            // selected row down, plus or keypad add moves it up.
            final InputMap inputMap = view.getComponent().getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke('-', 0), MoveRowAction.ID_MOVE_DOWN);
            inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_SUBTRACT, java.awt.event.KeyEvent.VK_UNDEFINED), MoveRowAction.ID_MOVE_DOWN);
            view.getComponent().getActionMap().put(MoveRowAction.ID_MOVE_DOWN, moveDownAction);
            // The panel receives each PROPERTY_MOVEROW event; subclasses can override
            // propertyChange to react to a reordering.
            moveDownAction.addPropertyChangeListener(this);

            final MoveRowAction moveUpAction = new MoveRowAction(view.getComponent(), MoveRowAction.Direction.Up);
            inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ADD, java.awt.event.KeyEvent.VK_UNDEFINED), MoveRowAction.ID_MOVE_UP);
            inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_PLUS, java.awt.event.KeyEvent.VK_UNDEFINED), MoveRowAction.ID_MOVE_UP);
            view.getComponent().getActionMap().put(MoveRowAction.ID_MOVE_UP, moveUpAction);
            moveUpAction.addPropertyChangeListener(this);

        }

        return view;
    }

    protected abstract AssignmentDataTableModel<T> getAvailableTableModel();

    protected abstract AssignmentDataTableModel<T> getAssignedTableModel();

    /**
     * Returning null lets AssignmentPanelView build its default ID and name columns.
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
     * Sums the heights of the first rows rows and keeps the current preferred width; for example 3
     * rows of 16 pixels give a 48-pixel viewport. setFillsViewportHeight makes the table stretch
     * over the viewport when it has fewer rows.
     */
    public void setVisibleRowCount(final JTable table, final int rows) {

        int height = 0;
        for (int row = 0; row < rows; row++) {
            height += table.getRowHeight(row);
        }
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
        table.setFillsViewportHeight(true);
    }

    /**
     * Refreshes the available side first, then the assigned side.
     */
    protected void updateItem() {
        getAvailableTableModel().update();
        getAssignedTableModel().update();
    }

    /**
     * Move the selected row one up- or downwards.
     *
     */
    protected static final class MoveRowAction extends AbstractAction {

        /**
         * Property name fired after a move, with the old row as old value and the new row as new
         * value.
         */
        public static final String PROPERTY_MOVEROW = "MoveRowAction.rowmoved";
        //
        public static final String ID_MOVE_UP = "action.moverowup";
        /**
         * Key used in both the input map and the action map, linking the key strokes to the
         * action.
         */
        public static final String ID_MOVE_DOWN = "action.moverowdown";
        //
        private final JTable table;
        private final Direction direction;

        public static enum Direction {

            /**
             * Clamps at the top: row 3 gives 2, while row 0 stays 0.
             */
            Up {
                        @Override
                        public int getNextRow(final int row, final int size) {
                            return Math.max(0, row - 1);
                        }
                    },
            /**
             * Clamps at the bottom: with 5 rows, row 2 gives 3, while row 4 stays 4.
             */
            Down {
                        @Override
                        public int getNextRow(final int row, final int size) {
                            return Math.min(size - 1, row + 1);
                        }
                    };

            /**
             * determines the next row
             *
             * @param row the currently selected row
             * @param size the number of rows
             */
            public int getNextRow(final int row, final int size) {
                throw new UnsupportedOperationException("Not yet Supported");
            }

        }

        public MoveRowAction(final JTable table, final Direction direction) {
            this.table = table;
            this.direction = direction;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Does nothing unless the table's model is an AssignmentDataTableModel, and returns
            // early when no row is selected (row -1).
            if (table.getModel() instanceof AssignmentDataTableModel) {
                final AssignmentDataTableModel model = (AssignmentDataTableModel) table.getModel();
                final int row = table.getSelectedRow();
                if (row < 0) {
                    return;
                }
                final int nextRow = direction.getNextRow(row, model.getRowCount());
                // The selected row is given as both bounds of the range, so exactly one row moves
                // to nextRow.
                model.moveRow(row, row, nextRow);
                // At an edge row equals nextRow, and AbstractAction's firePropertyChange sends
                // nothing when old and new values are equal, so listeners only hear about real
                // moves.
                firePropertyChange(PROPERTY_MOVEROW, row, nextRow);
                // Selecting the moved row lets repeated key presses keep moving the same item.
                table.changeSelection(nextRow, -1, false, false);
            }
        }
    }

}
