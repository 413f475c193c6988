/*
 * Edits the outgoing-mail settings and a list of recipients for syslog notifications, each
 * recipient with one flag per severity. The constructor builds the sender fields, a warning label,
 * a recipient table and a button row, then fills them from the MailData it is given. The table
 * only mirrors that MailData's receiver list and is rebuilt by drawRows after each add or remove.
 * Sender fields are written back into MailData only by the test-mail action; other callers read
 * them through the getters, after calling verifyInput, which stops at the first bad field and
 * shows its message in the warning label.
 */
package de.welberen.draco.syslog.panel.options.mail;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.mail.data.MailSender;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.table.util.CommonTableUtility;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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

public class ManageMailsPanel extends JPanel {

    /**
     * Shared with the caller: receivers are added and removed on this object directly, and the
     * test-mail action overwrites its sender settings.
     */
    private final MailData<SyslogMailReceiverData> mailData;
    /**
     * Columns follow the index constants below: column 0 holds the recipient address, and columns
     * 1 to 6 hold one Boolean per severity.
     */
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
     * Indexes into both tableModel and tcm; their order must match COLUMNS and the row arrays
     * built in drawRows.
     */
    private static final int MAILTO = 0;
    private static final int NOTICE = 1;
    private static final int WARNING = 2;
    private static final int ERROR = 3;
    private static final int CRITICAL = 4;
    private static final int ALERT = 5;
    private static final int EMERGENCY = 6;
    private static final String[] COLUMNS = new String[]{
        Bundle.ManageMailsPanel_column_mailto(),
        Bundle.ManageMailsPanel_column_notice(),
        Bundle.ManageMailsPanel_column_warning(),
        Bundle.ManageMailsPanel_column_error(),
        Bundle.ManageMailsPanel_column_critical(),
        Bundle.ManageMailsPanel_column_alert(),
        Bundle.ManageMailsPanel_column_emergency()
    };

