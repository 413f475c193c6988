/*
 * Edits the syslog receiver settings in a Swing form and keeps their values in JVM system
 * properties under "default.syslog.*" keys. loadOptions fills the widgets from those properties,
 * falling back to the DEFAULT_ constants when a value is missing or not an integer, and rebuilds
 * the mail settings from an encrypted property. apply writes every widget back and stores the mail
 * settings as an XML string built by mailDataToXml. loadOptions must run before apply or the mail
 * button, because mailData stays null until it does. The mail button opens a modal dialog that
 * edits that same mailData object in place.
 */
package de.welberen.draco.syslog.panel.options;

import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.common.ui.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.syslog.panel.options.mail.ManageMailsPanel;
import de.welberen.draco.syslog.panel.options.mail.SyslogMailReceiverData;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.openide.util.NbBundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class JPanelSyslogOption extends JPanel {

    /**
     * Kept as a string so it can be placed straight into a text field; it evaluates to "514".
     */
    public static final String DEFAULT_PORT = 514 + "";
    /**
     * Resolved once, when the class loads, from the working directory; with a working directory of
     * "/opt/app" it is "/opt/app/syslog".
     */
    public static final String DEFAULT_LOG_DIR = System.getProperty("user.dir") + "/syslog";
    public static final String DEFAULT_LOG_FILE_NAME = "syslog";
    public static final String DEFAULT_LOG_EXT = "csv";
    /**
     * Flag defaults are "0". loadOptions ticks a checkbox for any integer string that is not
     * exactly "0", so "1", "2" and even "00" all tick it.
     */
    public static final String DEFAULT_DAILY = "0";
    public static final String DEFAULT_LOG_FILE_SIZE = "1000";
    public static final String DEFAULT_SIZE_ROLL_BACKUPS = "10";
    public final static String DEFAULT_ACOUSTIC_NOTIFICATION = "0";
    public final static String DEFAULT_AUTOSTART = "0";
    public final static String DEFAULT_AUTOOPEN = "0";
    /**
     * Remembered across chooser openings, so a later opening can start there when the text field
     * does not name an existing directory.
     */
    private File lastSelectedDirectory;
    /**
     * Shared state: loadOptions creates or replaces it, the mail dialog's OK handler mutates it,
     * and apply serializes it.
     */
    private MailData<SyslogMailReceiverData> mailData;

    /**
     * Creates new form JPanelSyslogOption
     */
    public JPanelSyslogOption() {
        // The widgets must exist before the listeners below can be attached to them.
        initComponents();
        // Replaces the field with the chooser's result. On cancel, getDirectory returns the
        // field's own text, so the field is unchanged.
        btnLogFileDir.addActionListener(e -> {
            tfLogFileDir.setText(getDirectory(tfLogFileDir.getText()));
        });
        chkAcousticNotification.addItemListener(e -> {
            chkAcousticNotification.setSelected(chkAcousticNotification.isSelected());
        });
        // Ticking auto-open also ticks autostart, and clearing it clears autostart. Changing
        // autostart on its own does not touch auto-open.
        chkAutoopen.addItemListener(e -> {
            chkAutostart.setSelected(chkAutoopen.isSelected());
        });
        // Daily rolling and size-based rolling exclude each other in the form. The size and
        // backup-count fields are disabled while daily is ticked. The listener runs only on state
        // changes, so a load that leaves daily unticked keeps both fields enabled.
        chkDaily.addItemListener(e -> {
            tfMaxLogFileSize.setEnabled(!chkDaily.isSelected());
            tfMaxNumber.setEnabled(!chkDaily.isSelected());
        });
    }

    /**
     * get directory with {@link JFileChooser}
     *
     * @param defaultDirectoryPath defaultDirectory to show
     */
    protected String getDirectory(final String defaultDirectoryPath) {
        // Files are selectable as well as folders, so the user can also click a file inside the
        // wanted folder; the result is mapped back to that folder below.
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter((new FileNameExtensionFilter(Bundle.JPanelSyslogOption_directory_filter_allfiles(), "*.*")));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());

        // A typed path that is not an existing directory falls back to the last chosen folder.
        // With no earlier choice, the typed path is handed to the chooser as it is.
        File defaultDirectory = new File(defaultDirectoryPath);
        if (!defaultDirectory.isDirectory() && lastSelectedDirectory != null) {
            defaultDirectory = lastSelectedDirectory;
        }
        fc.setCurrentDirectory(defaultDirectory);
        // Blocks until the dialog closes, with the application's main frame as its parent.
        final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSyslogOption_directory_select());
        // Starts as the input path, which is what is returned on cancel or error.
        String directory = defaultDirectoryPath;

        if (JFileChooser.APPROVE_OPTION == state) {
            // A chosen directory is returned as it is. A chosen file yields the folder currently
            // shown, so picking "app.csv" while browsing "/var/log" returns "/var/log".
            if (fc.getSelectedFile().isDirectory()) {
                lastSelectedDirectory = fc.getSelectedFile();
                directory = lastSelectedDirectory.getAbsolutePath();
            } else {
                lastSelectedDirectory = fc.getCurrentDirectory();
                directory = lastSelectedDirectory.getAbsolutePath();
            }
        }
        return directory;
    }

    public void loadOptions() {
        // The port is taken as text without a numeric check. Only a null or empty value falls back
        // to 514.
        String port = System.getProperty("default.syslog.port");
        if (port == null || port.isEmpty()) {
            port = 514 + "";
        }
        tfPort.setText(port);

        String dir = System.getProperty("default.syslog.dir");
        if (dir == null || dir.isEmpty()) {
            dir = DEFAULT_LOG_DIR;
        }
        tfLogFileDir.setText(dir);

        String fileName = System.getProperty("default.syslog.name");
        if (fileName == null || fileName.isEmpty()) {
            fileName = DEFAULT_LOG_FILE_NAME;
        }
        tfLogFileName.setText(fileName);

        String ext = System.getProperty("default.syslog.ext");
        if (ext == null || ext.isEmpty()) {
            ext = DEFAULT_LOG_EXT;
        }
        tfLogFileExtension.setText(ext);

        // The parse only validates, and its result is discarded. The original string is kept, so
        // "abc" becomes "0" (unticked) while "1" stays "1" (ticked).
        String daily = System.getProperty("default.syslog.daily");
        if (daily != null && !daily.isEmpty()) {
            try {
                Integer.parseInt(daily);
            } catch (NumberFormatException ex) {
                daily = DEFAULT_DAILY;
            }
        } else {
            daily = DEFAULT_DAILY;
        }
        chkDaily.setSelected(!daily.equals(DEFAULT_DAILY));

        // Size gets the same check, so a stored "5k" is shown as "1000" and a stored "2000" as
        // "2000".
        String size = System.getProperty("default.syslog.size");
        if (size != null && !size.isEmpty()) {
            try {
                Integer.parseInt(size);
            } catch (NumberFormatException ex) {
                size = DEFAULT_LOG_FILE_SIZE;
            }
        } else {
            size = DEFAULT_LOG_FILE_SIZE;
        }
        tfMaxLogFileSize.setText(size);

        // The backup count follows the same rule, falling back to "10".
        String rollback = System.getProperty("default.syslog.roll.backups");
        if (rollback != null && !rollback.isEmpty()) {
            try {
                Integer.parseInt(rollback);
            } catch (NumberFormatException ex) {
                rollback = DEFAULT_SIZE_ROLL_BACKUPS;
            }
        } else {
            rollback = DEFAULT_SIZE_ROLL_BACKUPS;
        }
        tfMaxNumber.setText(rollback);

        String acousticnotification = System.getProperty("default.syslog.acousticnotification");
        if (acousticnotification != null && !acousticnotification.isEmpty()) {
            try {
                Integer.parseInt(acousticnotification);
            } catch (NumberFormatException ex) {
                acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
            }
        } else {
            acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
        }
        chkAcousticNotification.setSelected(!acousticnotification.equals(DEFAULT_ACOUSTIC_NOTIFICATION));

        String autostart = System.getProperty("default.syslog.autostart");
        if (autostart != null && !autostart.isEmpty()) {
            try {
                Integer.parseInt(autostart);
            } catch (NumberFormatException ex) {
                autostart = DEFAULT_AUTOSTART;
            }
        } else {
            autostart = DEFAULT_AUTOSTART;
        }
        // Autostart is set before auto-open on purpose. If auto-open then changes state, its
        // listener overwrites autostart: stored autostart "0" with auto-open "1" ends with both
        // ticked.
        chkAutostart.setSelected(!autostart.equals(DEFAULT_AUTOSTART));

        String autoopen = System.getProperty("default.syslog.autoopen");
        if (autoopen != null && !autoopen.isEmpty()) {
            try {
                Integer.parseInt(autoopen);
            } catch (NumberFormatException ex) {
                autoopen = DEFAULT_AUTOOPEN;
            }
        } else {
            autoopen = DEFAULT_AUTOOPEN;
        }
        chkAutoopen.setSelected(!autoopen.equals(DEFAULT_AUTOOPEN));

        // With no stored mail property, an empty MailData is used. Otherwise the XML that apply
        // stored is turned back into MailData by Utils.xmlToMailData.
        if (SystemProperties.getEncryptedProperty("default.syslog.mail") == null) {
            mailData = new MailData<>();
        } else {
            mailData = Utils.xmlToMailData(SystemProperties.getEncryptedProperty("default.syslog.mail"));
        }
    }

    /**
     * Builds a document with a mailData root holding one senderData element and then one receiver
     * element per entry of the receiver list, in list order. Booleans are written as "1" or "0",
     * and the encryption as its enum constant name. Returns "" if no DocumentBuilder can be
     * created.
     */
    private String mailDataToXml(MailData md) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();

            //Root
            Element root = doc.createElement("mailData");
            doc.appendChild(root);

            //SenderData
            Element senderData = doc.createElement("senderData");
            root.appendChild(senderData);

            Element senderFrom = doc.createElement("mailFrom");
            senderData.appendChild(senderFrom);
            senderFrom.appendChild(doc.createTextNode(md.getMailFrom()));

            Element authentication = doc.createElement("authentication");
            senderData.appendChild(authentication);
            // Same "1"/"0" encoding that the receiver flags below use.
            authentication.appendChild(doc.createTextNode((md.getAuthentication() ? "1" : "0")));

            Element password = doc.createElement("password");
            senderData.appendChild(password);
            password.appendChild(doc.createTextNode(md.getPassword()));

            Element host = doc.createElement("host");
            senderData.appendChild(host);
            host.appendChild(doc.createTextNode(md.getHost()));

            Element port = doc.createElement("port");
            senderData.appendChild(port);
            port.appendChild(doc.createTextNode(String.valueOf(md.getPort())));

            Element encryption = doc.createElement("encryption");
            senderData.appendChild(encryption);
            // Uses name(), the exact form that Encryption.valueOf in the OK handler accepts.
            encryption.appendChild(doc.createTextNode(md.getEncryption().name()));

            Element signature = doc.createElement("signature");
            senderData.appendChild(signature);
            signature.appendChild(doc.createTextNode(md.getSignature()));

            //ReceiverData
            List<SyslogMailReceiverData> list = md.getMailReceiverDataList();
            // An empty receiver list yields a document with only the senderData element under the
            // root.
            for (SyslogMailReceiverData rec : list) {
                Element userNode = doc.createElement("receiver");
                root.appendChild(userNode);

                Element mail = doc.createElement("mail");
                userNode.appendChild(mail);
                mail.appendChild(doc.createTextNode(rec.getMailTo()));

                Element notice = doc.createElement("notice");
                userNode.appendChild(notice);
                notice.appendChild(doc.createTextNode(rec.isNoticeSelected() ? "1" : "0"));

                Element warning = doc.createElement("warning");
                userNode.appendChild(warning);
                warning.appendChild(doc.createTextNode(rec.isWarningSelected() ? "1" : "0"));

                Element error = doc.createElement("error");
                userNode.appendChild(error);
                error.appendChild(doc.createTextNode(rec.isErrorSelected() ? "1" : "0"));

                Element critical = doc.createElement("critical");
                userNode.appendChild(critical);
                critical.appendChild(doc.createTextNode(rec.isCriticalSelected() ? "1" : "0"));

                Element alert = doc.createElement("alert");
                userNode.appendChild(alert);
                alert.appendChild(doc.createTextNode(rec.isAlertSelected() ? "1" : "0"));

                Element emergency = doc.createElement("emergency");
                userNode.appendChild(emergency);
                emergency.appendChild(doc.createTextNode(rec.isEmergencySelected() ? "1" : "0"));
            }

            // Serialization goes through DOM Load and Save. LSSerializer.writeToString returns the
            // whole document as one string.
            DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);
            return lsSerializer.writeToString(doc);
        } catch (ParserConfigurationException ex) {
            // The failure is logged at SEVERE and control falls through to the empty-string
            // return, so apply would then store "".
            Logger.getLogger(this.getClass().toString()).log(Level.SEVERE, null, ex);
        }
        return "";
    }

    /**
     * Eleven setting names, one for each value apply stores. Each is the stored property key
     * without its "default." prefix.
     */
    public List<String> getProperties() {
        return Arrays.asList("syslog.port", "syslog.dir", "syslog.name", "syslog.ext", "syslog.daily",
                "syslog.size", "syslog.roll.backups", "syslog.acousticnotification", "syslog.autostart",
                "syslog.autoopen", "syslog.mail");
    }

    /**
     * store options
     */
    public void apply() {
        // Text fields are stored exactly as typed, with no validation. A size of "abc" is stored
        // here and replaced by "1000" on the next loadOptions.
        System.setProperty("default.syslog.port", tfPort.getText());
        System.setProperty("default.syslog.dir", tfLogFileDir.getText());
        System.setProperty("default.syslog.name", tfLogFileName.getText());
        System.setProperty("default.syslog.ext", tfLogFileExtension.getText());
        System.setProperty("default.syslog.size", tfMaxLogFileSize.getText());
        // Checkboxes are written as "1" or "0", the form loadOptions reads back.
        System.setProperty("default.syslog.daily", chkDaily.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.roll.backups", tfMaxNumber.getText());
        System.setProperty("default.syslog.acousticnotification", chkAcousticNotification.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.autostart", chkAutostart.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.autoopen", chkAutoopen.isSelected() ? "1" : "0");
        // The mail settings go through SystemProperties' encrypted storage. mailData must be
        // non-null here, which requires loadOptions to have run first.
        SystemProperties.setEncryptedProperty("default.syslog.mail", mailDataToXml(mailData));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        lblLogFileName = new JLabel();
        tfLogFileName = new JTextField();
        lblLogFileExtension = new JLabel();
        tfLogFileExtension = new JTextField();
        lblMaxLogFileSize = new JLabel();
        tfMaxLogFileSize = new JTextField();
        lblAutostart = new JLabel();
        tfMaxNumber = new JTextField();
        lblLogFileDir = new JLabel();
        btnLogFileDir = new JButton();
        tfLogFileDir = new JTextField();
        lblMaxNumber1 = new JLabel();
        chkAutostart = new JCheckBox();
        lblAutoopen = new JLabel();
        chkAutoopen = new JCheckBox();
        lblDaily = new JLabel();
        chkDaily = new JCheckBox();
        tfPort = new JTextField();
        lblPort = new JLabel();
        btnMail = new JButton();
        lblAcusticNotification = new JLabel();
        chkAcousticNotification = new JCheckBox();

        setMinimumSize(new Dimension(577, 345));
        setPreferredSize(new Dimension(577, 345));
        // AbsoluteConstraints takes x, y, width and height, with -1 meaning preferred size. Rows
        // sit 30 pixels apart from y=10, with labels at x=10 and inputs at x=220.
        setLayout(new AbsoluteLayout());

        lblLogFileName.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.logfilename.text")); // NOI18N
        lblLogFileName.setRequestFocusEnabled(false);
        add(lblLogFileName, new AbsoluteConstraints(10, 70, 200, -1));
        add(tfLogFileName, new AbsoluteConstraints(220, 70, 350, -1));

        lblLogFileExtension.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.logfileextension.text")); // NOI18N
        add(lblLogFileExtension, new AbsoluteConstraints(10, 100, 200, -1));

        // The extension field is visible but not editable, so it keeps whatever loadOptions put
        // there and apply writes that value back.
        tfLogFileExtension.setEnabled(false);
        add(tfLogFileExtension, new AbsoluteConstraints(220, 100, 350, -1));

        lblMaxLogFileSize.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.maxlogfilesize.text")); // NOI18N
        lblMaxLogFileSize.setInheritsPopupMenu(false);
        add(lblMaxLogFileSize, new AbsoluteConstraints(10, 160, -1, -1));
        add(tfMaxLogFileSize, new AbsoluteConstraints(220, 160, 350, -1));

        lblAutostart.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.autostart.text")); // NOI18N
        add(lblAutostart, new AbsoluteConstraints(10, 250, 200, -1));
        add(tfMaxNumber, new AbsoluteConstraints(220, 190, 350, -1));

        lblLogFileDir.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.logfiledir.text")); // NOI18N
        add(lblLogFileDir, new AbsoluteConstraints(10, 40, 200, -1));

        btnLogFileDir.setText("... ");
        // Placed at x=570, just right of the 350-pixel-wide directory field that starts at x=220.
        add(btnLogFileDir, new AbsoluteConstraints(570, 40, -1, -1));
        add(tfLogFileDir, new AbsoluteConstraints(220, 40, 350, -1));

        lblMaxNumber1.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.maxnumber.text")); // NOI18N
        add(lblMaxNumber1, new AbsoluteConstraints(10, 190, 200, -1));

        chkAutostart.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutostart.text")); // NOI18N
        chkAutostart.setBorder(null);
        add(chkAutostart, new AbsoluteConstraints(220, 250, -1, -1));

        lblAutoopen.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.autoopen.text")); // NOI18N
        add(lblAutoopen, new AbsoluteConstraints(10, 280, 200, -1));

        chkAutoopen.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutoopen.text")); // NOI18N
        chkAutoopen.setBorder(null);
        add(chkAutoopen, new AbsoluteConstraints(220, 280, -1, -1));

        lblDaily.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.daily.text")); // NOI18N
        add(lblDaily, new AbsoluteConstraints(10, 130, 200, -1));

        chkDaily.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkDaily.text")); // NOI18N
        chkDaily.setActionCommand("");
        chkDaily.setBorder(null);
        add(chkDaily, new AbsoluteConstraints(220, 130, -1, -1));
        add(tfPort, new AbsoluteConstraints(220, 10, 80, -1));

        lblPort.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.port.text")); // NOI18N
        add(lblPort, new AbsoluteConstraints(10, 10, 200, -1));

        btnMail.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.btnMail.text")); // NOI18N
        btnMail.setActionCommand(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.btnMail.text")); // NOI18N
        btnMail.setLabel(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.btnMail.text")); // NOI18N
        // Null sizes make the button fall back to the size its look and feel computes.
        btnMail.setMaximumSize(null);
        btnMail.setMinimumSize(null);
        btnMail.setPreferredSize(null);
        btnMail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnMailActionPerformed(evt);
            }
        });
        add(btnMail, new AbsoluteConstraints(220, 310, -1, -1));

        lblAcusticNotification.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.acousticnotification.text")); // NOI18N
        add(lblAcusticNotification, new AbsoluteConstraints(10, 220, 200, -1));

        chkAcousticNotification.setText(NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAcousticNotification.text")); // NOI18N
        chkAcousticNotification.setBorder(null);
        add(chkAcousticNotification, new AbsoluteConstraints(220, 220, -1, -1));
    }

    /**
     * Opens a document-modal dialog whose panel receives the same mailData, so its edits land
     * directly in this panel's state.
     */
    private void btnMailActionPerformed(ActionEvent evt) {
        final ManageMailsPanel manageMailsPanel = new ManageMailsPanel(mailData);
        final BaseDialog manageMails = BaseDialog.create(SwingUtilities.windowForComponent(this),
                Bundle.JPanelSyslogOption_btnMail_text(),
                Dialog.ModalityType.DOCUMENT_MODAL,
                manageMailsPanel,
                BaseDialog.Option.OK, BaseDialog.Option.CANCEL);

        final AbstractButton btnOk = manageMails.getButton(BaseDialog.Option.OK);
        // Wraps the OK button's model. A press is passed on only while the button is armed and the
        // panel's input verifies; otherwise the press is dropped, so the dialog's OK action does
        // not happen.
        btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
            @Override
            public void setPressed(boolean pressed) {
                if (isArmed() && manageMailsPanel.verifyInput()) {
                    // Sender fields are copied into mailData only after verifyInput has accepted
                    // them, and before the press is passed on.
                    mailData.setMailFrom(manageMailsPanel.getSenderMail());
                    mailData.setPassword(manageMailsPanel.getPassword());
                    mailData.setHost(manageMailsPanel.getHost());
                    // Integer.parseInt throws NumberFormatException for non-numeric text, so this
                    // line depends on what verifyInput accepts.
                    mailData.setPort(Integer.parseInt(manageMailsPanel.getPort()));
                    // valueOf needs an exact enum constant name and throws
                    // IllegalArgumentException otherwise.
                    mailData.setEncryption(MailConstants.Encryption.valueOf(manageMailsPanel.getEncryption()));
                    mailData.setAuthentication(manageMailsPanel.getAuthentication());
                    mailData.setSignature(manageMailsPanel.getSignature());
                    super.setPressed(pressed);
                }
            }
        });

        // Packed to its preferred size before showing. setVisible on a modal dialog blocks until
        // the dialog closes.
        manageMails.setResizable(false);
        manageMails.pack();
        manageMails.setVisible(true);
    }

    // Variables declaration - do not modify                     
    private JButton btnLogFileDir;
    private JButton btnMail;
    private JCheckBox chkAcousticNotification;
    private JCheckBox chkAutoopen;
    private JCheckBox chkAutostart;
    private JCheckBox chkDaily;
    private JLabel lblAcusticNotification;
    private JLabel lblAutoopen;
    private JLabel lblAutostart;
    private JLabel lblDaily;
    private JLabel lblLogFileDir;
    private JLabel lblLogFileExtension;
    private JLabel lblLogFileName;
    private JLabel lblMaxLogFileSize;
    private JLabel lblMaxNumber1;
    private JLabel lblPort;
    /**
     * The text fields below are the values that loadOptions fills and apply reads.
     */
    private JTextField tfLogFileDir;
    private JTextField tfLogFileExtension;
    private JTextField tfLogFileName;
    private JTextField tfMaxLogFileSize;
    private JTextField tfMaxNumber;
    private JTextField tfPort;
    // End of variables declaration                   
}
