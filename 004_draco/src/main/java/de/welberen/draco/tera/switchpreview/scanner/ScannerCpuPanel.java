/*
 * Shows the CPUs of one layout as the columns of a two-row table and switches video consoles to
 * them. Row 1 of each column holds a CpuDevice and row 0 holds its check box. Clicking a column
 * switches the preview console to that CPU. Every table model change restarts a background scan,
 * which switches the screen console through the checked CPUs one after another, pausing for the
 * spinner's number of seconds on each. After each switch, a thumbnail is grabbed from a video
 * server on one shared single-thread pool. setData must be called before update() can run, because
 * update reads layoutData.
 */
package de.welberen.draco.tera.switchpreview.scanner;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.CpuDevice;
import de.welberen.draco.tera.switchpreview.JPanelSwitchPreview;
import de.welberen.draco.tera.switchpreview.LayoutData;
import de.welberen.draco.tera.switchpreview.OperatorConsolePanel;
import de.welberen.draco.tera.switchpreview.ScreenView;
import de.welberen.draco.tera.switchpreview.VideoServer;
import de.welberen.draco.tera.switchpreview.editor.DeviceComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.NumberFormatter;

import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

public class ScannerCpuPanel extends JPanel implements Destroyable {

    private final static Logger LOG = Logger.getLogger(ScannerCpuPanel.class.getName());

    public static final String PROPERTY_SELECTED = "ScannerCpuPanel.Selected";

    /**
     * Static, so it is shared by every instance; its single thread runs thumbnail grabs one at a
     * time.
     */
    private static final ExecutorService EXECUTORSERVICE = Executors.newFixedThreadPool(1);

    private final LookupModifiable lm;
    private final TeraSwitchDataModel switchModel;
    private final TeraConfigDataModel configModel;
    private LayoutData layoutData;
    private CpuDeviceTableModel tableModel;
    private ConsoleData previewConsoleData;
    private ConsoleData screenConsoleData;
    private JTable table;
    private final VideoServer screenServer;
    private final VideoServer previewServer;

    private ExecutorService scanModeService;
    /**
     * True while a ScanMode loop should keep going; clearing it is how updatePreview and destroy
     * end the loop between steps.
     */
    private final AtomicBoolean scanModeServiceRunning = new AtomicBoolean(false);
    /**
     * Set while updatePreview is stopping a running scan; a new scan is started only once it is
     * false again.
     */
    private final AtomicBoolean isServiceFinishing = new AtomicBoolean(false);
    /**
     * Handle of the current ScanMode task; cancelling it interrupts the scan's sleep.
     */
    private Future future;
    private NumberSpinner nbsScanTime;
    private ScreenView screenView;
    private DeviceComponent deviceComponent;
    /**
     * A single instance reused by every getImage call; its target device is set just before each
     * submit.
     */
    private ImageCreator imgageCreator = new ImageCreator();

    /**
     * Models and the switch preview panel come from the lookup; if no config model is found, both
     * console fields stay null and the switching methods do nothing.
     */
    public ScannerCpuPanel(final LookupModifiable lm, ScreenView screenView,
            final VideoServer screenServer, final VideoServer previewServer) {
        super(new BorderLayout());
        this.lm = lm;
        this.screenView = screenView;
        this.screenServer = screenServer;
        this.previewServer = previewServer;
        this.switchModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        this.configModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        final JPanelSwitchPreview switchPreviewPanel = lm.getLookup().lookup(JPanelSwitchPreview.class);
        // The preview and screen console ids are read from the switch preview panel's layout data,
        // not from the LayoutData passed to setData later.
        final int previewDeviceId = switchPreviewPanel.getLayoutsData().getPreviewDeviceId();
        if (configModel != null) {
            previewConsoleData = configModel.getConfigDataManager().getConsoleData4ID(previewDeviceId);
        }
        final int screenDeviceId = switchPreviewPanel.getLayoutsData().getScreenDeviceId();
        if (configModel != null) {
            screenConsoleData = configModel.getConfigDataManager().getConsoleData4ID(screenDeviceId);
        }
        initButtonPanel();
        initCpuList();
    }

