/*
 * Builds the SNMP trap monitor tab: a filterable table of received traps with save, clear and
 * pause buttons, backed by a UDP listener that accepts SNMP v1, v2c and v3 messages. The table
 * model, error handler, transport and session sit in static fields, so initModel creates them
 * once, and every panel built later shares them and restarts the listener. Incoming traps go from
 * the snmp4j dispatcher to SnmpCommandResponder, which fills the shared model and notifies the
 * error handler; the panel only shows that model. Button actions run as locking runnables off the
 * event thread, and saving switches back onto it for the file dialog.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.action.filechooser.CsvExtension;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.button.RunnableToggleButton;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.runnable.RunnableProvider;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.snmp.data.UserSettingsData;
import de.welberen.draco.snmp.filter.FilterPanel;
import de.welberen.draco.snmp.renderer.DateRendererAdapter;
import de.welberen.draco.snmp.renderer.StatusTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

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

    private static final Logger LOG = Logger.getLogger(JPanelSnmp.class.getName());

    /**
     * Key under which the directory last used for saving is kept in the panel's PropertyFeature.
     */
    private static final String FILECHOOSER_DIR = "JPanelSNMP.filechooser.dir";

    /**
     * Size of the pool that handles incoming messages, so up to two traps can be processed at the
     * same time.
     */
    private static final int NUMDISPATCHERTHREADS = 2;

    public static final String NAME = "SNMP_STATUS";

    /**
     * Static so the trap history outlives a rebuilt panel and is shared by all panel instances.
     */
    private static SnmpTableModel tableModel;
    private static ErrorMessageEventHandler errorMessageEventHandler;
    /**
     * Kept statically so a later panel can close and reopen the same listening socket instead of
     * creating a new one.
     */
    private static AbstractTransportMapping transport;
    private static Snmp snmp;

    private FilterPanel filterPanel;
    private ExtTable table;

    public JPanelSnmp(LookupModifiable lm, String charset) throws IOException {
        super(NAME, Bundle.JPanelSnmp_labelPanelTitle_text(), lm);

        init();
    }

    /**
     * The first panel creates the model and starts listening; later panels close the existing
     * transport and listen on it again.
     */
    private void init() throws IOException {
        if (transport == null) {
            initModel();
        } else {
            transport.close();
            transport.listen();
        }
        
        // Seven columns are mapped in model order; the first wraps a date renderer in the status
        // renderer, and the others use the plain status renderer.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 0, new StatusTableCellRenderer(new DateRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 1, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 2, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 3, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 4, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 5, new StatusTableCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 6, new StatusTableCellRenderer()));
        
        // Equal minimum and maximum lock a width, so the date column stays at 190 pixels; only the
        // fourth column (220 to 300) and the fifth (300 to 2000) can stretch.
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
        // Both bounds at 0 hide the seventh column while it stays in the model; it is also left
        // out of the CSV export.
        tcm.getColumn(6).setMinWidth(0);
        tcm.getColumn(6).setMaxWidth(0);
        
        table = CommonTableUtility.createTable(tableModel, tcm);
        // Keeps the table from rebuilding its columns from the model, which would throw away this
        // column model with its renderers and widths.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // The alignment is set inside updateUI so that it is applied again each time the UI is
        // updated, not only once when the header is created.
        table.setTableHeader(new JTableHeader(table.getColumnModel()) {
            @Override
            public void updateUI() {
                super.updateUI();
                if (getDefaultRenderer() instanceof JLabel) {
                    ((JLabel) JLabel.class.cast(getDefaultRenderer())).setHorizontalAlignment(SwingConstants.LEFT);
                }
            }
        });
        
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Values are compared as lower-case text, so sorting and filtering that work on strings
        // treat "Error" and "error" alike; a null value becomes the text "null".
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                return String.valueOf(model.getValueAt(row, column)).toLowerCase();
            }
        });
        sorter.setModel(tableModel);
        // Null sort keys make the view start unsorted, in model order.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);
        
        // The filter panel gets the same sorter the table uses, so its filters change the rows the
        // table shows.
        filterPanel = new FilterPanel(table, sorter);
        
        // put component together
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JScrollPane filterPane = new JScrollPane(filterPanel);
        filterPane.setPreferredSize(new Dimension(1350, 117));
        filterPane.setBorder(BorderFactory.createEmptyBorder());
        mainPanel.add(filterPane, BorderLayout.NORTH);

        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setPreferredSize(new Dimension(1350, 500));
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        mainPanel.add(pane, BorderLayout.CENTER);
        setContentContainer(mainPanel);

        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.add(createSaveButton());
        panel.add(createClearButton());
        panel.add(createPauseButton());

        addBottomContentRight(panel);
        
        // The handler is shared, so each new panel points it at its own lookup; blinking then
        // appears on the panel built most recently.
        errorMessageEventHandler.setLookupModifiable(getLookupModifiable());
    }

    /**
     * The model is created only once, but each call builds a new handler, transport, dispatcher
     * and session. An IOException from binding or listening ends in an error dialog that names the
     * port, and the panel is still built afterwards.
     */
    public static void initModel() {
        if (tableModel == null) {
            tableModel = new SnmpTableModel();
        }
        String port = System.getProperty("default.snmp.port");
        // An unset or empty property falls back to 162, the standard SNMP trap port.
        if (port == null || port.isEmpty()) {
            port = String.valueOf(162);
        }
        
        try {
            errorMessageEventHandler = new ErrorMessageEventHandler();
            // Create TransportMapping and Listen
            Address address = GenericAddress.parse("0.0.0.0/" + port);
            transport = new DefaultUdpTransportMapping((UdpAddress) address);
            ThreadPool threadPool = ThreadPool.create("DispatcherPool", NUMDISPATCHERTHREADS);
            // The multithreaded dispatcher hands each incoming message to the pool, so the command
            // responder can be called from several threads at once.
            MessageDispatcher mtDispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
            // add message processing models
            mtDispatcher.addMessageProcessingModel(new MPv1());
            mtDispatcher.addMessageProcessingModel(new MPv2c());
            // SNMPv3 processing needs a local engine ID; the USM below receives a separately
            // created one.
            mtDispatcher.addMessageProcessingModel(new MPv3(new OctetString(MPv3.createLocalEngineID()).getValue()));
            SecurityProtocols.getInstance().addDefaultProtocols();
            // Registers the standard authentication and privacy protocols, plus 3DES, in the
            // global registry so that v3 messages using them can be processed.
            SecurityProtocols.getInstance().addPrivacyProtocol(new Priv3DES());
            // create SNMP-Session
            snmp = new Snmp(mtDispatcher, transport);
            USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            // The USM is registered globally before updateUsmUsers runs, and that method needs the
            // session to exist because it adds users through snmp.getUSM.
            SecurityModels.getInstance().addSecurityModel(usm);
            updateUsmUsers();
            // add SnmpCommandResponder to send Mail...
            snmp.addCommandResponder(new SnmpCommandResponder(tableModel, errorMessageEventHandler));
            // Listening starts last, so no trap arrives before the responder and the v3 users are
            // in place.
            transport.listen();
        } catch (IOException ex) {
            OptionPane.showMessageDialog(
                WindowManager.getInstance().getMainFrame(),
                Bundle.JPanelSnmp_connect_message(port),
                Bundle.JPanelSnmp_connect_title(),
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Reads the encrypted "default.snmp.users" property as XML; a null list adds no users. Only
     * "SHA" and "DES" are mapped, by exact, case-sensitive comparison, and any other value leaves
     * an empty OID for that protocol.
     */
    private static void updateUsmUsers() {
        List<UserSettingsData> userSettingsList = Utils.xmlToUserSettingsList(
                SystemProperties.getEncryptedProperty("default.snmp.users"));
        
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
                // The user name serves both as the key in the USM user table and as the user's
                // security name.
                snmp.getUSM().addUser(new OctetString(us.getUsername()), new UsmUser(new OctetString(us.getUsername()), authProt, new OctetString(us.getAuthPassword()), privProt, new OctetString(us.getPrivPassword())));
            }
        }
    }
    
    /**
     * The toggle state is read inside the runnable, so after each click the model's pause flag
     * follows the button.
     */
    private JToggleButton createPauseButton() {
        RunnableToggleButton pauseButton = new RunnableToggleButton(Bundle.JPanelSnmp_pauseButton_text());
        pauseButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        pauseButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                // The work runs off the event thread while LockingRunnable holds the panel as its
                // blocking component.
                return new LockingRunnable<JPanelSnmp>(JPanelSnmp.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        JPanelSnmp snmp =  getBlockingComponent();
                        snmp.getTableModel().setPause(pauseButton.isSelected());
                    }
                };
            }
        });
        
        return pauseButton;
    }
    
    private JButton createSaveButton() {
        RunnableButton saveButton = new RunnableButton(Bundle.JPanelSnmp_buttonSave_text());
        saveButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        saveButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSnmp>(JPanelSnmp.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // This runs off the event thread, so the dialog and the export are moved
                        // onto the event thread with invokeAndWait, which blocks this worker until
                        // saving ends.
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    saveOnEdt();
                                }
                            });
                        } catch (InterruptedException ie) {
                            // Sets the interrupt flag again so code further up the worker thread
                            // still sees the interruption.
                            Thread.currentThread().interrupt();
                        } catch (InvocationTargetException ite) {
                            LOG.log(Level.WARNING, null, ite);
                        }
                    }

                    private void saveOnEdt() {
                        // A CSV chooser; when the lookup holds a PropertyFeature, the directory
                        // used last is restored.
                        final JFileChooser fc = FileChooserUtils.getFileChooser(CsvExtension.CSV);
                        // the directory
                        final PropertyFeature propertyFeature = JPanelSnmp.this.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
                        if (propertyFeature != null) {
                            fc.setCurrentDirectory((File) propertyFeature.getValue(FILECHOOSER_DIR));
                        }
                        
                        final int returnVal = fc.showSaveDialog(getBlockingComponent());
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            final String fileName = FileChooserUtils.setExtension(fc);
                            // A missing or empty name after the extension is applied ends the save
                            // without writing a file or storing the directory.
                            if (null == fileName || fileName.isEmpty()) {
                                return;
                            }
                            
                            if (propertyFeature != null) {
                                propertyFeature.putValue(FILECHOOSER_DIR, fc.getCurrentDirectory());
                            }
                            
                            PrintWriter writer = null;
                            try {
                                // PrintWriter(String) throws FileNotFoundException, an
                                // IOException, when the file cannot be created; it is logged and
                                // nothing is written.
                                writer = new PrintWriter(fileName);
                                
                                // Values are read through the table, not the model, so the file
                                // follows the current sorting and filtering. Rows go from last to
                                // first, with six columns joined by ";" and the hidden seventh
                                // left out: a view of three rows writes row 2, then 1, then 0.
                                int rowCount = getBlockingComponent().getTable().getRowCount();
                                for (int row = rowCount - 1; row >= 0; row--) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(getBlockingComponent().getTable().getValueAt(row, 0));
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
                                    writer.println(sb.toString());
                                }
                            } catch (IOException ioe) {
                                LOG.log(Level.WARNING, null, ioe);
                            } finally {
                                // Closing in finally releases the file even when reading a table
                                // value throws.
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
        RunnableButton clearButton = new RunnableButton(Bundle.JPanelSnmp_buttonClear_text());
        clearButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        clearButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelSnmp>(JPanelSnmp.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        //löscht alle einträge
                        getBlockingComponent().getTableModel().clear();
                        //deaktiviert das Blinken, wenn es aktiviert ist
                        errorMessageEventHandler.deaktivateBlinking();
                    }
                };
            }
        });
        
        return clearButton;
    }

    /**
     * @return the tableModel
     */
    public SnmpTableModel getTableModel() {
        // Returns the static model shared by all panels, not one belonging to this panel.
        return tableModel;
    }

    /**
     * @return the table
     */
    public ExtTable getTable() {
        return table;
    }

    /**
     * There is nothing to reload; the responder fills the model as traps arrive.
     */
    @Override
    public void reload() {
    }

    /**
     * Additional steps which are needed on poping to front the panel.
     */
    @Override
    public void reloadOnShow() {
        filterPanel.update();
    }
}
