/*
 * Shows the switch configurations from the model in a table, with activate, cancel and refresh
 * buttons below it. Activation asks for confirmation while holding the shared dialog lock. It then
 * runs on a new thread through the ActivateConfigFeature found in the lookup. Meanwhile the button
 * states change, a plugin in the blocking component's lookup reports every provider disabled, and
 * an indeterminate status item is shown. Refresh runs an updater that reloads the model, reports
 * success or cancellation in the status bar and restores the buttons. Cancel sets the model's
 * cancel flag and interrupts any running activation thread.
 */
package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.locks.Lock;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;

/**
 * Panel, which shows the configurations available on the switch.
 * It can trigger the activation of a selected configuration.
 */
@SuppressWarnings("unchecked")
public class JPanelActivateConfig extends AbstractTaskPanePanel {

    public final static String NAME = "ACTIVATE_CONFIG";
    private final ActivateConfigOnSwitchModel model;
    private ActivateConfigButtonPanel btnPanel;
    // plugin used to disable all other components during activation
    private final EnableDisablePlugin edp;
    /**
     * Holds the current activation thread so performCancel can interrupt it; refreshes do not set
     * it.
     */
    private Thread thread;
    private ExtTable table;
    /**
     * Assigned in initComponent and reused in performActivate, so the confirmation message shows
     * column 0 exactly as the table renders it.
     */
    private FilenameTransformer filenameTransformer;
     
    public JPanelActivateConfig(final ActivateConfigOnSwitchModel model, final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelActivateConfig.labelPanelTitle.text", lookupModifiable);
        this.model = model;
        edp = new EnableDisablePlugin();
    }

