/*
 * Builds a three-tab Swing options panel for connection defaults (host, user, three directories),
 * display settings (font size, toolbar button text) and a character set, and moves those values
 * between JVM system properties and a defaults.cfg file. The constructor builds the widgets and
 * lets subclasses add their own. It then fills every control from the "default."-prefixed system
 * properties, and only after that attaches listeners, so the initial fill marks nothing as
 * changed. apply() queues font and toolbar changes on the event thread, writes each value under
 * both "default." and "current." prefixes, and rewrites defaults.cfg from the keys getProperties()
 * lists. Directory buttons open a chooser through getDirectory(), which remembers the last folder
 * picked.
 */
package de.welberen.draco.components.miscpanels;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.actions.FontAction;
import de.welberen.draco.components.actions.ToolbarAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public class JPanelOptions extends javax.swing.JPanel {

    /**
     * Bare property keys. This panel reads and writes them with a "default." or "current." prefix,
     * and uses them unprefixed as the key part of each defaults.cfg line.
     */
    protected static final String HOSTNAME = "hostname";
    protected static final String USER = "user";
    protected static final String SYS = "sys.dir";
    protected static final String UPD = "upd.dir";
    protected static final String DFW = "dfw.dir";
    protected static final String FONTSIZE = "fontsize";
    protected static final String CHARSET = "charset";
    protected static final String TOOLBARBUTTONTEXT = "toolbarbuttontext";
    /**
     * Stored toolbar flag meaning the button text is shown. loadOptions falls back to it when the
     * stored value is missing, empty or not an integer.
     */
    public static final String DEFAULT_TOOLBARBUTTONTEXT = "1";

    /**
     * Character sets offered in the charset combo box. The combo holds the constants themselves
     * and its renderer shows the display name. The stored property value is the charset name from
     * getName(), not the enum constant name.
     */
    public enum CharSet {
        DEFAULT("windows-1252","Default"),
        RUSSIAN("windows-1251","Russian");

        private String name;
        private String displayName;

        CharSet(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Returns the charset identifier that is stored in the properties, for example
         * "windows-1251" for RUSSIAN. The inherited name() would give "RUSSIAN" instead.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Folder last picked in getDirectory. It is null until a selection is approved, and it becomes
     * the chooser's start folder when the field's own path is not an existing directory.
     */
    private File lastSelectedDirectory;
    /**
     * Set by the combo and checkbox listeners and cleared by apply(). They decide whether apply()
     * re-runs the font and toolbar actions.
     */
    private boolean fontSizeChanged = false;
    private boolean toolbarButtonTextChanged = false;

    /**
     * Creates new form JPanelOptions
     */
    public JPanelOptions() {
        initComponents();
        // Runs before loadOptions, so anything a subclass adds already exists when loadOptions,
        // which subclasses may override, fills the controls.
        addComponents();

        // The model selects its first item, DEFAULT, on construction, so the charset combo has a
        // selection even when no stored charset matches.
        cmbCharset.setModel(new DefaultComboBoxModel<>(CharSet.values()));
        cmbCharset.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // value.toString() is the enum constant name, since CharSet does not override
                // toString, so valueOf maps it back to the constant. For example, RUSSIAN is drawn
                // as "Russian".
                return super.getListCellRendererComponent(list, CharSet.valueOf(value.toString()).getDisplayName(), index, isSelected, cellHasFocus);
            }
        });

        // Index 0 is NORMAL and index 1 is LARGE. apply() relies on this order when it chooses
        // which font action to run.
        cmbFont.setModel(new DefaultComboBoxModel<>(new String[]{FontAction.FontSize.NORMAL.getName(), FontAction.FontSize.LARGE.getName()}));

        // Must run before the listeners below are attached. setSelectedItem on the font combo and
        // setSelected on the checkbox fire events, and with the listeners present the flags would
        // report changes the user never made.
        loadOptions();

        btnConfigDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Replaces the field text with the chosen folder. If the chooser is cancelled, the
                // same text is written back.
                tfConfigDir.setText(getDirectory(tfConfigDir.getText()));
            }
        });

        btnFirmwareDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tfFirmwareDir.setText(getDirectory(tfFirmwareDir.getText()));
            }
        });

        btnStatusDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tfStatusDir.setText(getDirectory(tfStatusDir.getText()));
            }
        });

        cmbFont.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Any action on the combo, even reselecting the current size, marks the font as
                // changed.
                fontSizeChanged = true;
            }
        });

        chkToolbarButtonText.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Fires on each toggle, so checking and then unchecking again still leaves the
                // flag set.
                toolbarButtonTextChanged = true;
            }
        });

        ImageIcon serviceIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_service.png", false);
        
        // Replaces the headers of the first two tabs with icon labels. The third tab, holding the
        // charset controls, keeps the plain title set in initComponents.
        addTabbedComponent(serviceIcon, Bundle.JPanelOptions_defaults(), 0);
        addTabbedComponent(null, Bundle.JPanelOptions_misc(), 1);
                
        setPreferredSize(new Dimension(460, 275));
    }

    /**
     * Keys written to defaults.cfg by apply(), in this order. A key whose "default." property is
     * unset is skipped. Subclasses can override this to save more keys.
     */
    protected List<String> getProperties() {
        return Arrays.asList(HOSTNAME, USER, SYS, UPD, DFW, FONTSIZE, TOOLBARBUTTONTEXT, CHARSET);
    }

    /**
     * Hook called from the constructor after initComponents and before loadOptions. The base
     * version adds nothing.
     */
    protected void addComponents() {
        // to be overwritten by sub-classes
    }

    /**
     * Exposes the first tab panel, which uses absolute positioning, so subclasses can place extra
     * components on it.
     */
    protected JPanel getSettingsPanel() {
        return jPanel1;
    }

    protected JPanel getMiscPanel() {
        return jPanel2;
    }

    /**
     * Opens a chooser to select a directory, starting at the given path.
     *
     * @return the selected directory, or the given path if nothing was selected
     */
    protected String getDirectory(final String defaultDirectoryPath) {
        final JFileChooser fc = new JFileChooser();

        // Files stay selectable too. When a file is picked, its containing folder is returned
        // below.
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new FileNameExtensionFilter(Bundle.JPanelOptions_directory_filter_allfiles(), "*.*"));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());

        // If the field does not name an existing directory (for example empty or mistyped), the
        // chooser starts at the last folder picked instead. With no earlier pick, it is given the
        // path as typed.
        File defaultDirectory = new File(defaultDirectoryPath);
        if (!defaultDirectory.isDirectory() && lastSelectedDirectory != null) {
            defaultDirectory = lastSelectedDirectory;
        }
        fc.setCurrentDirectory(defaultDirectory);

        // pop-up
        int state;
        // The shared DialogQueue lock is held for the whole time the modal chooser is open. It is
        // released in finally even if showDialog throws, so other code that takes the same lock
        // waits until this dialog closes.
        final Lock lock = DialogQueue.getInstance().getLock();

        lock.lock();
        try {
            state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelOptions_directory_select());
        } finally {
            lock.unlock();
        }

        String directory = defaultDirectoryPath;
        // Cancel, close or error leave the caller's path unchanged, so the text field keeps its
        // value. For example, picking /data/fw returns /data/fw, while picking the file
        // /data/fw/img.bin returns the chooser's current folder, /data/fw.
        if (JFileChooser.APPROVE_OPTION == state) {
            // a directory may be selected
            if (fc.getSelectedFile().isDirectory()) {
                this.lastSelectedDirectory = fc.getSelectedFile();
                directory = lastSelectedDirectory.getAbsolutePath();
            }
            // a file may be selected
            else {
                this.lastSelectedDirectory = fc.getCurrentDirectory();
                directory = lastSelectedDirectory.getAbsolutePath();
            }
        }
        return directory;
    }

    /**
     * Fills every control from the "default." system properties. Missing host, user or directory
     * properties reach setText as null. A missing font size leaves the combo on NORMAL, its first
     * item.
     */
    protected void loadOptions() {
        this.tfHostname.setText(System.getProperty("default." + HOSTNAME));
        this.tfUser.setText(System.getProperty("default." + USER));
        this.tfConfigDir.setText(System.getProperty("default." + SYS));
        this.tfFirmwareDir.setText(System.getProperty("default." + UPD));
        this.tfStatusDir.setText(System.getProperty("default." + DFW));
        String fontSize = System.getProperty("default." + FONTSIZE);
        if (fontSize != null) {
            this.cmbFont.setSelectedItem(fontSize);
        }
        // Only "1" checks the box. "0" and "2" both parse and leave it unchecked, while a missing,
        // empty or non-numeric value falls back to "1" and checks it.
        String toolbar = System.getProperty("default." + TOOLBARBUTTONTEXT);
        if (toolbar == null || toolbar.isEmpty()) {
            toolbar = DEFAULT_TOOLBARBUTTONTEXT;
        } else {
            try {
                Integer.parseInt(toolbar);
            } catch (NumberFormatException ex) {
                toolbar = DEFAULT_TOOLBARBUTTONTEXT;
            }
        }
        this.chkToolbarButtonText.setSelected(toolbar.equals("1"));
        String charsetType = System.getProperty("default." + CHARSET);
        if (charsetType != null) {
            // Matched against the charset name, so "windows-1251" selects RUSSIAN. An unknown name
            // leaves the combo on its current selection.
            for (CharSet charSet : CharSet.values()) {
                if (charSet.getName().equals(charsetType)) {
                    this.cmbCharset.setSelectedItem(charSet);
                }
            }
        }
    }

    /**
     * Commits the panel. It queues any font and toolbar update on the event thread, stores every
     * value under both prefixes, and rewrites defaults.cfg from the default values.
     */
    public void apply() {
        if (fontSizeChanged) {
            // The runnable reads the combo when it runs, not when it is queued. The flag is
            // cleared right away, so a second apply() without new edits queues nothing.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (cmbFont.getSelectedIndex() == 0) {
                        Action action = ActionManager.getInstance().getAction("action.font.normal");
                        action.actionPerformed(null);
                    } else {
                        Action action = ActionManager.getInstance().getAction("action.font.large");
                        action.actionPerformed(null);
                    }
                }
            });
            fontSizeChanged = false;
        }
        if (toolbarButtonTextChanged) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Action action = ActionManager.getInstance().getAction("action.toolbar");
                    // The toolbar update happens only if the registered action is a ToolbarAction.
                    // Otherwise the change is dropped, though the flag is still cleared and the
                    // property still saved.
                    if (action instanceof ToolbarAction) {
                        ((ToolbarAction) action).setToolbarButtonTextVisible(chkToolbarButtonText.isSelected());
                        action.actionPerformed(null);
                    }
                }
            });
            toolbarButtonTextChanged = false;
        }
        // The default values are written before defaults.cfg is built below, so the file reflects
        // what was just applied.
        System.setProperty("default." + HOSTNAME, this.tfHostname.getText());
        System.setProperty("default." + USER, this.tfUser.getText());
        System.setProperty("default." + SYS, this.tfConfigDir.getText());
        System.setProperty("default." + UPD, this.tfFirmwareDir.getText());
        System.setProperty("default." + DFW, this.tfStatusDir.getText());
        // Font size is stored as its name string, which loadOptions later passes straight to
        // setSelectedItem.
        System.setProperty("default." + FONTSIZE, this.cmbFont.getSelectedItem().toString());
        System.setProperty("default." + TOOLBARBUTTONTEXT, this.chkToolbarButtonText.isSelected() ? "1" : "0");
        System.setProperty("default." + CHARSET, ((CharSet) this.cmbCharset.getSelectedItem()).getName().toString());
        
        // The same values are mirrored under the "current." prefix. Only the "default." ones go
        // into defaults.cfg.
        System.setProperty("current." + HOSTNAME, this.tfHostname.getText());
        System.setProperty("current." + USER, this.tfUser.getText());
        System.setProperty("current." + SYS, this.tfConfigDir.getText());
        System.setProperty("current." + UPD, this.tfFirmwareDir.getText());
        System.setProperty("current." + DFW, this.tfStatusDir.getText());
        System.setProperty("current." + FONTSIZE, this.cmbFont.getSelectedItem().toString());
        System.setProperty("current." + TOOLBARBUTTONTEXT, this.chkToolbarButtonText.isSelected() ? "1" : "0");
        System.setProperty("current." + CHARSET, ((CharSet) this.cmbCharset.getSelectedItem()).getName().toString());

        // A relative path, so the file lands in the process working directory and is overwritten
        // on every apply().
        File f = new File("defaults.cfg");
        List<String> lines = new ArrayList<>();
        for (String property : getProperties()) {
            String value = System.getProperty("default." + property);
            if (value != null) {
                // Produces lines such as "hostname=myhost" or "charset=windows-1252", with values
                // written as they are, without escaping.
                lines.add(MessageFormat.format("{0}={1}", property, value));
            }
        }
        PrintWriter w = null;
        try {
            w = new PrintWriter(f);
            for (String line : lines) {
                w.println(line);
            }
            w.flush();
        } catch (IOException ioe) {
            Exceptions.printStackTrace(ioe);
        } finally {
            if (null != w) {
                w.close();
            }
        }
    }

    /**
     * Swaps the header of the tab at index for a label with the icon left of the text; a null icon
     * gives a text-only header. The index must already exist in the tabbed pane.
     */
    protected void addTabbedComponent(final Icon icon, final String text, final int index) {
        final JLabel lbl = new JLabel(text);
        
        lbl.setIcon(icon);
        lbl.setIconTextGap(5);
        lbl.setHorizontalTextPosition(SwingConstants.RIGHT);
        
        jTabbedPane1.setTabComponentAt(index, lbl);
    }

    /**
     * Returns the three-tab pane holding the settings, misc and charset panels.
     */
    public JTabbedPane getTabbedPane() {
        return this.jTabbedPane1;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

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
        jPanel2 = new javax.swing.JPanel();
        lblFont = new javax.swing.JLabel();
        cmbFont = new javax.swing.JComboBox<>();
        chkToolbarButtonText = new javax.swing.JCheckBox();
        lblToolbarButtonText = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        lblCharset = new javax.swing.JLabel();
        cmbCharset = new javax.swing.JComboBox<>();
        lblCharsetInfo = new javax.swing.JLabel();

        setName("Form"); // NOI18N

        jTabbedPane1.setName(""); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        // AbsoluteLayout places each control at the fixed x and y given in its constraints. A
        // width or height of -1 means the component's preferred size.
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblHostname.setText("IP / Hostname");
        lblHostname.setName(""); // NOI18N
        lblHostname.setRequestFocusEnabled(false);
        jPanel1.add(lblHostname, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));

        tfHostname.setName(""); // NOI18N
        jPanel1.add(tfHostname, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 17, 350, -1));

        lblUser.setText("User");
        lblUser.setName(""); // NOI18N
        jPanel1.add(lblUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 54, 137, -1));

        tfUser.setName(""); // NOI18N
        jPanel1.add(tfUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 51, 350, -1));

        lblConfigDir.setText("Configuration Directory");
        lblConfigDir.setInheritsPopupMenu(false);
        lblConfigDir.setName(""); // NOI18N
        jPanel1.add(lblConfigDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 88, 160, -1));

        tfConfigDir.setName(""); // NOI18N
        jPanel1.add(tfConfigDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 85, 350, -1));

        lblFirmwareDir.setText("Firmware Directory");
        lblFirmwareDir.setName(""); // NOI18N
        jPanel1.add(lblFirmwareDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 122, 160, -1));

        tfFirmwareDir.setName(""); // NOI18N
        jPanel1.add(tfFirmwareDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 119, 350, -1));

        lblStatusDir.setText("Status Directory");
        lblStatusDir.setName(""); // NOI18N
        jPanel1.add(lblStatusDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 155, 137, -1));

        btnConfigDir.setText("... ");
        btnConfigDir.setName(""); // NOI18N
        jPanel1.add(btnConfigDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(526, 84, -1, -1));

        tfStatusDir.setName(""); // NOI18N
        jPanel1.add(tfStatusDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 153, 350, -1));

        btnStatusDir.setText("... ");
        btnStatusDir.setName(""); // NOI18N
        jPanel1.add(btnStatusDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(526, 152, -1, -1));

        btnFirmwareDir.setText("... ");
        btnFirmwareDir.setName("btnFirmwareDir"); // NOI18N
        jPanel1.add(btnFirmwareDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(526, 118, -1, -1));

        // Tabs are added in the order settings, misc, charset. This gives the indices 0, 1 and 2
        // that the constructor's addTabbedComponent calls rely on.
        jTabbedPane1.addTab(org.openide.util.NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel1.TabConstraints.tabTitle"), jPanel1); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblFont.setText("Font Size");
        lblFont.setName(""); // NOI18N
        lblFont.setRequestFocusEnabled(false);
        jPanel2.add(lblFont, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));

        cmbFont.setName("cmbFont"); // NOI18N
        jPanel2.add(cmbFont, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 17, 150, -1));

        chkToolbarButtonText.setBorder(null);
        chkToolbarButtonText.setName("chkToolbarButtonText"); // NOI18N
        jPanel2.add(chkToolbarButtonText, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 48, 63, -1));

        lblToolbarButtonText.setText("Show Toolbar Button Text");
        lblToolbarButtonText.setName("lblToolbarButtonText"); // NOI18N
        jPanel2.add(lblToolbarButtonText, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 48, -1, -1));

        jTabbedPane1.addTab(org.openide.util.NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        jPanel3.setName("jPanel3"); // NOI18N

        lblCharset.setText(org.openide.util.NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.lblCharset.text")); // NOI18N
        lblCharset.setName("lblCharset"); // NOI18N

        cmbCharset.setName("cmbCharset"); // NOI18N

        lblCharsetInfo.setText(org.openide.util.NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.lblCharsetInfo.text")); // NOI18N
        lblCharsetInfo.setName("lblCharsetInfo"); // NOI18N

        // The charset tab uses GroupLayout rather than absolute positions. The label and combo
        // share a baseline row, with the info label below them.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(lblCharset, javax.swing.GroupLayout.PREFERRED_SIZE, 161, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbCharset, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(lblCharsetInfo))
                .addContainerGap(370, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblCharset)
                    .addComponent(cmbCharset, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblCharsetInfo)
                .addContainerGap(173, Short.MAX_VALUE))
        );

        lblCharset.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.lblCharset.text")); // NOI18N
        lblCharsetInfo.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.lblCharsetInfo.text")); // NOI18N

        jTabbedPane1.addTab(org.openide.util.NbBundle.getMessage(JPanelOptions.class, "JPanelOptions.jPanel3.TabConstraints.tabTitle"), jPanel3); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.Alignment.TRAILING)
        );
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JButton btnConfigDir;
    private javax.swing.JButton btnFirmwareDir;
    private javax.swing.JButton btnStatusDir;
    private javax.swing.JCheckBox chkToolbarButtonText;
    /**
     * A raw combo that holds CharSet constants, which the renderer and apply() cast or map back.
     */
    private javax.swing.JComboBox cmbCharset;
    /**
     * Holds the FontSize name strings set in the constructor, in the order NORMAL then LARGE.
     */
    private javax.swing.JComboBox<String> cmbFont;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JLabel lblCharset;
    private javax.swing.JLabel lblCharsetInfo;
    private javax.swing.JLabel lblConfigDir;
    private javax.swing.JLabel lblFirmwareDir;
    private javax.swing.JLabel lblFont;
    private javax.swing.JLabel lblHostname;
    private javax.swing.JLabel lblStatusDir;
    private javax.swing.JLabel lblToolbarButtonText;
    private javax.swing.JLabel lblUser;
    private javax.swing.JTextField tfConfigDir;
    private javax.swing.JTextField tfFirmwareDir;
    private javax.swing.JTextField tfHostname;
    private javax.swing.JTextField tfStatusDir;
    private javax.swing.JTextField tfUser;
    // End of variables declaration                   

}
