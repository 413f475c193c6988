/*
 * Builds an editor panel whose table lists consoles with their assigned virtual console, and edits
 * the assignment through a combo box in the last column. initComponent looks up the
 * TeraConfigDataModel, wraps it in a ConsoleAssignmentTableModel and sets up the columns, sorter,
 * context menu and merged header. When a switch model exists and can do IO, it also adds send,
 * reload and auto-send controls. A cell edit calls the shared AutoApplyManager, and the send
 * button pushes the assignment to the switch off the event thread. update and the reload hooks
 * refresh the data, and removeNotify destroys the table model and drops the table, model and
 * manager references.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.console;

import de.welberen.draco.common.data.DataObject;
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
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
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
import javax.swing.UIManager;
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

/**
 * Editor panel to assign virtual consoles to real ones
 *
 */
public class JPanelConsoleAssignment extends AbstractTaskPanePanel {

    private static final Logger LOG = Logger.getLogger(JPanelConsoleAssignment.class.getName());
    public static final String NAME = "ASSIGNMENT_CONSOLE";
    /**
     * Separator placed between ID and name in the combo box list entries of the assignment column.
     */
    private static final String DELIM = "   ";

    /**
     * Both are created in initComponent and set to null in removeNotify, so update checks table
     * for null before refreshing.
     */
    private ExtTable table;
    private ConsoleAssignmentTableModel tableModel;

    /**
     * Shared by the cell-edit listener, the auto-send checkbox and the send button. It becomes
     * null after removeNotify, which the send button's property listener guards against.
     */
    private AutoApplyManager applyManager = new AutoApplyManager();

