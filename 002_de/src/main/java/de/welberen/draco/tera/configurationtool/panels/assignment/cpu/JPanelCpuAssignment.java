/*
 * Shows a table of virtual CPUs next to their assigned real CPUs, where the last column is edited
 * through a filterable combo box of real, non-remote active CPUs. An edit flows from the combo
 * editor into CpuAssignmentTableModel.setValueAt, which commits it and fires a single-cell update.
 * The panel's table-model listener turns that update into an AutoApplyManager.apply call. The same
 * manager holds the send button and the auto-send flag. When a switch model that can do I/O is
 * present, send and reload buttons run their work off the Event Dispatch Thread and report through
 * status bar items in the lookup. removeNotify tears the table model down so it stops listening to
 * the data model.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpu;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.button.AutoApplyManager;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.transformer.NameParentTransformer;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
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

import org.openide.util.NbBundle.Messages;

@Messages({
    "Assignment.Cpu.header.virtual=Virtual CPU Modules",
    "Assignment.Cpu.header.real=Real CPU Modules"
})
public class JPanelCpuAssignment extends AbstractTaskPanePanel {
    
    private static final System.Logger LOG = System.getLogger(JPanelCpuAssignment.class.getName());

    public static final String NAME = "ASSIGNMENT_CPU";
    
    private ExtTable table;
    private CpuAssignmentTableModel tableModel;
    // Shared by the auto-send checkbox, the send button and the table-model listener; it is set to
    // null in removeNotify.
    private AutoApplyManager applyManager = new AutoApplyManager();
    
    public JPanelCpuAssignment(final LookupModifiable parent) {
        super(NAME,"Assignment.Cpu.Title",parent);
    }

    @Override
    protected void initComponent() {
        // The provider only creates this panel when the lookup holds a TeraConfigDataModel, so the
        // table model receives a non-null model.
        final TeraConfigDataModel configDataModel = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        tableModel = new CpuAssignmentTableModel(configDataModel);
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        idRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        idRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        
        final TableColumnModel columnModel = new DefaultTableColumnModel();
         // Columns 0 and 1 both receive the virtual CpuData from the model; the renderer's
         // transformer decides whether the ID or the name is displayed.
         columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0,idRenderer));
        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        nameRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        nameRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1,nameRenderer));
        // Column 2 shows the ID of the assigned real CPU, which is read only.
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2, new IDable.IdObjectTransformer(5)));
        final ObjectTransformer listTransformer = NameParentTransformer.INSTANCE;

        // Column 3 is the only editable column; its combo box gets fresh choices from
        // RealCpuModelProvider each time editing starts, and names are shown with
        // NameParentTransformer.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, new RealCpuModelProvider(getLookupModifiable(), listTransformer), NameParentTransformer.INSTANCE, listTransformer));
        columnModel.getColumn(0).setMaxWidth(75); 
        columnModel.getColumn(2).setMaxWidth(75);
        table = CommonTableUtility.createTable(tableModel, columnModel, false);

        // Keeps JTable from replacing the hand-built column model with default columns when the
        // model signals a structure change.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ItemCountDisplayer.register(table);
        
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Sorting and text filtering work on these strings: columns 0 and 2 through the ID
        // transformer, and 1 and 3 through NameParentTransformer. Lowercasing with Locale.ENGLISH
        // makes comparison case-insensitive whatever the default locale is.
        sorter.setStringConverter(new TableStringConverter() {
            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);
            @Override
            public String toString(TableModel model, int row, int column) {
                if (column == 0) {
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 1) {
                    return String.valueOf(NameParentTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 2) {
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else {
                    return String.valueOf(NameParentTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
            }
        });
        
        sorter.setModel(tableModel);
        // No initial sort, so rows first appear in the order the data manager returns them.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        
        table.setRowSorter(sorter);
        
        final List<Action> actions = new ArrayList<>();
        final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        // Because && binds tighter than ||, the detail action is added either for an admin or when
        // the model is not a SwitchDataModel. Example: with a SwitchDataModel and a non-admin
        // user, or with no rights feature at all, there is no Dialog entry.
        if (userRightsFeature != null && userRightsFeature.isAdmin() || !(configDataModel instanceof SwitchDataModel)) {
            actions.add(new OpenDetailAction(table));
        }
        // The matrix view entry exists only for switch models.
        if (configDataModel instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(getLookupModifiable(), table));
        }
        final RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
        table.addMouseListener(rcma);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setBorder(BorderFactory.createEmptyBorder());
        // Replaces the plain header with the two-level header, so the group labels sit above the
        // column titles.
        pane.setColumnHeaderView(createHeaderView(table));
        pane.addMouseListener(rcma);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        setContentContainer(mainPanel);

        final TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        // Buttons and the auto-send checkbox are created only when a switch model exists and can
        // do I/O at construction time. createSendButton and createReloadButton call
        // getSwitchDataModel without a null check, so they rely on this guard.
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            final DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            panel.add(createSendButton());
            panel.add(createReloadButton());
            addBottomContentLeft(createAutoSendCheckBox());
            addBottomContentRight(panel);
            addBottomContentNext();
        }

        // Only single-row updates with a real column index count as edits. fireTableDataChanged
        // sends an UPDATE event with rows 0 to Integer.MAX_VALUE and column -1, so reloads never
        // trigger auto-send, while setValueAt's fireTableCellUpdated does.
        tableModel.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow() && e.getColumn() >= 0) {
                applyManager.apply();
            }
        });
    }
    
    // Builds a header with a group label row above the real table header. The labels use
    // constraints (0,2) and (2,2), matching the virtual columns 0–1 and the real columns 2–3 of
    // the model.
    private JPanel createHeaderView(JTable table) {
        JTableHeader th = table.getTableHeader();

        JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));

        JLabel label1 = new JLabel(Bundle.Assignment_Cpu_header_virtual(), SwingConstants.CENTER);
        label1.setName("Assignment.Cpu.header.virtual");
        // The right-hand grid-colored line on the first label draws the divider between the two
        // groups.
        label1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),
                BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));

        JLabel label2 = new JLabel(Bundle.Assignment_Cpu_header_real(), SwingConstants.CENTER);
        label2.setName("Assignment.Cpu.header.real");
        label2.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0));
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 2));
        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("Table.gridColor")));

        JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(BoxLayout.X_AXIS));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        // The table's own header goes beneath the labels, so the column titles and resizing keep
        // working.
        headerPanel.add(th, BorderLayout.PAGE_END);

        // keep labelPanel laid out in step with the table columns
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

    // destroy unregisters the table model's property listener from the config data model, and the
    // references are then dropped. The panel keeps no usable table afterwards.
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
        applyManager = null;
    }
    
    @Messages({
        "Assignment.Cpu.AutoSend=Auto-Send",
        "Assignment.Cpu.AutoSend.tooltip=Send data as soon as a value changes"})
    private JCheckBox createAutoSendCheckBox() {
        // updateUI is overridden so that the foreground color is reapplied after every
        // look-and-feel change, which would otherwise reset it.
        final JCheckBox ckbAutoSend = new JCheckBox(Bundle.Assignment_Cpu_AutoSend()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
            }
        };
        ckbAutoSend.setToolTipText(Bundle.Assignment_Cpu_AutoSend_tooltip());
        ckbAutoSend.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
        ckbAutoSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                applyManager.setAutoApply(ckbAutoSend.isSelected());
            }
        });
        // Auto-Send selected by default
        ckbAutoSend.setSelected(true);
        applyManager.setAutoApply(true);
        return ckbAutoSend;
    }

   private TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    private JButton createReloadButton() {
        // Reload button
        final RunnableButton reloadButton = new RunnableButton(Bundle.JPanelCpuAssignment_buttonReload_text());
        // Keeps the button's enabled state in step with the switch's ioCapable property after
        // construction.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", (PropertyChangeEvent pce) -> {
            reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
        });
        reloadButton.setEnabled(getSwitchDataModel().isIOCapable());

        reloadButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                // The reload runs off the Event Dispatch Thread, with this panel passed to
                // LockingRunnable.
                return new LockingRunnable<JPanelCpuAssignment>(JPanelCpuAssignment.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        final LookupModifiable lm = getLookupModifiable();
                        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();

                        // A reloading item is shown during the work and, in both the success and
                        // the caught-exception paths, replaced by a success or failure item.
                        lm.addLookupItem(componentProvider);
                        try {
                            // Reloads the CPU data first and then the real-CPU assignment.
                            getSwitchDataModel().reloadCpuData();
                            getSwitchDataModel().reloadRealCpuAssignment();

                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadSuccessful(lm));
                        } catch (ConfigException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(System.Logger.Level.ERROR,"Failure Reloading the CpuAssignment", ex);
                        } catch (BusyException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(System.Logger.Level.WARNING,"Failure Reloading the CpuAssignment", ex);
                        }
                    }
                };
            }
        });

        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));

        return reloadButton;
    }

    private JButton createSendButton() {
        // Send button
        final RunnableButton sendButton = new RunnableButton(Bundle.JPanelCpuAssignment_buttonSend_text());
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", (PropertyChangeEvent pce) -> {
            sendButton.setEnabled(getSwitchDataModel().isIOCapable());
        });
        sendButton.putClientProperty("ComponentUtility.Ignore", true);
        sendButton.setEnabled(getSwitchDataModel().isIOCapable());

        sendButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<JPanelCpuAssignment>(JPanelCpuAssignment.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        try {
                            // After sending, the assignment is reloaded so the table reflects the
                            // switch's state. The changed flag is cleared only when the send
                            // succeeded, so a failed send leaves it set.
                            getSwitchDataModel().sendRealCpuAssignment();
                            getSwitchDataModel().reloadRealCpuAssignment();
                            applyManager.setChanged(false);

                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelCpuAssignment_succesful_text(), getLookupModifiable()));
                        } catch (ConfigException ex) {
                            LOG.log(System.Logger.Level.ERROR,"Failure Sending the CpuAssignment", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.JPanelCpuAssignment_failed_text(), getLookupModifiable()));
                        } catch (BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR,"Failure Sending the CpuAssignment", ex);
                            BusyDialog.showDialog(Bundle.JPanelCpuAssignment_failed_busy_text());
                        }
                    }
                };
            }
        });
        // The manager holds the send button that its auto-apply works with.
        applyManager.setButton(sendButton);
        return sendButton;
    }

    @Override
    public void reload() {
        update();
    }

    @Override
    public void reloadOnShow() {
        update();
    }

    // The config reload is posted to the request processor and runs asynchronously, only when a
    // switch model exists. Rows are rebuilt right away from the data already held, and the
    // selection is restored by view row index, so a reordered list may select a different CPU.
    public void update() {
        if (getSwitchDataModel() != null) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    getSwitchDataModel().reloadConfigData();
                } catch (ConfigException | BusyException ex) {
                    LOG.log(System.Logger.Level.ERROR,"Failure Reloading the CpuData", ex);
                }
            });
        }

        if (table != null) {
            final int row = table.getSelectedRow();
            tableModel.fireTableDataChanged();
            table.changeSelection(row, 0, false, false);
        }
    }

    // Supplies the choices for the real-CPU combo editor: a blank " " entry first, then each
    // active CPU that is real and not remote. Choosing the blank entry makes setValueAt store
    // null. The same values list and combo model are reused for every edit and refilled on each
    // call.
    private static final class RealCpuModelProvider implements ComboBoxTableCellEditor.ModelProvider {
        private final LookupModifiable lm;
        private final FilterComboBoxModel comboBoxModel;
        private final List<Object> values = new ArrayList<>();

        RealCpuModelProvider(LookupModifiable lm, ObjectTransformer transformer) {
            comboBoxModel = new FilterComboBoxModel(transformer);
            this.lm = lm;
        }

        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            final Collection<CpuData> activeCpus = model.getConfigDataManager().getActiveCpus();

            values.clear();
            values.add(" ");
            for (CpuData cpuData : activeCpus) {
                if (cpuData.isReal() && !cpuData.isRemote()) {
                    values.add(cpuData);
                }
            }
            comboBoxModel.setValues(values);
            // The current real CPU is preselected only if it is still among the choices; otherwise
            // nothing is selected.
            if (comboBoxModel.getIndexOf(value) > -1) {
                comboBoxModel.setSelectedItem(value);
            } else {
                comboBoxModel.setSelectedItem(null);
            }
            return comboBoxModel;
        }
    }

    // Context-menu action that opens the CPU definition panel for the CpuData in the selected
    // cell. Columns 0 and 1 hold the virtual CPU and columns 2 and 3 its real CPU or null, so a
    // cell with no real CPU leaves the action disabled.
    private static final class OpenDetailAction extends AbstractAction {

        private static final String ID = "OpenDetailAction.name";
        private final ExtTable table;

        @Messages("OpenDetailAction.name=Dialog")
        OpenDetailAction(ExtTable table) {
            super(Bundle.OpenDetailAction_name());
            putValue(ACTION_COMMAND_KEY, OpenDetailAction.ID);
            this.table = table;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());

            if (object instanceof CpuData) {
                ObjectToPanelProvider.showPanel("DEFINITION_CPU", (CpuData) object);
            }
        }

        @Override
        public boolean isEnabled() {
            // Enabled only when a row is selected and the selected cell holds a CpuData.
            if (table.getSelectedRow() >= 0) {
                Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                if (object instanceof CpuData) {
                    return true;
                }
            }
            return false;
        }

    }
}
