/*
 * Shows and edits the mail settings held in one shared MailData object: the sender fields at the
 * top, a table of receivers with one flag per syslog severity, and buttons below. The constructor
 * builds the form, fills it from mailData and draws the receiver rows. Adding or removing a
 * receiver changes mailData first and then redraws the whole table from its list. The test-mail
 * action validates the form, writes the values into the same mailData and sends through a
 * MailSender built on it. The getters and verifyInput let the surrounding code read and check the
 * form.
 */
package de.welberen.draco.syslog.panel.options.mail;

import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.mail.data.MailSender;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.button.model.DelegationButtonModel;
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

/**
 * A panel to show the current data of the mail receivers with a table.
 * Mail receivers can be added to or removed from the table.
 *
 */
public class ManageMailsPanel extends JPanel {
    
    /**
     * Shared with the caller and changed in place by the add, remove and test-mail actions; the
     * table is always redrawn from its receiver list rather than edited directly.
     */
    private final MailData<SyslogMailReceiverData> mailData;
    
    private final DefaultCellEnabledTableModel tableModel;
    private final JTable table;
    
    private final ComponentPanel<TextField> tfMailSender;
    private final ComponentPanel<PasswordField> pfPassword;
    private final ComponentPanel<TextField> tfHost;
    private final ComponentPanel<TextField> tfPort;
    private final JLabel lblWarning;
    private final ComponentPanel<ComboBox<MailConstants.Encryption>> cmbEncryption;
    private final ComponentPanel<CheckBox> ckbAuthentication;
    private final ComponentPanel<TextArea> taSignature;
    
    /**
     * Column indices in model order; they must match the COLUMNS order and the order of values in
     * each row array built by drawRows.
     */
    private static final int MAILTO = 0;
    private static final int NOTICE = 1;
    private static final int WARNING = 2;
    private static final int ERROR = 3;
    private static final int CRITICAL = 4;
    private static final int ALERT = 5;
    private static final int EMERGENCY = 6;
    
    private static final String[] COLUMNS = {
        Bundle.ManageMailsPanel_column_mailto(),
        Bundle.ManageMailsPanel_column_notice(),
        Bundle.ManageMailsPanel_column_warning(),
        Bundle.ManageMailsPanel_column_error(),
        Bundle.ManageMailsPanel_column_critical(),
        Bundle.ManageMailsPanel_column_alert(),
        Bundle.ManageMailsPanel_column_emergency()
    };

