/*
 * Builds the matrix grid configuration panel: a form with a wizard button, a checkbox for the grid
 * force bit, and a table of grid entries whose last column holds a button that connects to that
 * row's matrix. initComponent wires the parts together; model changes of the force bit flow into
 * the form through an anonymous listener, and form edits flow back into MatrixGridData through
 * propertyChange. reload runs on TeraRequestProcessor, reloads switch data and then refreshes the
 * checkbox through updateImpl. ApplyActionListener commits UI-level changes and sends system and
 * matrix data to the device, reporting the result in the StatusBar.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.actions.ConnectAction;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.AbstractConfigPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

public class JPanelMatrixGrid extends AbstractConfigPanel implements PropertyChangeListener {
    private static final Logger LOG = Logger.getLogger(JPanelMatrixGrid.class.getName());

    public static final String NAME = "SYSTEM_MATRIX_GRID";

    /**
     * Resource key under which the wizard button's ComponentPanel looks up its texts.
     */
    private static final String PROPERTY_WIZARD = "JPanelMatrixGrid.Wizard";
    
    private DefaultFormPanel form;
    private JButton wizardButton;

    private MatrixGridTableModel tableModel;

    public JPanelMatrixGrid(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelMatrixGrid.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // The form is created before super.initComponent so it is already non-null for anything
        // the superclass triggers, such as createButtonPanel, which hands the form to the button
        // panel; updateImpl returns early while form is still null.
        form = new DefaultFormPanel();

        super.initComponent();

        // Pushes changes of the force bit made elsewhere in the model into the form, so the
        // checkbox follows the data even when the change did not start in the form.
        getModel().addPropertyChangeListener(Arrays.asList(new String[]{"SystemConfigData.MatrixGridData.ForceBits.Grid"}), 
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    form.update(pce.getPropertyName(), pce.getNewValue());
                }
            });
        
        // One table model backs both the wizard action and every table column; removeNotify
        // destroys it.
        tableModel = new MatrixGridTableModel(getLookupModifiable());

        wizardButton = new JButton(new MatrixGridWizardAction(this.getLookupModifiable(), tableModel));
        wizardButton.setText(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.button.wizard.text"));
        ComponentPanel panel = new ComponentPanel<>(NbBundle.getBundle(JPanelMatrixGrid.class), PROPERTY_WIZARD, wizardButton);
        panel.setInfoEnabled(false);
        panel.setInfoVisible(false);

        form.addComponent(panel);
        
        ComponentPanel<CheckBox> chkComponent;
        // The checkbox is keyed by the same property string used by the model listener, updateImpl
        // and propertyChange; all four must match, or edits and updates will not reach each other.
        form.addComponent(chkComponent = ComponentFactory.createCkbComponent(getMatrixGridDataBundle(), "SystemConfigData.MatrixGridData.ForceBits.Grid"));
        chkComponent.setInfoVisible(false);
        chkComponent.setInfoEnabled(false);

        // Column indices 0 to 4 refer to tableModel columns; column 3 is edited with a combo box
        // of the MATRIX.Ports values, shown through their names.
        TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 0, 50));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, 16));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, 16));
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 3, TeraConstants.MATRIX.Ports.values(), Nameable.TRANSFORMER_NAME));
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 4, 50));
        
        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // updateUI is called again whenever the look and feel changes, so the grid colour, grid
        // lines and small font are reapplied there rather than set once.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(), false, 100) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };
        
        // button column to connect to the matrix of a row
        TableColumn tc;
        // The renderer and the editor share one OpenAction; OpenAction reads the clicked row from
        // the action command.
        columnModel.addColumn(tc = CommonTableUtility.createColumn(tableModel, 5));
        OpenAction ca = new OpenAction(getLookupModifiable());
        tc.setCellRenderer(new ButtonTableCellRenderer(ca));
        ButtonTableCellEditor tce = new ButtonTableCellEditor(ca);
        tc.setCellEditor(tce);

        form.addComponent(CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader));

        // Registers this panel so form edits arrive in propertyChange.
        form.addDataChangeListener(this);
        setContentContainer(new JScrollPane(form));

        // Initial sync of the checkbox from the current model data.
        updateImpl();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // tableModel is only assigned in initComponent, so it can still be null here.
        if (tableModel != null) {
            tableModel.destroy();
        }
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        // Only switch models get apply/cancel buttons; for any other model no button panel is
        // created.
        if (getModel() instanceof TeraSwitchDataModel) {
            final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            MatrixGridData matrixGridData = systemConfigData.getMatrixGridData();
            MatrixGridButtonPanel applyCancelButtonPanel = new MatrixGridButtonPanel(getModel(), matrixGridData, getLookupModifiable(), form);
            return applyCancelButtonPanel;
        } else {
            return null;
        }
    }

    private ResourceBundle getMatrixGridDataBundle() {
        return new SaveResourceBundle(
                NbBundle.getBundle(MatrixGridData.class));
    }

    @Override
    public void reload() {
        // The reload runs on TeraRequestProcessor instead of the calling thread; the "reloaded"
        // status is posted only after update has returned.
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                update();
                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.status.reloaded"), getLookupModifiable()));
            }
        });
    }

    private void update() {
        if (getModel() instanceof TeraSwitchDataModel) {
            // A ConfigException is shown to the user, while a BusyException is only logged; in
            // both cases updateImpl still refreshes the form from whatever data the model now
            // holds.
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                CfgError.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "matrix system is busy");
            }
        }
        updateImpl();
    }

    @Override
    protected void updateImpl() {
        // Guards calls that arrive before initComponent has created the form or before a model is
        // set.
        if (getModel() == null || form == null) {
            return;
        }
        // the checkbox is read-only for switch models
        if (getModel() instanceof TeraSwitchDataModel) {
            // The checkbox is disabled for switch models and is not re-enabled anywhere in this
            // class.
            form.setEnabled("SystemConfigData.MatrixGridData.ForceBits.Grid", false);
        }
        form.update("SystemConfigData.MatrixGridData.ForceBits.Grid", getModel().getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled());
    }

    private static final class OpenAction extends AbstractConvenienceAction {

        private LookupModifiable lm;

        public OpenAction(LookupModifiable lm) {
            this.lm = lm;

            ConnectAction ca = (ConnectAction) ActionManager.getInstance().getAction("action.connect");
            putValue(Action.NAME, ca.getName());
            putValue(Action.SMALL_ICON, ca.getSmallIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Expects a TeraSwitchDataModel and a TabPanel in the lookup; an action command of
            // "2", for example, selects getMatrixData(2), whose host address becomes the
            // connection target.
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            int row = Integer.valueOf(e.getActionCommand());
            final MatrixData mg = model.getConfigData().getMatrixData(row);
            String host = IpUtil.getAddressString(mg.getHost());

            TabPanel tab = lm.getLookup().lookup(TabPanel.class);
            // User name, password and URL are reused from the values stored in the current tab
            // panel, so the new connection uses the same credentials.
            String user = (String) tab.getValue("username");
            String pwd = (String) tab.getValue("pwd");
            String url = (String) tab.getValue("url");

            ConnectAction ca = (ConnectAction) ActionManager.getInstance().getAction("action.connect");
            ca.connect(host, user, pwd, url);
        }
    }

    private static final class MatrixGridButtonPanel extends SystemButtonPanel<MatrixGridData> {
        /**
         * Decides whether apply and cancel are enabled.
         */
        private GridTableButtonlDelegate<MatrixGridData> delegate;

        public MatrixGridButtonPanel(TeraConfigDataModel model, MatrixGridData matrixGridData, LookupModifiable lm, DefaultFormPanel formPanel) {
            super(model.getConfigData().getSystemConfigData(), matrixGridData, lm, formPanel);

            // Drops the components the superclass constructor added, so the delegate can set up
            // this panel instead.
            removeAll();
            
            delegate = new GridTableButtonlDelegate<>(lm, this);
        }

        @Override
        protected boolean applyShouldBeEnabled() {
            // delegate is assigned only after the superclass constructor returns, so any call made
            // before that yields false.
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }

        @Override
        protected boolean cancelShouldBeEnabled() {
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }
    }

    /**
     * Applies the current configuration to a switch on TeraRequestProcessor; for any other model
     * it does nothing.
     */
    protected final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    if (getModel() instanceof TeraSwitchDataModel) {
                        // Commits pending UI-threshold changes first, so the data sent below
                        // includes them.
                        getModel().commit(getModel().getUIThreshold());

                        try {
                            ((TeraSwitchDataModel) getModel()).sendSystemData();
                            ((TeraSwitchDataModel) getModel()).sendMatrixData(getModel().getConfigData().getMatrixDatas());

                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.successful"), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            LOG.log(Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                        } catch (BusyException ex) {
                            LOG.log(Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                            // Busy failures also open the busy dialog, in addition to the failure
                            // status.
                            BusyDialog.showDialog();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Receives edits from the form, named by the property key of the changed component.
        final MatrixGridData matrixGridData = getModel().getConfigData().getSystemConfigData().getMatrixGridData();
        final String name = evt.getPropertyName();

        boolean commit = false;
        // Online config mode decides both whether the wizard is usable and whether the change is
        // committed at once below.
        final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();

        if (wizardButton != null) {
            wizardButton.setEnabled(isConfigModeEnabled);
        }

        // The threshold is switched to THRESHOLD_UI_LOCAL_CHANGES only around the setter, so the
        // change is recorded at that level, and the old threshold is restored afterwards for any
        // property name.
        final Threshold oldThreshold = matrixGridData.getThreshold();
        matrixGridData.setThreshold(MatrixGridData.THRESHOLD_UI_LOCAL_CHANGES);

        if ("SystemConfigData.MatrixGridData.ForceBits.Grid".equals(name)) {
            // Only Boolean.TRUE enables the grid; null or any other value disables it.
            final boolean enabled = Boolean.TRUE.equals(evt.getNewValue());
            matrixGridData.setMatrixGridEnabled(enabled);
            commit = true;
        }

        matrixGridData.setThreshold(oldThreshold);

        // Example: an offline model is not a SwitchDataModel, so isConfigModeEnabled is false and
        // the change is committed at once; in online config mode it is left uncommitted.
        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(MatrixGridData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }
}
