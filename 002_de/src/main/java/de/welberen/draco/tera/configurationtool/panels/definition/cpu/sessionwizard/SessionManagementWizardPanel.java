/*
 * Manages the session CPUs attached to the IP CPU chosen in an earlier wizard step, using a table
 * with one row per session. readSettings reads that IP CPU, and createComponent must already have
 * run because readSettings calls the table model it creates. The add-session button, the delete
 * buttons and the config combo box change CpuData and RemoteData objects while their threshold is
 * switched to THRESHOLD_UI_LOCAL_CHANGES. On Finish, storeSettings commits those changes, deletes
 * the rows marked for deletion and sends the result to the switch. On Cancel, it rolls the changes
 * back instead.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.ui.combobox.table.TableComboBox;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.table.editor.FilterableComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.cpu.CpuUtils;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online.AccessTableModel;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig.IpSessionConfigFormPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class SessionManagementWizardPanel extends AbstractWizardPanel.Active<Component> {

    private static final System.Logger LOG = System.getLogger(SessionManagementWizardPanel.class.getName());

    /**
     * Lookup holder that every action queries again for the current TeraConfigDataModel instead of
     * caching it.
     */
    private final LookupModifiable lm;

    private ExtTable table;
    private SessionTableModel sessionTableModel;
    /**
     * Null until readSettings runs. New sessions are linked to it, and storeSettings reads its
     * extenders.
     */
    private CpuData ipCpuData;

    /**
     * ID of the session just added, or -1 for none. The add button sets it before firing a data
     * change, and the table listener reads it and resets it.
     */
    private final AtomicInteger added = new AtomicInteger(-1);

    /**
     * Together with the lock, it lets storeSettings do its work at most once. A call that cannot
     * get the lock returns at once rather than waiting.
     */
    private boolean storeSettingsExecuted = false;
    private Lock lock = new ReentrantLock();

    public SessionManagementWizardPanel(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(SessionManagementWizardPanel.class, "SessionManagementWizardPanel.name");
    }

    @Override
    protected Component createComponent() {

        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(SessionManagementWizardPanel.class.getCanonicalName());

        JPanel infoPanel = new JPanel(new VerticalLayout(4));

        JLabel lblTitle = new JLabel(NbBundle.getMessage(SessionManagementWizardPanel.class, "SessionManagementWizardPanel.info.title"));
        lblTitle.setName("SessionManagementWizardPanel.info.title");
        infoPanel.add(lblTitle);
        JLabel lblSubTitle1 = new JLabel(NbBundle.getMessage(SessionManagementWizardPanel.class, "SessionManagementWizardPanel.info.subtitle1"));
        lblSubTitle1.setName("SessionManagementWizardPanel.info.subtitle1");
        infoPanel.add(lblSubTitle1);
        OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(SessionManagementWizardPanel.class, "SessionManagementWizardPanel.info.step1"));
        lblStep1.setName("SessionManagementWizardPanel.info.step1");
        infoPanel.add(lblStep1);
        OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(SessionManagementWizardPanel.class, "SessionManagementWizardPanel.info.step2"));
        lblStep2.setName("SessionManagementWizardPanel.info.step2");
        infoPanel.add(lblStep2);
        OrderedListLabel lblStep3 = new OrderedListLabel("3", NbBundle.getMessage(SessionManagementWizardPanel.class, "SessionManagementWizardPanel.info.step3"));
        lblStep3.setName("SessionManagementWizardPanel.info.step3");
        infoPanel.add(lblStep3);
        panel.add(infoPanel, BorderLayout.NORTH);

        // The model is created only here, so readSettings and isValid depend on this method having
        // run.
        sessionTableModel = new SessionTableModel(lm);

        sessionTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // A value of -1 means the change did not come from the add button, so only the
                // change event is fired.
                if(added.get() > -1) {
                    int newId = added.get();
                    int modelRow = 0;
                    // The data collection is scanned in model order and its index is counted by
                    // hand. For example, if new ID 7 is the third element, modelRow is 2.
                    for (CpuData sessionData : sessionTableModel.getDataCollection()) {
                        if (newId == sessionData.getId()) {
                            // The session's position in the data collection is the model row,
                            // converted to the view row to select and edit.
                            final int modelIndex = modelRow;
                            // Deferring the work lets the table finish handling the data-changed
                            // event before the model row is converted to a possibly sorted view
                            // row.
                            SwingUtilities.invokeLater(() -> {
                                final int selectedRow = table.convertRowIndexToView(modelIndex);
                                table.requestFocus();
                                table.changeSelection(selectedRow, 0, false, false);
                                table.editCellAt(selectedRow, 0);
                            });
                            break;
                        }
                        modelRow++;
                    }
                    // The marker is reset even when the ID was not found, so a later unrelated
                    // change does not select a row again.
                    added.getAndSet(-1);
                }
                // Lets the wizard re-check isValid after every model change, including edits, adds
                // and deletions.
                fireChangeEvent();
            }
        });
        
        TableColumnModel columnModel = new DefaultTableColumnModel();

        TableColumn tableColumn;

        // ID column. Equal minimum and maximum widths fix it at 70 pixels, and the renderer
        // formats the ID with IdObjectTransformer(5).
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(sessionTableModel, 0, 5));
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        tableColumn.setCellRenderer(idRenderer);
        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(sessionTableModel, 1, 16));
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        tableColumn.setCellRenderer(nameRenderer);
        tableColumn.setMinWidth(160);
        tableColumn.setMaxWidth(160);
        
        // The same name transformer filters the combo model and is passed as both transformer
        // arguments of the config column.
        ObjectTransformer transformer = Nameable.TRANSFORMER_NAME;
        ComboBoxTableCellEditor.ModelProvider modelProvider = new IpSessionConfigModelProvider(lm, transformer);

        // Column 2 chooses the session's config from the active remotes supplied by the provider.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnFilterableTableComboBox(sessionTableModel, 2, modelProvider,
                transformer,
                transformer));
        FilterableComboBoxTableCellEditor editor;
        TableComboBox tcConfig;

        // The popup table is built only when the utility returned a filterable editor. Otherwise
        // the column keeps whatever editor it was given.
        if (tableColumn.getCellEditor() instanceof FilterableComboBoxTableCellEditor) {
            editor = (FilterableComboBoxTableCellEditor) tableColumn.getCellEditor();
            tcConfig = (TableComboBox) editor.getComponent();
            createConfigTableComboBox(tcConfig);
        }
        // Delete-button column. The renderer and the editor get separate DeleteAction instances,
        // and both work on the same panel fields.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(sessionTableModel, 3));
        tableColumn.setMinWidth(50);
        tableColumn.setMaxWidth(50);
        final DeleteAction deleteAction = new DeleteAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(deleteAction));
        ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(new DeleteAction());
        tableColumn.setCellEditor(cellEditor);

        table = CommonTableUtility.createTable(sessionTableModel, columnModel);
        // Keeps the hand-built column model when the table model fires structure changes.
        table.setAutoCreateColumnsFromModel(false);

        final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.LEFT);
        }
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, true, false), BorderLayout.CENTER);

        // Equal minimum and preferred sizes stop the wizard from shrinking the panel below 750 by
        // 400.
        panel.setMinimumSize(new Dimension(750, 400));
        panel.setPreferredSize(new Dimension(750, 400));

        JPanel buttonPanel = new JPanel(new BorderLayout());

        buttonPanel.add(createAddSessionButton(), BorderLayout.WEST);
        buttonPanel.add(createAddConfigButton(panel), BorderLayout.EAST);

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Takes a free CPU slot from the config data manager. It edits the slot under
     * THRESHOLD_UI_LOCAL_CHANGES and then restores the old threshold, so storeSettings can later
     * commit or roll back those edits.
     */
    private JButton createAddSessionButton() {

        JButton btnAddSession = new JButton(Bundle.SessionManagementWizardPanel_button_add_session());
        btnAddSession.addActionListener(e -> {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

            if (model != null) {
                CpuData cpuData = model.getConfigDataManager().getFreeCpu();

                if (cpuData != null) {
                    final Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                    cpuData.setStatusRemote(true);
                    // The name is the new ID zero-padded to five digits, so ID 42 becomes
                    // "SESS_00042".
                    cpuData.setId(model.getConfigDataManager().getAutoIDRealCpu());

                    cpuData.setName(String.format("SESS_%05d", cpuData.getId()));
                    // Uses the IP CPU from readSettings, so sessions added before readSettings
                    // would get null here.
                    cpuData.setSwitchCpuData(ipCpuData);
                    cpuData.setStatusActive(true);

                    cpuData.setThreshold(oldThreshold);
                    // The ID is set before firing so the table listener can find the new row and
                    // start editing its first cell.
                    added.getAndSet(cpuData.getId());
                    sessionTableModel.fireTableDataChanged();
                } else {
                    // No free CPU slot is left, so the user is only told the maximum was reached.
                    NotifyDescriptor nd = new NotifyDescriptor.Message(Bundle.SessionManagementWizardPanel_info_max_reached(), NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                }
            } else {
                // Without a data model the button is disabled and stays disabled.
                btnAddSession.setEnabled(false);
            }
        });

        return btnAddSession;
    }

    /**
     * Takes a free RemoteData slot and gives it defaults: type RDP, 1920x1080, and a name from its
     * ID, so ID 3 becomes "CFG_00003". The user then edits it in a modal dialog.
     */
    private JButton createAddConfigButton(JPanel panel) {

        JButton btnAddConfig = new JButton(Bundle.SessionManagementWizardPanel_button_add_config());
        btnAddConfig.addActionListener(e -> {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            final ObjectReference<RemoteData> objectReference = new ObjectReference<>();
            RemoteData remoteData = model.getConfigDataManager().getFreeRemote();
            if (remoteData != null) {
                final Threshold oldThreshold = remoteData.getThreshold();
                remoteData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                remoteData.setName(String.format("CFG_%05d", remoteData.getId()));
                remoteData.setType(TeraConstants.Remote.Type.RDP);
                remoteData.setResolution(TeraConstants.VideoMode2.M1920x1080);
                remoteData.setStatusActive(true);

                // The form panel edits the object held by this reference.
                objectReference.setObjects(Arrays.asList(remoteData));

                // find the enclosing wizard dialog as owner
                Container c = panel.getParent();
                // Walks up the parents to the enclosing JDialog so the new dialog can be
                // document-modal to the wizard.
                while (!(c instanceof JDialog)) {
                    c = c.getParent();
                }

                final AddIpSessionConfigPanel addConfigPanel = new AddIpSessionConfigPanel(model, objectReference, lm);
                // Loads the remote's values into the form before the dialog is shown.
                addConfigPanel.updateComponent();

                final BaseDialog dlg = BaseDialog.create((JDialog) c, Bundle.SessionManagementWizardPanel_button_add_config(),
                        Dialog.ModalityType.DOCUMENT_MODAL,
                        addConfigPanel,
                        BaseDialog.Option.OK,
                        BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                // The dialog is modal, so this call blocks until it closes, and getOption then
                // gives the button pressed.
                dlg.setVisible(true);

                // On OK, the remote is sent only when the model is a TeraSwitchDataModel. A send
                // failure is logged and the local data is kept. On Cancel, the new remote is
                // deleted.
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    if (model instanceof TeraSwitchDataModel) {
                        try {
                            ((TeraSwitchDataModel) model).sendRemoteData(Arrays.asList(remoteData));
                        } catch (final DeviceConnectionException | BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        }
                    }
                } else {
                    remoteData.delete(true);
                }

                // Both branches end here, so either the new config or its deletion is committed.
                remoteData.setThreshold(oldThreshold);
                remoteData.commit();
            }
        });
        
        return btnAddConfig;
    }

    /**
     * Every session needs a non-zero ID, a non-blank name and a config. An empty table counts as
     * valid, and one failing row makes the whole page invalid.
     */
    @Override
    public boolean isValid() {
        boolean result = true;
        for (CpuData sessionData : sessionTableModel.getDataCollection()) {
            if (sessionData.getId() == 0 || sessionData.getName().trim().isEmpty() || sessionData.getSessionConfigData() == null) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // Reads the property stored under this key by the earlier step and casts it to CpuData.
        ipCpuData = (CpuData) data.getProperty("SelectIpCpuWizardPanel.remoteCpu");
        sessionTableModel.setIpCpu(ipCpuData);
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        if (lock.tryLock()) {
            // Only Cancel or Finish does any work, and only on the first such call. Next and Back
            // change nothing here.
            if (!storeSettingsExecuted && (data.getValue() == WizardDescriptor.CANCEL_OPTION || data.getValue() == WizardDescriptor.FINISH_OPTION)) {
                try {
                    final List<CpuData> cpuChangedList = new ArrayList<>();
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                    // Keeps the active CPUs for which equals(THRESHOLD_UI_LOCAL_CHANGES) holds.
                    // All later steps work on this list.
                    for (CpuData cpuData : model.getConfigDataManager().getActiveCpus()) {
                        if (cpuData.equals(CpuData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            cpuChangedList.add(cpuData);
                        }
                    }

                    // On Cancel, each listed CPU is marked for deletion and rolled back.
                    if (data.getValue() == WizardDescriptor.CANCEL_OPTION) {
                        for (CpuData cpuData : cpuChangedList) {
                            if (cpuData.equals(CpuData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                cpuData.setStatusDelete(true);
                                cpuData.rollback();
                            }
                        }
                    } else {
                        // On Finish, listed CPUs marked for deletion are deleted and removed from
                        // the list, so they are neither committed nor sent. If deleteCpu throws
                        // BusyException, removeAll is skipped and those CPUs stay in the list.
                        try {
                            final List<CpuData> deleteableCpus = new ArrayList<>();
                            for (CpuData cpuData : cpuChangedList) {
                                if (cpuData.equals(CpuData.THRESHOLD_UI_LOCAL_CHANGES) && cpuData.isStatusDelete()) {
                                    deleteableCpus.add(cpuData);
                                }
                            }

                            CpuUtils.deleteCpu(model, deleteableCpus);
                            cpuChangedList.removeAll(deleteableCpus);
                        } catch (final BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        }

                    }

                    // Commits the remaining CPUs at the model's UI threshold. This runs after
                    // rollback on Cancel and after deletion on Finish.
                    for (CpuData cpuData : cpuChangedList) {
                        if (cpuData.equals(CpuData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            cpuData.commit(model.getUIThreshold());
                        }
                    }

                    // Only on Finish with a switch model are the remaining CPUs sent. A connection
                    // or busy error is logged and does not stop the restart prompt.
                    if (data.getValue() == WizardDescriptor.FINISH_OPTION && model instanceof TeraSwitchDataModel) {
                        try {
                            ((TeraSwitchDataModel) model).sendCpuData(cpuChangedList);
                        } catch (final DeviceConnectionException | BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        }

                        if (!ipCpuData.getExtenderDatas().isEmpty()) {
                            // Deferred so the confirm dialog appears after storeSettings returns.
                            // If the user agrees, only the first extender of the IP CPU is
                            // restarted.
                            SwingUtilities.invokeLater(() -> {
                                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                        Bundle.SessionManagementWizardPanel_ipcpu_restart_message(),
                                        Bundle.SessionManagementWizardPanel_ipcpu_restart_title(),
                                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                if (state == JOptionPane.YES_OPTION) {
                                    ExtenderData extenderData = ipCpuData.getExtenderDatas().iterator().next();
                                    ExtenderRestartProvider.restart(lm, extenderData, false);
                                }
                            });
                        }
                    }

                } finally {
                    // Set in finally, so storeSettings runs only once even if an exception
                    // escapes.
                    storeSettingsExecuted = true;
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Builds the table shown in the config combo's popup. It has six text columns from
     * IpSessionConfigTableModel, and column 0 shows names.
     */
    private void createConfigTableComboBox(TableComboBox comboBox) {
        IpSessionConfigTableModel tableModel = new IpSessionConfigTableModel(lm, comboBox);

        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);

        TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, nameRenderer));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 4));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 5));

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setAutoCreateColumnsFromModel(false);

        final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.LEFT);
        }
        // Column widths adjust to content, and the table turns on automatic updates with the value
        // 500.
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);
        ExtScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        comboBox.setTableView(pane);
    }

    /**
     * A single FilterComboBoxModel is reused for every cell and refilled with the active remotes
     * on each edit. If no data model is found, the previous values stay.
     */
    private static final class IpSessionConfigModelProvider implements ComboBoxTableCellEditor.ModelProvider {

        private final LookupModifiable lm;
        private final FilterComboBoxModel comboBoxModel;

        IpSessionConfigModelProvider(LookupModifiable lm, ObjectTransformer transformer) {
            this.lm = lm;
            comboBoxModel = new FilterComboBoxModel(transformer);
        }

        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

            if (model != null) {
                final Collection<RemoteData> activeRemotes = model.getConfigDataManager().getActiveRemotes();
                comboBoxModel.setValues(activeRemotes);
            }

            // The cell's current value is selected only if it is in the refreshed list. Otherwise
            // the selection is cleared to null.
            if (comboBoxModel.getIndexOf(value) > -1) {
                comboBoxModel.setSelectedItem(value);
            } else {
                comboBoxModel.setSelectedItem(null);
            }

            return comboBoxModel;
        }
    }

    /**
     * Only marks a session for deletion. The CPU is actually deleted when the wizard is finished,
     * or rolled back on Cancel.
     */
    private final class DeleteAction extends AbstractConvenienceAction {

        DeleteAction() {
            setSmallIcon(AccessTableModel.DELETE_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            if (model != null) {
                final List<CpuData> dataList = new ArrayList<>(sessionTableModel.getDataCollection());
                // The action command is parsed as a row index into a copy of the data collection
                // in its iteration order.
                int row = Integer.valueOf(e.getActionCommand());
                CpuData sessionData = dataList.get(row);
                final Threshold oldThreshold = sessionData.getThreshold();
                // The delete flag is set under THRESHOLD_UI_LOCAL_CHANGES, then the old threshold
                // is restored, the same pattern as adding a session.
                sessionData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                sessionData.setStatusDelete(true);
                sessionData.setThreshold(oldThreshold);
                sessionTableModel.fireTableDataChanged();
            }
        }
    }

    /**
     * Adds no behaviour of its own. The constructor passes the model, the edited remote and the
     * lookup to IpSessionConfigFormPanel.
     */
    private static final class AddIpSessionConfigPanel extends IpSessionConfigFormPanel {

        AddIpSessionConfigPanel(final TeraConfigDataModel model, final ObjectReference<RemoteData> dataToEdit, final LookupModifiable lm) {
            super(model, dataToEdit, lm);
        }
    }

}
