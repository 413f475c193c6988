/*
 * Swing options panel for the syslog settings: port, log directory, file name, extension, rotation
 * and start-up flags, kept in JVM system properties under keys prefixed "default.syslog.".
 * loadOptions copies those properties into the widgets and replaces missing or non-integer values
 * with the DEFAULT_ constants; apply writes the widgets back to the same keys. A caller therefore
 * loads, lets the user edit, then applies. Listeners wired in the constructor tie widgets
 * together: autoopen drives autostart, daily disables the size-based rotation fields, and the
 * directory button opens a chooser through getDirectory. getProperties returns a separate list of
 * nine setting names.
 */
package de.welberen.draco.syslog.panel.options;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class JPanelSyslogOption extends JPanel {

    public static final String DEFAULT_PORT = "514";
    /**
     * Read once when the class loads, so this is the JVM working directory at that moment, not at
     * each loadOptions call.
     */
    public static final String DEFAULT_LOG_DIR = System.getProperty("user.dir");
    public static final String DEFAULT_LOG_FILE_NAME = "syslog";
    public static final String DEFAULT_LOG_EXT = "csv";
    public static final String DEFAULT_DAILY = "0"; // daily - default no
    public static final String DEFAULT_LOG_FILE_SIZE = "1000"; // [KB]
    public static final String DEFAULT_SIZE_ROLL_BACKUPS = "10";
    public static final String DEFAULT_AUTOSTART = "0"; // autostart no
    public static final String DEFAULT_AUTOOPEN = "0"; // autoopen no

    /**
     * Folder chosen by the last approved getDirectory dialog on this panel. It seeds the next
     * dialog only when the text field holds no existing directory, and it stays null until a
     * choice is approved.
     */
    private File lastSelectedDirectory;

    // Variables declaration - do not modify
    private JButton btnLogFileDir;
    private JCheckBox chkAutoopen;
    private JCheckBox chkAutostart;
    private JCheckBox chkDaily;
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
    // End of variables declaration

    /**
     * Creates new form JPanelSyslogOption
     */
    public JPanelSyslogOption() {
        // The widgets must exist before the listeners below can be attached to them.
        initComponents();
        btnLogFileDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tfLogFileDir.setText(getDirectory(tfLogFileDir.getText()));
            }
        });

        // Selecting or clearing autoopen copies its state to autostart, so turning autoopen on
        // also turns autostart on. The user can still change autostart afterwards.
        chkAutoopen.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                chkAutostart.setSelected(chkAutoopen.isSelected());
            }
        });

        // While daily rotation is checked, the size and backup-count fields are disabled, though
        // apply still writes their text. The listener fires only on a real state change, so both
        // fields stay enabled until chkDaily first turns on.
        chkDaily.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                tfMaxLogFileSize.setEnabled(!chkDaily.isSelected());
                tfMaxNumber.setEnabled(!chkDaily.isSelected());
            }
        });
    }

    /**
     * Shows a modal chooser that starts at defaultDirectoryPath and returns the chosen folder's
     * absolute path. Both files and folders can be picked; picking a file yields the folder the
     * chooser was showing. For example, selecting app.csv while browsing /var/log returns
     * /var/log.
     */
    protected String getDirectory(final String defaultDirectoryPath) {
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new FileNameExtensionFilter(Bundle.JPanelSyslogOption_directory_filter_allfiles(), "*.*"));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());

        File defaultDirectory = new File(defaultDirectoryPath);
        // Text that isn't an existing directory, such as an empty string or a deleted path, falls
        // back to the last approved choice when there is one.
        if (!defaultDirectory.isDirectory() && lastSelectedDirectory != null) {
            defaultDirectory = lastSelectedDirectory;
        }

        fc.setCurrentDirectory(defaultDirectory);
        int state;
        // The shared DialogQueue lock is held for the whole modal dialog and released in finally
        // even if showing it throws. Any other code taking the same lock waits until the chooser
        // closes.
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSyslogOption_directory_select());
        } finally {
            lock.unlock();
        }

        // Starting from the input means cancelling or closing the dialog leaves the field text
        // exactly as it was.
        String directory = defaultDirectoryPath;
        if (JFileChooser.APPROVE_OPTION == state) {
            if (fc.getSelectedFile().isDirectory()) {
                lastSelectedDirectory = fc.getSelectedFile();
                directory = lastSelectedDirectory.getAbsolutePath();
            }
            else {
                lastSelectedDirectory = fc.getCurrentDirectory();
                directory = lastSelectedDirectory.getAbsolutePath();
            }
        }
        return directory;
    }

    /**
     * Fills every widget from the default.syslog.* system properties. Port, dir, name and ext fall
     * back only when missing or empty and are otherwise shown as-is. The five numeric values are
     * also checked with Integer.parseInt, whose result is discarded, so a value like "abc" or " 5"
     * is replaced by its default.
     */
    public void loadOptions() {
        String port = System.getProperty("default.syslog.port");
        if (port == null || port.isEmpty()) {
            // This is the same value as DEFAULT_PORT; any non-empty port text, numeric or not, is
            // kept.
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

        String daily = System.getProperty("default.syslog.daily");
        if (daily == null || daily.isEmpty()) {
            daily = DEFAULT_DAILY;
        }
        else {
            try {
                Integer.parseInt(daily);
            }
            catch (NumberFormatException ex) {
                daily = DEFAULT_DAILY;
            }
        }
        // Any integer other than the exact string "0" turns the box on. "1", "2" or "-1" select
        // it, and so does "00", which parses but isn't equal to "0".
        chkDaily.setSelected(!daily.equals("0"));

        String size = System.getProperty("default.syslog.size");
        if (size == null || size.isEmpty()) {
            size = DEFAULT_LOG_FILE_SIZE;
        }
        else {
            try {
                Integer.parseInt(size);
            }
            catch (NumberFormatException ex) {
                size = DEFAULT_LOG_FILE_SIZE;
            }
        }
        tfMaxLogFileSize.setText(size);

        String rollback = System.getProperty("default.syslog.roll.backups");
        if (rollback == null || rollback.isEmpty()) {
            rollback = DEFAULT_SIZE_ROLL_BACKUPS;
        }
        else {
            try {
                Integer.parseInt(rollback);
            }
            catch (NumberFormatException ex) {
                rollback = DEFAULT_SIZE_ROLL_BACKUPS;
            }
        }
        tfMaxNumber.setText(rollback);

        String autostart = System.getProperty("default.syslog.autostart");
        if (autostart == null || autostart.isEmpty()) {
            autostart = DEFAULT_AUTOSTART;
        }
        else {
            try {
                Integer.parseInt(autostart);
            }
            catch (NumberFormatException ex) {
                autostart = DEFAULT_AUTOSTART;
            }
        }
        // Order matters here. Setting chkAutoopen afterwards fires its listener whenever its state
        // changes, and that copies autoopen onto autostart. So a stored autostart of "1" is
        // switched off if autoopen goes from on to off during this load.
        chkAutostart.setSelected(!autostart.equals("0"));

        String autoopen = System.getProperty("default.syslog.autoopen");
        if (autoopen == null || autoopen.isEmpty()) {
            autoopen = DEFAULT_AUTOOPEN;
        }
        else {
            try {
                Integer.parseInt(autoopen);
            }
            catch (NumberFormatException ex) {
                autoopen = DEFAULT_AUTOOPEN;
            }
        }
        chkAutoopen.setSelected(!autoopen.equals("0"));
    }

    /**
     * Returns a fixed-size list of the nine setting names in panel order, without the "default."
     * prefix that loadOptions and apply use. Elements can't be added or removed.
     */
    public List<String> getProperties() {
        return Arrays.asList("syslog.port",
                "syslog.dir",
                "syslog.name",
                "syslog.ext",
                "syslog.daily",
                "syslog.size",
                "syslog.roll.backups",
                "syslog.autostart",
                "syslog.autoopen");
    }

    /**
     * Writes widget state back to the keys loadOptions reads, without validation: text fields are
     * stored verbatim even if empty or non-numeric, and the three checkboxes become "1" or "0". A
     * later loadOptions then replaces any invalid numeric text with its default.
     */
    public void apply() {
        System.setProperty("default.syslog.port", tfPort.getText());
        System.setProperty("default.syslog.dir", tfLogFileDir.getText());
        System.setProperty("default.syslog.name", tfLogFileName.getText());
        System.setProperty("default.syslog.ext", tfLogFileExtension.getText());
        System.setProperty("default.syslog.size", tfMaxLogFileSize.getText());
        System.setProperty("default.syslog.daily", chkDaily.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.roll.backups", tfMaxNumber.getText());
        System.setProperty("default.syslog.autostart", chkAutostart.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.autoopen", chkAutoopen.isSelected() ? "1" : "0");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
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

    // The absolute layout places each widget at a fixed pixel x,y, and a width or height of -1
    // means the component's preferred size. Labels sit at x=10 and inputs at x=200, in rows 30 px
    // apart from y=10 (port) down to y=250 (autoopen).
    setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblLogFileName.setText("Log File Name");
    lblLogFileName.setRequestFocusEnabled(false);
    add(lblLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, -1, -1));
    add(tfLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 70, 326, -1));

    lblLogFileExtension.setText("Log File Extension");
    add(lblLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 137, -1));

    // The extension field is shown but can't be edited, so its value comes only from loadOptions;
    // apply still writes it back.
    tfLogFileExtension.setEnabled(false);
    add(tfLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 100, 326, -1));

    lblMaxLogFileSize.setText("Maximum Log File Size [KB]");
    lblMaxLogFileSize.setInheritsPopupMenu(false);
    add(lblMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 160, 185, -1));
    add(tfMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 160, 326, -1));

    lblAutostart.setText("Autostart");
    add(lblAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 220, 180, -1));
    add(tfMaxNumber, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 190, 326, -1));

    lblLogFileDir.setText("Log File Directory");
    add(lblLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, -1));

    btnLogFileDir.setText("... ");
    // The button sits to the right of the directory field on the same row; its action is wired in
    // the constructor.
    add(btnLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 40, -1, -1));
    add(tfLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 40, 326, -1));

    lblMaxNumber1.setText("Maximum Number of Log Files");
    add(lblMaxNumber1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, 190, -1));

    // Checkbox captions come from the localized bundle, while the label texts are literal English
    // strings.
    chkAutostart.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutostart.text")); // NOI18N
    chkAutostart.setBorder(null);
    add(chkAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 220, -1, -1));

    lblAutoopen.setText("Open Monitoring Tab");
    add(lblAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, 180, -1));

    chkAutoopen.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutoopen.text")); // NOI18N
    chkAutoopen.setBorder(null);
    add(chkAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 250, -1, -1));

    lblDaily.setText("Daily Logfiles");
    add(lblDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, 180, -1));

    chkDaily.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkDaily.text")); // NOI18N
    chkDaily.setActionCommand("");
    chkDaily.setBorder(null);
    add(chkDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 130, -1, -1));
    add(tfPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 10, 80, -1));

    lblPort.setText("Port");
    add(lblPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));
  }// </editor-fold>//GEN-END:initComponents
}
