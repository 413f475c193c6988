/*
 * Runs a two-step NetBeans wizard that connects to a device and downloads a chosen configuration
 * into a tab panel. In step one ConnectDownloadWizardPanel prefills host and user, creates a new
 * TabPanel in the background each time it is entered, and on validate opens the connection and
 * checks admin rights, user existence and user rights through the subclass's ConnectionModel. In
 * step two DownloadConfigurationWizardPanel lists configurations, builds a URL from the stored
 * "url" value and the selected row, reads it with readFTP, checks validateImpl and renames the
 * current tab. The tabPanel field is shared by both steps, the lookup accessors and showMessage,
 * and is closed when the wizard is cancelled or closed.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.DownloadFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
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
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

public abstract class AbstractDownloadFeature<T extends ConfigDataModel> implements DownloadFeature {

    /**
     * Shared executor allowing up to five tasks at once.
     */
    private final static RequestProcessor RP = new RequestProcessor(AbstractDownloadFeature.class.getName(), 5);
    /**
     * Starts as the TabPanel from the window manager lookup and is replaced by the panel created
     * in step one; getLookupModifiable and getTabPanel return whichever is current.
     */
    private TabPanel<? extends ConfigDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

    @Override
    public void download() {
        // The iterator supplies the connect step followed by the download step.
        final WizardDescriptor wd = new WizardDescriptor(new DownloadToWizardIterator());

        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");

        if (null != wizardIcon) {
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }

        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(Bundle.AbstractDownloadFeature_title());
        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
        dialog.toFront();
    }

    protected LookupModifiable getLookupModifiable() {
        return tabPanel;
    }

    /**
     * May return null: step one then fails with the connect-failed message, while step two skips
     * the download without error.
     */
    protected abstract ConnectionModel getModel();
    protected abstract T getConfigModel();
    protected abstract ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel();
    /**
     * Called after readFTP has filled the tab panel's model; false is reported as a failed
     * download.
     */
    protected abstract boolean validateImpl();

    private final class ConnectDownloadWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        private AbstractConnectPanel connectPanel;
        /**
         * True only after validate has completed every check; readSettings resets it, and
         * storeSettings saves values only when it is true.
         */
        private boolean hasValidated = false;
        /**
         * Volatile because it is written in an event-thread Runnable and read by validate, which
         * the asynchronous wizard runs on another thread.
         */
        private volatile RequestProcessor.Task tabPanelTask;

        @Override
        public String getName() {
            return Bundle.ConnectDownloadWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();

            // Precedence for each field: the PropertyFeature value, then the current.* system
            // property, then the default.* property.
            final PropertyFeature feature = WindowManager.getInstance().getLookup().lookup(PropertyFeature.class);
            if (null != feature) {
                String hostname = (String) feature.getValue("hostname");
                if (hostname == null) {
                    hostname = System.getProperty("current.hostname");
                }
                connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));
                String username = (String) feature.getValue("username");
                if (username == null) {
                    username = System.getProperty("current.username");
                }
                connectPanel.setUserName(username != null ? username : System.getProperty("default.user"));
            } else {
                final String hostname = System.getProperty("current.hostname");
                connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));

                final String username = System.getProperty("current.username");
                connectPanel.setUserName(username != null ? username : System.getProperty("default.user"));
            }
            return connectPanel;
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            hasValidated = false;

            // Each entry into this step posts a fresh TabPanel task, and the field ends up holding
            // the panel built by the latest task.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    connectPanel.requestFocusOnFirstEmptyComponent();

                    tabPanelTask = RP.post(new TabPanelRunnable<ConfigDataModel>(ConfigDataModel.class) {

                        @Override
                        protected ConfigDataModel createModel() {
                            return getConfigModel();
                        }

                        @Override
                        public void run() {
                            // The new panel replaces the shared tabPanel that later steps and the
                            // lookup accessors use.
                            tabPanel = createTabPanel("");
                        }
                    });
                }
            });
        }

        @Override
        public void validate() throws WizardValidationException {
            // Input is checked first, before any status item or connection work.
            if (!connectPanel.verifyInput()) {
                throw new WizardValidationException(connectPanel, "", "");
            }
            // Waiting for the task makes sure the status item below goes onto the newly created
            // panel, not the previous one.
            final RequestProcessor.Task task = tabPanelTask;
            if (task != null) {
                task.waitFinished();
            }

            final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ConnectDownloadWizardPanel_status_connecting());
            tabPanel.addLookupItem(componentProvider);

            try {

                ConnectionModel model = getModel();

                if (model == null) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
                }

                // An open connection is closed before the new host is set.
                if (model.isConnected()) {
                    model.closeConnection();
                }

                model.setConnection(connectPanel.getHostName());
                model.setConfigUrl(connectPanel.getActiveConfigUrlName());

                // Checks run in order: admin rights, then user existence, then URL rights; the
                // first failure decides the message.
                if (!model.isAdminUser(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "",
                            Bundle.ConnectDownloadWizardPanel_adminright_text(
                            connectPanel.getUserName()));
                }
                if (!model.userExists(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
                }
                if (!model.checkUserRights(connectPanel.getUrlName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_checkUserRights());
                }
            } catch (final ConfigException ex) {
                // Error code -12 is reported with the user-does-not-exist message and every other
                // code as connect-failed.
                if (ex.getError() == -12) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
                } else {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
                }
            } catch (BusyException ex) {
                throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_busy());
            } finally {
                // Runs on success and on every failure path, so the connecting indicator never
                // stays.
                tabPanel.removeLookupItem(componentProvider);
            }

            hasValidated = true;
        }

        @Override
        public boolean isValid() {
            // Always true, so Next stays enabled; the real checks happen in validate.
            return true;
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Only after a successful validate and a Next press: stores connection values,
            // including the URL read by step two, and remembers host and user for prefilling the
            // next wizard.
            if (hasValidated && WizardDescriptor.NEXT_OPTION.equals(data.getValue())) {
                tabPanel.putValue("hostname", connectPanel.getHostName());
                tabPanel.putValue("username", connectPanel.getUserName());
                tabPanel.putValue("pwd", connectPanel.getPwd());
                // Serverconfiguration
                tabPanel.putValue("url", connectPanel.getUrlName());
                System.setProperty("current.hostname", connectPanel.getHostName());
                System.setProperty("current.username", connectPanel.getUserName());
            } else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())
                    || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
                // Cancel or close discards the panel created for this wizard.
                WindowManager.getInstance().closeComponent(tabPanel);
            }
        }

        @Override
        public void prepareValidation() {
        }
    }

    private final class DownloadConfigurationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        private JPanel mainPanel;
        private ExtTable table;
        /**
         * -1 until validate reads the table selection.
         */
        private int selectedRow = -1;

        public DownloadConfigurationWizardPanel() {
        }

        @Override
        public String getName() {
            return Bundle.DownloadConfigurationWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            mainPanel = new JPanel(new BorderLayout());
            table = CommonTableUtility.createTable(getActivateConfigOnSwitchModel(), null);
            final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
            mainPanel.add(pane, BorderLayout.CENTER);
            mainPanel.setPreferredSize(new Dimension(500, 290));
            return mainPanel;
        }

        @Override
        public void validate() throws WizardValidationException {
            // The "url" value comes from step one's storeSettings.
            String url = (String) tabPanel.getValue("url");
            selectedRow = table.getSelectedRow();

            if (selectedRow < 0) {
                throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_notselected());
            }

            ConnectionModel model = getModel();

            // With a null model validate returns normally, so the wizard finishes without
            // downloading.
            if (model != null) {
                final StatusBar.ComponentProvider componentProvider
                        = StatusBar.createIndeterminate(Bundle.DownloadConfigurationWizardPanel_downloadconfiguration());
                tabPanel.addLookupItem(componentProvider);
                try {
                    if (!model.checkUserRights(url)) {
                        throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_checkUserRights());
                    }
                    final String configName = (String) table.getValueAt(selectedRow, 0);
                    // Replaces the last path segment with the selected name: "dir/sub/old" with
                    // configName "new" becomes "dir/sub/new"; with no slash lastIndexOf gives -1,
                    // so the result is configName alone.
                    url = url.substring(0, (url.lastIndexOf("/") + 1));
                    url += configName;

                    ((ConfigDataModel) tabPanel.getModel()).readFTP(url);
                    if (!validateImpl()) {
                        throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
                    }

                    // Title and tooltip are renamed only when the current tab component is a
                    // CloseableTab, using the current tab index on the main view's tabbed pane.
                    final Component component = WindowManager.getInstance().getCurrentTabComponent();
                    if (component instanceof CloseableTab) {
                        CloseableTab tab = (CloseableTab) CloseableTab.class.cast(component);
                        tab.setTitle(configName);
                        int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                        ((JTabbedPane) JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView()
                                .getComponent())).setToolTipTextAt(index, configName);
                    }

                    showMessage(Bundle.DownloadConfigurationWizardPanel_download_message(),
                            Bundle.DownloadConfigurationWizardPanel_download_title(), JOptionPane.INFORMATION_MESSAGE);
                } catch (ConfigException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
                } catch (BusyException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_busy());
                } finally {
                    tabPanel.removeLookupItem(componentProvider);
                }
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            // Refresh runs on the default RequestProcessor; column adjustment is enabled just long
            // enough to fit the refreshed data, then disabled so later changes do not resize
            // columns.
            RequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    getActivateConfigOnSwitchModel().refresh();
                    table.setAdjustColumnsEnabled(true);
                    table.adjustColumns();
                    table.setAdjustColumnsEnabled(false);
                }
            });
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Cancel or close in this step also discards the tab panel.
            if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())
                    || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
                WindowManager.getInstance().closeComponent(tabPanel);
            }
        }

        @Override
        public void prepareValidation() {
        }
    }

    private final class DownloadToWizardIterator extends ProgressInstantiatingWizardIterator {

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new ConnectDownloadWizardPanel());
            panels.add(new DownloadConfigurationWizardPanel());
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Nothing is created at finish; all work happens in the two validate steps.
            return Collections.EMPTY_SET;
        }
    }

    public TabPanel<? extends ConfigDataModel> getTabPanel() {
        return tabPanel;
    }

    private void showMessage(final String message, final String title, final int messageType) {
        // The DialogQueue lock is held while the message dialog, parented to the current tab
        // panel, is open.
        final Lock l = DialogQueue.getInstance().getLock();
        l.lock();
        try {
            JOptionPane.showMessageDialog(tabPanel, message, title, messageType);
        } finally {
            l.unlock();
        }
    }
}
