/*
 * Runs a two-step download wizard over a TabPanel. The first panel fills in host and user,
 * connects through the subclass's ConnectionModel, checks the user, and stores the URL and user
 * data in the tab panel. The second lists configurations, reads the selected one into the tab
 * panel's model and renames the current tab. Values pass between the steps through
 * tabPanel.putValue and getValue, notably "updowndurl". On entry the first panel starts a
 * background task that builds a fresh tab panel, which all later steps use. Cancelling or closing
 * from either step calls clear() and closes the tab panel.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.DownloadFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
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
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;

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
     * Shared pool allowing up to five tasks at once; here it builds the tab panel off the event
     * thread.
     */
    private final static RequestProcessor RP = new RequestProcessor(AbstractDownloadFeature.class.getName(), 5);

    /**
     * Set from the window lookup in download() and replaced by the connect panel's background
     * task; both panels and the helper methods read it, so it stays null until download() runs.
     */
    private TabPanel<? extends ConfigDataModel> tabPanel;

    @Override
    public void download() {
        // Looked up on each call, so every wizard run starts from the panel that is current at
        // that moment; the lookup yields null when no TabPanel is registered.
        tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final WizardDescriptor wd = new WizardDescriptor(new DownloadToWizardIterator());
        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            // Properties read by the NetBeans wizard dialog: the side image here, and below
            // whether the help area is shown.
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }
        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        // A format with only {1} makes the dialog title the wizard title alone, without the
        // current panel name that {0} would insert.
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(Bundle.AbstractDownloadFeature_title());

        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // Document modality blocks only the owner's window hierarchy, not the whole application;
        // setVisible returns once the dialog is closed.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
    }

    /**
     * Subclasses get whichever tab panel is current, including one created by the wizard, because
     * the field is read on each call.
     */
    protected LookupModifiable getLookupModifiable() {
        return tabPanel;
    }

    private void showMessage(final String message, final String title, final int messageType) {
        OptionPane.showMessageDialog(tabPanel, message, title, messageType);
    }

    public TabPanel<? extends ConfigDataModel> getTabPanel() {
        return tabPanel;
    }

    /**
     * Model listing the configurations available for download.
     */
    protected abstract ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel();

    /**
     * Connection used by both steps; a null result fails the connect step with the connect-failed
     * message and makes the download step skip the download silently.
     */
    protected abstract ConnectionModel getModel();

    /**
     * The configuration as a model.
     */
    protected abstract T getConfigModel();

    /**
     * Additional method for validation after the configuration has been loaded.
     */
    protected abstract boolean validateImpl();

    /**
     * Clear the model after working, for example after canceling or finishing the download.
     */
    protected void clear() {
    }

    /**
     * Supplies the two panels in order, connect first, then configuration choice; instantiate adds
     * nothing and returns an empty set, since all work happens in the panels' validate methods.
     */
    private final class DownloadToWizardIterator extends ProgressInstantiatingWizardIterator {

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new ConnectDownloadWizardPanel());
            panels.add(new DownloadConfigurationWizardPanel());
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * As an AsynchronousValidatingPanel its validate runs outside the event thread, which is why
     * it may block on the network and on tabPanelTask.
     */
    private final class ConnectDownloadWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        private AbstractConnectPanel connectPanel;
        /**
         * Reset on every readSettings and set only at the end of a passing validate, so
         * storeSettings copies values only after this visit validated.
         */
        private boolean hasValidated = false;
        /**
         * -1 means no version has been read yet; storeSettings then leaves "fileversion" unset.
         */
        private int fileVersion = -1;
        /**
         * The task that creates the fresh tab panel. validate() waits for it before use.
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
            final PropertyFeature feature = WindowManager.getInstance().getLookup().lookup(PropertyFeature.class);
            // Each value is taken from the first source that has it: the PropertyFeature, then the
            // current.* system property that storeSettings writes after a successful run, then the
            // default.* property. Example: no feature value and no current.hostname gives
            // default.hostname.
            if (null != feature) {
                // try to get hostname from the property feature
                String hostname = (String) feature.getValue("hostname");
                if (hostname == null) {
                    hostname = System.getProperty("current.hostname");
                }
                connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));
                
                // try to get username from the property feature
                String username = (String) feature.getValue("username");
                if (username == null) {
                    username = System.getProperty("current.username");
                }
                connectPanel.setUserName(username != null ? username : System.getProperty("default.user"));
            } else {
                // try to get hostname from system properties
                String hostname = System.getProperty("current.hostname");
                connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));
                
                // try to get username from system properties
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
            // Queued on the event thread so focus is set after the panel is displayed; the tab
            // panel task is started from there as well.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    connectPanel.requestFocusOnFirstEmptyComponent();
                    // Posted on each visit to this panel, so going back and forward again creates
                    // yet another tab panel, whose model comes from getConfigModel.
                    tabPanelTask = RP.post(new TabPanelRunnable<ConfigDataModel>(ConfigDataModel.class) {

                        @Override
                        protected ConfigDataModel createModel() {
                            return getConfigModel();
                        }

                        @Override
                        public void run() {
                            tabPanel = createTabPanel("");
                        }
                    });
                }
            });
        }

        @Override
        public void validate() throws WizardValidationException {
            // The local input check comes first, so a bad form fails without waiting for the tab
            // panel or touching the network.
            if (!connectPanel.verifyInput()) {
                throw new WizardValidationException(connectPanel, "", "");
            }
            // Read into a local because the volatile field is written from another thread; waiting
            // ensures tabPanel refers to the new panel before it is used below.
            final RequestProcessor.Task task = tabPanelTask;
            if (task != null) {
                task.waitFinished();
            }
            final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ConnectDownloadWizardPanel_status_connecting());
            // The indeterminate status indicator shows while it sits in the tab panel's lookup;
            // the finally block removes it on success and on every exception.
            tabPanel.addLookupItem(componentProvider);
            try {
                final ConnectionModel model = getModel();
                if (model == null) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
                }
                // A connection left open by an earlier attempt is closed before connecting to the
                // entered host.
                if (model.isConnected()) {
                    model.closeConnection();
                }
                model.setConnection(connectPanel.getHostName());
                // Read right after connecting, before the user checks; if a check fails the value
                // remains, but hasValidated stays false so storeSettings ignores it.
                fileVersion = model.getConfigVersion();
                
                // check if user is a admin
                if (!model.isAdminUser(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_adminright_text(connectPanel.getUserName()));
                }

                if (!model.userExists(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
                }

                // check if user can logged in
                if (!model.login(connectPanel.getUrlName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_checkUserRights());
                }
            } catch (ConfigException ex) { 
                // Model exceptions become WizardValidationException so the wizard stays on this
                // panel and shows the matching message instead of moving on.
                if (ex.getError() == -12) { // -12 user does not exist
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
                } else {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
                }
            } catch (BusyException ex) {
                throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_busy());
            } finally {
                tabPanel.removeLookupItem(componentProvider);
            }
            // Reached only when every check above passed without throwing.
            hasValidated = true;
        }

        @Override
        public boolean isValid() {
            // Next stays enabled at all times; all checking happens in validate.
            return true;
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Values are stored only when moving forward after a passing validate; Back and other
            // options store nothing.
            if (hasValidated && WizardDescriptor.NEXT_OPTION.equals(data.getValue())) {
                // The download step reads this base URL and appends the chosen configuration name
                // to it.
                tabPanel.putValue("updowndurl", connectPanel.getUrlName());
                if (fileVersion != -1) {
                    tabPanel.putValue("fileversion", fileVersion);
                }
                // These become the current.* fallbacks that createComponent reads in later runs of
                // the wizard in the same JVM.
                System.setProperty("current.hostname", connectPanel.getHostName());
                System.setProperty("current.username", connectPanel.getUserName());
                tabPanel.putValue("hostname", connectPanel.getHostName());
                tabPanel.putValue("username", connectPanel.getUserName());
            } else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue()) || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
                // Cancelling or closing discards the subclass model and closes the tab panel,
                // including one just created by the background task.
                clear();
                WindowManager.getInstance().closeComponent(tabPanel);
            }
        }
        
        @Override
        public void prepareValidation() {
        }
    }

    /**
     * Second step: shows the configurations from getActivateConfigOnSwitchModel and, in validate,
     * logs in again, reads the selected file into the tab panel's model and renames the current
     * tab.
     */
    private final class DownloadConfigurationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        private JPanel mainPanel;
        private ExtTable table;
        /**
         * Passed as the directory argument to readServerFile alongside the host and path taken
         * from the URL.
         */
        private static final String CONFIG_PATH = "config/";
        private int selectedRow = -1;

        @Override
        public String getName() {
            return Bundle.DownloadConfigurationWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.setName(DownloadConfigurationWizardPanel.class.getCanonicalName());

            table = CommonTableUtility.createTable(getActivateConfigOnSwitchModel(), null);
            final AlternatingRowTableCellRenderer fileRenderer = new AlternatingRowTableCellRenderer();
            fileRenderer.setObjectTransformer(new FilenameTransformer());
            // The renderer only changes how column 0 is displayed; validate reads the raw cell
            // value as the configuration name.
            table.getColumnModel().getColumn(0).setCellRenderer(fileRenderer);

            JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
            mainPanel.add(pane, BorderLayout.CENTER);
            mainPanel.setPreferredSize(new Dimension(600, 290));

            return mainPanel;
        }

        @Override
        public void validate() throws WizardValidationException {
            // download the selected configuration
            String url = (String) tabPanel.getValue("updowndurl");
            selectedRow = table.getSelectedRow();
            // getSelectedRow gives -1 when nothing is selected; the row is a view index, matching
            // getValueAt, which also takes view coordinates.
            if (selectedRow < 0) {
                throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_notselected());
            }

            final ConnectionModel model = getModel();
            // With a null model nothing is downloaded, and validate returns without an error.
            if (model != null) {
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.DownloadConfigurationWizardPanel_downloadconfiguration());
                tabPanel.addLookupItem(componentProvider);
                try {
                    // check if user can logged in
                    if (!model.login(url)) {
                        throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_checkUserRights());
                    }
                    final String configName = (String) table.getValueAt(selectedRow, 0);
                    // Plain concatenation with no separator added: base B and name N give BN.
                    url = url + configName;
                    // The URL is parsed as FTP to split it into the host and the path that
                    // readServerFile needs; validateImpl then checks the loaded result.
                    final UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);

                    ((ConfigDataModel) tabPanel.getModel()).readServerFile(urlValidator.getHostname(), CONFIG_PATH, urlValidator.getPath(), true);
                    if (!validateImpl()) {
                        throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
                    }
                    // get current tab from WindowManager
                    final Component component = WindowManager.getInstance().getCurrentTabComponent();
                    if (component instanceof CloseableTab) {
                        final CloseableTab tab = CloseableTab.class.cast(component);
                        tab.setTitle(configName);
                        final int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                        JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
                        pane.setToolTipTextAt(index, configName);
                    }
                    // Confirmation is shown only when the read and validateImpl both succeeded.
                    showMessage(Bundle.DownloadConfigurationWizardPanel_download_message(), Bundle.DownloadConfigurationWizardPanel_download_title(), JOptionPane.INFORMATION_MESSAGE);
                } catch (ConfigException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
                } catch (BusyException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_busy());
                } finally {
                    // The status indicator is removed and clear() is called after every attempt,
                    // whether it succeeded or failed.
                    tabPanel.removeLookupItem(componentProvider);
                    clear();
                }
            }
        }

        @Override
        public boolean isValid() {
            // Finish stays enabled at all times; selection and download checks happen in validate.
            return true;
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            // The refresh runs on the default RequestProcessor, off the event thread; column
            // adjusting is switched on just long enough to fit the refreshed contents once.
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
            // Only cancel and close act here; the download itself already happened in validate.
            if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue()) || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
                clear();
                WindowManager.getInstance().closeComponent(tabPanel);
            }
        }
        
        @Override
        public void prepareValidation() {
        }
    }

}