    private void initButtonPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        // The spinner's text field is made read-only below and given a formatter that shows values
        // such as "3 sec". The value is read in ScanMode as whole seconds.
        mainPanel.add(nbsScanTime = new NumberSpinner(3, 2, 60, 1), BorderLayout.NORTH);
        nbsScanTime.setToolTipText(Bundle.ScannerCpuPanel_scanTime());
        ((JSpinner.DefaultEditor) nbsScanTime.getEditor()).getTextField().setEditable(false);
        ((JSpinner.DefaultEditor) nbsScanTime.getEditor()).getTextField().setFormatterFactory(new SecondsFormaterFactory());
        final JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        buttonPanel.setOpaque(true);
        buttonPanel.setBackground(Color.WHITE);
        final JButton btnSelectAll = new JButton(Bundle.ScannerCpuPanel_selectAll());
        btnSelectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flags are changed on the request processor rather than the event thread.
                // fireTableDataChanged then triggers both model listeners, so the row heights are
                // reset and the scan is restarted with the new selection.
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {

                    @Override
                    public void run() {
                        for (CpuDevice cpuDevice : ScannerCpuPanel.this.tableModel.getRows()) {
                            cpuDevice.setSelected(true);
                        }
                        ScannerCpuPanel.this.tableModel.fireTableDataChanged();
                    }
                });
            }
        });
        buttonPanel.add(btnSelectAll);
        final JButton btnDeselectAll = new JButton(Bundle.ScannerCpuPanel_deselectAll());
        btnDeselectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {

                    @Override
                    public void run() {
                        for (CpuDevice cpuDevice : ScannerCpuPanel.this.tableModel.getRows()) {
                            cpuDevice.setSelected(false);
                        }
                        ScannerCpuPanel.this.tableModel.fireTableDataChanged();
                    }
                });
            }
        });
        buttonPanel.add(btnDeselectAll);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);
        // Boolean.parseBoolean gives false when the property is unset, so the operator console
        // chooser appears only when the property is explicitly "true".
        final boolean operatorConsoleEnabled = Boolean.parseBoolean(System.getProperty("default.operatorConsole"));
        if (operatorConsoleEnabled) {
            mainPanel.add(deviceComponent = OperatorConsolePanel.create(lm),BorderLayout.SOUTH);
            // When a ConsoleData is picked, it becomes the screen view's operator console at once.
            // update() also drives this chooser when a layout sets its own operator console.
            deviceComponent.getComponent().addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getItem() instanceof ConsoleData) {
                        screenView.setOperatorConsole(ConsoleData.class.cast(e.getItem()));
                    }
                }
            });
        }
        add(mainPanel, BorderLayout.WEST);
    }

    private void initCpuList() {
        // The table is transposed: each column is one CPU, and rows differ in type. Because of
        // this, the renderer and editor fallbacks below look up the class by the row index instead
        // of the column.
        table = new JTable() {
            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                final TableColumn tableColumn = getColumnModel().getColumn(column);
                TableCellRenderer renderer = tableColumn.getCellRenderer();
                if (renderer == null) {
                    // The model's column class is asked for with the row index, so the Boolean and
                    // CpuDevice defaults registered further down are chosen per row.
                    renderer = getDefaultRenderer(getModel().getColumnClass(row));
                }
                return renderer;
            }

            @Override
            public void createDefaultColumnsFromModel() {
                javax.swing.table.TableModel m = getModel();
                if (m != null) {
                    // Remove any current columns
                    TableColumnModel cm = getColumnModel();
                    while (cm.getColumnCount() > 0) {
                        cm.removeColumn(cm.getColumn(0));
                    }

                    // Create new columns from the data model info
                    for (int i = 0; i < m.getColumnCount(); i++) {
                        // Every column gets a fixed width of 170 pixels; with auto-resize off,
                        // more CPUs widen the table and it scrolls horizontally.
                        TableColumn newColumn = new TableColumn(i, 170);
                        addColumn(newColumn);
                    }
                }
            }

            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                final TableColumn tableColumn = getColumnModel().getColumn(column);
                TableCellEditor editor = tableColumn.getCellEditor();
                if (editor == null) {
                    editor = getDefaultEditor(getColumnClass(row));
                }
                return editor;
            }
        };
        table.setModel(tableModel = new CpuDeviceTableModel());
        table.setTableHeader(null);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // A full data change makes JTable drop its custom row heights. Deferring the
                // resize to the event queue lets it run after that reset, giving the check box row
                // 25 pixels and the device row 140.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ScannerCpuPanel.this.table.setRowHeight(0, 25);
                        ScannerCpuPanel.this.table.setRowHeight(1, 140);
                    }
                });
            }
        });
        // Every model change, including select all, deselect all and a new layout, restarts the
        // scan through updatePreview.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updatePreview();
            }
        });
        table.setDefaultRenderer(Boolean.class, new CpuCheckBoxRenderer());
        table.setDefaultRenderer(CpuDevice.class, new CpuDeviceRenderer());
        table.setDefaultEditor(Boolean.class, new BooleanEditor());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        final JScrollPane pane = new JScrollPane(table);
        pane.getViewport().setBackground(Color.WHITE);
        pane.setPreferredSize(new Dimension(182, 182));
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        add(pane, BorderLayout.CENTER);
        // Only column selection is enabled, so a click selects one CPU column. Once the selection
        // settles, the CpuDevice in row 1 of that column is sent to the preview console.
        table.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting() && table.getSelectedColumn() >= 0) {
                    final CpuDevice cpuDevice = (CpuDevice) table.getModel().getValueAt(1, table.getSelectedColumn());
                    switchPreviewCpu(cpuDevice);
                }
            }
        });
    }

    public void setData(LayoutData layoutData) {
        this.layoutData = layoutData;
        update();
    }

    /**
     * Rebuilds the rows from layoutData's CPU ids. CPUs that have no CpuData, or that the current
     * user may not see, are skipped. The operator console is then synced, and a single data change
     * event is fired at the end.
     */
    private void update() {
        tableModel.clear();
        if (configModel != null) {
            final AccessData accessData = configModel.getConfigData().getSystemConfigData().getAccessData();
            final boolean userLock = accessData.isUserLock();
            final boolean userConOr = accessData.isUserConOr();
            final boolean userConAnd = accessData.isUserConAnd();
            final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
            UserData userData = null;
            if (null != propertyFeature) {
                userData = propertyFeature.getValue("userObject", UserData.class);
            }
            for (int cpuId : layoutData.getCpus()) {
                final CpuData cpuData = configModel.getConfigData().getConfigDataManager().getCpuData4ID(cpuId);
                if (cpuData != null) {
                    boolean hasAccess = true;
                    // A CPU is hidden only when all of these hold: the user lock is on, neither
                    // the OR nor the AND console mode is set, a user object exists, the user lacks
                    // admin and super rights, and that user has video access or no access to the
                    // CPU. With no user object, every CPU is listed.
                    if (userLock && !userConOr && !userConAnd) {
                        if (userData == null || !(userData.hasRightAdmin() || userData.hasRightSuper())) {
                            if (accessData.isUserLock() && userData != null) {
                                if (userData.isVideoAccess(cpuData) || userData.isNoAccess(cpuData)) {
                                    hasAccess = false;
                                }
                            }
                        }
                    }
                    if (hasAccess) {
                        final CpuDevice cpuDevice = new CpuDevice(cpuData);
                        tableModel.addRow(cpuDevice);
                    }
                }
            }
            // An operator console id greater than 0 in the layout wins and is also selected in the
            // chooser. Otherwise, the chooser's current item, if there is a chooser, is passed to
            // the screen view.
            if (layoutData.getOperatorConsoleId() > 0) {
                final ConsoleData operatorConsoleData = configModel.getConfigDataManager().getConsoleData4ID(
                        layoutData.getOperatorConsoleId());
                if (deviceComponent != null) {
                    deviceComponent.getComponent().setSelectedItem(operatorConsoleData);
                }
                screenView.setOperatorConsole(operatorConsoleData);
            } else if (deviceComponent != null) {
                screenView.setOperatorConsole(ConsoleData.class.cast(deviceComponent.getComponent().getSelectedItem()));
            }
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Runs off the event thread, because stopping a scan sleeps. A running scan is cancelled with
     * an interrupt and given 500 ms to leave its loop. Then a new executor and ScanMode are
     * started. For example, ticking one check box during a scan stops the old pass and starts a
     * new one from the first checked CPU.
     */
    public void updatePreview() {
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                // Dienst läuft, dann wird er gestoppt!
                if (scanModeServiceRunning.get()) {
                    isServiceFinishing.getAndSet(true);
                    scanModeServiceRunning.getAndSet(false);
                    if (future != null) {
                        try {
                            future.cancel(true);
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        isServiceFinishing.getAndSet(false);
                    }
                }
                // isServiceFinishing is cleared just above after the wait, so this check normally
                // passes. The restart happens whether or not a scan was running before.
                if (!isServiceFinishing.get()) {
                    scanModeService = Executors.newSingleThreadExecutor();
                    scanModeServiceRunning.getAndSet(true);
                    future = scanModeService.submit(new ScanMode());
                }
            }
        });
    }

    /**
     * Called from the scan loop for each checked CPU. The CPU's extenders are reloaded first, and
     * the CPU counts as available only if its first extender has a port or an rd port greater than
     * 0.
     */
    private void switchScreenCpu(final CpuDevice cpuDevice) {
        TeraRequestProcessor.getDefault(lm).post(new Runnable() {
            public void run() {
                if (switchModel != null && screenConsoleData != null) {
                    try {
                        boolean available = false;
                        CpuData cpuData = cpuDevice.getCpuData();
                        if (cpuData != null) {
                            switchModel.reloadExtenderData(cpuData.getExtenderDatas());
                            ExtenderData extenderData = cpuData.getExtenderData(0);
                            if (extenderData != null && (extenderData.getPort() > 0 || extenderData.getRdPort() > 0)) {
                                available = true;
                            }
                        }
                        // Video access is sent only for an available CPU. The console's CPU is
                        // still set and committed either way, so the screen console points at the
                        // CPU even when no video is expected.
                        if (available) {
                            switchModel.sendVideoAccess(screenConsoleData, cpuData);
                        }
                        screenConsoleData.setCpuData(cpuData);
                        switchModel.commit(switchModel.getUIThreshold());
                        // The default image is turned off first and back on only when the CPU is
                        // unavailable, so it is shown exactly for CPUs without a usable port.
                        screenServer.setDefaultImageEnabled(false);
                        if (!available) {
                            screenServer.setDefaultImageEnabled(true);
                        }
                        getImage(cpuDevice);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    /**
     * Switches the preview console to the clicked CPU, commits the change, and then grabs its
     * thumbnail. Nothing happens without a switch model or preview console.
     */
    private void switchPreviewCpu(final CpuDevice cpuDevice) {
        TeraRequestProcessor.getDefault(lm).post(new Runnable() {
            public void run() {
                if (switchModel != null && previewConsoleData != null) {
                    try {
                        switchModel.sendVideoAccess(previewConsoleData, cpuDevice.getCpuData());
                        previewConsoleData.setCpuData(cpuDevice.getCpuData());
                        switchModel.commit(switchModel.getUIThreshold());
                        getImage(cpuDevice);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling request processor thread until the shared ImageCreator finishes, which
     * takes at least its 1.2 second wait. Completion is polled every millisecond, and an interrupt
     * does not end the wait.
     */
    private void getImage(CpuDevice cpuDevice) {
        imgageCreator.setCpuDevice(cpuDevice);
        final Future future = EXECUTORSERVICE.submit(imgageCreator);
        while (!future.isDone()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Clearing the running flag and calling shutdownNow interrupts the scan's sleep, so the loop
     * exits at its next check.
     */
    @Override
    public void destroy() {
        if (scanModeService != null && scanModeServiceRunning.get()) {
            scanModeServiceRunning.getAndSet(false);
            scanModeService.shutdownNow();
        }
        screenView = null;
    }

    /**
     * Repeats passes over a copy of the rows, so model changes during a pass do not disturb the
     * iteration. The loop stops when the running flag is cleared, or after a pass that found no
     * checked CPU; with nothing checked, it makes one pass and ends.
     */
    private final class ScanMode implements Runnable {
        public void run() {
            boolean selected = true;
            while (scanModeServiceRunning.get() && selected) {
                selected = false;
                final List<CpuDevice> cpuDevices = new ArrayList<>(tableModel.getRows());
                for (CpuDevice cpuDevice : cpuDevices) {
                    if (cpuDevice.isSelected()) {
                        selected = true;
                        try {
                            // The screen is switched only while the screen view is showing, but
                            // the dwell time still passes, so the timing of the cycle stays the
                            // same.
                            if (screenView.isShowing()) {
                                switchScreenCpu(cpuDevice);
                            }
                            // switchScreenCpu only posts its work, so the dwell starts right away.
                            // For example, a spinner value of 3 sleeps for 3000 ms per checked
                            // CPU.
                            Thread.sleep(Integer.class.cast(nbsScanTime.getValue()) * 1000);
                        } catch (InterruptedException ex) {
                            // interrupted when the scan is cancelled
                        } finally {
                            // After a cancel interrupts the sleep, this leaves the pass at once,
                            // and the cleared flag then ends the outer loop as well.
                            if (!scanModeServiceRunning.get()) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Grabs a thumbnail for the device set just before submission, choosing which video server to
     * read from.
     */
    private final class ImageCreator implements Callable<Boolean> {

        private CpuDevice cpuDevice;

        public void setCpuDevice(final CpuDevice cpuDevice) {
            this.cpuDevice = cpuDevice;
        }

        @Override
        public Boolean call() throws Exception {
            // Damit das Bild auch sicher vom Server geholt wurde, werden 1,2 Sekunden gewartet
            try {
                Thread.sleep(1200);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            VideoServer videoServer = previewServer;
            // The preview server is the default. A checked device that is not the one selected in
            // the table is taken from the screen server instead, because the scan put it on the
            // screen console. For example, if A is checked while column B is selected, A's image
            // comes from the screen server.
            if (cpuDevice.isSelected()) {
                final int selectedColumn = table.getSelectedColumn();
                CpuDevice selectedCpuDevice = null;
                if (selectedColumn >= 0) {
                    selectedCpuDevice = (CpuDevice) table.getModel().getValueAt(1, selectedColumn);
                }
                if (!cpuDevice.equals(selectedCpuDevice)) {
                    videoServer = screenServer;
                }
            }
            // The server's current frame is scaled to a 70 by 40 icon and stored on the device.
            // The table is then repainted so that the device row shows it.
            final Image image = videoServer.getImage().getScaledInstance(70, 40, Image.SCALE_SMOOTH);
            cpuDevice.setPreviewImage(new ImageIcon(image));
            table.repaint();
            return true;
        }
    }

    /**
     * Returns the same formatter for every field, so all values in the spinner appear in the
     * seconds format.
     */
    private final static class SecondsFormaterFactory extends JFormattedTextField.AbstractFormatterFactory {
        private final NumberFormatter formatter = new NumberFormatter(new SecondsNumberFormat());

        public SecondsFormaterFactory() {

        }

        @Override
        public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField ftf) {
            return formatter;
        }
    }

    /**
     * Formats whole numbers with a " sec" suffix and parses them back by dropping the last four
     * characters, so "12 sec" parses to 12.
     */
    private final static class SecondsNumberFormat extends NumberFormat {
        @Override
        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            // Fractions are truncated by the cast; for example, 2.9 is shown as "2 sec".
            return format((long) number, toAppendTo, pos);
        }

        @Override
        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            // The text is built in a new buffer, not appended to toAppendTo, and the result is
            // that new buffer.
            final StringBuffer sb = new StringBuffer();
            sb.append(number);
            sb.append(" sec");
            return sb;
        }

        @Override
        public Number parse(String source, ParsePosition parsePosition) {
            // The parse position is set to the end of the number, so it never stays at 0. A source
            // shorter than four characters gives a negative index and fails in substring.
            parsePosition.setIndex(source.length() - 4);
            return Integer.parseInt(source.substring(0, source.length() - 4));
        }
    }

}
