/*
 * Options form for the syslog receiver, keeping its settings in JVM system properties whose names
 * start with "default.syslog.". loadOptions copies each property into its field. It falls back to
 * a DEFAULT_ constant when a property is missing or empty, and for the numeric and flag settings
 * also when it is not an integer. apply writes the fields back, with each checkbox stored as "1"
 * or "0". The constructor builds the form and wires the listeners, so loadOptions should run after
 * construction to show the stored values.
 */
package de.welberen.draco.syslog.panel.options;

import de.welberen.draco.common.ui.window.WindowManager;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class JPanelSyslogOption extends javax.swing.JPanel {

    /**
     * Defaults are strings because they stand in for system property text; the flag defaults "0"
     * mean unchecked.
     */
    public static final String DEFAULT_PORT = "514";
    /**
     * Resolved once when the class loads, so a working directory of "/opt/app" gives
     * "/opt/app/syslog"; a later change to user.dir does not affect it.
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
     * Remembers the last directory approved in getDirectory; it is null until the first approval
     * and is used only when the field's text is not an existing directory.
     */
    private File lastSelectedDirectory;

    /**
     * Creates new form JPanelSyslogOption
     */
    public JPanelSyslogOption() {
        // Must run before the listener wiring below, because the buttons and checkboxes are
        // created here.
        initComponents();
        // The returned path replaces the field text; when the dialog is cancelled, the current
        // text comes back, so the field is unchanged.
        btnLogFileDir.addActionListener((e) -> tfLogFileDir.setText(getDirectory(tfLogFileDir.getText())));
        chkAcousticNotification.addItemListener((e) -> chkAcousticNotification.setSelected(chkAcousticNotification.isSelected()));
        // Any change of auto-open gives autostart the same state: ticking auto-open ticks
        // autostart, and unticking clears it. Changes to autostart do not affect auto-open.
        chkAutoopen.addItemListener((e) -> chkAutostart.setSelected(chkAutoopen.isSelected()));
        // Item listeners fire only when the state changes, so the size and backup count fields are
        // enabled by default and are disabled once daily is ticked.
        chkDaily.addItemListener((e) -> {
            tfMaxLogFileSize.setEnabled(!chkDaily.isSelected());
            tfMaxNumber.setEnabled(!chkDaily.isSelected());
        });
    }

    /**
     * Shows a modal chooser starting at the given path and returns the chosen directory's absolute
     * path, or the given path unchanged when the dialog is not approved.
     */
    protected String getDirectory(String defaultDirectoryPath) {
        javax.swing.JFileChooser fc = new javax.swing.JFileChooser();
        // Files are selectable too, so the user may pick a log file and still get its folder as
        // the result.
        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
                Bundle.JPanelSyslogOption_directory_filter_allfiles(), "*.*"));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());
        File defaultDirectory = new File(defaultDirectoryPath);
        // The fallback applies only when the given path is not an existing directory and an
        // earlier choice exists; otherwise the path is passed on, and the chooser climbs to an
        // existing parent on its own.
        if (!defaultDirectory.isDirectory() && lastSelectedDirectory != null) {
            defaultDirectory = lastSelectedDirectory;
        }
        fc.setCurrentDirectory(defaultDirectory);
        // Blocks until the dialog closes; the main frame is its owner, so the dialog stays above
        // the application window.
        int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSyslogOption_directory_select());
        String directory = defaultDirectoryPath;
        if (javax.swing.JFileChooser.APPROVE_OPTION == state) {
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
     * Each setting is read, checked and written to its field in turn; for text settings, only null
     * or empty triggers the default, and any other text is used as is.
     */
    public void loadOptions() {
        String port = System.getProperty("default.syslog.port");
        if (port == null || port.isEmpty()) {
            port = DEFAULT_PORT;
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
        if(daily != null && !daily.isEmpty()) {
            try {
                // The parse only validates: the original text is kept when it succeeds. " 5" fails
                // because of the space and becomes the default, while "0500" passes and stays
                // "0500".
                Integer.parseInt(daily);
            } catch (NumberFormatException ex) {
                daily = DEFAULT_DAILY;
            }
        } else {
            daily = DEFAULT_DAILY;
        }
        // Any valid integer other than "0", such as "1" or "2", ticks the box. A change of state
        // here also runs the daily listener, which switches the size fields.
        chkDaily.setSelected(!daily.equals("0"));
        String size = System.getProperty("default.syslog.size");
        if (size != null && !size.isEmpty()) {
            try {
                Integer.parseInt(size);
            } catch (NumberFormatException ex) {
                // Values outside the int range, such as "3000000000", also fail the parse and fall
                // back to "1000".
                size = DEFAULT_LOG_FILE_SIZE;
            }
        } else {
            size = DEFAULT_LOG_FILE_SIZE;
        }
        tfMaxLogFileSize.setText(size);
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
        if(acousticnotification != null && !acousticnotification.isEmpty()) {
            try {
                Integer.parseInt(acousticnotification);
            } catch (NumberFormatException ex) {
                acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
            }
        } else {
            acousticnotification = DEFAULT_ACOUSTIC_NOTIFICATION;
        }
        chkAcousticNotification.setSelected(!acousticnotification.equals("0"));
        String autostart = System.getProperty("default.syslog.autostart");
        if(autostart != null && !autostart.isEmpty()) {
            try {
                Integer.parseInt(autostart);
            } catch (NumberFormatException ex) {
                autostart = DEFAULT_AUTOSTART;
            }
        } else {
            autostart = DEFAULT_AUTOSTART;
        }
        // Autostart is set before auto-open below, and the later call can overwrite it.
        chkAutostart.setSelected(!autostart.equals("0"));
        String autoopen = System.getProperty("default.syslog.autoopen");
        if(autoopen != null && !autoopen.isEmpty()) {
            try {
                Integer.parseInt(autoopen);
            } catch (NumberFormatException ex) {
                autoopen = DEFAULT_AUTOOPEN;
            }
        } else {
            autoopen = DEFAULT_AUTOOPEN;
        }
        // When this call changes auto-open's state, its listener copies that state onto autostart.
        // The result then depends on the box's previous state as well as on the stored value.
        chkAutoopen.setSelected(!autoopen.equals("0"));
    }

    /**
     * Returns the setting names without the "default." prefix that loadOptions and apply use.
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public java.util.List<String> getProperties() {
        return Arrays.asList(new String[]{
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
                    "syslog.mail"
                });
    }

    /**
     * Text fields are written exactly as typed, without the integer check. A bad size is stored as
     * it is and replaced by the default only in the form, on the next loadOptions.
     */
    public void apply() {
        System.setProperty("default.syslog.port", tfPort.getText());
        System.setProperty("default.syslog.dir", tfLogFileDir.getText());
        System.setProperty("default.syslog.name", tfLogFileName.getText());
        System.setProperty("default.syslog.ext", tfLogFileExtension.getText());
        // The size and backup count are written even while daily is ticked and their fields are
        // disabled, so they survive a later switch back.
        System.setProperty("default.syslog.size", tfMaxLogFileSize.getText());
        // Flags are written as "1" or "0", which matches loadOptions' rule that anything but "0"
        // means ticked.
        System.setProperty("default.syslog.daily", chkDaily.isSelected() ? "1" : "0");
        System.setProperty("default.syslog.roll.backups", tfMaxNumber.getText());
        System.setProperty("default.syslog.acousticnotification", chkAcousticNotification.isSelected() ? "1" : "0");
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
        lblAcusticNotification = new javax.swing.JLabel();
        chkAcousticNotification = new javax.swing.JCheckBox();

        // Fixed 577 by 345 size with absolute positions; the rows step down by 30 pixels from y
        // 10, and fields start at x 220.
        setMinimumSize(new java.awt.Dimension(577, 345));
        setPreferredSize(new java.awt.Dimension(577, 345));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblLogFileName.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.logfilename.text"));
        lblLogFileName.setName("JPanelSyslogOption.logfilename.text"); // NOI18N
        lblLogFileName.setRequestFocusEnabled(false);
        add(lblLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, 200, -1));
        add(tfLogFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 70, 350, -1));

        lblLogFileExtension.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.logfileextension.text"));
        lblLogFileExtension.setName("JPanelSyslogOption.logfileextension.text"); // NOI18N
        add(lblLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 200, -1));

        // The extension field cannot be edited, so its value only ever comes from loadOptions and
        // goes back unchanged through apply.
        tfLogFileExtension.setEnabled(false);
        add(tfLogFileExtension, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 100, 350, -1));

        lblMaxLogFileSize.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.maxlogfilesize.text"));
        lblMaxLogFileSize.setInheritsPopupMenu(false);
        lblMaxLogFileSize.setName("JPanelSyslogOption.maxlogfilesize.text"); // NOI18N
        add(lblMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 160, -1, -1));

        add(tfMaxLogFileSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 160, 350, -1));

        lblAutostart.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.autostart.text"));
        lblAutostart.setName("JPanelSyslogOption.autostart.text"); // NOI18N
        // lblAutostart sits in row 250 beside chkAutostart, even though the components are created
        // in a different order.
        add(lblAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, 200, -1));

        // tfMaxNumber holds the backup count, in row 190 beside lblMaxNumber1.
        add(tfMaxNumber, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 190, 350, -1));

        lblLogFileDir.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.logfiledir.text"));
        lblLogFileDir.setName("JPanelSyslogOption.logfiledir.text"); // NOI18N
        add(lblLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 200, -1));

        btnLogFileDir.setText("... ");
        // Placed at x 570, right where tfLogFileDir ends (220 plus 350), so the button sits
        // against the field's end.
        add(btnLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 40, -1, -1));

        add(tfLogFileDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 40, 350, -1));

        lblMaxNumber1.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.maxnumber.text"));
        lblMaxNumber1.setName("JPanelSyslogOption.maxnumber.text"); // NOI18N
        add(lblMaxNumber1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, 200, -1));

        chkAutostart.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutostart.text"));
        chkAutostart.setBorder(null);
        chkAutostart.setName("JPanelSyslogOption.chkAutostart.text"); // NOI18N
        add(chkAutostart, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 250, -1, -1));

        lblAutoopen.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.autoopen.text"));
        lblAutoopen.setName("JPanelSyslogOption.autoopen.text"); // NOI18N
        add(lblAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 200, -1));

        chkAutoopen.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAutoopen.text"));
        chkAutoopen.setBorder(null);
        chkAutoopen.setName("JPanelSyslogOption.chkAutoopen.text"); // NOI18N
        add(chkAutoopen, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 280, -1, -1));

        lblDaily.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.daily.text"));
        lblDaily.setName("JPanelSyslogOption.daily.text"); // NOI18N
        add(lblDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, 200, -1));

        chkDaily.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkDaily.text"));
        chkDaily.setActionCommand("");
        chkDaily.setBorder(null);
        chkDaily.setName("JPanelSyslogOption.chkDaily.text"); // NOI18N
        add(chkDaily, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 130, -1, -1));

        add(tfPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 10, 80, -1));

        lblPort.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.port.text"));
        lblPort.setName("JPanelSyslogOption.port.text"); // NOI18N
        add(lblPort, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 200, -1));

        lblAcusticNotification.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.acousticnotification.text")); // NOI18N
        add(lblAcusticNotification, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 220, 200, -1));

        chkAcousticNotification.setText(org.openide.util.NbBundle.getMessage(JPanelSyslogOption.class, "JPanelSyslogOption.chkAcousticNotification.text")); // NOI18N
        chkAcousticNotification.setBorder(null);
        chkAcousticNotification.setName("JPanelSyslogOption.chkAcousticNotification.text"); // NOI18N
        add(chkAcousticNotification, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 220, -1, -1));
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnLogFileDir;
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
    private javax.swing.JTextField tfMaxLogFileSize;
    private javax.swing.JTextField tfMaxNumber;
    private javax.swing.JTextField tfPort;
    // End of variables declaration//GEN-END:variables
}
