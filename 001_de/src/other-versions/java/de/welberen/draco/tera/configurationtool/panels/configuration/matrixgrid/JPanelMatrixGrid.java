/*
 * Builds the configuration page for the matrix grid: a form with a wizard button and a
 * grid-enabled checkbox sits above a table of grid members, whose rows come from
 * MatrixGridTableModel. initComponent must run first because it creates the form and the table
 * model, and updateImpl does nothing until the form exists. Checkbox edits reach propertyChange
 * through the form's data-change listener. They are moved onto the TeraRequestProcessor thread and
 * written into MatrixGridData under the UI-local threshold. Changes to the grid flag in the data
 * model flow the other way, back into the form. The table's open column connects to a member
 * device through OpenAction, and removeNotify releases the table model's listeners.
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
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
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
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.offline.MatrixGridOfflineWizardAction;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online.MatrixGridOnlineWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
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
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

public class JPanelMatrixGrid extends AbstractConfigPanel 
implements PropertyChangeListener
{

    private static final Logger LOG = Logger.getLogger(JPanelMatrixGrid.class.getName());
    public static final String NAME = "SYSTEM_MATRIX_GRID";
    /**
     * Bundle key under which the ComponentPanel looks up the label text for the wizard button row.
     */
    private static final String PROPERTY_WIZARD = "JPanelMatrixGrid.Wizard";
    private DefaultFormPanel form;
    private JButton wizardButton;
    private MatrixGridTableModel tableModel;
    
    public JPanelMatrixGrid(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelMatrixGrid.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        final JPanel mainPanel = new JPanel(new BorderLayout());

        // The form is created before the superclass initialisation runs; updateImpl skips its work
        // while form is still null, so earlier calls do no harm.
        form = new DefaultFormPanel();

        super.initComponent();

        // Mirrors model-side changes of the grid flag into the checkbox, so the form follows edits
        // made elsewhere, for example by a wizard or a reload.
        getModel().addPropertyChangeListener(Arrays.asList("SystemConfigData.MatrixGridData.ForceBits.Grid"), 
                new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                form.update(pce.getPropertyName(), pce.getNewValue());
            }
        });

        tableModel = new MatrixGridTableModel(getLookupModifiable());
        // Only a real switch connection gets the online wizard; demo models and offline
        // configurations get the offline one. The online button starts disabled and is switched on
        // by update(evt) once online config mode is active.
        if( getModel() instanceof TeraSwitchDataModel && !(getModel() instanceof DemoSwitchDataModel) ) {
            wizardButton = new JButton(new MatrixGridOnlineWizardAction(getLookupModifiable(), tableModel));
            wizardButton.setText(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.button.wizard.online.text"));
            wizardButton.setEnabled(false);
        } else {
            wizardButton = new JButton(new MatrixGridOfflineWizardAction(getLookupModifiable()));
            wizardButton.setText(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.button.wizard.offline.text"));
        }
        
        // The info part of the panel is disabled and hidden, so only the label and the button
        // show.
        ComponentPanel cb = new ComponentPanel(NbBundle.getBundle(JPanelMatrixGrid.class), PROPERTY_WIZARD, wizardButton);
        cb.setInfoEnabled(false);
        cb.setInfoVisible(false);
        form.addComponent(cb);

        final ComponentPanel<CheckBox> chkComponent;
        // The checkbox uses the same property key that updateImpl, the model listener above and
        // update(evt) use, which ties the form field, the model property and the change handling
        // together.
        form.addComponent(chkComponent = ComponentFactory.createCkbComponent(getMatrixGridDataBundle(), "SystemConfigData.MatrixGridData.ForceBits.Grid"));
        chkComponent.setInfoVisible(false);
        chkComponent.setInfoEnabled(false);

        mainPanel.add(form, BorderLayout.NORTH);

        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // Column indices must match MatrixGridTableModel.getValueAt: 0 active, 1 device, 2 host, 3
        // ports, 4 master.
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 0, 50));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, 16));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, 16));
        // The combo offers every Ports constant, shown through Nameable.TRANSFORMER_NAME;
        // MatrixGridTableModel.setValueAt turns the chosen constant into its id.
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 3, TeraConstants.MATRIX.Ports.values(), Nameable.TRANSFORMER_NAME));
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 4, 50));

        // create extended table
        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        final DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(), false, 100) {

            @Override
            public void updateUI() {
                // The grid colour, grid lines and small font are set again after each
                // look-and-feel update, because super.updateUI would otherwise replace them with
                // defaults.
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));//NOI18N
            }
        };

        TableColumn tableColumn;

        // Column 5 shows a button in every row. Its renderer and editor share one OpenAction,
        // which reads the row number from the event's action command. Whether the button can be
        // clicked follows the table model's isCellEnabled for column 5.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 5));

        final AbstractConvenienceAction openAction = new OpenAction(getLookupModifiable());
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(openAction));
        final ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(openAction);
        tableColumn.setCellEditor(cellEditor);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        
        mainPanel.add(pane, BorderLayout.CENTER);

        // Checkbox edits in the form are delivered to this panel's propertyChange.
        form.addDataChangeListener(this);

        setContentContainer(mainPanel);
        // Fills the checkbox from the current data once the components exist.
        updateImpl();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if(tableModel != null) {
            tableModel.destroy();
        }
    }
    
    @Override
    protected SystemButtonPanel createButtonPanel() {
        return null;
    }

    private ResourceBundle getMatrixGridDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(MatrixGridData.class));
    }

    @Override
    public void reload() {
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
            @Override
            public void run() {
                update();
                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.status.reloaded"), getLookupModifiable()));
            }
        });
    }

    /**
     * For switch models the configuration is first fetched again from the device. A
     * ConfigException shows an error dialog and a BusyException is only logged. In both cases the
     * form is still refreshed from whatever data the model holds.
     */
    private void update() {
        if(getModel() instanceof TeraSwitchDataModel) {
            try {
            ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (final ConfigException ex) {
                CfgError.showError("Config", ex);
            } catch (final BusyException ex) {
                LOG.log(Level.INFO, "matrix system is busy");
            }
        }
        updateImpl();
    }

    @Override
    protected void updateImpl() {
        if (getModel() == null || form == null) {
            return;
        }
        if( getModel() instanceof TeraSwitchDataModel ) {
            form.setEnabled("SystemConfigData.MatrixGridData.ForceBits.Grid", false);
        }
        form.update("SystemConfigData.MatrixGridData.ForceBits.Grid", getModel().getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled());
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread() == false) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    update(evt);
                }
            });
        } else {
            update(evt);
        }
    }

    /**
     * The wizard button state is refreshed on every event, whatever its property name. The flag is
     * written under the UI-local threshold and the previous threshold is put back. The change is
     * committed to SystemConfigData only when online config mode is off; otherwise it stays
     * pending at that threshold.
     */
    private void update(final PropertyChangeEvent evt) {
        final MatrixGridData matrixGridData = getModel().getConfigData().getSystemConfigData().getMatrixGridData();

        final String name = evt.getPropertyName();
        boolean commit = false;

        // A model that is not a SwitchDataModel counts as config mode off, so its edits are
        // committed at once.
        final boolean isConfigModeEnabled = (getModel() instanceof SwitchDataModel) ? ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled() : false;
        if( wizardButton != null && getModel() instanceof TeraSwitchDataModel) {
            wizardButton.setEnabled(isConfigModeEnabled);
        }
        
        final Threshold oldThreshold = matrixGridData.getThreshold();
        matrixGridData.setThreshold(MatrixGridData.THRESHOLD_UI_LOCAL_CHANGES);

        if ("SystemConfigData.MatrixGridData.ForceBits.Grid".equals(name)) {
            // A null or non-Boolean new value counts as false.
            final boolean enabled = Boolean.TRUE.equals(evt.getNewValue());
            matrixGridData.setMatrixGridEnabled(enabled);
            commit = true;
        }

        matrixGridData.setThreshold(oldThreshold);

        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(MatrixGridData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    /**
     * Button action for the open column. It opens a connection to the device of the clicked row
     * and, for one device type, to a second address reported by that device.
     */
    private static final class OpenAction extends AbstractConvenienceAction {
  
        private final LookupModifiable lm;
        
        public OpenAction(final LookupModifiable lm) {
            this.lm = lm;
            // Name and icon are copied from the globally registered "action.connect", so the table
            // buttons look like the connect action. That action must be registered before this
            // constructor runs.
            final ConnectAction action = (ConnectAction) ActionManager.getInstance().getAction("action.connect");
            putValue(Action.NAME, action.getName());
            putValue(Action.SMALL_ICON, action.getSmallIcon());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            // The action command must be a decimal row number; any other text makes
            // Integer.valueOf throw NumberFormatException.
            final int row = Integer.valueOf(e.getActionCommand());
            
            final MatrixData matrixData = model.getConfigData().getMatrixData(row);
            final String hostname = IpUtil.getAddressString(matrixData.getHostAddress());
            final TabPanel<TeraConfigDataModel> tabPanel = lm.getLookup().lookup(TabPanel.class);
            final String user = (String) tabPanel.getValue("username");
            // The password is taken from the user whose name matches the user name stored on the
            // tab panel. The loop does not stop early, so the last match wins, and pwd stays empty
            // when no user matches.
            String pwd = "";
            for (final UserData userData : model.getConfigData().getUserDatas()) {
                if (userData.getName().equals(user)) {
                    pwd = userData.getPassword();
                }
            }
            final String url = (String) tabPanel.getValue("url");
            
            final ConnectAction action = (ConnectAction) ActionManager.getInstance().getAction("action.connect");
            action.connect(hostname, user, pwd, url);
            
            // if it's a MATX576M, try to open the slave, too
            if( matrixData.getPortCount() == TeraConstants.TeraVersion.MATX576M.getPorts() && !IpUtil.isDeactivated(hostname) 
                    && model instanceof TeraSwitchDataModel ) {
                
                try {
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, hostname, false);
                    
                    final String slaveAddress = IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                    final StringBuilder sb = new StringBuilder("ftp://");
                    sb.append(user);
                    sb.append(":");
                    sb.append(pwd);
                    sb.append("@");
                    sb.append(slaveAddress);
                    sb.append("/");
                    action.connect(slaveAddress, user, pwd, sb.toString());
                    
                } catch (final BusyException |ConfigException ex) {
                    // Only the second connection can fail here; the first connect call has already
                    // been made, and the failure is just logged.
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Apply handler. On the request processor it commits pending model changes at the model's UI
     * threshold, then sends the system data and all matrix data to the device. The result goes to
     * the status bar. A busy device also shows the busy dialog. For models that are not switch
     * models it does nothing.
     */
    protected final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                if (getModel() instanceof TeraSwitchDataModel) {
                    getModel().commit(getModel().getUIThreshold());
                    try {
                        ((TeraSwitchDataModel) getModel()).sendSystemData();
                        ((TeraSwitchDataModel) getModel()).sendMatrixData(getModel().getConfigData().getMatrixDatas());
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.successful"), getLookupModifiable()));
                    } catch (final DeviceConnectionException ex) {
                        LOG.log(Level.WARNING, "sendConfig failed", ex);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                    } catch (final BusyException ex) {
                        LOG.log(Level.WARNING, "sendConfig failed", ex);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }
}
