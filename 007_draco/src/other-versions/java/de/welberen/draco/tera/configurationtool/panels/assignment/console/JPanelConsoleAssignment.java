/*
 * Shows each console's real assignment next to its virtual one in a single sortable, filterable
 * table, where only the last column is edited, through a combo box of virtual consoles. The table
 * model wraps the configuration data model found in the lookup. A listener on that model passes
 * every single-cell edit to an AutoApplyManager, which also holds the send button and the
 * auto-send flag set by the check box. The send and reload buttons run their device calls off the
 * event thread and report results in the status bar. removeNotify tears the panel down, and the
 * listeners and runnables tolerate a null manager or table afterwards only where they check for
 * it.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.console;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.runnable.RunnableProvider;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.table.TableHeaderContainerLayout;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.transform.ObjectTransformer;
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
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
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

public class JPanelConsoleAssignment extends AbstractTaskPanePanel {

    private static final Logger LOG = Logger.getLogger(JPanelConsoleAssignment.class.getName());
    public static final String NAME = "ASSIGNMENT_CONSOLE";
    /**
     * Separator placed between the id and the name when virtual consoles are listed in the
     * editor's combo box.
     */
    private static final String DELIM = "   ";
    private ExtTable table;
    /**
     * Held so that update can fire data-change events and removeNotify can destroy the model.
     */
    private ConsoleAssignmentTableModel tableModel;
    /**
     * Holds the send button and the auto-send flag; it is set to null in removeNotify, so code
     * that may run later reads it into a local and checks it first.
     */
    private AutoApplyManager applyManager = new AutoApplyManager();

    public JPanelConsoleAssignment(LookupModifiable lookup) {
        super(NAME, "Assignment.Console.Title", lookup);
    }

    @Override
    protected void initComponent() {
        // The model is looked up once, when the panel is built; later lookups of the switch model
        // go back to the lookup each time.
        final TeraConfigDataModel dataModel = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);

        tableModel = new ConsoleAssignmentTableModel(dataModel);
        final AlternatingRowTableCellRenderer rendererSourceName = new AlternatingRowTableCellRenderer();
        rendererSourceName.setObjectTransformer(new IDable.IdObjectTransformer(5));
        rendererSourceName.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        rendererSourceName.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);

        // The columns are built by hand so that each one gets its own renderer, transformer or
        // editor: columns 0 and 2 show ids, column 1 shows a name and column 3 is the editable
        // name column.
        TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, rendererSourceName));

        AlternatingRowTableCellRenderer rendererConnectorName = new AlternatingRowTableCellRenderer();
        rendererConnectorName.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        rendererConnectorName.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        rendererConnectorName.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, rendererConnectorName));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2, new IDable.IdObjectTransformer(5)));

        // Source Name
        ObjectTransformer transformerName = Nameable.TRANSFORMER_NAME;
        // The cell shows only the console name, while the drop-down list shows the id and name
        // joined by DELIM.
        ObjectTransformer transformerIdName = new DataObject.IdNameObjectTransformer(5, DELIM);
        final ComboBoxTableCellEditor.ModelProvider modelProviderConsole = new VirtualConsoleModelProvider(getLookupModifiable(), transformerIdName);
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, modelProviderConsole, transformerName, transformerIdName));

        // The two id columns are capped at 75 pixels so the name columns take the remaining width.
        columnModel.getColumn(0).setMaxWidth(75);
        columnModel.getColumn(2).setMaxWidth(75);

        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        // Keeps the table from rebuilding its columns from the model on a structure change, which
        // would drop the custom renderers and the combo box editor set up above.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ItemCountDisplayer.register(table);

        // sort by the lower-case text of the cells
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Sorting compares text instead of the raw objects: columns 0 and 2 by their transformed
        // id and columns 1 and 3 by name. Everything is lowercased with the English locale, so
        // "Console A" and "console a" sort together and the result does not depend on the default
        // locale.
        sorter.setStringConverter(new TableStringConverter() {
            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);

            @Override
            public String toString(TableModel model, int row, int column) {
                if (column == 0) {
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 1) {
                    return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 2) {
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else {
                    return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
            }
        });
        sorter.setModel(tableModel);
        // No sort keys at first, so rows start in model order until the user clicks a header.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);
        JTableHeader th = table.getTableHeader();

        // A second header row lies above the normal column header; each constraint gives a start
        // column and a span of two, so the "real" label covers columns 0 and 1 and the "virtual"
        // label covers columns 2 and 3.
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));
        final JLabel label1 = new JLabel(Bundle.Assignment_Console_header_real(), SwingConstants.CENTER);
        label1.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));

        final JLabel label2 = new JLabel(Bundle.Assignment_Console_header_virtual(), SwingConstants.CENTER);
        label2.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 2));

        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(0));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        headerPanel.add(th, BorderLayout.PAGE_END);
        // Any change of column count, order or margin revalidates the label row so that the group
        // labels stay lined up with the columns beneath them.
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

        List<Action> actions = new ArrayList<>();
        UserRightsFeature urf = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        // The && binds before ||, so the detail action is offered to an admin, or to anyone when
        // the model is not a SwitchDataModel; a non-admin on a switch model gets no detail entry.
        if (urf != null && urf.isAdmin() || !(dataModel instanceof SwitchDataModel)) {
            actions.add(new OpenDetailAction(table));
        }

        if (dataModel instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(getLookupModifiable(), table));
        }

        // The same adapter is attached to the table and to the scroll pane, so the context menu
        // also opens in the empty area below the last row.
        RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
        table.addMouseListener(rcma);

        //scrollpane for the table
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setColumnHeaderView(headerPanel);
        pane.addMouseListener(rcma);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        setContentContainer(mainPanel);

        // The send and reload buttons and the auto-send box are only added when a switch model is
        // present and can do I/O when the panel is built.
        final TeraSwitchDataModel model = getSwitchDataModel();
        if (null != model && model.isIOCapable()) {
            DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            panel.add(createSendButton());
            panel.add(createReloadButton());
            addBottomContentLeft(createAutoSendCheckBox());
            addBottomContentRight(panel);
            addBottomContentNext();
        }

        // Only an update to one cell of one row counts as an edit. fireTableDataChanged in update
        // sends first row 0, last row Integer.MAX_VALUE and column -1, so a refresh never triggers
        // an apply.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow() && e.getColumn() >= 0) {
                    applyManager.apply();
                }
            }
        });

    }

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

    /**
     * The box starts checked, and the manager is set to auto-apply explicitly because setSelected
     * does not fire the ActionListener.
     */
    private JCheckBox createAutoSendCheckBox() {
        JCheckBox ckbAutoSend = new JCheckBox(Bundle.Assignment_Console_AutoSend());
        ckbAutoSend.setToolTipText(Bundle.Assignment_Console_AutoSend_tooltip());
        // The 50-pixel right border keeps the box apart from the content placed next to it.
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

    private TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    /**
     * The button's enabled state follows the switch model's ioCapable property; it is set once now
     * and again on each change event.
     */
    private JButton createReloadButton() {
        final RunnableButton reloadButton = new RunnableButton(Bundle.JPanelConsoleAssignment_buttonReload_text());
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
                // Runs off the event thread while locking this panel. A reloading item is shown in
                // the status bar, then replaced with a success or failure item; console data is
                // reloaded before the virtual assignment.
                return new LockingRunnable<JPanelConsoleAssignment>(JPanelConsoleAssignment.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        final LookupModifiable lm = getLookupModifiable();
                        final StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
                        lm.addLookupItem(componentProvider);
                        try {
                            getSwitchDataModel().reloadConsoleData();
                            getSwitchDataModel().reloadVirtualConsoleAssignment();
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadSuccessful(lm));
                        } catch (ConfigException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(Level.SEVERE, "Failure Reloading the ConsoleAssignment", ex);
                        } catch (BusyException ex) {
                            lm.removeLookupItem(componentProvider);
                            lm.addLookupItem(StatusBar.createReloadFailed(lm));
                            LOG.log(Level.WARNING, "Failure Reloading the ConsoleAssignment", ex);
                        }
                    }
                };
            }
        });
        // The reload button is handed to a ButtonBasedReloadFeature, which is added as a component
        // listener of this panel.
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));
        return reloadButton;
    }

    private JButton createSendButton() {
        final RunnableButton sendButton = new RunnableButton(Bundle.Assignment_Console_buttonSend_text());
        // After a change event the button is enabled only if the device can do I/O and auto-send
        // is off; when auto-send is on, sending goes through the apply manager instead.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // A local copy is taken because the event can arrive after removeNotify has set
                // the field to null.
                final AutoApplyManager manager = applyManager;
                sendButton.setEnabled(getSwitchDataModel().isIOCapable() && manager != null && !manager.isAutoApply());
            }
        });
        sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // At creation only I/O capability is checked; the auto-send condition applies from the
        // first property change onward.
        sendButton.setEnabled(getSwitchDataModel().isIOCapable());
        sendButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                // Sends the assignment, then reads it back so that the table shows what the device
                // actually holds, and only then clears the manager's changed flag.
                return new LockingRunnable<JPanelConsoleAssignment>(JPanelConsoleAssignment.this, LockingRunnable.DispatchMode.OFF_EDT) {
                    @Override
                    protected void runImpl() {
                        try {
                            getSwitchDataModel().sendVirtualConsoleAssignment();
                            //read back
                            getSwitchDataModel().reloadVirtualConsoleAssignment();
                            applyManager.setChanged(false);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.Assignment_Console_successful(), getLookupModifiable()));
                        } catch (ConfigException ex) {
                            LOG.log(Level.SEVERE, "Failure Sending the ConsoleAssignment", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.Assignment_Console_failed(), getLookupModifiable()));
                        } catch (BusyException ex) {
                            // A busy device gets a dialog rather than a status-bar message, and
                            // the changed flag stays set.
                            BusyDialog.showDialog(Bundle.Assignment_Console_failed_busy());
                            LOG.log(Level.WARNING, "Failure Reloading the ConsoleAssignment", ex);
                        }
                    }
                };
            }
        });

        // Registering the button lets the manager drive sending and the button state for edits
        // made in the table.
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

    /**
     * The config reload is posted to the request processor and runs asynchronously, so the table
     * refresh below does not wait for it; it redraws whatever the model holds now and keeps the
     * previous selection. A busy device is silently skipped.
     */
    public void update() {
        if (getSwitchDataModel() != null) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSwitchDataModel().reloadConfigData();
                    } catch (final ConfigException ex) {
                        LOG.log(Level.SEVERE, "Failure Reloading the ConsoleData", ex);
                    } catch (BusyException ex) {
                        // ignored
                    }
                }
            });
        }

        if (table != null) {
            // reload data
            final int row = table.getSelectedRow();
            tableModel.fireTableDataChanged();
            table.changeSelection(row, 0, false, false);
        }
    }

    /**
     * Supplies the combo box model for the virtual-console column. The same model and list are
     * reused and filled again each time an editor opens, so the choices reflect the current
     * configuration.
     */
    private static final class VirtualConsoleModelProvider implements ComboBoxTableCellEditor.ModelProvider {

        private final LookupModifiable lm;
        private FilterComboBoxModel comboBoxModel;
        private List<Object> values = new ArrayList<>();

        public VirtualConsoleModelProvider(LookupModifiable lm, ObjectTransformer transformer) {
            this.lm = lm;
            this.comboBoxModel = new FilterComboBoxModel(transformer);
        }

        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {

            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            // The number 65536 is passed as given to getConsoles, and of the consoles returned
            // only the virtual ones are kept.
            Collection<ConsoleData> activeConsoles = model.getConfigDataManager().getConsoles(65536);
            values.clear();
            // A single-space entry comes first, giving the user a choice that is not a console.
            values.add(" ");
            for( ConsoleData cd : activeConsoles){
                if( cd.isVirtual() ) values.add(cd);
            }
            comboBoxModel.setValues(values);

            // The current cell value is preselected only if it is one of the listed entries;
            // otherwise nothing is selected.
            if (comboBoxModel.getIndexOf(value) > -1) {
                comboBoxModel.setSelectedItem(value);
            } else {
                comboBoxModel.setSelectedItem(null);
            }
            return comboBoxModel;
        }
    }

    /**
     * Opens the console definition panel for the console in the selected cell; the action only
     * acts on cells that hold a ConsoleData.
     */
    private static final class OpenDetailAction extends AbstractAction {

        private static final String ID = "OpenDetailAction.name";
        private ExtTable table;

        public OpenDetailAction(ExtTable table) {
            super(Bundle.OpenDetailAction_name());
            putValue(ACTION_COMMAND_KEY, ID);
            this.table = table;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The selected row and column are view indices, which JTable.getValueAt maps to the
            // model, so this still works after sorting or filtering.
            Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
            if (object instanceof ConsoleData) {
                ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", (ConsoleData) object);
            }
        }

        @Override
        public boolean isEnabled() {
            // The action is enabled only when a row is selected and the selected cell holds a
            // ConsoleData, for example a console name cell rather than an empty virtual slot.
            if (table.getSelectedRow() >= 0) {
                Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                if (object instanceof ConsoleData) {
                    return true;
                }
            }
            return false;
        }
    }

}
