/*
 * Builds the presets panel: a table with one row per console showing its id, its name and three
 * CPU columns (full, video and private access), each edited through a filterable combo box fed by
 * its own model provider. initComponent wires the table model, the three providers and the preset
 * button panel, and the two hide checkboxes push their flag into the model and all three providers
 * together. reload posts a background config reload, then clears the model on the calling thread
 * and restores a selected row. removeNotify destroys the model and providers. The send button and
 * the nested history validator both read state that initComponent sets up.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.control.renderer.PresetsFullAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.renderer.PresetsPrivateModeTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.renderer.PresetsVideoAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.presets.transformer.PresetsCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * The Class JPanelPresets.
 * 
 */
public class JPanelPresets extends AbstractSwitchPanel {

    /**
     * Shared by the background reload in reload and the send runnable in createSendButton to log
     * their failures.
     */
    private static final Logger LOG = Logger.getLogger(JPanelPresets.class.getName());
    
    /** The Constant NAME. */
    public static final String NAME = "PRESETS";
    
    /** The Constant DELIM. */
    private static final String DELIM = "   ";

    /** The table model. */
    private PresetsTableModel tableModel;
    
    /** The table. */
    private ExtTable table;
    
    /** The console. */
    private ConsoleData selectedConsole;
    
    /** The assignable full access cpus model provider. */
    private PresetsCpusModelProvider assignableFullAccessCpusModelProvider;
    
    /** The assignable video access cpus model provider. */
    private PresetsCpusModelProvider assignableVideoAccessCpusModelProvider;
    
    /** The assignable private access cpus model provider. */
    private PresetsCpusModelProvider assignablePrivateAccessCpusModelProvider;
    
    /** The presets button panel. */
    private PresetsButtonPanel presetsButtonPanel;

