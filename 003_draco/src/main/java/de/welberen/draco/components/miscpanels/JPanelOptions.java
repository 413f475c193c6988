/*
 * Builds a tabbed Swing options panel for default connection values (host name, user, three
 * directories), font size, toolbar button text, language and theme. The constructor assembles the
 * form, fills the combo boxes, loads current values from "default."-prefixed system properties and
 * only then attaches change listeners. apply() copies the form back into system properties under
 * both the "default." and "current." prefixes. It triggers the font and toolbar actions on the
 * event thread, but only for settings the user changed. It then writes the default values as
 * key=value lines, encrypted, to defaults.cfg. Subclasses extend the panel through addComponents,
 * getProperties and the settings and misc panel getters.
 */
package de.welberen.draco.components.miscpanels;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.actions.ToolbarTextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

/**
 * Panel that gives the user the possibility to configure default parameter and visual effects of the application.
 */
public class JPanelOptions extends JPanel {

    private static final Logger LOG = Logger.getLogger(JPanelOptions.class.getName());
    /**
     * Bare property keys: they are prefixed with "default." or "current." for system properties
     * and written without a prefix into defaults.cfg.
     */
    protected static final String HOSTNAME = "hostname";
    protected static final String USER = "user";
    protected static final String SYS = "sys.dir";
    protected static final String UPD = "upd.dir";
    protected static final String DFW = "dfw.dir";
    protected static final String FONTSIZE = "fontsize";
    public static final String THEME = "theme";
    public static final String LANGUAGE = "language";
    protected static final String TOOLBARBUTTONTEXT = "toolbarbuttontext";
    /**
     * Stored toolbar value meaning "show text"; loadOptions selects the checkbox only for exactly
     * "1", and apply writes "1" or "0".
     */
    public static final String DEFAULT_TOOLBARBUTTONTEXT = "1";
    /**
     * Start folder offered to the next chooser when a field's path is not a directory; it is
     * shared by all three browse buttons of this instance.
     */
    private File lastSelectedDirectory;

    /**
     * Languages offered in the language combo; DEFAULT carries a null locale. The stored value is
     * the constant name, for example "FRENCH", not the display text.
     */
    public static enum LanguageSet {

