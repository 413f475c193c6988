/*
 * Shows one table row per console, with its ID, its name and three editable combo-box columns that
 * pick the CPU the console gets for full, video and private access. initComponent builds the
 * columns and table, publishes the table model in the shared lookup, adds a sorter that compares
 * lowercased display text, and adds a context menu, a grouped header, the preset button panel, two
 * hide filters and a send button. reload hands a config reload to a request processor, then clears
 * the model and restores a selection. The console stored by selectDataObject wins over the current
 * row, and a history validator blocks leaving while the button panel holds changes.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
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
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.configurationtool.panels.control.AbstractSwitchPanel;
import de.welberen.draco.tera.configurationtool.panels.control.presets.renderer.PresetsFullAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.presets.renderer.PresetsPrivateModeTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.presets.renderer.PresetsVideoAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.presets.transformer.PresetsCpuTransformer;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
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
import javax.swing.JTable;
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
 * Panel for presets. The fields built in initComponent are released and set to null again in
 * removeNotify.
 */
public class JPanelPresets extends AbstractSwitchPanel {

    private static final Logger LOG = Logger.getLogger(JPanelPresets.class.getName());

    /**
     * Passed to the super constructor as the identifier of this panel.
     */
    public static final String NAME = "PRESETS";
    private static final String DELIM = "   ";
    private PresetsTableModel tableModel;
    private ExtTable table;
    /**
     * Set by selectDataObject and read by reload, which moves the selection to this console's row
     * and then clears the field.
     */
    private ConsoleData selectedConsole;
    /**
     * One provider per CPU column, one for each access kind. All three share cpuTransformer and
     * receive the same hide flags as the table model.
     */
    private PresetsCpusModelProvider assignableFullAccessCpusModelProvider;
    private PresetsCpusModelProvider assignableVideoAccessCpusModelProvider;
    private PresetsCpusModelProvider assignablePrivateAccessCpusModelProvider;
    private PresetsButtonPanel presetsButtonPanel;

