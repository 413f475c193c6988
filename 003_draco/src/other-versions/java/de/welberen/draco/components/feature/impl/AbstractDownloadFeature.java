/*
 * Runs a two-step modal wizard that connects to a device and then downloads a chosen configuration
 * file from it into a tab panel. download() looks up the current TabPanel and opens the dialog.
 * The connect step's readSettings posts a background task that replaces tabPanel with a newly
 * created panel, and its validate waits for that task before logging in through the subclass's
 * ConnectionModel. On Next, the connect step stores the host name under "updownhostname", which
 * the download step reads back to fetch the file for the selected table row. Cancelling or closing
 * either step calls clear() and closes the tab panel. Subclasses supply the models, a
 * post-download check and the clear hook.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.DownloadFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.listener.FirmwareUnsupportedListener;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.FilenameTransformer;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectPanelProvider;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

public abstract class AbstractDownloadFeature<T extends ConfigDataModel> implements DownloadFeature {

    /**
     * One shared processor for all instances, running up to five posted tasks at a time.
     */
    private static final RequestProcessor RP = new RequestProcessor(AbstractDownloadFeature.class.getName(), 5);

    /**
     * Shared by the outer class and both wizard panels; the connect step replaces it, so later
     * reads see the newly created panel.
     */
    private TabPanel<? extends ConfigDataModel> tabPanel;

    @Override
    public void download() {
        tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        WizardDescriptor wd = new CustomWizardDescriptor(new DownloadToWizardIterator());
        wd.setTitle(Bundle.AbstractDownloadFeature_title());
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // For a modal dialog, setVisible(true) returns only once the wizard has closed.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
    }

    /**
     * Returns whatever tabPanel currently holds, which after the connect step is the panel created
     * in readSettings.
     */
    protected LookupModifiable getLookupModifiable() {
        return tabPanel;
    }

    private void showMessage(Component parent, String message, String title, int messageType) {
        OptionPane.showMessageDialog(parent, message, title, messageType);
    }

    public TabPanel<? extends ConfigDataModel> getTabPanel() {
        return tabPanel;
    }

    protected abstract ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel();

    protected abstract ConnectionModel getModel();

    protected abstract T getConfigModel();

    /**
     * Called right after the server file has been read; false makes the download step fail with
     * the download_failed message.
     */
    protected abstract boolean validateImpl();

    /**
     * Default does nothing; it runs after every download attempt and when either step is cancelled
     * or closed.
     */
    protected void clear() {
    }

    private final class DownloadToWizardIterator extends ProgressInstantiatingWizardIterator {

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new ConnectDownloadWizardPanel());
            panels.add(new DownloadConfigurationWizardPanel());
        }

        @SuppressWarnings("unchecked")
        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // All real work happens in the steps' validate methods, so finishing the wizard
            // creates no further objects.
            return Collections.EMPTY_SET;
        }
    }

    private final class ConnectDownloadWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        private AbstractConnectPanel connectPanel;

        /**
         * Reset in every readSettings and set only at the end of a fully successful validate, so
         * storeSettings saves values only after a passed check.
         */
        private boolean hasValidated = false;

        /**
         * Stays -1 until a connection has reported its config version; storeSettings skips the
         * value while it is -1.
         */
        private int fileVersion = -1;

        /**
         * Volatile because it is written on the event thread inside invokeLater and read in
         * validate, which for an asynchronously validating panel runs on a background thread.
         */
        private volatile RequestProcessor.Task tabPanelTask;

        @Override
        public String getName() {
            return Bundle.ConnectDownloadWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();
            connectPanel.setName(ConnectDownloadWizardPanel.class.getCanonicalName());

            PropertyFeature feature = WindowManager.getInstance().getLookup().lookup(PropertyFeature.class);
            if (null != feature) {
                // Prefer the stored values, then the system properties of the last connection
                String hostname = (String) feature.getValue("hostname");
                if (hostname == null) {
                    hostname = System.getProperty("current.hostname");
                }
                // Host name precedence is the stored "hostname" value, then current.hostname, then
                // default.hostname; if only default.hostname is set, that is what appears.
                connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));
                String username = (String) feature.getValue("username");
                if (username == null) {
                    username = System.getProperty("current.username");
                }
                // User name follows the same order with "username", current.username and
                // default.user.
                connectPanel.setUserName(username != null ? username : System.getProperty("default.user"));
            } else {
                String hostname = System.getProperty("current.hostname");
                connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));
                String username = System.getProperty("current.username");
                connectPanel.setUserName(username != null ? username : System.getProperty("default.user"));
            }

            connectPanel.requestFocusOnFirstEmptyComponent();
            connectPanel.setPreferredSize(new Dimension(600, 290));

            return connectPanel;
        }

        @Override
        public void readSettings(WizardDescriptor data) {

            hasValidated = false;

            // Deferred to a later event-thread turn; the task that builds the new tab panel is
            // posted only then.
            SwingUtilities.invokeLater(() -> {

                connectPanel.requestFocusOnFirstEmptyComponent();

                tabPanelTask = RP.post(new TabPanelRunnable<ConfigDataModel>(ConfigDataModel.class) {

                    @Override
                    protected ConfigDataModel createModel() {
                        return AbstractDownloadFeature.this.getConfigModel();
                    }

                    @Override
                    public void run() {
                        // Replaces the outer tabPanel, so the status items, putValue calls and
                        // closeComponent that follow all act on this new panel.
                        AbstractDownloadFeature.this.tabPanel = createTabPanel("");
                    }
                });
            });
        }

        @Override
        public void validate() throws WizardValidationException {
            if (!connectPanel.verifyInput()) {
                throw new WizardValidationException(connectPanel, "", "");
            }
            // Reads the volatile once; waiting ensures tabPanel already refers to the new panel
            // before the status item is added to it. If readSettings' deferred code has not yet
            // posted the task, the current tabPanel is used.
            final RequestProcessor.Task task = tabPanelTask;
            if (task != null) {
                task.waitFinished();
            }
            StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ConnectDownloadWizardPanel_status_connecting());
            tabPanel.addLookupItem(componentProvider);
            try {
                ConnectionModel model = getModel();
                if (model == null) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
                }
                // An existing connection is closed first, so revisiting this step always
                // reconnects to the entered host.
                if (model.isConnected()) {
                    model.closeConnection();
                }
                model.setConnection(connectPanel.getHostName());
                fileVersion = model.getConfigVersion();

                // Checks run in this order: admin rights, user existence, then login; each failure
                // keeps the wizard on this step with its own message.
                if (!model.isAdminUser(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_adminright_text(connectPanel.getUserName()));
                }

                if (!model.userExists(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
                }

                if (!model.login(connectPanel.getHostName(), connectPanel.getUserName(), connectPanel.getPwd())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_checkUserRights());
                }

            } catch (ConfigException ex) {
                // Error code -12 is reported as a missing user; every other ConfigException code
                // as a failed connection.
                if (ex.getError() == -12) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
                } else {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
                }
            } catch (BusyException ex) {
                throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_busy());
            } finally {
                // Removes the indeterminate status item whether validation passed or threw.
                tabPanel.removeLookupItem(componentProvider);
            }

            hasValidated = true;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Only a validated step left via Next stores the host name (twice), the file version,
            // the user name and the current.* system properties.
            if (hasValidated && WizardDescriptor.NEXT_OPTION.equals(data.getValue())) {
                tabPanel.putValue("updownhostname", connectPanel.getHostName());
                if (fileVersion != -1) {
                    tabPanel.putValue("fileversion", fileVersion);
                }
                System.setProperty("current.hostname", connectPanel.getHostName());
                System.setProperty("current.user", connectPanel.getUserName());
                tabPanel.putValue("hostname", connectPanel.getHostName());
                tabPanel.putValue("username", connectPanel.getUserName());
            } else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())
                    || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
                // Cancel or close runs the clear hook and closes the tab panel, which after
                // readSettings is the newly created one.
                clear();
                WindowManager.getInstance().closeComponent(tabPanel);
            }
        }

        @Override
        public void prepareValidation() {
        }
    }

    private final class DownloadConfigurationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        /**
         * Directory argument passed to readServerFile for every download.
         */
        private static final String CONFIG_PATH = "config/";

        private JPanel mainPanel;
        private ExtTable table;

        /**
         * -1 until validate reads the table selection; a negative value means no row is chosen.
         */
        private int selectedRow = -1;

        @Override
        public String getName() {
            return Bundle.DownloadConfigurationWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.setName(DownloadConfigurationWizardPanel.class.getCanonicalName());

            TableColumnModel columnModel = new DefaultTableColumnModel();
            // Columns 0 to 4 of the activation model are shown in this order.
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 0));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 1));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 2));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 3));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 4));

            table = CommonTableUtility.createTable(getActivateConfigOnSwitchModel(), columnModel);

            AlternatingRowTableCellRenderer fileRenderer = new AlternatingRowTableCellRenderer();
            fileRenderer.setObjectTransformer(new FilenameTransformer());
            // Only the file name column is rendered through FilenameTransformer.
            table.getColumnModel().getColumn(0).setCellRenderer(fileRenderer);

            JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader((ExtTable) table, "", true, true);
            mainPanel.add(pane, BorderLayout.CENTER);

            mainPanel.setPreferredSize(new Dimension(600, 290));

            return mainPanel;
        }

        @Override
        public void validate() throws WizardValidationException {

            // Written by the connect step's storeSettings; null if that step never stored it.
            String hostname = (String) tabPanel.getValue("updownhostname");

            selectedRow = table.getSelectedRow();
            if (selectedRow < 0) {
                throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_notselected());
            }

            ConnectionModel model = getModel();
            // With no ConnectionModel the step passes without downloading anything.
            if (model != null) {
                StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.DownloadConfigurationWizardPanel_downloadconfiguration());
                AbstractDownloadFeature.this.tabPanel.addLookupItem(componentProvider);
                try {
                    String configName = getActivateConfigOnSwitchModel().getFileName(selectedRow);
                    // Each call to validate registers another firmware listener on the model
                    // before the read.
                    tabPanel.getModel().addPropertyChangeListener("ConfigDataModel.UnsupportedFirmware", new FirmwareUnsupportedListener(tabPanel.getModel()));
                    tabPanel.getModel().readServerFile(hostname, CONFIG_PATH, configName, true);
                    // The subclass check decides success after the read; a ConfigException from
                    // the read gives the same failure message below.
                    if (!validateImpl()) {
                        throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
                    }

                    // change the tab title and tooltip to the new config name
                    Component component = WindowManager.getInstance().getCurrentTabComponent();
                    // Title and tooltip change only when the current tab component is a
                    // CloseableTab; the tooltip is set on the main view's tabbed pane at the
                    // current tab index.
                    if (component instanceof CloseableTab) {
                        CloseableTab tab = CloseableTab.class.cast(component);
                        tab.setTitle(configName);
                        int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                        JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
                        pane.setToolTipTextAt(index, configName);
                    }

                    showMessage(mainPanel, Bundle.DownloadConfigurationWizardPanel_download_message(), Bundle.DownloadConfigurationWizardPanel_download_title(), JOptionPane.INFORMATION_MESSAGE);
                } catch (ConfigException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
                } finally {
                    // clear() runs after every download attempt, successful or not, along with
                    // removing the status item.
                    AbstractDownloadFeature.this.tabPanel.removeLookupItem(componentProvider);
                    clear();
                }
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            // The table model is refreshed on the default request processor, away from the event
            // thread.
            RequestProcessor.getDefault().post(() -> {
                getActivateConfigOnSwitchModel().refresh();
                // Column auto-adjustment is switched on for one adjust pass and then off again, so
                // widths fit the refreshed rows but stay fixed afterwards.
                table.setAdjustColumnsEnabled(true);
                table.adjustColumns();
                table.setAdjustColumnsEnabled(false);
            });
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Only cancel and close are handled here; finishing the wizard leaves the tab panel
            // open.
            if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())
                    || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
                clear();
                WindowManager.getInstance().closeComponent(tabPanel);
            }
        }

        @Override
        public void prepareValidation() {
        }
    }
}
