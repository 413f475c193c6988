/*
 * Builds a Swing panel whose table pairs each console with the cpu it is connected to, and lets
 * the user change that cpu through a filterable combo box. initComponent wires the table model,
 * the renderers, the sorter, the context actions and the bottom controls. An edit of a single cell
 * reaches the AutoApplyManager, which either sends it at once or leaves it for the Send button.
 * Reload, Send and Reset run off the event thread through LockingRunnable. update() reloads the
 * switch data in the background and refreshes the table, and a console passed to selectDataObject
 * is selected by the next update() and then forgotten.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.table.editor.FilterableComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle.Messages;
import org.openide.util.RequestProcessor;

/**
 * Each key becomes a method of the generated Bundle class, for example Switch.Con2Cpu.AutoSend
 * becomes Bundle.Switch_Con2Cpu_AutoSend().
 */
@Messages({
    "Switch.Con2Cpu.Title=Edit Console>Cpu Connections of {0}",
    "Switch.Con2Cpu.AutoSend=Auto send",
    "Switch.Con2Cpu.AutoSend_tooltip=Automatically send the changed values immediately.",
    "Switch.Con2Cpu.Shared_tooltip=The console is accessing the cpu in shared mode.",
    "Switch.Con2Cpu.Private_tooltip=The console is accessing the cpu in private mode.",
    "Switch.Con2Cpu.HideDevice=Hide all cpus without extenders"
})
public final class JPanelConsole2Cpu extends AbstractSwitchPanel {

    private static final Logger LOG = Logger.getLogger(JPanelConsole2Cpu.class.getName());

    // CONSTANTS -----------------------------------------------------------------------------------------------------
    public static final String NAME = "EXTENDED_SWITCH";
    // Three spaces, passed as the delimiter argument to every IdNameObjectTransformer in this
    // panel so the console and cpu columns format id and name the same way.
    private static final String DELIM = "   "; //NOI18N