    @Override
    protected void initComponent() {
        table = CommonTableUtility.createTable(model, null);
        // Equal min and max widths pin columns 0, 1, 3 and 4 at 150, 200, 120 and 100 pixels, so
        // column 2 takes all remaining width.
        table.getColumnModel().getColumn(0).setMinWidth(150);
        table.getColumnModel().getColumn(0).setMaxWidth(150);
        table.getColumnModel().getColumn(1).setMinWidth(200);
        table.getColumnModel().getColumn(1).setMaxWidth(200);
        table.getColumnModel().getColumn(3).setMinWidth(120);
        table.getColumnModel().getColumn(3).setMaxWidth(120);
        table.getColumnModel().getColumn(4).setMinWidth(100);
        table.getColumnModel().getColumn(4).setMaxWidth(100);
        
        final AlternatingRowTableCellRenderer fileRenderer = new AlternatingRowTableCellRenderer();
        fileRenderer.setObjectTransformer(filenameTransformer = new FilenameTransformer());
        table.getColumnModel().getColumn(0).setCellRenderer(fileRenderer);
        
        final JPanel mainPanel = new JPanel(new BorderLayout());
        
        final JPanelActiveConfig noticePanel = new JPanelActiveConfig(model);
        mainPanel.add(noticePanel, BorderLayout.NORTH);
        
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
        mainPanel.add(pane, BorderLayout.CENTER);

        setContentContainer(mainPanel);

        // btnPanel is assigned here; reload and reloadOnShow do nothing until this has run.
        addBottomContent(btnPanel = new ActivateConfigButtonPanel(table) {
            @Override
            protected void performActivate(final int rowIDX, final int columnIDX, ActionEvent ae) {
                // Without an ActivateConfigFeature in the lookup the click is silently ignored,
                // before any dialog opens.
                final Lock lock = DialogQueue.getInstance().getLock();
                final ActivateConfigFeature acf = getLookupModifiable().getLookup().lookup(ActivateConfigFeature.class);
                if (acf == null) {
                    return;
                }
                int state;
                // The shared DialogQueue lock is held while the modal confirmation is open, and it
                // is released in finally so an exception from the dialog cannot leave it held.
                lock.lock();
                try {

                    state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                            acf.getMessage(filenameTransformer.transform(model.getValueAt(rowIDX, 0))),
                            NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.activateconfig.message.title"), JOptionPane.YES_NO_OPTION);
                } finally {
                    lock.unlock();
                }

                if (JOptionPane.YES_OPTION == state) {
                    // Activation runs off the event thread so the UI stays responsive; rowIDX and
                    // acf are captured from the click.
                    final LockingRunnable runnable = new LockingRunnable<TabPanel>(getLookupModifiable().getLookup().lookup(TabPanel.class), LockingRunnable.DispatchMode.OFF_EDT) {
                        @Override
                        public boolean isSynchronized() {
                            return false;
                        }
                        
                        @Override
                        protected void runImpl() {
                            // Before the call, activate and refresh are disabled and cancel
                            // enabled, and the plugin is placed in the blocking component's lookup
                            // so other components see themselves disabled.
                            setAllowActivate(false);
                            setAllowCancel(true);
                            setAllowRefresh(false);
                            getBlockingComponent().replaceLookupItem(edp);
                            reevaluate();
                            final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfig.text"));
                            getLookupModifiable().addLookupItem(componentProvider);
                            try {
                                if (acf != null) {
                                    // On success the model is refreshed and a success status is
                                    // added; on ConfigException or BusyException only the error
                                    // dialog appears. Either way the finally block still removes
                                    // the status item and plugin and restores the buttons.
                                    acf.activate(rowIDX, model.getIpAddress(rowIDX));
                                    model.refresh(true);
                                }
                                getLookupModifiable().addLookupItem(StatusBar.createFilled(new JLabel(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfigSuccessful.text"))));
                            } catch (ConfigException ce) {
                                CfgError.showError("", ce);
                                return;
                            } catch (BusyException ce) {
                                BusyDialog.showDialog();
                                return;
                            } finally {
                                getLookupModifiable().removeLookupItem(componentProvider);
                                getBlockingComponent().removeLookupItem(edp);
                                // Activate returns to whatever isActivateAllowed reports, while
                                // cancel is turned off and refresh back on.
                                setAllowActivate(JPanelActivateConfig.this.isActivateAllowed());
                                setAllowCancel(false);
                                setAllowRefresh(true);
                                reevaluate();
                            }
                        }
                    };
                    thread = new Thread(runnable);
                    thread.start();
                } 
            }

            @Override
            protected void performCancel() {
                // The cancel flag is read by the updater after model.refresh to report a cancelled
                // load, and the updater then clears it.
                model.setCancelled(true);
                setAllowCancel(false);
                reevaluate();
                if (null != thread) {
                    thread.interrupt();
                    thread = null;
                }
            }

            @Override
            protected void performRefresh() {
                // run is called directly on the updater, with the button panel as its blocking
                // component.
                final ActivateConfigUpdater updater = new ActivateConfigUpdater(JPanelActivateConfig.this, this);
                updater.run();
            }
        });

        // A SwitchDataModel must be in the lookup; its absence would throw here.
        final SwitchDataModel switchDataModel = getLookupModifiable().getLookup().lookup(SwitchDataModel.class);
        switchDataModel.addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // The button is enabled only when the new value is Boolean.TRUE; null or any other
                // value disables it.
                btnPanel.getRefreshButton().setEnabled(Boolean.TRUE.equals(pce.getNewValue()));
            }
        });
        // The listener only reacts to later changes, so the current capability sets the starting
        // state.
        btnPanel.getRefreshButton().setEnabled((switchDataModel).isIOCapable());

        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), btnPanel.getRefreshButton()).init(this));

        // Triggers the first load by clicking refresh, which only works because btnPanel was
        // assigned above.
        reload();

    }
    
    /**
     * Returns true unconditionally; the activate button takes its state after a load or activation
     * from this method.
     */
    public boolean isActivateAllowed() {
        return true;
    }
    

    private ActivateConfigOnSwitchModel getModel() {
        return model;
    }


    @Override
    public void reload() {
        // Clicking the button runs performRefresh along the same path as a user click, including
        // the enabled check, since doClick does nothing on a disabled button.
        if (btnPanel != null) {
            btnPanel.getRefreshButton().doClick();
        }
    }

    @Override
    public void reloadOnShow() {
        if (btnPanel != null) {
            btnPanel.getRefreshButton().doClick();
        }
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        // The model is destroyed each time the panel leaves its displayable parent, after the
        // superclass has finished its own removal.
        model.destroy();
    }

    /**
     * Loads the configuration list on behalf of the panel, using the button panel as its blocking
     * component for the enable and disable calls.
     */
    private final class ActivateConfigUpdater extends LockingRunnable<ActivateConfigButtonPanel> {

        private final JPanelActivateConfig panelActivateConfig;

        public ActivateConfigUpdater(final JPanelActivateConfig panelActivateConfig, final ActivateConfigButtonPanel buttonPanel) {
            super(buttonPanel, LockingRunnable.DispatchMode.OFF_EDT);
            this.panelActivateConfig = panelActivateConfig;
        }

        @Override
        protected void runImpl() {
            final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.loadingConfiguration.text"));
            panelActivateConfig.getLookupModifiable().addLookupItem(componentProvider);

            // While loading, only cancel stays enabled.
            getBlockingComponent().setAllowActivate(false);
            getBlockingComponent().setAllowCancel(true);
            getBlockingComponent().setAllowRefresh(false);
            getBlockingComponent().reevaluate();

            final PropertyFeature propertyFeature = panelActivateConfig.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
            // Copies the current url property into updowndurl before the model refresh.
            final String url = propertyFeature.getValue("url", String.class);
            propertyFeature.putValue("updowndurl", url);

            panelActivateConfig.getModel().refresh();
            panelActivateConfig.getLookupModifiable().removeLookupItem(componentProvider);

            // After a cancelled load the flag is reset so the next load starts clean, and activate
            // stays disabled; it is re-enabled only after a load that was not cancelled.
            if (panelActivateConfig.getModel().hasCancelled()) {
                panelActivateConfig.getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.loadingConfigurationCancelled.text"), panelActivateConfig.getLookupModifiable()));
                panelActivateConfig.getModel().setCancelled(false);
            } else {
                panelActivateConfig.getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.loadingConfigurationSuccessful.text"), panelActivateConfig.getLookupModifiable()));
                getBlockingComponent().setAllowActivate(JPanelActivateConfig.this.isActivateAllowed());
            }

            // Both outcomes end with cancel off and refresh on.
            getBlockingComponent().setAllowCancel(false);
            getBlockingComponent().setAllowRefresh(true);
            getBlockingComponent().reevaluate();
        }

    }

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        @SuppressWarnings("rawtypes")
        public boolean isEnabled(final Class providerClass) {
            // Returns false for any provider class, which marks every provider disabled while this
            // plugin is in a lookup.
            return false;
        }

    }
}
