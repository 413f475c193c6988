/*
 * Shows a table of user settings and lets the user add or remove users, keeping the list passed to
 * the constructor in step with the table. Both buttons change that list in place, so the caller
 * sees every add and remove. After each change, drawRows rebuilds every row of the table model
 * from the list. The list and the model must stay in the same order because removal turns selected
 * table rows back into list indices.
 */
package de.welberen.draco.snmp.options;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.panel.message.DefaultCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.snmp.data.UserSettingsData;
import de.welberen.draco.snmp.renderer.PasswordRendererAdapter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Cells are read-only, and the list is changed only through the Add and Remove buttons.
 */
final class ManageUsersPanel extends JPanel {
  private final DefaultTableModel tableModel;
  private final JTable table;

  /**
   * Model column indices, in the same order as the values drawRows puts in each row.
   */
  private static final int USERNAME      = 0;
  private static final int AUTHPROTOCOL  = 1;
  private static final int AUTHPASSWORD = 2;
  private static final int PRIVPROTOCOL  = 3;
  private static final int PRIVPASSWORD = 4;

  private final String[] columns = new String[] {
    Bundle.ManageUsersPanel_column_username(),
    Bundle.ManageUsersPanel_column_authprotocol(),
    Bundle.ManageUsersPanel_column_authpassword(),
    Bundle.ManageUsersPanel_column_privprotocol(),
    Bundle.ManageUsersPanel_column_privpassword(),
    Bundle.ManageUsersPanel_column_securitylevel()
  };

  ManageUsersPanel(List<UserSettingsData> userSettingsList) {
    tableModel = new DefaultTableModel(columns, 0) {
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };

    // Columns are added to an explicit column model, so the table shows only the five columns
    // listed here. Both password columns get their own renderer.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(CommonTableUtility.createColumnText(tableModel, USERNAME));
    tcm.addColumn(CommonTableUtility.createColumnText(tableModel, AUTHPROTOCOL));
    tcm.addColumn(CommonTableUtility.createColumnText(tableModel, AUTHPASSWORD, new DefaultCellRenderer(new PasswordRendererAdapter())));
    tcm.addColumn(CommonTableUtility.createColumnText(tableModel, PRIVPROTOCOL));
    tcm.addColumn(CommonTableUtility.createColumnText(tableModel, PRIVPASSWORD, new DefaultCellRenderer(new PasswordRendererAdapter())));

    table = CommonTableUtility.createTable(tableModel, tcm);
      
    setLayout(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(table);
    // Only a bottom border is drawn, which separates the table from the button row below it.
    scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("nimbusBorder")));
    scrollPane.setPreferredSize(new Dimension(670, 320));
    add(scrollPane, BorderLayout.NORTH);
    
    JButton addUser = new JButton(Bundle.ManageUsersPanel_button_adduser());
    addUser.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        final AddUserPanel addUserPanel = new AddUserPanel();
        final BaseDialog addUserDlg = BaseDialog.create(SwingUtilities.windowForComponent(ManageUsersPanel.this), 
                Bundle.ManageUsersPanel_createdialog_adduser(), 
                Dialog.ModalityType.DOCUMENT_MODAL, 
                addUserPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
        AbstractButton btnOk = addUserDlg.getButton(BaseDialog.Option.OK);
        // The OK button's model is wrapped so that a press counts only while the button is armed
        // and addUserPanel.verifyInput() passes. A click on invalid input does not complete the
        // press, and the dialog stays open.
        btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
          @Override
          public void setPressed(final boolean pressed) {
            if (isArmed() && addUserPanel.verifyInput()) {
              super.setPressed(pressed);
            }
          }
        });
        addUserDlg.setDefaultButton(BaseDialog.Option.OK);
        addUserDlg.setResizable(false);
        addUserDlg.pack();
        // The dialog is document-modal, so this call blocks until it closes. That is why
        // getOption() can be read right after it.
        addUserDlg.setVisible(true);
        // Only OK adds a user. Cancel or closing the window leaves the list and the table
        // unchanged.
        if (BaseDialog.Option.OK.equals(addUserDlg.getOption())) {
          userSettingsList.add(new UserSettingsData(addUserPanel.getUsername(),
                  addUserPanel.getAuthProtocol(), addUserPanel.getAuthPassword(),
                  addUserPanel.getPrivProtocol(), addUserPanel.getPrivPassword()));
          drawRows(userSettingsList);
        }
      }
    });
    
    JButton removeUser = new JButton(Bundle.ManageUsersPanel_button_removeusers());
    removeUser.addActionListener(e -> {
        int[] selected = table.getSelectedRows();
        if (selected.length > 0) {
          // Indices are removed from highest to lowest so that earlier removals do not shift later
          // ones. For example, with rows {1, 3} selected, removing 3 and then 1 hits the right
          // entries, while removing 1 first would move the old row 3 to index 2.
          for (int i = selected.length - 1; i >= 0; i--) {
            userSettingsList.remove(selected[i]);
          }
          drawRows(userSettingsList);
        }
    });
    
    JPanel buttonPanel1 = new JPanel();
    buttonPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel1.add(addUser);
    buttonPanel1.add(removeUser);
    add(buttonPanel1, BorderLayout.CENTER);
    
    drawRows(userSettingsList);
  }

  /**
   * Replaces the whole table content with one row per list entry.
   */
  private void drawRows(List<UserSettingsData> userSettingsList) {
    // Rows are removed from the end backwards, so each removeRow index is still valid.
    for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
      tableModel.removeRow(i);
    }
    for (UserSettingsData us : userSettingsList) {
      tableModel.addRow(new String[]{us.getUsername(), us.getAuthProtocol(), us.getAuthPassword(), us.getPrivProtocol(), us.getPrivPassword() });
    }
  }
}
