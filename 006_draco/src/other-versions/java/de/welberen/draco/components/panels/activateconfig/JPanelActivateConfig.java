package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.table.ExtTable;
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
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.locks.Lock;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

public final class JPanelActivateConfig extends AbstractTaskPanePanel {

    public static final String NAME = "ACTIVATE_CONFIG";
    
    private final ActivateConfigOnSwitchModel model;
    private      ActivateConfigButtonPanel    btnPanel;
    private final SwitchDataModel               switchDataModel;

    /**
     * Lookup item put on the blocking tab while an activation runs; it answers false for every
     * provider class.
     */
    private EnableDisablePlugin edp;

    /**
     * Worker running the most recent activation, kept so performCancel can interrupt it.
     */
    private Thread thread;


    /**
     * Returns false for any provider class; the argument is never inspected.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {
        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }

    }

    /**
     * The lookup must hold a SwitchDataModel by the time initComponent runs, because a listener is
     * registered on it there.
     */
    public JPanelActivateConfig(final ActivateConfigOnSwitchModel model, final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelActivateConfig.labelPanelTitle.text", lookupModifiable);
        switchDataModel = lookupModifiable.getLookup().lookup(SwitchDataModel.class);
        this.model = model;
        this.edp = new EnableDisablePlugin();
    }

