/*
 * Builds a Swing panel whose table lists consoles with their assigned CPUs for three access kinds
 * (full, video and private), each CPU cell edited through a filterable combo box. initComponent
 * wires the table model, hand-built columns, sorter, grouped header, context menu and bottom
 * controls, and turns each single-cell edit into a call on the shared AutoApplyManager. The send,
 * reset and reload buttons run their work off the Swing thread through LockingRunnable, while
 * reload() refreshes the switch model in the background and then reselects a row on the Swing
 * thread. selectDataObject only records a console, which the next reload selects. removeNotify
 * destroys the model and the three CPU choice providers and unregisters the property listeners.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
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
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.control.renderer.FullAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.renderer.PrivateModeTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.renderer.VideoAccessTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.transformer.FullAccessCpuTransformer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.PrivateModeCpuTransformer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.VideoAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Implements the AbstractSwitchPanel hooks (initComponent, reload, reloadOnShow, selectDataObject)
 * for the console-to-CPU assignment view registered under NAME.
 */
public final class JPanelExtendedSwitch extends AbstractSwitchPanel {

    private static final Logger LOG = Logger.getLogger(JPanelExtendedSwitch.class.getName());
    /**
     * Passed to the superclass constructor as this panel's name.
     */
    public static final String NAME = "EXTENDED_SWITCH";
    /**
     * Separator passed to the id-name transformer that formats CPU cells as id, separator, name.
     */
    private static final String DELIM = "   ";
    /**
     * Created in initComponent and destroyed and nulled in removeNotify, so it is only usable
     * between those two calls.
     */
    private ExtendedSwitchTableModel tableModel;
    private ExtTable table;
    /**
     * Set by selectDataObject and consumed and cleared by the next reload, which selects that
     * console's row.
     */
    private ConsoleData selectedConsole;
    /**
     * Shared by the table model, the send button and the auto-send checkbox; every single-cell
     * edit calls apply() on it.
     */
    private AutoApplyManager applyManager = new AutoApplyManager();
    /**
     * One provider per access kind supplies the combo-box choices for columns 2, 3 and 4; the
     * fields keep them so the hide checkboxes can update them and removeNotify can destroy them.
     */
    private AssignableCpusModelProvider assignableFullAccessCpusModelProvider;
    private AssignableCpusModelProvider assignableVideoAccessCpusModelProvider;
    private AssignableCpusModelProvider assignablePrivateAccessCpusModelProvider;
    private PropertyChangeListener gridMasterListener;
    /**
     * Kept so removeNotify can unregister them from the same "BasicController.ioCapable" property;
     * they stay null when the switch was not IO capable at build time.
     */
    private PropertyChangeListener sendIoCapableListener;
    private PropertyChangeListener reloadIoCapableListener;

