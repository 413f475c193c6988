/*
 * Runs a two-step wizard that uploads a configuration to a device. The first panel logs in with
 * the entered host, user and password and checks the configuration's version. The second writes
 * the configuration to the device file chosen in a table and, on Finish, may activate it in the
 * background. The panels pass host, user, password and URL to each other through the tab panel
 * taken from the window manager's lookup. Subclasses supply the connection model, the table model
 * of device files and the activation step. Every message box holds the dialog queue's lock while
 * it is shown.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.feature.UploadFeature;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectPanelProvider;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

@NbBundle.Messages({
    "AbstractUploadFeature.device.name=switch",
    "# {0} - device name",
    "AbstractUploadFeature.activate=Activate the configuration on the {0}",
    "# {0} - device name",
    "ConnectUploadWizardPanel.busy=The {0} is busy. Please try again later.",
    "# {0} - device name",
    "UploadConfigurationWizardPanel.busy=The {0} is busy. Please try again later.",
    "# {0} - device name",
    "UploadConfigurationWizardPanel.upload.really.message=The {0} restarts with the activated configuration. Do you really want to activate it?"
})
public abstract class AbstractUploadFeature implements UploadFeature {

    // Used only to log a failed activation at WARNING level, since that step runs in the
    // background after Finish with no dialog to report to.
    static final Logger LOG = Logger.getLogger(AbstractUploadFeature.class.getName());

    // Taken once from the window manager's lookup at construction. It parents the message boxes,
    // carries the status-bar items and stores the values the first panel hands to the second,
    // under keys such as hostname, username, pwd and url.
    private final TabPanel<?> tabPanel;

    // Directory on the device that the default writeConfiguration passes to writeServerFile, ahead
    // of the file name from the selected table row.
    private static final String CONFIG_PATH = "config/";

    // May be null; getConfigDataModel then falls back to the tab panel's lookup on every call.
    private ConfigDataModel configDataModel;

    // A null model makes the feature upload whatever ConfigDataModel the tab panel holds when the
    // wizard checks and writes.
    public AbstractUploadFeature(final ConfigDataModel model) {
        this.configDataModel = model;
        tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
    }

    /**
     * The configuration to upload is then the ConfigDataModel in the tab panel's lookup.
     */
    public AbstractUploadFeature() {
        this(null);
    }

    // The fallback is looked up on each call, so the version check and the write each use the
    // model the tab panel holds at that moment.
    private ConfigDataModel getConfigDataModel() {
        return configDataModel != null ? configDataModel : tabPanel.getLookup().lookup(ConfigDataModel.class);
    }

    @Override
    public void upload(boolean showDialog) {
        // Builds the wizard from the two panels of UploadToWizardIterator; the product logo is put
        // on the side image only when the look and feel defines it.
        WizardDescriptor wd = new WizardDescriptor(new UploadToWizardIterator());
        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon)); // NOI18N
        }
        // Turns off the wizard's help pane.
        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE); // NOI18N
        wd.setTitleFormat(new MessageFormat("{1}")); // NOI18N
        wd.setTitle(Bundle.AbstractUploadFeature_title());
        // The dialog is only made visible and brought to front; the upload itself happens inside
        // the panels' validate and storeSettings, not here.
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon"))); // NOI18N
        dialog.setVisible(true);
        dialog.toFront();
    }

    // The lock is held for as long as the message box is open, so other code that takes the dialog
    // queue's lock waits until the user closes it; the finally block releases it even if showing
    // fails.
    private void showMessage(final String message, final String title, final int messageType) {
        Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            JOptionPane.showMessageDialog(tabPanel, message, title, messageType);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The name of the device kind that the messages of the wizard speak of.
     */
    protected String getDeviceName() {
        return Bundle.AbstractUploadFeature_device_name();
    }

    // Label of the activation checkbox, built from getDeviceName so a subclass that renames the
    // device changes this text too.
    protected String getActivateMessage() {
        return Bundle.AbstractUploadFeature_activate(getDeviceName());
    }

    // Hook with no default action; it runs when either panel is left with Cancel and after the
    // activation step that follows Finish.
    protected void clear() {
    }

    /**
     * Called after the connection is set and before the user checks, with the FTP URL (login
     * included) of the active configuration on the device. It does nothing by default; a model
     * that reads its user table from that file takes the URL here.
     */
    protected void setConfigUrl(final ConnectionModel model, final String activeConfigUrl) {
    }

    /**
     * Writes the configuration to the chosen file of the device. url is the FTP URL with login and
     * the name shown in column 0 of the table; by default the file named by the table model is
     * written to the device's configuration directory over its own file transfer.
     */
    protected void writeConfiguration(final ConfigDataModel model, final String url, final int selectedRow) throws ConfigException {
        // The host is the hostname value the connect panel stored on Next, and the file name comes
        // from the table model for the chosen row.
        model.writeServerFile((String) tabPanel.getValue("hostname"), CONFIG_PATH, getActivateConfigOnSwitchModel().getFileName(selectedRow));
    }

    // methods that have to be overridden
    protected abstract ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel();

    // Fetched anew in each validate; a null result fails the connect step with the
    // connection-failed message, while the upload step then skips writing entirely.
    protected abstract ConnectionModel getModel();

    // Called off the event thread after Finish, only when the checkbox is ticked; a
    // ConfigException is logged, not shown.
    protected abstract void activateConfig(int selectedRow) throws ConfigException;

    // Supplies the connect panel, then the upload panel, in that order; instantiate returns an
    // empty set because the upload and activation are already done by the panels.
    private final class UploadToWizardIterator extends ProgressInstantiatingWizardIterator {

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new UploadConnectWizardPanel());
            panels.add(new UploadConfigurationWizardPanel());
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            return Collections.EMPTY_SET;
        }
    }

    // First step. As an asynchronous validating panel, its validate runs in a background thread
    // once Next is pressed, so the device calls do not block the event thread while the status-bar
    // indicator shows.
    private final class UploadConnectWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        private AbstractConnectPanel connectPanel;

        /**
         * Set only when validate finishes without an exception, and cleared each time the panel is
         * shown, so storeSettings saves the entered values only after a successful check.
         */
        private boolean hasValidated = false;

        @Override
        public String getName() {
            return Bundle.ConnectUploadWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            // Each field is prefilled from the tab panel's value, else the current.* system
            // property, else the default.* one. For example, with no hostname in the tab panel, a
            // current.hostname set by an earlier successful Next is used.
            connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();
            String hostname = tabPanel.getValue("hostname", String.class);
            String username = tabPanel.getValue("username", String.class);
            if (hostname == null) {
                hostname = System.getProperty("current.hostname");
            }
            if (username == null) {
                username = System.getProperty("current.user");
            }
            connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));
            connectPanel.setUserName(username != null ? username : System.getProperty("default.user"));
            connectPanel.requestFocusOnFirstEmptyComponent();
            return connectPanel;
        }

        @Override
        public void validate() throws WizardValidationException {
            // Invalid input blocks Next with an empty message.
            if (!connectPanel.verifyInput()) {
                throw new WizardValidationException(connectPanel, "", "");
            }

            //Configuration connectivity
            final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ConnectUploadWizardPanel_status_connecting());
            tabPanel.addLookupItem(componentProvider);
            try {
                ConnectionModel connectionModel = getModel();
                if (connectionModel == null) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_connect_failed());
                } else {
                    // An open connection is closed first so setConnection starts over with the
                    // host now entered, even if it is the same one.
                    if (connectionModel.isConnected()) {
                        connectionModel.closeConnection();
                    }
                    connectionModel.setConnection(connectPanel.getHostName());
                    setConfigUrl(connectionModel, connectPanel.getActiveConfigUrlName());
                    // Checks run in this order and the first failure stops validation: the user
                    // exists, the user is an admin, the login gives the user rights, and the
                    // configuration version fits the configuration to upload.
                    if (!connectionModel.userExists(connectPanel.getUserName())) {
                        throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_usernotexist_text());
                    }
                    if (!connectionModel.isAdminUser(connectPanel.getUserName())) {
                        throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_adminright_text(connectPanel.getUserName()));
                    }
                    // Only a positive result counts as a successful login; zero and negative
                    // values both fail with the user-rights message.
                    if (connectionModel.login(connectPanel.getUserName(), connectPanel.getPwd()) <= 0) {
                        throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_checkUserRights());
                    }
                    final MessageVisitor message = new MessageVisitor();
                    if (!connectionModel.checkConfigVersion(connectPanel.getUrlName(), getConfigDataModel(), message)) {
                        // The device's own reason is shown first when it gave both text and title.
                        if (message.getMessage() != null && message.getTitle() != null) {
                            showMessage(message.getMessage(), message.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        }
                        throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_fileversionconflict());
                    }
                }
            } catch (ConfigException ex) {
                // Error code -12 gets the same text as the missing-user check; any other
                // ConfigException, whichever check raised it, is reported as a failed connection.
                if (ex.getError() == -12) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_usernotexist_text());
                } else {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_connect_failed());
                }
            } catch (BusyException ex) {
                // BusyException gets its own message, naming the device from getDeviceName.
                throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_busy(getDeviceName()));
            } finally {
                tabPanel.removeLookupItem(componentProvider);
            }
            hasValidated = true;
        }

        @Override
        public boolean isValid() {
            // Always true, so Next is never disabled; every check happens in validate instead.
            return true;
        }

        @Override
        public void prepareValidation() {
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            // When the panel is shown again after Back, it needs a fresh validate before its
            // values are stored.
            hasValidated = false;
            SaveFeature saveFeature = tabPanel.getLookup().lookup(SaveFeature.class);
            // With unsaved changes the user is asked first. Yes saves, No goes on, and Cancel
            // returns at once, leaving the panel shown but skipping the focus request. Closing the
            // box gives CLOSED_OPTION, which goes on as with No.
            if (saveFeature != null && saveFeature.hasChanged()) {
                int option = JOptionPane.NO_OPTION;
                Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    option = JOptionPane.showConfirmDialog(tabPanel,
                            Bundle.ConnectUploadWizardPanel_save_text(),
                            Bundle.ConnectUploadWizardPanel_save_title_text(), JOptionPane.YES_NO_CANCEL_OPTION);
                } finally {
                    lock.unlock();
                }
                if (JOptionPane.YES_OPTION == option) {
                    saveFeature.save();
                } else if (JOptionPane.CANCEL_OPTION == option) {
                    return;
                }
            }
            // Deferred so the focus request runs after the panel is on screen.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    connectPanel.requestFocusOnFirstEmptyComponent();
                }
            });
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Values are stored only on Next after a successful validate; Back stores nothing. The
            // system properties outlive the wizard and prefill the hostname the next time the
            // connect panel is built.
            if (hasValidated && WizardDescriptor.NEXT_OPTION.equals(data.getValue())) {
                tabPanel.putValue("hostname", connectPanel.getHostName());
                tabPanel.putValue("username", connectPanel.getUserName());
                tabPanel.putValue("pwd", connectPanel.getPwd());
                tabPanel.putValue("url", connectPanel.getUrlName());
                // The table of the next panel lists the configurations of this host.
                tabPanel.putValue("updownhostname", connectPanel.getHostName());

                System.setProperty("current.hostname", connectPanel.getHostName());
                System.setProperty("current.username", connectPanel.getUserName());
            } else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())) {
                clear();
            }
        }

    }

    // Second step: lists the device's configuration files, writes the configuration to the chosen
    // one in validate and, on Finish, may activate it.
    private final class UploadConfigurationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        private javax.swing.JCheckBox ckbActivate;
        private javax.swing.JPanel mainPanel;
        private ExtTable table;
        /**
         * Row chosen at the last validate, -1 until then; the activation task reads it later,
         * after the wizard has moved on.
         */
        private int selectedRow = -1;
        /**
         * Cleared each time the panel is shown and set only after a successful write, so Finish
         * activates nothing unless this write went through.
         */
        private boolean hasValidated = false;
        /**
         * Guards storeSettings so the activation task is posted at most once per showing of the
         * panel.
         */
        private boolean ignore = false;

        @Override
        public String getName() {
            return Bundle.UploadConfigurationWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            mainPanel = new javax.swing.JPanel(new BorderLayout());
            table = CommonTableUtility.createTable(getActivateConfigOnSwitchModel(), null);
            final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
            mainPanel.add(pane, BorderLayout.CENTER);
            mainPanel.setPreferredSize(new Dimension(500, 290));
            ckbActivate = new JCheckBox(getActivateMessage());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            panel.add(ckbActivate);
            // Ticking the box asks for confirmation, and No or closing the box unticks it again.
            // Unticking raises no dialog; the programmatic unticking fires this listener with
            // DESELECTED, which does nothing.
            ckbActivate.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // The dialog is deferred with invokeLater so it opens after the click
                        // event has been handled.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                int state = JOptionPane.YES_OPTION;
                                Lock lock = DialogQueue.getInstance().getLock();
                                lock.lock();
                                try {
                                    state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                            Bundle.UploadConfigurationWizardPanel_upload_really_message(getDeviceName()),
                                            Bundle.UploadConfigurationWizardPanel_upload_really_title(), JOptionPane.YES_NO_OPTION);
                                } finally {
                                    lock.unlock();
                                }
                                if (state == JOptionPane.NO_OPTION || state == JOptionPane.CLOSED_OPTION) {
                                    ckbActivate.setSelected(false);
                                }

                            }
                        });
                    }
                }
            });
            mainPanel.add(panel, BorderLayout.SOUTH);
            return mainPanel;
        }

        @Override
        public void validate() throws WizardValidationException {
            String url = (String) tabPanel.getValue("url");
            // The selected row is read first, so an empty selection fails before any device call.
            selectedRow = table.getSelectedRow();
            if (selectedRow < 0) {
                throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_notselected());
            }
            ConnectionModel connectionModel = getModel();
            // With no connection model the method returns normally without writing, and
            // hasValidated stays false, so Finish will not activate.
            if (connectionModel != null) {
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.UploadConfigurationWizardPanel_uploadconfiguration());
                tabPanel.addLookupItem(componentProvider);
                try {
                    // Logs in again with the user and password stored by the connect panel.
                    if (connectionModel.login((String) tabPanel.getValue("username"), (String) tabPanel.getValue("pwd")) > 0) {
                        // The last path segment of the stored URL is replaced by the name in
                        // column 0 of the chosen row. For example, dir/sub/active.cfg with row
                        // name new.cfg gives dir/sub/new.cfg. A URL without a slash keeps only the
                        // row name.
                        url = url.substring(0, url.lastIndexOf("/") + 1);
                        url += table.getValueAt(selectedRow, 0);
                        writeConfiguration(getConfigDataModel(), url, selectedRow);
                        // The success box appears while still inside validate, before the wizard
                        // moves on.
                        showMessage(Bundle.UploadConfigurationWizardPanel_upload_message(), Bundle.UploadConfigurationWizardPanel_upload_title(), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_checkUserRights());
                    }
                } catch (ConfigException ex) {
                    // Any ConfigException in the block, from the login or the write, maps to the
                    // same upload-failed message.
                    throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_upload_failed());
                } catch (BusyException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_busy(getDeviceName()));
                } finally {
                    tabPanel.removeLookupItem(componentProvider);
                }
                hasValidated = true;
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void prepareValidation() {
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            hasValidated = false;
            ignore = false;
            // The model is refreshed on a RequestProcessor thread so the device listing does not
            // block the event thread. The columns are fitted once to the new content, and
            // auto-adjusting is then switched off again.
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
            // Runs only on Finish after a successful upload; clear() follows the activation.
            if (!ignore && hasValidated && WizardDescriptor.FINISH_OPTION.equals(data.getValue())) {
                ignore = true; // run the activation only once
                // Posted with a delay of 1000 ms on a RequestProcessor thread; the checkbox and
                // selectedRow are read when the task runs, not when Finish is pressed.
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        if (ckbActivate.isSelected()) {
                            try {
                                if (selectedRow >= 0) {
                                    activateConfig(selectedRow);
                                }
                            } catch (ConfigException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                        }
                        // clear runs whether the activation was skipped, done or failed.
                        clear();
                    }
                }, 1000);
            } else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())) {
                // Cancel clears; any other button, such as Back, leaves the state as it is.
                clear();
            }
        }

    }

}
