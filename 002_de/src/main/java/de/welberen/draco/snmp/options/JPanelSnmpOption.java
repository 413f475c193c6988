/*
 * Swing options panel for SNMP trap logging settings, kept as JVM system properties named
 * "default.snmp.*". loadOptions copies those properties into the widgets, falling back to the
 * class defaults, and apply writes the widget values back. The user credential list travels
 * separately: it is read from the encrypted "default.snmp.users" property as XML, handed by
 * reference to the manage-users dialog, and serialized back to XML on apply. Call loadOptions
 * before showing the panel so widgets and list reflect current settings. Later edits are lost
 * unless apply runs.
 */
package de.welberen.draco.snmp.options;

import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.snmp.Utils;
import de.welberen.draco.snmp.data.UserSettingsData;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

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

public class JPanelSnmpOption extends JPanel {

    /**
     * Used only when building the users XML fails.
     */
    private final static System.Logger LOG = System.getLogger(JPanelSnmpOption.class.getName());

    /**
     * Evaluated once at class load, so it follows the working directory at that moment. Example: a
     * start in /opt/app gives /opt/app/snmp.
     */
    public final static String DEFAULT_LOG_DIR = System.getProperty("user.dir") + "/snmp";
    public final static String DEFAULT_LOG_FILE_NAME = "snmp";
    public final static String DEFAULT_LOG_EXT = "csv";
    /**
     * Flag defaults are text because loadOptions treats any integer other than "0" as checked and
     * apply writes "1" or "0".
     */
    public final static String DEFAULT_DAILY = "0";
    public final static String DEFAULT_LOG_FILE_SIZE = "1000";
    public final static String DEFAULT_SIZE_ROLL_BACKUPS = "10";
    public final static String DEFAULT_ACOUSTIC_NOTIFICATION = "0";
    public final static String DEFAULT_AUTOSTART = "0";
    public final static String DEFAULT_AUTOOPEN = "0";

    /**
     * Starting folder for the next chooser when the text field does not name an existing
     * directory; kept only for this panel's lifetime.
     */
    private File lastSelectedDirectory;
 
    /**
     * Shared with the manage-users dialog by reference; loadOptions replaces the whole list, so a
     * dialog opened before a reload still holds the old list object.
     */
    private List<UserSettingsData> userSettingsList = new ArrayList<>();

    private JButton btnLogFileDir;
    private JButton btnUser;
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
    private JTextField tfLogFileDir;
    private JTextField tfLogFileExtension;
    private JTextField tfLogFileName;
    private JTextField tfMaxLogFileSize;
    private JTextField tfMaxNumber;
    private JTextField tfPort;
    