    /**
     * Creates new form ManageMailsPanel
     *
     * @param data the mail settings and receivers to edit
     */
    public ManageMailsPanel(MailData<SyslogMailReceiverData> data) {
        super(new BorderLayout());
        this.mailData = data;

        // Starts with zero rows, and isCellEnabled reports every cell as disabled, so rows change
        // only through the add and remove buttons.
        tableModel = new DefaultCellEnabledTableModel(0, COLUMNS.length) {

            @Override
            public String getColumnName(final int columnIDX) {
                return COLUMNS[columnIDX];
            }

            @Override
            public boolean isCellEnabled(final int row, final int column) {
                return false;
            }
        };

        // A text column for the address, then six Boolean columns of width 60, one per severity.
        final TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MAILTO));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, NOTICE, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, WARNING, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, ERROR, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, CRITICAL, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, ALERT, 60));
        tcm.addColumn(CommonTableUtility.createColumnBoolean(tableModel, EMERGENCY, 60));

        // Looking up by MAILTO works because the columns were added in index order, so view index
        // equals model index here.
        tcm.getColumn(MAILTO).setMinWidth(150);

        table = CommonTableUtility.createTable(tableModel, tcm);

        JPanel senderMailPanel = new JPanel(new VerticalLayout(2));
        senderMailPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        senderMailPanel.add(tfMailSender = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.mailsender", 150, 200));
        tfMailSender.setToolTipEnabled(false);
        tfMailSender.setInfoVisible(false);
        senderMailPanel.add(ckbAuthentication = ComponentFactory.createCkbComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.authentication", 150));
        ckbAuthentication.setToolTipEnabled(false);
        ckbAuthentication.setInfoVisible(false);
        // The password field is enabled only while authentication is ticked; the same check is
        // repeated after loading data at the end of the constructor.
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
        // The password is capped at 16 characters, so a longer stored password loaded below can be
        // cut when the field's value is read back.
        pfPassword.getComponent().setMaxLength(16);
        pfPassword.disableCutCopyPaste();
        senderMailPanel.add(tfHost = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.host", 150, 200));
        tfHost.setToolTipEnabled(false);
        tfHost.setInfoVisible(false);
        senderMailPanel.add(tfPort = ComponentFactory.createTfComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.port", 150, 200));
        tfPort.setToolTipEnabled(false);
        tfPort.setInfoVisible(false);
        senderMailPanel.add(cmbEncryption = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.encryption", 150, 200));
        cmbEncryption.setToolTipEnabled(false);
        cmbEncryption.setInfoVisible(false);
        final List<MailConstants.Encryption> encryption = new ArrayList<MailConstants.Encryption>(Arrays.asList(MailConstants.Encryption.values()));
        cmbEncryption.getComponent().setModel(new DefaultComboBoxModel<MailConstants.Encryption>(encryption.toArray(new MailConstants.Encryption[encryption.size()])));
        final ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cmbEncryption.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cmbEncryption.getComponent().setRenderer(renderer);
        senderMailPanel.add(taSignature = ComponentFactory.createTaComponent(NbBundle.getBundle(AddMailPanel.class), "ManageMailsPanel.signature", 150, 200, 90));
        taSignature.getComponent().setDocument(new RestrictedDocument(200,'\t','\n'));
        taSignature.setToolTipEnabled(false);
        taSignature.setInfoVisible(false);
        senderMailPanel.add(lblWarning = new JLabel());
        lblWarning.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));

        add(senderMailPanel, BorderLayout.NORTH);

        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        scrollPane.setPreferredSize(new Dimension(650, 200));
        add(scrollPane, BorderLayout.CENTER);

        add(createButtonPanel(), BorderLayout.SOUTH);

        // Stored values are loaded only after every widget exists; the int port is shown as text,
        // so verifyInput must parse it again.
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

        // Needed because setSelected above changes the checkbox in code, and a Swing checkbox does
        // not fire action events for that, so the listener would not run.
        if (ckbAuthentication.getComponent().isSelected()) {
            pfPassword.setEnabled(true);
        } else {
            pfPassword.setEnabled(false);
        }

        drawRows(mailData.getMailReceiverDataList());
    }

    public String getSenderMail() {
        return tfMailSender.getComponent().getText();
    }

    public boolean getAuthentication() {
        return ckbAuthentication.getComponent().isSelected();
    }

    /**
     * Turns the password field's char array into a String.
     */
    public String getPassword() {
        return String.valueOf(pfPassword.getComponent().getPassword());
    }

    public String getHost() {
        return tfHost.getComponent().getText();
    }

    public String getPort() {
        return tfPort.getComponent().getText();
    }

    /**
     * Returns the enum's toString, which SendTestMailAction passes back to Encryption.valueOf;
     * that round trip holds only while toString returns the constant name.
     */
    public String getEncryption() {
        return cmbEncryption.getComponent().getSelectedItem().toString();
    }

    public String getSignature() {
        return taSignature.getComponent().getText();
    }

    /**
     * The public form always shows the warning; the shown code never calls the private overload
     * with silent set to true.
     */
    public boolean verifyInput() {
        return verifyInput(false);
    }

    /**
     * Clears any old warning first, then checks the sender address, host, port and encryption in
     * that order, returning false at the first failure with that field's message.
     */
    private boolean verifyInput(boolean silent) {
        lblWarning.setText("");

        if (!EmailValidator.getInstance().isValid(tfMailSender.getComponent().getText())) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>" + Bundle.AddMailPanel_wrongmail() + "</b></font>");
            }
            return false;
        }
        // Accepts the host either as an IP literal or as a hostname.
        if (!IpUtil.isValidIp(tfHost.getComponent().getText()) && !IpUtil.isValidHostname(tfHost.getComponent().getText())) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>" + Bundle.AddMailPanel_wronghost() + "</b></font>");
            }
            return false;
        }
        // The regex allows a leading minus, so "-1" reaches the range check, and the short-circuit
        // keeps parseInt away from non-numeric text. Example: "587" passes; "70000" fails the
        // upper bound; "abc" fails the pattern. A digit string beyond the int range passes the
        // pattern but makes parseInt throw NumberFormatException instead of returning false.
        if (!tfPort.getComponent().getText().matches("^-?\\d+$") || (Integer.parseInt(tfPort.getComponent().getText()) < 0) || (Integer.parseInt(tfPort.getComponent().getText()) > 65535)) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.wrongport") + "</b></font>");
            }
            return false;
        }
        // An index of -1 means nothing is selected in the combo box.
        if (cmbEncryption.getComponent().getSelectedIndex() == -1) {
            if (!silent) {
                lblWarning.setText("<html><font color='red'><b>" + NbBundle.getMessage(AddMailPanel.class, "AddMailPanel.noencryption") + "</b></font>");
            }
            return false;
        }

        return true;
    }

    /**
     * Clears rows from the last one down, so the remaining indexes stay valid while rows are
     * removed. It then appends one row per receiver in list order, so row i always stands for
     * receiver i.
     */
    private void drawRows(final List<SyslogMailReceiverData> receiverList) {
        for (int i = tableModel.getRowCount() - 1; i >= 0; --i) {
            tableModel.removeRow(i);
        }

        for (SyslogMailReceiverData rec : receiverList) {
            tableModel.addRow(new Object[]{
                rec.getMailTo(),
                rec.isNoticeSelected(),
                rec.isWarningSelected(),
                rec.isErrorSelected(),
                rec.isCriticalSelected(),
                rec.isAlertSelected(),
                rec.isEmergencySelected()
            });
        }
    }

    /**
     * The test button sits on the left, and the add and remove buttons sit on the right.
     */
    private JPanel createButtonPanel() {
        final JButton btnAddMail = new JButton(Bundle.ManageMailsPanel_button_addmail());
        btnAddMail.addActionListener(new AddMailAction());
        final JButton btnRemoveMail = new JButton(Bundle.ManageMailsPanel_button_removemails());
        btnRemoveMail.addActionListener(new RemoveMailAction());
        final JButton btnTestMail = new JButton(Bundle.ManageMailsPanel_button_testmail());
        btnTestMail.addActionListener(new SendTestMailAction());

        JPanel buttonPanelLeft = new JPanel();
        buttonPanelLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
        buttonPanelLeft.add(btnTestMail);
        JPanel buttonPanelRight = new JPanel();
        buttonPanelRight.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanelRight.add(btnAddMail);
        buttonPanelRight.add(btnRemoveMail);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonPanelRight, BorderLayout.EAST);
        buttonPanel.add(buttonPanelLeft, BorderLayout.WEST);
        return buttonPanel;
    }

    /**
     * Opens the add dialog and, on OK, appends the new receiver to mailData and redraws the table.
     */
    private final class AddMailAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            final AddMailPanel addMailPanel = new AddMailPanel();
            final BaseDialog addMailDlg = BaseDialog.create(SwingUtilities.windowForComponent(ManageMailsPanel.this), Bundle.ManageMailsPanel_createdialog_addmail(), Dialog.ModalityType.DOCUMENT_MODAL, addMailPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            final AbstractButton btnOk = addMailDlg.getButton(BaseDialog.Option.OK);
            // Wraps the OK button's model so that a press goes through only when the button is
            // armed and addMailPanel.verifyInput succeeds; otherwise setPressed is dropped and the
            // click does not complete.
            btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
                @Override
                public void setPressed(boolean pressed) {
                    if (isArmed()) {
                        if (addMailPanel.verifyInput()) {
                            super.setPressed(pressed);
                        }
                    }
                }
            });
            addMailDlg.setDefaultButton(BaseDialog.Option.OK);
            addMailDlg.setResizable(false);
            addMailDlg.pack();
            // Blocks here because the dialog is document-modal, so getOption is read only after
            // the dialog has closed.
            addMailDlg.setVisible(true);
            if (BaseDialog.Option.OK.equals(addMailDlg.getOption())) {
                mailData.addReceiver(new SyslogMailReceiverData(addMailPanel.getMailTo(), addMailPanel.isNoticeSelected(), addMailPanel.isWarningSelected(), addMailPanel.isErrorSelected(), addMailPanel.isCriticalSelected(), addMailPanel.isAlertSelected(), addMailPanel.isEmergencySelected()));
                drawRows(mailData.getMailReceiverDataList());
            }
        }
    }

    private final class RemoveMailAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Selected row indexes are passed straight to removeReceiver; this relies on row i
            // matching receiver i, as drawRows builds it.
            final int selected[] = table.getSelectedRows();
            if (selected.length > 0) {
                // von rueckwaerts, da sonst die Sortierung nicht mehr stimmt
                for (int i = selected.length - 1; i >= 0; --i) {
                    mailData.removeReceiver(selected[i]);
                }
                drawRows(mailData.getMailReceiverDataList());
            }
        }
    }

    /**
     * Validates the form, copies every sender field into the shared mailData, then sends a fixed
     * test message to all receivers through MailSender.
     */
    private final class SendTestMailAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (!verifyInput()) {
                return;
            }
            // These writes change the caller's mailData, so the edited settings stay there after
            // the test send.
            mailData.setAuthentication(ckbAuthentication.getComponent().isSelected());
            mailData.setEncryption(MailConstants.Encryption.valueOf(cmbEncryption.getComponent().getSelectedItem().toString()));
            mailData.setHost(tfHost.getComponent().getText());
            mailData.setMailFrom(tfMailSender.getComponent().getText());
            mailData.setPassword(String.valueOf(pfPassword.getComponent().getPassword()));
            // parseInt can only get a digit string within 0..65535 here, because verifyInput
            // already checked the pattern and range.
            mailData.setPort(Integer.parseInt(tfPort.getComponent().getText()));
            mailData.setSignature(taSignature.getComponent().getText());

            MailSender mailSender = new MailSender(mailData);
            String subject = "Syslog test mail";
            String message = "This is a test mail of the Syslog Severity Mails to check the configurations.";
            // The subject and body are fixed English text, not taken from the bundle like the rest
            // of the panel's texts.
            mailSender.sendToAll(subject, message);
        }
    }
}
