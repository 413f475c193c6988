/*
 * Offers up to three table buttons, copy, paste and reset, each a SelectiveButton bound to a table
 * model and its row and column selection models. Each button's shouldBeEnabled combines the
 * panel-wide shouldBeEnabled with its own canCopy, canPaste or canReset for the selected cell.
 * Copy stores a value of type C in the panel, paste hands that value to pasteCopy for the selected
 * cell, and reset calls performReset; those three hooks throw UnsupportedOperationException unless
 * a subclass overrides them. Every action and every table model change ends in reevaluate.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.button.SelectiveButton;
import de.welberen.draco.common.table.model.CellEnabledTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Stellt drei Buttons bereit: Copy, Paste, Reset.
 */
public abstract class CopyPasteResetTableButtonPanel<C> extends DistributedPanel {

    private final TableModel tableModel;

    /**
     * Last copied value, shared by all cells and replaced on each copy; null means paste is not
     * allowed.
     */
    private C copy = null;
    private final SelectiveButton buttonPaste;
    private final SelectiveButton buttonCopy;
    private final SelectiveButton buttonReset;

    public CopyPasteResetTableButtonPanel() {
        this(null);
    }

    public CopyPasteResetTableButtonPanel(final JTable table) {
        this(table, true, true, true);
    }

    public CopyPasteResetTableButtonPanel(boolean copyVisible, boolean pasteVisible, boolean resetVisible) {
        this(null, copyVisible, pasteVisible, resetVisible);
    }

    /**
     * A null table yields null for all three models; the buttons are still built, canReset is then
     * false and no model listener is added.
     */
    public CopyPasteResetTableButtonPanel(final JTable table, boolean copyVisible, boolean pasteVisible, boolean resetVisible) {
        this(
                null == table ? null : table.getModel(),
                null == table ? null : table.getSelectionModel(),
                null == table ? null : table.getColumnModel().getSelectionModel(),
                copyVisible, pasteVisible, resetVisible);
    }

    public CopyPasteResetTableButtonPanel(final TableModel tableModel, final ListSelectionModel rowModel, final ListSelectionModel columnModel, boolean copyVisible, boolean pasteVisible, boolean resetVisible) {
        super(DistributedPanel.Orientation.HORIZONTAL);

        this.tableModel = tableModel;

        setOpaque(false);

        // A hidden button is never created, so its field stays null and each later use checks for
        // null.
        buttonPaste = !pasteVisible ? null : new SelectiveButton(getPasteLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(int rowIDX, int columnIDX, ActionEvent ae) {
                paste(rowIDX, columnIDX, ae);

                reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
                return CopyPasteResetTableButtonPanel.this.shouldBeEnabled() && canPaste(getSelectedRow(), getSelectedColumn());
            }
        };

        buttonCopy = !copyVisible ? null : new SelectiveButton(getCopyLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(int rowIDX, int columnIDX, ActionEvent ae) {
                copy(rowIDX, columnIDX, ae);

                // Re-evaluating after the action lets paste become enabled right after a copy,
                // since canPaste reads the stored value.
                reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
                return CopyPasteResetTableButtonPanel.this.shouldBeEnabled() && canCopy(getSelectedRow(), getSelectedColumn());
            }
        };

        buttonReset = !resetVisible ? null : new SelectiveButton(getResetLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(int rowIDX, int columnIDX, ActionEvent ae) {
                reset(rowIDX, columnIDX, ae);

                reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
                return CopyPasteResetTableButtonPanel.this.shouldBeEnabled() && canReset(getSelectedRow(), getSelectedColumn());
            }
        };


        // Buttons are added as copy, paste, reset regardless of creation order, and are not
        // focusable, so clicking one does not move keyboard focus to it.
        if (null != buttonCopy) {
            buttonCopy.setFocusable(false);
            add(buttonCopy);
        }

        if (null != buttonPaste) {
            buttonPaste.setFocusable(false);
            add(buttonPaste);
        }

        if (null != buttonReset) {
            buttonReset.setFocusable(false);
            add(buttonReset);
        }

        if (null != tableModel) {
            tableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    reevaluate();
                }
            });
        }

        // This first evaluation calls the overridable can and shouldBeEnabled methods, just as the
        // label getters were called above, before any subclass field is assigned.
        reevaluate();
    }

    public final void reevaluate() {
        if (null != buttonCopy) {
            buttonCopy.evaluateEnabled();
        }

        if (null != buttonPaste) {
            buttonPaste.evaluateEnabled();
        }

        if (null != buttonReset) {
            buttonReset.evaluateEnabled();
        }
    }

    protected final TableModel getTableModel() {
        return tableModel;
    }

    protected boolean canCopy(int rowIDX, int columnIDX) {
        if (getTableModel() instanceof CellEnabledTableModel) {
            // Only a CellEnabledTableModel can refuse a cell; any other model allows copying every
            // cell.
            return ((CellEnabledTableModel) CellEnabledTableModel.class.cast(getTableModel())).isCellEnabled(rowIDX, columnIDX);
        } else {
            return true;
        }
    }

    private void copy(int rowIDX, int columnIDX, ActionEvent ae) {
        copy = createCopy(rowIDX, columnIDX, ae);
    }

    /**
     * Its result replaces the stored copy, so a null result makes canPaste false again.
     */
    protected C createCopy(int rowIDX, int columnIDX, ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected boolean canPaste(int rowIDX, int columnIDX) {
        return null != copy;
    }

    private void paste(int rowIDX, int columnIDX, ActionEvent ae) {
        // The stored copy is not cleared, so one copy can be pasted repeatedly.
        pasteCopy(rowIDX, columnIDX, copy, ae);
    }

    protected void pasteCopy(int rowIDX, int columnIDX, C copy, ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected boolean canReset(int rowIDX, int columnIDX) {
        // True only when 0 <= rowIDX <= getRowCount() and likewise for columns: with 5 rows, -1
        // gives max 0 and fails, 6 gives min 5 and fails, and 0 through 5 pass.
        return null != getTableModel() && rowIDX == Math.min(getTableModel().getRowCount(), Math.max(0, rowIDX))
                && columnIDX == Math.min(getTableModel().getColumnCount(), Math.max(0, columnIDX));
    }

    private void reset(int rowIDX, int columnIDX, ActionEvent ae){
        performReset(rowIDX, columnIDX, ae);
    }


    protected void performReset(int rowIDX, int columnIDX, ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected String getCopyLabel() {
        return Bundle.CopyPasteResetTableButtonPanel_copyButton_text();
    }

    protected String getPasteLabel() {
        return Bundle.CopyPasteResetTableButtonPanel_pasteButton_text();
    }

    protected String getResetLabel() {
        return Bundle.CopyPasteResetTableButtonPanel_resetButton_text();
    }

    /**
     * Panel-wide gate: returning false makes every button's shouldBeEnabled false.
     */
    protected boolean shouldBeEnabled() {
        return true;
    }
}
