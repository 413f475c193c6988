/*
 * Wizard step that edits a HID switch's screen arrangement and layout mode, and moves them between
 * the on-screen ConfigurationPanel and a CONFIG.TXT text file. createComponent must run before
 * readSettings. readSettings stores the WizardDescriptor and the drive path from the
 * "SearchWizardPanel.drive" property, checks the firmware files on that drive, then loads the
 * drive's CONFIG.TXT. Loading parses the file as Properties into cfgPanel and the mode combo box;
 * saving writes the panel's screens and layout back as SCREENn and MODE lines. Status texts are
 * posted on the descriptor, and a shared Timer clears the error message five seconds later.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.tera.common.hidswitch.Constants;
import de.welberen.draco.tera.common.hidswitch.DeviceType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MscConfigWizardPanel extends AbstractWizardPanel.Active<Component> {

    private static final Logger LOG = Logger.getLogger(MscConfigWizardPanel.class.getName());
    /**
     * Root directory of the HID switch drive, set by readSettings and joined with CONFIG.TXT for
     * the device load and save.
     */
    private String drive;
    private ComponentPanel<ComboBox> cpMode;
    private ConfigurationPanel cfgPanel;
    /**
     * Descriptor of the running wizard, null until readSettings; showMessage checks for that,
     * while the load, save and reset paths use it directly.
     */
    private WizardDescriptor data;
    /**
     * One Timer serves every message reset, so tasks from repeated loads and saves run one after
     * another on its single background thread.
     */
    private final Timer timer = new Timer();
    private JPanel mainPanel = null;
    /**
     * False when some firmware file on the drive is older than version 13; reset to true on each
     * readSettings call and checked before writing to the device.
     */
    private boolean mscConfigSupported = true;

    @Override
    public String getName() {
        return NbBundle.getMessage(MscConfigWizardPanel.class, "MscConfigWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        mainPanel = new JPanel(new BorderLayout());
        JPanel selectionPanel = new JPanel(new HorizontalLayout(0));
        selectionPanel.add(cpMode = ComponentFactory.createComboBoxComponent(getBundle(), "MscConfigWizardPanel.mode", 100, 120));
        JLabel spacerLabel = new JLabel();
        spacerLabel.setPreferredSize(new Dimension(190, 1));
        selectionPanel.add(spacerLabel);
        JPanel openSavePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        openSavePanel.add(new JLabel(Bundle.MscConfigWizardPanel_configuration()));
        openSavePanel.add(new JButton(new OpenAction(this)));
        openSavePanel.add(new JButton(new SaveAction(this, CONFIG_TXT)));
        selectionPanel.add(openSavePanel);
        cpMode.setInfoVisible(false);
        // Every MscLayout constant becomes a combo entry, displayed through the Nameable name
        // transformer set on the renderer below.
        List<MscLayout> types = new ArrayList<>(Arrays.asList(MscLayout.values()));
        cpMode.getComponent().setModel(new DefaultComboBoxModel<>(types.toArray(new MscLayout[types.size()])));
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpMode.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpMode.getComponent().setRenderer(renderer);
        // Each selection change, including the setSelectedItem call in loadConfigImpl, pushes the
        // chosen layout into cfgPanel.
        cpMode.getComponent().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cfgPanel.setMscLayout((MscLayout) cpMode.getComponent().getSelectedItem());
            }
        });
        mainPanel.add(selectionPanel, BorderLayout.NORTH);
        cfgPanel = new ConfigurationPanel();
        mainPanel.add(cfgPanel, BorderLayout.CENTER);
        return mainPanel;
    }
    /**
     * 5000 ms pass before MessageResetTask clears the error text; MAX_COLUMN is the last grid
     * column a screen may start in and still be saved with its position.
     */
    private static final int MESSAGE_RESET_TIME = 5000;
    private static final int MAX_COLUMN = 8;
    private static final String CONFIG_TXT = "CONFIG.TXT";
    private static final String SCREEN = "SCREEN";
    private static final String MODE = "MODE";
    private static final String LINE_SEPARATOR = "\r\n";

    /**
     * Reads CONFIG.TXT from the drive. A missing file gives an info note rather than an error, and
     * unreadable or malformed content, such as non-numeric values or fewer than four numbers in a
     * SCREEN entry, gives the load-failed error. The success note appears only for a file with
     * both MODE and SCREEN keys.
     */
    public void loadConfigFromHidSwitch() {
        try {
            if (loadConfigImpl(Paths.get(drive, CONFIG_TXT))) {
                data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.MscConfigWizardPanel_load_success());
                startResetTimer();
            }
        } catch (NoSuchFileException ex) {
            data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.MscConfigWizardPanel_load_no_file());
            LOG.log(Level.SEVERE, null, ex);
            startResetTimer();
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, Bundle.MscConfigWizardPanel_load_failed());
            LOG.log(Level.SEVERE, null, ex);
            startResetTimer();
        }
    }

    /**
     * Loads a file chosen through OpenAction. Unlike the device load, a file lacking MODE or every
     * SCREEN entry reports open-failed, and the reset timer starts in every case.
     */
    public void loadConfig(Path path) {
        try {
            if (loadConfigImpl(path)) {
                data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.MscConfigWizardPanel_open_success(path.toString()));
            } else {
                data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, Bundle.MscConfigWizardPanel_open_failed(path.toString()));
            }
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, Bundle.MscConfigWizardPanel_open_failed(path.toString()));
            LOG.log(Level.SEVERE, null, ex);
        }
        startResetTimer();
    }

    /**
     * Returns true only when the file has a MODE key and at least one SCREEN key. Each key is
     * applied to the panel as soon as it is read, so a false result or an exception can still
     * leave the panel partly updated.
     */
    public boolean loadConfigImpl(Path path) throws IOException {
        boolean hasMode = false;
        boolean hasScreens = false;
        Properties prop = new Properties();
        try (InputStream inputStream = Files.newInputStream(path)) {
            prop.load(inputStream);
        }
        // MODE holds the layout id as a number; the layout goes to cfgPanel first, then the combo
        // is set to show the same value.
        if (prop.containsKey(MODE)) {
            String value = prop.getProperty(MODE);
            MscLayout layout = MscLayout.valueOf(Integer.valueOf(value.trim()));
            cfgPanel.setMscLayout(layout);
            cpMode.getComponent().setSelectedItem(layout);
            hasMode = true;
        }
        // Properties gives no key order, which does not matter here because each SCREEN entry only
        // touches the screens whose id it matches.
        for (Map.Entry<Object, Object> entry : prop.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (key.startsWith(SCREEN)) {
                for (Screen screen : cfgPanel.getScreens()) {
                    // A screen matches when the key contains its id plus one, so the screen with
                    // id 0 takes the entry SCREEN1.
                    if (key.contains(String.valueOf(screen.getId() + 1))) {
                        // values are grid units of 48 pixels; all zeros means the screen is docked
                        String[] values = value.split(",");
                        // Fields are y, x, height, width; for example SCREEN1=1,2,3,4 gives y 48,
                        // x 96, height 144 and width 192 pixels.
                        int y = Integer.valueOf(values[0]);
                        int x = Integer.valueOf(values[1]);
                        int height = Integer.valueOf(values[2]);
                        int width = Integer.valueOf(values[3]);
                        if (x == 0 && y == 0 && height == 0 && width == 0) {
                            cfgPanel.calculateDockingPosition(screen);
                        } else {
                            screen.setY(y * 48);
                            screen.setX(x * 48);
                            screen.setHeight(height * 48);
                            screen.setWidth(width * 48);
                        }
                    }
                }
                hasScreens = true;
            }
        }
        return hasMode && hasScreens;
    }

    /**
     * Writes nothing when the firmware was found too old; otherwise overwrites CONFIG.TXT on the
     * drive and lets IOException reach the caller.
     */
    public void saveConfigToHidSwitch() throws IOException {
        if (mscConfigSupported) {
            saveConfigImpl(Paths.get(drive, CONFIG_TXT));
        }
    }

    /**
     * Saves to a file chosen through SaveAction and posts the outcome; the clearing task is
     * scheduled the same way startResetTimer does it.
     */
    public void saveConfig(Path path) {
        try {
            saveConfigImpl(path);
            data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.MscConfigWizardPanel_save_success(path.toString()));
        } catch (IOException ex) {
            data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.MscConfigWizardPanel_save_failed(path.toString()));
            LOG.log(Level.SEVERE, null, ex);
        }
        timer.schedule(new MessageResetTask(), MESSAGE_RESET_TIME);
    }

    /**
     * Produces a #CFG header, one SCREENn line per screen and a closing MODE line with the layout
     * id, each ending in CRLF.
     */
    public void saveConfigImpl(Path path) throws IOException {
        List<String> cfgTextContent = new ArrayList<>();
        cfgTextContent.add(MessageFormat.format("#CFG{0}", LINE_SEPARATOR));
        int x,
                y,
                width,
                height;
        for (Screen screen : cfgPanel.getScreens()) {
            // The cast applies before the division, and integer division drops remainders. For
            // example, x 100, y 50, width 200 and height 150 give 2, 1, 4, 3, and the line
            // SCREEN1=1,2,3,4 for id 0.
            x = (int) screen.getX() / 48;
            y = (int) screen.getY() / 48;
            width = (int) screen.getWidth() / 48;
            height = (int) screen.getHeight() / 48;
            // screens outside the grid are written as docked
            if (x > MAX_COLUMN) {
                x = 0;
                y = 0;
                width = 0;
                height = 0;
            }
            // The field order y, x, height, width matches what loadConfigImpl reads back.
            cfgTextContent.add(MessageFormat.format("{0}{1}={2},{3},{4},{5}{6}", SCREEN, screen.getId() + 1, y, x, height, width, LINE_SEPARATOR));
        }
        cfgTextContent.add(MessageFormat.format("{0}={1}{2}", MODE, cfgPanel.getMscLayout().getId(), LINE_SEPARATOR));
        // newBufferedWriter creates or truncates the file; ISO-8859-1 and the CRLF carried in each
        // line fix the exact bytes written.
        try (Writer out = Files.newBufferedWriter(path, StandardCharsets.ISO_8859_1)) {
            for (String cfgText : cfgTextContent) {
                out.write(cfgText);
            }
            out.flush();
        }
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        this.data = data;
        mscConfigSupported = true;
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        File path = new File(drive);
        boolean isUSwitch8 = false;
        File[] files = path.listFiles();
        for (File file : files) {
            String searchFileName = file.getName();
            if (searchFileName.startsWith("FW_")) {
                // The text after FW_ is parsed as a number. FW_12 marks the firmware as too old,
                // while FW_15 is renamed to FW so the set lookups below test the name FW instead
                // of the versioned name.
                int version = Integer.valueOf(searchFileName.substring(3));
                if (version < 13) {
                    mscConfigSupported = false;
                } else {
                    searchFileName = "FW";
                }
            }
            // USWITCH8 only if some file belongs to the 8-port set but not the 4-port set; the
            // scan continues so every firmware file is checked.
            if (!Constants.USWITCH_4_FILES.contains(searchFileName) && Constants.USWITCH_8_FILES.contains(searchFileName)) {
                isUSwitch8 = true;
            }
        }
        if (mscConfigSupported) {
            // Components are enabled explicitly because an earlier pass through the else branch
            // may have disabled them.
            ComponentUtility.enableComponentsRecursive(mainPanel, true);
            cfgPanel.setType(isUSwitch8 ? DeviceType.USWITCH8 : DeviceType.USWITCH4);
            loadConfigFromHidSwitch();
        } else {
            data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, Bundle.MscConfigWizardPanel_firmware());
            ComponentUtility.enableComponentsRecursive(mainPanel, false);
        }
    }

    /**
     * Posts an info text for other classes; ignored until readSettings has supplied a descriptor.
     */
    public void showMessage(String message) {
        if (data != null) {
            data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, message);
        }
    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(MscConfigWizardPanel.class));
    }

    private void startResetTimer() {
        timer.schedule(new MessageResetTask(), MESSAGE_RESET_TIME);
    }

    /**
     * Runs on the Timer thread, not the Swing thread, and sets only the error message property to
     * null.
     */
    private class MessageResetTask extends TimerTask {

        @Override
        public void run() {
            data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, null);
        }

    }
}
