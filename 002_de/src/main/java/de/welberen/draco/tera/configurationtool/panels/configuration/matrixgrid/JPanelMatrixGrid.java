/*
 * Builds the matrix grid configuration panel, with a form holding a wizard button and a
 * grid-enable checkbox above a table of grid members backed by MatrixGridTableModel. initComponent
 * assembles the form, a hand-built column model (columns 4–10 only for config version V0400 or
 * later), a row header, grouped header labels and a per-row connect button, then calls updateImpl
 * to load the checkbox from MatrixGridData. Checkbox edits reach propertyChange, which moves the
 * work onto the TeraRequestProcessor thread, writes the flag into MatrixGridData under a
 * local-changes threshold and commits it unless online config mode is on. Model-side changes flow
 * back into the form through a listener registered in initComponent, and reload reloads switch
 * data before refreshing the form.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.Button;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.actions.ConnectAction;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.AbstractConfigPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.offline.MatrixGridOfflineWizardAction;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online.MatrixGridOnlineWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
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
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

/**
 * Implements PropertyChangeListener because initComponent registers this panel with
 * form.addDataChangeListener, so every form edit arrives at propertyChange.
 */
public class JPanelMatrixGrid extends AbstractConfigPanel implements PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(JPanelMatrixGrid.class.getName());

    public static final String NAME = "SYSTEM_MATRIX_GRID"; // NOI18N
    /**
     * Bundle key handed to the ComponentPanel that labels the wizard button.
     */
    private static final String PROPERTY_WIZARD = "JPanelMatrixGrid.Wizard";

    private DefaultFormPanel form;
    private Button wizardButton;
    /**
     * Created in initComponent, shared with the online wizard action, and destroyed in
     * removeNotify.
     */
    private MatrixGridTableModel tableModel;

    public JPanelMatrixGrid(LookupModifiable model) {
        super(NAME, "JPanelMatrixGrid.Title", model);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initComponent() {
        final JPanel mainPanel = new JPanel(new BorderLayout());

        form = new DefaultFormPanel();
        super.initComponent();
        // One-way bridge from model to form: when the grid flag changes in the model, the checkbox
        // is updated to match, while edits in the other direction go through propertyChange.
        getModel().addPropertyChangeListener(Arrays.asList("SystemConfigData.MatrixGridData.ForceBits.Grid"),
                (PropertyChangeListener) (PropertyChangeEvent pce) -> form.update(pce.getPropertyName(), pce.getNewValue()));
        tableModel = new MatrixGridTableModel(getLookupModifiable());
        // The online wizard is offered only for a TeraSwitchDataModel that is not a
        // DemoSwitchDataModel; it starts disabled and update(evt) enables it only while online
        // config mode is on. The offline wizard, used for every other model, is left enabled.
        if ((getModel() instanceof TeraSwitchDataModel) && !(getModel() instanceof DemoSwitchDataModel)) {
            wizardButton = new Button(null);
            wizardButton.setAction(new MatrixGridOnlineWizardAction(getLookupModifiable(), tableModel));
            wizardButton.setText(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.button.wizard.online.text"));
            wizardButton.setEnabled(false);
        } else {
            wizardButton = new Button(null);
            wizardButton.setAction(new MatrixGridOfflineWizardAction(getLookupModifiable()));
            wizardButton.setText(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.button.wizard.offline.text"));
        }
        // Japanese locale gets 240 px labels so the longer texts fit; other locales pass -1.
        final int labelWidth = getLocale() == Locale.JAPAN ? 240 : -1;
        ComponentPanel panel = new ComponentPanel<>(NbBundle.getBundle(JPanelMatrixGrid.class), PROPERTY_WIZARD, wizardButton, labelWidth, -1);
        panel.setInfoEnabled(false);
        panel.setInfoVisible(false);
        form.addComponent(panel);
        ComponentPanel<CheckBox> chkComponent;
        form.addComponent(chkComponent = ComponentFactory.createCkbComponent(
                getMatrixGridDataBundle(), "SystemConfigData.MatrixGridData.ForceBits.Grid", labelWidth));
        chkComponent.setInfoVisible(false);
        chkComponent.setInfoEnabled(false);
        mainPanel.add(form, BorderLayout.NORTH);

        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // Checkbox columns are 70 px wide in Japanese and 50 px elsewhere; column 1 alone uses 60
        // px for French.
        final int defaultColumnWidth = getLocale() == Locale.JAPAN
                ? 70 : 50;

        TableColumn tc;

        // Column numbers are model column indexes. Because the column model is built by hand,
        // versions below V0400 simply skip indexes 4–10 while the model still defines them.
        columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 0, defaultColumnWidth));
        tc.setMaxWidth(defaultColumnWidth);

        int columnWidth = getLocale() == Locale.FRENCH
                ? 60 : defaultColumnWidth;

        columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 1, columnWidth));
        tc.setMaxWidth(columnWidth);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2, 16));
        tc.setMinWidth(90);
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, 16));
        // Same version test as in createHeaderView, so the grouped header labels exist exactly
        // when the columns they span exist.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0400)) {
            columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 4, defaultColumnWidth));
            tc.setMaxWidth(defaultColumnWidth);
            columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 5, defaultColumnWidth));
            tc.setMaxWidth(defaultColumnWidth);
            columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 6, defaultColumnWidth));
            tc.setMaxWidth(defaultColumnWidth);
            columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 7, 16));
            columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 8, defaultColumnWidth));
            tc.setMaxWidth(defaultColumnWidth);
            columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 9, defaultColumnWidth));
            tc.setMaxWidth(defaultColumnWidth);
            columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 10, defaultColumnWidth));
            tc.setMaxWidth(defaultColumnWidth);         
        }
        // Port-count combo box fixed at 60 px by equal minimum and maximum widths.
        columnModel.addColumn(tc = CommonTableUtility.createColumnComboBox(tableModel, 11, TeraConstants.Matrix.Ports.values(), Nameable.TRANSFORMER_NAME));
        tc.setMinWidth(60);
        tc.setMaxWidth(60);
        columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 12, defaultColumnWidth));
        tc.setMaxWidth(defaultColumnWidth);

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel, false);
        // Keeps JTable from rebuilding columns from the model, which would restore the skipped
        // columns and drop the custom widths and editors.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // updateUI reapplies grid colour, grid lines and the small font after the superclass
        // resets them, so a look-and-feel change does not lose them.
        final DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(), false, 100) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(UIManager.getColor("Table.gridColor")); // NOI18N
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall")); // NOI18N
            }
        };

        TableColumn tableColumn;
        // Added after the table was created; the table shares this column model, so the button
        // column still appears as the last column.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 13));
        OpenAction openAction = new OpenAction(getLookupModifiable());
        // Renderer and editor share one OpenAction, which takes the row to open from the action
        // event's command string.
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(openAction));
        ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(openAction);
        tableColumn.setCellEditor(cellEditor);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader); // NOI18N
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Table.gridColor"))); // NOI18N
        // Replaces the plain column header with a panel that stacks the group labels above the
        // real table header.
        pane.setColumnHeaderView(createHeaderView(table));
        mainPanel.add(pane, BorderLayout.CENTER);
        // Registered only after the form is complete, so checkbox changes from here on are routed
        // to propertyChange.
        form.addDataChangeListener(this);
        setContentContainer(mainPanel);
        
        // Initial fill of the checkbox from the current MatrixGridData.
        updateImpl();
    }

    /**
     * Builds the column header view; for V0400 or later it adds a row of group labels above the
     * header. The label constraint pairs (0,2), (2,4) and (6,4) follow on one another, each
     * beginning where the previous one ends.
     */
    private JPanel createHeaderView(JTable table) {
        JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(SwingConstants.HORIZONTAL));
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0400)) {
            final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(table.getTableHeader()));
            final JLabel label0 = new JLabel(" ", SwingConstants.CENTER); // NOI18N
            label0.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2, 0, 3, 0))); // NOI18N
            labelPanel.add(label0, new TableHeaderAdapterLayout.Constraints(0, 2));
            final JLabel label1 = new JLabel(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.ni1.text"), SwingConstants.CENTER); // NOI18N
            label1.setName("JPanelMatrixGrid.ni1.text"); // NOI18N
            label1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2, 0, 3, 0))); // NOI18N
            labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(2, 4));
            final JLabel label2 = new JLabel(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.ni2.text"), SwingConstants.CENTER); // NOI18N
            label2.setName("JPanelMatrixGrid.ni2.text"); // NOI18N
            label2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2, 0, 3, 0))); // NOI18N
            labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(6, 4));
            labelPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor"))); // NOI18N
            headerPanel.add(labelPanel, BorderLayout.CENTER);

            // Revalidates the label row whenever columns are resized, added, removed or moved, so
            // the labels keep lining up with the header cells; selection changes do not affect
            // layout.
            table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
                @Override
                public void columnMarginChanged(ChangeEvent ce) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnAdded(TableColumnModelEvent tcme) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnRemoved(TableColumnModelEvent tcme) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnMoved(TableColumnModelEvent tcme) {
                    labelPanel.revalidate();
                }

                @Override
                public void columnSelectionChanged(ListSelectionEvent lse) {
                    // do nothing!
                }
            });
        }
        // The real table header goes below the label row, or stands alone for older versions.
        headerPanel.add(table.getTableHeader(), BorderLayout.PAGE_END);
        return headerPanel;
    }

    /**
     * Releases the table model when the panel leaves the hierarchy; tableModel is null if
     * initComponent never ran.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (tableModel != null) {
            tableModel.destroy();
        }
    }

    /**
     * This panel supplies no system button panel.
     */
    @Override
    protected SystemButtonPanel createButtonPanel() {
        return null;
    }

    /**
     * Bundle for the checkbox label, taken from MatrixGridData's own bundle and wrapped in
     * SaveResourceBundle.
     */
    private ResourceBundle getMatrixGridDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(MatrixGridData.class));
    }

    /**
     * Runs the reload on the TeraRequestProcessor rather than the calling thread, then posts a
     * temporary status-bar message once update has finished.
     */
    @Override
    public void reload() {
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
            update();
            getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                    NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.status.reloaded"), getLookupModifiable()));
        });
    }

    /**
     * For switch models the configuration is reloaded from the device first. A ConfigException is
     * shown in a dialog and a BusyException is only logged, and in both cases updateImpl still
     * refreshes the form from the data already held.
     */
    private void update() {
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix system is busy");
            }
        }
        
        updateImpl();
    }

    @Override
    protected void updateImpl() {
        // Guards calls made before initComponent has created the form or while no model is
        // attached.
        if (getModel() == null || form == null) return;
        
        if (getModel() instanceof TeraSwitchDataModel) {
            // For switch models the checkbox is disabled, so it can only be toggled in this panel
            // when the model is not a TeraSwitchDataModel.
            form.setEnabled("SystemConfigData.MatrixGridData.ForceBits.Grid", false);
        }
        
        form.update("SystemConfigData.MatrixGridData.ForceBits.Grid", Boolean.valueOf(getModel().getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()));
    }

    /**
     * Model changes must run on the TeraRequestProcessor thread. Calls from other threads are
     * posted there, while calls already on it run directly instead of queueing behind the current
     * task.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                update(evt);
            });
        } else {
            update(evt);
        }
    }

    /**
     * Applies a form edit to MatrixGridData. The wizard button's enabled state is refreshed on
     * every event, whatever property changed.
     */
    private void update(final PropertyChangeEvent evt) {
        MatrixGridData matrixGridData = getModel().getConfigData().getSystemConfigData().getMatrixGridData();
        String name = evt.getPropertyName();
        boolean commit = false;
        boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
        if (wizardButton != null && (getModel() instanceof TeraSwitchDataModel)) {
            wizardButton.setEnabled(isConfigModeEnabled);
        }
        // The current threshold is saved and MatrixGridData.THRESHOLD_UI_LOCAL_CHANGES set only
        // around the setter, so the change is recorded at that threshold; the saved threshold is
        // restored afterwards.
        Threshold th = matrixGridData.getThreshold();
        matrixGridData.setThreshold(MatrixGridData.THRESHOLD_UI_LOCAL_CHANGES);

        if ("SystemConfigData.MatrixGridData.ForceBits.Grid".equals(name)) {
            boolean enabled = Boolean.TRUE.equals(evt.getNewValue());
            matrixGridData.setMatrixGridEnabled(enabled);
            commit = true;
        }
        matrixGridData.setThreshold(th);

        // Commits immediately only when online config mode is off. For example, a model that is
        // not a SwitchDataModel gives isConfigModeEnabled false, so a checkbox edit is committed
        // at once, while in online config mode the change stays uncommitted here.
        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(MatrixGridData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    /**
     * Per-row button action that connects to the matrix in that row. Its name and icon are copied
     * from the registered "action.connect" ConnectAction so the buttons match the connect command.
     */
    private static final class OpenAction extends AbstractConvenienceAction {

        private final LookupModifiable lm;

        OpenAction(LookupModifiable lm) {
            this.lm = lm;
            ConnectAction a = (ConnectAction) ActionManager.getInstance().getAction("action.connect"); // NOI18N
            putValue(Action.NAME, a.getName());
            putValue(Action.SMALL_ICON, a.getSmallIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            // The action command carries the row index; a non-numeric command makes
            // Integer.valueOf throw NumberFormatException. The index selects the MatrixData whose
            // API network address becomes the host.
            int row = Integer.valueOf(e.getActionCommand());
            ConfigData configData = model.getConfigData();
            MatrixData matrixData = configData.getMatrixData(row);
            String hostname = IpUtil.getAddressString(
                    Utilities.getApiNetworkAddress(configData.getSystemConfigData(), matrixData));

            @SuppressWarnings("unchecked")
            TabPanel<TeraConfigDataModel> tabPanel = lm.getLookup().lookup(TabPanel.class);
            // The user name comes from the tab panel's "username" value.
            String user = (String) tabPanel.getValue("username");

            // Looks the user up in the configuration's user list; if several entries match, the
            // last one wins, and if none match, pwd keeps its initial value.
            String pwd = "";
            for (UserData userData : configData.getUserDatas()) {
                if (userData.getName().equals(user)) {
                    pwd = userData.getPassword();
                }
            }
            ConnectAction a = (ConnectAction) ActionManager.getInstance().getAction("action.connect"); // NOI18N
            a.connect(hostname, user, pwd);

            // A second connection is made for a matrix whose port count equals MATX576M's, whose
            // address is not deactivated, and where the local system is a master or slave CPU. The
            // remote configuration is fetched and its second current network address is connected
            // with the same credentials; fetch failures are logged and the first connection is
            // kept.
            if (matrixData.getPortCount() == TeraConstants.TeraVersion.MATX576M.getPorts() && !IpUtil.isDeactivated(hostname) && model instanceof TeraSwitchDataModel) {
                if (configData.getSystemConfigData().isMasterCpu() || configData.getSystemConfigData().isSlaveCpu()) {
                    try {
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, hostname, false);
                        SystemConfigData systemConfigData = externalModel.getConfigData().getSystemConfigData();
                        final String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                        a.connect(slaveAddress, user, pwd);
                    } catch (BusyException | ConfigException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                }
            }
        }
    }

}
