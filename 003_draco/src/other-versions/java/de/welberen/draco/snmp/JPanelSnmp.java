/*
 * Swing panel that listens for SNMP traps over UDP and shows them in a sortable, filterable table,
 * with buttons to save the visible rows as CSV, clear them or pause intake, and an import path for
 * dropped CSV files. The table model, transport, Snmp session and error handler are static, so all
 * panel instances share them. The first construction builds them through initModel; each later
 * construction only closes and reopens the existing transport. Incoming traps reach the table
 * through an SnmpCommandResponder, which is given the shared model and error handler. The CSV
 * delimiter comes from a locale property, and each import may switch it after looking at the
 * file's first line; later saves then use the switched delimiter.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.CsvExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.common.runnable.RunnableProvider;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.common.ui.button.RunnableToggleButton;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.data.UserSettingsData;
import de.welberen.draco.snmp.filter.FilterPanel;
import de.welberen.draco.snmp.renderer.DateRendererAdapter;
import de.welberen.draco.snmp.renderer.StatusTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import net.sf.csv4j.CSVReader;
import net.sf.csv4j.CSVWriter;

import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.AbstractTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * A panel to show and fill the SNMP-Status of a device management in
 * real-time.
 */
public class JPanelSnmp extends AbstractTaskPanePanel {

    private static final Logger LOG = Logger.getLogger(JPanelSnmp.class.getName());
    /**
     * Key under which the PropertyFeature stores the last directory picked in the save dialog.
     */
    private static final String FILECHOOSER_DIR = "JPanelSNMP.filechooser.dir";
    /**
     * Size of the thread pool that processes incoming SNMP messages, so trap handling runs off the
     * socket listener thread.
     */
    private static final int NUMDISPATCHERTHREADS = 2;
    public static final String NAME = "SNMP_STATUS";
    private static final String DEFAULT_CSV_DELIMITER = ",";
    private static final String GERMAN_CSV_DELIMITER = ";";
    /**
     * Per-instance and used for both export and import. Only its first character reaches the CSV
     * reader and writer.
     */
    private String csvDelimiter = DEFAULT_CSV_DELIMITER;
    /**
     * Static, and therefore shared by every panel instance. It is created once in initModel and
     * never replaced.
     */
    private static SnmpTableModel tableModel;
    private static ErrorMessageEventHandler errorMessageEventHandler;
    /**
     * Null until initModel has run. init uses that null to decide between a full setup and a
     * reopen of the existing socket.
     */
    private static AbstractTransportMapping transport;
    private static Snmp snmp;
    private FilterPanel filterPanel;
    private ExtTable table;

    public JPanelSnmp(LookupModifiable lm, String charset) throws IOException {
        super(NAME, Bundle.JPanelSnmp_labelPanelTitle_text(), lm);
        init();
    }

