/*
 * Swing panel for editing the SNMP mail settings: sender account fields on top, a table of mail
 * receivers in the middle and buttons below. The constructor loads every field and the receiver
 * rows from the MailData it is given. Add and Remove change that object's receiver list and then
 * rebuild the table from it, so the table only mirrors the list. Test Mail validates the fields,
 * writes them back into the same MailData and sends through MailSender. Getters return the raw
 * field text; verifyInput reports the first problem it finds in lblWarning.
 */
package de.welberen.draco.snmp.options;

import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.mail.data.MailSender;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.validator.EmailValidator;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextArea;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.documents.RestrictedDocument;
import de.welberen.draco.snmp.data.SnmpMailReceiverData;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;
import org.openide.util.NbBundle.Messages;

/**
 * These keys generate the Bundle accessor methods used below, for example
 * ManageMailsPanel_column_mailto() for the first key.
 */
@Messages({
    "ManageMailsPanel.column.mailto=Mailto",
    "ManageMailsPanel.column.error=Error",
    "ManageMailsPanel.column.warning=Warning",
    "ManageMailsPanel.column.info=Info",
    "ManageMailsPanel.button.testmail=Test Mail",
    "ManageMailsPanel.button.addmail=Add",
    "ManageMailsPanel.button.removemails=Remove",
    "ManageMailsPanel.createdialog.addmail=Add E-Mail"
})

final class ManageMailsPanel extends JPanel {

    // Shared with the caller and never replaced: the constructor reads it, Add and Remove change
    // its receivers, and Test Mail overwrites its sender settings.
    private final MailData<SnmpMailReceiverData> mailData;

    private final DefaultCellEnabledTableModel tableModel;
    private final JTable table;
    
    private final ComponentPanel<TextField> tfMailSender;
    private final ComponentPanel<PasswordField> pfPassword;
    private final ComponentPanel<TextField> tfHost;
    private final ComponentPanel<TextField> tfPort;
    
    // Shows the message for the first failed check in verifyInput and is cleared on each check.
    private final JLabel lblWarning;
    private final ComponentPanel<ComboBox<MailConstants.Encryption>> cmbEncryption;
    private final ComponentPanel<CheckBox> ckbAuthentication;
    private final ComponentPanel<TextArea> taSignature;


    // Each index serves both as a model column and as a position in the column model, so these
    // must match the order of COLUMNS.
    private static final int MAILTO = 0;
    private static final int ERROR = 1;
    private static final int WARNING = 2;
    private static final int INFO = 3;
    
    // Header texts in model column order; getColumnName looks them up directly by column index.
    private static final String COLUMNS[] = 
    {
            Bundle.ManageMailsPanel_column_mailto(),
            Bundle.ManageMailsPanel_column_error(),
            Bundle.ManageMailsPanel_column_warning(),
            Bundle.ManageMailsPanel_column_info()
    };
 

