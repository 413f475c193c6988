/*
 * Shows incoming syslog messages in a sortable, filterable table and lets the user pause the feed,
 * clear it, save it as a ';'-separated file and import such a file back. The table model and two
 * event handlers are static, so every panel instance shares them: the first instance creates them
 * and registers them with the syslog server's configuration, and later instances reuse them. Save
 * writes the table's visible rows in view column order, and the CSV import reads fields in that
 * same order. Button actions run off the event dispatch thread through locking runnables, and the
 * CSV import runs as a task on the NetBeans request processor.
 */
package de.welberen.draco.syslog.panel;

import de.welberen.draco.common.action.filechooser.CsvExtension;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.button.RunnableToggleButton;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.runnable.RunnableProvider;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * The NetBeans annotation generates the Bundle class whose methods, such as
 * Bundle.JPanelSyslog_pauseButton_text(), return these texts.
 */
@NbBundle.Messages({
    "JPanelSyslog.labelPanelTitle.text=Syslog Viewer",
    "JPanelSyslog.buttonClear.text=Clear",
    "JPanelSyslog.buttonSave.text=Save",
    "JPanelSyslog.pauseButton.text=Pause",
    "JPanelSyslog.invalid_message=Invalid Message!",
    "JPanelSyslog.messages_title=Import Messages",
})
public class JPanelSyslog extends AbstractTaskPanePanel {
    
    private static final Logger LOG = Logger.getLogger(JPanelSyslog.class.getName());

    // Key under which the PropertyFeature stores the directory last used in the save dialog, so
    // the next save dialog opens there.
    private static final String FILECHOOSER_DIR = "JPanelSyslog.filechooser.dir";
    
    // Identifier handed to the superclass constructor together with the title key.
    public static final String NAME = "SYSLOG_STATUS";

    // Static, so every panel instance shows the same rows; it stays null until the first call to
    // initModel.
    private static SyslogTableModel tableModel;
    
    private static ErrorMessageEventHandler errorMessageEventHandler;

    private static LogFileSyslogServerEventHandler logFileEventHandler;
    
    private ExtTable table;

    // The charset is used only when this is the first instance to build the shared model; a later
    // instance's charset is ignored.
    public JPanelSyslog(final LookupModifiable lm, String charset) {
        super(JPanelSyslog.NAME, "JPanelSyslog.labelPanelTitle.text", lm);
        init(charset);
    }

    // Each call creates a new model and registers three new handler objects, so calling this again
    // after init has run adds a second set of handlers alongside the first. The charset is set on
    // the threaded instance's configuration, whereas the handlers are added to getInstance()'s
    // configuration.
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