    @Override
    protected void initComponent() {

        final ExtTable table = CommonTableUtility.createTable(model, null);
        final JPanel main = new JPanel(new BorderLayout());
        final JPanelActiveConfig activeConfig = new JPanelActiveConfig(model);
        main.add(activeConfig, BorderLayout.NORTH);
        final JScrollPane jScrollPane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        jScrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        main.add(jScrollPane, BorderLayout.CENTER);
        setContentContainer(main);
        
        // The anonymous button panel ties the three actions to the model, the feature and the
        // updater. It is created after the content, so the table it wraps already exists.
        btnPanel = new ActivateConfigButtonPanel(table) {

            @Override
            protected void performActivate(final int rowIDX, final int colIDX, ActionEvent ae) {
                // The confirm dialog is shown while holding the shared dialog-queue lock, so it is
                // serialized with other queued dialogs. The finally block releases the lock even
                // if building or showing the dialog throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                int state;
                final ActivateConfigFeature acf = JPanelActivateConfig.this.getLookupModifiable().getLookup().lookup(ActivateConfigFeature.class);
                // With no ActivateConfigFeature in the lookup, a click on activate does nothing.
                if (null == acf) {
                    return;
                }
                lock.lock();
                try {
                    state = JOptionPane.showConfirmDialog(
                            WindowManager.getInstance().getMainFrame(),
                            acf.getMessage(model.getValueAt(rowIDX, 0)),
                            NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.activateconfig.message.title"),
                            JOptionPane.YES_NO_OPTION);
                }
                finally {
                    lock.unlock();
                }
                // 0 is JOptionPane.YES_OPTION; choosing No (1) or closing the dialog (-1) skips
                // activation.
                if (0 == state) {
                    // The work runs off the EDT while blocking the TabPanel found in the lookup.
                    final LockingRunnable runnable = new LockingRunnable<TabPanel>(JPanelActivateConfig.this.getLookupModifiable().getLookup().lookup(TabPanel.class), LockingRunnable.DispatchMode.OFF_EDT) {
                        @Override
                        protected void runImpl() {
                            // Before the long call, only cancel stays enabled and edp marks the
                            // tab's providers disabled. The finally block undoes each of these
                            // steps, so a failed activation leaves the buttons as they were
                            // before.
                            setAllowActivate(false);
                            setAllowCancel(true);
                            setAllowRefresh(false);
                            getBlockingComponent().replaceLookupItem(edp);
                            reevaluate();
                            final StatusBar.ComponentProvider status = StatusBar.createIndeterminate(
                                    NbBundle.getMessage(JPanelActivateConfig.class,
                                        "JPanelActiveConfig.status.activateconfig.text"));
                            JPanelActivateConfig.this.getLookupModifiable().addLookupItem(status);
                            try {
                                if (null != acf) {
                                    acf.activate(rowIDX);
                                    // After activation, the model is re-read with forceRead true,
                                    // so the table and the active-config fields show the new
                                    // state.
                                    model.refresh(true);
                                }
                                JPanelActivateConfig.this.getLookupModifiable().addLookupItem(
                                        StatusBar.createFilled(new JLabel(
                                                NbBundle.getMessage(JPanelActivateConfig.class,
                                                    "JPanelActiveConfig.status.activateconfigSuccessful.text"))));
                            } catch (ConfigException ce) {
                                CfgError.showError("", ce);
                            } catch (BusyException ce) {
                                BusyDialog.showDialog();
                            } finally {
                                JPanelActivateConfig.this.getLookupModifiable().removeLookupItem(status);
                                getBlockingComponent().removeLookupItem(edp);
                                setAllowActivate(true);
                                setAllowCancel(false);
                                setAllowRefresh(true);
                                reevaluate();
                            }
                        }
                    };
                    // A second activation overwrites this reference, so cancel can only reach the
                    // latest thread.
                    thread = new Thread(runnable);
                    thread.start();
                }
            }
            
            @Override
            protected void performCancel() {
                // The cancel flag is set first so a running refresh reports itself as cancelled.
                // Then the activation thread, if any, is interrupted and dropped.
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
                // A new updater is built and run on each click, using this button panel as the
                // blocking component.
                new ActivateConfigUpdater(JPanelActivateConfig.this, this).run();
            }

            
        };
        addBottomContent(btnPanel);

        // Refresh is enabled only when the new value is Boolean.TRUE; a null or false value
        // disables it.
        switchDataModel.addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                btnPanel.getRefreshButton().setEnabled(Boolean.TRUE.equals(pce.getNewValue()));
            }
        });
        // Sets the initial state, since the listener only reacts to later changes.
        btnPanel.getRefreshButton().setEnabled(switchDataModel.isIOCapable());
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), btnPanel.getRefreshButton()).init(this));
        // The first load goes through the same path as a user click, by clicking the refresh
        // button.
        reload();
    }
    
    private ActivateConfigOnSwitchModel getModel() {
        return model;
    }
    
    @Override
    public void reload() {
        // Before initComponent there is no button panel, so reload does nothing.
        if (null != btnPanel) {
            btnPanel.getRefreshButton().doClick();
        }
    }
    
    /**
     * Reloads the model while blocking the button panel: it disables activate and refresh, shows a
     * loading status, then reports either cancelled or loaded. Activate is re-enabled only after a
     * load that was not cancelled.
     */
    private static final class ActivateConfigUpdater extends LockingRunnable<ActivateConfigButtonPanel> {

        private final JPanelActivateConfig panelActivateConfig;
        
        public ActivateConfigUpdater(JPanelActivateConfig panel, ActivateConfigButtonPanel buttonPanel) {
            super(buttonPanel, DispatchMode.OFF_EDT);
            this.panelActivateConfig = panel;
        }

        @Override
        protected void runImpl() {
            final StatusBar.ComponentProvider status = StatusBar.createIndeterminate(
                    NbBundle.getMessage(JPanelActivateConfig.class,
                        "JPanelActiveConfig.status.loadingConfiguration.text"));
            panelActivateConfig.getLookupModifiable().addLookupItem(status);
            getBlockingComponent().setAllowActivate(false);
            getBlockingComponent().setAllowCancel(true);
            getBlockingComponent().setAllowRefresh(false);
            getBlockingComponent().reevaluate();
            
            // Calls the plain refresh, unlike the activation path, which forces a read.
            panelActivateConfig.getModel().refresh();
            panelActivateConfig.getLookupModifiable().removeLookupItem(status);
            // For example, if the user clicks cancel mid-load, this branch shows the cancelled
            // message and resets the flag to false. Activate stays disabled until a later refresh
            // finishes uncancelled.
            if (panelActivateConfig.getModel().hasCancelled()) {
                panelActivateConfig.getLookupModifiable().addLookupItem(
                        StatusBar.createTemporary(
                        NbBundle.getMessage(JPanelActivateConfig.class,
                            "JPanelActiveConfig.status.loadingConfigurationCancelled.text"),
                            panelActivateConfig.getLookupModifiable()));
                panelActivateConfig.getModel().setCancelled(false);
            }
            else {
                panelActivateConfig.getLookupModifiable().addLookupItem(
                        StatusBar.createTemporary(
                        NbBundle.getMessage(JPanelActivateConfig.class,
                            "JPanelActiveConfig.status.loadingConfigurationSuccessful.text"),
                            panelActivateConfig.getLookupModifiable()));
                getBlockingComponent().setAllowActivate(true);
            }
            getBlockingComponent().setAllowCancel(false);
            getBlockingComponent().setAllowRefresh(true);
            getBlockingComponent().reevaluate();
        }
        
    }
    
}
