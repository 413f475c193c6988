/*
 * Shows syslog messages received by the syslog server in a filterable, sortable table, and lets
 * the user save the visible rows to CSV, import dropped CSV files, clear the list and pause
 * updates. The table model and the server event handlers are static, so the first panel creates
 * and registers them through initModel and every later panel shares them. Each panel builds its
 * own column model, table, sorter and filter panel over that shared model. Save, clear and pause
 * run as locking runnables off the event thread, and save hands its dialog and table work back to
 * the event thread. CSV import detects the delimiter on the calling thread, parses on a
 * RequestProcessor thread, and then adds all events to the model in one call.
 */
package de.welberen.draco.syslog.panel;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.CsvExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.server.event.ServerEventHandler;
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
import de.welberen.draco.syslog.log.LogFileSyslogServerEventHandler;
import de.welberen.draco.syslog.panel.filter.FilterPanel;
import de.welberen.draco.syslog.panel.renderer.DefaultCellRenderer;
import de.welberen.draco.syslog.panel.renderer.adapter.DateRendererAdapter;
import de.welberen.draco.syslog.panel.renderer.adapter.FacilityRendererAdapter;
import de.welberen.draco.syslog.panel.renderer.adapter.SeverityRendererAdapter;
import de.welberen.draco.syslog.server.SyslogServerManager;
import de.welberen.draco.syslog.server.event.ErrorMessageEventHandler;
import de.welberen.draco.syslog.server.event.SyslogServerEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.System.Logger.Level;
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

import org.openide.util.RequestProcessor;

public class JPanelSyslog extends AbstractTaskPanePanel {

    private static final System.Logger LOG = System.getLogger(JPanelSyslog.class.getName());
    /**
     * Key under which the directory of the last approved save is kept in the lookup's
     * PropertyFeature.
     */
    private final static String FILECHOOSER_DIR = "JPanelSyslog.filechooser.dir";
    public static final String NAME = "SYSLOG_STATUS";

    private final static String DEFAULT_CSV_DELIMITER = ",";
    private final static String GERMAN_CSV_DELIMITER = ";";
    /**
     * Used by both export and import. It is set from the locale property in init and may be
     * switched by delimiterAutoDetect on each import, so a later save uses the delimiter of the
     * last imported file.
     */
    private String csvDelimiter = DEFAULT_CSV_DELIMITER;

    /**
     * Shared by all panels and null until initModel runs; init uses the null check to decide
     * whether the server handlers still need registering.
     */
    private static SyslogTableModel tableModel;
    private static ErrorMessageEventHandler errorMessageEventHandler;
    private static LogFileSyslogServerEventHandler logFileEventHandler;
    private FilterPanel filterPanel;

    private ExtTable table;

    public JPanelSyslog(LookupModifiable lm, String charset) {
        super(NAME, "JPanelSyslog.labelPanelTitle.text", lm);
        init(charset);
    }

    /**
     * Creates the shared model and adds three handlers to the config of
     * SyslogServerManager.getInstance(): one that feeds the model, the error-message handler and
     * the log-file handler. It also adds a one-shot listener that reports a failed server start,
     * and sets the charset on the threaded instance's config.
     */
    public static void initModel(String charset) {
        tableModel = new SyslogTableModel();
        Server syslogServer = SyslogServerManager.getInstance();
        ServerConfig serverConfig = syslogServer.getConfig();
        ServerEventHandler eventHandler = new TableModelSyslogServerEventHandler(tableModel);
        serverConfig.addEventHandler(eventHandler);
        errorMessageEventHandler = new ErrorMessageEventHandler();
        serverConfig.addEventHandler(errorMessageEventHandler);

        logFileEventHandler = new LogFileSyslogServerEventHandler();
        serverConfig.addEventHandler(logFileEventHandler);

        InitListener initListener = new InitListener(syslogServer);
        syslogServer.addPropertyChangeListener(initListener);

        Server server = SyslogServerManager.getThreadedInstance();
        server.getConfig().setCharSet(charset);

    }

