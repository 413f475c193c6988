/*
 * Shows switch macros in a two-column table and sends them to the switch. Column 0 holds a
 * console, and column 1 its CPU, which is edited through a filterable combo box. initComponent
 * builds the columns, renderers, sorter, context actions, side button panel and send button. The
 * transformers and renderers ask the shared SwitchMacroTableModel for the CPU state wrapper of
 * each console, which sets both the shown text and the access color. Single-cell edits notify the
 * AutoApplyManager. The send button runs a locking task that confirms a configuration mismatch and
 * then calls sendMacros. SendButtonEnabler is created last because it reads table, sendButton and
 * switchMacroButtonPanel.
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
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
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
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class JPanelSwitchMacros extends AbstractSwitchPanel{

    private static final Logger LOG = Logger.getLogger(JPanelSwitchMacros.class.getName());

    /**
     * Panel identifier handed to the superclass constructor.
     */
    public static final String NAME = "SWITCH_MACROS";
    /**
     * Separator placed between id and name by every IdNameObjectTransformer built here.
     */
    private static final String DELIM = "   ";
    private SwitchMacroTableModel tableModel;
    private ExtTable table;
    /**
     * Shared by the table model, the table listener and the send button: it receives apply() on
     * cell edits, holds the button, and its auto-apply flag suppresses manual sending.
     */
    private AutoApplyManager applyManager = new AutoApplyManager();
    /**
     * Built inside the column-1 setup and kept so the hide-device checkbox can update the combo
     * box choices together with the table model.
     */
    private SwitchMacroCpusModelProvider assignableCpusModelProvider;
    /**
     * Stays null when the switch model is absent or not IO capable at init, so every user must
     * check for null.
     */
    private JButton sendButton;
    private SwitchMacroButtonPanel switchMacroButtonPanel;
    private SendButtonEnabler sendButtonEnabler;

    public JPanelSwitchMacros(final LookupModifiable lookupModifiable) {
        super(NAME, "Switch.Macros.Title", lookupModifiable);
    }

    /**
     * Creates the {@link TableModel} and the {@link JTable}.
     */
    @Override
    protected void initComponent() {
        // Columns are added by hand in model order: index 0 is the console and index 1 is the CPU
        // state.
        final TableColumnModel columnModelRunning = new DefaultTableColumnModel();

        // Constructed before any column because the transformers and renderers below call into it.
        tableModel = new SwitchMacroTableModel(getConfigDataModel(), applyManager);
        getLookupModifiable().addLookupItem(tableModel);

        columnModelRunning.addColumn(
                CommonTableUtility.createColumn(
                tableModel,
                0,
                new DataObject.IdNameObjectTransformer(5, DELIM)
                )
        );

        // For column 1: a ConsoleData value is resolved through the table model to its CPU state
        // wrapper. A delete wrapper shows its stored name, any other wrapper shows the id and name
        // of its CpuData, and a missing wrapper gives null.
        final ObjectTransformer cpuTransformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ") {

            @Override
            public Object transform(final Object o) {
                if( o instanceof ConsoleData ) {
                    CpuDataStateWrapper cpuDataStateWrapper = tableModel.getCpuDataStateWrapper((ConsoleData) o);
                    if (cpuDataStateWrapper instanceof DeleteCpuDataStateWrapper ) {
                        return ((DeleteCpuDataStateWrapper) cpuDataStateWrapper).getName();
                    } else if (cpuDataStateWrapper != null) {
                        return super.transform(cpuDataStateWrapper.getCpuData());
                    }
                    else
                        return null;
                } else if (o instanceof DeleteCpuDataStateWrapper)
                    return ((DeleteCpuDataStateWrapper) o ).getName();
                else if (o instanceof CpuDataStateWrapper)
                    return super.transform(((CpuDataStateWrapper) o).getCpuData());
                else if (o == null)
                    return super.transform(null);
                // Values of any other type are passed through unchanged.
                return o;
            }
        };

        // For the combo box list: unlike cpuTransformer, a ConsoleData is mapped to its own
        // getCpuData() without asking the table model, and plain CpuData values are also accepted.
        final ObjectTransformer cpuListTransformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ") {

            @Override
            public Object transform(final Object o) {
                if( o instanceof ConsoleData ) {
                    return super.transform(((ConsoleData) ConsoleData.class.cast(o)).getCpuData());
                } else if (o instanceof DeleteCpuDataStateWrapper)
                    return ((DeleteCpuDataStateWrapper) o ).getName();
                else if (o instanceof CpuDataStateWrapper)
                    return super.transform(((CpuDataStateWrapper) o).getCpuData());
                else if (o instanceof CpuData)
                    return super.transform(o);
                else if (o == null)
                    return super.transform(null);
                return o;
            }
        };

        final AlternatingRowTableCellRenderer cpuCellRenderer = new AlternatingRowTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                try {
                    // Coloring sits in finally so it runs after the superclass has set its default
                    // colors, and the component it adjusts is the one returned here.
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                } finally {
                    // Values in other columns or non-console values give null console data, and
                    // the colorizer then ignores it.
                    final ConsoleData consoleData = value instanceof ConsoleData ? (ConsoleData) ConsoleData.class.cast(value) : null;
                    final TableModel model = table.getModel();

                    if (model instanceof SwitchMacroTableModel) {
                        colorizeCpuCellComponent(this, (SwitchMacroTableModel) model, consoleData, isSelected);
                    }
                }
            }
        };

        final ValueTransformerListCellRenderer cpuListRenderer = new ValueTransformerListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                try {
                    // A delete wrapper is passed as is so the transformer can show its name, while
                    // other wrappers are unwrapped to their CpuData. Any other value yields no
                    // component.
                    if (value instanceof DeleteCpuDataStateWrapper) {
                        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    } else if (value instanceof CpuDataStateWrapper) {
                        return super.getListCellRendererComponent(list, ((CpuDataStateWrapper) value).getCpuData(), index, isSelected, cellHasFocus);
                    } else {
                        return null;
                    }
                } finally {
                    final CpuDataStateWrapper cpuData = value instanceof CpuDataStateWrapper ? (CpuDataStateWrapper) CpuDataStateWrapper.class.cast(value) : null;
                    // Uses the same access colors as the table cell, so dropdown entries and the
                    // chosen cell match.
                    colorizeCpuListComponent(this, cpuData, isSelected);
                }
            }
        };
        cpuCellRenderer.setObjectTransformer(cpuTransformer);
        cpuListRenderer.setObjectTransformer(cpuListTransformer);

        columnModelRunning.addColumn(
                CommonTableUtility.createColumnFilterableComboBox(
                        tableModel,
                        1,
                        assignableCpusModelProvider = new SwitchMacroCpusModelProvider(this, cpuTransformer),
                        cpuTransformer
                )
        );

        columnModelRunning.getColumn(1).setCellRenderer(cpuCellRenderer);
        // The column's editor is assumed to be a FilterableComboBoxTableCellEditor. Its combo box
        // gets the list renderer so choices are colored by access state.
        FilterableComboBoxTableCellEditor.class.cast(columnModelRunning.getColumn(1).getCellEditor()).getComponent().setRenderer(cpuListRenderer);

        table = CommonTableUtility.createTable(tableModel, columnModelRunning);

        // Keeps the hand-built column model if the table model fires a structure change, instead
        // of letting Swing rebuild default columns.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTableHeader(new FilterableTableHeader<SwitchMacroTableModel>(tableModel, columnModelRunning));

        // enable items-count displayer in statusbar
        ItemCountDisplayer.register(table);

        // Sorting and filtering compare the lowercase text the user sees, not the raw objects.
        // Locale.ENGLISH keeps the case mapping independent of the default locale.
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(new TableStringConverter() {
            
            final ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ");
            
            @Override
            public String toString(TableModel model, int row, int column) {
                // Column 0 uses a plain id/name transformer. Every other column goes through
                // cpuTransformer, so a delete wrapper sorts by its name and a missing wrapper
                // sorts as the text "null".
                if (column == 0) {
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else {
                    final String value = String.valueOf(cpuTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    return value;
                }
            }
        });
        sorter.setModel(tableModel);
        // No initial sort keys, so rows start in model order until the user clicks a header.
        sorter.setSortKeys(null);
        // Starts with an empty combined filter, which the filterable header can extend per column.
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        List<Action> actions = new ArrayList<>();
        
        final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        // The && binds before ||, so the detail action is offered to admins, or to anyone when the
        // config model is not a SwitchDataModel.
        if (userRightsFeature != null && userRightsFeature.isAdmin() || !(getConfigDataModel() instanceof SwitchDataModel)) {
            actions.add(new AbstractSwitchPanel.OpenDetailAction(table) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Relies on isEnabled having been true, so a row is selected. For the CPU
                    // column the wrapper is then non-null and not a delete wrapper.
                    Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                    if (object instanceof ConsoleData) {
                        if (table.getSelectedColumn() == 0) {
                            ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", (ConsoleData) object);
                        } else {
                            CpuDataStateWrapper cpuDataStateWrapper = tableModel.getCpuDataStateWrapper((ConsoleData) object);
                            ObjectToPanelProvider.showPanel("DEFINITION_CPU", cpuDataStateWrapper.getCpuData());
                        }
                    }
                }

                @Override
                public boolean isEnabled() {
                    Object object;
                    // Disabled with no selection, on a delete wrapper, or when the console has no
                    // CPU wrapper. A console cell in column 0 is always enabled.
                    if (table.getSelectedRow() >= 0) {
                        object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                        if (object instanceof ConsoleData) {
                            if (table.getSelectedColumn() == 0) {
                                return true;
                            } else {
                                CpuDataStateWrapper cpuDataStateWrapper = tableModel.getCpuDataStateWrapper((ConsoleData) object);
                                if ( cpuDataStateWrapper instanceof DeleteCpuDataStateWrapper )
                                    return false;
                                else
                                    return cpuDataStateWrapper != null;
                            }
                        }
                    }

                    return false;
                }
            });
        }
        
        // The matrix view is offered only for a SwitchDataModel.
        if (getConfigDataModel() instanceof SwitchDataModel) {
            actions.add(new AbstractSwitchPanel.OpenMatrixViewAction(table) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                    if (object instanceof ConsoleData) {
                        if (table.getSelectedColumn() == 0) {
                            ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", (ConsoleData) object);
                        } else {
                            CpuDataStateWrapper cpuDataStateWrapper = tableModel.getCpuDataStateWrapper((ConsoleData) object);
                            ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", cpuDataStateWrapper.getCpuData());
                        }
                    }
                }
                
                @Override
                public boolean isEnabled() {
                    final Object object = table.getSelectedRow() >= 0 ? table.getValueAt(table.getSelectedRow(), table.getSelectedColumn()) : null;
                    if (object instanceof ConsoleData) {
                        final ConsoleData consoleData = (ConsoleData) object;
                        // In the console column the action is enabled only when the console has at
                        // least one extender.
                        if (table.getSelectedColumn() == 0) {
                            // check if there are extender
                            if (!consoleData.getExtenderDatas().isEmpty()) {
                                return true;
                            }
                        }
                        else {
                            final CpuDataStateWrapper cpuDataStateWrapper = tableModel.getCpuDataStateWrapper(consoleData);
                            if (cpuDataStateWrapper instanceof DeleteCpuDataStateWrapper) {
                                return false;
                            } else {
                                // if CPU is available, activate the menu item
                                return cpuDataStateWrapper != null;
                            }
                        }
                    }
                    return false;
                }
                
                @Override
                public java.lang.Object getValue(java.lang.String key) {
                    // Gives a console-specific or CPU-specific menu label for the current cell. A
                    // delete wrapper or a missing wrapper falls back to the console label, and
                    // every other key uses the superclass value.
                    final Object object = table.getSelectedRow() >= 0 ? table.getValueAt(table.getSelectedRow(), table.getSelectedColumn()) : null;
                    if (Action.NAME.equals(key) && object instanceof ConsoleData) {
                        final ConsoleData consoleData = (ConsoleData) object;
                        if (table.getSelectedColumn() == 0) {
                            return Bundle.OpenMatrixViewAction_con_name();
                        } else {
                            final CpuDataStateWrapper cpuDataStateWrapper = tableModel.getCpuDataStateWrapper(consoleData);
                            if (cpuDataStateWrapper instanceof DeleteCpuDataStateWrapper) {
                                return Bundle.OpenMatrixViewAction_con_name();
                            } else {
                                return cpuDataStateWrapper != null ?
                                        Bundle.OpenMatrixViewAction_cpu_name() :
                                        Bundle.OpenMatrixViewAction_con_name();
                            }
                        }
                    } else {
                        return super.getValue(key);
                    }
                }
            });
        }
        
        // The same adapter is added to the table and its scroll pane, so a right click on the
        // empty area below the rows also opens the menu.
        final RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
        table.addMouseListener(rcma);
        
        // creates a scrollable table pane with row header
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.addMouseListener(rcma);
        
        // creates the main panel
        final JPanel mainPanel = new JPanel(new BorderLayout());
        
        // adds the table pane to the main panel
        mainPanel.add(pane, BorderLayout.CENTER);
        
        // adds the button panel
        mainPanel.add(switchMacroButtonPanel = new SwitchMacroButtonPanel(getLookupModifiable()), BorderLayout.EAST);
        
        // adds the panel to the container
        setContentContainer(mainPanel);

        final TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        final DistributedPanel pnlSend = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);

        // Without a switch model, or when it is not IO capable at this moment, no send button is
        // created and sendButton stays null.
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            pnlSend.add(sendButton = createSendButton());
        }
        
        addBottomContentRight(pnlSend);

        final JPanel pnlLeftContent = new JPanel(new VerticalLayout());
        pnlLeftContent.add(createHideDevice());
        addBottomContentLeft(pnlLeftContent);

        tableModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent pTme) {
                // Only an UPDATE that covers a single row and a specific column (ALL_COLUMNS is
                // -1) triggers apply. Inserts, deletes, multi-row and whole-row updates do not.
                if ((pTme.getType() == TableModelEvent.UPDATE)
                        && (pTme.getFirstRow() == pTme.getLastRow())
                        && (pTme.getColumn() >= 0)) {
                    applyManager.apply();
                }
            }
        });

        // Must come last: its constructor reads switchMacroButtonPanel and immediately sets the
        // enabled state of table and sendButton.
        sendButtonEnabler = new SendButtonEnabler();

    }


    /**
     * Builds the hide-device checkbox. Toggling it passes the same flag to the table model and to
     * the combo box model provider, so the rows and the selectable CPUs stay filtered alike.
     */
    private JCheckBox createHideDevice(){
        final JCheckBox ckbHideDevice = new JCheckBox(Bundle.Switch_Con2Cpu_HideDevice());
        ckbHideDevice.setToolTipText(Bundle.Switch_Con2Cpu_HideDevice());
        // The 50-pixel right inset adds space after the checkbox in the bottom bar.
        ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
        ckbHideDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                tableModel.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignableCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
            }
        });
        // setSelected fires no ActionEvent, so neither model is told about this initial state.
        ckbHideDevice.setSelected(false);

        return ckbHideDevice;
    }

    @Override
    public void update() {
    }

    @Override
    public void selectDataObject(ConsoleData t) {
    }

    /**
     * Initializes the send button.
     */
    private JButton createSendButton() {
        final RunnableButton sendButton = new RunnableButton(Bundle.JPanelSwitchMacros_buttonSend_text());

        // Re-evaluates the button when IO capability changes: it is enabled only if IO capable and
        // auto-apply is off.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                sendButton.setEnabled(getSwitchDataModel().isIOCapable() && !applyManager.isAutoApply());
            }
        });

        // Means - this button should not be enabled/disabled via ComponentUtility
        sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        sendButton.setEnabled(getSwitchDataModel().isIOCapable());
        sendButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                // A new LockingRunnable on this panel is made for each click, with
                // DispatchMode.OFF_EDT.
                return new LockingRunnable<JPanelSwitchMacros>(JPanelSwitchMacros.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // Nothing is sent while auto-apply is active.
                        if (!applyManager.isAutoApply()) {
                            try {
                                // The macro to send comes from this panel's own lookup. If there
                                // is none, the click does nothing.
                                final SwitchMacroButton macroButton = getLookupModifiable().getLookup().lookup(SwitchMacroButton.class);
                                if (macroButton != null) {
                                    final String macroConfigName = macroButton.getSwitchMacroData().getConfigName();
                                    final String currentConfigName = getConfigDataModel().getConfigData().getSystemConfigData().getSystemData().getName();
                                    boolean sendable = false;
                                    // The macro stores the name of the configuration it was made
                                    // for. If that name differs from the current system name, the
                                    // user must confirm before sending.
                                    if (!macroConfigName.equals(currentConfigName)) {
                                        // The DialogQueue lock is held only while the dialog is
                                        // open, so other holders of the same lock wait for it. The
                                        // AtomicInteger carries the answer out of the try block,
                                        // starting at -1.
                                        final Lock lock = DialogQueue.getInstance().getLock();
                                        final AtomicInteger state = new AtomicInteger(-1);
                                        lock.lock();
                                        try {
                                            state.set(
                                                JOptionPane.showConfirmDialog(
                                                    WindowManager.getInstance().getMainFrame(),
                                                    "The selected macro does not match the current configuration!\nDo you want to send the macro anyway ?",
                                                    "Configuration Mismatch!",
                                                    JOptionPane.YES_NO_OPTION,
                                                    JOptionPane.WARNING_MESSAGE
                                                )
                                            );
                                        }
                                        finally {
                                            lock.unlock();
                                        }
                                        // YES_OPTION and OK_OPTION share the value 0, so a Yes
                                        // answer makes the macro sendable. No, or closing the
                                        // dialog, leaves it unsent.
                                        if (JOptionPane.OK_OPTION == state.get()) {
                                            sendable = true;
                                        }
                                    }
                                    else {
                                        sendable = true;
                                    }
                                    if (sendable) {
                                        // After a successful send the manager is cleared of
                                        // pending changes and a temporary success message is
                                        // posted. A ConfigException skips both and posts a failure
                                        // message instead.
                                        tableModel.sendMacros();
                                        applyManager.setChanged(false);
                                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelSwitchMacros_successful_text(), getLookupModifiable()));
                                    }
                                }
                            } 
                            catch (ConfigException ex) {
                                LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelSwitchMacros_failed_text(), getLookupModifiable()));
                            }
                        }
                    }

                };
            }
        });

        // Links the button to the AutoApplyManager, which also receives apply() from the table
        // listener.
        applyManager.setButton(sendButton);

        return sendButton;
    }

    /**
     * Colorizes the cells with the correct colors depending on the access
     * rights of the CPU for the given console.
     *
     * @param component  the renderer component to get colorized
     * @param model  the {@link SwitchMacroTableModel} providing the CPU state
     * @param consoleData  the {@link ConsoleData} which selects the CPU state to use
     * @param isSelected the selection state of the cell
     */
    private static void colorizeCpuCellComponent(final Component component, final SwitchMacroTableModel model, final ConsoleData consoleData, final boolean isSelected) {
        // Renderer components are reused across cells, so the icon, text position and tooltip are
        // reset before any early return.
        if (component instanceof JLabel) {
            ((JLabel) component).setIcon(null);
            ((JLabel) component).setHorizontalTextPosition(SwingConstants.LEFT);
            ((JLabel) component).setToolTipText(null);
        }

        final CpuDataStateWrapper cpuDataStateWrapper = model.getCpuDataStateWrapper(consoleData);
        // Without a wrapper the foreground set by the superclass renderer stays as is.
        if (cpuDataStateWrapper == null) {
            return;
        }

        if (cpuDataStateWrapper instanceof DeleteCpuDataStateWrapper ) {
            // A selected delete entry is brightened twice, while selected video and full access
            // entries are brightened once.
            component.setForeground(isSelected ? UIManager.getColor("NoAccessColor").brighter().brighter() : UIManager.getColor("NoAccessColor"));
        } else {
            final CpuData cpuData = cpuDataStateWrapper.getCpuData();
            if (null == cpuData) return;

            // For a null console only the delete coloring applies, and the others keep the default
            // foreground.
            if (consoleData != null) {
                if (cpuDataStateWrapper.isVideoOnly()) {
                    component.setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
                } else {
                    component.setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                }
            }
        }
    }

    /**
     * Colorizes the rows with the correct colors depending on the access
     * rights of the given CPU state.
     *
     * @param component  the renderer component to get colorized
     * @param cpuDataWrapper  the {@link CpuDataStateWrapper} holding the CPU state to use
     * @param isSelected the selection state of the row
     */
    private static void colorizeCpuListComponent(final Component component, final CpuDataStateWrapper cpuDataWrapper, final boolean isSelected) {
        // Values that are not CpuDataStateWrappers keep the renderer's default foreground.
        if (null == cpuDataWrapper) return;

        if (cpuDataWrapper instanceof DeleteCpuDataStateWrapper ) {
            component.setForeground(isSelected ? UIManager.getColor("NoAccessColor").brighter().brighter() : UIManager.getColor("NoAccessColor"));
        }
        else if (cpuDataWrapper.isVideoOnly()) {
            component.setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
        }
        else {
            component.setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
        }
    }

    /**
     * Keeps the table and send button enabled only when SwitchMacroButtons exist and are all
     * assigned. It listens both to the button panel's assigned property and to SwitchMacroButton
     * instances in the window manager's lookup.
     */
    private final class SendButtonEnabler implements LookupListener, PropertyChangeListener {
        private Lookup.Result<SwitchMacroButton> presetDataLookupResult;
        
        public SendButtonEnabler() {
            switchMacroButtonPanel.addPropertyChangeListener("SwitchMacroButton.Assigned", this);
            presetDataLookupResult = WindowManager.getInstance().getLookup().lookupResult(SwitchMacroButton.class);
            presetDataLookupResult.addLookupListener(this);
            // Called once with null so the initial state is applied before any event arrives.
            resultChanged(null);
        }

        private void doEnable() {
            // A single unassigned button clears valid, and an empty collection keeps valid true.
            // The empty case is therefore handled separately below.
            boolean valid = true;
            Collection<? extends SwitchMacroButton> presetDatas = presetDataLookupResult.allInstances();
            for (SwitchMacroButton button : presetDatas) {
                if (!button.isAssigned()) {
                    valid = false;
                }
            }
            // With no SwitchMacroButton present the table is disabled, and the send button too,
            // whatever valid says.
            table.setEnabled(!presetDatas.isEmpty());
            // The send button is missing when the switch was not IO capable during initComponent.
            if (sendButton != null) {
                sendButton.setEnabled(valid && !presetDatas.isEmpty());
            }
        }

        @Override
        public void resultChanged(LookupEvent le) {
            // Both listener callbacks re-run the same full check, so the order of lookup and
            // property events does not matter.
            doEnable();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            doEnable();
        }
    }
}