    public ManageMailsPanel(MailData<SnmpMailReceiverData> mailData) {
        super(new BorderLayout());


        this.mailData = mailData;
        
        JPanel senderMailPanel = new JPanel(new VerticalLayout(2));
        senderMailPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        
        // Every sender field takes its resource keys from the AddMailPanel bundle, not from this
        // class.
        tfMailSender = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.mailsender", 150, 200);
        senderMailPanel.add(tfMailSender);
        tfMailSender .setToolTipEnabled(false);
        tfMailSender.setInfoVisible(false);
        
        ckbAuthentication = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.authentication", 150);
        senderMailPanel.add(ckbAuthentication);
        ckbAuthentication.setToolTipEnabled(false);
        ckbAuthentication.setInfoVisible(false);
        // The listener reads pfPassword, which is only assigned further down; this works because
        // it runs only on a user click, after the constructor has finished.
        ckbAuthentication.getComponent().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                if (ckbAuthentication.getComponent().isSelected())
                {
                    pfPassword.setEnabled(true);
                }
                else
                {
                    pfPassword.setEnabled(false);
                }
            }
        });
        
        pfPassword = ComponentFactory.createPfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.password",false, 150, 200);
        senderMailPanel.add(pfPassword);
        pfPassword.setToolTipEnabled(false);
        pfPassword.setInfoVisible(false);        
        // The password field accepts at most 16 characters, and cut, copy and paste are turned off
        // on it.
        pfPassword.getComponent().setMaxLength(16);
        pfPassword.disableCutCopyPaste();
        
       
        tfHost = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class),"ManageMailsPanel.host", 150, 200);
        senderMailPanel.add(tfHost);
        tfHost.setToolTipEnabled(false);
        tfHost.setInfoVisible(false);
        
        tfPort = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class),"ManageMailsPanel.port", 150, 200);
        senderMailPanel.add(tfPort);
        tfPort.setToolTipEnabled(false);
        tfPort.setInfoVisible(false);
        
        cmbEncryption = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(AddMailPanel.class),"ManageMailsPanel.encryption", MailConstants.Encryption.values(), 150, 200);
        senderMailPanel.add(cmbEncryption);
        cmbEncryption.setToolTipEnabled(false);
        cmbEncryption.setInfoVisible(false);
        
        taSignature = ComponentFactory.createTaComponent(NbBundle.getBundle(AddMailPanel.class),"ManageMailsPanel.signature", 150, 200, 90);
        senderMailPanel.add(taSignature);       
        // The document is swapped before the signature text is loaded below, so the loaded text
        // goes into this restricted document.
        taSignature.getComponent().setDocument(new RestrictedDocument(200, '\t', '\n'));
        taSignature.setToolTipEnabled(false);
        taSignature.setInfoVisible(false);
        
        lblWarning = new JLabel();
        senderMailPanel.add(lblWarning);
        lblWarning.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
        
        add(senderMailPanel, BorderLayout.NORTH);
                
        // Starts with no rows and one column per COLUMNS entry; rows are added only by drawRows.
        tableModel = new DefaultCellEnabledTableModel(0, COLUMNS.length) {
            @Override
            public String getColumnName(final int columnIDX) {
                return COLUMNS[columnIDX];
            }
            
            @Override
            public boolean isCellEnabled(final int row, final int column) {
                // Every cell is reported as not enabled, so receivers can only be changed through
                // the Add and Remove buttons.
                return false;
            }
        };
        
        // MAILTO is added first, which is why getColumn(MAILTO) below finds the mail column at
        // view position 0; each flag column gets a width of 70.
        final TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MAILTO));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, ERROR, 70));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, WARNING, 70));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, INFO, 70));
        tcm.getColumn(MAILTO).setMinWidth(150);
        table = CommonTableUtility.createTable(tableModel, tcm);
        
        
        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        scrollPane.setPreferredSize(new Dimension(450, 200));
        add(scrollPane, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        
        tfMailSender.getComponent().setText(mailData.getMailFrom());
        pfPassword.getComponent().setText(mailData.getPassword());
        tfHost.getComponent().setText(mailData.getHost());
        // The int port is shown as text, for example 25 becomes "25"; verifyInput parses it back.
        tfPort.getComponent().setText(String.valueOf(mailData.getPort()));
        
        if (mailData.getEncryption() == null)
        {
            cmbEncryption.getComponent().setSelectedItem(0);
        }
        else
        {
            cmbEncryption.getComponent().setSelectedItem(mailData.getEncryption());
        }
        taSignature.getComponent().setText(mailData.getSignature());
        ckbAuthentication.getComponent().setSelected(mailData.getAuthentication());
        // setSelected fires no action event, so the listener above does not run here; the password
        // field's enabled state is set directly to match the loaded flag.
        if (ckbAuthentication.getComponent().isSelected())
        {
            pfPassword.setEnabled(true);
        }
        else
        {
            pfPassword.setEnabled(false);
        }
        drawRows(mailData.getMailReceiverDataList());
    }
    
    // Each getter returns the current, unvalidated field content, so a caller should check
    // verifyInput first.
    public String getSenderMail()
    {
        return tfMailSender.getComponent().getText();
    }
    
    public boolean getAuthentication()
    {
        return ckbAuthentication.getComponent().isSelected();
    }

    
    public String getPassword()
    {
        // The char[] from the password field is turned into a String.
        return String.valueOf(pfPassword.getComponent().getPassword());
    }

    public String getHost()
    {
        return tfHost.getComponent().getText();
    }

    public String getPort()
    {
        return tfPort.getComponent().getText();
    }
    
    public String getEncryption()
    {
        // Fails if nothing is selected; verifyInput rejects selected index -1, so call it first.
        return cmbEncryption.getComponent().getSelectedItem().toString();
    }
    
    public String getSignature()
    {
        return taSignature.getComponent().getText();
    }
    
    // Always shows the warning message; the private overload can suppress it.
    public boolean verifyInput()
    {
        return verifyInput(false);
    }

    // Checks run in a fixed order (sender mail, host, port, encryption) and stop at the first
    // failure, so at most one message is shown.
    private boolean verifyInput(boolean silent)
    {
        // Cleared first so that an input that now passes keeps no old warning.
        lblWarning.setText("");
       
        if (!EmailValidator.getInstance().isValid(tfMailSender.getComponent().getText()))
        {
            if (!silent)
            {
                lblWarning.setText("<html><font color='red'><b>" + Bundle.AddMailPanel_wrongmail() + "</b></font>");
            }
            return false;
        }
        // The host passes when it is either a valid IP address or a valid host name.
        if (!IpUtil.isValidIp(tfHost.getComponent().getText()) && !IpUtil.isValidHostname(tfHost.getComponent().getText()))
        {
            if (!silent)
            {
                lblWarning.setText("<html><font color='red'><b>" + Bundle.AddMailPanel_wronghost() + "</b></font>");
            }
            return false;
        }
        
        // The regex admits only an optional minus sign followed by digits, so parseInt gets no
        // letters; the range test then allows 0 to 65535. For example "587" passes, while "-1" and
        // "70000" fail.
        if (!tfPort.getComponent().getText().matches("^-?\\d+$") || Integer.parseInt(tfPort.getComponent().getText()) < 0 || Integer.parseInt(tfPort.getComponent().getText()) > 65535)
        {
            if (!silent)
            {
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.wrongport") + "</b></font>");
            }
            return false;
        }
        // Index -1 means no encryption entry is selected.
        if (cmbEncryption.getComponent().getSelectedIndex() == -1)
        {
            if (!silent)
            {
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.noencryption") + "</b></font>");
            }
            return false;
        }
        return true;
    }
    
    // Rebuilds the table from scratch: every row is removed, then row i is built from receiver i.
    // RemoveMailAction relies on this match between row and list index.
    private void drawRows(final List<SnmpMailReceiverData> receiverList)
    {
        // Rows are removed from the last one down, so each index removed is still valid.
        int i = tableModel.getRowCount() - 1;
        while (i >= 0)
        {
            tableModel.removeRow(i);
            i--;
        }
           
        for (SnmpMailReceiverData rec : receiverList)
        {
                tableModel.addRow(new Object[]
                {
                        rec.getMailTo(),
                        rec.isErrorSelected(),
                        rec.isWarningSelected(),
                        rec.isInfoSelected()
                });        
         
        }
    }

    // Sends a test mail using the settings currently in the fields.
    private final class SendTestMailAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // On invalid input the warning label is already set by verifyInput, and nothing is
            // stored or sent.
            if (!verifyInput())
            {
                return;
            }
            // The field values are written into the shared mailData itself, so the caller's object
            // keeps them even though only a test mail was sent.
            mailData.setAuthentication(ckbAuthentication.getComponent().isSelected());
            mailData.setEncryption(MailConstants.Encryption.valueOf(cmbEncryption.getComponent().getSelectedItem().toString()));
            mailData.setHost(tfHost.getComponent().getText());
            mailData.setMailFrom(tfMailSender.getComponent().getText());
            mailData.setPassword(String.valueOf(pfPassword.getComponent().getPassword()));
            mailData.setPort(Integer.parseInt(tfPort.getComponent().getText()));
            mailData.setSignature(taSignature.getComponent().getText());
            // The sender is built from the whole mailData, including its receiver list, and the
            // fixed subject and text go to sendToAll.
            final MailSender mailSender = new MailSender<>(mailData);
            final String subject = "SNMP test mail";
            final String message = "This is a test mail of the SNMP Severity Mails to check the configurations.";
            mailSender.sendToAll(subject, message);
        }
    }
    
    // Test Mail sits on the left, Add and Remove on the right.
    private JPanel createButtonPanel()
    {
        final JButton btnAddMail = new JButton(Bundle.ManageMailsPanel_button_addmail());
        btnAddMail.addActionListener(new AddMailAction());
        
        final JButton btnRemoveMail = new JButton(Bundle.ManageMailsPanel_button_removemails());
        btnRemoveMail.addActionListener(new RemoveMailAction());
        
        final JButton btnTestMail = new JButton(Bundle.ManageMailsPanel_button_testmail());
        btnTestMail.addActionListener(new SendTestMailAction());
        
        final JPanel buttonPanelLeft = new JPanel();
        buttonPanelLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
        buttonPanelLeft.add(btnTestMail);

        final JPanel buttonPanelRight = new JPanel();
        buttonPanelRight.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanelRight.add(btnAddMail);
        buttonPanelRight.add(btnRemoveMail);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonPanelRight, BorderLayout.EAST);
        buttonPanel.add(buttonPanelLeft, BorderLayout.WEST);

        return buttonPanel;
    }
    
    // Opens a document-modal dialog to enter one receiver and adds it to mailData only when the
    // dialog is closed with OK.
    private final class AddMailAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            final AddMailPanel addMailPanel = new AddMailPanel();
           
            final BaseDialog addMailDlg = BaseDialog.create(SwingUtilities.windowForComponent(ManageMailsPanel.this), Bundle.ManageMailsPanel_createdialog_addmail(),
                Dialog.ModalityType.DOCUMENT_MODAL, addMailPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            final AbstractButton btnOk = addMailDlg.getButton(BaseDialog.Option.OK);
            // the OK press only goes through when the entered mail data is valid
            btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {

                // A press counts only when the button is armed and the dialog's input is valid; if
                // the check fails, the button never becomes pressed, so its action does not fire
                // and the dialog stays open.
                @Override
                public void setPressed(final boolean b) {
                    if (isArmed() && addMailPanel.verifyInput()) {
                        super.setPressed(b);
                    }
                }
            });

            addMailDlg.setDefaultButton(BaseDialog.Option.OK);
            addMailDlg.setResizable(false);
            addMailDlg.pack();
            // For a modal dialog this call blocks until the dialog is closed, so the chosen option
            // can be read right after it.
            addMailDlg.setVisible(true);
            // Cancel or closing the window leaves mailData and the table unchanged.
            if (BaseDialog.Option.OK.equals(addMailDlg.getOption()))
            {
                // The new receiver is added to mailData first, and the table is then redrawn from
                // that list.
                mailData.addReceiver(new SnmpMailReceiverData(addMailPanel.getMailTo(), addMailPanel.isErrorSelected(), addMailPanel.isWarningSelected(), addMailPanel.isInfoSelected()));
                drawRows(mailData.getMailReceiverDataList());             
            }  
        }
    }
    
    // Removes the selected receivers from mailData and redraws the table.
    private final class RemoveMailAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // JTable returns the selected rows in ascending order, and they are used directly as
            // indices into the receiver list.
            final int[] selected = table.getSelectedRows();
            if (selected.length > 0)
            {
                // Removes from the highest index down so the lower indices stay valid: for
                // selection [1, 3], 3 is removed before 1. In ascending order, removing 1 first
                // would shift the old 3 to 2.
                for (int i = selected.length -1; i >= 0; i--)
                {
                    mailData.removeReceiver(selected[i]);
                }
                // Redrawn only when something was removed; an empty selection does nothing.
                drawRows(mailData.getMailReceiverDataList());
            }
        }
    }
}