    private void init() throws IOException {

		this.initCsvDelimiter();

        // table-model 
        if (transport == null) {
            // First panel ever built: creates the shared model and the SNMP stack, and starts
            // listening.
            initModel();
        } else {
            // Later panels reuse the existing Snmp session, dispatcher and responder, and only
            // rebind the same transport mapping by closing it and listening again.
            transport.close();
            transport.listen();
        }

        // drop
        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(this, CsvExtension.CSV));
        addAncestorListener(drapAndDropPane);
        // ---------------------- TABLE ----------------------------------------
        // tcm start
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Only column 0, the date, gets the date adapter. All seven columns share
        // StatusTableCellRenderer.
        tcm.addColumn(CommonTableUtility.createColumnText(getTableModel(), 0, new StatusTableCellRenderer(new DateRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(getTableModel(), 1, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(getTableModel(), 2, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(getTableModel(), 3, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(getTableModel(), 4, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(getTableModel(), 5, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(getTableModel(), 6, new StatusTableCellRenderer()));
        // Columns 0, 1, 2 and 5 are fixed by equal min and max widths. Column 3 may range from 220
        // to 300 and column 4 from 300 to 2000, so column 4 takes most of any extra width.
        tcm.getColumn(0).setMinWidth(190);
        tcm.getColumn(0).setMaxWidth(190);
        tcm.getColumn(1).setMinWidth(150);
        tcm.getColumn(1).setMaxWidth(150);
        tcm.getColumn(2).setMinWidth(130);
        tcm.getColumn(2).setMaxWidth(130);
        tcm.getColumn(3).setMinWidth(220);
        tcm.getColumn(3).setMaxWidth(300);
        tcm.getColumn(4).setMinWidth(300);
        tcm.getColumn(4).setMaxWidth(2000);
        tcm.getColumn(5).setMinWidth(100);
        tcm.getColumn(5).setMaxWidth(100);
        // The column is hidden by zero width rather than removed, so it stays in the column model
        // and can still be read.
        tcm.getColumn(6).setMinWidth(0); // status not visible
        tcm.getColumn(6).setMaxWidth(0); // incl. internal help data
        // tcm end
        table = CommonTableUtility.createTable(tableModel, tcm);
        // Keeps the hand-built column model from being regenerated, and the widths lost, when the
        // model's structure changes.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // left align of the table header
        table.setTableHeader(new JTableHeader(table.getColumnModel()) {
            // super.updateUI installs a new default renderer on every look-and-feel update, so the
            // left alignment has to be reapplied here each time.
            @Override
            public void updateUI() {
                super.updateUI();
                if (getDefaultRenderer() instanceof JLabel) {
                    ((JLabel) JLabel.class.cast(getDefaultRenderer())).setHorizontalAlignment(SwingConstants.LEFT);
                }
            }
        });

        // ------ ROW-SORTER + FILTER -----------
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Sorting and string-based filtering see lower-cased text, which makes them
        // case-insensitive. A null cell becomes the text "null".
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                return String.valueOf(model.getValueAt(row, column)).toLowerCase();
            }
        });
        sorter.setModel(getTableModel());
        // Null sort keys start the view unsorted, in model order.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        // FILTER
        filterPanel = new FilterPanel(table, sorter);

        // -- main-panel --
        JPanel mainPanel = new JPanel(new java.awt.BorderLayout());
        // The filter panel sits in its own scroll pane above the table, so a narrow window scrolls
        // it instead of clipping it.
        JScrollPane filterPane = new JScrollPane(filterPanel);
        filterPane.setPreferredSize(new Dimension(1350, 117));
        filterPane.setBorder(BorderFactory.createEmptyBorder());
        mainPanel.add(filterPane, BorderLayout.NORTH);
        JScrollPane p1 = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        p1.setPreferredSize(new Dimension(1350, 500));
        p1.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        mainPanel.add(p1, BorderLayout.CENTER);
        // ----- finish -----
        setContentContainer(mainPanel);

        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.add(createSaveButton());
        panel.add(createClearButton());
        panel.add(createPauseButton());

        addBottomContentRight(panel);

        // set lookup
        errorMessageEventHandler.setLookupModifiable(getLookupModifiable());

    }

	/**
	 * Locale.GERMANY prints as de_DE, so only that exact value of Default.Locale selects ";". Any
	 * other value, or no property at all, selects ",".
	 */
	private void initCsvDelimiter() {
		String locale = System.getProperty("Default.Locale");
		if (Locale.GERMANY.toString().equals(locale)) {
			csvDelimiter = GERMAN_CSV_DELIMITER;
		} else {
			csvDelimiter = DEFAULT_CSV_DELIMITER;
		}
	}

    /**
     * Initialize Snmp4j.
     */
    public static void initModel() {

        // table-model 
        if (tableModel == null) {
            // Created only once. The handler, transport, dispatcher and session below are built
            // again on every call.
            tableModel = new SnmpTableModel();
        }
        // standard trap port
		String port = System.getProperty("default.snmp.port");
		if (port == null || port.isEmpty()) {
            port = String.valueOf(162);
        }

        try {
            // event handler 
            errorMessageEventHandler = new ErrorMessageEventHandler();

            Address address = GenericAddress.parse("0.0.0.0/" + port);
            transport = new DefaultUdpTransportMapping(((UdpAddress) address));

            // multi-threaded dispatching of incoming messages
            ThreadPool threadPool = ThreadPool.create("DispatcherPool", NUMDISPATCHERTHREADS);
            // Wraps the plain dispatcher so the two pooled threads do the decoding and the
            // responder calls.
            MessageDispatcher mtDispatcher = new MultiThreadedMessageDispatcher(
                    threadPool, new MessageDispatcherImpl());

            // add message processing models
            mtDispatcher.addMessageProcessingModel(new MPv1());
            // With v1, v2c and v3 models all registered, traps of any of these versions are
            // accepted. The v3 model gets a freshly generated local engine ID.
            mtDispatcher.addMessageProcessingModel(new MPv2c());
            mtDispatcher.addMessageProcessingModel(new MPv3(new OctetString(MPv3.createLocalEngineID()).getValue()));

            // add all security protocols for the security subsystem
            SecurityProtocols.getInstance().addDefaultProtocols();
            // SecurityProtocols and SecurityModels are process-wide singletons, so every call of
            // initModel adds to the same global registries.
            SecurityProtocols.getInstance().addPrivacyProtocol(new Priv3DES());

            snmp = new Snmp(mtDispatcher, transport);

            // The USM is registered with its own generated engine ID and an engine-boots value of
            // 0.
            USM usm = new USM(SecurityProtocols.getInstance(),
                    new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels.getInstance().addSecurityModel(usm);

            // Must run after snmp is assigned, because updateUsmUsers reaches the USM through
            // snmp.getUSM().
            updateUsmUsers();

            // The responder is registered before listen starts, so no trap arrives without a
            // handler to take it.
            snmp.addCommandResponder(new SnmpCommandResponder(tableModel, errorMessageEventHandler));

            transport.listen();

        } catch (IOException ex) {
            // A failure to bind or start, for example when the port is already taken, shows an
            // error dialog naming the port. The static fields assigned before the failure keep
            // their values.
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSnmp_connect_message(port), Bundle.JPanelSnmp_connect_title(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds user settings to USM.
     */
    private static void updateUsmUsers() {
        // The user list comes as XML from an encrypted system property. A null result adds no
        // users.
        java.util.List<UserSettingsData> userSettingsList = Utils.xmlToUserSettingsList(SystemProperties.getEncryptedProperty("default.snmp.users"));

        if (userSettingsList != null) {
            for (UserSettingsData us : userSettingsList) {
                OID authProt = new OID();
                // Only the exact strings "SHA" and "DES" select a protocol. Any other value, such
                // as "MD5", leaves the empty OID in place.
                if (us.getAuthProtocol().equals("SHA")) {
                    authProt = AuthSHA.ID;
                }
                OID privProt = new OID();
                if (us.getPrivProtocol().equals("DES")) {
                    privProt = PrivDES.ID;
                }
                // Each user is registered under its user name, used both as the USM key and as the
                // security name.
                snmp.getUSM().addUser(new OctetString(us.getUsername()),
                        new UsmUser(new OctetString(us.getUsername()), authProt,
                                new OctetString(us.getAuthPassword()), privProt, new OctetString(us.getPrivPassword())));
            }
        }
    }

    /**
     * Create a ToggleButton to pause the snmp resp. trap messages.
     *
     * @return
     */
    private JToggleButton createPauseButton() {
        // Each click runs off the event thread under the panel's lock and copies the button's
        // selected state into the model's pause flag.
        final RunnableToggleButton pauseButton = new RunnableToggleButton(Bundle.JPanelSnmp_pauseButton_text());
        pauseButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        pauseButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSnmp>(JPanelSnmp.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        getBlockingComponent().getTableModel().setPause(pauseButton.isSelected());
                    }
                };
            }
        });

        return pauseButton;
    }

    /**
     * Create a save-button.
     *
     * @return
     */
    private JButton createSaveButton() {
        // Same pattern as the import parser, so a saved file can be imported again with its dates
        // intact. This instance is confined to this button's runnables.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        final RunnableButton saveButton = new RunnableButton(Bundle.JPanelSnmp_buttonSave_text());
        saveButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        saveButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSnmp>(JPanelSnmp.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        JFileChooser fc = FileChooserUtils.getFileChooser(CsvExtension.CSV);
                        final PropertyFeature propertyFeature = JPanelSnmp.this.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
                        if (null != propertyFeature) {
                            // Restores the directory remembered from the last save, if the lookup
                            // offers a PropertyFeature.
                            File lastFile = (File) propertyFeature.getValue(FILECHOOSER_DIR);
                            fc.setCurrentDirectory(lastFile);
                        }
                        // manage file
                        if (fc.showSaveDialog(getBlockingComponent()) == JFileChooser.APPROVE_OPTION) {
                            String fileName = FileChooserUtils.setExtension(fc);

                            // If no usable file name comes back, the save ends before any
                            // directory is remembered or any file is created.
                            if (null == fileName || fileName.isEmpty()) {
                                return;
                            }
                            if (null != propertyFeature) {
                                propertyFeature.putValue(FILECHOOSER_DIR, fc.getCurrentDirectory());
                            }
                            // write entries 
                            Writer fileWriter = null;
                            try {
                                // Written in windows-1252, the same charset getReader uses, so
                                // export and import agree on non-ASCII characters.
                                fileWriter = new OutputStreamWriter(new FileOutputStream(fileName), "windows-1252");
                                CSVWriter csvWriter = new CSVWriter(fileWriter, csvDelimiter.charAt(0));
                                // get last up (newest) to down (oldest)
                                for (int row = getBlockingComponent().getTable().getRowCount() - 1; row >= 0; row--) {
                                    // getRowCount and getValueAt on the table work on view rows.
                                    // Rows hidden by the filters are therefore left out, and a
                                    // user sort changes the file's order. Null dates become an
                                    // empty field.
                                    Object date = getBlockingComponent().getTable().getValueAt(row, 0);
                                    // Exactly six fields are written and the hidden status column
                                    // is skipped. This matches the six-field check in importCsv,
                                    // which leaves the status of imported rows unset.
                                    List<String> lineValues = Arrays.asList(new String[]{
                                        null == date ? "" : df.format(date),
                                        Objects.toString(getBlockingComponent().getTable().getValueAt(row, 1), ""),
                                        Objects.toString(getBlockingComponent().getTable().getValueAt(row, 2), ""),
                                        Objects.toString(getBlockingComponent().getTable().getValueAt(row, 3), ""),
                                        Objects.toString(getBlockingComponent().getTable().getValueAt(row, 4), ""),
                                        Objects.toString(getBlockingComponent().getTable().getValueAt(row, 5), "")});
                                    csvWriter.writeLine(lineValues);
                                }
                                // Closing inside the try means a failure while flushing the last
                                // data still reaches the error dialog below.
                                fileWriter.close();
                            } catch (IOException ex) {
                                LOG.log(Level.WARNING, null, ex);
                                OptionPane.showMessageDialog(JPanelSnmp.this, Bundle.JPanelSnmp_buttonSave_failed(), Bundle.JPanelSnmp_labelPanelTitle_text(), JOptionPane.ERROR_MESSAGE);
                            } finally {
                                if (null != fileWriter) {
                                    try {
                                        fileWriter.close();
                                    } catch (IOException ex) {
                                        Exceptions.printStackTrace(ex);
                                    }
                                }
                            }
                        }
                    }

                };
            }
        });

