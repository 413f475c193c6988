/*
 * Builds a Swing options panel for a syslog receiver: port, log directory, file name and
 * extension, rolling by day or by size and count, acoustic notification, autostart, opening the
 * monitoring tab, and mail settings. loadOptions copies the default.syslog.* system properties
 * into the components and falls back to the DEFAULT_ constants when a value is absent or not an
 * integer. apply writes the components back to those same properties. The mail settings live in
 * the shared mailData field. loadOptions fills it from an encrypted property through
 * Utils.xmlToMailData, the mail button's dialog edits it, and apply stores it again through
 * mailDataToXml. loadOptions must run before apply or the mail button, because mailData stays null
 * until then.
 */
package de.welberen.draco.syslog.panel.options;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.syslog.panel.options.mail.ManageMailsPanel;
import de.welberen.draco.syslog.panel.options.mail.SyslogMailReceiverData;

import java.awt.Dialog;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class JPanelSyslogOption extends javax.swing.JPanel {

    /**
     * Defaults are kept as strings because they go straight into text fields or are compared with
     * "0". Flag defaults use "0" for off and "1" for on, matching what apply writes.
     */
    public static final String DEFAULT_PORT = "514";
    /**
     * Evaluated once at class load from the working directory, so a user.dir of /opt/app gives
     * /opt/app/syslog.
     */
    public static final String DEFAULT_LOG_DIR = System.getProperty("user.dir") + "/syslog";
    public static final String DEFAULT_LOG_FILE_NAME = "syslog";
    public static final String DEFAULT_LOG_EXT = "csv";
    public static final String DEFAULT_DAILY = "0";
    public static final String DEFAULT_LOG_FILE_SIZE = "1000";
    public static final String DEFAULT_SIZE_ROLL_BACKUPS = "10";
    public static final String DEFAULT_ACOUSTIC_NOTIFICATION = "0";
    public static final String DEFAULT_AUTOSTART = "0";
    public static final String DEFAULT_AUTOOPEN = "0";

    /**
     * Remembers the last directory chosen in getDirectory, across calls, so the chooser can start
     * there when the text field holds no existing directory.
     */
    private File lastSelectedDirectory;
    /**
     * Null until loadOptions runs. After that, one instance is shared by the mail dialog, which
     * changes it in place, and by apply, which serializes it.
     */
    private MailData<SyslogMailReceiverData> mailData;

    public JPanelSyslogOption() {

        initComponents();
        // On cancel, getDirectory returns the path it was given, so the field keeps its text.
        btnLogFileDir.addActionListener(e -> tfLogFileDir.setText(getDirectory(tfLogFileDir.getText())));
        chkAcousticNotification.addItemListener(e -> chkAcousticNotification.setSelected(chkAcousticNotification.isSelected()));
        chkAutoopen.addItemListener(e -> chkAutostart.setSelected(chkAutoopen.isSelected()));
        // Daily rolling disables the size and count fields. apply still writes their current text
        // to the properties.
        chkDaily.addItemListener(e -> {
            tfMaxLogFileSize.setEnabled(!chkDaily.isSelected());
            tfMaxNumber.setEnabled(!chkDaily.isSelected());
        });
    }

    /**
     * Files and directories can both be picked. A picked directory is used as is, and a picked
     * plain file yields the directory the chooser was showing. The dialog starts at
     * defaultDirectoryPath if that is a directory, otherwise at the last selection, and at the
     * given path again if nothing has been selected yet.
     */
    protected String getDirectory(final String defaultDirectoryPath) {
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new FileNameExtensionFilter(Bundle.JPanelSyslogOption_directory_filter_allfiles(), "*.*"));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());
        File defaultDirectory = new File(defaultDirectoryPath);
        if (!defaultDirectory.isDirectory() && lastSelectedDirectory != null) defaultDirectory = lastSelectedDirectory;
        fc.setCurrentDirectory(defaultDirectory);
        final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSyslogOption_directory_select());
        String directory = defaultDirectoryPath;
        // 0 is JFileChooser.APPROVE_OPTION. On cancel or error, the given path is returned and
        // lastSelectedDirectory is left unchanged.
        if (0 == state) {
            if (fc.getSelectedFile().isDirectory()) {
                lastSelectedDirectory = fc.getSelectedFile();
                directory = lastSelectedDirectory.getAbsolutePath();
            } else {
                // Picking /var/log/app.txt, for example, returns /var/log and stores it as the
                // next starting point.
                lastSelectedDirectory = fc.getCurrentDirectory();
                directory = lastSelectedDirectory.getAbsolutePath();
            }
        }
        return directory;
    }

    /**
     * Each setting is read from its default.syslog.* property. Null or empty gives the default.
     * The numeric flags are only checked with parseInt, and the original string is kept. Port,
     * directory, name and extension are taken as given, with no check. Only the falls back to the
     * literal 514.
     */
    public void loadOptions() {
        String port = System.getProperty("default.syslog.port");
        if (port == null || port.isEmpty()) {
            port = String.valueOf(514);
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

        /* daily */
        String daily = System.getProperty("default.syslog.daily");
        if (daily == null || daily.isEmpty()) {
            daily = DEFAULT_DAILY;
        } else {
            try {
                // The parsed value is discarded; the call only validates. Text such as yes or " 1"
                // throws and is replaced by the default.
                Integer.parseInt(daily);
            } catch (NumberFormatException ex) {
                daily = DEFAULT_DAILY;
            }
        }
        // Any integer other than the exact string 0 checks the box, so 1, 2, -1 and even 00 all
        // give checked.
        chkDaily.setSelected(!daily.equals("0"));

        /* size */
        String size = System.getProperty("default.syslog.size");
        if (size == null || size.isEmpty()) {
            size = DEFAULT_LOG_FILE_SIZE;
        } else {
            try {
                Integer.parseInt(size);
            } catch (NumberFormatException ex) {
                size = DEFAULT_LOG_FILE_SIZE;
            }
        }
        // The field shows the original text, so 0100 stays 0100 rather than 100.
        tfMaxLogFileSize.setText(size);
        /* rollbacks */
        String rollback = System.getProperty("default.syslog.roll.backups");
        if (rollback == null || rollback.isEmpty()) {
            rollback = DEFAULT_SIZE_ROLL_BACKUPS;
        } else {
            try {
                Integer.parseInt(rollback);
            } catch (NumberFormatException ex) {
                rollback = DEFAULT_SIZE_ROLL_BACKUPS;
            }
        }
        tfMaxNumber.setText(rollback);
        /* acoustic notification */
        String acousticnotification = System.getProperty("default.syslog.acousticnotification");
        if (acousticnotification == null || acousticnotification.isEmpty()) {
            acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
        } else {
            try {
                Integer.parseInt(acousticnotification);
            } catch (NumberFormatException ex) {
                acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
            }
        }
        chkAcousticNotification.setSelected(!acousticnotification.equals("0"));

        /* autostart */
        String autostart = System.getProperty("default.syslog.autostart");
        if (autostart == null || autostart.isEmpty()) {
            autostart = DEFAULT_AUTOSTART;
        } else {
            try {
                Integer.parseInt(autostart);
            } catch (NumberFormatException ex) {
                autostart = DEFAULT_AUTOSTART;
            }
        }
        chkAutostart.setSelected(!autostart.equals("0"));

        /* autoopen */
        String autoopen = System.getProperty("default.syslog.autoopen");
        if (autoopen== null || autoopen.isEmpty()) {
            autoopen = DEFAULT_AUTOOPEN;
        } else {
            try {
                Integer.parseInt(autoopen);
            } catch (NumberFormatException ex) {
                autoopen = DEFAULT_AUTOOPEN;
            }
        }
        chkAutoopen.setSelected(!autoopen.equals("0"));

        // With no stored mail property, an empty MailData is used. Otherwise the decrypted XML is
        // parsed, which can throw on missing required elements or return a partly filled MailData
        // after a parse error.
        if (SystemProperties.getEncryptedProperty("default.syslog.mail") == null) {
            mailData = new MailData<>();
        } else {
            mailData = Utils.xmlToMailData(SystemProperties.getEncryptedProperty("default.syslog.mail"));
        }

    }

    /**
     * Writes the XML that Utils.xmlToMailData reads back, so the tag names here and there must
     * stay the same. Every sender field is written even when empty. An empty text node serializes
     * as an empty element, which the reader turns back into an empty string. data must not be
     * null.
     */
    private String mailDataToXml(MailData data) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();
            Element root = doc.createElement("mailData");
            doc.appendChild(root);

            // Sender fields are grouped under senderData. The reader searches by tag name alone,
            // so this grouping is not needed for reading.
            Element senderData = doc.createElement("senderData");
            root.appendChild(senderData);
            Element senderFrom = doc.createElement("mailFrom");
            senderData.appendChild(senderFrom);
            senderFrom.appendChild(doc.createTextNode(data.getMailFrom()));
            Element authentication = doc.createElement("authentication");
            senderData.appendChild(authentication);
            // Booleans are encoded as 1 or 0 to match the reader's equals("1") test.
            authentication.appendChild(doc.createTextNode(data.getAuthentication() ? "1" : "0"));
            Element password = doc.createElement("password");
            senderData.appendChild(password);
            password.appendChild(doc.createTextNode(data.getPassword()));
            Element host = doc.createElement("host");
            senderData.appendChild(host);
            host.appendChild(doc.createTextNode(data.getHost()));
            Element port = doc.createElement("port");
            senderData.appendChild(port);
            port.appendChild(doc.createTextNode(String.valueOf(data.getPort())));
            Element encryption = doc.createElement("encryption");
            senderData.appendChild(encryption);
            // The enum is stored by its name() so the reader's valueOf can restore it.
            encryption.appendChild(doc.createTextNode(data.getEncryption().name()));
            Element signature = doc.createElement("signature");
            senderData.appendChild(signature);
            signature.appendChild(doc.createTextNode(data.getSignature()));

            // Receiver elements are added under the root, next to senderData, in list order. The
            // reader gets them back in that same order, since getElementsByTagName returns
            // document order.
            List<SyslogMailReceiverData> list = data.getMailReceiverDataList();

            for (SyslogMailReceiverData rec  : list) {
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
            DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);
            // The returned string is what apply passes to SystemProperties.setEncryptedProperty.
            return lsSerializer.writeToString(doc);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(getClass().toString()).log(Level.SEVERE, null, ex);
        }
        // Reached only after a ParserConfigurationException. apply then stores an empty string,
        // which later parses as a SAXException in xmlToMailData and loads as an empty MailData.
        return "";
    }

    /**
     * Lists eleven keys. Unlike the keys used by loadOptions and apply, these have no default.
     * prefix. Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    public List<String> getProperties() {
        return Arrays.asList(
                "syslog.port",
                "syslog.dir",
                "syslog.name",
                "syslog.ext",
                "syslog.daily",
                "syslog.size",
                "syslog.roll.backups",
                "syslog.acousticnotification",
                "syslog.autostart",
                "syslog.autoopen",
                "syslog.mail");
    }

    /**
     * Text fields are written without validation. An invalid size or backup count is therefore
     * stored as typed and only replaced by its default on the next loadOptions. Checkboxes are
     * written as 1 or 0. mailData must already be set by loadOptions, or mailDataToXml fails on
     * null.
     */
    public void apply() {
        System.setProperty("default.syslog.port", tfPort.getText());
        System.setProperty("default.syslog.dir", tfLogFileDir.getText());
        System.setProperty("default.syslog.name", tfLogFileName.getText());
        System.setProperty("default.syslog.ext", tfLogFileExtension.getText());
        System.setProperty("default.syslog.size", tfMaxLogFileSize.getText());
        System.setProperty("default.syslog.daily", chkDaily.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.roll.backups", tfMaxNumber.getText());
        System.setProperty("default.syslog.acousticnotification", chkAcousticNotification.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.autostart", chkAutostart.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.autoopen", chkAutoopen.isSelected() ? "1" : "0");
        SystemProperties.setEncryptedProperty("default.syslog.mail",  mailDataToXml(mailData));
    }

    /**
     * Places every component with fixed AbsoluteLayout coordinates. The rows run from y 10 for the
     * port to y 310 for the mail button, 30 pixels apart, with labels at x 10 and inputs at x 200.
     * Moving a row means changing these constraints by hand.
     */
    private void initComponents() {

        lblLogFileName = new javax.swing.JLabel();
        tfLogFileName = new javax.swing.JTextField();
        lblLogFileExtension = new javax.swing.JLabel();
        tfLogFileExtension = new javax.swing.JTextField();
        lblMaxLogFileSize = new javax.swing.JLabel();
        tfMaxLogFileSize = new javax.swing.JTextField();
        lblAutostart = new javax.swing.JLabel();
        tfMaxNumber = new javax.swing.JTextField();
        lblLogFileDir = new javax.swing.JLabel();
        btnLogFileDir = new javax.swing.JButton();
        tfLogFileDir = new javax.swing.JTextField();
        lblMaxNumber1 = new javax.swing.JLabel();
        chkAutostart = new javax.swing.JCheckBox();
        lblAutoopen = new javax.swing.JLabel();
        chkAutoopen = new javax.swing.JCheckBox();
        lblDaily = new javax.swing.JLabel();
        chkDaily = new javax.swing.JCheckBox();
        tfPort = new javax.swing.JTextField();
        lblPort = new javax.swing.JLabel();
        btnMail = new javax.swing.JButton();
        lblAcusticNotification = new javax.swing.JLabel();
        chkAcousticNotification = new javax.swing.JCheckBox();
        setMinimumSize(new java.awt.Dimension(577, 345));
        setPreferredSize(new java.awt.Dimension(577, 345));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        lblLogFileName.setText("Log File Name");
        lblLogFileName.setRequestFocusEnabled(false);
        add(lblLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, -1, -1));
        add(tfLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 70, 326, -1));
        lblLogFileExtension.setText("Log File Extension");
        add(lblLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 137, -1));
        // The extension field cannot be edited, so apply writes back whatever loadOptions put in
        // it.
        tfLogFileExtension.setEnabled(false);
        add(tfLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 100, 326, -1));
        lblMaxLogFileSize.setText("Maximum Log File Size [KB]");
        lblMaxLogFileSize.setInheritsPopupMenu(false);
        add(lblMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 160, 185, -1));
        add(tfMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 160, 326, -1));
        lblAutostart.setText("Autostart");
        add(lblAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, 180, -1));
        add(tfMaxNumber, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 190, 326, -1));
        lblLogFileDir.setText("Log File Directory"); // NOI18N
        add(lblLogFileDir, new AbsoluteConstraints(10, 40, -1, -1));
        btnLogFileDir.setText("... "); // NOI18N
        add(btnLogFileDir, new AbsoluteConstraints(530, 40, -1, -1));
        add(tfLogFileDir, new AbsoluteConstraints(200, 40, 326, -1));
        lblMaxNumber1.setText("Maximum Number of Log Files");
        add(lblMaxNumber1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, 190, -1));
        chkAutostart.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutostart.text")); // NOI18N
        chkAutostart.setBorder(null);
        add(chkAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 250, -1, -1));
        lblAutoopen.setText("Open Monitoring Tab");
        add(lblAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 180, -1));
        chkAutoopen.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutoopen.text")); // NOI18N
        chkAutoopen.setBorder(null);
        add(chkAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 280, -1, -1));
        lblDaily.setText("Daily Logfiles");
        add(lblDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, 180, -1));
        chkDaily.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkDaily.text")); // NOI18N
        chkDaily.setActionCommand("");
        chkDaily.setBorder(null);
        add(chkDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 130, -1, -1));
        add(tfPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 10, 80, -1));
        lblPort.setText("Port");
        add(lblPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));
        btnMail.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.btnMail.text")); // NOI18N
        btnMail.setActionCommand(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.btnMail.text")); // NOI18N
        btnMail.setLabel(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.btnMail.text")); // NOI18N
        btnMail.setMaximumSize(null);
        btnMail.setMinimumSize(null);
        btnMail.setPreferredSize(null);
        btnMail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMailActionPerformed(evt);
            }
        });
        add(btnMail, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 310, -1, -1));
        lblAcusticNotification.setText("Acoustic Notification");
        add(lblAcusticNotification, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 220, 180, -1));
        chkAcousticNotification.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAcousticNotification.text")); // NOI18N
        chkAcousticNotification.setBorder(null);
        add(chkAcousticNotification, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 220, -1, -1));
    }
    /**
     * Opens a document-modal dialog around a ManageMailsPanel that is built on the shared
     * mailData. The OK button's model is wrapped so that its press can be intercepted before it
     * takes effect.
     */
    private void btnMailActionPerformed(java.awt.event.ActionEvent evt) {
        final ManageMailsPanel manageMailsPanel = new ManageMailsPanel(mailData);
        BaseDialog manageMails = BaseDialog.create(SwingUtilities.windowForComponent(this), Bundle.JPanelSyslogOption_btnMail_text(), Dialog.ModalityType.DOCUMENT_MODAL, manageMailsPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
        final AbstractButton btnOk = manageMails.getButton(BaseDialog.Option.OK);
        btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
            // Returns without passing the press on unless the model is armed and the panel's
            // verifyInput succeeds. Only then are the sender values copied into mailData, and
            // super.setPressed is called.
            public void setPressed(boolean pressed) {
                if (!isArmed()) return;

                if (!manageMailsPanel.verifyInput()) return;
                mailData.setMailFrom(manageMailsPanel.getSenderMail());
                mailData.setPassword(manageMailsPanel.getPassword());
                mailData.setHost(manageMailsPanel.getHost());
                // Relies on verifyInput to have checked the port. Non-numeric text would throw
                // NumberFormatException here, and an encryption string that is not an Encryption
                // constant name would make valueOf throw.
                mailData.setPort(Integer.parseInt(manageMailsPanel.getPort()));
                mailData.setEncryption(MailConstants.Encryption.valueOf(manageMailsPanel.getEncryption()));
                mailData.setAuthentication(manageMailsPanel.getAuthentication());
                mailData.setSignature(manageMailsPanel.getSignature());
                super.setPressed(pressed);
            }
        });
        manageMails.setResizable(false);
        manageMails.pack();
        // Because the dialog is modal, this call blocks until it closes. The edited mailData is
        // only persisted when apply runs later.
        manageMails.setVisible(true);
    }



    // Variables declaration - do not modify
    private javax.swing.JButton btnLogFileDir;
    private javax.swing.JButton btnMail;
    private javax.swing.JCheckBox chkAcousticNotification;
    private javax.swing.JCheckBox chkAutoopen;
    private javax.swing.JCheckBox chkAutostart;
    private javax.swing.JCheckBox chkDaily;
    private javax.swing.JLabel lblAcusticNotification;
    private javax.swing.JLabel lblAutoopen;
    private javax.swing.JLabel lblAutostart;
    private javax.swing.JLabel lblDaily;
    private javax.swing.JLabel lblLogFileDir;
    private javax.swing.JLabel lblLogFileExtension;
    private javax.swing.JLabel lblLogFileName;
    private javax.swing.JLabel lblMaxLogFileSize;
    private javax.swing.JLabel lblMaxNumber1;
    private javax.swing.JLabel lblPort;
    private javax.swing.JTextField tfLogFileDir;
    private javax.swing.JTextField tfLogFileExtension;
    private javax.swing.JTextField tfLogFileName;
    /**
     * Holds the maximum file size in kilobytes, as its label says. It is disabled while daily
     * rolling is selected.
     */
    private javax.swing.JTextField tfMaxLogFileSize;
    /**
     * Holds the maximum number of log files kept. Like the size field, it is disabled while daily
     * rolling is selected.
     */
    private javax.swing.JTextField tfMaxNumber;
    private javax.swing.JTextField tfPort;
    // End of variables declaration
}