    /**
     * Only passes the panel name and title key upward; the components are built in initComponent.
     */
    public JPanelConsoleAssignment(final LookupModifiable lookupModifiable) {
        super(NAME, "Assignment.Console.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        TeraConfigDataModel configDataModel = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        // The table model reads its rows from the looked-up config model, so every column below
        // indexes into this one model.
        tableModel = new ConsoleAssignmentTableModel(configDataModel);

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        // The same ID transformer, with the same argument, formats column 2 and drives sorting of
        // columns 0 and 2, so displayed and sorted IDs match.
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        idRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        idRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);

        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0 , idRenderer ));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        nameRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        nameRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer ));

        // Column 2 takes the transformer directly, so it does not get the disabled background
        // colours set on the renderers of columns 0 and 1.
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 2, new IDable.IdObjectTransformer(5)));

        ObjectTransformer transformer = Nameable.TRANSFORMER_NAME;
        ObjectTransformer listTransformer = new DataObject.IdNameObjectTransformer(5, DELIM);

        // Column 3 shows a plain name in the cell but lists ID plus DELIM plus name in the
        // drop-down. The provider builds a fresh list of virtual consoles each time editing
        // starts.
        ComboBoxTableCellEditor.ModelProvider modelProvider = new VirtualConsoleModelProvider(getLookupModifiable(), listTransformer);
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, modelProvider, transformer, listTransformer));
        // Caps the two ID columns at 75 pixels so the name columns take the remaining width.
        columnModel.getColumn(0).setMaxWidth(75);
        columnModel.getColumn(2).setMaxWidth(75);

        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        // The columns are built by hand above, so auto-creation would replace them with default
        // ones on a model structure change.
        table.setAutoCreateColumnsFromModel(false); // prevents overwriting columns
        // One selected row at most, which OpenDetailAction and the selection restore in update
        // rely on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ItemCountDisplayer.register(table);

        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // Supplies the text the sorter compares. Columns 0 and 2 go through the ID transformer,
        // and all other columns, including the combo column 3, go through the name transformer.
        // The result is lower-cased with the English locale, so "Console" and "console" sort
        // together regardless of the user's locale.
        sorter.setStringConverter(new TableStringConverter() {
            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);

            @Override
            public String toString(final TableModel model, final int row, final int column) {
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
        // No initial sort keys, so rows first appear in model order.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        final List<Action> actions = new ArrayList<>();
        UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
        // The detail action is offered to admins, or to anyone when the config model is not a
        // SwitchDataModel. The matrix action below appears only for a SwitchDataModel, so a
        // non-admin on a switch model gets just the matrix entry.
        if ((userRightsFeature != null && userRightsFeature.isAdmin()) || !(configDataModel instanceof SwitchDataModel)) {
            actions.add(new OpenDetailAction(table));
        }
        if (configDataModel instanceof SwitchDataModel) {
            actions.add(new OpenMatrixViewAction(getLookupModifiable(), table));
        }
        // One adapter instance is registered on both the table and its scroll pane, so both
        // receive its mouse events.
        final RowContextMenuAdapter rcma = new RowContextMenuAdapter(actions);
        table.addMouseListener(rcma);

        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setBorder(BorderFactory.createEmptyBorder());
        // Replaces the plain column header with the two-level header from createHeaderView.
        pane.setColumnHeaderView(createHeaderView(table));
        pane.addMouseListener(rcma);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        setContentContainer(mainPanel);

        TeraSwitchDataModel switchDataModel = getSwitchDataModel();
        // The send, reload and auto-send controls exist only when a switch model is present and IO
        // capable at build time. This guard is also why createSendButton and createReloadButton
        // may call getSwitchDataModel() without a null check.
        if (null != switchDataModel && switchDataModel.isIOCapable()) {
            DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            panel.add(createSendButton());
            panel.add(createReloadButton());
            addBottomContentLeft(createAutoSendCheckBox());
            addBottomContentRight(panel);
            addBottomContentNext();
        }

        // Only a single-cell edit triggers apply: an UPDATE event whose first and last row are
        // equal and whose column is non-negative. fireTableDataChanged in update yields first row
        // 0, last row Integer.MAX_VALUE and column -1, so a refresh never triggers a send.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow() && e.getColumn() >= 0) {
                    applyManager.apply();
                }
            }
        });
    }

    /**
     * Stacks a label row above the real table header. The layout constraints tie the "real" label
     * to the leading columns and the "virtual" label to the trailing ones, so the labels follow
     * the widths of the columns beneath them.
     */
    private JPanel createHeaderView(final JTable table) {
        final JTableHeader th = table.getTableHeader();
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));
        final JLabel label1 = new JLabel(Bundle.Assignment_Console_header_real(), SwingConstants.CENTER);
        // A one-pixel right line in the grid colour separates the two labels, matching the table's
        // own grid.
        label1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));

        final JLabel label2 = new JLabel(Bundle.Assignment_Console_header_virtual(), SwingConstants.CENTER);
        label2.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0));
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 2));

        // Top and bottom lines frame the label row against the header below it.
        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("Table.gridColor")));

        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(0));
        headerPanel.add(labelPanel, BorderLayout.CENTER); // merged header in center
        // The table's own header goes under the merged label row.
        headerPanel.add(th, "Last");

        // Any column add, removal, move or width change re-lays out the label row so the labels
        // stay aligned with the columns. Selection changes do not affect the layout.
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
                // no implementation
            }
        });

        return headerPanel;
    }

    /**
     * Tears the panel down when it leaves the hierarchy. After this, tableModel, table and
     * applyManager are null, so update skips the table refresh.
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
        applyManager = null;
    }

    /**
     * The checkbox and the manager both start with auto-send on. Each later click copies the
     * checkbox state into the manager.
     */
    private JCheckBox createAutoSendCheckBox() {
        final JCheckBox ckbAutoSend = new JCheckBox(Bundle.Assignment_Console_AutoSend()) {
            @Override
           public void updateUI() {
               // The look-and-feel resets the foreground in updateUI, so the custom colour is
               // applied again after every UI change.
               super.updateUI();
               setForeground(UIManager.getColor("buttonPanelForeground"));
           }
        };
       ckbAutoSend.setToolTipText(Bundle.Assignment_Console_AutoSend_tooltip());
       ckbAutoSend.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 50));
       ckbAutoSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                applyManager.setAutoApply(ckbAutoSend.isSelected());
            }
        });

        ckbAutoSend.setSelected(true);
        // setSelected does not fire the action listener, so the manager is switched on explicitly
        // to match the checkbox.
        applyManager.setAutoApply(true);

        return ckbAutoSend;
    }

    private TeraSwitchDataModel getSwitchDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    }

    private JButton createReloadButton() {

        final RunnableButton reloadButton = new RunnableButton(Bundle.JPanelConsoleAssignment_buttonReload_text());

        // Keeps the button's enabled state in step with the switch model's IO capability whenever
        // that property changes.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                reloadButton.setEnabled(getSwitchDataModel().isIOCapable());
            }
        });
        reloadButton.setEnabled(getSwitchDataModel().isIOCapable());

        reloadButton.setRunnableProvider(new RunnableProvider() {
            @Override
            public Runnable createRunnable() {
                // Runs off the event thread with the panel as the lock object. It reloads console
                // data first and then the virtual assignment. A "reloading" status item is shown
                // for the duration and then swapped for a success or failure item.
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
                            // A configuration failure is logged as severe, while a busy switch
                            // below is only logged as a warning; both show the same failure
                            // status.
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

        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));
        return reloadButton;
    }

    private JButton createSendButton() {

        final RunnableButton sendButton = new RunnableButton(Bundle.Assignment_Console_buttonSend_text());

        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                final AutoApplyManager manager = applyManager;
                // After an IO-capability change, the button is enabled only when IO is possible
                // and auto-send is off. The manager is read into a local variable so a concurrent
                // removeNotify cannot null it between the check and the call.
                sendButton.setEnabled(getSwitchDataModel().isIOCapable() && manager != null && !manager.isAutoApply());
            }
        });
        sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        sendButton.setEnabled(getSwitchDataModel().isIOCapable());

        sendButton.setRunnableProvider(new RunnableProvider() {
                @Override
                public Runnable createRunnable() {
                    // Sends the assignment and then reloads it, so the table shows what the switch
                    // holds. Only after both succeed is the changed flag cleared and a success
                    // message shown. A busy switch opens a dialog instead of a status message.
                    return new LockingRunnable<JPanelConsoleAssignment>(JPanelConsoleAssignment.this, LockingRunnable.DispatchMode.OFF_EDT) {
                        @Override
                        protected void runImpl() {
                            try {
                                getSwitchDataModel().sendVirtualConsoleAssignment();
                                getSwitchDataModel().reloadVirtualConsoleAssignment();
                                applyManager.setChanged(false);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                        Bundle.Assignment_Console_successful(), getLookupModifiable()));

                            } catch (ConfigException ex) {
                                LOG.log(Level.SEVERE, "Failure Sending the ConsoleAssignment", ex);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                        Bundle.Assignment_Console_failed(), getLookupModifiable()));
                            } catch (BusyException ex) {
                                BusyDialog.showDialog(Bundle.Assignment_Console_failed_busy());
                                LOG.log(Level.WARNING, "Failure Reloading the ConsoleAssignment", ex);
                            }
                        }
                    };
                }
            });
        // Hands the button to the manager, which the cell-edit listener and the auto-send checkbox
        // also drive.
        applyManager.setButton(sendButton);
        return sendButton;
    }

    /**
     * Both the explicit reload and the reload on showing go through update.
     */
    @Override
    public void reload() {
        update();
    }

    @Override
    public void reloadOnShow() {
        update();
    }

    /**
     * When a switch model exists, posts a config reload to the request processor and ignores a
     * busy switch. The table refresh below runs right after the post, in the calling thread,
     * without waiting for the posted reload.
     */
    public void update() {
        if (getSwitchDataModel() != null) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSwitchDataModel().reloadConfigData();
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, "Failure Reloading the ConsoleData", ex);
                    } catch (BusyException ex) {
                        // ignore
                    }
                }
            });
        }
        if (table != null) {
            // The selected view row is read before the refresh and reselected afterwards, because
            // fireTableDataChanged clears the selection.
            final int row = table.getSelectedRow();
            tableModel.fireTableDataChanged();
            // restore the previously selected row
            table.changeSelection(row, 0, false, false);
        }
    }

    /**
     * Builds the combo model each time a cell in column 3 starts editing. The one comboBoxModel
     * and values list are reused on every call, so the list is cleared and refilled each time.
     */
    private static final class VirtualConsoleModelProvider implements ComboBoxTableCellEditor.ModelProvider {

        private final LookupModifiable lm;
        private final FilterComboBoxModel comboBoxModel;
        private final List<Object> values = new ArrayList<>();

        public VirtualConsoleModelProvider(final LookupModifiable lm, final ObjectTransformer transformer) {
            this.lm = lm;
            this.comboBoxModel = new FilterComboBoxModel(transformer);
        }

        @Override
        public ComboBoxModel getModel(final JTable table, final Object value, final int row, final int column) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            // Keeps only consoles from the VIRTUAL query that also report isVirtual, so both
            // conditions must hold for an entry to appear.
            final Collection<ConsoleData> activeConsoles = model.getConfigDataManager().getConsoles(TeraConstants.Console.Status.VIRTUAL);
            values.clear();
            // A single-space string is always the first choice, ahead of any console.
            values.add(" ");
            for (ConsoleData consoleData : activeConsoles) {
                if (consoleData.isVirtual()) {
                    values.add(consoleData);
                }
            }
            comboBoxModel.setValues(values);
            // Preselects the cell's current value only if it is in the rebuilt list. A value not
            // listed, such as a console no longer virtual, leaves the selection empty.
            if (comboBoxModel.getIndexOf(value) > -1) {
                comboBoxModel.setSelectedItem(value);
            } else {
                comboBoxModel.setSelectedItem(null);
            }

            return comboBoxModel;
        }

    }

    /**
     * action for open table-object
     */
    private static final class OpenDetailAction extends AbstractAction {

        /**
         * Action command string that identifies this action.
         */
        private static final String ID = "OpenDetailAction.name";
        private final ExtTable table;

        public OpenDetailAction(final ExtTable table) {
            super(Bundle.OpenDetailAction_name());
            putValue(ACTION_COMMAND_KEY, ID);
            this.table = table;
        }

        /**
         * Reads the value at the selected row and column and opens the console definition panel
         * only when that value is ConsoleData; any other value does nothing.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            Object object = table.getValueAt(table.getSelectedRow(),table.getSelectedColumn());
            if (object instanceof ConsoleData) {
                ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", (ConsoleData) object);
            }
        }

        /**
         * Enabled only while a row is selected and the selected cell holds ConsoleData, which
         * matches the check in actionPerformed.
         */
        @Override
        public boolean isEnabled() {
            if (table.getSelectedRow() >= 0) {
                final Object object = table.getValueAt(table.getSelectedRow(),table.getSelectedColumn());
                if (object instanceof ConsoleData) {
                    return true;
                }
            }
            return false;
        }
    }
}