        Server server = SyslogServerManager.getThreadedInstance();
        server.getConfig().setCharSet(charset);
    }

    private void init(String charset) {
        // The null check makes only the first panel build the shared model and register its
        // handlers.
        if (tableModel == null) {
            initModel(charset);
        }

        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(this, CsvExtension.CSV));
        addAncestorListener(drapAndDropPane);
        
        // Columns are added in view order, which differs from the model order for three of them:
        // view column 4 shows model column 6, view 5 shows model 5 and view 6 shows model 4. Save
        // and import depend on this view order.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 0, new DefaultCellRenderer(new DateRendererAdapter()))); // date
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 1, new DefaultCellRenderer(new FacilityRendererAdapter()))); // facility
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 2, new DefaultCellRenderer(new SeverityRendererAdapter()))); // severity
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 3, new DefaultCellRenderer())); // host
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 6, new DefaultCellRenderer())); // application name
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 5, new DefaultCellRenderer())); // process ID
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 4, new DefaultCellRenderer())); // message ID
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 7, new DefaultCellRenderer())); // message
        
        // Setting the same min and max width fixes each narrow column; only the message column
        // (view 7) has no maximum and so takes the remaining width.
        tcm.getColumn(0).setMinWidth(170);
        tcm.getColumn(0).setMaxWidth(170);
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
        tcm.getColumn(6).setMinWidth(70);
        tcm.getColumn(6).setMaxWidth(70);
        tcm.getColumn(7).setMinWidth(500);
        
        table = CommonTableUtility.createTable(tableModel, tcm);
        // Without this, a structure change in the model would replace the hand-built column model
        // and lose the renderers, order and widths.
        table.setAutoCreateColumnsFromModel(false);
        
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Header whose default renderer is left-aligned.
        table.setTableHeader(new JTableHeader(table.getColumnModel()) {

            @Override
            public void updateUI() {
                super.updateUI();

                // updateUI also runs on a look-and-feel change, so applying the alignment here
                // keeps the headers left-aligned after the renderer's UI is refreshed.
                if (getDefaultRenderer() instanceof JLabel) {
                    ((JLabel)JLabel.class.cast(getDefaultRenderer())).setHorizontalAlignment(JLabel.LEFT);
                }
            }
        });

        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(new TableStringConverter() {

            @Override
            public String toString(TableModel model, int row, int column) {
                // String.valueOf turns a null cell into the text "null", and lower-casing it means
                // values differing only in case produce the same string.
                return String.valueOf(model.getValueAt(row, column)).toLowerCase();
            }
        });
        sorter.setModel(tableModel);
        // Null sort keys leave the rows in model order until the user clicks a header.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        // The filter panel receives both the table and the sorter that carries the combined row
        // filter.
        final FilterPanel filterPanel = new FilterPanel(table, sorter);

        JPanel mainPanel = new JPanel(new BorderLayout());
        JScrollPane pane = new JScrollPane(filterPanel);
        pane.setPreferredSize(new Dimension(900, 160));
        mainPanel.add(pane, BorderLayout.NORTH);
        mainPanel.add(CommonTableUtility.createTablePaneWithRowHeader(table, false), BorderLayout.CENTER);
        
        setContentContainer(mainPanel);

        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.add(createSaveButton());
        panel.add(createClearButton());
        panel.add(createPauseButton());
        addBottomContentRight(panel);
        
        // Runs on every construction, so the shared error handler always uses the lookup of the
        // panel created last.
        errorMessageEventHandler.setLookupModifiable(getLookupModifiable());
    }

    @Override
    public void removeNotify() {
    }
    
    public SyslogTableModel getTableModel() {
        return tableModel;
    }
    
    public ExtTable getTable() {
        return table;
    }

    // The action reads the toggle's selected state when it runs and passes it to the shared
    // model's pause flag.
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
        // One formatter is created per save button and reused for every save it performs; the
        // pattern gives milliseconds and a literal 'T' between date and time, matching the format
        // importCsv parses.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        RunnableButton saveButton = new RunnableButton(Bundle.JPanelSyslog_buttonSave_text());
        saveButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        saveButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSyslog>(JPanelSyslog.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        final JFileChooser fc = FileChooserUtils.getFileChooser(CsvExtension.CSV);
                        final PropertyFeature propertyFeature = JPanelSyslog.this.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
                        if (propertyFeature != null) {
                            // If no directory was stored yet, the value is null, and JFileChooser
                            // then opens in its default directory.
                            fc.setCurrentDirectory((File) propertyFeature.getValue(FILECHOOSER_DIR));
                        }
                        if (fc.showSaveDialog(getBlockingComponent()) == JFileChooser.APPROVE_OPTION) {
                            String fileName = FileChooserUtils.setExtension(fc, CsvExtension.CSV);
                            // A null or empty name ends the action before the directory is stored
                            // and before any file is created.
                            if (null == fileName || fileName.isEmpty()) {
                                return;
                            }
                            if (propertyFeature != null) {
                                propertyFeature.putValue(FILECHOOSER_DIR, fc.getCurrentDirectory());
                            }
                            
                            PrintWriter writer = null;
                            try {
                                // PrintWriter(String) throws FileNotFoundException, a subclass of
                                // IOException, so a file that cannot be created is only logged by
                                // the catch below.
                                writer = new PrintWriter(fileName);
                                // Rows are written from the last table row to the first
                                for (int row = getBlockingComponent().getTable().getRowCount() - 1; row >= 0; row--) {
                                    StringBuilder sb = new StringBuilder();
                                    Object date = getBlockingComponent().getTable().getValueAt(row, 0);
                                    // A null date leaves the first field empty; the other cells
                                    // are appended through StringBuilder.append(Object), so a null
                                    // host, for example, is written as the text "null".
                                    if (date != null) {
                                        sb.append(df.format(date));
                                    }
                                    sb.append(";");
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 1));
                                    sb.append(";");
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 2));
                                    sb.append(";");
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 3));
                                    sb.append(";");
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 4));
                                    sb.append(";");
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 5));
                                    sb.append(";");
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 6));
                                    sb.append(";");
                                    // Fields are joined with ';' and not quoted; a message
                                    // containing ';' is read back whole as it is the last field.
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 7));
                                    writer.println(sb.toString());
                                }
                            }
                            catch (IOException ioe) {
                                // Writing stops at the failure; lines already printed stay in the
                                // file, which the finally block closes.
                                LOG.log(Level.WARNING, null, ioe);
                            }
                            finally {
                                if (null != writer) {
                                    writer.close();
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
        RunnableButton clearButton = new RunnableButton(Bundle.JPanelSyslog_buttonClear_text());
        clearButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        clearButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSyslog>(JPanelSyslog.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        getBlockingComponent().getTableModel().clear();
                        // Clearing the rows also switches off the error handler's blinking.
                        errorMessageEventHandler.deaktivateBlinking();
                    }
                };
            }
        });
        
        return clearButton;
    }

    @Override
    public void reload() {
    }

    @Override
    public void reloadOnShow() {
    }

    // Reads the file on a request processor thread. Each line becomes one event, and all events
    // are handed to the shared model together only after the whole file has been read.
    void importCsv(final File csvFile) {
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
        
                String csvSplitBy = ";";
                // Uses the same pattern as the save action, so dates written by save parse back.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                
                BufferedReader br = null;
                String line;

                List<SyslogServerEvent> events = new ArrayList<>();
                try {
                    // FileReader decodes with the platform default charset, not with the charset
                    // given to the server.
                    br = new BufferedReader(new FileReader(csvFile));
                    while ((line = br.readLine()) != null) {

                        // Splitting into at most 8 fields keeps an empty message field and any
                        // extra ';' inside the message, which is the last field.
                        String[] log = line.split(csvSplitBy, 8);
                        SyslogServerEvent event = new SyslogServerEvent();
                        // A line with fewer than 8 fields, such as "a;b" which splits into 2,
                        // becomes an event that carries only the invalid-message text.
                        if (log.length == 8) {
                            try {
                                // An unparsable date, for example an empty first field from a row
                                // saved without a date, is logged and the event keeps its
                                // remaining fields.
                                event.setDate(df.parse(log[0]));
                            } catch (ParseException ex) {
                                LOG.log(Level.WARNING, "Invalid date", ex);
                            }
                            try {
                                // Facility and severity share one try block, so if the facility
                                // fails to parse, for example the text "null" from a saved null
                                // cell, the severity is not set either.
                                event.setFacility(Integer.valueOf(log[1]));
                                event.setSeverity(Integer.valueOf(log[2]));
                            } catch (NumberFormatException ex) {
                                LOG.log(Level.WARNING, "Invalid facility or severity", ex);
                            }
                            // Fields 4 to 6 are read as application name, process ID and message
                            // ID, which is the view column order save writes.
                            event.setHost(log[3]);
                            event.setAppName(log[4]);
                            event.setProcessID(log[5]);
                            event.setMessageID(log[6]);
                            event.setMessage(log[7]);
                        }
                        else {
                            event.setMessage(Bundle.JPanelSyslog_invalid_message());
                        }
                        events.add(event);
                    }

                    // Reached only if reading finished; an IOException partway through the file
                    // skips this line, so none of the lines read so far are added.
                    tableModel.addMessages(events);
                    
                } catch (FileNotFoundException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } finally {
                    if (br != null) {
                        try {
                            // Closing is attempted even after a read error, and a failure to close
                            // is only logged.
                            br.close();
                        } catch (IOException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });
    }
}