    public JPanelSnmpOption(){
        initComponents();
        
        // The chooser is wired here, not in the generated handler; the field text is both the
        // chooser's starting point and the value kept when the dialog is cancelled.
        btnLogFileDir.addActionListener((evt) -> {
            tfLogFileDir.setText(getDirectory(tfLogFileDir.getText()));
        });
        chkAcousticNotification.addItemListener((evt) -> {
            chkAcousticNotification.setSelected(chkAcousticNotification.isSelected());
        });
        // Mirrors the auto-open state onto auto-start whenever auto-open changes. This also fires
        // from loadOptions because setSelected raises an item event on a real state change.
        chkAutoopen.addItemListener((evt) -> {
            chkAutostart.setSelected(chkAutoopen.isSelected());
        });
        // Daily rotation disables the size limit and backup count fields. Because the listener
        // runs on every state change, loadOptions setting the daily flag also updates these
        // fields.
        chkDaily.addItemListener((evt) -> {
            tfMaxLogFileSize.setEnabled(!chkDaily.isSelected());
            tfMaxNumber.setEnabled(!chkDaily.isSelected());
        });
    }
    /**
     * Shows a modal chooser and returns an absolute directory path, or the given path unchanged
     * when the user cancels.
     */
    protected String getDirectory(String defaultDirectoryPath) {
        JFileChooser fc = new JFileChooser();

        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new FileNameExtensionFilter(Bundle.JPanelSnmpOption_directory_filter_allfiles(), "*.*")); // NOI18N
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());

        // Example: "/gone" does not exist and an earlier pick was "/var/log", so the chooser opens
        // in "/var/log". With no earlier pick it is pointed at "/gone" as given.
        File defaultDirectory = new File(defaultDirectoryPath);
        if (!defaultDirectory.isDirectory() && lastSelectedDirectory != null) {
            defaultDirectory = lastSelectedDirectory;
        }

        fc.setCurrentDirectory(defaultDirectory);
        int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSnmpOption_directory_select());
        String directory = defaultDirectoryPath;
        if (JFileChooser.APPROVE_OPTION == state) {
            // Both files and folders can be chosen. A chosen file yields its folder, for example
            // picking "/tmp/a.csv" returns "/tmp". Either way the result becomes the next fallback
            // start.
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
    
    /**
     * Fills every widget from system properties. The numeric and flag values accept only text that
     * Integer.parseInt takes; anything else reverts to the default.
     */
    public void loadOptions() {
        
        String port = System.getProperty("default.snmp.port");
        // The port is not parsed, so any non-empty text such as "abc" is shown as is. Only a
        // missing or empty value becomes 162.
        if (port == null || port.isEmpty()) {
            port = String.valueOf(162);
        }
        tfPort.setText(port);
        
        String dir = System.getProperty("default.snmp.dir");
        if (dir == null || dir.isEmpty()) {
            dir = DEFAULT_LOG_DIR;
        }
        tfLogFileDir.setText(dir);

        String fileName = System.getProperty("default.snmp.name");
        if (fileName == null || fileName.isEmpty()) {
            fileName = DEFAULT_LOG_FILE_NAME;
        }
        tfLogFileName.setText(fileName);

        String ext = System.getProperty("default.snmp.ext");
        if (ext == null || ext.isEmpty()) {
            ext = DEFAULT_LOG_EXT;
        }
        tfLogFileExtension.setText(ext);

        String daily = System.getProperty("default.snmp.daily");
        if (daily == null || daily.isEmpty()) {
            daily = DEFAULT_DAILY;
        } else {
            try {
                // The parse result is discarded. It only rejects bad text, for example "yes"
                // becomes "0".
                Integer.parseInt(daily);
            } catch (NumberFormatException ex) {
                daily = DEFAULT_DAILY;
            }
        }
        // Compared as text, so "2" or "-0" check the box while only the exact string "0" leaves it
        // clear.
        chkDaily.setSelected(!daily.equals("0"));

        String size = System.getProperty("default.snmp.size");
        if (size == null || size.isEmpty()) {
            size = DEFAULT_LOG_FILE_SIZE;
        } else {
            try {
                // Validation happens only here. apply stores whatever the field holds, so "1k"
                // typed by the user is written and turns into "1000" on the next load.
                Integer.parseInt(size);
            } catch (NumberFormatException ex) {
                size = DEFAULT_LOG_FILE_SIZE;
            }
        }
        tfMaxLogFileSize.setText(size);

        String rollback = System.getProperty("default.snmp.roll.backups");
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
        
        String acousticnotification = System.getProperty("default.snmp.acousticnotification");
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

        String autostart = System.getProperty("default.snmp.autostart");
        if (autostart == null || autostart.isEmpty()) {
            autostart = DEFAULT_AUTOSTART;
        } else {
            try {
                Integer.parseInt(autostart);
            } catch (NumberFormatException ex) {
                autostart = DEFAULT_AUTOSTART;
            }
        }
        // Auto-start is set before auto-open on purpose-relevant order: if auto-open then changes
        // state, its listener overwrites auto-start. Example: autostart=0 and autoopen=1 on a
        // fresh panel end with both boxes checked.
        chkAutostart.setSelected(!autostart.equals("0"));      

        String autoopen = System.getProperty("default.snmp.autoopen");
        if (autoopen == null || autoopen.isEmpty()) {
            autoopen = DEFAULT_AUTOOPEN;
        } else {
            try {
                Integer.parseInt(autoopen);
            } catch (NumberFormatException ex) {
                autoopen = DEFAULT_AUTOOPEN;
            }
        }
        chkAutoopen.setSelected(!autoopen.equals("0"));        
        
        // A missing property gives an empty list. Any stored text is parsed by
        // Utils.xmlToUserSettingsList and replaces the current list.
        String snmpUserProperty = SystemProperties.getEncryptedProperty("default.snmp.users");        
        if (snmpUserProperty == null) {                  
            userSettingsList = new ArrayList<>();
        } else {
            userSettingsList = Utils.xmlToUserSettingsList(snmpUserProperty);
        }
    }

    /**
     * Keys are listed without the "default." prefix that loadOptions and apply use.
     */
    public List<String> getProperties() {        
        return Arrays.asList(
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
                "snmp.mail");        
    }

    /**
     * Copies text fields verbatim and flags as "1"/"0" into system properties. It ends by storing
     * the current user list as XML under the encrypted users key.
     */
    public void apply() {
        
        System.setProperty("default.snmp.port", tfPort.getText());
        
        System.setProperty("default.snmp.dir", tfLogFileDir.getText());

        System.setProperty("default.snmp.name", tfLogFileName.getText());

        System.setProperty("default.snmp.ext", tfLogFileExtension.getText());

        System.setProperty("default.snmp.size", tfMaxLogFileSize.getText());
        
        // Size and backup count are saved even when daily rotation disables their fields, so their
        // earlier values survive a switch back.
        System.setProperty("default.snmp.daily", chkDaily.isSelected() ? "1" : "0");

        System.setProperty("default.snmp.roll.backups", tfMaxNumber.getText());
        
        System.setProperty("default.snmp.acousticnotification", chkAcousticNotification.isSelected() ? "1" : "0");
        
        System.setProperty("default.snmp.autostart", chkAutostart.isSelected() ? "1" : "0");
        
        System.setProperty("default.snmp.autoopen", chkAutoopen.isSelected() ? "1" : "0");
                
        // Whatever the users dialog left in the shared list is what gets saved here.
        SystemProperties.setEncryptedProperty("default.snmp.users", userSettingsDataToXml(userSettingsList));        
    }

    /**
     * Builds <userSettingsData> with one <user> child per list entry, each holding username,
     * authProt, authPass, privProt and privPass text elements in that order. An empty list yields
     * only the root element.
     */
    private String userSettingsDataToXml(List<UserSettingsData> list) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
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

            // The DOM Load and Save serializer turns the document into a single string suitable
            // for storing as one property value.
            DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);
            return lsSerializer.writeToString(doc);
        } catch (ParserConfigurationException ex) {
            // On a parser setup failure the error is logged and "" is returned, which apply then
            // stores as the users value.
            LOG.log(System.Logger.Level.ERROR, "", ex);            
        }
        return "";
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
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
        btnUser = new JButton();
        chkAcousticNotification = new JCheckBox();
        lblAcusticNotification = new JLabel();

        // AbsoluteLayout places each component at the coordinates given in its constraints; a
        // width of -1 keeps the component's preferred width.
        setLayout(new AbsoluteLayout());

        lblLogFileName.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.logfilename.text")); // NOI18N
        lblLogFileName.setName("JPanelSnmpOption.logfilename.text"); // NOI18N
        lblLogFileName.setRequestFocusEnabled(false);
        add(lblLogFileName, new AbsoluteConstraints(10, 70, 200, -1));
        add(tfLogFileName, new AbsoluteConstraints(220, 70, 350, -1));

        lblLogFileExtension.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.logfileextension.text")); // NOI18N
        lblLogFileExtension.setName("JPanelSnmpOption.logfileextension.text"); // NOI18N
        add(lblLogFileExtension, new AbsoluteConstraints(10, 100, 200, -1));

        // The extension field is shown but disabled, so the extension can only change through the
        // system property.
        tfLogFileExtension.setEnabled(false);
        add(tfLogFileExtension, new AbsoluteConstraints(220, 100, 350, -1));

        lblMaxLogFileSize.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.maxlogfilesize.text")); // NOI18N
        lblMaxLogFileSize.setInheritsPopupMenu(false);
        lblMaxLogFileSize.setName("JPanelSnmpOption.maxlogfilesize.text"); // NOI18N
        add(lblMaxLogFileSize, new AbsoluteConstraints(10, 160, -1, -1));
        add(tfMaxLogFileSize, new AbsoluteConstraints(220, 160, 350, -1));

        lblAutostart.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.autostart.text")); // NOI18N
        lblAutostart.setName("JPanelSnmpOption.autostart.text"); // NOI18N
        add(lblAutostart, new AbsoluteConstraints(10, 250, 200, -1));
        add(tfMaxNumber, new AbsoluteConstraints(220, 190, 350, -1));

        lblLogFileDir.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.logfiledirectory.text")); // NOI18N
        lblLogFileDir.setName("JPanelSnmpOption.logfiledirectory.text"); // NOI18N
        add(lblLogFileDir, new AbsoluteConstraints(10, 40, 200, -1));
        lblLogFileDir.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.logfiledirectory.text")); // NOI18N

        btnLogFileDir.setText("... ");
        // This generated listener calls an empty handler. The folder chooser runs through the
        // second listener added in the constructor.
        btnLogFileDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLogFileDirActionPerformed(evt);
            }
        });
        add(btnLogFileDir, new AbsoluteConstraints(570, 40, -1, -1));
        add(tfLogFileDir, new AbsoluteConstraints(220, 40, 350, -1));

        lblMaxNumber1.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.maxnumber.text")); // NOI18N
        lblMaxNumber1.setName("JPanelSnmpOption.maxnumber.text"); // NOI18N
        add(lblMaxNumber1, new AbsoluteConstraints(10, 190, -1, -1));

        chkAutostart.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkAutostart.text")); // NOI18N
        chkAutostart.setBorder(null);
        chkAutostart.setName("JPanelSnmpOption.chkAutostart.text"); // NOI18N
        add(chkAutostart, new AbsoluteConstraints(220, 250, -1, -1));

        lblAutoopen.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.autoopen.text")); // NOI18N
        lblAutoopen.setName("JPanelSnmpOption.autoopen.text"); // NOI18N
        add(lblAutoopen, new AbsoluteConstraints(10, 280, 200, -1));

        chkAutoopen.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkAutoopen.text")); // NOI18N
        chkAutoopen.setBorder(null);
        chkAutoopen.setName("JPanelSnmpOption.chkAutoopen.text"); // NOI18N
        add(chkAutoopen, new AbsoluteConstraints(220, 280, -1, -1));

        lblDaily.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.dailylogfiles.text")); // NOI18N
        lblDaily.setName("JPanelSnmpOption.dailylogfiles.text"); // NOI18N
        add(lblDaily, new AbsoluteConstraints(10, 130, 200, -1));

        chkDaily.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkDaily.text")); // NOI18N
        chkDaily.setActionCommand("");
        chkDaily.setBorder(null);
        chkDaily.setName("JPanelSnmpOption.chkDaily.text"); // NOI18N
        add(chkDaily, new AbsoluteConstraints(220, 130, -1, -1));
        add(tfPort, new AbsoluteConstraints(220, 10, 80, -1));

        lblPort.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.port.text")); // NOI18N
        lblPort.setName("JPanelSnmpOption.port.text"); // NOI18N
        add(lblPort, new AbsoluteConstraints(10, 10, 200, -1));

        btnUser.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.btnUser.text")); // NOI18N
        btnUser.setName("JPanelSnmpOption.btnUser.text"); // NOI18N
        btnUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnUserActionPerformed(evt);
            }
        });
        add(btnUser, new AbsoluteConstraints(418, 310, 193, -1));

        chkAcousticNotification.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.chkAcousticNotification.text")); // NOI18N
        chkAcousticNotification.setBorder(null);
        chkAcousticNotification.setName("JPanelSnmpOption.chkAcousticNotification.text"); // NOI18N
        add(chkAcousticNotification, new AbsoluteConstraints(220, 220, -1, -1));

        lblAcusticNotification.setText(NbBundle.getMessage(JPanelSnmpOption.class, "JPanelSnmpOption.acousticnotification.text")); // NOI18N
        lblAcusticNotification.setName("JPanelSnmpOption.acousticnotification.text"); // NOI18N
        add(lblAcusticNotification, new AbsoluteConstraints(10, 220, 200, -1));
    }// </editor-fold>//GEN-END:initComponents

    private void btnLogFileDirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnLogFileDirActionPerformed
    }//GEN-LAST:event_btnLogFileDirActionPerformed

    /**
     * Opens the users dialog over this panel's window and passes the shared list, so apply later
     * saves the list as the dialog left it.
     */
    private void btnUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnUserActionPerformed
        
        final ManageUsersPanel manageUsersPanel = new ManageUsersPanel(userSettingsList);
        // Document-modal with only a Close option; setVisible blocks until the dialog is closed,
        // as modal Swing dialogs do.
        BaseDialog manageUsers = BaseDialog.create(SwingUtilities.windowForComponent(this),Bundle.JPanelSnmpOption_btnUser_text(),Dialog.ModalityType.DOCUMENT_MODAL,manageUsersPanel,BaseDialog.Option.CLOSE);
        
        manageUsers.setResizable(false);
        manageUsers.pack();
        manageUsers.setVisible(true);       
    }//GEN-LAST:event_btnUserActionPerformed
}