    /**
     * Create a new instance of ManageMailsPanel with a given MailData.
     * Shows the receiver mail addresses and the included severity ranks.
     * 
     * @param mailData 
     */
    public ManageMailsPanel(MailData<SyslogMailReceiverData> mailData) {
        super(new BorderLayout());
        this.mailData = mailData;
        
        // Starts with zero rows and one column per COLUMNS entry; isCellEnabled reports no cell as
        // enabled, so rows change only through the add and remove buttons.
        this.tableModel = new DefaultCellEnabledTableModel(0, COLUMNS.length) {
            @Override
            public String getColumnName(int columnIDX) {
                return COLUMNS[columnIDX];
            }

            @Override
            public boolean isCellEnabled(int row, int column) {
                return false;
            }
        };
        
        // The mail column takes the default width and the six severity columns get 60 each through
        // createColumnBoolean.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MAILTO));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, NOTICE, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, WARNING, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, ERROR, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, CRITICAL, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, ALERT, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, EMERGENCY, 60));
        // getColumn works by position here, and MAILTO is 0 because the mail column was added
        // first.
        tcm.getColumn(MAILTO).setMinWidth(150);
        
        table = CommonTableUtility.createTable(tableModel, tcm);

        JPanel senderMailPanel = new JPanel(new VerticalLayout(2));
        senderMailPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        // Labels for every field are looked up in AddMailPanel's resource bundle under keys
        // prefixed "ManageMailsPanel.".
        senderMailPanel.add(tfMailSender = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.mailsender", 150, 200));
        tfMailSender.setToolTipEnabled(false);
        tfMailSender.setInfoVisible(false);
        senderMailPanel.add(ckbAuthentication = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.authentication", 150));
        ckbAuthentication.setToolTipEnabled(false);
        ckbAuthentication.setInfoVisible(false);
        // Keeps the password field enabled only while authentication is ticked.
        ckbAuthentication.getComponent().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (ckbAuthentication.getComponent().isSelected()) {
                    pfPassword.setEnabled(true);
                } else {
                    pfPassword.setEnabled(false);
                }
            }
        });
        senderMailPanel.add(pfPassword = ComponentFactory.createPfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.password", false, 150, 200));
        pfPassword.setToolTipEnabled(false);
        pfPassword.setInfoVisible(false);
        // The password is capped at 16 characters, and cut, copy and paste are turned off for it.
        pfPassword.getComponent().setMaxLength(16);
        pfPassword.disableCutCopyPaste();
        senderMailPanel.add(tfHost = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.host", 150, 200));
        tfHost.setToolTipEnabled(false);
        tfHost.setInfoVisible(false);
        senderMailPanel.add(tfPort = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.port", 150, 200));
        tfPort.setToolTipEnabled(false);
        tfPort.setInfoVisible(false);
        senderMailPanel.add(cmbEncryption = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.encryption", MailConstants.Encryption.values(), 150, 200));
        cmbEncryption.setToolTipEnabled(false);
        cmbEncryption.setInfoVisible(false);
        senderMailPanel.add(taSignature = ComponentFactory.createTaComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.signature", 150, 200, 90));
        // The restricted document is set before the stored signature is loaded further down, so
        // the loaded text also goes through it.
        taSignature.getComponent().setDocument(new RestrictedDocument(200, '\t', '\n'));
        taSignature.setToolTipEnabled(false);
        taSignature.setInfoVisible(false);
        // Starts empty; verifyInput writes the red error text into it.
        senderMailPanel.add(lblWarning = new JLabel());
        lblWarning.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
        add(senderMailPanel, BorderLayout.NORTH);
        
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        scrollPane.setPreferredSize(new Dimension(650, 200));
        add(scrollPane, BorderLayout.CENTER);
        
        add(createButtonPanel(), BorderLayout.SOUTH);

        // The form is filled only after every component exists; the int port is shown as text so
        // the getters and verifyInput can parse it back.
        tfMailSender.getComponent().setText(mailData.getMailFrom());
        pfPassword.getComponent().setText(mailData.getPassword());
        tfHost.getComponent().setText(mailData.getHost());
        tfPort.getComponent().setText(String.valueOf(mailData.getPort()));
        if (mailData.getEncryption() == null) {
            cmbEncryption.getComponent().setSelectedItem(0);
        } else {
            cmbEncryption.getComponent().setSelectedItem(mailData.getEncryption());
        }
        taSignature.getComponent().setText(mailData.getSignature());
        ckbAuthentication.getComponent().setSelected(mailData.getAuthentication());
        // The listener above runs on action events, so the password field's enabled state is set
        // here directly to match the loaded authentication flag.
        if (ckbAuthentication.getComponent().isSelected()) {
            pfPassword.setEnabled(true);
        } else {
            pfPassword.setEnabled(false);
        }
        
        // Fills the table from the receivers already in mailData.
        drawRows(mailData.getMailReceiverDataList());
    }

    /**
     * The entered sender mail address.
     * 
     * @return 
     */
    public String getSenderMail() {
        // Returns the raw field text; verifyInput checks it as an email address.
        return tfMailSender.getComponent().getText();
    }

    /**
     * True: Shows that authentication is active;
     * 
     * @return 
     */
    public boolean getAuthentication() {
        return ckbAuthentication.getComponent().isSelected();
    }

    /**
     * The entered password.
     * 
     * @return 
     */
    public String getPassword() {
        // Builds a String from the password field's char array.
        return String.valueOf(pfPassword.getComponent().getPassword());
    }

    /**
     * The entered host.
     * 
     * @return 
     */
    public String getHost() {
        return tfHost.getComponent().getText();
    }

    /**
     * The entered port.
     * 
     * @return 
     */
    public String getPort() {
        // Returned as text and not parsed; verifyInput checks that it is an integer from 0 to
        // 65535.
        return tfPort.getComponent().getText();
    }
    
    /**
     * The entered encryption.
     * 
     * @return 
     */
    public String getEncryption() {
        // Returns the string form of the selected encryption item.
        return cmbEncryption.getComponent().getSelectedItem().toString();
    }

    /**
     * The signature added at the bottom of the mail.
     * 
     * @return 
     */
    public String getSignature() {
        return taSignature.getComponent().getText();
    }
    
    /**
     * 
     * @return false if not all data are valid
     */
    public boolean verifyInput() {
        // Shows a warning message for the first failing check.
        return verifyInput(false);
    }
    
    /**
     * Checks run in a fixed order: sender address, then host, then port, then encryption, and the
     * first failure returns false. The warning label is cleared first, so a passing run leaves no
     * old message. With silent set to true the result is returned without writing any message.
     */
    private boolean verifyInput(boolean silent) {
        
         lblWarning.setText("");
        
         if (!EmailValidator.getInstance().isValid(tfMailSender.getComponent().getText())) {
             if (!silent) {
                 lblWarning.setText("<html><font color='red'>" + "<b>" + Bundle.AddMailPanel_wrongmail() + "</b></font>");
            }
            return false;
        }

        // The host passes when it is either a valid IP address or a valid hostname.
        if (!IpUtil.isValidIp(tfHost.getComponent().getText()) &&
            !IpUtil.isValidHostname(tfHost.getComponent().getText())) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'>" + "<b>" + Bundle.AddMailPanel_wronghost() + "</b></font>");
            }
            return false;
        }

        // The regex runs first, and the && stops before parseInt on text that is not an optional
        // minus sign followed by digits. For example, "abc" fails the regex, "-1" passes it but
        // fails the >= 0 test, "70000" fails the <= 65535 test, and "25" passes.
        if (tfPort.getComponent().getText().matches("^-?\\d+$") && Integer.parseInt(tfPort.getComponent().getText())>=0 && Integer.parseInt(tfPort.getComponent().getText())<=65535) {
            // An index of -1 means the combo box has no selection.
            if (cmbEncryption.getComponent().getSelectedIndex() == -1) {
                if (!silent) {
                    lblWarning.setText("<html><font color='red'>" + "<b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.noencryption") + "</b></font>");
                }
                return false;
            }
            return true;
        } else {
            if (!silent) {
                lblWarning.setText("<html><font color='red'>" + "<b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.wrongport") + "</b></font>");
            }
            return false;
        }
    }
    