    /**
     * Order matters here. The delimiter and the shared model must exist before the columns, table
     * and sorter are built over tableModel, and errorMessageEventHandler is only non-null once
     * initModel has run.
     */
    private void init(String charset) {
        initCsvDelimiter();

        if (tableModel == null) {
            initModel(charset);
        } else {
            // When the model already exists, only the charset is updated, so each newly built
            // panel's charset replaces the previous one.
            Server server = SyslogServerManager.getThreadedInstance();
            server.getConfig().setCharSet(charset);
        }

        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        // Dropped CSV files are imported into this panel; other files are passed on by
        // DefaultDragAndDropManager.
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(this, CsvExtension.CSV));
        addAncestorListener(drapAndDropPane);

        // Columns are added in this fixed order, and saveOnEdt reads view columns 0 to 7 by these
        // positions, for example 0 is the date and 7 is the message.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.DATE, new DefaultCellRenderer(new DateRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.FACILITY, new DefaultCellRenderer(new FacilityRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.SEVERITY, new DefaultCellRenderer(new SeverityRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.HOST, new DefaultCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.APPNAME, new DefaultCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.PROCESS_ID, new DefaultCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.MESSAGE_ID, new DefaultCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, SyslogTableModel.MESSAGE, new DefaultCellRenderer()));

        // Setting equal minimum and maximum widths pins the first seven columns; only the message
        // column, with a 500 minimum and no maximum, takes the remaining width.
        tcm.getColumn(0).setMinWidth(190);
        tcm.getColumn(0).setMaxWidth(190);
        tcm.getColumn(1).setMinWidth(70);
        tcm.getColumn(1).setMaxWidth(70);
        tcm.getColumn(2).setMinWidth(100);
        tcm.getColumn(2).setMaxWidth(100);
        tcm.getColumn(3).setMinWidth(180);
        tcm.getColumn(3).setMaxWidth(180);
        tcm.getColumn(4).setMinWidth(100);
        tcm.getColumn(4).setMaxWidth(100);
        tcm.getColumn(5).setMinWidth(70);
        tcm.getColumn(5).setMaxWidth(70);
        tcm.getColumn(6).setMinWidth(90);
        tcm.getColumn(6).setMaxWidth(90);
        tcm.getColumn(7).setMinWidth(500);