        DEFAULT(null, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.default")),
        ENGLISH(Locale.ENGLISH, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.en")),
        FRENCH(Locale.FRENCH, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.fr")),
        GERMAN(Locale.GERMAN, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.de")),
        SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.zh")),
        JAPANESE(Locale.JAPANESE, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.ja"));

        private final Locale locale;
        /**
         * Not final so that reinit() can reload the text from the bundle after construction.
         */
        private String displayName;

        private LanguageSet(final Locale locale, final String displayName) {
            this.locale = locale;
            this.displayName = displayName;
        }

        public Locale getLocale() {
            return locale;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Reloads every display name from the resource bundle, so labels fetched during class
         * initialisation can be refreshed for a different locale. The default branch is
         * unreachable with the current constants and falls back to the default label.
         */
        public static void reinit() {
            for (LanguageSet value : LanguageSet.values()) {
                switch (value) {
                    case DEFAULT:
                        value.displayName = NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.default");
                        break;
                    case SIMPLIFIED_CHINESE:
                        value.displayName = NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.zh");
                        break;
                    case ENGLISH:
                        value.displayName = NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.en");
                        break;
                    case FRENCH:
                        value.displayName = NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.fr");
                        break;
                    case GERMAN:
                        value.displayName = NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.de");
                        break;
                    case JAPANESE:
                        value.displayName = NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.ja");
                        break;
                    default:
                        value.displayName = NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.language.default");
                        break;
                }
            }
        }
    }

    /**
     * Themes offered in the theme combo. apply stores name() and loadOptions matches toString(),
     * which for this enum is also the constant name, so a stored "GRAY" selects GRAY again.
     */
    public static enum ThemeSet {

        DEFAULT(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.theme.default")),
        GRAY(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.theme.gray")),
        ULTRADARK(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.theme.ultradark"));

        /**
         * Localised label read once when the enum is initialised; unlike LanguageSet there is no
         * reinit for it.
         */
        private final String name;

        private ThemeSet(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Dirty flags set by listeners that are attached after loadOptions. Filling the form
     * programmatically therefore does not mark them, and apply() resets them once it has queued
     * the action.
     */
    private boolean fontSizeChanged = false;
    private boolean toolbarButtonTextChanged = false;

    /**
     * Order matters here. initComponents creates the generated widgets, and addComponents lets
     * subclasses add to them. The theme controls are created next, the models are set, and
     * loadOptions selects stored values. Listeners come last, so the initial selection does not
     * count as a user change.
     */
    public JPanelOptions() {
        initComponents();

        // Runs while the superclass constructor is still executing, so an override sees its own
        // subclass fields uninitialised and sees cmbTheme and lblTheme still null.
        addComponents();

        cmbTheme = new JComboBox<ThemeSet>();
        cmbTheme.setBorder(null);
        cmbTheme.setName("cmbTheme"); // NOI18N
        // Placed in the style tab on the row below the toolbar checkbox (y 50), using the same x
        // offset 200 and width 150 as the font combo.
        jPanel4.add(cmbTheme, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 74, 150, -1));

        lblTheme = new JLabel();
        lblTheme.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.style.lblTheme.text")); // NOI18N
        lblTheme.setName("lblTheme"); // NOI18N
        jPanel4.add(lblTheme, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 76, -1, -1));
        lblTheme.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.style.lblTheme.text"));

        // Copied into an ArrayList because the list returned by Arrays.asList is fixed-size and
        // remove would throw.
        final List<LanguageSet> languages = new ArrayList<LanguageSet>(Arrays.asList(LanguageSet.values()));
        languages.remove(LanguageSet.GERMAN);
        // Japanese is offered by the ConApp GUI's language menu only.
        languages.remove(LanguageSet.JAPANESE);
        // The combo holds LanguageSet constants. A stored name whose constant was removed here
        // cannot be selected later, because a non-editable JComboBox ignores items missing from
        // its model.
        cmbLanguage.setModel(new DefaultComboBoxModel<JPanelOptions.LanguageSet>(languages.toArray(new LanguageSet[languages.size()])));
        cmbLanguage.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                // Turns the constant back into its enum through toString()/valueOf and shows the
                // localised display name instead of the constant name.
                return super.getListCellRendererComponent(list, LanguageSet.valueOf(value.toString()).getDisplayName(), index, isSelected, cellHasFocus);
            }
        });

        // Index 0 is NORMAL and index 1 is LARGE; apply() depends on this order when it chooses
        // the font action by index.
        cmbFont.setModel(new DefaultComboBoxModel<String>(new String[]{FontAction.FontSize.NORMAL.getName(), FontAction.FontSize.LARGE.getName()}));

        cmbTheme.setModel(new DefaultComboBoxModel<ThemeSet>(ThemeSet.values()));
        cmbTheme.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                // Same conversion as the language renderer, showing the localised theme label.
                return super.getListCellRendererComponent(list, ThemeSet.valueOf(value.toString()).getName(), index, isSelected, cellHasFocus);
            }
        });

        // Must run before the listeners below are attached; otherwise selecting the stored font or
        // toggling the checkbox would set the dirty flags and apply() would fire the actions
        // without a user change.
        loadOptions();

        btnConfigDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Replaces the field text with the chosen directory, or leaves it unchanged when
                // the dialog is cancelled, because getDirectory then returns its argument.
                tfConfigDir.setText(getDirectory(tfConfigDir.getText()));
            }
        });
        btnFirmwareDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                tfFirmwareDir.setText(getDirectory(tfFirmwareDir.getText()));
            }
        });
        btnStatusDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                tfStatusDir.setText(getDirectory(tfStatusDir.getText()));
            }
        });
        cmbFont.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Any action event on the font combo, including reselecting the same entry, marks
                // the font as changed.
                fontSizeChanged = true;
            }
        });
        chkToolbarButtonText.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                toolbarButtonTextChanged = true;
            }

        });
        final ImageIcon serviceIcon = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/service-mode.png", "de/welberen/draco/common/ui/resources/darkui/18x18/service-mode.png");
        // Tab indices follow initComponents: 0 defaults, 1 style, 2 language, 3 misc. The language
        // tab keeps the plain title from addTab.
        addTabbedComponent(serviceIcon, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.defaults"), 0);
        addTabbedComponent(null, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.style"), 1);
        addTabbedComponent(null, NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.misc"), 3);
        this.setPreferredSize(new java.awt.Dimension(620, 275));
    }

    /**
     * Keys, in order, that apply() writes to defaults.cfg when the matching "default." property is
     * non-empty. Subclasses override this to persist extra keys.
     */
    protected List<String> getProperties() {
        return Arrays.asList(
                HOSTNAME,
                USER,
                SYS,
                UPD,
                DFW,
                FONTSIZE,
                TOOLBARBUTTONTEXT,
                LANGUAGE,
                THEME);
    }

    /**
     * Empty hook for subclasses to add widgets, typically to the panels returned by
     * getSettingsPanel and getMiscPanel.
     */
    protected void addComponents() {
    }

    protected JPanel getSettingsPanel() {
        return jPanel1;
    }

    protected JPanel getMiscPanel() {
        return jPanel2;
    }

    /**
     * Shows a chooser that accepts files or directories and returns an absolute directory path, or
     * the given path unchanged on cancel. If a file is picked, the chooser's current folder is
     * used instead. For example, picking /data/a.bin returns /data.
     */
    protected String getDirectory(final String defaultDirectoryPath) {
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new FileNameExtensionFilter(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.directory.filter.allfiles"), "*.*"));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());
        File defaultDirectory = new File(defaultDirectoryPath);
        // A field holding a path that is not an existing directory, such as an empty one, falls
        // back to the last folder chosen in this panel when one exists.
        if (!defaultDirectory.isDirectory() && lastSelectedDirectory != null) {
            defaultDirectory = lastSelectedDirectory;
        }
        fc.setCurrentDirectory(defaultDirectory);
        final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.directory.select"));
        String directory = defaultDirectoryPath;
        if (JFileChooser.APPROVE_OPTION == state) {
            if (fc.getSelectedFile().isDirectory()) {
                // Remembered so the next browse starts here when its own field holds no valid
                // directory.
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
     * Fills the widgets from "default." system properties. A missing property clears a text field,
     * and it leaves a combo box on its first entry. Combo values that match no entry also leave
     * the selection unchanged.
     */
    protected void loadOptions() {
        tfHostname.setText(System.getProperty("default." + HOSTNAME));
        tfUser.setText(System.getProperty("default." + USER));
        tfConfigDir.setText(System.getProperty("default." + SYS));
        tfFirmwareDir.setText(System.getProperty("default." + UPD));
        tfStatusDir.setText(System.getProperty("default." + DFW));

        final String fontSize = System.getProperty("default." + FONTSIZE);
        if (fontSize != null) {
            cmbFont.setSelectedItem(fontSize);
        }

        String toolbar = System.getProperty("default." + TOOLBARBUTTONTEXT);
        // A missing, empty or non-numeric value falls back to "1". A numeric value other than "1",
        // such as "0" or "2", leaves the checkbox cleared.
        if (toolbar == null || toolbar.isEmpty()) {
            toolbar = DEFAULT_TOOLBARBUTTONTEXT;
        } else {
            try {
                Integer.parseInt(toolbar);
            } catch (final NumberFormatException ex) {
                toolbar = DEFAULT_TOOLBARBUTTONTEXT;
            }
        }
        chkToolbarButtonText.setSelected(toolbar.equals("1"));

        final String languageType = System.getProperty("default." + LANGUAGE);
        if (languageType != null) {
            // Matches by constant name. If the stored name is present but its constant was removed
            // from the model, such as "GERMAN", the combo stays on its first entry.
            for (LanguageSet languageSet : LanguageSet.values()) {
                if (languageSet.name().equals(languageType)) {
                    cmbLanguage.setSelectedItem(languageSet);
                }
            }
        }

        final String themeType = System.getProperty("default." + THEME);
        if (themeType != null) {
            for (ThemeSet theme : ThemeSet.values()) {
                if (theme.toString().equals(themeType)) {
                    cmbTheme.setSelectedItem(theme);
                }
            }
        }
    }

    /**
     * Commits the form. It queues the font and toolbar actions only for settings changed since the
     * last apply, then updates system properties and rewrites defaults.cfg. Call it on the event
     * thread, because it reads Swing widgets directly.
     */
    public void apply() {
        if (fontSizeChanged) {
            // Deferred with invokeLater, so the action runs after this method returns; the flag is
            // still cleared right away below.
            SwingUtilities.invokeLater(() -> {
                if (cmbFont.getSelectedIndex() == 0) {
                    final Action action = ActionManager.getInstance().getAction("action.font.normal");
                    action.actionPerformed(null);
                } else {
                    final Action action = ActionManager.getInstance().getAction("action.font.large");
                    action.actionPerformed(null);
                }
            });
            fontSizeChanged = false;
        }
        if (toolbarButtonTextChanged) {
            SwingUtilities.invokeLater(() -> {
                final Action action = ActionManager.getInstance().getAction("action.toolbartext");
                // Proceeds only if the registered action is a ToolbarTextAction. The checkbox
                // state is pushed into the action before it is performed.
                if (action instanceof ToolbarTextAction) {
                    ((ToolbarTextAction) action).setToolbarButtonTextVisible(chkToolbarButtonText.isSelected());
                    action.actionPerformed(null);
                }
            });
            toolbarButtonTextChanged = false;
        }

        // The "default." values are the ones read back by loadOptions and persisted to the file
        // below.
        System.setProperty("default." + HOSTNAME, tfHostname.getText());
        System.setProperty("default." + USER, tfUser.getText());
        System.setProperty("default." + SYS, tfConfigDir.getText());
        System.setProperty("default." + UPD, tfFirmwareDir.getText());
        System.setProperty("default." + DFW, tfStatusDir.getText());
        System.setProperty("default." + FONTSIZE, cmbFont.getSelectedItem().toString());
        System.setProperty("default." + TOOLBARBUTTONTEXT, chkToolbarButtonText.isSelected() ? "1" : "0");
        System.setProperty("default." + LANGUAGE, ((LanguageSet) cmbLanguage.getSelectedItem()).name());
        System.setProperty("default." + THEME, ((ThemeSet) cmbTheme.getSelectedItem()).name());

        // The same values also become the "current." settings for the running session.
        System.setProperty("current." + HOSTNAME, tfHostname.getText());
        System.setProperty("current." + USER, tfUser.getText());
        System.setProperty("current." + SYS, tfConfigDir.getText());
        System.setProperty("current." + UPD, tfFirmwareDir.getText());
        System.setProperty("current." + DFW, tfStatusDir.getText());
        System.setProperty("current." + FONTSIZE, cmbFont.getSelectedItem().toString());
        System.setProperty("current." + TOOLBARBUTTONTEXT, chkToolbarButtonText.isSelected() ? "1" : "0");
        System.setProperty("current." + LANGUAGE, ((LanguageSet) cmbLanguage.getSelectedItem()).name());
        System.setProperty("current." + THEME, ((ThemeSet) cmbTheme.getSelectedItem()).name());

        // Builds one line per key from getProperties, skipping absent or empty values. For
        // example, host name "srv1" and an empty user give "hostname=srv1" and no user line.
        List<String> lines = new ArrayList<String>();
        for (String property : getProperties()) {
            String value = System.getProperty("default." + property);
            if (value != null && !value.isEmpty()) {
                lines.add(MessageFormat.format("{0}={1}", property, value));
            }
        }

        // Lines are collected in memory and encrypted as one block before anything reaches the
        // file.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try {
            // Relative path, so the file goes into the process working directory. It is opened
            // before encryption, so a failure during encryption can still leave an empty file
            // behind.
            fos = new FileOutputStream(new File("defaults.cfg"));
            for (String line : lines) {
                os.write(line.getBytes());
                // CR LF line ending
                os.write(13);
                os.write(10);
            }
            // placeholder: 16-byte encryption key
            final byte[] key = new byte[16];
            // Encrypts the whole buffered text, every line ending in CR LF, in one call; the file
            // receives only this result.
            final byte[] data = SecureReadWriter.encrypt(key, os);
            fos.write(data);
        } catch (IOException ex) {
            // Every failure is logged and swallowed. apply() never reports a failed save to its
            // caller, and the system properties set above stay in effect.
            LOG.log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (IllegalBlockSizeException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            // Both streams are closed separately, so a failure closing one still lets the other be
            // closed.
            try {
                os.close();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    /**
     * Replaces the tab header at the given index with a label, so it can show an icon to the left
     * of the text. The index must exist in the tabbed pane, or JTabbedPane throws.
     */
    protected void addTabbedComponent(final Icon icon, final String text, final int index) {
        final JLabel lbl = new JLabel(text);
        lbl.setIcon(icon);
        lbl.setIconTextGap(5);
        lbl.setHorizontalTextPosition(javax.swing.JLabel.RIGHT);
        jTabbedPane1.setTabComponentAt(index, lbl);
    }

    public JTabbedPane getTabbedPane() {
        return jTabbedPane1;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Tabs are added in this order: jPanel1 defaults, jPanel4 style, jPanel3 language, jPanel2
        // misc. The tab indices used in the constructor depend on it.
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        lblHostname = new javax.swing.JLabel();
        tfHostname = new javax.swing.JTextField();
        lblUser = new javax.swing.JLabel();
        tfUser = new javax.swing.JTextField();
        lblConfigDir = new javax.swing.JLabel();
        tfConfigDir = new javax.swing.JTextField();
        lblFirmwareDir = new javax.swing.JLabel();
        tfFirmwareDir = new javax.swing.JTextField();
        lblStatusDir = new javax.swing.JLabel();
        btnConfigDir = new javax.swing.JButton();
        tfStatusDir = new javax.swing.JTextField();
        btnStatusDir = new javax.swing.JButton();
        btnFirmwareDir = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        lblFont = new javax.swing.JLabel();
        cmbFont = new javax.swing.JComboBox<>();
        chkToolbarButtonText = new javax.swing.JCheckBox();
        lblToolbarButtonText = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        lblLanguage = new javax.swing.JLabel();
        cmbLanguage = new javax.swing.JComboBox<>();
        jPanel2 = new javax.swing.JPanel();

        setName("Form"); // NOI18N

        jTabbedPane1.setName(""); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        // AbsoluteLayout positions each widget at fixed x/y offsets. Labels sit at x 10, fields at
        // x 220 with width 350, and the browse buttons at x 570.
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblHostname.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.hostname")); // NOI18N
        lblHostname.setName(""); // NOI18N
        lblHostname.setRequestFocusEnabled(false);
        jPanel1.add(lblHostname, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));
        lblHostname.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.hostname"));

        tfHostname.setName(""); // NOI18N
        jPanel1.add(tfHostname, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 17, 350, -1));

        lblUser.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.user")); // NOI18N
        lblUser.setName(""); // NOI18N
        jPanel1.add(lblUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 54, -1, -1));
        lblUser.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.user"));

        tfUser.setName(""); // NOI18N
        jPanel1.add(tfUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 51, 350, -1));

        lblConfigDir.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.configdir")); // NOI18N
        lblConfigDir.setInheritsPopupMenu(false);
        lblConfigDir.setName(""); // NOI18N
        jPanel1.add(lblConfigDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 88, -1, -1));
        lblConfigDir.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.configdir"));

        tfConfigDir.setName(""); // NOI18N
        jPanel1.add(tfConfigDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 85, 350, -1));

        lblFirmwareDir.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.firmwaredir")); // NOI18N
        lblFirmwareDir.setName(""); // NOI18N
        jPanel1.add(lblFirmwareDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 122, -1, -1));
        lblFirmwareDir.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.firmwaredir"));

        tfFirmwareDir.setName(""); // NOI18N
        jPanel1.add(tfFirmwareDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 119, 350, -1));

        lblStatusDir.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.statusdir")); // NOI18N
        lblStatusDir.setName(""); // NOI18N
        jPanel1.add(lblStatusDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 155, -1, -1));
        lblStatusDir.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.default.statusdir"));

        btnConfigDir.setText("... "); // NOI18N
        btnConfigDir.setName(""); // NOI18N
        jPanel1.add(btnConfigDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 84, -1, -1));

        tfStatusDir.setName(""); // NOI18N
        jPanel1.add(tfStatusDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 153, 350, -1));

        btnStatusDir.setText("... "); // NOI18N
        btnStatusDir.setName(""); // NOI18N
        jPanel1.add(btnStatusDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 152, -1, -1));

        btnFirmwareDir.setText("... "); // NOI18N
        btnFirmwareDir.setName("btnFirmwareDir"); // NOI18N
        btnFirmwareDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFirmwareDirActionPerformed(evt);
            }
        });
        jPanel1.add(btnFirmwareDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 118, -1, -1));

        jTabbedPane1.addTab(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel1.TabConstraints.tabTitle"), jPanel1); // NOI18N

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblFont.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.style.fontsize")); // NOI18N
        lblFont.setName(""); // NOI18N
        lblFont.setRequestFocusEnabled(false);
        jPanel4.add(lblFont, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));
        lblFont.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.style.fontsize"));

        cmbFont.setName("cmbFont"); // NOI18N
        jPanel4.add(cmbFont, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 20, 150, -1));

        chkToolbarButtonText.setBorder(null);
        chkToolbarButtonText.setName("chkToolbarButtonText"); // NOI18N
        jPanel4.add(chkToolbarButtonText, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 50, 63, -1));

        lblToolbarButtonText.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.style.showtoolbarbuttontext")); // NOI18N
        lblToolbarButtonText.setName("lblToolbarButtonText"); // NOI18N
        jPanel4.add(lblToolbarButtonText, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 48, -1, -1));
        lblToolbarButtonText.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.style.showtoolbarbuttontext"));

        jTabbedPane1.addTab(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel4.TabConstraints.tabTitle"), jPanel4); // NOI18N

        jPanel3.setName("jPanel3"); // NOI18N

        lblLanguage.setText(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.lblLanguage.text")); // NOI18N
        lblLanguage.setName("lblLanguage"); // NOI18N

        cmbLanguage.setName("cmbLanguage"); // NOI18N

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The language label gets a fixed width of 200, so the combo lines up close to the x
        // offsets used in the other tabs.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblLanguage, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmbLanguage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(373, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblLanguage)
                    .addComponent(cmbLanguage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(198, Short.MAX_VALUE))
        );

        lblLanguage.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.lblLanguage.text")); // NOI18N

        jTabbedPane1.addTab(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel3.TabConstraints.tabTitle"), jPanel3); // NOI18N
        jPanel3.getAccessibleContext().setAccessibleName(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel3.AccessibleContext.accessibleName")); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N
        // Left empty here; subclasses fill it through getMiscPanel.
        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jTabbedPane1.addTab(NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        // The tabbed pane is fixed at 620 wide, matching the preferred width set at the end of the
        // constructor.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 620, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.Alignment.TRAILING)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void btnFirmwareDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFirmwareDirActionPerformed
    }//GEN-LAST:event_btnFirmwareDirActionPerformed
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnConfigDir;
    private javax.swing.JButton btnFirmwareDir;
    private javax.swing.JButton btnStatusDir;
    private javax.swing.JCheckBox chkToolbarButtonText;
    private javax.swing.JComboBox cmbFont;
    private javax.swing.JComboBox cmbLanguage;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JLabel lblConfigDir;
    private javax.swing.JLabel lblFirmwareDir;
    private javax.swing.JLabel lblFont;
    private javax.swing.JLabel lblHostname;
    private javax.swing.JLabel lblLanguage;
    private javax.swing.JLabel lblStatusDir;
    private javax.swing.JLabel lblToolbarButtonText;
    private javax.swing.JLabel lblUser;
    private javax.swing.JTextField tfConfigDir;
    private javax.swing.JTextField tfFirmwareDir;
    private javax.swing.JTextField tfHostname;
    private javax.swing.JTextField tfStatusDir;
    private javax.swing.JTextField tfUser;
    // End of variables declaration//GEN-END:variables
    private JLabel lblTheme;
    private JComboBox cmbTheme;
}