    public JPanelExtendedSwitch(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelExtendedSwitch.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // Columns are built by hand into this model, which is why table creation later turns off
        // auto-creation of columns from the table model.
        TableColumnModel columnModel = new DefaultTableColumnModel();

        tableModel = new ExtendedSwitchTableModel(getLookupModifiable(), applyManager);
        // Column 0 shows ids through an IdObjectTransformer with argument 5, the same transformer
        // the sorter uses for column 0, so displayed and sorted text agree.
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        idRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        idRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, idRenderer));
        // Equal min and max widths pin the id column at 60 pixels so resizing only affects the
        // other columns.
        columnModel.getColumn(0).setMinWidth(60);
        columnModel.getColumn(0).setMaxWidth(60);
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        nameRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        nameRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer));
        // Normalises every cell value to a CpuData before id-name formatting: a ConsoleData yields
        // its CpuData, a wrapper yields its CpuData, a CpuData passes through and null is handed
        // to the superclass, while any other value is returned untouched. All three CPU columns
        // share this one instance for their choice lists and editors.
        final ObjectTransformer cpuTransformer = new DataObject.IdNameObjectTransformer(5, JPanelExtendedSwitch.DELIM, " ") {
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
                } else {
                    return value;
                }
            }
        };
        // The provider is assigned to its field inside the argument list so the same instance
        // serves the combo box and the later hide and destroy calls.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 2, assignableFullAccessCpusModelProvider =
                new AssignableCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.FULL),
                cpuTransformer));
        // The access-specific renderer set here replaces whatever renderer the column factory
        // installed, so cpuTransformer only governs editing and the combo choices.
        columnModel.getColumn(2).setCellRenderer(new FullAccessTableCellRenderer(getLookupModifiable()));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, assignableVideoAccessCpusModelProvider =
                new AssignableCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.VIDEO),
                cpuTransformer));
        columnModel.getColumn(3).setCellRenderer(new VideoAccessTableCellRenderer());
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 4, assignablePrivateAccessCpusModelProvider =
                new AssignableCpusModelProvider(this, cpuTransformer, CpuDataStateWrapper.Access.PRIVATE),
                cpuTransformer));
        columnModel.getColumn(4).setCellRenderer(new PrivateModeTableCellRenderer());

        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        // Prevents a model structure change from discarding the custom renderers and editors built
        // above.
        table.setAutoCreateColumnsFromModel(false);
        // Single selection matches reload, which restores exactly one selected row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));
        ItemCountDisplayer.register(table);
        // The string converter gives the sorter and row filter the same text the renderers show,
        // so sorting and text filtering work on visible text, not on object identity.
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(new TableStringConverter() {
            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);
            private final FullAccessCpuTransformer fullAccessTransformer = new FullAccessCpuTransformer(getLookupModifiable());
            private final VideoAccessCpuTransformer videoAccessTransformer = new VideoAccessCpuTransformer();
            private final PrivateModeCpuTransformer privateModeTransformer = new PrivateModeCpuTransformer();

            @Override
            public String toString(TableModel model, int row, int column) {
                if (column == 0) {
                    // String.valueOf turns a null transform result into the text "null", and
                    // lowercasing with Locale.ENGLISH keeps comparisons independent of the default
                    // locale, for example of Turkish dotted and dotless i.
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
                // Column 4, and any index above it, falls through to the private mode transformer.
                return String.valueOf(privateModeTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });

        sorter.setModel(tableModel);
        // Clearing the sort keys starts the view in model order.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        // The group labels sit in a panel laid out against the real header th, so they follow its
        // column positions and widths.
        final JTableHeader th = table.getTableHeader();
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));

        final JLabel label1 = new JLabel(Bundle.JPanelExtendedSwitch_header_console(), SwingConstants.CENTER);
        label1.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));

        final JLabel label2 = new JLabel(Bundle.JPanelExtendedSwitch_header_cpu(), SwingConstants.CENTER);
        label2.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 3));

        // Stacks the group labels above the real header; this panel then becomes the scroll pane's
        // column header view in place of the plain header.
        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(0));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        headerPanel.add(th, BorderLayout.PAGE_END);
        final List<Action> actions = new ArrayList<>();
        // The detail action is offered to administrators, and to everyone when the config model is
        // not a SwitchDataModel; the matrix view action only for a SwitchDataModel. A non-admin on
        // a SwitchDataModel therefore gets only the matrix view, and anyone on another model gets
        // only the detail action.
        UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        if ((userRightsFeature != null && userRightsFeature.isAdmin()) || !(getConfigDataModel() instanceof SwitchDataModel)) {
            actions.add(new OpenDetailAction(table));
        }
        if (getConfigDataModel() instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(table));
        }
        // The same adapter is registered on the table and on the scroll pane, so mouse events on
        // either reach it.
        final RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
        table.addMouseListener(rcma);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setColumnHeaderView(headerPanel);

        // Any column add, remove, move or margin change revalidates the label panel so the group
        // labels are laid out again against the new header geometry; selection changes do not
        // affect layout and are ignored.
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
        pane.addMouseListener(rcma);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        setContentContainer(mainPanel);

        // IO capability is read once here: the send button, reload button and auto-send checkbox
        // are only created when it holds, while reset and both hide checkboxes always exist. The
        // later ioCapable listeners only toggle buttons that were created, and a null switch model
        // yields none of the IO controls.
        TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createSendButton());  //nur wenn Send geht
        }
        panel.add(createResetButton());
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            panel.add(createReloadButton());
        }
        addBottomContentRight(panel);
        final JPanel leftContentPanel = new JPanel(new VerticalLayout());
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            leftContentPanel.add(createAutoSendCheckBox());
        }
        leftContentPanel.add(createHideDeviceWithoutExtender());
        leftContentPanel.add(createHideInactiveDevice());
        addBottomContentLeft(leftContentPanel);

        // Only an UPDATE event limited to one row and one real column (ALL_COLUMNS is -1) triggers
        // apply, which is what a single cell edit fires. fireTableDataChanged in reload sends an
        // UPDATE with rows 0 to Integer.MAX_VALUE and column -1, so a refresh never triggers
        // apply.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (e.getFirstRow() == e.getLastRow() && e.getColumn() >= 0) {
                        applyManager.apply();
                    }
                }
            }
        });
    }

    /**
     * Tears down in a fixed order: the superclass first, then child components, the model, the
     * providers and finally the listeners. Each field is nulled after release so a second call
     * skips what was already freed.
     */
    @Override
    public void removeNotify() {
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

        // The grid master handler is looked up in the window manager's lookup and skipped when
        // none is registered.
        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            gmeHandler.removePropertyChangeListener(gridMasterListener);
        }

        final TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        if (switchDataModel != null) {
            // Removed under the same property name used when registering; nulling the field
            // afterwards keeps a repeated call from removing it again.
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

    /**
     * The checkbox starts checked with auto-apply enabled. setSelected fires no ActionEvent, so
     * auto-apply is also set on the manager directly to keep the two in step.
     */
    private JCheckBox createAutoSendCheckBox() {
        final JCheckBox ckbAutoSend = new JCheckBox(Bundle.JPanelExtendedSwitch_AutoSend());
        ckbAutoSend.setToolTipText(Bundle.JPanelExtendedSwitch_AutoSend_tooltip());
        ckbAutoSend.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
        ckbAutoSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                applyManager.setAutoApply(ckbAutoSend.isSelected());
            }
        });
        ckbAutoSend.setSelected(true);
        applyManager.setAutoApply(true);
        return ckbAutoSend;
    }

    /**
     * The flag goes to the table model and all three providers, so the table rows and the combo
     * choices are filtered together. The initial setSelected(false) fires no action, so the models
     * keep their own defaults until the user clicks.
     */
    private JCheckBox createHideDeviceWithoutExtender() {
        final JCheckBox ckbHideDevice = new JCheckBox(Bundle.JPanelExtendedSwitch_HideDevice());
        ckbHideDevice.setToolTipText(Bundle.JPanelExtendedSwitch_HideDevice());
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
        ckbHideDevice.setSelected(false);
        return ckbHideDevice;
    }

    /**
     * Same pattern as the extender checkbox: one flag pushed to the table model and all three CPU
     * providers so rows and choices stay consistent.
     */
    private JCheckBox createHideInactiveDevice() {
        final JCheckBox ckbHideDevice = new JCheckBox(Bundle.JPanelExtendedSwitch_HideDevice_inactive());
        ckbHideDevice.setToolTipText(Bundle.JPanelExtendedSwitch_HideDevice_inactive());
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

    /**
     * Reloads the config data on a TeraRequestProcessor worker. A ConfigException is logged as
     * severe and a BusyException as a warning, and the table refresh runs in every case. Nothing
     * happens when there is no switch model.
     */
    @Override
    public void reload() {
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

                    // Table work is posted back to the Swing thread. The target row is computed
                    // before fireTableDataChanged, because that event clears the selection and may
                    // reorder the view.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // A console requested through selectDataObject wins: its view row is
                            // looked up, selected and the request cleared. Otherwise the
                            // previously selected row index is selected again; for example with
                            // row 4 selected before, row 4 is selected after, whatever now sits
                            // there.
                            if (selectedConsole != null) {
                                final int row = getRow(selectedConsole);
                                tableModel.fireTableDataChanged();
                                table.changeSelection(row, 0, false, false);
                                selectedConsole = null;
                            } else {
                                final int row = table.getSelectedRow();
                                tableModel.fireTableDataChanged();
                                table.changeSelection(row, 0, false, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Showing the panel always refreshes, by the same background path as reload.
     */
    @Override
    public void reloadOnShow() {
        reload();
    }

    /**
     * The button's enabled state follows the switch model's ioCapable property through
     * reloadIoCapableListener, and its work runs off the Swing thread under LockingRunnable.
     */
    private JButton createReloadButton() {
        final RunnableButton reloadButton
                = new RunnableButton(Bundle.JPanelExtendedSwitch_buttonReload_text());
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
                        // A "reloading" status item is shown for the reload's duration; each
                        // caught exception and the success path remove it before adding their
                        // result item.
                        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
                        lm.addLookupItem(componentProvider);
                        try {
                            getSwitchDataModel().reloadConfigData(false);
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadSuccessful(lm));
                        } catch (ConfigException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                        } catch (BusyException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(Level.SEVERE, "Failure Reloading the CpuConsoleMatrix", ex);
                        }
                    }
                };
            }
        });

        // The reload button is handed to a ButtonBasedReloadFeature, registered as a component
        // listener of this panel.
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));

        return reloadButton;
    }

    /**
     * Scans the view rows linearly and compares consoleData by equals with the table's value for
     * column -1 at each row. A null console or one not found, for example because it is filtered
     * out, yields row 0.
     */
    private int getRow(ConsoleData consoleData) {
        if (null == consoleData) {
            return 0;
        }
        final int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            final Object rowObj = ((rowCount > 0) && (row < rowCount)) ? table.getValueAt(row, -1) : null;
            if (consoleData.equals(rowObj)) {
                return row;
            }
        }
        return 0;
    }

    /**
     * Sending is manual only: the runnable does nothing while auto-apply is on, and the ioCapable
     * listener enables the button only when the switch is IO capable and auto-apply is off. The
     * first enable, below, looks at IO capability alone.
     */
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
                        if (!applyManager.isAutoApply()) {
                            try {
                                // The CPU-console block is sent first; only if that succeeds are
                                // the changes committed at Threshold.UI_ALL. The model's lock is
                                // held for the commit and released in finally, and it is taken
                                // before the try so unlock only runs after a successful lock.
                                getSwitchDataModel().sendCpuConsoleBlock();
                                // and afterwards lets commit the changes
                                getSwitchDataModel().getLock().lock();
                                try {
                                    getSwitchDataModel().commit(Threshold.UI_ALL);
                                } finally {
                                    getSwitchDataModel().getLock().unlock();
                                }
                                // The changed flag is cleared only after both send and commit
                                // succeed, so a failed send leaves the pending changes marked.
                                applyManager.setChanged(false);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelExtendedSwitch_successful_text(), getLookupModifiable()));
                            } catch (ConfigException ex) {
                                LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelExtendedSwitch_failed_text(), getLookupModifiable()));
                            } catch (BusyException ex) {
                                LOG.log(Level.SEVERE, "Failure Sending the CpuConsoleMatrix", ex);
                                // A busy switch is reported with BusyDialog instead of a temporary
                                // status message.
                                BusyDialog.showDialog();
                            }
                        }
                    }
                };
            }
        });
        // Registers the send button with applyManager, which is shared with the auto-send checkbox
        // and the table model.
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
                        // The confirm dialog is shown while holding the DialogQueue lock,
                        // serialising it with other holders of that lock. The result goes into
                        // state, which starts at -1.
                        final Lock lock = DialogQueue.getInstance().getLock();
                        final AtomicInteger state = new AtomicInteger(-1);
                        lock.lock();
                        try {
                            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.JPanelExtendedSwitch_buttonReset_message(),
                                    Bundle.JPanelExtendedSwitch_buttonReset_title(),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE));
                        } finally {
                            lock.unlock();
                        }
                        // Only YES_OPTION (0) resets the model; NO (1) or closing the dialog
                        // (CLOSED_OPTION, -1) leaves it untouched.
                        if ((0 == state.get())) {
                            tableModel.reset();
                        }
                    }
                };
            }
        });
        return resetButton;
    }

    /**
     * True tells callers this panel accepts selectDataObject requests.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Only records the console; the selection takes effect on the Swing thread at the end of the
     * next reload.
     */
    @Override
    public void selectDataObject(ConsoleData consoleData) {
        this.selectedConsole = consoleData;
    }

    @Override
    public String getPanelName() {
        return getName();
    }
}