        table = CommonTableUtility.createTable(tableModel, tcm);
        // we have a custom TableColumnModel here, so prevent creating TableColumn out of the TableModel
        table.setAutoCreateColumnsFromModel(false);
        // The header is replaced so that its default label renderer is set back to left alignment
        // after every UI update, such as a look-and-feel change.
        table.setTableHeader(new JTableHeader(table.getColumnModel()) {
            @Override
            public void updateUI() {
                super.updateUI();

                if (getDefaultRenderer() instanceof JLabel) {
                    JLabel.class.cast(getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
                }
            }
        });
        // Keeping columns in place keeps valid the positional column indices that the export
        // relies on.
        table.getTableHeader().setReorderingAllowed(false);

        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // The sorter sees each cell as lowercase text, so text comparisons ignore case; a null
        // cell becomes "null".
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                return String.valueOf(model.getValueAt(row, column)).toLowerCase();
            }
        });
        sorter.setModel(tableModel);
        // No sort keys are set, so rows start in model order until the user sorts.
        sorter.setSortKeys(null);
        // The sorter starts with an empty CombineRowFilter, and FilterPanel receives this same
        // sorter and table.
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        filterPanel = new FilterPanel(table, sorter);
        JPanel mainPanel = new JPanel(new BorderLayout());
        JScrollPane pane = new JScrollPane(filterPanel);
        // BorderLayout gives the north area this preferred height of 148, so the filter area stays
        // fixed in height and scrolls when its content is larger.
        pane.setPreferredSize(new Dimension(900, 148));
        pane.setBorder(BorderFactory.createEmptyBorder());
        mainPanel.add(pane, BorderLayout.NORTH);
        pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        // Only a top line, in the look-and-feel's "nimbusBorder" colour, separates the table from
        // the filter area.
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        mainPanel.add(pane, BorderLayout.CENTER);
        setContentContainer(mainPanel);

        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.add(createSaveButton());
        panel.add(createClearButton());
        panel.add(createPauseButton());
        addBottomContentRight(panel);

        // The static handler is pointed at this panel's lookup, so the most recently built panel's
        // lookup is the one it uses.
        errorMessageEventHandler.setLookupModifiable(getLookupModifiable());
    }

    /**
     * Uses ";" only when the system property "Default.Locale" equals Locale.GERMANY's string,
     * "de_DE"; a missing property or any other value gives ",".
     */
    private void initCsvDelimiter() {
        final String locale = System.getProperty("Default.Locale");
        if (Locale.GERMANY.toString().equals(locale)) {
            csvDelimiter = GERMAN_CSV_DELIMITER;
        } else {
            csvDelimiter = DEFAULT_CSV_DELIMITER;
        }
    }

    @Override
    public void removeNotify() {
        // intentionally empty, super.removeNotify() is not called
    }
    
    public SyslogTableModel getTableModel() {
        return tableModel;
    }

    public ExtTable getTable() {
        return table;
    }

    /**
     * Each toggle runs off the event thread while the panel is locked, and passes the button's
     * selected state to the model's pause flag, so a selected button means paused.
     */
    private JToggleButton createPauseButton() {
        final RunnableToggleButton pauseButton = new RunnableToggleButton(Bundle.JPanelSyslog_pauseButton_text());
        pauseButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        pauseButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSyslog>(JPanelSyslog.this, LockingRunnable.DispatchMode.OFF_EDT) {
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
        // Uses the same pattern as importCsv, so an exported date parses back on import; it is
        // used only inside saveOnEdt, on the event thread.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        final RunnableButton saveButton = new RunnableButton(Bundle.JPanelSyslog_buttonSave_text());
        saveButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        saveButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSyslog>(JPanelSyslog.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // The dialog and the table are used on the event thread only.
                        try {
                            // invokeAndWait holds this worker, and with it the panel lock, until
                            // the save on the event thread finishes; an exception thrown there
                            // arrives as an InvocationTargetException and is logged.
                            SwingUtilities.invokeAndWait(this::saveOnEdt);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt flag so the worker thread's owner can still
                            // see the interruption.
                            Thread.currentThread().interrupt();
                        } catch (InvocationTargetException ex) {
                            LOG.log(Level.WARNING, "", ex);
                        }
                    }

                    private void saveOnEdt() {
                        final JFileChooser fc = FileChooserUtils.getFileChooser(CsvExtension.CSV);
                        // When the lookup holds a PropertyFeature, the chooser opens in the
                        // directory stored from the last approved save.
                        final PropertyFeature propertyFeature = JPanelSyslog.this.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
                        if (propertyFeature != null) {
                            fc.setCurrentDirectory((File) propertyFeature.getValue(FILECHOOSER_DIR));
                        }

                        int returnVal = fc.showSaveDialog(getBlockingComponent());
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            // A null or empty name ends the save before the directory is
                            // remembered or any file is written.
                            final String fileName = FileChooserUtils.setExtension(fc);

                            if (null == fileName || fileName.isEmpty()) {
                                return;
                            }

                            if (propertyFeature != null) {
                                propertyFeature.putValue(FILECHOOSER_DIR, fc.getCurrentDirectory());
                            }

                            FileWriter fileWriter = null;
                            try {
                                // Written as windows-1252, the encoding getReader also uses, so an
                                // exported file imports with the same characters.
                                fileWriter = new FileWriter(fileName, Charset.forName("windows-1252"));

                                // Only the first character of the delimiter string is used.
                                final CSVWriter csvWriter = new CSVWriter(fileWriter, csvDelimiter.charAt(0));
                                // This is the view row count, so only rows that pass the current
                                // filter are saved; for example, three visible rows are written as
                                // view rows 2, 1 and 0.
                                final int rowCount = getBlockingComponent().getTable().getRowCount();
                                // rows are written in reverse view order
                                for (int row = rowCount-1; row >= 0; row--) {
                                    // A row without a date, as an imported invalid line leaves,
                                    // gets an empty date. Null columns are written as "null".
                                    final Object date = getBlockingComponent().getTable().getValueAt(row, 0);
                                    List<String> lineValues = Arrays.asList(
                                            null == date ? "" : df.format(date),
                                            getBlockingComponent().getTable().getValueAt(row, 1).toString(),
                                            getBlockingComponent().getTable().getValueAt(row, 2).toString(),
                                            String.valueOf(getBlockingComponent().getTable().getValueAt(row, 3)),
                                            String.valueOf(getBlockingComponent().getTable().getValueAt(row, 4)),
                                            String.valueOf(getBlockingComponent().getTable().getValueAt(row, 5)),
                                            String.valueOf(getBlockingComponent().getTable().getValueAt(row, 6)),
                                            String.valueOf(getBlockingComponent().getTable().getValueAt(row, 7))
                                    );
                                    csvWriter.writeLine(lineValues);
                                }
                                // Closing inside the try lets a write error reach the catch below;
                                // the second close in finally then has no effect, since closing a
                                // closed Writer does nothing.
                                fileWriter.close();
                            } catch (IOException ex) {
                                LOG.log(Level.WARNING, "", ex);
                                // On a write error the user sees a failure dialog, and any partly
                                // written file is not removed.
                                OptionPane.showMessageDialog(
                                    JPanelSyslog.this,
                                    Bundle.JPanelSyslog_buttonSave_failed(),
                                    Bundle.JPanelSyslog_labelPanelTitle_text(),
                                    JOptionPane.ERROR_MESSAGE
                                    );
                            } finally {
                                if (null != fileWriter) {
                                    try {
                                        fileWriter.close();
                                    } catch (IOException ex) {
                                        LOG.log(Level.WARNING, "", ex);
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

    private JButton createClearButton() {
        final RunnableButton clearButton = new RunnableButton(Bundle.JPanelSyslog_buttonClear_text());
        clearButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        clearButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSyslog>(JPanelSyslog.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // Clears the shared model, which empties the table of every panel using
                        // it, then stops the error handler's blinking.
                        getBlockingComponent().getTableModel().clear();
                        errorMessageEventHandler.deaktivateBlinking();
                    }
                };
            }
        });
        return clearButton;
    }

    @Override
    public void reload() {
        // do not reload
    }

    @Override
    public void reloadOnShow() {
        // do not reload
    }

    /**
     * Called by DefaultDragAndDropManager for dropped CSV files. The delimiter is detected before
     * the task is posted, so the background parse reads with the updated csvDelimiter; events are
     * collected in a list and added to the model only after the whole file is read.
     */
    void importCsv(final File csvFile) {
        delimiterAutoDetect(csvFile);
        RequestProcessor.getDefault().post(() -> {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            List<SyslogServerEvent> events = new ArrayList<>();
            try {
                CSVReader csvReader = getReader(csvFile);
                if (null != csvReader) {
                    List<String> log;

                    try {
                        log = csvReader.readLine();

                        // An empty list from readLine ends the loop.
                        while (log.size() > 0) {
                            final SyslogServerEvent event = new SyslogServerEvent();
                            // Only lines with exactly 8 fields, the layout the export writes, are
                            // mapped; any other field count gives an event that carries only the
                            // invalid-line message.
                            if (log.size() == 8) {
                                try {
                                    // An unparsable date is logged and leaves the event without a
                                    // date.
                                    event.setDate(df.parse(log.get(0)));
                                } catch (ParseException ex) {
                                    // invalid date
                                    LOG.log(Level.WARNING, "Invalid date", ex);
                                }

                                try {
                                    // Facility and severity share one try, so when facility fails,
                                    // severity is not parsed either; for example, fields "x" and
                                    // "3" leave both unset.
                                    event.setFacility(Integer.parseInt(log.get(1)));
                                    event.setSeverity(Integer.parseInt(log.get(2)));
                                } catch (NumberFormatException ex) {
                                    // invalid facility or severity
                                    LOG.log(Level.WARNING, "Invalid facility or severity", ex);
                                }
                                event.setHost(log.get(3));
                                event.setAppName(log.get(4));
                                event.setProcessID(log.get(5));
                                event.setMessageID(log.get(6));
                                event.setMessage(log.get(7));
                            } else {
                                event.setMessage(Bundle.JPanelSyslog_invalid_message());
                            }

                            events.add(event);

                            log = csvReader.readLine();
                        }
                    } catch (net.sf.csv4j.ParseException pe) {
                        // A CSV parse error ends the import: the reader is closed, the wrapped
                        // exception reaches the outer catch and is logged, and none of the events
                        // read so far are added.
                        throw new IOException("Error whie parsing.", pe);
                    } finally {
                        try {
                            csvReader.close();
                        } catch (IOException ex) {
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        }
                    }

                    tableModel.addMessages(events);
                } else {
                    // getReader returns null only for a null file.
                    throw new IOException("Cannot import file " + csvFile);
                }
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        });
    }

    /**
     * Splits the first line by "," and by ";" and switches csvDelimiter only when the other
     * delimiter gives more fields; a tie keeps the current one. For example, with "," set, the
     * line a;b;c gives 1 field by comma and 3 by semicolon, so ";" is chosen.
     */
    private void delimiterAutoDetect(final File csvFile) {
        FileReader fr = null;
        try {
            fr = new FileReader(csvFile);
            try (BufferedReader br = new BufferedReader(fr)) {
                final String line = br.readLine();
                final int defaultCsvColCount = line.split(DEFAULT_CSV_DELIMITER).length;
                final int germanCsvColCount = line.split(GERMAN_CSV_DELIMITER).length;
                if ((csvDelimiter.equals(DEFAULT_CSV_DELIMITER))) {
                    if (defaultCsvColCount < germanCsvColCount) {
                        csvDelimiter = GERMAN_CSV_DELIMITER;
                        LOG.log(System.Logger.Level.INFO, "Delimiter changed from default to german");
                    }
                } else if ((csvDelimiter.equals(GERMAN_CSV_DELIMITER))) {
                    if (defaultCsvColCount > germanCsvColCount) {
                        csvDelimiter = DEFAULT_CSV_DELIMITER;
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
                LOG.log(Level.WARNING, "", ex);
            }
        }
    }

    /**
     * Fires once: when the server reports "UdpSyslogServer.initialized" but is not running, it
     * shows an error naming the configured port and unregisters itself. If the server is running
     * at that event, the listener stays registered.
     */
    private static final class InitListener implements PropertyChangeListener {

        private final Server server;

        InitListener(Server server) {
            this.server = server;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("UdpSyslogServer.initialized".equals(evt.getPropertyName()) && !server.isRunning()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.JPanelSyslog_connect_message(server.getConfig().getPort()),
                        Bundle.JPanelSyslog_connect_title(), JOptionPane.ERROR_MESSAGE);
                server.removePropertyChangeListener(this);
            }
        }
    }

    /**
     * Returns null for a null file; otherwise it reads the file as windows-1252, split on the
     * first character of csvDelimiter, so delimiterAutoDetect must run first for a detected
     * delimiter to apply.
     */
    private CSVReader getReader(File file) throws IOException {
        if (file != null) {
            final InputStream inputStream = Files.newInputStream(file.toPath());
            return new CSVReader(new InputStreamReader(inputStream, "windows-1252"), csvDelimiter.charAt(0), '#');
        } else {
            return null;
        }
    }
}