    public JPanelPresets(LookupModifiable lookupModifiable) {
        super(JPanelPresets.NAME, "JPanelPresets.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // create the tablemodel
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // The model is added to the lookup, so other code that looks it up there gets this same
        // instance.
        tableModel = new PresetsTableModel(getLookupModifiable());
        getLookupModifiable().addLookupItem(tableModel);

        // Column 0 holds the ID. Setting its min and max width to the same 60 pixels keeps it at
        // that width when the table resizes.
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, new IDable.IdObjectTransformer(5)));
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        idRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        idRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.getColumn(0).setCellRenderer(idRenderer);
        columnModel.getColumn(0).setMinWidth(60);
        columnModel.getColumn(0).setMaxWidth(60);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, Nameable.TRANSFORMER_NAME));
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        nameRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        nameRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.getColumn(1).setCellRenderer(nameRenderer);
        // Maps combo items and cell values to display values. A ConsoleData shows its CPU, a
        // disconnect wrapper shows its own name, and a state wrapper or a bare CpuData goes
        // through the ID/name transform. Null is also passed to that transform, and any other
        // object is returned unchanged. The same instance serves all three CPU columns.
        ObjectTransformer cpuTransformer = new ExtendedIdNameTransformer(5) {
            @Override
            public Object transform(Object o) {
                final CpuData cpuData;
                if (o instanceof ConsoleData) {
                    ConsoleData consoleData = ConsoleData.class.cast(o);
                    // A console without a CPU falls back to getRdCpuData, so a console reached
                    // only through that link still shows a CPU.
                    cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
                    return super.transform(cpuData);
                } else if (o instanceof DisconnectCpuDataStateWrapper) {
                    // This branch is tested before the CpuDataStateWrapper branch, so a value that
                    // is both shows the wrapper's name, not a CPU.
                    return ((DisconnectCpuDataStateWrapper) o).getName();
                } else if (o instanceof CpuDataStateWrapper) {
                    cpuData = ((CpuDataStateWrapper) o).getCpuData();
                    return super.transform(cpuData);
                } else if (o instanceof CpuData) {
                    cpuData = (CpuData) o;
                    return super.transform(cpuData);
                } else if (o == null) {
                    return super.transform(null);
                } else {
                    return o;
                }
            }
        };
        // The provider is assigned inside the argument list, so the field is set before the next
        // line enables its disconnect item. Each of the three columns repeats this pattern with
        // its own access kind.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 2, assignableFullAccessCpusModelProvider = new PresetsCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.FULL), cpuTransformer));
        assignableFullAccessCpusModelProvider.setDisconnectItemEnabled(true);
        // Each CPU column gets its own renderer built on the table model, one for each access
        // kind.
        columnModel.getColumn(2).setCellRenderer(new PresetsFullAccessTableCellRenderer(tableModel));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, assignableVideoAccessCpusModelProvider = new PresetsCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.VIDEO), cpuTransformer));
        assignableVideoAccessCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(3).setCellRenderer(new PresetsVideoAccessTableCellRenderer(tableModel));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 4, assignablePrivateAccessCpusModelProvider = new PresetsCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.PRIVATE), cpuTransformer));
        assignablePrivateAccessCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(4).setCellRenderer(new PresetsPrivateModeTableCellRenderer(tableModel));

        // Turning auto-create off keeps this hand-built column model, including its renderers and
        // combo editors. Otherwise JTable would rebuild default columns when the model reports a
        // structure change.
        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        table.setAutoCreateColumnsFromModel(false);
        // Single selection matches reload, which restores exactly one row through changeSelection.
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        ItemCountDisplayer.register(table);
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Sorting and filtering compare these strings, not the raw cell objects. Each column gets
        // a text form from its own transformer, lowercased with the English locale, so a name
        // "Desk A" compares as "desk a".
        sorter.setStringConverter(new TableStringConverter() {
            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);
            private final PresetsCpuTransformer fullAccessTransformer = new PresetsCpuTransformer(tableModel, CpuDataStateWrapper.Access.FULL);
            private final PresetsCpuTransformer videoAccessTransformer = new PresetsCpuTransformer(tableModel, CpuDataStateWrapper.Access.VIDEO);
            private final PresetsCpuTransformer privateModeTransformer = new PresetsCpuTransformer(tableModel, CpuDataStateWrapper.Access.PRIVATE);

            @Override
            public String toString(TableModel model, int row, int column) {
                if (column == 0) {
                    // String.valueOf turns a null transform result into the text "null", and that
                    // text is what gets sorted and matched.
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }

                if (column == 1) {
                    return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }

                if (column == 2) {
                    return String.valueOf(fullAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }

                if (column == 3) {
                    return String.valueOf(videoAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }

                // Any column other than 0 to 3 falls through to the private mode transformer. With
                // the five columns built here, that means only column 4.
                return String.valueOf(privateModeTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        // Null sort keys mean the rows start in model order until the user sorts by a column.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        List<Action> actions = new ArrayList<>();
        // The rights feature may be missing from the lookup. The null check keeps isAdmin from
        // running in that case.
        UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        // Show if admin or not working on a switch data model
        if (userRightsFeature != null && userRightsFeature.isAdmin() || !(getConfigDataModel() instanceof SwitchDataModel)) {
            actions.add(new OpenDetailAction(table));
        }
        if (getConfigDataModel() instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(table));
        }
        // The same adapter listens on both the table and its scroll pane, so both share one list
        // of actions.
        RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
        table.addMouseListener(rcma);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        // The plain header is replaced by a panel that stacks group labels above the real table
        // header.
        pane.setColumnHeaderView(createHeaderView(table));
        pane.addMouseListener(rcma);
        pane.setBorder(BorderFactory.createEmptyBorder());
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        // The button panel is kept in a field because reload resets it and the history validator
        // asks it for unsaved changes.
        mainPanel.add(presetsButtonPanel = new PresetsButtonPanel(getLookupModifiable()), BorderLayout.EAST);
        presetsButtonPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
        setContentContainer(mainPanel);
        final TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        final DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        // The send button is added only if a switch model exists and is IO-capable when the panel
        // is built. The right-hand panel is added even when it stays empty.
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createSendButton());
        }
        addBottomContentRight(panel);
        JPanel leftContentPanel = new JPanel(new VerticalLayout());
        leftContentPanel.setOpaque(false);
        leftContentPanel.add(createHideDeviceWithoutExtender());
        leftContentPanel.add(createHideInactiveDevice());
        addBottomContentLeft(leftContentPanel);
        // The validator registers itself with the history feature, and the feature keeps the
        // reference. If the lookup has no such feature, setComponentHistoryFeature registers
        // nothing.
        final PresetsChangesValidator t = new PresetsChangesValidator(this);
        t.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
    }

    /**
     * Builds the header as a label row above the table's own header. TableHeaderAdapterLayout ties
     * the console label and the CPU label to the header's columns through the constraints given.
     * The console label's right border in the grid color separates the two groups.
     */
    private JPanel createHeaderView(JTable table) {

        JTableHeader th = table.getTableHeader();
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));

        JLabel label1 = new JLabel(Bundle.JPanelPresets_header_console(), SwingConstants.CENTER);
        label1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),
                BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));

        JLabel label2 = new JLabel(Bundle.JPanelPresets_header_cpu(), SwingConstants.CENTER);
        label2.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0));
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 3));

        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("Table.gridColor")));

        JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(0));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        headerPanel.add(th, BorderLayout.PAGE_END);

        // The label row is revalidated whenever columns are added, removed, moved or resized, so
        // the group labels track the column positions. Selection changes do not move columns, so
        // they are ignored.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        return headerPanel;
    }

    /**
     * After the normal removal, this drops the child components and destroys the table model and
     * the three providers, setting each field to null. reload checks table for null, so after this
     * it skips its selection work.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();

        removeAll();

        if (tableModel != null) {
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
     * A change from the user pushes the same flag to the table model and all three providers, so
     * hidden devices disappear from both the rows and the combo choices.
     */
    private JCheckBox createHideDeviceWithoutExtender() {
        JCheckBox ckbHideDevice = new CustomCheckBox(Bundle.JPanelPresets_HideDevice());
        ckbHideDevice.setToolTipText(Bundle.JPanelPresets_HideDevice());
        ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
        ckbHideDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                tableModel.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignableFullAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignableVideoAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignablePrivateAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
            }
        });
        // setSelected does not fire action events, so this sets only the box's look. The models
        // keep whatever starting value they have.
        ckbHideDevice.setSelected(false);
        return ckbHideDevice;
    }

    /**
     * Works like the extender checkbox, but sends the inactive-device flag to the table model and
     * all three providers.
     */
    private JCheckBox createHideInactiveDevice() {
        JCheckBox ckbHideDevice = new CustomCheckBox(Bundle.JPanelPresets_HideDevice_inactive());
        ckbHideDevice.setToolTipText(Bundle.JPanelPresets_HideDevice_inactive());
        ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
        ckbHideDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                tableModel.setHideInactiveDevice(ckbHideDevice.isSelected());
                assignableFullAccessCpusModelProvider.setHideInactiveDevice(ckbHideDevice.isSelected());
                assignableVideoAccessCpusModelProvider.setHideInactiveDevice(ckbHideDevice.isSelected());
                assignablePrivateAccessCpusModelProvider.setHideInactiveDevice(ckbHideDevice.isSelected());
            }
        });
        ckbHideDevice.setSelected(false);
        return ckbHideDevice;
    }

    @Override
    public void reload() {
        if (getSwitchDataModel() != null) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    getSwitchDataModel().reloadConfigData(false);
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, "Failure Reloading the CpuConsoleMatrix", ex);
                }
            });
        }
        if (table != null && presetsButtonPanel != null) {
            int row = 0;
            if (selectedConsole != null) {
                // The row is looked up before clear() empties the model. That view index is then
                // selected again after the data-changed event.
                row = getRow(selectedConsole);
                tableModel.clear();
                tableModel.fireTableDataChanged();
                table.changeSelection(row, 0, false, false);
                // Clearing the field makes the explicit selection apply to one reload only. Later
                // reloads keep the current row.
                selectedConsole = null;
            } else {
                // When no console is pending, the currently selected view row index is reused
                // after the refresh.
                row = table.getSelectedRow();
                tableModel.clear();
                tableModel.fireTableDataChanged();
                table.changeSelection(row, 0, false, false);
            }
            // The button panel is reset after every table refresh.
            presetsButtonPanel.reset();
        }
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    /**
     * Linear search over the view rows. Each row object comes from column -1 and is compared with
     * equals. Null input or no match returns 0, so reload then selects the first row.
     */
    private int getRow(ConsoleData consoleData) {
        if (null == consoleData) {
            return 0;
        }
        final int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; ++row) {
            final Object rowObj = rowCount > 0 && row < rowCount ? table.getValueAt(row, -1) : null;
            if (consoleData.equals(rowObj)) {
                return row;
            }
        }
        return 0;
    }

    /**
     * The button is enabled only while the lookup holds at least one PresetButton and the switch
     * model is IO-capable. buttonEnableState caches the lookup part so that the ioCapable listener
     * can combine the two.
     */
    private JButton createSendButton() {
        RunnableButton sendButton = new RunnableButton(Bundle.JPanelPresets_buttonSend_text());
        // The flag starts false, so the first setEnabled call below disables the button until the
        // lookup listener reports a result.
        AtomicBoolean buttonEnableState = new AtomicBoolean();
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                sendButton.setEnabled(buttonEnableState.get() && getSwitchDataModel().isIOCapable());
            }
        });
        // Any change in the PresetButton instances in the lookup updates both the cached flag and
        // the button state.
        Lookup.Result<PresetButton> swichMacroLookupResult = getLookupModifiable().getLookup().lookupResult(PresetButton.class);
        swichMacroLookupResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                Collection<? extends PresetButton> presets = swichMacroLookupResult.allInstances();
                buttonEnableState.set(!presets.isEmpty());
                sendButton.setEnabled(!presets.isEmpty() && getSwitchDataModel().isIOCapable());
            }
        });
        sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        sendButton.setEnabled(buttonEnableState.get() && getSwitchDataModel().isIOCapable());
        sendButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                // Each click creates a new LockingRunnable on this panel with dispatch mode
                // OFF_EDT.
                return new LockingRunnable<JPanelPresets>(JPanelPresets.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        try {
                            // Only one PresetButton is taken from the lookup. If there is none,
                            // the click does nothing.
                            PresetButton macroButton = JPanelPresets.this.getLookupModifiable().getLookup().lookup(PresetButton.class);
                            if (macroButton != null) {
                                String macroConfigName = macroButton.getSwitchMacroData().getConfigName();
                                String currentConfigName = JPanelPresets.this.getConfigDataModel().getConfigData().getSystemConfigData().getSystemData().getName();
                                boolean sendable = false;
                                // A preset with no config name gets a warning, is saved with
                                // false, and its config name is read again before the comparison.
                                if (macroConfigName == null) {
                                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelPresets_savebeforesend_message(), Bundle.JPanelPresets_savebeforesend_title(), JOptionPane.WARNING_MESSAGE);
                                    macroButton.save(false);
                                    macroConfigName = macroButton.getSwitchMacroData().getConfigName();
                                }
                                // The preset's config name is compared with the current system
                                // name. For example, a preset saved under "A" while the system is
                                // named "B" opens the mismatch dialog, and a match sends without
                                // asking.
                                if (!macroConfigName.equals(currentConfigName)) {
                                    AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
                                    state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                            "The selected preset does not match the current configuration!\n"
                                            + "Do you want to send the preset anyway ?",
                                            "Configuration Mismatch!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
                                    // No, or closing the dialog, leaves sendable false and nothing is sent.
                                    if (JOptionPane.YES_OPTION == state.get()) {
                                        sendable = true;
                                    }
                                } else {
                                    sendable = true;
                                }
                                if (sendable) {
                                    // Sending goes through the table model. On success, a
                                    // temporary status bar item is added to the lookup.
                                    JPanelPresets.this.tableModel.sendMacros();
                                    JPanelPresets.this.getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelPresets_successful_text(), JPanelPresets.this.getLookupModifiable()));
                                }
                            }
                        } catch (ConfigException ex) {
                            // A ConfigException from saving or sending is logged and shown as a
                            // temporary failure item in the status bar.
                            LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                            JPanelPresets.this.getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelPresets_failed_text(), JPanelPresets.this.getLookupModifiable()));
                        }
                    }
                };
            }
        });
        return sendButton;
    }

    /**
     * Returning true declares that this panel accepts selectDataObject calls.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void selectDataObject(ConsoleData consoleData) {
        selectedConsole = consoleData;
    }

    @Override
    public String getPanelName() {
        return getName();
    }

    /**
     * Vetoes history navigation away from this panel while the preset button panel reports
     * changes.
     */
    private final class PresetsChangesValidator implements ComponentHistoryFeature.HistoryValidator {

        private final Component historyComponent;
        private ComponentHistoryFeature historyFeature = null;

        public PresetsChangesValidator(Component historyComponent) {
            this.historyComponent = historyComponent;
        }

        @Override
        public boolean allowHistoryStep(Component currentComponent, Component nextComponent) {
            // It blocks only when the step starts at this panel and there are unsaved changes. It
            // then shows an information dialog and returns false. Every other step is allowed.
            if (historyComponent.equals(currentComponent) && presetsButtonPanel.hasChanged()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelPresets_changed_message(), Bundle.JPanelPresets_changed_title(), JOptionPane.INFORMATION_MESSAGE);
                return false;
            } else {
                return true;
            }
        }

        /**
         * The validator leaves any earlier feature before joining the new one, so it is never
         * registered with two features. Passing null only detaches it.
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

    /**
     * updateUI runs when the button is built and again when the look and feel is reapplied.
     * Setting the foreground there keeps the button panel color after a UI refresh.
     */
    private static final class CustomCheckBox extends JCheckBox {

        public CustomCheckBox(String text) {
            super(text);
        }

        @Override
        public void updateUI() {
            super.updateUI();
            setForeground(UIManager.getColor("buttonPanelForeground"));
        }

    }

}
