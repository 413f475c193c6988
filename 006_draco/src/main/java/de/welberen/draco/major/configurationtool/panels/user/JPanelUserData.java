/*
 * Shows the system users of the MajorConfigDataModel in the lookup as an editable table. It also
 * wires copy, paste and reset buttons, CSV clipboard transfer, and a delete feature onto that
 * table. Password cells are not edited in place: a click or a typed key in column 1 opens a
 * password dialog, and the result is written back into the table model. Row 0 is shielded from
 * deletion and reset. Editing buttons and deletion are disabled when the data model is a
 * SwitchDataModel.
 */
package de.welberen.draco.major.configurationtool.panels.user;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.dialog.PasswordDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.feature.TableCutCopyPasteFeature;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.transferable.CsvTableTransferHandler;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.components.ActionBasedCPRPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SysUserData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

final class JPanelUserData extends AbstractMajorTaskPanePanel {

    public static final String NAME = "USER_USERDATA";
    /**
     * This field is set in initComponent. The bottom button panel and UDDeleteFeature read it
     * later to decide whether editing is allowed.
     */
    private MajorConfigDataModel configDataModel;
    
    public JPanelUserData(LookupModifiable context) {
        super(NAME, "JPanelUserData.labelPanelTitle.text", context); // NOI18N
    }

    @Override
    protected void initComponent() {
        configDataModel = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        UserDataTableModel model = new UserDataTableModel(configDataModel);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);

        TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(model, 0, 16));
        columnModel.addColumn(CommonTableUtility.createColumnText(model, 1, new AlternatingRowTableCellRenderer()));
        // This loop adds boolean columns for model indices 2, 3, 5, 6 and 7, which makes five
        // check columns. Model column 4 is skipped, so it is never shown in this table.
        for (int idx = 2; idx < 8; idx++) {
            if (idx != 4) {
                columnModel.addColumn(CommonTableUtility.createColumnBoolean(model, idx, 30));
            }
        }
        ExtTable table = CommonTableUtility.createTable(model, columnModel);
        // The password dialog opens only for column index 1, and only when the model reports that
        // cell as enabled.
        PasswordClickListener.create(table, 1); // password is edited in column index 1

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table), BorderLayout.CENTER);
        // Reset is routed through the global "action.delete" action. As a result the reset button
        // shares its enabled state and its behaviour with the delete feature assembled below.
        addBottomContent(new ActionBasedCPRPanel(table) {
            @Override
            protected boolean canReset(int rowIDX, int columnIDX) {
                return ActionManager.getInstance().getAction("action.delete").isEnabled(); // NOI18N
            }

            @Override
            protected void performReset(int rowIDX, int columnIDX, ActionEvent ae) {
                ActionManager.getInstance().getAction("action.delete").actionPerformed(ae); // NOI18N
            }

            @Override
            protected String getCopyLabel() {
                return NbBundle.getMessage(JPanelUserData.class, "JPanelUserData.labelCopyUser.text"); // NOI18N
            }

            @Override
            protected String getPasteLabel() {
                return NbBundle.getMessage(JPanelUserData.class, "JPanelUserData.labelPasteUser.text"); // NOI18N
            }

            @Override
            protected String getResetLabel() {
                return NbBundle.getMessage(JPanelUserData.class, "JPanelUserData.labelResetUser.text"); // NOI18N
            }

            @Override
            protected boolean shouldBeEnabled() {
                // All bottom buttons are disabled when the data model is a SwitchDataModel.
                return !(configDataModel instanceof SwitchDataModel);
            }

        });
        
        setContentContainer(panel);
        // Clipboard transfer uses a custom flavor string together with the model's own transfer
        // helper, so the CSV layout follows the table model.
        CsvTableTransferHandler.install(table, "custom/de-ihse-draco-major-user-data", model.getTransferHelper()); // NOI18N

        new UDDeleteFeature().assemble(table, this, getLookupModifiable());
    }
    
    /**
     * Adds user resets on top of the generic table delete. It refuses when the sole selection is
     * row 0, and it skips row 0 when several rows are selected.
     */
    private final class UDDeleteFeature extends TableCutCopyPasteFeature.Delete {
        private SysUserData userData;

        @Override
        public boolean canDelete() {
            int[] selectedRows = getTable().getSelectedRows();
            // A selection of only row 0 can never be deleted. Other selections fall through to the
            // inherited check plus the SwitchDataModel test. For example, selected rows {0, 2}
            // reach the second branch, and delete() then resets only row 2.
            if (selectedRows.length == 1 && selectedRows[0] == 0) {
                return false;
            } else {
                return super.canDelete() && !(configDataModel instanceof SwitchDataModel);
            }
        }

        @Override
        public void delete() {
            if (null == userData) {
                // The SysUserData is looked up once, on the first delete, and cached. Later
                // deletes reuse that same instance.
                userData = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData().getSysConfigData().getSysUserData();
            }

            for (int row : getTable().getSelectedRows()) {
                if (row != 0) {
                    // The table's selected row index is passed directly as the user index for
                    // resetUser.
                    userData.resetUser(row);
                }
            }
            // The inherited delete runs only after every selected user other than row 0 has been
            // reset.
            super.delete();
        }
    }
    
    /**
     * Opens a password dialog when a password cell is clicked, or when a key is typed while such a
     * cell is selected. The dialog replaces in-cell editing of passwords.
     */
    private static class PasswordClickListener {

        private final TableModel model;
        private final int passwordColumn;
        
        public PasswordClickListener(final JTable table, final int passwordColumn) {
            this.model = table.getModel();
            this.passwordColumn = passwordColumn;
        }
        
        public static void create(final JTable table, final int passwordColumn) {
            // A null table fails at once, before any listener is registered.
            if (null == table) throw new NullPointerException();
            final PasswordClickListener pcl = new PasswordClickListener(table, passwordColumn);
            
            table.addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(final KeyEvent e) {
                    final int key = e.getKeyChar();
                    final int row = table.getSelectedRow();
                    final int col = table.getSelectedColumn();
                    // Because && binds tighter than ||, two kinds of key open the dialog:
                    // characters in 0x20 to 0xFE other than 0x60, 0x5E and 0x7F, and backspace
                    // (0x08) on its own. For example, 'a' (0x61) opens it and 0x60 does not. The
                    // row and column come from the current selection and may be -1.
                    if (key >= 0x20 && key <= 0xFE && key != 0x60 && key != 0x5E && key != 0x7F || key == 0x08)
                        pcl.action(row, col);
                }
            });
            
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    // These are view coordinates. A click outside any row or column yields -1,
                    // which fails the column check in action().
                    final int clickedColumn = table.columnAtPoint(e.getPoint());
                    final int clickedRow = table.rowAtPoint(e.getPoint());
                    pcl.action(clickedRow, clickedColumn);
                }
            });
        }
        
        private void action(final int row, final int col) {
            // The model must be a CellEnabledTableModel, or the cast throws. The dialog opens only
            // when the column equals the password column and that cell is enabled.
            if(col == passwordColumn && CellEnabledTableModel.class.cast(model).isCellEnabled(row, col)) {
                forceEditPassword(row);
            }
        }

        /**
         * The OK listener writes the entered password into the model at the captured row. The
         * DialogQueue lock is held for the duration of setVisible, so dialogs that use the same
         * lock are serialized. The finally block releases the lock even if showing the dialog
         * throws.
         */
        public void forceEditPassword(final int rowIDX) {
            final PasswordDialog dlg = PasswordDialog.create();
            dlg.getOkayButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The char array from the dialog is turned into a String before it is stored
                    // in the table model.
                    model.setValueAt(new String(dlg.getPassword()), rowIDX, passwordColumn);
                }
            });
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                dlg.setVisible(true);
            } finally {
                lock.unlock();
            }
        }
    }
}
