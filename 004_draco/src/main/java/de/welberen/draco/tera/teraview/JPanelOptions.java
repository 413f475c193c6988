/*
 * Options panel with one tab holding two checkboxes, for toolbar visibility and the operator
 * console. The constructor builds the widgets and then loadOptions fills them from the "default.*"
 * system properties; item listeners only mark what changed. apply writes both values back to the
 * system properties, saves them encrypted to defaults.ini, shows or hides the toolbar through the
 * registered toolbar action, and shows a restart notice once the operator console setting has
 * changed.
 */
package de.welberen.draco.tera.teraview;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.actions.ToolbarAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class JPanelOptions extends JPanel {

    private static final Logger LOG = Logger.getLogger(JPanelOptions.class.getName());
    /**
     * Suffix of the system property "default.toolbar", which MainWindow.initComponents also reads.
     */
    protected static final String TOOLBAR = "toolbar";
    /**
     * "1" means the toolbar is shown; apply writes "1" or "0".
     */
    public static final String DEFAULT_TOOLBAR = "1";
    public static final String OPERATOR_CONSOLE = "operatorConsole";
    private static final boolean DEFAULT_OPERATOR_CONSOLE = false;
    private final JCheckBox chkToolbar;
    private final JLabel lblToolbar;
    /**
     * The listeners are attached before loadOptions runs, so a setSelected there that changes the
     * checkbox state also sets this flag.
     */
    private boolean toolbarChanged = false;
    private final JCheckBox chkOperatorConsole;
    private final JLabel lblOperatorConsole;
    private boolean operatorConsoleChanged = false;
    /**
     * Only ever set to true, so once the operator console setting changes, every later apply shows
     * the restart message again.
     */
    private boolean requiresRestart = false;

    public JPanelOptions() {
        super(new BorderLayout());
        // start gui editor code
        JTabbedPane tabbedPane = new JTabbedPane();
        JPanel miscPanel = new JPanel();
        miscPanel.setName("miscPanel");
        miscPanel.setLayout(new AbsoluteLayout());

        lblToolbar = new JLabel();
        lblToolbar.setText(Bundle.JPanelOptions_misc_toolbar());
        lblToolbar.setName("lblToolbar");
        // A width and height of -1 in AbsoluteConstraints keep the component's preferred size.
        miscPanel.add(lblToolbar, new AbsoluteConstraints(10, 20, -1, -1));

        chkToolbar = new JCheckBox();
        chkToolbar.setBorder(null);
        chkToolbar.setName("chkToolbar");
        miscPanel.add(chkToolbar, new AbsoluteConstraints(177, 17, 63, -1));
        chkToolbar.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                toolbarChanged = true;
            }
        });

        lblOperatorConsole = new JLabel();
        lblOperatorConsole.setText(Bundle.JPanelOptions_misc_operatorConsole());
        lblOperatorConsole.setName("lblOperatorConsole");
        miscPanel.add(lblOperatorConsole, new AbsoluteConstraints(10, 55, -1, -1));

        chkOperatorConsole = new JCheckBox();
        chkOperatorConsole.setBorder(null);
        chkOperatorConsole.setName("chkOperatorConsole");
        miscPanel.add(chkOperatorConsole, new AbsoluteConstraints(177, 50, 63, -1));
        chkOperatorConsole.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                operatorConsoleChanged = true;
            }
        });

        tabbedPane.add(Bundle.JPanelOptions_misc_title(), miscPanel);

        add(tabbedPane, BorderLayout.CENTER);

        // end gui editor code
        this.setPreferredSize(new Dimension(340, 200));

        // Runs last, after both checkboxes and their listeners exist.
        loadOptions();
    }

    /**
     * Lists the property names that apply saves to the file; each is read as "default." plus the
     * name.
     */
    protected List<String> getProperties() {
        return Arrays.asList(TOOLBAR, OPERATOR_CONSOLE);
    }

    protected void loadOptions() {
        String toolbar = System.getProperty("default." + TOOLBAR);
        // An empty, missing or non-integer value falls back to "1"; an integer other than "1",
        // such as "0" or "2", leaves the box unchecked.
        if (toolbar == null || toolbar.isEmpty()) {
            toolbar = DEFAULT_TOOLBAR;
        } else {
            try {
                Integer.parseInt(toolbar);
            } catch (NumberFormatException ex) {
                toolbar = DEFAULT_TOOLBAR;
            }
        }
        chkToolbar.setSelected(toolbar.equals(DEFAULT_TOOLBAR));

        String controlConnect = System.getProperty("default." + OPERATOR_CONSOLE);
        boolean enabled = DEFAULT_OPERATOR_CONSOLE;
        if (controlConnect == null || controlConnect.isEmpty()) {
            enabled = DEFAULT_OPERATOR_CONSOLE;
        } else {
            try {
                // Boolean.parseBoolean yields true only for "true" in any case, so a value like
                // "yes" gives false.
                enabled = Boolean.parseBoolean(controlConnect);
            } catch (NumberFormatException ex) {
                enabled = DEFAULT_OPERATOR_CONSOLE;
            }
        }
        chkOperatorConsole.setSelected(enabled);
    }

    public void apply() {
        // toolbar
        if (toolbarChanged) {
            // The toolbar change runs later on the event dispatch thread and reads the checkbox
            // state when it runs; it only acts if "action.toolbar" is a ToolbarAction.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Action action = ActionManager.getInstance().getAction("action.toolbar");
                    if (action instanceof ToolbarAction) {
                        ((ToolbarAction) action).setToolbarVisible(chkToolbar.isSelected());
                        action.actionPerformed(null);
                    }
                }
            });
            // The flag is cleared right away, before the queued task has run.
            toolbarChanged = false;
        }
        // Written on every apply, whether or not the box changed.
        System.setProperty("default." + TOOLBAR, chkToolbar.isSelected() ? "1" : "0");

        // controlConnect
        if (operatorConsoleChanged) {
            requiresRestart = true;
            operatorConsoleChanged = false;
        }
        System.setProperty("default." + OPERATOR_CONSOLE, String.valueOf(chkOperatorConsole.isSelected()));
        // Each property with a non-empty value becomes a "name=value" line, e.g. "toolbar=1" and
        // "operatorConsole=false".
        List<String> lines = new ArrayList<>();
        for (String property : getProperties()) {
            String value = System.getProperty("default." + property);
            if (value != null && !value.isEmpty()) {
                lines.add(MessageFormat.format("{0}={1}", property, value));
            }
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File("defaults.ini"));
            for (final String line : lines) {
                os.write(line.getBytes());
                // Each line ends with CR LF.
                os.write('\r');
                os.write('\n');
            }
            // encrypt the file
            byte[] key = {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };
            // The whole buffered text is encrypted in one call and the result is written to the
            // file in one write.
            final byte[] data = SecureReadWriter.encrypt(key, os);
            fos.write(data);
        } catch (IOException ex) {
            // Each failure is only logged; apply carries on, and the restart notice can still
            // appear.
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
            // The two streams are closed in separate try blocks, so a failure closing one does not
            // skip the other.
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
        if (requiresRestart) {
            // Shown on top of the main frame as an information dialog.
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelOptions_restart_message(), Bundle.JPanelOptions_restart_title(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

}