    /**
     * Instantiates a new j panel presets.
     * 
     * @param lookupModifiable the lookup modifiable
     */
    public JPanelPresets(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelPresets.Title", lookupModifiable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initComponent() {
        // The column model is built by hand here. setAutoCreateColumnsFromModel(false) later keeps
        // JTable from replacing it when the model's structure changes.
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        tableModel = new PresetsTableModel(getLookupModifiable());
        // Published in the shared lookup so other components can reach the same model instance.
        getLookupModifiable().addLookupItem(tableModel);
        AlternatingRowTableCellRenderer renderer;
        // The id column, the renderer below and the sort converter all use IdObjectTransformer(5),
        // so displayed text and sort text agree.
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, new IDable.IdObjectTransformer(5)));
        renderer = new AlternatingRowTableCellRenderer();
        renderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        renderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        renderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);        
        columnModel.getColumn(0).setCellRenderer(renderer);
        // Equal min and max widths pin the id column at 60 pixels, so the user cannot resize it.
        columnModel.getColumn(0).setMinWidth(60);
        columnModel.getColumn(0).setMaxWidth(60);

        // Name column; Nameable.TRANSFORMER_NAME is reused by the sort converter for column 1.
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, Nameable.TRANSFORMER_NAME));
        renderer = new AlternatingRowTableCellRenderer();
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        renderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        renderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.getColumn(1).setCellRenderer(renderer);

        // Turns every value that can appear in a CPU cell or combo entry into display text. A
        // console is shown through its CPU, a disconnect wrapper by its own name, and any other
        // state wrapper through its wrapped CPU. A plain CpuData and null go to the base
        // transformer. Any other object is returned unchanged.
        ObjectTransformer cpuTransformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ") {

            @Override
            public Object transform(Object o) {
                // a console is displayed by its cpu
                if (o instanceof ConsoleData) {
                    ConsoleData c = ConsoleData.class.cast(o);
                    return super.transform(c.getCpuData());
                } else if (o instanceof DisconnectCpuDataStateWrapper) {
                    DisconnectCpuDataStateWrapper d = (DisconnectCpuDataStateWrapper)o;
                    return d.getName();
                } else if (o instanceof CpuDataStateWrapper) {
                    // a wrapper is displayed by its wrapped cpu
                    CpuDataStateWrapper c = CpuDataStateWrapper.class.cast(o);
                    return super.transform(c.getCpuData());
                } else if (o instanceof CpuData) {
                    return super.transform(o);
                } else if (o == null) {
                    return super.transform(null);
                }
                return o;
            }
        };

        // The provider is assigned inside the argument list, so the instance used by the column
        // editor is the same one later reached through the field by the checkboxes and
        // removeNotify.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 2,
        		assignableFullAccessCpusModelProvider = new PresetsCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.FULL),
                cpuTransformer));
        // All three CPU columns enable the disconnect item on their provider; each column also
        // gets an access-specific renderer that reads the table model.
        assignableFullAccessCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(2).setCellRenderer(new PresetsFullAccessTableCellRenderer(tableModel));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3,
        		assignableVideoAccessCpusModelProvider = new PresetsCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.VIDEO),
                cpuTransformer));
        assignableVideoAccessCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(3).setCellRenderer(new PresetsVideoAccessTableCellRenderer(tableModel));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 4,
        		assignablePrivateAccessCpusModelProvider = new PresetsCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.PRIVATE),
        		cpuTransformer));
        assignablePrivateAccessCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(4).setCellRenderer(new PresetsPrivateModeTableCellRenderer(tableModel));
        
        // The view is built on the hand-made column model, and only one row can be selected.
        // reload relies on this, because getSelectedRow then names the single row to restore.
        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Registers the table with ItemCountDisplayer.
        ItemCountDisplayer.register(table);

        // Sorting works on text from this converter. Each column uses the same transformer family
        // as its display, and every result is lower-cased with Locale.ENGLISH. That keeps
        // comparisons case-insensitive and independent of locale-specific case rules such as the
        // Turkish dotless i.
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<TableModel>();
        sorter.setStringConverter(new TableStringConverter() {
            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);
            private final PresetsCpuTransformer fullAccessTransformer = new PresetsCpuTransformer(tableModel, CpuDataStateWrapper.Access.FULL);
            private final PresetsCpuTransformer videoAccessTransformer = new PresetsCpuTransformer(tableModel, CpuDataStateWrapper.Access.VIDEO);
            private final PresetsCpuTransformer privateModeTransformer = new PresetsCpuTransformer(tableModel, CpuDataStateWrapper.Access.PRIVATE);

            @Override
            public String toString(TableModel model, int row, int column) {
                if (column == 0) {
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                if (column == 1) {
                    return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                // Columns 2 and 3 use the full- and video-access transformers. Every other column
                // index falls through to the private-mode transformer, which is meant for column
                // 4.
                if (column == 2) {
                    return String.valueOf(fullAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                if (column == 3) {
                    return String.valueOf(videoAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                return String.valueOf(privateModeTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);

            }

        });
        sorter.setModel(tableModel);
        // Null sort keys leave rows in model order until the user clicks a header.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        // A row of group labels is laid out over the real header. TableHeaderAdapterLayout is
        // bound to the header th, and the labels carry constraints (0, 2) for the console group
        // and (2, 3) for the CPU group.
        final JTableHeader th = table.getTableHeader();
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));
        JLabel label = new JLabel(Bundle.JPanelPresets_header_console(), SwingConstants.CENTER);
        label.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        labelPanel.add(label, new TableHeaderAdapterLayout.Constraints(0, 2));
        label = new JLabel(Bundle.JPanelPresets_header_cpu(), SwingConstants.CENTER);
        label.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        labelPanel.add(label, new TableHeaderAdapterLayout.Constraints(2, 3));

        // Stacks the label row above the real header; the pair becomes the scroll pane's column
        // header view further down.
        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(SwingConstants.HORIZONTAL));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        headerPanel.add(th, BorderLayout.PAGE_END);
        
        final List<Action> actions = new ArrayList<>();        
        // Because && binds tighter than ||, the detail action is offered to an admin, or to anyone
        // when the config model is not a SwitchDataModel. A missing UserRightsFeature counts as
        // non-admin.
        final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        if (userRightsFeature != null && userRightsFeature.isAdmin() || !(getConfigDataModel() instanceof SwitchDataModel)) {            
            actions.add(new OpenDetailAction(table));
        }
        // The matrix view action exists only when a SwitchDataModel is in use.
        if (getConfigDataModel() instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(table));
        }
        
        // The same context-menu adapter is also attached to the scroll pane, so a click in the
        // empty area below the rows reaches it too.
        RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);       
        table.addMouseListener(rcma);        
        
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setColumnHeaderView(headerPanel);

        // Re-lays out the group labels whenever columns are added, moved, removed or resized, so
        // they stay aligned with the header. Selection changes do not affect geometry and are
        // ignored.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
                // ignore
            }

        });
        
        pane.addMouseListener(rcma);
        
        pane.setBorder(BorderFactory.createEmptyBorder());

        JPanel mainPanel = new JPanel(new BorderLayout());
        // Filter field above the table, scroll pane in the centre, preset button panel on the
        // right.
        mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        mainPanel.add(presetsButtonPanel = new PresetsButtonPanel(getLookupModifiable()), BorderLayout.EAST);
        presetsButtonPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));

        setContentContainer(mainPanel);
        // The send button is added only if a switch model exists and reports IO capability when
        // the panel is built. Otherwise the right bottom area holds an empty DistributedPanel.
        TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createSendButton());
        }
        addBottomContentRight(panel);
        
        JPanel leftContentPanel = new JPanel(new VerticalLayout());
        leftContentPanel.add(createHideDeviceWithoutExtender());
        leftContentPanel.add(createHideInactiveDevice());        
        addBottomContentLeft(leftContentPanel);
        // The validator is kept in no field here; it registers itself with the history feature
        // from the lookup. If the lookup has no such feature, nothing is registered.
        final PresetsChangesValidator t = new PresetsChangesValidator(this);
        t.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNotify() {
        // The superclass runs first. Then the children, model, table and providers are released,
        // and the fields are nulled so reload's null checks skip the table work afterwards.
        super.removeNotify();
        this.removeAll();
        if (tableModel != null) {
            // The model is destroyed before its reference is dropped, and the same order is
            // followed for each provider.
            tableModel.destroy();
            tableModel = null;
        }
        if (table != null) {
            table.removeAll();
            table = null;
        }

        selectedConsole = null;

        if (assignableFullAccessCpusModelProvider != null) {
            assignableFullAccessCpusModelProvider.destroy();
            assignableFullAccessCpusModelProvider = null;
        }
        if (assignableVideoAccessCpusModelProvider != null) {
            assignableVideoAccessCpusModelProvider.destroy();
            assignableVideoAccessCpusModelProvider = null;
        }
        if (assignablePrivateAccessCpusModelProvider != null) {
            assignablePrivateAccessCpusModelProvider.destroy();
            assignablePrivateAccessCpusModelProvider = null;
        }
    }

    
    /**
     * Creates a checkbox to hide all devices without any extender.
     * @return the checkbox
    */
   private JCheckBox createHideDeviceWithoutExtender() {
       final JCheckBox ckbHideDevice = new JCheckBox(Bundle.JPanelPresets_HideDevice());
       ckbHideDevice.setToolTipText(Bundle.JPanelPresets_HideDevice());
       ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
       // The table model and all three providers receive the same flag, so hidden rows and the
       // combo choices stay consistent.
       ckbHideDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                tableModel.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignableFullAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignableVideoAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignablePrivateAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
            }
        });
       
       // setSelected on a JCheckBox fires no ActionEvent, so this does not call the listener. The
       // model and providers keep their own initial hide state.
       ckbHideDevice.setSelected(false);
       return ckbHideDevice;
   }
   
   /**
    * Creates a checkbox to hide all inactive devices.
    * @return hide inactive Device
    */
   private JCheckBox createHideInactiveDevice() {
       final JCheckBox ckbHideDevice = new JCheckBox(Bundle.JPanelPresets_HideDevice_inactive());
       ckbHideDevice.setToolTipText(Bundle.JPanelPresets_HideDevice_inactive());
       ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
       // Same pattern as the extender checkbox, but for inactive devices.
       ckbHideDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                tableModel.setHideInactiveDevice(ckbHideDevice.isSelected());
                assignableFullAccessCpusModelProvider.setHideInactiveDevice(ckbHideDevice.isSelected());
                assignableVideoAccessCpusModelProvider.setHideInactiveDevice(ckbHideDevice.isSelected());
                assignablePrivateAccessCpusModelProvider.setHideInactiveDevice(ckbHideDevice.isSelected());
            }
       });

       // Again fires no ActionEvent.
       ckbHideDevice.setSelected(false);
       return ckbHideDevice;
   }
   
    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {
        // The config reload runs on TeraRequestProcessor. ConfigException is logged as severe and
        // BusyException as a warning. The code after this block does not wait for the posted task.
        if (getSwitchDataModel() != null) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSwitchDataModel().reloadConfigData(false);
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                    } catch (BusyException ex) {
                        LOG.log(Level.WARNING, "Failure Reloading the CpuConsoleMatrix", ex);
                    }
                }
            });
        }
        if (table != null && presetsButtonPanel != null) {
            // A console picked through selectDataObject wins over the current selection. Its view
            // row is looked up before the model is cleared. For example, a console in view row 3
            // gives row 3, row 3 is selected after the refresh, and selectedConsole is cleared so
            // the next reload keeps whatever is selected then.
            if (selectedConsole != null) {
                int row = getRow(selectedConsole);
                tableModel.clear();
                tableModel.fireTableDataChanged();
                table.changeSelection(row, 0, false, false);
                selectedConsole = null;
            } else {
                // Without a picked console, the selected row index is kept by position and
                // reapplied after the refresh.
                final int row = table.getSelectedRow();
                tableModel.clear();
                tableModel.fireTableDataChanged();
                table.changeSelection(row, 0, false, false);
            }
            // The preset button panel is reset after every reload of the table.
            presetsButtonPanel.reset();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reloadOnShow() {
        // Showing the panel triggers a full reload, including the background config reload.
        reload();
    }

    /**
     * Gets the row.
     *
     * @param consoleData the console data
     * @return the row
     */
    private int getRow(final ConsoleData consoleData) {
        // Returns 0 for a null or unmatched console, so reload falls back to the first row. The
        // search walks view rows, passes column -1 to ExtTable.getValueAt and compares the result
        // with equals.
        if (null == consoleData) {
            return 0;
        }

        final int rowCount = table.getRowCount();

        for (int row = 0; row < rowCount; row++) {
            Object rowObj = rowCount > 0 && row < rowCount ? table.getValueAt(row, -1) : null;

            if (consoleData.equals(rowObj)) {
                return row;
            }
        }

        return 0;
    }

    
    /**
     * Creates the send button.
     *
     * @return the j button
     */
    private JButton createSendButton() {
        // The button is enabled only when a PresetButton is in the lookup and the switch model is
        // IO capable. Each of the two listeners below recomputes this when its own input changes.
        final RunnableButton sendButton = new RunnableButton(Bundle.JPanelPresets_buttonSend_text());
        // Holds whether the lookup currently has a preset button. It starts false, so the button
        // starts disabled until the lookup result changes.
        final AtomicBoolean buttonEnableState = new AtomicBoolean();
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                sendButton.setEnabled(buttonEnableState.get() && getSwitchDataModel().isIOCapable());
            }
        });
        // The listener reads allInstances from this same result object, and the result stays
        // referenced through the listener.
        final Lookup.Result<PresetButton> swichMacroLookupResult = getLookupModifiable().getLookup().lookupResult(PresetButton.class);
        swichMacroLookupResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                final Collection<? extends PresetButton> presets = swichMacroLookupResult.allInstances();
                buttonEnableState.set(!presets.isEmpty());
                sendButton.setEnabled(!presets.isEmpty() && getSwitchDataModel().isIOCapable());
            }

        });
        sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        sendButton.setEnabled(buttonEnableState.get() && getSwitchDataModel().isIOCapable());
        sendButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                // The send work runs off the event dispatch thread through a LockingRunnable bound
                // to this panel.
                return new LockingRunnable<JPanelPresets>(JPanelPresets.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        try {
                            final PresetButton macroButton = getLookupModifiable().getLookup().lookup(PresetButton.class);
                            if (macroButton != null) {
                                String macroConfigName = macroButton.getSwitchMacroData().getConfigName();
                                final String currentConfigName = getConfigDataModel().getConfigData().getSystemConfigData().getSystemData().getName();
                                boolean sendable = false;
                                // if no config name is given, the preset is saved first
                                if (macroConfigName == null) {
                                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                            Bundle.JPanelPresets_savebeforesend_message(),
                                            Bundle.JPanelPresets_savebeforesend_title(),
                                            JOptionPane.WARNING_MESSAGE);
                                    macroButton.save(false);
                                    macroConfigName = macroButton.getSwitchMacroData().getConfigName();
                                }
                                // check if current preset has correct configuration name
                                if (!macroConfigName.equals(currentConfigName)) {
                                    Lock lock = DialogQueue.getInstance().getLock();
                                    final AtomicInteger state = new AtomicInteger(-1);
                                    lock.lock();
                                    try {
                                        state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                                "The selected preset does not match the current configuration!\n"
                                                + "Do you want to send the preset anyway ?",
                                                "Configuration Mismatch!",
                                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
                                    } finally {
                                        lock.unlock();
                                    }
                                    if (0 == state.get()) {
                                        sendable = true;
                                    }
                                } else {
                                    sendable = true;
                                }
                                // On success a temporary status message is added to the lookup. A
                                // ConfigException instead logs as severe and shows the failure
                                // message.
                                if (sendable) {
                                    tableModel.sendMacros();
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelPresets_successful_text(), getLookupModifiable()));
                                }
                            }
                        } catch (ConfigException ex) {
                            LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelPresets_failed_text(), getLookupModifiable()));
                        }
                    }

                };
            }
        });

        return sendButton;
    }

    @Override
    public boolean isSelectable() {
        // Always true; selectDataObject only records the console, and the selection is applied on
        // the next reload.
        return true;
    }

    
    @Override
    public void selectDataObject(final ConsoleData consoleData) {
        selectedConsole = consoleData;
    }

    @Override
    public String getPanelName() {
        // Returns the component name from getName().
        return getName();
    }

    /**
     * Check if panel contains changes.
     * 
     */
    private final class PresetsChangesValidator implements ComponentHistoryFeature.HistoryValidator {

        /**
         * The component whose departure is guarded; initComponent passes the panel itself.
         */
        private Component historyComponent;
        private ComponentHistoryFeature historyFeature = null;

        public PresetsChangesValidator(Component historyComponent) {
            this.historyComponent = historyComponent;
        }

        @Override
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
            // Leaving this panel is refused with an information dialog while the button panel
            // reports unsaved changes. Every other history step is allowed.
            if (historyComponent.equals(currentComponent) && presetsButtonPanel.hasChanged()) {
                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.JPanelPresets_changed_message(),
                        Bundle.JPanelPresets_changed_title(), JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            return true;
        }

        /**
         * Moves the registration: the validator is removed from the previous feature and added to
         * the new one. Passing null only unregisters it.
         */
        public void setComponentHistoryFeature(ComponentHistoryFeature historyFeature) {
            if (null != this.historyFeature) {
                this.historyFeature.removeHistoryValidator(this);
            }
            this.historyFeature = historyFeature;
            if (null != this.historyFeature) {
                this.historyFeature.addHistoryValidator(this);
            }
        }
    }
}