    // FIELDS --------------------------------------------------------------------------------------------------------
    private Console2CpuTableModel tableModel;
    private ExtTable table;
    // Console handed in through selectDataObject. The next update() selects its row and then
    // clears this field, so it is used only once.
    private ConsoleData selectedConsole;
    // Shared by the table model, the model listener, the auto-send check box and the Send button.
    // It is the single place that decides whether an edit is sent at once.
    private AutoApplyManager applyManager = new AutoApplyManager();
    // The three icons are static, so they are loaded once when the class loads and shared by every
    // panel instance.
    private static Icon sharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_shared.png", false);
    private static Icon fullSharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);
    private static Icon privateImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_private.png", false);
    // Kept as a field so the hide-device check box can pass its flag to the combo box choices as
    // well as to the table model.
    private AssignableCpusModelProvider assignableCpusModelProvider;

    // CONSTRUCTORS --------------------------------------------------------------------------------------------------
    public JPanelConsole2Cpu(final LookupModifiable lookupModifiable) {
        // Passes the panel name, the message key of the title and the lookup on to
        // AbstractSwitchPanel.
        super(NAME, "Switch.Con2Cpu.Title", lookupModifiable);
    }

    // OVERRIDDEN METHODS --------------------------------------------------------------------------------------------
    @Override
    protected void initComponent() {
        // --- prerequisites, transformers, renderers, etc. ---
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // The table model gets the apply manager too, so the model and this panel act on the same
        // auto-apply state.
        tableModel = new Console2CpuTableModel(getConfigDataModel(), applyManager);

        // Turns every kind of value in the cpu column into a cpu before formatting it. A
        // ConsoleData is shown by its connected cpu, and a CpuDataStateWrapper by the cpu it
        // wraps. A CpuData and null go to the base formatter as they are. Any other value is
        // returned unchanged.
        ObjectTransformer cpuTransformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ") { //NOI18N

            @Override
            public Object transform(Object value) {
                if (value instanceof ConsoleData) {
                    return super.transform(((ConsoleData) ConsoleData.class.cast(value)).getCpuData());
                } else if (value instanceof CpuDataStateWrapper) {
                    return super.transform(((CpuDataStateWrapper) value).getCpuData());
                } else if (value instanceof CpuData) {
                    return super.transform(value);
                } else if (value == null) {
                    return super.transform(null);
                }
                return value;
            }

        };

        // Renderer for the cpu column. The cell value is the row's ConsoleData, and the
        // transformer set below shows its cpu.
        AlternatingRowTableCellRenderer cpuCellRenderer = new AlternatingRowTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                try {
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                } finally {
                    // Runs in finally, after the base renderer has set text and default colours,
                    // so the icon, tooltip and foreground set here replace those defaults. It also
                    // runs if the base call throws.
                    final ConsoleData consoleData = value instanceof ConsoleData
                            ? ConsoleData.class.cast(value)
                            : null;
                    final CpuData cpuData = null == consoleData
                            ? null
                            : consoleData.getCpuData();

                    final TableModel model = table.getModel();
                    // The colouring needs hasFullSharedAccess from Console2CpuTableModel, so a
                    // table with another model keeps only the base rendering.
                    if (model instanceof Console2CpuTableModel) {
                        colorizeCpuCellComponent(this, (Console2CpuTableModel) model, consoleData, cpuData, isSelected);
                    }
                }
            }

        };

        // Renderer for the drop-down list of the cpu combo box. It draws the wrapped CpuData and
        // returns null for any value that is not a CpuDataStateWrapper.
        ValueTransformerListCellRenderer cpuListRenderer = new ValueTransformerListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                try {
                    if (!(value instanceof CpuDataStateWrapper)) {
                        return null;
                    }

                    return super.getListCellRendererComponent(list, ((CpuDataStateWrapper) value).getCpuData(), index, isSelected, cellHasFocus);
                } finally {
                    final CpuDataStateWrapper cpuData = value instanceof CpuDataStateWrapper
                            ? CpuDataStateWrapper.class.cast(value)
                            : null;

                    // Called for every value, even when nothing was rendered;
                    // colorizeCpuListComponent returns at once on a null wrapper.
                    colorizeCpuListComponent(this, cpuData, isSelected);
                }
            }

        };

        // --- post-table-model ---
        cpuListRenderer.setObjectTransformer(cpuTransformer);
        // Both renderers share one transformer, so the closed cell and the open list show the same
        // text for a cpu.
        cpuCellRenderer.setObjectTransformer(cpuTransformer);

        // --- columns ---
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, new DataObject.IdNameObjectTransformer(5, DELIM)));

        // provides the selectable cpus for the combo box editor of the cpu column
        assignableCpusModelProvider = new AssignableCpusModelProvider(this, cpuTransformer);
        // Column 1 gets a combo box editor whose choices come from assignableCpusModelProvider.
        // The same transformer formats those choices.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 1, assignableCpusModelProvider,
                cpuTransformer));

        // Installed after the column is created, so it replaces whatever renderer
        // createColumnFilterableComboBox set on column 1.
        columnModel.getColumn(1).setCellRenderer(cpuCellRenderer);
        // add cellRenderer to Popup
        ((FilterableComboBoxTableCellEditor) FilterableComboBoxTableCellEditor.class.cast(columnModel.getColumn(1).getCellEditor())).getComponent().setRenderer(cpuListRenderer);

        // --- table ---
        table = CommonTableUtility.createTable(tableModel, columnModel);
        // Columns are added by hand above. With this off, a structure change of the model does not
        // rebuild them and drop the custom renderer and editor.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The header is built from the same model and column model, so its filters work on the
        // columns shown here.
        table.setTableHeader(new FilterableTableHeader<TableModel>(tableModel, columnModel));
        ItemCountDisplayer.register(table);

        // --- rowSorter ---
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<TableModel>();
        sorter.setStringConverter(new TableStringConverter() {

            // Built with the three-argument form, like cpuTransformer, while the visible console
            // column uses the two-argument form.
            final ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ");

            @Override
            public String toString(TableModel model, int row, int column) {
                // create explicit string representation for console and cpu column.
                if (0 == column) {
                    // The sorter compares these strings rather than the raw objects. Lower-casing
                    // with Locale.ENGLISH makes the order ignore case and keeps it the same under
                    // any default locale.
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else {
                    // Runs the cpu column through cpuTransformer, so a ConsoleData sorts by its
                    // connected cpu. A null cpu still yields a string, because String.valueOf
                    // writes "null" for a null result.
                    final String value = String.valueOf(cpuTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);

                    return value;
                }
            }

        });
        sorter.setModel(tableModel);
        // No sort keys, so the table starts in model order until the user clicks a header.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<TableModel>());
        table.setRowSorter(sorter);

        // --- actions & popup-menu ---
        final List<Action> actions = new ArrayList<Action>();
        final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        // && binds tighter than ||, so the detail action is added for an admin, or for any model
        // that is not a SwitchDataModel. For a SwitchDataModel with no UserRightsFeature in the
        // lookup, only the matrix action below is added.
        if (userRightsFeature != null && userRightsFeature.isAdmin()
                || ((!(getConfigDataModel() instanceof SwitchDataModel)))) {
            actions.add(new OpenDetailAction(table));
        }
        if (getConfigDataModel() instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(table));
        }

        // One adapter serves both the table and its scroll pane, so a right-click below the last
        // row brings up the same actions.
        final RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
        table.addMouseListener(rcma);

        // --- content ---
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.addMouseListener(rcma);
        setContentContainer(pane);

        // May be null. Every use below checks for null and isIOCapable before adding the Send
        // button, the Reload button or the auto-send box.
        final TeraSwitchDataModel switchDataModel = getSwitchDataModel();

        // --- bottom-right ---
        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createSendButton());
        }
        // Reset is always added. It only resets the table model and needs no device I/O.
        panel.add(createResetButton());
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createReloadButton());
        }
        addBottomContentRight(panel);

        // --- bottom-left ---
        JPanel leftContentPanel = new JPanel(new VerticalLayout());

        // Auto apply check box
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            leftContentPanel.add(createAutoSendCheckBox());
        }
        // Unlike auto-send, the hide-device box is added whatever the data model.
        leftContentPanel.add(createHideDevice());
        addBottomContentLeft(leftContentPanel);

        // --- model listener ---
        tableModel.addTableModelListener((TableModelEvent e) -> {
            // only apply updates of a single cell
            if (e.getType() == TableModelEvent.UPDATE
                    && e.getFirstRow() == e.getLastRow()
                    && e.getColumn() >= 0) {
                // A user edit of one cell fires an UPDATE with first row equal to last row and a
                // column of 0 or more, so it passes. fireTableDataChanged in update() fires an
                // UPDATE over rows 0 to Integer.MAX_VALUE with column -1, so a refresh never
                // triggers an apply.
                applyManager.apply();
            }
        });
    }

    private JCheckBox createAutoSendCheckBox() {
        final JCheckBox ckbAutoSend = new JCheckBox(Bundle.Switch_Con2Cpu_AutoSend());
        ckbAutoSend.setToolTipText(Bundle.Switch_Con2Cpu_AutoSend_tooltip());
        ckbAutoSend.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
        ckbAutoSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                applyManager.setAutoApply(ckbAutoSend.isSelected());
            }
        });
        // setSelected does not fire an ActionEvent, so the manager is set to auto-apply directly
        // to match the ticked box.
        ckbAutoSend.setSelected(true);
        applyManager.setAutoApply(true);
        return ckbAutoSend;
    }

    private JCheckBox createHideDevice() {
        final JCheckBox ckbHideDevice = new JCheckBox(Bundle.Switch_Con2Cpu_HideDevice());
        ckbHideDevice.setToolTipText(Bundle.Switch_Con2Cpu_HideDevice());
        ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
        ckbHideDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                tableModel.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                // The same flag goes to the table rows and to the combo box choices, so both hide
                // the same cpus.
                assignableCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
            }
        });
        // Starts unticked. As with auto-send, setSelected fires no ActionEvent, so neither model
        // is told anything here.
        ckbHideDevice.setSelected(false);
        return ckbHideDevice;
    }

    @Override
    public void update() {
        // make sure to update the cpu to console matrix and everything "changeable"
        // by external processes
        if (null != getSwitchDataModel()) {
            // The reload is posted to a background RequestProcessor thread, so this call returns
            // at once. The table refresh below runs without waiting for the reload to finish.
            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Consoles, cpus, the cpu-console matrix and then the config data are
                        // reloaded in this order, the same order as the Reload button. A
                        // ConfigException is only logged.
                        getSwitchDataModel().reloadConsoleData();
                        getSwitchDataModel().reloadCpuData();
                        getSwitchDataModel().reloadCpuConsoleMatrix();
                        getSwitchDataModel().reloadConfigData(false);
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                    }
                }
            });
        }

        // make sure the selected row keeps this
        if (null != selectedConsole) {
            // Looked up before fireTableDataChanged, since the refresh can clear the current
            // selection. getRow gives 0 when the console has no row, so the first row is selected
            // then.
            final int row = getRow(selectedConsole);

            tableModel.fireTableDataChanged();
            table.changeSelection(row, 0, false, false);

            selectedConsole = null;
        } else {
            // A table with no selection gives -1, and that value is passed on unchanged to
            // changeSelection.
            final int row = table.getSelectedRow();

            tableModel.fireTableDataChanged();
            table.changeSelection(row, 0, false, false);
        }
    }

    // INTERNAL METHODS ----------------------------------------------------------------------------------------------
    @Messages("JPanelConsole2Cpu.buttonReload.text=Reload")
    private JButton createReloadButton() {
        RunnableButton reloadButton = new RunnableButton(Bundle.JPanelConsole2Cpu_buttonReload_text());
        // The button follows the I/O capability of the switch model, both now and on each change
        // of the BasicController.ioCapable property.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
            }
        });
        reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
        reloadButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                // OFF_EDT keeps the blocking reload off the Swing event thread. The panel is
                // passed as the object the LockingRunnable locks on.
                return new LockingRunnable<JPanelConsole2Cpu>(JPanelConsole2Cpu.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        final LookupModifiable lm = getLookupModifiable();
                        // A reloading indicator is put in the lookup while the reload runs. Both
                        // the success path and the failure path remove it before adding their
                        // final status item.
                        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
                        lm.addLookupItem(componentProvider);
                        try {
                            getSwitchDataModel().reloadConsoleData();
                            getSwitchDataModel().reloadCpuData();
                            getSwitchDataModel().reloadCpuConsoleMatrix();
                            getSwitchDataModel().reloadConfigData(false);
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadSuccessful(lm));
                        } catch (ConfigException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                        }
                    }
                };
            }
        });
        // Registered on this panel as a component listener, with the lookup and the Reload button.
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));
        return reloadButton;
    }

    // Returns the view row whose row object equals the given console. It gives 0 for a null
    // console and for a console that is not shown, for example one hidden by a filter.
    private int getRow(final ConsoleData consoleData) {
        if (null == consoleData) {
            return 0;
        }

        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; ++row) {
            // Column -1 is asked for the row object, which is compared to the console with equals.
            Object rowObj = rowCount > 0 && row < rowCount ? table.getValueAt(row, -1) : null;
            if (consoleData.equals(rowObj)) {
                return row;
            }
        }

        return 0;
    }

    @Messages("JPanelConsole2Cpu.buttonSend.text=Send")
    private JButton createSendButton() {
        RunnableButton sendButton = new RunnableButton(Bundle.JPanelConsole2Cpu_buttonSend_text());
        // On a change of I/O capability, Send is enabled only when the switch can do I/O and
        // auto-send is off. Before any such change, only I/O capability decides.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                sendButton.setEnabled(getSwitchDataModel().isIOCapable() && !applyManager.isAutoApply());
            }
        });
        sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        sendButton.setEnabled(getSwitchDataModel().isIOCapable());
        sendButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelConsole2Cpu>(JPanelConsole2Cpu.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // With auto-apply on, edits were already sent as they were made, so a
                        // click does nothing.
                        if (!applyManager.isAutoApply()) {
                            try {
                                // The cpu-console block is sent first. The model is then committed
                                // under the switch model's lock, released in finally so a failing
                                // commit does not keep it held.
                                getSwitchDataModel().sendCpuConsoleBlock();
                                getSwitchDataModel().getLock().lock();
                                try {
                                    getSwitchDataModel().commit(Threshold.ALL);
                                } finally {
                                    getSwitchDataModel().getLock().unlock();
                                }
                                // Reached only after both the send and the commit succeed. On a
                                // ConfigException the change flag stays set, so the edits still
                                // count as pending.
                                applyManager.setChanged(false);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelConsole2Cpu_successful_text(), getLookupModifiable()));
                            } catch (ConfigException ex) {
                                LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelConsole2Cpu_failed_text(), getLookupModifiable()));
                            }
                        }
                    }
                };
            }
        });
        // The manager holds the Send button as well as the auto-apply flag.
        applyManager.setButton(sendButton);
        return sendButton;
    }

    @Messages({
        "JPanelConsole2Cpu.buttonReset.text=Reset",
        "JPanelConsole2Cpu.buttonReset.title=Confirm Reset",
        "JPanelConsole2Cpu.buttonReset.message=Are you sure you want to reset the entire Console>Cpu matrix?"
    })
    private JButton createResetButton() {
        RunnableButton resetButton = new RunnableButton(Bundle.JPanelConsole2Cpu_buttonReset_text());
        resetButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        resetButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelConsole2Cpu>(JPanelConsole2Cpu.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // The DialogQueue lock lets only one dialog through at a time, so this
                        // confirmation waits for any dialog already open.
                        final Lock lock = DialogQueue.getInstance().getLock();
                        // Starts at -1, the value JOptionPane returns when the dialog is closed
                        // without an answer. It matches neither YES_OPTION (0) nor NO_OPTION (1).
                        final AtomicInteger state = new AtomicInteger(-1);
                        lock.lock();
                        try {
                            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.JPanelConsole2Cpu_buttonReset_message(),
                                    Bundle.JPanelConsole2Cpu_buttonReset_title(),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE));
                        } finally {
                            lock.unlock();
                        }
                        // Only an explicit Yes resets the model; No and closing the dialog leave
                        // it as it was.
                        if (JOptionPane.YES_OPTION == state.get()) {
                            tableModel.reset();
                        }
                    }
                };
            }
        });
        return resetButton;
    }

    // Renderer components are reused for each cell, so the icon, text position and tooltip are
    // cleared first. Without this, one row's icon would appear on the next row.
    private static void colorizeCpuCellComponent(final Component component, Console2CpuTableModel model, ConsoleData consoleData, CpuData cpuData, boolean isSelected) {
        if (component instanceof JLabel) {
            ((JLabel) component).setIcon(null);
            ((JLabel) component).setHorizontalTextPosition(SwingConstants.LEFT);
            ((JLabel) component).setToolTipText(null);
        }
        // A console without a cpu keeps the base renderer's colours and gets no icon.
        if (null == cpuData) {
            return;
        }

        if (consoleData != null) {
            // The cpu names this console as its own console, so the cell shows full-access colour.
            // The icon is full-shared when the model reports full shared access, private when the
            // console is private, and none otherwise.
            if (consoleData.equals(cpuData.getConsoleData())) {
                if (model.hasFullSharedAccess(consoleData, cpuData)) {
                    if (component instanceof JLabel) {
                        ((JLabel) component).setIcon(fullSharedImage);
                        ((JLabel) component).setToolTipText(Bundle.Switch_Con2Cpu_Shared_tooltip());
                    }
                    component.setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                } else if (consoleData.isStatusPrivate()) {
                    if (component instanceof JLabel) {
                        ((JLabel) component).setIcon(privateImage);
                        ((JLabel) component).setToolTipText(Bundle.Switch_Con2Cpu_Private_tooltip());
                    }
                    component.setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                } else {
                    component.setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                }
            } else if (consoleData.getCpuData() != null && !consoleData.isStatusVideoOnly()) {
                if (component instanceof JLabel) {
                    ((JLabel) component).setIcon(sharedImage);
                    ((JLabel) component).setToolTipText(Bundle.Switch_Con2Cpu_Shared_tooltip());
                }
                component.setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
            } else {
                component.setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
            }
        }
    }

    // Colours a drop-down entry by whether the wrapped cpu is video only. A selected entry uses
    // the brighter shade of the colour.
    private static void colorizeCpuListComponent(final Component component, final CpuDataStateWrapper cpuDataWrapper, boolean isSelected) {
        if (null == cpuDataWrapper) {
            return;
        }

        if (cpuDataWrapper.isVideoOnly()) {
            component.setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
        } else {
            component.setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void selectDataObject(ConsoleData consoleData) {
        // The row is not selected here; the next update() uses this console and then sets the
        // field back to null.
        this.selectedConsole = consoleData;
    }

    @Override
    public String getPanelName() {
        // Returns getName(), the component's name, rather than a fixed string.
        return getName();
    }

}