        return saveButton;
    }

    /**
     * Create a clear-button.
     *
     * @return
     */
    private JButton createClearButton() {
        // Empties the shared model and calls the error handler's deaktivateBlinking, both under
        // the panel lock and off the event thread.
        final RunnableButton clearButton = new RunnableButton(Bundle.JPanelSnmp_buttonClear_text());
        clearButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        clearButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSnmp>(JPanelSnmp.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        getBlockingComponent().getTableModel().clear();
                        errorMessageEventHandler.deaktivateBlinking();
                    }
                };
            }
        });

        return clearButton;
    }

    public SnmpTableModel getTableModel() {
        return tableModel;
    }

    public ExtTable getTable() {
        return table;
    }

    @Override
    public void reload() {
    }

    @Override
    public void reloadOnShow() {
        // Refreshes the filter panel each time the panel is shown again.
        filterPanel.update();
    }

    /**
     * Imports the messages of the given CSV file into the table model.
     *
     * @param csvFile 
     */
    void importCsv(final File csvFile) {
        // AUTO-DELIMITER-DETECT
        delimiterAutoDetect(csvFile);
        // VIA POOL
        RequestProcessor.getDefault().post(() -> {
            // The date pattern matches the save format. A new formatter is made for each import,
            // so background imports never share one.
            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            final List<SnmpData> messages = new ArrayList<>();

            try {
                final CSVReader csvReader = getReader(csvFile);
                if (null == csvReader) {
                    throw new IOException("Cannot import file " + csvFile);
                }
                try {
                    List<String> log = csvReader.readLine();
                    // Reading stops at the first line returned as an empty list. One SnmpData is
                    // made for each line read.
                    while (log.size() > 0) {
                        SnmpData snmpData = new SnmpData();
                        // A line with any field count other than six, such as five or seven, still
                        // adds a row, with only the localized invalid-message text set. This keeps
                        // one table row per file line.
                        if (log.size() == 6) {
                            try {
                                // An unparsable date is logged and left unset, and the other five
                                // fields are still filled in.
                                snmpData.setDate(df.parse(log.get(0)));
                            } catch (ParseException ex) {
                                LOG.log(Level.WARNING, "Invalid date", ex);
                            }
                            snmpData.setUptime(log.get(1));
                            snmpData.setHost(log.get(2));
                            snmpData.setTypeOfTrap(log.get(3));
                            snmpData.setTrapMessage(log.get(4));
                            snmpData.setSNMPVersion(log.get(5));
                        } else {
                            snmpData.setTrapMessage(Bundle.JPanelSnmp_invalid_message());
                        }
                        messages.add(snmpData);
                        // next
                        log = csvReader.readLine();
                    }
                } catch (net.sf.csv4j.ParseException pe) {
                    // A parse error skips addMessages below, so the whole file is dropped instead
                    // of being half imported. The reader is still closed in the finally block.
                    throw new IOException("Error whie parsing.", pe);
                } finally {
                    try {
                        csvReader.close();
                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
                // All rows of the file are handed to the model in one call.
                tableModel.addMessages(messages);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        });

    }

    /**
     * Switches the CSV delimiter if the first line of the file fits the other one better.
     *
     * @param csvFile 
     */
    private void delimiterAutoDetect(File csvFile) {
        // Runs on the caller's thread before the background import is posted, so the reader
        // created there already uses the chosen delimiter.
        FileReader fr = null;
        try {
            fr = new FileReader(csvFile);
            try (BufferedReader br = new BufferedReader(fr)) {
                String line = br.readLine();
                if (line == null) {
                    return;
                }
                // Both counts come from the first line only. String.split drops trailing empty
                // fields, so "a,b,," counts 2 with "," and 1 with ";".
                int defaultCsvColCount = line.split(DEFAULT_CSV_DELIMITER).length;
                int germanCsvColCount = line.split(GERMAN_CSV_DELIMITER).length;
                // The delimiter changes only when the other one yields strictly more columns. For
                // "a;b;c" under ",", the counts are 1 and 3, so ";" is chosen. A tie keeps the
                // current delimiter, and an empty file changes nothing.
                if (csvDelimiter.equals(DEFAULT_CSV_DELIMITER) && defaultCsvColCount < germanCsvColCount) {
                    csvDelimiter = GERMAN_CSV_DELIMITER;
                    LOG.log(Level.INFO, "Delimiter changed from default to german");
                } else if (csvDelimiter.equals(GERMAN_CSV_DELIMITER) && defaultCsvColCount > germanCsvColCount) {
                    csvDelimiter = DEFAULT_CSV_DELIMITER;
                    LOG.log(Level.INFO, "Delimiter changed from german to default");
                }
            }
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    /**
     * Creates a CSV reader for the given file, or null if there is no file.
     *
     * @param file
     * @return
     * @throws IOException 
     */
    private CSVReader getReader(final File file) throws IOException {
        // A null file returns null, which importCsv turns into an IOException.
        if (null != file) {
            final InputStream inputStream = Files.newInputStream(file.toPath());
            final InputStreamReader reader = new InputStreamReader(inputStream, "windows-1252");
            // Reads in windows-1252 with the current delimiter's first character, matching what
            // the save button writes.
            return new CSVReader(reader, csvDelimiter.charAt(0), '#');
        } else {
            return null;
        }
    }
}
