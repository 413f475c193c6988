/*
 * Runs the wizard page that reads and writes the MSC screen layout stored as CONFIG.TXT on a HID
 * switch drive, or in a file the user picks. createComponent must run before readSettings, because
 * readSettings enables, disables and extends mainPanel and fills cfgPanel. readSettings takes the
 * drive from the previous page and detects the device type from the drive's file names. It then
 * rebuilds screenDatas and loads the switch's file into that list. The same list object is shared
 * with the ConfigurationPanel and, on 20-series devices, with the screen table, so loads and edits
 * change one set of ScreenData. Status texts go into the wizard descriptor, and a timer clears the
 * error text after five seconds.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.editor.TextFieldTableCellEditor;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.text.ResolutionTextField;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "MscConfigWizardPanel.name=MSC Config",
    "MscConfigWizardPanel.mode=Mode",
    "MscConfigWizardPanel.configuration=Configuration:",
    "MscConfigWizardPanel.open=Open...",
    "MscConfigWizardPanel.save=Save As...",
    "MscConfigWizardPanel.load_success=New MSC configuration sucessfully loaded.",
    "MscConfigWizardPanel.load_no_file=No MSC configuration loaded.",
    "MscConfigWizardPanel.load_failed=Unable to load MSC configuration.",
    "MscConfigWizardPanel.open_success=MSC configuration sucessfully loaded from \\'\"{0}\"'.",
    "MscConfigWizardPanel.open_failed=Unable to load MSC configuration from \\'\"{0}\"'.",
    "MscConfigWizardPanel.save_success=MSC configuration saved to \\'\"{0}\"'.",
    "MscConfigWizardPanel.save_failed=Unable to save MSC configuration to \\'\"{0}\"'.",
    "MscConfigWizardPanel.firmware=The connected switch needs a later version of the firmware to support the MSC configuration.",
    "MscConfigWizardPanel.validate_x_failed=Width of screen {0} is too big ({1} pixels).\nMaximum allowed total width is {1} pixels.",
    "MscConfigWizardPanel.validate_y_failed=Height of screen {0} is too big ({1} pixels).\nMaximum allowed total height is {1} pixels."
})
public class MscConfigWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {
    
    private static final System.Logger LOG = System.getLogger(MscConfigWizardPanel.class.getName()); // NOI18N

    // Delay in milliseconds before MessageResetTask clears the error message.
    private static final int MESSAGE_RESET_TIME = 5000;
    
    // Saving treats a screen whose x position is above 8 as unplaced and writes all of its
    // position values as zero.
    private static final int MAX_COLUMN = 8;
    // Upper bound for the resolution editors, and for the summed width and summed height of a
    // dualhead screen in validate.
    private static final int MAX_RESOULTION = 32767;

    private static final String CONFIG_TXT = "CONFIG.TXT"; // NOI18N

    // Key prefix of the screen lines: "SCREEN" for the 10-series devices and "SCR" (next line) for
    // the 20-series devices, followed by the 1-based screen number.
    private static final String SCREEN_KMSWITCH10 = "SCREEN"; // NOI18N
    private static final String SCREEN_KMSWITCH20 = "SCR"; // NOI18N
    private static final String ENAUSB20_KMSWITCH20 = "ENAUSB20"; // NOI18N
    private static final String MODE = "MODE"; // NOI18N
    // Lines are always ended with CR LF, whatever the host platform uses.
    private static final String LINE_SEPARATOR = "\r\n"; // NOI18N
    
    // Root path of the switch drive, taken from the "SearchWizardPanel.drive" property in
    // readSettings.
    private String drive;

    private ComponentPanel<ComboBox<MscLayout>> cpMode;
    private ConfigurationPanel cfgPanel;

    // Descriptor from the latest readSettings call; it is null until then, which is why
    // showMessage checks it.
    private WizardDescriptor data;

    // One timer thread runs all the message-reset tasks.
    private final Timer timer = new Timer();

    private JPanel mainPanel = null;

    // Reset on every visit to readSettings and cleared when an old firmware file is seen.
    private boolean mscConfigSupported = true;
    private DeviceType deviceType = DeviceType.UNKNOWN;
    
    // One entry per screen. The list object itself is handed to cfgPanel and the table model, so
    // readSettings clears and refills it in place instead of replacing it.
    private final List<ScreenData> screenDatas = new ArrayList<>();
    
    // Created lazily, the first time a 20-series device is shown, and then reused on later visits.
    private ScreenTableModel screenTableModel = null;

    @Override public String getName() {
        return NbBundle.getMessage(MscConfigWizardPanel.class, "MscConfigWizardPanel.name");
    }

    @Override protected Component createComponent() {
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName(MscConfigWizardPanel.class.getCanonicalName());
        
        final JPanel selectionPanel = new JPanel(new HorizontalLayout(0));

        // The mode combo box offers every MscLayout value; its listener below keeps cfgPanel and
        // the table in step with the selection.
        selectionPanel.add(cpMode = ComponentFactory.createComboBoxComponent(
                getBundle(),
                "MscConfigWizardPanel.mode",
                MscLayout.values(),
                100,
                120));

        final JLabel spacerLabel = new JLabel();
        spacerLabel.setPreferredSize(new Dimension(220, 1));
        selectionPanel.add(spacerLabel);

        final JPanel OpenSavePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        OpenSavePanel.add(new JLabel(Bundle.MscConfigWizardPanel_configuration()));
        OpenSavePanel.setName("MscConfigWizardPanel.configuration");
        OpenSavePanel.add(new JButton(new OpenAction(this)));
        OpenSavePanel.add(new JButton(new SaveAction(this, CONFIG_TXT)));

        selectionPanel.add(OpenSavePanel);

        cpMode.setInfoVisible(false);
        // cfgPanel is read when the event fires rather than now, so it is safe that it is only
        // assigned further down.
        cpMode.getComponent().addActionListener(e -> {
            final MscLayout mscLayout = (MscLayout)cpMode.getComponent().getSelectedItem();
            cfgPanel.setMscLayout(mscLayout);
            // The table exists only after a 20-series device has been seen, hence the null check.
            if (screenTableModel != null) {
                screenTableModel.setMscLayout(mscLayout);
            }
        });

        mainPanel.add(selectionPanel, BorderLayout.NORTH);

        cfgPanel = new ConfigurationPanel();
        mainPanel.add(cfgPanel, BorderLayout.CENTER);
        
        return mainPanel;
    }
    
    // Builds the 20-series screen table with five columns. Name, USB 2.0 and dualhead are fixed at
    // 120 px; columns 3 and 4 show the two resolutions through Transformer and are edited with
    // fields capped at MAX_RESOULTION.
    private JScrollPane createScreenTableComponent() {
        screenTableModel = new ScreenTableModel();
        
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        
        TableColumn tcName = CommonTableUtility.createColumnText(screenTableModel, 0, 10);
        tcName.setMinWidth(120);
        tcName.setMaxWidth(120);
        columnModel.addColumn(tcName);
        
        TableColumn tcUsb20Enabled = CommonTableUtility.createColumnBoolean(screenTableModel, 1, 20);
        tcUsb20Enabled.setMinWidth(120);
        tcUsb20Enabled.setMaxWidth(120);
        columnModel.addColumn(tcUsb20Enabled);

        TableColumn tcDualhead = CommonTableUtility.createColumnBoolean(screenTableModel, 2, 20);
        tcDualhead.setMinWidth(120);
        tcDualhead.setMaxWidth(120);
        columnModel.addColumn(tcDualhead);

        columnModel.addColumn(CommonTableUtility.createColumn(screenTableModel, 3, 
                new Transformer(), new TextFieldTableCellEditor(new ResolutionTextField(MAX_RESOULTION))));

        columnModel.addColumn(CommonTableUtility.createColumn(screenTableModel, 4,
                new Transformer(), new TextFieldTableCellEditor(new ResolutionTextField(MAX_RESOULTION))));
        
        final ExtTable tbl = CommonTableUtility.createTable(screenTableModel, columnModel);
        // Keeps the hand-built column model, so a model structure change does not regenerate
        // default columns and lose the custom editors.
        tbl.setAutoCreateColumnsFromModel(false);
        
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(tbl, true, false);
        pane.setPreferredSize(new Dimension(230, 172));
        return pane;
    }
    
    // Turns a cell value into display text: a Resolution becomes its resolution string, and any
    // other value is cast, so it must already be a String or null.
    private final static class Transformer implements ObjectTransformer {

        @Override
        public Object transform(final Object o) {
            if (o instanceof ScreenData.Resolution) {
                return ScreenData.Resolution.class.cast(o).getResolutionString();
            }
            
            return String.class.cast(o);
        }
    }

    @Override public void prepareValidation() {
    }

    // Only dualhead screens are checked, because their two heads are laid side by side. For
    // example, widths 1920 + 1920 = 3840 pass, but 20000 + 16000 = 36000 is above 32767 and
    // throws. The message names the screen as id + 1.
    @Override public void validate() throws WizardValidationException {
        for (final ScreenData screenData : screenDatas) {
            if (screenData.isDualhead()) {
                if ((screenData.getResolution1().getWidth() + screenData.getResolution2().getWidth()) > MAX_RESOULTION) {
                    throw new WizardValidationException(mainPanel, "", Bundle.MscConfigWizardPanel_validate_x_failed(screenData.getId() + 1, String.valueOf(MAX_RESOULTION)));
                }

                if ((screenData.getResolution1().getHeight() + screenData.getResolution2().getHeight()) > MAX_RESOULTION) {
                    throw new WizardValidationException(mainPanel, "", Bundle.MscConfigWizardPanel_validate_y_failed(screenData.getId() + 1, String.valueOf(MAX_RESOULTION)));
                }

            }
        }
    }
    
    // Loads CONFIG.TXT from the switch drive. A missing file only gives an info text, while
    // unreadable or malformed content gives an error text. If the file parses but lacks the mode
    // or screen keys, no message is shown.
    public void loadConfigFromHidSwitch() {
        try {
            if (loadConfigImpl(Paths.get(drive, CONFIG_TXT))) {
                data.putProperty("WizardPanel_infoMessage", Bundle.MscConfigWizardPanel_load_success()); // NOI18N
                startResetTimer();
            }
        }
        catch (NoSuchFileException ex) {
            data.putProperty("WizardPanel_infoMessage", Bundle.MscConfigWizardPanel_load_no_file()); // NOI18N
            LOG.log(System.Logger.Level.INFO, "", ex);
            startResetTimer();
        }
        catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            data.putProperty("WizardPanel_errorMessage", Bundle.MscConfigWizardPanel_load_failed()); // NOI18N
            LOG.log(System.Logger.Level.ERROR, "", ex);
            startResetTimer();
        }
    }

    // Loads a file chosen by the user and then redraws cfgPanel, which loadConfigFromHidSwitch
    // leaves to readSettings. A file without both the mode and a screen line counts as a failure,
    // even though the values read so far are already applied.
    public void loadConfig(final Path path) {
        try {
            if (loadConfigImpl(path)) {
                cfgPanel.update();
                data.putProperty("WizardPanel_infoMessage", Bundle.MscConfigWizardPanel_open_success(path.toString()));
            }
            else {
                data.putProperty("WizardPanel_errorMessage", Bundle.MscConfigWizardPanel_open_failed(path.toString()));
            }
        }
        catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            data.putProperty("WizardPanel_errorMessage", Bundle.MscConfigWizardPanel_open_failed(path.toString()));
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        startResetTimer();
    }

    // Returns true only if the file has a MODE key and at least one key with the device's screen
    // prefix. It changes the shared ScreenData objects directly.
    public boolean loadConfigImpl(final Path path) throws IOException {
        boolean hasMode = false;
        boolean hasScreens = false;
        
        final Properties prop = new Properties();
        try (InputStream inputStream = Files.newInputStream(path)) {
            prop.load(inputStream);
        }

        // The defaults are reset only after the file opened, so a missing file leaves the current
        // values untouched. A screen that has no line in the file keeps the defaults.
        for (final ScreenData screenData : screenDatas) {
            screenData.initDefaults1();
            screenData.initDefaults2();
            screenData.setDualhead(false);
        }

        if (prop.containsKey(MODE)) {
            final String value = prop.getProperty(MODE);

            MscLayout layout;
            try {
                // NumberFormatException is an IllegalArgumentException, so a non-numeric mode
                // falls back to HORIZONTAL just like an unknown id.
                layout = MscLayout.valueOf(Integer.parseInt(value.trim()));
            }
            catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                layout = MscLayout.HORIZONTAL;
            }

            cfgPanel.setMscLayout(layout);
            cpMode.getComponent().setSelectedItem(layout);

            hasMode = true;
        }

        // One character per screen, in list order: '1' enables USB 2.0 and any other character
        // disables it. For example, "1010" enables screens 1 and 3. Screens beyond the string's
        // length are not touched by this step.
        if (prop.containsKey(ENAUSB20_KMSWITCH20)) {
            final String value = prop.getProperty(ENAUSB20_KMSWITCH20);

            int index = 0;
            
            for (final ScreenData screenData : screenDatas) {
                if (value.length() > index) {
                    final char c = value.charAt(index++);

                    screenData.setUsb20Enabled(c == '1');
                }
            }
        }

        for (final Map.Entry<Object, Object> entry : prop.entrySet()) {
            final String key = (String)entry.getKey();
            final String value = (String)entry.getValue();
            
            // The prefix depends on the device type read from the drive, so readSettings must set
            // deviceType before loading.
            if (key.startsWith(deviceType != DeviceType.USWITCH20_4 && deviceType != DeviceType.USWITCH20_4_MODGPIO && deviceType != DeviceType.USWITCH20_4_MORGPIO ? SCREEN_KMSWITCH10 : SCREEN_KMSWITCH20)) {
                for (final ScreenData screenData : screenDatas) {
                    // A line belongs to a screen when its key contains the screen's 1-based
                    // number, e.g. "SCR2" for the screen with id 1.
                    if (key.contains(String.valueOf(screenData.getId() + 1))) {
                        final String[] values = value.split(",");
                        
                        final int y1 = Integer.parseInt(values[0]);
                        final int x1 = Integer.parseInt(values[1]);
                        final int row1 = Integer.parseInt(values[2]);
                        final int col1 = Integer.parseInt(values[3]);

                        // An all-zero position leaves the default position in place.
                        if (x1 != 0 || y1 != 0 || row1 != 0 || col1 != 0) {
                            screenData.setY1(y1);
                            screenData.setX1(x1);
                            screenData.setRow1(row1);
                            screenData.setCol1(col1);
                        }

                        // A 20-series line carries 16 values: y, x, row, col, xMin, xMax, yMin,
                        // yMax for head 1, then the same eight for head 2. A resolution is max
                        // minus min; for example, 0,1920,0,1080 gives 1920 x 1080. The head 1
                        // resolution is taken even when its position is all zero.
                        if (deviceType == DeviceType.USWITCH20_4 || deviceType == DeviceType.USWITCH20_4_MODGPIO || deviceType == DeviceType.USWITCH20_4_MORGPIO) {
                            final int xMin1 = Integer.parseInt(values[4]);
                            final int xMax1 = Integer.parseInt(values[5]);
                            final int yMin1 = Integer.parseInt(values[6]);
                            final int yMax1 = Integer.parseInt(values[7]);

                            screenData.setResolution1(new ScreenData.Resolution(xMax1 - xMin1, yMax1 - yMin1));

                            final int y2 = Integer.parseInt(values[8]);
                            final int x2 = Integer.parseInt(values[9]);
                            final int row2 = Integer.parseInt(values[10]);
                            final int col2 = Integer.parseInt(values[11]);
                            final int xMin2 = Integer.parseInt(values[12]);
                            final int xMax2 = Integer.parseInt(values[13]);
                            final int yMin2 = Integer.parseInt(values[14]);
                            final int yMax2 = Integer.parseInt(values[15]);

                            // Only a nonzero head 2 position sets the second head and turns
                            // dualhead on.
                            if (x2 != 0 || y2 != 0 || row2 != 0 || col2 != 0) {
                                screenData.setY2(y2);
                                screenData.setX2(x2);
                                screenData.setRow2(row2);
                                screenData.setCol2(col2);
                                screenData.setResolution2(new ScreenData.Resolution(xMax2 - xMin2, yMax2 - yMin2));

                                screenData.setDualhead(true);
                            }
                        }
                    }
                }

                // Set for any key with the prefix, even if its number matched no screen.
                hasScreens = true;
            }
        }

        return hasMode && hasScreens;
    }

    // Writes nothing when readSettings found firmware that does not support the MSC configuration.
    // Write errors are passed to the caller.
    public void saveConfigToHidSwitch() throws IOException {
        if (mscConfigSupported) {
            saveConfigImpl(Paths.get(drive, CONFIG_TXT));
        }
    }

    // Reports the outcome in the wizard's info message and schedules the same reset task as
    // startResetTimer.
    public void saveConfig(final Path path) {
        try {
            saveConfigImpl(path);
            data.putProperty("WizardPanel_infoMessage", Bundle.MscConfigWizardPanel_save_success(path.toString()));
        }
        catch (IOException ex) {
            data.putProperty("WizardPanel_infoMessage", Bundle.MscConfigWizardPanel_save_failed(path.toString()));
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }

        timer.schedule(new MessageResetTask(), MESSAGE_RESET_TIME);
    }

    // Builds the file as a list of lines and then writes them in this order: "#CFG" header, one
    // line per screen, the ENAUSB20 line on 20-series devices, and the MODE line. A device of any
    // other type gets only the header and the mode.
    public void saveConfigImpl(final Path path) throws IOException {
        final List<String> cfgTextContent = new ArrayList<>();

        // header
        cfgTextContent.add(MessageFormat.format("#CFG{0}", LINE_SEPARATOR));

        // screen cfg
        if ((DeviceType.USWITCH10_4 == deviceType) || (DeviceType.USWITCH10_8 == deviceType)) {
            // A 10-series line is "SCREENn=y,x,row,col". For example, a screen 3 with x = 9 is
            // above MAX_COLUMN and becomes "SCREEN3=0,0,0,0".
            for (final ScreenData screenData : screenDatas) {
                int x = screenData.getX1();
                int y = screenData.getY1();
                int col = screenData.getCol1();
                int row = screenData.getRow1();

                if (x > MAX_COLUMN) {
                    x = 0;
                    y = 0;
                    col = 0;
                    row = 0;
                }

                cfgTextContent.add(MessageFormat.format("{0}{1}={2},{3},{4},{5}{6}", SCREEN_KMSWITCH10, (screenData.getId() + 1), y, x, row, col, LINE_SEPARATOR));
            }
        }
        else if ((DeviceType.USWITCH20_4 == deviceType) || (DeviceType.USWITCH20_4_MODGPIO == deviceType) || (DeviceType.USWITCH20_4_MORGPIO == deviceType)) {
            for (final ScreenData screenData : screenDatas) {
                String cfgTextScreenCfg = "";

                int x1 = screenData.getX1();
                int y1 = screenData.getY1();
                int col1 = screenData.getCol1();
                int row1 = screenData.getRow1();

                // Unplacing a head also sets its resolution on the ScreenData object itself to
                // zero, so the change remains visible in the table and panel after saving.
                if (x1 > MAX_COLUMN) {
                    x1 = 0;
                    y1 = 0;
                    col1 = 0;
                    row1 = 0;

                    screenData.getResolution1().setHeight(0);
                    screenData.getResolution1().setWidth(0);
                }

                // resolutions are passed as strings so MessageFormat writes them without digit grouping
                cfgTextScreenCfg = MessageFormat.format("{0}{1}={2},{3},{4},{5},{6},{7},{8},{9}",
                        SCREEN_KMSWITCH20, (screenData.getId() + 1), y1, x1, row1, col1, 0, String.valueOf(screenData.getResolution1().getWidth()), 0, String.valueOf(screenData.getResolution1().getHeight()));

                if (screenData.isDualhead()) {
                    int x2 = screenData.getX2();
                    int y2 = screenData.getY2();
                    int col2 = screenData.getCol2();
                    int row2 = screenData.getRow2();

                    if (x2 > MAX_COLUMN) {
                        x2 = 0;
                        y2 = 0;
                        col2 = 0;
                        row2 = 0;

                        screenData.getResolution2().setHeight(0);
                        screenData.getResolution2().setWidth(0);
                    }

                    // Head 2 is placed to the right of head 1 in x. For example, w1 = 1920, w2 =
                    // 1280 and h2 = 1024 give xMin 1920, xMax 3200, yMin 0 and yMax 1024.
                    cfgTextScreenCfg += MessageFormat.format(",{0},{1},{2},{3},{4},{5},{6},{7}",
                            y2, x2, row2, col2, String.valueOf(screenData.getResolution1().getWidth()), String.valueOf(screenData.getResolution1().getWidth() + screenData.getResolution2().getWidth()), 0, String.valueOf(screenData.getResolution2().getHeight()));
                }
                else {
                    // A single-head screen still gets eight zeros, so every 20-series line has the
                    // 16 values that loadConfigImpl indexes.
                    cfgTextScreenCfg += MessageFormat.format(",{0},{1},{2},{3},{4},{5},{6},{7}",
                            0, 0, 0, 0, 0, 0, 0, 0);
                }

                cfgTextScreenCfg += LINE_SEPARATOR;

                cfgTextContent.add(cfgTextScreenCfg);
            }

            // usb20 is only supported by USWITCH20_4, USWITCH20_4_MODGPIO && USWITCH20_4_MORGPIO
            String cfgTextEnaUsb20 = MessageFormat.format("{0}=", ENAUSB20_KMSWITCH20);
            // One digit per screen in list order, matching what loadConfigImpl reads back.
            for (final ScreenData screenData : screenDatas) {
                cfgTextEnaUsb20 += screenData.isUsb20Enabled() ? "1" : "0";
            }
            cfgTextEnaUsb20 += LINE_SEPARATOR;

            cfgTextContent.add(cfgTextEnaUsb20);
        }

        // mode
        cfgTextContent.add(MessageFormat.format("{0}={1}{2}", MODE, cfgPanel.getMscLayout().getId(), LINE_SEPARATOR));

        // write content to file
        try (Writer out = Files.newBufferedWriter(path, StandardCharsets.ISO_8859_1)) {
            for (final String cfgText : cfgTextContent) {
                out.write(cfgText);
            }
            out.flush();
        }
    }

    // Runs on each visit to the page: it detects the device, checks the firmware, rebuilds the
    // screens, loads the switch's configuration and passes the result to the views. An unknown
    // device type gets the same firmware message as old firmware and has its controls disabled.
    @Override public void readSettings(WizardDescriptor data) {
        this.data = data;
        mscConfigSupported = true;
        
        drive = (String) data.getProperty("SearchWizardPanel.drive");

        final File path = new File(drive);
        // listFiles returns null when the path is not a readable directory, and getDeviceType then
        // reports UNKNOWN.
        final File[] files = path.listFiles();
        
        deviceType = getDeviceType(files);
      
        if (files != null && ((deviceType == DeviceType.USWITCH10_4) || (deviceType == DeviceType.USWITCH10_8))) {
            for (File file : files) {
                String searchFileName = file.getName();
     
                // The text after "FW_" is parsed as a whole integer; any version below 13 marks
                // the MSC configuration as unsupported.
                if (searchFileName.startsWith("FW_")) {
                    searchFileName = searchFileName.substring(3);
                    final int version = Integer.parseInt(searchFileName);
                    if (version < 13) {
                        mscConfigSupported = false;
                    }
                    else {
                        searchFileName = "FW";
                    }
                }
            }
        }

        if ((deviceType != DeviceType.UNKNOWN) && mscConfigSupported) {
            ComponentUtility.enableComponentsRecursive(mainPanel, true);
            screenDatas.clear();
            
            // Four screens for USWITCH10_4, eight for USWITCH10_8, and four created with the extra
            // true flag for the 20-series types.
            if (deviceType == DeviceType.USWITCH10_4) {
                for (int i = 0; i < 4; i++) {
                    screenDatas.add(new ScreenData(i));
                }
            }
            else if (deviceType == DeviceType.USWITCH10_8) {
                for (int i = 0; i < 8; i++) {
                    screenDatas.add(new ScreenData(i));
                }
            }
            else if (deviceType == DeviceType.USWITCH20_4 || deviceType == DeviceType.USWITCH20_4_MODGPIO || deviceType == DeviceType.USWITCH20_4_MORGPIO) {
                for (int i = 0; i < 4; i++) {
                    screenDatas.add(new ScreenData(i, true));
                }
            }

            // Loads before the list is handed to cfgPanel, so the panel first sees the values from
            // the switch.
            loadConfigFromHidSwitch();
            
            cfgPanel.setScreenData(screenDatas);
            cfgPanel.setType(deviceType);
            
            if (deviceType == DeviceType.USWITCH20_4 || deviceType == DeviceType.USWITCH20_4_MODGPIO || deviceType == DeviceType.USWITCH20_4_MORGPIO) {
                // The table is added to the page and wired only once; later visits only swap in
                // the refilled list.
                if (screenTableModel == null) {
                    mainPanel.add(createScreenTableComponent(), BorderLayout.SOUTH);
                    screenTableModel.setMscLayout(cfgPanel.getMscLayout());
                    // Any table edit redraws the layout panel, because both views show the same
                    // ScreenData objects.
                    screenTableModel.addTableModelListener(e -> cfgPanel.update());
                }
                
                screenTableModel.setDataCollection(screenDatas);
            }
        }
        else {
            data.putProperty("WizardPanel_errorMessage", Bundle.MscConfigWizardPanel_firmware());
            ComponentUtility.enableComponentsRecursive(mainPanel, false);
        }
    }
    
    // Matches each upper-cased file name against the UpdType display names in this order. A
    // MODGPIO or MORGPIO match returns at once, while the other matches only set flags that are
    // checked after the scan. A HUSWITCH file outranks the 10-series flags. A 10-series device
    // needs a U_FPGA_FW file, and an additional U_HID_CPU_5 file makes it the 8-screen variant.
    DeviceType getDeviceType(final File[] files) {
        boolean isUSwitch10 = false;
        boolean isUSwitch10_8 = false;
        boolean isUSwitch20_4 = false;

        if (files != null) {
            for (File file : files) {
                if (file.getName().toUpperCase().contains(UpdType.HUSWITCH.getDisplayName())) {
                    isUSwitch20_4 = true;
                }
                else if (file.getName().toUpperCase().contains(UpdType.EXT_MOD_GPIO.getDisplayName())) {
                    return DeviceType.USWITCH20_4_MODGPIO;
                }
                else if (file.getName().toUpperCase().contains(UpdType.EXT_MOR_GPIO.getDisplayName())) {
                    return DeviceType.USWITCH20_4_MORGPIO;
                }
                else if (file.getName().toUpperCase().contains(UpdType.U_FPGA_FW.getDisplayName())) {
                    isUSwitch10 = true;
                }
                else if (file.getName().toUpperCase().contains(UpdType.U_HID_CPU_5.getDisplayName())) {
                    isUSwitch10_8 = true;
                }
            }
            
            if (isUSwitch20_4) {
                return DeviceType.USWITCH20_4;
            }
            else if (isUSwitch10) {
                return (isUSwitch10_8) ? DeviceType.USWITCH10_8 : DeviceType.USWITCH10_4;
            }
        }
        
        return DeviceType.UNKNOWN;
    }
    
    // Does nothing before the first readSettings has supplied a descriptor.
    public void showMessage(final String message) {
        if (data != null) {
            data.putProperty("WizardPanel_infoMessage", message);
        }
    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(MscConfigWizardPanel.class));
    }

    private void startResetTimer() {
        timer.schedule(new MessageResetTask(), MESSAGE_RESET_TIME);
    }

    private final class MessageResetTask extends TimerTask {

        /**
         * Runs on the timer thread and clears only the error message property; info messages stay
         * until they are replaced.
         */
        @Override public void run() {
            data.putProperty("WizardPanel_errorMessage", null);
        }
    }
}
