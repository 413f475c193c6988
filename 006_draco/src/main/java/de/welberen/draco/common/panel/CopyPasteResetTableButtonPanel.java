/*
 * Provides a horizontal strip of up to three buttons (copy, paste, reset) that act on the selected
 * cell of a table. Each button is a SelectiveButton wired to the table model and the row and
 * column selection models. Clicking a button calls the matching subclass hook with the selected
 * indices, then reevaluate refreshes the enabled state of all three. The copy field is the shared
 * state: a copy fills it and a paste reads it. Changes to the table model also trigger reevaluate.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.button.SelectiveButton;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.util.NbBundle;

public abstract class CopyPasteResetTableButtonPanel<C> extends DistributedPanel {

    private final TableModel tableModel;
    /**
     * Holds the value from the most recent createCopy; it stays null until the first copy, so
     * paste remains disabled until then.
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

    public CopyPasteResetTableButtonPanel(final boolean copyVisible, final boolean pasteVisible, final boolean resetVisible) {
        this(null, copyVisible, pasteVisible, resetVisible);
    }
    
    public CopyPasteResetTableButtonPanel(final JTable table, final boolean copyVisible, final boolean pasteVisible, final boolean resetVisible) {
        // A null table gives null models for all three arguments; the column selection comes from
        // the column model, not from the table itself.
        this(null == table ? null : table.getModel(), 
                null == table ? null : table.getSelectionModel(), 
                null == table ? null : table.getColumnModel().getSelectionModel(), 
                copyVisible, pasteVisible, resetVisible);
    }

    /**
     *
     * @param tableModel model, das ggf. aktualisiert wird
     * @param rowModel aktuelle Zeilenmarkierung
     * @param columnModel aktuelle Spaltenmarkierung (kann {@code null} sein, es wird dann über den ganzen Tabellenbereich gearbeitet)
     */
    public CopyPasteResetTableButtonPanel(final TableModel tableModel, final ListSelectionModel rowModel, final ListSelectionModel columnModel, final boolean copyVisible, final boolean pasteVisible, final boolean resetVisible) {
        super(DistributedPanel.Orientation.HORIZONTAL);
        this.tableModel = tableModel;
        
        setOpaque(false);
        // Only buttons whose visibility flag is set are created; the others stay null, so every
        // later access checks for null.
        this.buttonPaste = pasteVisible ? new SelectiveButton(getPasteLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(final int rowIDX, final int columnIDX, final ActionEvent ae) {
                // After the hook runs, reevaluate refreshes all buttons, not only this one. For
                // example, a copy must enable paste.
                CopyPasteResetTableButtonPanel.this.paste(rowIDX, columnIDX, ae);
                CopyPasteResetTableButtonPanel.this.reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
                // A button is enabled only when the panel-wide gate and the per-action check for
                // the selected cell both pass.
                return CopyPasteResetTableButtonPanel.this.shouldBeEnabled() && CopyPasteResetTableButtonPanel.this.canPaste(getSelectedRow(), getSelectedColumn());
            }
        } : null;
        this.buttonCopy = copyVisible ? new SelectiveButton(getCopyLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(final int rowIDX, final int columnIDX, final ActionEvent ae) {
                CopyPasteResetTableButtonPanel.this.copy(rowIDX, columnIDX, ae);
                CopyPasteResetTableButtonPanel.this.reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
                return CopyPasteResetTableButtonPanel.this.shouldBeEnabled() && CopyPasteResetTableButtonPanel.this.canCopy(getSelectedRow(), getSelectedColumn());
            }
        } : null;
        this.buttonReset = resetVisible ? new SelectiveButton(getResetLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(final int rowIDX, final int columnIDX, final ActionEvent ae) {
                CopyPasteResetTableButtonPanel.this.reset(rowIDX, columnIDX, ae);
                CopyPasteResetTableButtonPanel.this.reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
                return CopyPasteResetTableButtonPanel.this.shouldBeEnabled() && CopyPasteResetTableButtonPanel.this.canReset(getSelectedRow(), getSelectedColumn());
            }
        } : null;
        // Buttons are added copy, paste, reset, whatever their construction order. Non-focusable
        // buttons cannot take keyboard focus when clicked.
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
            // Any model change, such as rows added or removed, may change which cells can be
            // copied or reset, so the buttons are reevaluated.
            tableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(final TableModelEvent e) {
                    CopyPasteResetTableButtonPanel.this.reevaluate();
                }
            });
        }
        // Runs inside the constructor, so subclass overrides of shouldBeEnabled, canCopy, canPaste
        // and canReset, and of the label getters above, execute before the subclass's own fields
        // are initialized.
        reevaluate();
    }

    /**
     * Override to disable all three buttons at once, whatever the selection.
     */
    protected boolean shouldBeEnabled() {
        return true;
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

    /**
     * With a CellEnabledTableModel the cell's enabled flag decides; with any other model, or none,
     * copying is always allowed.
     */
    protected boolean canCopy(final int rowIDX, final int columnIDX) {
        return getTableModel() instanceof CellEnabledTableModel
                ? CellEnabledTableModel.class.cast(getTableModel()).isCellEnabled(rowIDX, columnIDX)
                : true;
    }

    private void copy(final int rowIDX, final int columnIDX, final ActionEvent ae) {
        this.copy = createCopy(rowIDX, columnIDX, ae);
    }

    /**
     * Default throws, so a subclass that shows the copy button must override this.
     */
    protected C createCopy(final int rowIDX, final int columnIDX, final ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Depends only on whether a copy exists; the target cell is not checked.
     */
    protected boolean canPaste(final int rowIDX, final int columnIDX) {
        return null != copy;
    }

    private void paste(final int rowIDX, final int columnIDX, final ActionEvent ae) {
        // The stored copy is not cleared, so it can be pasted again into other cells.
        pasteCopy(rowIDX, columnIDX, copy, ae);
    }
    
    protected void pasteCopy(final int rowIDX, final int columnIDX, C copy, final ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Clamping each index into 0 through the model's count and comparing it with the original
     * checks the range. With 5 rows, row -1 clamps to 0 and fails, while row 3 stays 3 and passes.
     * A null model always fails.
     */
    protected boolean canReset(int rowIDX, int columnIDX) {
        return null != getTableModel() && rowIDX == Math.min(getTableModel().getRowCount(), Math.max(0, rowIDX)) && columnIDX == Math.min(getTableModel().getColumnCount(), Math.max(0, columnIDX));
    }

    private void reset(int rowIDX, int columnIDX, ActionEvent ae) {
        performReset(rowIDX, columnIDX, ae);
    }    

    protected void performReset(final int rowIDX, final int columnIDX, final ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Labels come from the NetBundle resource bundle of this class's package, keyed per button;
     * they are read during construction.
     */
    protected String getCopyLabel() {
        return NbBundle.getMessage(CopyPasteResetTableButtonPanel.class, "CopyPasteResetButtonPanel.copyButton.text");
    }
    
    protected String getPasteLabel() {
        return NbBundle.getMessage(CopyPasteResetTableButtonPanel.class, "CopyPasteResetButtonPanel.pasteButton.text");
    }
    
    protected String getResetLabel() {
        return NbBundle.getMessage(CopyPasteResetTableButtonPanel.class, "CopyPasteResetButtonPanel.resetButton.text");
    }    
}
