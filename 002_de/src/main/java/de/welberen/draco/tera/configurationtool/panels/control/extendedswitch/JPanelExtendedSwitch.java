/*
 * Builds the Swing panel where each table row is a console. Its ID and name sit beside three
 * editable CPU columns, one each for full, video and private access, and each edits through a
 * filterable combo box filled by its own AssignableCpusModelProvider. An edit to one cell fires a
 * single-row table update, which the listener at the end of initComponent forwards to the shared
 * AutoApplyManager. The bottom bar holds send, reset and reload buttons and filter check boxes;
 * the check boxes push the same flag into the table model and all three providers.
 * selectDataObject stores a console that the next reload selects, and removeNotify tears down the
 * models, providers and listeners.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.button.AutoApplyManager;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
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
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.configurationtool.panels.control.AbstractSwitchPanel;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer.FullAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer.PrivateModeTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer.VideoAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.FullAccessCpuTransformer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.PrivateModeCpuTransformer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.VideoAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.jdesktop.swingx.VerticalLayout;

public final class JPanelExtendedSwitch extends AbstractSwitchPanel {

    private static final Logger LOG = Logger.getLogger(JPanelExtendedSwitch.class.getName());
    public static final String NAME = "EXTENDED_SWITCH";
    private ExtendedSwitchTableModel tableModel;
    private ExtTable table;
    private ConsoleData selectedConsole;
    /**
     * Shared by the table model, the auto-send check box and the send button. It is the only link
     * between editing a cell and sending it to the switch.
     */
    private AutoApplyManager applyManager = new AutoApplyManager();
    /**
     * One provider per access column supplies the CPU choices for that column's combo box. The
     * hide check boxes keep all three in step with the table model, and removeNotify destroys each
     * one.
     */
    private AssignableCpusModelProvider assignableFullAccessCpusModelProvider;
    private AssignableCpusModelProvider assignableVideoAccessCpusModelProvider;
    private AssignableCpusModelProvider assignablePrivateAccessCpusModelProvider;
    private PropertyChangeListener gridMasterListener;
    /**
     * Kept so removeNotify can unregister exactly the listeners added in createSendButton and
     * createReloadButton from the "BasicController.ioCapable" property.
     */
    private PropertyChangeListener sendIoCapableListener;
    private PropertyChangeListener reloadIoCapableListener;

    public JPanelExtendedSwitch(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelExtendedSwitch.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        tableModel = new ExtendedSwitchTableModel(getLookupModifiable(), applyManager);

        {
            // column: "ID"
            final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
            // IDs are formatted by IdObjectTransformer(5), the same transformer the sorter uses
            // for column 0, so the displayed and sorted text of an ID agree.
            idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
            idRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
            idRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, idRenderer));
            // The minimum and maximum widths are both 60, so the ID column cannot be resized.
            columnModel.getColumn(0).setMinWidth(60);
            columnModel.getColumn(0).setMaxWidth(60);
        }

        {
            // column: "Name"
            final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
            nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
            nameRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
            nameRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer));
        }

        // Shared by the three CPU columns to turn a cell value into combo-box text. A ConsoleData
        // shows its CPU, or its RD CPU when getCpuData() is null. For example, a console with no
        // CPU but an RD CPU is shown by that RD CPU. A CpuDataStateWrapper is unwrapped, and a
        // CpuData or null goes straight to the superclass. Any other value is returned unchanged
        // and is not formatted.
        final ObjectTransformer cpuTransformer = new ExtendedIdNameTransformer(5){
            
            @Override
            public Object transform(final Object value) {
                if (value instanceof ConsoleData) {
                    final ConsoleData consoleData = ConsoleData.class.cast(value);
                    final CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
                    return super.transform(cpuData);
                }
                else if (value instanceof CpuDataStateWrapper) {
                    return super.transform(((CpuDataStateWrapper) value).getCpuData());
                }
                else if (value instanceof CpuData) {
                    return super.transform(value);
                }
                else if (value == null) {
                    return super.transform(null);
                }
                
                return value;
            }
        };
        
        // column: FullAccess
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 2, assignableFullAccessCpusModelProvider = new AssignableCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.FULL), cpuTransformer));
        // The renderer set here replaces whatever renderer createColumnFilterableComboBox
        // installed, while the combo-box editor stays. Only the full-access renderer needs the
        // lookup.
        columnModel.getColumn(2).setCellRenderer(new FullAccessTableCellRenderer(getLookupModifiable()));
        
        // column: VideoAccess
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, assignableVideoAccessCpusModelProvider = new AssignableCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.VIDEO), cpuTransformer));
        columnModel.getColumn(3).setCellRenderer(new VideoAccessTableCellRenderer());
        
        // column: PrivateAccess
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 4, assignablePrivateAccessCpusModelProvider = new AssignableCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.PRIVATE), cpuTransformer));       
        columnModel.getColumn(4).setCellRenderer(new PrivateModeTableCellRenderer());

        // Single selection matters because reload restores one selected row by index.
        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The filterable header is later moved into the composite header built by
        // createHeaderView.
        table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));

        ItemCountDisplayer.register(table);

        // Each cell is turned into the same text its renderer shows before sorting and filtering.
        // The text is lower-cased with Locale.ENGLISH, so ordering is case-insensitive and does
        // not depend on the user's locale.
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(new TableStringConverter() {
            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);
            private final FullAccessCpuTransformer fullAccessTransformer = new FullAccessCpuTransformer(getLookupModifiable());
            private final VideoAccessCpuTransformer videoAccessTransformer = new VideoAccessCpuTransformer();
            private final PrivateModeCpuTransformer privateModeTransformer = new PrivateModeCpuTransformer();
            
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                switch (column) {
                    case 0:
                        return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 1:
                        return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 2:
                        return String.valueOf(fullAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 3:
                        return String.valueOf(videoAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    // Column 4 and any index above it fall here and use the private-mode
                    // transformer.
                    default:
                        return String.valueOf(privateModeTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
            }
        });
        sorter.setModel(tableModel);
        // Null sort keys start the table unsorted, in model order, until the user clicks a header.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());

        table.setRowSorter(sorter);

        List<Action> actions = new ArrayList<>();
        final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);

        // The detail action is shown to admins, or to anyone when the config model is not a
        // SwitchDataModel. The matrix-view action below is shown only for a SwitchDataModel.
        if ((userRightsFeature != null && userRightsFeature.isAdmin()) || !(getConfigDataModel() instanceof SwitchDataModel)) {
            actions.add(new OpenDetailAction(table));
        }
        if (getConfigDataModel() instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(table));
        }
        RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);

        // The same adapter goes on both the table and the scroll pane, so a right-click in the
        // empty viewport below the last row still reaches the context menu.
        table.addMouseListener(rcma);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        // Replaces the plain header with the two-row header from createHeaderView, which also
        // holds the table's own header.
        pane.setColumnHeaderView(createHeaderView(table));
        pane.addMouseListener(rcma);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        setContentContainer(mainPanel);

        final TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        final DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        // Send and reload are added only when the switch is I/O-capable at build time; reset is
        // always added. The order in the bar is send, reset, reload.
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createSendButton());
        }
        panel.add(createResetButton());
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createReloadButton());
        }
        addBottomContentRight(panel);

        JPanel leftContentPanel = new JPanel(new VerticalLayout());
        leftContentPanel.setOpaque(false);

        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            leftContentPanel.add(createAutoSendCheckBox());
        }
        // The two hide filters are always offered. The auto-send box appears only with an
        // I/O-capable switch, because it drives the send button.
        leftContentPanel.add(createHideDeviceWithoutExtender());
        leftContentPanel.add(createHideInactiveDevice());
        addBottomContentLeft(leftContentPanel);

        // Only an UPDATE of one row with a specific column triggers apply. fireTableDataChanged,
        // as called in reload, fires UPDATE with first row 0, last row Integer.MAX_VALUE and
        // column ALL_COLUMNS (-1), so refreshes never count as edits.
        tableModel.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow() && e.getColumn() >= 0) {
                applyManager.apply();
            }
        });
    }
    
    /**
     * Lays a group-label row above the real table header and returns both as one panel for the
     * scroll pane's column header. The labels are placed by TableHeaderAdapterLayout relative to
     * header th.
     */
    private JPanel createHeaderView(final JTable table) {
        final JTableHeader th = table.getTableHeader();

        // component: label panel
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));

        {
            // component: first header label
            final JLabel label1 = new JLabel(Bundle.JPanelExtendedSwitch_header_console(), SwingConstants.CENTER);
            label1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),
                BorderFactory.createEmptyBorder(2, 0, 3, 0))
            );
            // The console label has a right grid line to separate it from the CPU label beside it.
            labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));
        }

        {
            // component: second header label
            final JLabel label2 = new JLabel(Bundle.JPanelExtendedSwitch_header_cpu(), SwingConstants.CENTER);
            label2.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0));
            labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 3));
        }

        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("Table.gridColor")));

        // component: final container panel

        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(0));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        // Moving th into this container takes it out of its default spot. The table still owns it,
        // which is why the listener below can find the column positions through it.
        headerPanel.add(th, "Last");

        // update the label panel on column attribute changes so that the labels can move to a good position
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnRemoved(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMarginChanged(final ChangeEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnSelectionChanged(final ListSelectionEvent e) {
            }
        });

        return headerPanel;
    }

    @Override
    public void removeNotify() {
        // Drops every reference and destroys the models and providers so this panel no longer
        // listens to the data model. After this the check boxes and buttons must not fire, because
        // the fields they use are null.
        super.removeNotify();
        removeAll();
        applyManager = null;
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
        
        // The grid-master handler is looked up from the global WindowManager lookup, not this
        // panel's own lookup.
        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            gmeHandler.removePropertyChangeListener(gridMasterListener);
        }

        final TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        if (switchDataModel != null) {
            // Both listeners are removed by property name, matching how createSendButton and
            // createReloadButton registered them. Each null check covers a switch that was not
            // I/O-capable when built, where that button and its listener were never created.
            if (sendIoCapableListener != null) {
                switchDataModel.removePropertyChangeListener("BasicController.ioCapable", sendIoCapableListener);
                sendIoCapableListener = null;
            }
            if (reloadIoCapableListener != null) {
                switchDataModel.removePropertyChangeListener("BasicController.ioCapable", reloadIoCapableListener);
                reloadIoCapableListener = null;
            }
        }
    }

    private final JCheckBox createAutoSendCheckBox() {
        final JCheckBox ckbAutoSend = new CustomCheckBox(Bundle.JPanelExtendedSwitch_AutoSend());
        ckbAutoSend.setToolTipText(Bundle.JPanelExtendedSwitch_AutoSend_tooltip());
        ckbAutoSend.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));

        // Turning auto-send on or off only changes the manager's mode. Edits already made are not
        // sent here.
        ckbAutoSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                applyManager.setAutoApply(ckbAutoSend.isSelected());
            }
        });

        // setSelected does not fire an ActionEvent, so the manager is switched on directly to
        // match the ticked box; otherwise it would stay at its own initial setting.
        ckbAutoSend.setSelected(true);
        applyManager.setAutoApply(true);
        return ckbAutoSend;
    }

    private JCheckBox createHideDeviceWithoutExtender() {
        final JCheckBox ckbHideDevice = new CustomCheckBox(Bundle.JPanelExtendedSwitch_HideDevice());
        ckbHideDevice.setToolTipText(Bundle.JPanelExtendedSwitch_HideDevice());
        ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));

        // Sending one flag to the table model and all three providers keeps the rows and the
        // combo-box choices filtered the same way.
        ckbHideDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                tableModel.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignableFullAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignableVideoAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
                assignablePrivateAccessCpusModelProvider.setHideDeviceWithoutExtender(ckbHideDevice.isSelected());
            }
        });

        // As with auto-send, no ActionEvent fires here, so the models are not told and keep their
        // own initial setting until the user clicks.
        ckbHideDevice.setSelected(false);
        return ckbHideDevice;
    }

    private JCheckBox createHideInactiveDevice() {
        final JCheckBox ckbHideDevice = new CustomCheckBox(Bundle.JPanelExtendedSwitch_HideDevice_inactive());
        ckbHideDevice.setToolTipText(Bundle.JPanelExtendedSwitch_HideDevice_inactive());
        ckbHideDevice.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));

        // Same pattern as the extender filter, but for inactive devices. Rows and CPU choices are
        // hidden together.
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
            // The reload runs on the Tera request processor to keep the event thread free. A
            // ConfigException is logged as severe and a BusyException only as a warning; in both
            // cases the table is still refreshed below.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    getSwitchDataModel().reloadConfigData(false);
                }
                catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                }
                catch (BusyException ex) {
                    LOG.log(Level.WARNING, "Failure Reloading the CpuConsoleMatrix", ex);
                }

                // Table updates go back on the event thread. A console set through
                // selectDataObject has its row found before the refresh and is then cleared, so it
                // is selected only once. Otherwise the selected row index is restored after the
                // refresh.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedConsole != null) {
                            int row = getRow(selectedConsole);
                            tableModel.fireTableDataChanged();
                            table.changeSelection(row, 0, false, false);
                            selectedConsole = null;
                        }
                        else {
                            int row = table.getSelectedRow();
                            tableModel.fireTableDataChanged();
                            table.changeSelection(row, 0, false, false);
                        }
                    }
                });
            });
        }
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    /**
     * The enabled state follows the ioCapable property through a listener stored for removeNotify.
     * Each click reloads off the event thread under a LockingRunnable on this panel.
     */
    private JButton createReloadButton() {
        final RunnableButton reloadButton = new RunnableButton(Bundle.JPanelExtendedSwitch_buttonReload_text());

        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", reloadIoCapableListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
            }
        });

        reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
        reloadButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelExtendedSwitch>(JPanelExtendedSwitch.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        final LookupModifiable lm = getLookupModifiable();
                        // A reloading item goes into the status bar first and is swapped for a
                        // success or failure item. Unlike reload(), a BusyException here is logged
                        // as severe.
                        StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
                        lm.addLookupItem(componentProvider);

                        try {
                            getSwitchDataModel().reloadConfigData(false);
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadSuccessful(lm));
                        }
                        catch (ConfigException | BusyException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                        }
                    }
                };
            }
        });

        // ButtonBasedReloadFeature is attached as a component listener, built with this reload
        // button and the lookup.
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));
        return reloadButton;
    }

    /**
     * Searches the table in view order, so the index fits changeSelection directly. It returns 0
     * for a null console or one that is not shown, so the caller selects the first row then. Each
     * row's console is read with table.getValueAt(row, -1).
     */
    private int getRow(ConsoleData consoleData) {
        if (null == consoleData) {
            return 0;
        }

        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            Object rowObj = rowCount > 0 && row < rowCount ? table.getValueAt(row, -1) : null;
            if (consoleData.equals(rowObj)) {
                return row;
            }
        }

        return 0;
    }

    private JButton createSendButton() {
        final RunnableButton sendButton = new RunnableButton(Bundle.JPanelExtendedSwitch_buttonSend_text());

        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", sendIoCapableListener = new PropertyChangeListener() {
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
                return new LockingRunnable<JPanelExtendedSwitch>(JPanelExtendedSwitch.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // With auto-send on, a click does nothing. Otherwise only active consoles
                        // changed at Threshold.UI_ALL are sent: with three active consoles and one
                        // edited, a list of one goes out.
                        if (!applyManager.isAutoApply()) {
                            try {
                                final Collection<ConsoleData> consoleDatas = getSwitchDataModel().getConfigData().getConfigDataManager().getActiveConsoles();

                                Collection<ConsoleData> list = new ArrayList<>();
                                for (ConsoleData consoleData : consoleDatas) {
                                    if (consoleData.isChanged(Threshold.UI_ALL)) {
                                        list.add(consoleData);
                                    }
                                }

                                getSwitchDataModel().sendCurrentAccess(list);
                                // The commit happens only after sendCurrentAccess returns without
                                // an exception, and under the switch model's lock. The finally
                                // block releases the lock even if commit throws.
                                getSwitchDataModel().getLock().lock();
                                try {
                                    getSwitchDataModel().commit(Threshold.UI_ALL);
                                }
                                finally {
                                    getSwitchDataModel().getLock().unlock();
                                }

                                // Clearing the manager's changed flag after a successful send
                                // matches its state to the committed model.
                                applyManager.setChanged(false);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelExtendedSwitch_successful_text(), getLookupModifiable()));
                            }
                            catch (ConfigException ex) {
                                LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelExtendedSwitch_failed_text(), getLookupModifiable()));
                            }
                            catch (BusyException ex) {
                                LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                                BusyDialog.showDialog();
                            }
                        }
                    }
                };
            }
        });
        // The manager receives the send button after its listener and runnable are set.
        applyManager.setButton(sendButton);
        return sendButton;
    }

    private JButton createResetButton() {
        final RunnableButton resetButton = new RunnableButton(Bundle.JPanelExtendedSwitch_buttonReset_text());
        resetButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        resetButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelExtendedSwitch>(JPanelExtendedSwitch.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        // On a matrix grid where this system is not the grid master, the user only
                        // gets an information message and nothing is reset. Otherwise
                        // tableModel.reset() runs only after a YES in the confirm dialog; NO or
                        // closing the dialog leaves the table as it is.
                        final MatrixGridData matrixGridData = getConfigDataModel().getConfigData().getSystemConfigData().getMatrixGridData();

                        if (matrixGridData.isMatrixGridEnabled() && !getConfigDataModel().getConfigData().getGridData().isStatusMaster()) {
                            OptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(),
                                Bundle.JPanelExtendedSwitch_reset_sub_message(),
                                Bundle.JPanelExtendedSwitch_reset_sub_title(),
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                        else {
                            final AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
                            state.set(OptionPane.showConfirmDialog(
                                WindowManager.getInstance().getMainFrame(),
                                Bundle.JPanelExtendedSwitch_buttonReset_message(),
                                Bundle.JPanelExtendedSwitch_buttonReset_title(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE));

                            if (JOptionPane.YES_OPTION == state.get()) {
                                tableModel.reset();
                            }
                        }
                    }
                };
            }
        });
        return resetButton;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void selectDataObject(final ConsoleData consoleData) {
        // The console is only remembered here. The next reload selects its row and then clears it.
        selectedConsole = consoleData;
    }

    @Override
    public String getPanelName() {
        return getName();
    }

    /**
     * updateUI runs in the JCheckBox constructor and on each look-and-feel change, and resets the
     * colours. The override reapplies the "buttonPanelForeground" colour after each reset so the
     * text keeps the button-panel colour.
     */
    private final static class CustomCheckBox extends JCheckBox {

        public CustomCheckBox(final String text) {
            super(text);
        }

        @Override
        public void updateUI() {
            super.updateUI();
            setForeground(UIManager.getColor("buttonPanelForeground"));
        }
    }
}
