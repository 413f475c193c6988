/*
 * Receives SNMP traps over UDP, shows them in a sortable, filterable table, and writes them to or
 * reads them from CSV files. The table model, UDP transport, Snmp session and error handler are
 * static, so every panel shares one listener and one set of rows. The first construction builds
 * them through initModel, and later constructions close and reopen the existing transport instead.
 * Incoming PDUs reach the shared model through SnmpCommandResponder. The save, clear and pause
 * buttons run off the event thread, and save switches back onto it for the dialog and the table
 * reads. Import picks a delimiter from the file's first line, then parses on a RequestProcessor
 * thread.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.CsvExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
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
import de.welberen.draco.common.window.WindowManager;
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
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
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

public class JPanelSnmp extends AbstractTaskPanePanel {

    private static final System.Logger LOG = System.getLogger(JPanelSnmp.class.getName());

    /**
     * Key for the save dialog's last directory in the PropertyFeature found in the panel's lookup.
     * It is read before the dialog opens and is written only after the user approves a file name.
     */
    private static final String FILECHOOSER_DIR = "JPanelSNMP.filechooser.dir";

    /**
     * Size of the thread pool that the multi-threaded dispatcher uses to process incoming SNMP
     * messages.
     */
    private static final int NUMDISPATCHERTHREADS = 2;

    public static final String NAME = "SNMP_STATUS"; //NOI18N

    private static final String DEFAULT_CSV_DELIMITER = ",";
    private static final String GERMAN_CSV_DELIMITER = ";";
    /**
     * Only the first character is passed to the CSV reader and writer. init sets it from the
     * locale property, and delimiterAutoDetect may switch it on import, so a later save uses
     * whatever delimiter the last import detected.
     */
    private String csvDelimiter = DEFAULT_CSV_DELIMITER;
    
    /**
     * These four statics are shared by every instance. They are assigned in initModel, so all
     * panels display the same rows and only one UDP socket is bound.
     */
    private static SnmpTableModel tableModel = null;
    private static ErrorMessageEventHandler errorMessageEventHandler = null;
    private static AbstractTransportMapping transport = null;
    private static Snmp snmp = null;

    private FilterPanel filterPanel = null;
    private ExtTable table;

    /**
     * The construction order lives in init; any IOException from reopening an already existing
     * transport propagates from here.
     */
    public JPanelSnmp(LookupModifiable lm, String charset) throws IOException {
        super(NAME, Bundle.JPanelSnmp_labelPanelTitle_text(), lm);
        init();
    }

    /**
     * The delimiter is set first and the model and transport are ensured next. The columns built
     * below read the static tableModel, so it must exist before they are created. The shared error
     * handler gets this panel's lookup last.
     */
    private void init() throws IOException {
        // CSV Delimiter
        initCsvDelimiter();

        // model listens on port; if it already exists, restart listening
        if (transport == null) {
            // create model if not yet done
            initModel();
        } else {
            // Closing and then listening again restarts reception on the transport the earlier
            // panel already created, with no new socket setup.
            transport.close();
            transport.listen();
        }

        // Drag and Drop
        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(this, CsvExtension.CSV));
        addAncestorListener(drapAndDropPane);

        // Column Model
        final TableColumnModel tcm = new DefaultTableColumnModel();
        // Columns are added in a fixed order, so view indices 0 to 6 are date, uptime, host, trap
        // type, message, SNMP version and status. The save loop reads cells by these indices.
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SnmpTableModel.DATE, new StatusTableCellRenderer(new DateRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SnmpTableModel.UPTIME, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SnmpTableModel.HOST, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SnmpTableModel.TYPEOFTRAP, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SnmpTableModel.MESSAGE, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SnmpTableModel.SNMPVERSION, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SnmpTableModel.STATUS, new StatusTableCellRenderer()));
        // Equal minimum and maximum widths lock a column; for example, the date column stays at
        // exactly 190 pixels.
        tcm.getColumn(0).setMinWidth(190); tcm.getColumn(0).setMaxWidth(190);
        tcm.getColumn(1).setMinWidth(120); tcm.getColumn(1).setMaxWidth(120);
        tcm.getColumn(2).setMinWidth(130); tcm.getColumn(2).setMaxWidth(130);
        tcm.getColumn(3).setMinWidth(220); tcm.getColumn(3).setMaxWidth(300);
        tcm.getColumn(4).setMinWidth(300); tcm.getColumn(4).setMaxWidth(2000);
        tcm.getColumn(5).setMinWidth(100); tcm.getColumn(5).setMaxWidth(100);
        // A width of 0 hides the status column on screen. It stays in the column model, so the
        // save loop can still read it at index 6.
        tcm.getColumn(6).setMinWidth(0); tcm.getColumn(6).setMaxWidth(0);
        
        // Table
        table = CommonTableUtility.createTable(tableModel, tcm);
        // Turning this off keeps a model structure change from replacing the hand-built column
        // model above.
        table.setAutoCreateColumnsFromModel(false);
        // updateUI runs again when the look and feel changes and can install a new default
        // renderer, so the left alignment is applied again each time.
        table.setTableHeader(new JTableHeader(table.getColumnModel()) {
            @Override
            public void updateUI() {
                super.updateUI();
                if (getDefaultRenderer() instanceof JLabel) {
                    JLabel.class.cast(getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
                }
            }
        });

        table.getTableHeader().setReorderingAllowed(false);

        // Sorter
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Cells are compared as lowercase strings, so "Host" and "host" sort together. A null cell
        // becomes the text "null" through String.valueOf.
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                return String.valueOf(model.getValueAt(row, column)).toLowerCase();
            }
        });
        sorter.setModel(tableModel);
        // With no sort keys, rows start out in model order until the user clicks a header.
        sorter.setSortKeys(null);

        // Filter
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);
        filterPanel = new FilterPanel(table, sorter);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        
        // FilterPanel
        final JScrollPane filterPane = new JScrollPane(filterPanel);
        filterPane.setPreferredSize(new Dimension(1350, 117));
        filterPane.setBorder(BorderFactory.createEmptyBorder());
        mainPanel.add(filterPane, BorderLayout.NORTH);
        
        // TablePane
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setPreferredSize(new Dimension(1350, 500));
        // Only a one-pixel top line, in the look and feel's nimbusBorder colour, separates the
        // table from the filter area.
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        mainPanel.add(pane, BorderLayout.CENTER);
        
        setContentContainer(mainPanel);

        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.add(createSaveButton());
        panel.add(createClearButton());
        panel.add(createPauseButton());
        addBottomContentRight(panel);

        // set lookupModifiable for ErrorMessageEventHandler
        errorMessageEventHandler.setLookupModifiable(getLookupModifiable());
    }
    
    /**
     * The property must equal Locale.GERMANY's string form, "de_DE", exactly to select ";". Any
     * other value, including a missing property, selects ",".
     */
    private void initCsvDelimiter() {
        String locale = System.getProperty("Default.Locale");
        if(Locale.GERMANY.toString().equals(locale)) {
            this.csvDelimiter = GERMAN_CSV_DELIMITER;
        } else {
            this.csvDelimiter = DEFAULT_CSV_DELIMITER;
        }
    }

    /**
     * The model is created only once, but each call builds a new transport, dispatcher and Snmp
     * session. The port comes from "default.snmp.port" and falls back to 162, the standard SNMP
     * trap port, when it is missing or empty.
     */
    public static void initModel() {
        if (tableModel == null) {
            tableModel = new SnmpTableModel();
        }

        String port = System.getProperty("default.snmp.port");
        if (port == null || port.isEmpty()) {
            port = String.valueOf(162);
        }

        try {

            errorMessageEventHandler = new ErrorMessageEventHandler();
            final Address address = GenericAddress.parse("0.0.0.0/" + port);
            transport = new DefaultUdpTransportMapping((UdpAddress) address);
            final ThreadPool threadPool = ThreadPool.create("DispatcherPool", NUMDISPATCHERTHREADS);
            // The two-thread pool lets incoming messages be processed off the transport's receive
            // thread, so trap handling can run concurrently.
            final MessageDispatcher mtDispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());

            // add message processing models
            mtDispatcher.addMessageProcessingModel(new MPv1());
            // Version 1, 2c and 3 processing models are registered, so traps of all three versions
            // can be decoded.
            mtDispatcher.addMessageProcessingModel(new MPv2c());
            mtDispatcher.addMessageProcessingModel(new MPv3(new OctetString(MPv3.createLocalEngineID()).getValue()));

            // add all security protocols
            SecurityProtocols.getInstance().addDefaultProtocols();
            // 3DES privacy is added on top of the default protocol set so that 3DES-encrypted v3
            // traps can be handled.
            SecurityProtocols.getInstance().addPrivacyProtocol(new Priv3DES());

            //Create Snmp object for sending and receiving of messages
            snmp = new Snmp(mtDispatcher, transport);

            // The USM gets a freshly generated local engine ID and 0 engine boots, and it is
            // registered in the global SecurityModels singleton.
            final USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels.getInstance().addSecurityModel(usm);

            // This must run after snmp is assigned, because updateUsmUsers adds users through
            // snmp.getUSM().
            updateUsmUsers();

            // add command responder for table model
            snmp.addCommandResponder(new SnmpCommandResponder(tableModel, errorMessageEventHandler));

            // Receiving starts only after the session, USM users and responder are all set up.
            transport.listen();
        } catch (IOException ex) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelSnmp_connect_message(port), Bundle.JPanelSnmp_connect_title(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Users come from the encrypted "default.snmp.users" property, parsed from XML; a null list
     * adds nobody. The string matches are exact and case-sensitive: only "SHA" selects SHA
     * authentication and only "DES" selects DES privacy. Any other value, such as "sha", leaves an
     * empty OID. Each user is keyed by its username.
     */
    private static void updateUsmUsers() {
        List<UserSettingsData> userSettingsList = Utils.xmlToUserSettingsList(SystemProperties.getEncryptedProperty("default.snmp.users"));
        if (userSettingsList != null) {
            for (UserSettingsData us : userSettingsList) {
                OID authProt = new OID();
                if (us.getAuthProtocol().equals("SHA")) {
                    authProt = AuthSHA.ID;
                }
                OID privProt = new OID();
                if (us.getPrivProtocol().equals("DES")) {
                    privProt = PrivDES.ID;
                }
                // add user to the USM
                snmp.getUSM().addUser(new OctetString(us.getUsername()),
                        new UsmUser(new OctetString(us.getUsername()), authProt, new OctetString(us.getAuthPassword()),
                                privProt, new OctetString(us.getPrivPassword())));
            }
        }
    }

    /**
     * The toggle's selected state is read when the runnable runs and passed to the shared model's
     * setPause, so pausing affects every panel.
     */
    private JToggleButton createPauseButton() {
        final RunnableToggleButton pauseButton = new RunnableToggleButton(Bundle.JPanelSnmp_pauseButton_text());
        pauseButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        pauseButton.setRunnableProvider(
                new RunnableProvider() {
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

    private JButton createSaveButton() {
        // The pattern matches the one importCsv parses, so saved dates read back into the table.
        // The formatter is shared by all save runs from this button and is used only on the event
        // thread.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        
        final RunnableButton saveButton = new RunnableButton(Bundle.JPanelSnmp_buttonSave_text());
        saveButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        saveButton.setRunnableProvider(
                new RunnableProvider() {
                    @Override
                    public Runnable createRunnable() {
                        return new LockingRunnable<JPanelSnmp>(JPanelSnmp.this, LockingRunnable.DispatchMode.OFF_EDT) {
                            @Override
                            protected void runImpl() {
                                // The dialog and the table are used on the event thread only.
                                try {
                                    // invokeAndWait keeps this off-thread runnable running until
                                    // the save finishes on the event thread. An interrupt restores
                                    // the thread's flag, and exceptions thrown inside saveOnEdt
                                    // arrive wrapped in InvocationTargetException and are logged.
                                    SwingUtilities.invokeAndWait(this::saveOnEdt);
                                } catch (InterruptedException ex) {
                                    Thread.currentThread().interrupt();
                                } catch (InvocationTargetException ex) {
                                    LOG.log(System.Logger.Level.WARNING, "", ex);
                                }
                            }

                            private void saveOnEdt() {
                                final JFileChooser fc = FileChooserUtils.getFileChooser(CsvExtension.CSV);
                                final PropertyFeature propertyFeature = JPanelSnmp.this.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
                                if (propertyFeature != null) {
                                    fc.setCurrentDirectory((File) propertyFeature.getValue(FILECHOOSER_DIR));
                                }
                                if (fc.showSaveDialog(getBlockingComponent()) == JFileChooser.APPROVE_OPTION) {
                                    // setExtension returns the chosen file name; a null or empty
                                    // result aborts before the directory is remembered or any file
                                    // is written.
                                    final String fileName = FileChooserUtils.setExtension(fc);
                                    if (null == fileName || fileName.isEmpty()) {
                                        return;
                                    }
                                    if (propertyFeature != null) {
                                        propertyFeature.putValue(FILECHOOSER_DIR, fc.getCurrentDirectory());
                                    }

                                    FileWriter fileWriter = null;

                                    try {
                                        // windows-1252 matches the charset getReader uses, so
                                        // saved text imports back unchanged.
                                        fileWriter = new FileWriter(fileName, Charset.forName("windows-1252"));
                                        final CSVWriter csvWriter = new CSVWriter(fileWriter, csvDelimiter.charAt(0));
                                        final int rowCount = getBlockingComponent().getTable().getRowCount();
                                        List<String> lineValues;
                                        // Reads through the table, not the model, so only filtered
                                        // rows are written, in view order but reversed: the last
                                        // displayed row goes first. A missing date or field, as in
                                        // an imported invalid row, is written empty. Each line has
                                        // seven fields, which importCsv accepts.
                                        for (int row = rowCount - 1; row >= 0; row--) {
                                            final Object date = getBlockingComponent().getTable().getValueAt(row, 0);
                                            lineValues = Arrays.asList(null == date ? "" : df.format(date),
                                                Objects.toString(getBlockingComponent().getTable().getValueAt(row, 1), ""),
                                                Objects.toString(getBlockingComponent().getTable().getValueAt(row, 2), ""),
                                                Objects.toString(getBlockingComponent().getTable().getValueAt(row, 3), ""),
                                                Objects.toString(getBlockingComponent().getTable().getValueAt(row, 4), ""),
                                                Objects.toString(getBlockingComponent().getTable().getValueAt(row, 5), ""),
                                                getBlockingComponent().getTable().getValueAt(row, 6).toString());
                                            csvWriter.writeLine(lineValues);
                                        }
                                        fileWriter.close();
                                    } catch (IOException ex) {
                                        LOG.log(System.Logger.Level.WARNING, "", ex);
                                        // The failure dialog is shown directly because saveOnEdt
                                        // already runs on the event thread.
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
     * Clearing empties the shared model, so rows disappear from every panel, and the error
     * handler's blinking is stopped.
     */
    private JButton createClearButton() {
        final RunnableButton clearButton = new RunnableButton(Bundle.JPanelSnmp_buttonClear_text());
        clearButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        clearButton.setRunnableProvider(
            new RunnableProvider() {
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

    /**
     * Returns the static model that every panel shares, not a per-panel copy.
     */
    public SnmpTableModel getTableModel() {
        return tableModel;
    }

    public ExtTable getTable() {
        return table;
    }

    @Override
    public void reload() {
        // nothing to reload
    }

    @Override
    public void reloadOnShow() {
        // nothing to reload
    }

    /**
     * The delimiter is detected on the calling thread before the task is posted, so the background
     * parse uses the updated csvDelimiter. Rows are collected in a list and added with one
     * addMessages call only after the whole file is read. On any IOException the error is logged
     * and none of the rows are added.
     */
    void importCsv(final File csvFile) {
        delimiterAutoDetect(csvFile);
        
        RequestProcessor.getDefault().post(() -> {
            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            CSVReader csvReader;
            final List<SnmpData> messages = new ArrayList<>();
            try {
                csvReader = getReader(csvFile);
                if (null == csvReader) {
                    throw new IOException("Cannot import file " + csvFile);
                }
                try {
                    List<String> log = csvReader.readLine();
                    // An empty list from readLine ends the loop and is treated as the end of
                    // input.
                    while (!log.isEmpty()) {
                        SnmpData snmpData = new SnmpData();
                        // A line with any other field count still becomes a row, holding only the
                        // invalid-row message; for example, a 5-field line appears as an invalid
                        // entry. A 6-field line is read without a status and keeps the default.
                        if (log.size() != 6 && log.size() != 7) {
                            snmpData.setTrapMessage(Bundle.JPanelSnmp_invalid_message());
                        } else {
                            try {
                                // An unparsable date is logged and left unset, and the other
                                // fields are still filled in.
                                snmpData.setDate(df.parse(log.get(0)));
                            } catch (ParseException ex) {
                                LOG.log(System.Logger.Level.WARNING, "Invalid date", ex); //NOI18N
                            }
                            snmpData.setUptime(log.get(1));
                            snmpData.setHost(log.get(2));
                            snmpData.setTypeOfTrap(log.get(3));
                            snmpData.setTrapMessage(log.get(4));
                            snmpData.setSNMPVersion(log.get(5));
                            if (log.size() == 7) {
                            	// The seventh field must be the exact name of a Status constant;
                            	// any other value is logged and the row keeps the default status.
                            	try {
                            	    snmpData.setStatus(SnmpData.Status.valueOf(log.get(6)));
                            	} catch (IllegalArgumentException ex) {
                            	    LOG.log(System.Logger.Level.WARNING, "Invalid status", ex); //NOI18N
                            	}
                            }
                        }
                        messages.add(snmpData);
                        log = csvReader.readLine();
                    }
                } catch (final net.sf.csv4j.ParseException pe) {
                    // Wrapping the parse error lets the outer catch log it, and the rows already
                    // read are discarded with it.
                    throw new IOException("Error whie parsing.", pe); //NOI18N
                } finally {
                    try {
                        csvReader.close();
                    } catch (final IOException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                }
                tableModel.addMessages(messages);
            } catch (final IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        });
    }
    
    /**
     * The first line is split by each delimiter, and the current choice switches only if the other
     * delimiter yields more fields; ties keep it. For example, "a;b;c" gives 1 comma field and 3
     * semicolon fields, so ";" is chosen. A missing or empty file leaves the delimiter unchanged.
     */
    private void delimiterAutoDetect(File csvFile) {
        FileReader fr = null;
        try {
            fr = new FileReader(csvFile);
            try (BufferedReader br = new BufferedReader(fr)) {
                final String line = br.readLine();
                if (line != null) {
                    int defaultCsvColCount = line.split(DEFAULT_CSV_DELIMITER).length;
                    int germanCsvColCount = line.split(GERMAN_CSV_DELIMITER).length;
                    
                    if (this.csvDelimiter.equals(DEFAULT_CSV_DELIMITER) && defaultCsvColCount < germanCsvColCount) {
                        this.csvDelimiter = GERMAN_CSV_DELIMITER;
                        LOG.log(System.Logger.Level.INFO, "Delimiter changed from default to german");
                    } else if (this.csvDelimiter.equals(GERMAN_CSV_DELIMITER) && defaultCsvColCount > germanCsvColCount) {
                        this.csvDelimiter = DEFAULT_CSV_DELIMITER;
                        LOG.log(System.Logger.Level.INFO, "Delimiter changed from german to default");
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
    }

    /**
     * Creates the reader to handle the import file.
     *
     * @return a reader instance, or null if no file is given
     */
    private CSVReader getReader(final File file) throws IOException {
        if (file != null) {
            final InputStream inputStream = Files.newInputStream(file.toPath());
            // The caller closes the returned reader; importCsv does so in its finally block.
            return new CSVReader(new InputStreamReader(inputStream, "windows-1252"), csvDelimiter.charAt(0), '#');
        }
        return null;
    }
}
