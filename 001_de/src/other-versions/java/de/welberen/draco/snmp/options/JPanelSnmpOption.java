/*
 * Swing options panel that edits the SNMP receiver settings. These cover the listening port, the
 * log file directory, name and extension, and log rotation either daily or by size and count. It
 * also holds three on/off flags and the SNMP user and mail settings, which are edited in
 * sub-dialogs. loadOptions fills the widgets from "default.snmp.*" system properties, using the
 * DEFAULT_* constants when a value is missing or not an integer, and parses the user list and mail
 * data from XML held in encrypted properties. The user and mail dialogs work on the
 * userSettingsList and mailData objects held by this panel. apply writes the widgets back as
 * system properties and stores those two objects as XML, so loadOptions has to run before apply or
 * the mail dialog, because mailData stays null until then.
 */
package de.welberen.draco.snmp.options;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.snmp.Utils;
import de.welberen.draco.snmp.data.SnmpMailReceiverData;
import de.welberen.draco.snmp.data.UserSettingsData;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Settings are exchanged as strings: text fields hold them as typed, and flags are stored as "1"
 * or "0".
 */
public class JPanelSnmpOption extends JPanel {

    /**
     * Resolved once when the class loads, from the working directory of the JVM; for example, a
     * working directory of /opt/app gives /opt/app/snmp.
     */
    public static final String DEFAULT_LOG_DIR = System.getProperty("user.dir") + "/snmp";
    public static final String DEFAULT_LOG_FILE_NAME = "snmp";
    public static final String DEFAULT_LOG_EXT = "csv";
    /**
     * Flag defaults use "0" for off; loadOptions treats any other integer string as on.
     */
    public static final String DEFAULT_DAILY = "0";
    /**
     * Size default in KB, matching the unit shown on the size label; it is put into the text field
     * as is.
     */
    public static final String DEFAULT_LOG_FILE_SIZE = "1000";
    public static final String DEFAULT_SIZE_ROLL_BACKUPS = "10";
    public static final String DEFAULT_ACOUSTIC_NOTIFICATION = "0";
    public static final String DEFAULT_AUTOSTART = "0";
    public static final String DEFAULT_AUTOOPEN = "0";
    /**
     * Directory chosen in the last approved chooser dialog, or null before the first one;
     * getDirectory uses it as the starting folder when the field's text is not an existing
     * directory.
     */
    private File lastSelectedDirectory;
    /**
     * Replaced on every loadOptions call; the same list object is handed to ManageUsersPanel and
     * later serialized by apply, so the dialog and apply only agree if no new list is assigned in
     * between.
     */
    private List<UserSettingsData> userSettingsList = new ArrayList<>();
    /**
     * Null until loadOptions assigns it; the mail dialog copies its fields into this object and
     * apply serializes it.
     */
    private MailData mailData;
    /**
     * Creates new form JPanelSnmpOption
     */
    public JPanelSnmpOption() {
        // Builds all widgets first, because the listeners below refer to fields that
        // initComponents creates.
        initComponents();
        // Replaces the directory field with the chooser's result; when the dialog is cancelled
        // getDirectory returns the old text, so the field does not change.
        btnLogFileDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                tfLogFileDir.setText(getDirectory(tfLogFileDir.getText()));
            }
        });
        
        chkAcousticNotification.addItemListener(e -> {
            chkAcousticNotification.setSelected(chkAcousticNotification.isSelected());
        });
        
        // Ties autostart to autoopen in both directions, so clearing autoopen also clears
        // autostart. Swing fires this only when autoopen really changes state, so on a fresh panel
        // a stored autoopen of "1" in loadOptions turns autostart on whatever its stored value
        // was.
        chkAutoopen.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent e) {
                chkAutostart.setSelected(chkAutoopen.isSelected());
            }
        });
        
        // Daily rotation makes the size and count limits inapplicable, so both fields are greyed
        // out; their text is kept and apply still writes it.
        chkDaily.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent e) {
                tfMaxLogFileSize.setEnabled(!chkDaily.isSelected());
                tfMaxNumber.setEnabled(!chkDaily.isSelected());
            }
        });

    }

    /**
     * Shows a modal chooser and returns a directory path. Cancel returns the given path unchanged.
     * Selecting a folder returns that folder. Selecting a file returns the folder being browsed,
     * so picking /logs/a.csv gives /logs. Every approved choice is also remembered in
     * lastSelectedDirectory.
     */
    protected String getDirectory(String defaultDirectoryPath) {
        final JFileChooser fc = new JFileChooser();
        // Files are listed as well as folders so the user can see a folder's content; a chosen
        // file is mapped to its folder below.
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        final FileNameExtensionFilter notFiles = new FileNameExtensionFilter(Bundle.JPanelSnmpOption_directory_filter_allfiles(), "*.*");
        fc.setFileFilter(notFiles);
        // single selection
        fc.setMultiSelectionEnabled(false);
        // set combo box etc. language to default
        fc.setLocale(Locale.getDefault());

        File defaultDirectory = new File(defaultDirectoryPath);
        // When the passed text is not an existing directory, the last approved folder is used
        // instead; if none exists yet, the non-directory path is given to the chooser as is.
        if (!defaultDirectory.isDirectory() && (lastSelectedDirectory != null)) {
            defaultDirectory = lastSelectedDirectory;
        }
        fc.setCurrentDirectory(defaultDirectory);

        // show dialog
        final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSnmpOption_directory_select());
        // Result for a cancelled or closed dialog.
        String directory = defaultDirectoryPath;
        if (JFileChooser.APPROVE_OPTION == state) {
            if (fc.getSelectedFile().isDirectory()) {
                this.lastSelectedDirectory = fc.getSelectedFile();
                directory = this.lastSelectedDirectory.getAbsolutePath();
            } else {
                // A plain file was approved, so the chooser's current folder is taken as the
                // selected directory.
                this.lastSelectedDirectory = fc.getCurrentDirectory();
                directory = this.lastSelectedDirectory.getAbsolutePath();
            }
        }
        return directory;
    }

    /**
     * Resets every widget and both data objects from system properties; an empty string counts as
     * unset. Checkboxes are set one by one, so their item listeners run during loading and change
     * enabled states and the autostart box.
     */
    public void loadOptions() {
        // The port gets no integer check: any non-empty text is shown, and only a missing or empty
        // value gives 162.
        String port = System.getProperty("default.snmp.port");
        if ((port != null) && (!port.isEmpty())) {
        } else {
            port = String.valueOf(162);
        }
        tfPort.setText(port);
        
        // Directory, name and extension follow the same rule: non-empty text is kept, otherwise
        // the constant is used.
        String dir = System.getProperty("default.snmp.dir");
        if ((dir != null) && (!dir.isEmpty())) {
        } else {
            dir = DEFAULT_LOG_DIR;
        }
        tfLogFileDir.setText(dir);

        String fileName = System.getProperty("default.snmp.name");
        if ((fileName != null) && (!fileName.isEmpty())) {
        } else {
            fileName = DEFAULT_LOG_FILE_NAME;
        }
        tfLogFileName.setText(fileName);

        String ext = System.getProperty("default.snmp.ext");
        if ((ext != null) && (!ext.isEmpty())) {
        } else {
            ext = DEFAULT_LOG_EXT;
        }
        tfLogFileExtension.setText(ext);

        // A value that is not an integer falls back to "0"; for example "yes" leaves the box
        // unchecked while "2" checks it.
        String daily = System.getProperty("default.snmp.daily");
        if ((daily == null) || (daily.isEmpty())) {
            daily = DEFAULT_DAILY;
        } else {
            try {
                Integer.parseInt(daily);
            } catch (NumberFormatException ex) {
                daily = DEFAULT_DAILY;
            }
        }
        // Changing this box runs the daily listener, which enables or disables the size and count
        // fields to match.
        chkDaily.setSelected(!daily.equals("0"));
        
        // Any text that parses as an int is shown, including "-5". Text that does not, such as
        // "abc" or "99999999999", which is out of int range, is replaced by "1000".
        String size = System.getProperty("default.snmp.size");
        if ((size == null) || (size.isEmpty())) {
            size = DEFAULT_LOG_FILE_SIZE;
        } else {
            try {
                Integer.parseInt(size);
            } catch (NumberFormatException ex) {
                // not an integer, use default
                size = DEFAULT_LOG_FILE_SIZE;
            }
        }
        tfMaxLogFileSize.setText(size);

        String rollback = System.getProperty("default.snmp.roll.backups");
        if ((rollback == null) || (rollback.isEmpty())) {
            rollback = DEFAULT_SIZE_ROLL_BACKUPS;
        } else {
            try {
                Integer.parseInt(rollback);
            } catch (NumberFormatException ex) {
                // not an integer, use default
                rollback = DEFAULT_SIZE_ROLL_BACKUPS;
            }
        }
        tfMaxNumber.setText(rollback);
        
        // The three flags below use the same parse-or-default rule as daily.
        String acousticnotification = System.getProperty("default.snmp.acousticnotification");
        if ((acousticnotification != null) && (!acousticnotification.isEmpty())) {
            try {
                Integer.parseInt(acousticnotification);
            } catch (NumberFormatException ex) {
                acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
            }
        } else {
            acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
        }
        chkAcousticNotification.setSelected(!acousticnotification.equals("0"));
        
        String autostart = System.getProperty("default.snmp.autostart");
        if ((autostart != null) && (!autostart.isEmpty())) {
            try {
                Integer.parseInt(autostart);
            } catch (NumberFormatException ex) {
                autostart = DEFAULT_AUTOSTART;
            }
        } else {
            autostart = DEFAULT_AUTOSTART;
        }
        chkAutostart.setSelected(!autostart.equals("0"));
        
        String autoopen = System.getProperty("default.snmp.autoopen");
        if ((autoopen != null) && (!autoopen.isEmpty())) {
            try {
                Integer.parseInt(autoopen);
            } catch (NumberFormatException ex) {
                autoopen = DEFAULT_AUTOOPEN;
            }
        } else {
            autoopen = DEFAULT_AUTOOPEN;
        }
        // Autoopen is set after autostart, so its listener can overwrite the autostart state that
        // was just loaded.
        chkAutoopen.setSelected(!autoopen.equals("0"));
        
        // The encrypted property holds the XML that apply produces with userSettingsDataToXml; if
        // the property is missing the list starts out empty.
        String snmpUserProperty = SystemProperties.getEncryptedProperty("default." + "snmp" + ".users");
        if (snmpUserProperty == null) {
            userSettingsList = new ArrayList<>();
        } else {
            userSettingsList = Utils.xmlToUserSettingsList(snmpUserProperty);
        }
        
        // A missing property gives a new MailData, so the mail dialog and apply always have an
        // object to work on after loading.
        String mailProperty = SystemProperties.getEncryptedProperty("default." + "snmp" + ".mail");
        if (mailProperty == null) {
            mailData = new MailData();
        } else {
            mailData = Utils.xmlToMailData(mailProperty);
        }

    }

    /**
     * Returns the twelve keys this panel reads and writes, without the "default." prefix that the
     * calls in loadOptions and apply add.
     */
    public List<String> getProperties() {
        return Arrays.asList(new String[]{
                    "snmp.port",
                    "snmp.dir",
                    "snmp.name",
                    "snmp.ext",
                    "snmp.daily",
                    "snmp.size",
                    "snmp.roll.backups",
                    "snmp.acousticnotification",
                    "snmp.autostart",
                    "snmp.autoopen",
                    "snmp.users",
                    "snmp.mail"
                });
    }

    /**
     * Writes the widget texts without validation, so invalid numbers are stored and replaced only
     * on the next loadOptions. Flags are written as "1" or "0", which loadOptions reads back. The
     * extension field is disabled, so it writes back the value that was loaded.
     */
    public void apply() {
        System.setProperty("default.snmp.port", tfPort.getText());
        System.setProperty("default.snmp.dir", tfLogFileDir.getText());
        System.setProperty("default.snmp.name", tfLogFileName.getText());
        System.setProperty("default.snmp.ext", tfLogFileExtension.getText());
        System.setProperty("default.snmp.size", tfMaxLogFileSize.getText());
        System.setProperty("default.snmp.daily", (chkDaily.isSelected() ? "1" : "0"));
        System.setProperty("default.snmp.roll.backups", tfMaxNumber.getText());
        System.setProperty("default.snmp.acousticnotification", (chkAcousticNotification.isSelected() ? "1" : "0"));
        System.setProperty("default.snmp.autostart", (chkAutostart.isSelected() ? "1" : "0"));
        System.setProperty("default.snmp.autoopen", (chkAutoopen.isSelected() ? "1" : "0"));
        // The two XML methods return an empty string if no parser can be built, and that empty
        // string is stored.
        SystemProperties.setEncryptedProperty("default.snmp.users", userSettingsDataToXml(userSettingsList));
        SystemProperties.setEncryptedProperty("default.snmp.mail", mailDataToXml(mailData));
    }
    
    /**
     * Builds a mailData root holding one senderData element with mailFrom, authentication,
     * password, host, port, encryption and signature. One receiver element per receiver follows,
     * each with mail, error, warning and info. Booleans become "1" or "0" and the port its decimal
     * text, so port 587 with authentication on gives <port>587</port> and
     * <authentication>1</authentication>.
     */
    private String mailDataToXml(MailData md) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            dBuilder = dbFactory.newDocumentBuilder();
            //weitere Document Knoten hinzufügen, {@code Element}
            Document doc = dBuilder.newDocument();
            Element root = doc.createElement("mailData");
            doc.appendChild(root);
            //alle MailData-Inhalte
            Element senderData = doc.createElement("senderData");
            root.appendChild(senderData);
            
            Element senderFrom = doc.createElement("mailFrom");
            senderData.appendChild(senderFrom);
            senderFrom.appendChild(doc.createTextNode(md.getMailFrom()));
            
            Element authentication = doc.createElement("authentication");
            senderData.appendChild(authentication);
            authentication.appendChild(doc.createTextNode(md.getAuthentication() ? "1" : "0"));
            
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
            // The enum is written by constant name, the same form that
            // MailConstants.Encryption.valueOf accepts in the mail dialog.
            encryption.appendChild(doc.createTextNode(md.getEncryption().name()));
            
            Element signature = doc.createElement("signature");
            senderData.appendChild(signature);
            signature.appendChild(doc.createTextNode(md.getSignature()));
            
            List<SnmpMailReceiverData> list = md.getMailReceiverDataList();
            // Receivers are siblings of senderData directly under the root; an empty list produces
            // a document with only senderData.
            for (SnmpMailReceiverData rec : list) {
                Element userNode = doc.createElement("receiver");
                root.appendChild(userNode);

                Element mail = doc.createElement("mail");
                userNode.appendChild(mail);
                mail.appendChild(doc.createTextNode(rec.getMailTo()));
                
                Element error = doc.createElement("error");
                userNode.appendChild(error);
                error.appendChild(doc.createTextNode(rec.isErrorSelected() ? "1" : "0"));
                
                Element warning = doc.createElement("warning");
                userNode.appendChild(warning);
                warning.appendChild(doc.createTextNode(rec.isWarningSelected() ? "1" : "0"));
                
                Element info = doc.createElement("info");
                userNode.appendChild(info);
                info.appendChild(doc.createTextNode(rec.isInfoSelected() ? "1" : "0"));

            }

            // The DOM Load and Save serializer writes the whole document as one string, including
            // an XML declaration by default.
            DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);
            return lsSerializer.writeToString(doc);
        } catch (ParserConfigurationException ex) {
            // The failure is logged and the method returns the empty string below.
            Logger.getLogger(this.getClass().toString()).log(Level.SEVERE, null, ex);
        }
        return "";
    }
    
    /**
     * Produces a userSettingsData root with one user element per list entry, in list order. Each
     * user has username, authProt, authPass, privProt and privPass text children; an empty list
     * gives just the empty root element.
     */
    private String userSettingsDataToXml(List<UserSettingsData> list) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            dBuilder = dbFactory.newDocumentBuilder();
            //weitere Document Knoten hinzufügen, {@code Element}
            Document doc = dBuilder.newDocument();
            Element root = doc.createElement("userSettingsData");
            doc.appendChild(root);

            for (UserSettingsData user : list) {
                Element userNode = doc.createElement("user");
                root.appendChild(userNode);

                Element userName = doc.createElement("username");
                userNode.appendChild(userName);
                userName.appendChild(doc.createTextNode(user.getUsername()));
                
                Element userAuthProt = doc.createElement("authProt");
                userNode.appendChild(userAuthProt);
                userAuthProt.appendChild(doc.createTextNode(user.getAuthProtocol()));
                
                Element userAuthPass = doc.createElement("authPass");
                userNode.appendChild(userAuthPass);
                userAuthPass.appendChild(doc.createTextNode(user.getAuthPassword()));
                
                Element userPrivAuth = doc.createElement("privProt");
                userNode.appendChild(userPrivAuth);
                userPrivAuth.appendChild(doc.createTextNode(user.getPrivProtocol()));
                
                Element userPrivPass = doc.createElement("privPass");
                userNode.appendChild(userPrivPass);
                userPrivPass.appendChild(doc.createTextNode(user.getPrivPassword()));

            }

            DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);
            return lsSerializer.writeToString(doc);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(this.getClass().toString()).log(Level.SEVERE, null, ex);
        }
        return "";
    }

    /**
     * Lays out widgets with fixed coordinates: labels at x=10, inputs at x=200 and mostly 326
     * wide, with rows 30 pixels apart from the port at y=10 down to the two buttons at y=310.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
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
        btnUser = new javax.swing.JButton();
        btnMail = new javax.swing.JButton();
        chkAcousticNotification = new javax.swing.JCheckBox();
        lblAcusticNotification = new javax.swing.JLabel();

        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblLogFileName.setText("Log File Name");
        lblLogFileName.setRequestFocusEnabled(false);
        add(lblLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, -1, -1));

        add(tfLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 70, 326, -1));

        lblLogFileExtension.setText("Log File Extension");
        add(lblLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 137, -1));

        // The extension cannot be edited here, so the loaded value or the default "csv" is what
        // apply saves.
        tfLogFileExtension.setEnabled(false);
        add(tfLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 100, 326, -1));

        lblMaxLogFileSize.setText("Maximum Log File Size [KB]");
        lblMaxLogFileSize.setInheritsPopupMenu(false);
        add(lblMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 160, 185, -1));

        add(tfMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 160, 326, -1));

        // This label sits on the y=250 row next to chkAutostart; the field added just after it
        // belongs to the y=190 row with lblMaxNumber1.
        lblAutostart.setText("Autostart");
        add(lblAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, 180, -1));

        add(tfMaxNumber, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 190, 326, -1));

        lblLogFileDir.setText("Log File Directory");
        add(lblLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, -1));

        btnLogFileDir.setText("... ");
        btnLogFileDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLogFileDirActionPerformed(evt);
            }
        });
        add(btnLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 40, -1, -1));

        add(tfLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 40, 326, -1));

        lblMaxNumber1.setText("Maximum Number of Log Files");
        add(lblMaxNumber1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, 190, -1));

        // Checkbox captions come from the NetBeans resource bundle for this class, while the
        // labels use fixed English text.
        chkAutostart.setText(org.openide.util.NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkAutostart.text")); // NOI18N
        chkAutostart.setBorder(null);
        add(chkAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 250, -1, -1));

        lblAutoopen.setText("Open Monitoring Tab");
        add(lblAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 180, -1));

        chkAutoopen.setText(org.openide.util.NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkAutoopen.text")); // NOI18N
        chkAutoopen.setBorder(null);
        add(chkAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 280, -1, -1));

        lblDaily.setText("Daily Logfiles");
        add(lblDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, 180, -1));

        chkDaily.setText(org.openide.util.NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkDaily.text")); // NOI18N
        chkDaily.setActionCommand("");
        chkDaily.setBorder(null);
        add(chkDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 130, -1, -1));

        add(tfPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 10, 80, -1));

        lblPort.setText("Port");
        add(lblPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));

        btnUser.setText(org.openide.util.NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.btnUser.text")); // NOI18N
        btnUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUserActionPerformed(evt);
            }
        });
        add(btnUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 310, -1, -1));

        btnMail.setText(org.openide.util.NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.btnMail.text")); // NOI18N
        btnMail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMailActionPerformed(evt);
            }
        });
        add(btnMail, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 310, -1, -1));

        chkAcousticNotification.setText(org.openide.util.NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkAcousticNotification.text")); // NOI18N
        chkAcousticNotification.setBorder(null);
        add(chkAcousticNotification, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 220, -1, -1));

        lblAcusticNotification.setText("Acoustic Notification");
        add(lblAcusticNotification, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 220, 180, -1));
    }// </editor-fold>//GEN-END:initComponents

    private void btnLogFileDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLogFileDirActionPerformed
    }//GEN-LAST:event_btnLogFileDirActionPerformed

    /**
     * Opens the user manager on the current userSettingsList with only a Close button. Nothing is
     * copied back here; apply later serializes whatever that list object then contains.
     */
    private void btnUserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUserActionPerformed
        ManageUsersPanel manageUsersPanel = new ManageUsersPanel(userSettingsList);
        // The document-modal dialog blocks input to the options window, and setVisible does not
        // return until the dialog is closed.
        BaseDialog manageUsers = BaseDialog.create(SwingUtilities.windowForComponent(this), Bundle.JPanelSnmpOption_btnUser_text(), Dialog.ModalityType.DOCUMENT_MODAL, manageUsersPanel, BaseDialog.Option.CLOSE);
        manageUsers.setResizable(false);
        manageUsers.pack();
        manageUsers.setVisible(true);
    }//GEN-LAST:event_btnUserActionPerformed

    /**
     * Opens the mail settings dialog on the current mailData with OK and Cancel. OK gets a wrapped
     * button model so that the sender fields are copied into mailData only after the panel's input
     * passes verification. Cancel skips that copy.
     */
    private void btnMailActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMailActionPerformed
        ManageMailsPanel manageMailsPanel = new ManageMailsPanel(mailData);
        BaseDialog manageMails = BaseDialog.create(SwingUtilities.windowForComponent(this), Bundle.JPanelSnmpOption_btnMail_text(), Dialog.ModalityType.DOCUMENT_MODAL, manageMailsPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
        AbstractButton btnOk = manageMails.getButton(BaseDialog.Option.OK);
        // When verification fails, super.setPressed is not called, so the button never completes a
        // press and the dialog stays open for the user to correct the input. The check also runs
        // on the press as well as the release, as long as the button is armed.
        btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
            @Override
            public void setPressed(boolean pressed) {
                if (isArmed()) {
                    if(manageMailsPanel.verifyInput()) {
                        mailData.setMailFrom(manageMailsPanel.getSenderMail());
                        mailData.setPassword(manageMailsPanel.getPassword());
                        mailData.setHost(manageMailsPanel.getHost());
                        // Relies on verifyInput having accepted the port text, since parseInt
                        // throws on anything else; valueOf likewise needs the text to match an
                        // Encryption constant name exactly.
                        mailData.setPort(Integer.parseInt(manageMailsPanel.getPort()));
                        mailData.setEncryption(MailConstants.Encryption.valueOf(manageMailsPanel.getEncryption()));
                        mailData.setAuthentication(manageMailsPanel.getAuthentication());
                        mailData.setSignature(manageMailsPanel.getSignature());
                        super.setPressed(pressed);
                    }
                }
            }
        });
        manageMails.setResizable(false);
        manageMails.pack();
        manageMails.setVisible(true);
    }//GEN-LAST:event_btnMailActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnLogFileDir;
    private javax.swing.JButton btnMail;
    private javax.swing.JButton btnUser;
    /**
     * Flag boxes below are saved as "1" or "0" by apply.
     */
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
    /**
     * Set by loadOptions and by the directory chooser; apply saves its text without checking that
     * the directory exists.
     */
    private javax.swing.JTextField tfLogFileDir;
    private javax.swing.JTextField tfLogFileExtension;
    private javax.swing.JTextField tfLogFileName;
    /**
     * Disabled together with tfMaxNumber while chkDaily is checked.
     */
    private javax.swing.JTextField tfMaxLogFileSize;
    private javax.swing.JTextField tfMaxNumber;
    private javax.swing.JTextField tfPort;
    // End of variables declaration//GEN-END:variables
}
