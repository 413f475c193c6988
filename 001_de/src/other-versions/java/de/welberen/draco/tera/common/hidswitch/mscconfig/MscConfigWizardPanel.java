/*
 * Wizard page for editing a multi-screen layout, made of a mode combo box, open and save buttons,
 * and a configuration panel of screens. readSettings takes the drive chosen on the previous page
 * and checks the firmware file names there. This decides whether editing is supported and which
 * device type applies, and it then loads CONFIG.TXT from that drive. Files hold key=value lines:
 * SCREENn=y,x,height,width in grid units and MODE=layout id, with positions scaled by 48 between
 * file units and panel coordinates. Status messages go into the wizard descriptor, and a shared
 * timer clears the error message after five seconds.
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
     * Delay in milliseconds before MessageResetTask clears the error message.
     */
    private static final int MESSAGE_RESET_TIME = 5000;

    /**
     * Largest column kept on save. A screen whose column is beyond it is written as all zeros.
     */
    private static final int MAX_COLUMN = 8;

    private static final String CONFIG_TXT       = "CONFIG.TXT";

    private static final String SCREEN           = "SCREEN";
    private static final String MODE             = "MODE";
    /**
     * Lines are written with CRLF endings on every platform.
     */
    private static final String LINE_SEPARATOR   = "\r\n";

    /**
     * Root directory of the drive, set in readSettings from the previous page's property.
     */
    private String drive;

    /* models */
    private ComponentPanel<ComboBox<MscLayout>> cpMode;
    private ConfigurationPanel cfgPanel;

    /* others */
    private WizardDescriptor data;
    /**
     * One timer for the whole page. Each load or save schedules a new reset task on it.
     */
    private final Timer timer = new Timer();

    private JPanel mainPanel = null;
    /**
     * Reset to true on each readSettings and cleared when a firmware file below version 13 is
     * found. While it is false, saveConfigToHidSwitch writes nothing.
     */
    private boolean mscConfigSupported = true;

    @Override
    public String getName() {
        return NbBundle.getMessage(MscConfigWizardPanel.class, "MscConfigWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName(MscConfigWizardPanel.class.getCanonicalName());

        JPanel selectionPanel = new JPanel(new HorizontalLayout(0));
        selectionPanel.add(cpMode = ComponentFactory.createComboBoxComponent(getBundle(), "MscConfigWizardPanel.mode", 100, 120));
        JLabel spacerLabel = new JLabel();
        spacerLabel.setPreferredSize(new Dimension(190, 1));
        selectionPanel.add(spacerLabel);
        /* configuration save/open actions */
        JPanel openSavePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        openSavePanel.add(new JLabel(Bundle.MscConfigWizardPanel_configuration()));
        openSavePanel.add(new JButton(new OpenAction(this)));
        openSavePanel.add(new JButton(new SaveAction(this, CONFIG_TXT)));
        selectionPanel.add(openSavePanel);

        cpMode.setInfoVisible(false);
        /* all available layouts */
        List<MscLayout> types = new ArrayList<>(Arrays.asList(MscLayout.values()));
        // Offers every layout in declaration order, and the renderer shows each by its localized
        // name.
        cpMode.getComponent().setModel(new DefaultComboBoxModel<>(types.toArray(new MscLayout[types.size()])));
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpMode.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpMode.getComponent().setRenderer(renderer);
        /* register ActionListener */
        cpMode.getComponent().addActionListener(e -> cfgPanel.setMscLayout((MscLayout) cpMode.getComponent().getSelectedItem()));
        mainPanel.add(selectionPanel, BorderLayout.NORTH);
        cfgPanel = new ConfigurationPanel();
        mainPanel.add(cfgPanel, BorderLayout.CENTER);

        return mainPanel;
    }

    /**
     * A missing file gives an info message, and an unreadable or malformed one gives an error. A
     * file without MODE or without any SCREEN entry gives no message and starts no timer.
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
     * Called by OpenAction. A false result from loadConfigImpl and a caught exception are both
     * reported as open_failed.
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
        /* start the timer for resetting the message in the wizard descriptor. */
        startResetTimer();        
    }
    
    /**
     * Returns true only if MODE and at least one SCREEN key exist. MODE is applied before the
     * screens are read. An unknown mode id throws an unchecked exception, which loadConfig does not
     * catch; a non-numeric value or a short screen line is reported as a failed load.
     */
    public boolean loadConfigImpl(Path path) throws IOException {
        boolean hasMode = false;
        boolean hasScreens = false;
        Properties prop = new Properties();
        // The stream is closed by try-with-resources before any values are parsed.
        try (InputStream insputStream = Files.newInputStream(path)) {
            prop.load(insputStream);
        }
        if (prop.containsKey(MODE)) {
            String value = prop.getProperty(MODE);
            // Trailing spaces are trimmed, so "MODE=2 " selects BLOCK.
            MscLayout layout = MscLayout.valueOf(Integer.parseInt(value.trim()));
            cfgPanel.setMscLayout(layout);
            cpMode.getComponent().setSelectedItem(layout);
            hasMode = true;
        }
        // Properties iterates in no fixed order, so screen entries are applied in an unpredictable
        // sequence.
        for (Map.Entry<Object, Object> entry : prop.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (key.startsWith(SCREEN)) {
                for (Screen screen : cfgPanel.getScreens()) {                    
                    // A key matches when it contains the screen's number, id + 1, anywhere. For
                    // example, SCREEN3 matches the screen with id 2.
                    if (key.contains(String.valueOf(screen.getId() + 1))) {
                        // Fields are y, x, height and width, in that order and in 48-pixel units.
                        // For example, 1,2,1,2 gives y=48, x=96, height 48 and width 96. Fewer
                        // than four fields throw ArrayIndexOutOfBoundsException.
                        String[] values = value.split(",");
                        int y = Integer.parseInt(values[0]);
                        int x = Integer.parseInt(values[1]);
                        int height = Integer.parseInt(values[2]);
                        int width = Integer.parseInt(values[3]);

                        // All four values zero means the screen has no stored position, so the
                        // panel chooses a docking position for it.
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
                // Set for any SCREEN key, even one that matched no screen.
                hasScreens = true;
            }
        }
        return hasMode && hasScreens;
    }

    /**
     * Called when the wizard finishes. It writes nothing when the firmware lacks support.
     */
    public void saveConfigToHidSwitch() throws IOException {
        if (mscConfigSupported) {
            saveConfigImpl(Paths.get(drive, CONFIG_TXT));
        }
    }
    
    /**
     * Called by SaveAction. Both outcomes are posted as info messages, and the reset task is
     * scheduled afterwards.
     */
    public void saveConfig(Path path) {
        try {
            saveConfigImpl(path);
            data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.MscConfigWizardPanel_save_success(path.toString()));
        } catch (IOException ex) {
            data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.MscConfigWizardPanel_save_failed(path.toString()));
            LOG.log(Level.SEVERE, null, ex);
        }
        /* start the timer for resetting the message in the wizard descriptor. */
        timer.schedule(new MessageResetTask(), MESSAGE_RESET_TIME);
    }
    
    /**
     * Writes a #CFG header, one SCREEN line per screen numbered id + 1, and then the MODE line,
     * using ISO-8859-1.
     */
    public void saveConfigImpl(Path path) throws IOException {
        List<String> cfgTextContent = new ArrayList<>();
        cfgTextContent.add(MessageFormat.format("#CFG{0}", LINE_SEPARATOR));
        for (Screen screen : cfgPanel.getScreens()) {
            // The cast applies to the pixel value before the integer division, so partial cells
            // are dropped. For example, x=100 gives column 2.
            int x = (int) screen.getX() / 48;
            int y = (int) screen.getY() / 48;
            int width = (int) screen.getWidth() / 48;
            int height = (int) screen.getHeight() / 48;
            // Column 9 or more, which is a pixel x of 432 or above, is written as 0,0,0,0.
            // loadConfigImpl reads that back as a request to dock the screen.
            if (x > MAX_COLUMN) {
                x = 0;
                y = 0;
                width = 0;
                height = 0;
            }
            // For example, a screen with id 0 at y=48, x=96, height 48 and width 96 becomes
            // SCREEN1=1,2,1,2 followed by CRLF.
            cfgTextContent.add(MessageFormat.format("{0}{1}={2},{3},{4},{5}{6}", SCREEN, screen.getId() + 1, y, x, height, width, LINE_SEPARATOR));
        }
        cfgTextContent.add(MessageFormat.format("{0}={1}{2}", MODE, cfgPanel.getMscLayout().getId(), LINE_SEPARATOR));
        // Creates the file or truncates an existing one.
        Writer out = Files.newBufferedWriter(path, StandardCharsets.ISO_8859_1);
        for (String cfgText : cfgTextContent) {
            out.write(cfgText);
        }
        out.flush();
        out.close();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        this.data = data;
        mscConfigSupported = true;

        drive = (String) data.getProperty("SearchWizardPanel.drive");
        File path = new File(drive);
        boolean isUSwitch8 = false;
        // listFiles returns null when the path is not a readable directory. In that case support
        // stays enabled and the device type stays USWITCH4.
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                String searchFileName = file.getName();
                // A name such as FW_12 carries the version after the three-character prefix. A
                // version below 13 disables editing, while 13 or above is renamed to FW so it can
                // be matched against the device file lists. A non-numeric suffix throws
                // NumberFormatException.
                if (searchFileName.startsWith("FW_")) {
                    int version = Integer.parseInt(searchFileName.substring(3));
                    if (version < 13) {
                        mscConfigSupported = false;
                    } else {
                        searchFileName = "FW";
                    }
                }
                // The device counts as USWITCH8 only when some file is in USWITCH_8_FILES but not
                // in USWITCH_4_FILES.
                if (!Constants.USWITCH_4_FILES.contains(searchFileName) && Constants.USWITCH_8_FILES.contains(searchFileName)) {
                    isUSwitch8 = true;
                }
            }
        }

        if (mscConfigSupported) {
            // Uses mainPanel and cfgPanel, so createComponent must have run before readSettings.
            ComponentUtility.enableComponentsRecursive(mainPanel, true);
            cfgPanel.setType(isUSwitch8 ? DeviceType.USWITCH8 : DeviceType.USWITCH4);
            loadConfigFromHidSwitch();
        } else {
            data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, Bundle.MscConfigWizardPanel_firmware());
            ComponentUtility.enableComponentsRecursive(mainPanel, false);
        }
    }

    /**
     * Does nothing until readSettings has supplied the wizard data.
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

    private class MessageResetTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread and clears only the error message, so info messages stay
            // until they are replaced.
            data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, null);
        }
    }


}