    /**
     * Draw all mail receivers in the table.
     * 
     * @param receiverList 
     */
    private void drawRows(final List<SyslogMailReceiverData> receiverList) {
        // Removes rows from the last index down to 0, so each index is still valid when its row is
        // removed; an empty list leaves an empty table.
        for (int i = tableModel.getRowCount() - 1; i >= 0; --i) {
            tableModel.removeRow(i);
        }
        for (final SyslogMailReceiverData rec : receiverList) {
            // Values go in the order of the column constants: address first, then notice through
            // emergency.
            tableModel.addRow(new Object[] { rec.getMailTo(), 
                                             rec.isNoticeSelected(), 
                                             rec.isWarningSelected(), 
                                             rec.isErrorSelected(), 
                                             rec.isCriticalSelected(),
                                             rec.isAlertSelected(),
                                             rec.isEmergencySelected() }
            );
        }
    }
    
    /**
     * Provides all necessary buttons to create, remove and test mails.
     * 
     * @return 
     */
    private JPanel createButtonPanel() {
        // The test button sits at the left edge, and the add and remove buttons sit at the right
        // edge.
        JButton btnAddMail = new JButton(Bundle.ManageMailsPanel_button_addmail());
        btnAddMail.addActionListener(new AddMailAction());
        JButton btnRemoveMail = new JButton(Bundle.ManageMailsPanel_button_removemails());
        btnRemoveMail.addActionListener(new RemoveMailAction());
        JButton btnTestMail = new JButton(Bundle.ManageMailsPanel_button_testmail());
        btnTestMail.addActionListener(new SendTestMailAction());
        JPanel buttonPanelLeft = new JPanel();
        buttonPanelLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
        buttonPanelLeft.add(btnTestMail);
        JPanel buttonPanelRight = new JPanel();
        buttonPanelRight.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanelRight.add(btnAddMail);
        buttonPanelRight.add(btnRemoveMail);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonPanelRight, BorderLayout.EAST);
        buttonPanel.add(buttonPanelLeft,  BorderLayout.WEST);
        return buttonPanel;
    }
    
    /**
     * Opens a modal form for a new receiver and adds it to mailData only when the dialog ends with
     * OK.
     */
    private final class AddMailAction implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // setup add mail form
            final AddMailPanel addMailPanel = new AddMailPanel();
            
            // ask whether to add the new mail receiver or not
            final BaseDialog addMailDlg = BaseDialog.create(
                    SwingUtilities.windowForComponent(ManageMailsPanel.this), 
                    Bundle.ManageMailsPanel_createdialog_addmail(), 
                    Dialog.ModalityType.DOCUMENT_MODAL, 
                    addMailPanel, 
                    BaseDialog.Option.OK, 
                    BaseDialog.Option.CANCEL);
            
            final AbstractButton btnOk = addMailDlg.getButton(BaseDialog.Option.OK);
            // A press reaches the wrapped model only while the button is armed and the form passes
            // AddMailPanel's check, so with invalid input the button never gets the release that
            // fires its action.
            btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
                @Override
                public void setPressed(boolean pressed) {
                    if (isArmed() && addMailPanel.verifyInput()) {
                        super.setPressed(pressed);
                    }
                }
            });
            
            // The OK button becomes the default button, so Enter goes through the same press
            // handling as a mouse click.
            addMailDlg.setDefaultButton(BaseDialog.Option.OK);
            addMailDlg.setResizable(false);
            addMailDlg.pack();
            // setVisible blocks here until the document-modal dialog closes, so getOption below
            // reads the user's final choice.
            addMailDlg.setVisible(true);
            
            // The new receiver is built from the form's address and six severity flags, added to
            // mailData, and the table is redrawn from the updated list.
            if (BaseDialog.Option.OK.equals(addMailDlg.getOption())) {
                mailData.addReceiver(new SyslogMailReceiverData(addMailPanel.getMailTo(),
                                        addMailPanel.isNoticeSelected(),
                                        addMailPanel.isWarningSelected(),
                                        addMailPanel.isErrorSelected(),
                                        addMailPanel.isCriticalSelected(),
                                        addMailPanel.isAlertSelected(),
                                        addMailPanel.isEmergencySelected()
                                    )
                );
                drawRows(mailData.getMailReceiverDataList());
            }
        }
    }
    
    /**
     * Removes every selected receiver from mailData and then redraws the table.
     */
    private final class RemoveMailAction implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // getSelectedRows returns indices in ascending order, and drawRows adds row i from
            // list entry i.
            final int[] selected = table.getSelectedRows();
            if (selected.length > 0) {
                // Walks the selection from the last index down so earlier removals don't shift
                // later ones; with rows 1 and 3 selected, 3 goes first, while removing 1 first
                // would move the old row 3 to index 2.
                for (int i=selected.length-1; i>=0; --i) {
                    mailData.removeReceiver(selected[i]);
                }
                drawRows(mailData.getMailReceiverDataList());
            }
        }
    }
    
    private final class SendTestMailAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Nothing is written or sent unless every field passes, and the first problem appears
            // in the warning label.
            if (!verifyInput()) {
                return;
            }
            // The test mail uses the current form values, which are written into the shared
            // mailData before sending rather than into a copy.
            mailData.setAuthentication(ckbAuthentication.getComponent().isSelected());
            // The combo item's string form is turned back into an Encryption constant with
            // valueOf.
            mailData.setEncryption(MailConstants.Encryption.valueOf(cmbEncryption.getComponent().getSelectedItem().toString()));
            mailData.setHost(tfHost.getComponent().getText());
            mailData.setMailFrom(tfMailSender.getComponent().getText());
            mailData.setPassword(String.valueOf(pfPassword.getComponent().getPassword()));
            // parseInt here follows a successful verifyInput, which has already matched the text
            // as an integer from 0 to 65535.
            mailData.setPort(Integer.parseInt(tfPort.getComponent().getText()));
            mailData.setSignature(taSignature.getComponent().getText());
            // The sender is built on the updated mailData, so it uses the settings just written
            // above.
            final MailSender mailSender = new MailSender<>(mailData);
            final String subject = "Syslog test mail";
            final String message = "This is a test mail of the Syslog Severity Mails to check the configurations.";
            // Hands the fixed subject and body to sendToAll on the sender built from mailData.
            mailSender.sendToAll(subject, message);
        }
    }
}
