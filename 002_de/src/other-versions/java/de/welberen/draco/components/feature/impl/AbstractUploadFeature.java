/*
 * Runs a two-step modal wizard that connects to a device, uploads the current configuration into a
 * file chosen from a table, and can then activate that file on the device. upload() finds the
 * TabPanel in the window lookup and keeps it in a field that both wizard panels and showMessage
 * read, so upload must run before any panel is built. The connect panel checks the input, the
 * user, the admin rights, the login and the config version, then stores the URL under "updowndurl"
 * on the tab panel. The configuration panel reads that URL back, appends the selected file name
 * and writes the server file. Subclasses supply the connection model, the file table model and the
 * activation step.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.feature.UploadFeature;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.FilenameTransformer;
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
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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

public abstract class AbstractUploadFeature implements UploadFeature {

    /**
     * Package-visible logger, used here to report a ConfigException thrown by activateConfig after
     * Finish.
     */
    static final Logger LOG = Logger.getLogger(AbstractUploadFeature.class.getName());
    /**
     * Set afresh on each upload() call; both panels read it for stored values, lookup items and
     * dialog parents.
     */
    private TabPanel<? extends ConfigDataModel> tabPanel;

    public AbstractUploadFeature() {
    }

    @Override
    public void upload(boolean showDialog) {
        tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        // The iterator builds the connect panel and the configuration panel, in that order; the
        // descriptor drives them.
        WizardDescriptor wd = new CustomWizardDescriptor(new UploadToWizardIterator());

        wd.setTitle(Bundle.AbstractUploadFeature_title());

        // show dialog
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // DOCUMENT_MODAL blocks input only to windows in the same document hierarchy as the
        // dialog, not to every application window.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
        dialog.toFront();
    }
    
    /**
     * Parents the message on the tab panel, so the dialog is placed relative to it.
     */
    private void showMessage(String message, String title, int messageType) {
        OptionPane.showMessageDialog(tabPanel, message, title, messageType);
    }    
    
    protected String getDeviceName() {
        return Bundle.AbstractUploadFeature_device_name();
    }
    
    /**
     * Built from getDeviceName(), so a subclass that overrides the device name also changes the
     * checkbox text.
     */
    protected String getActivateMessage() {
        return Bundle.AbstractUploadFeature_activate(getDeviceName());
    }
    
    /**
     * Serves as the table model for columns 0 to 4 of the configuration panel and supplies the
     * file name for a row index; it is refreshed each time that panel is entered.
     */
    protected abstract ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel();
    
    /**
     * Hook that does nothing by default; the panels call it on Cancel and after the Finish
     * handling has run.
     */
    protected void clear() {
    }
    
    /**
     * May return null: the connect panel then fails with a connect error, while the configuration
     * panel skips the upload without error.
     */
    protected abstract ConnectionModel getModel();

    /**
     * Aktiviert die übergebene Konfiguration im switch.
     * @param selectedRow 
     */
    protected abstract void activateConfig(int selectedRow) throws ConfigException;

    /**
     * Consulted only by the configuration panel, after a row is chosen and before login; returning
     * false blocks the upload with a not-allowed message.
     */
    protected boolean isValidConfiguration() {
        return true;
    }    
    
    /**
     * This class defines a wizard for uploading of a file to a connected switch.
     */
    private final class UploadToWizardIterator extends ProgressInstantiatingWizardIterator {

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // Order matters: the connect panel stores the URL that the configuration panel reads
            // in its validate().
            panels.add(new UploadConnectWizardPanel());
            panels.add(new UploadConfigurationWizardPanel());
        }

        /**
         * Does no work and returns an empty set; the upload happens in validate() and activation
         * in storeSettings() of the second panel.
         */
        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * As an AsynchronousValidatingPanel, its validate() runs off the event thread, so the
     * connection and login calls there do not freeze the dialog.
     */
    private final class UploadConnectWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {
        private AbstractConnectPanel connectPanel;
        /**
         * Set only when validate() finishes without an exception; storeSettings() saves the
         * connection values only when it is set.
         */
        private boolean hasValidated = false;
        
        /**
         * @return Returns the human presentable name of the panel.
         */
        @Override
        public String getName() {
            return Bundle.ConnectUploadWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            // Takes the first ConnectPanelProvider from the global lookup and uses the panel it
            // creates as this step's component.
            connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();
            connectPanel.setName(UploadConnectWizardPanel.class.getCanonicalName());

            // Each field falls back in order: value stored on the tab panel, then system property
            // current.*, then default.*. With no stored hostname and current.hostname unset,
            // default.hostname is shown.
            String hostname = (String) tabPanel.getValue("hostname", String.class);
            String username = (String) tabPanel.getValue("username", String.class);
            if (hostname == null) {
                hostname = System.getProperty("current.hostname");
            }
            if (username == null) {
                username = System.getProperty("current.user");
            }
            connectPanel.setHostName(hostname != null ? hostname : System.getProperty("default.hostname"));
            connectPanel.setUserName(username != null ? username : System.getProperty("default.user"));
            connectPanel.requestFocusOnFirstEmptyComponent();
            connectPanel.setPreferredSize(new Dimension(600, 290));
            
            return connectPanel;
        }

        @Override
        public void validate() throws WizardValidationException {
            // Fails with an empty message when verifyInput() rejects the input, before any
            // connection is tried.
            if (!connectPanel.verifyInput()) {
                throw new WizardValidationException(connectPanel, "", "");
            }
            
            // An indeterminate status bar item is shown while connecting; the finally block
            // removes it on success and on every failure.
            final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ConnectUploadWizardPanel_status_connecting());
            tabPanel.addLookupItem(componentProvider);
                
            try {
                final ConnectionModel model = getModel();
                if (model == null) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_connect_failed());
                }
                // An open connection is closed first, so setConnection always starts against the
                // host now entered.
                if (model.isConnected()) {
                    model.closeConnection();
                }

                model.setConnection(connectPanel.getHostName());
                // Checks run in order (user exists, user is admin, login on the URL), and the
                // first failure stops validation with its own message.
                if (!model.userExists(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_usernotexist_text());
                }
                if (!model.isAdminUser(connectPanel.getUserName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_adminright_text(connectPanel.getUserName()));
                }
                
                if (!model.login(connectPanel.getUrlName())) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_checkUserRights());
                }
                
                // The tab's configuration model is compared with the device; on a conflict
                // MessageVisitor may carry extra text for the user.
                ConfigDataModel configDataModel = (ConfigDataModel) tabPanel.getLookup().lookup(ConfigDataModel.class);
                MessageVisitor message = new MessageVisitor();
                if (!model.checkConfigVersion(connectPanel.getUrlName(), configDataModel, message)) {
                    // The extra dialog appears only when both message and title were filled in;
                    // the version-conflict error is thrown either way.
                    if ((message.getMessage() != null) && (message.getTitle() != null)) {
                        OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(), 
                                message.getMessage(), 
                                message.getTitle(), 
                                JOptionPane.INFORMATION_MESSAGE
                        );
                    }                    
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_fileversionconflict());
                }
                
            } catch (final ConfigException ex) {
                // Error code -12 gets the same user-does-not-exist message as the check above; any
                // other ConfigException code becomes a connect failure.
                if (ex.getError() == -12) {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_usernotexist_text());
                } else {
                    throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_connect_failed());
                }
            } catch (final BusyException ex) {
                throw new WizardValidationException(connectPanel, "", Bundle.ConnectUploadWizardPanel_busy(getDeviceName()));
            } finally{
                tabPanel.removeLookupItem(componentProvider);
            }
            hasValidated = true;
        }

        @Override
        public boolean isValid() {
            // Always true, so Next stays enabled; all checks happen in validate() when Next is
            // pressed.
            return true;
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            // Cleared on each entry, so values from an earlier pass are not stored again without a
            // new validation.
            hasValidated = false;
            
            SaveFeature saveFeature = (SaveFeature) tabPanel.getLookup().lookup(SaveFeature.class);
            if (saveFeature != null && saveFeature.hasChanged()) {
                // With unsaved changes, result 0 (YES_OPTION) saves first, 2 (CANCEL_OPTION)
                // returns at once without moving focus, and NO continues without saving.
                int result = OptionPane.showConfirmDialog(tabPanel, Bundle.ConnectUploadWizardPanel_save_text(), Bundle.ConnectUploadWizardPanel_save_title_text(), JOptionPane.YES_NO_CANCEL_OPTION);
                if (0 == result) {
                    saveFeature.save();
                } else if (2 == result) {
                    return;
                }
            }
            // Deferred to the event queue so focus is requested after the panel is shown.
            SwingUtilities.invokeLater(() -> connectPanel.requestFocusOnFirstEmptyComponent());
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Stores values only when the user pressed Next after a successful validation; the URL
            // is read back by the configuration panel and the hostname and user become the next
            // defaults.
            if (hasValidated && WizardDescriptor.NEXT_OPTION.equals(data.getValue())) {
                tabPanel.putValue("updowndurl", connectPanel.getUrlName());
                System.setProperty("current.hostname", connectPanel.getHostName());
                System.setProperty("current.user", connectPanel.getUserName());
                tabPanel.putValue("hostname", connectPanel.getHostName());
                tabPanel.putValue("username", connectPanel.getUserName());
            } else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())) {
                AbstractUploadFeature.this.clear();
            }
        }

        /**
         * Nothing has to be prepared on the event thread before the background validate().
         */
        public void prepareValidation() {
        }
    }

    private final class UploadConfigurationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {
        /**
         * Passed as the second argument to writeServerFile together with the host and path taken
         * from the URL.
         */
        private static final String CONFIG_PATH = "config/";
        
        private JCheckBox ckbActivate;
        private JPanel mainPanel;
        private ExtTable table;
        /**
         * -1 means no row selected; validate() rejects any negative value.
         */
        private int selectedRow = -1;
        private boolean hasValidated = false;
        /**
         * Guards against scheduling the Finish handling twice if storeSettings() is called more
         * than once after Finish; reset in readSettings().
         */
        private boolean ignore = false;

        /**
         * @return Returns the human presentable name of the panel.
         */
        @Override
        public String getName() {
            return  Bundle.UploadConfigurationWizardPanel_title();
        }

        @Override
        protected Component createComponent() {
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.setName(UploadConfigurationWizardPanel.class.getCanonicalName());

            // Builds one column per model index 0 to 4, so the model must provide at least five
            // columns.
            TableColumnModel columnModel = new DefaultTableColumnModel();
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 0));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 1));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 2));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 3));
            columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 4));
            table = CommonTableUtility.createTable(getActivateConfigOnSwitchModel(), columnModel);
            
            AlternatingRowTableCellRenderer fileRenderer = new AlternatingRowTableCellRenderer();
            fileRenderer.setObjectTransformer(new FilenameTransformer());
            // Column 0 shows the file name through FilenameTransformer, on alternating row colors.
            table.getColumnModel().getColumn(0).setCellRenderer(fileRenderer);
            JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
            mainPanel.add(pane, BorderLayout.CENTER);
            mainPanel.setPreferredSize(new Dimension(600, 290));
            ckbActivate = new JCheckBox(getActivateMessage());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            panel.add(ckbActivate);
            // Ticking the box asks for confirmation on the event queue; No or closing the dialog
            // unticks it. Unticking fires DESELECTED, which asks nothing.
            ckbActivate.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    SwingUtilities.invokeLater(() -> {
                        final int state = OptionPane.showConfirmDialog(
                                mainPanel,
                                Bundle.UploadConfigurationWizardPanel_upload_really_message(getDeviceName()),
                                Bundle.UploadConfigurationWizardPanel_upload_really_title(),
                                JOptionPane.YES_NO_OPTION
                        );
                        if (state == JOptionPane.NO_OPTION || state == JOptionPane.CLOSED_OPTION) {
                            ckbActivate.setSelected(false);
                        }
                    });
                }
            });
            mainPanel.add(panel, BorderLayout.SOUTH);

            return mainPanel;
        }

        @Override
        public void validate() throws WizardValidationException {
            // URL stored by the connect panel under "updowndurl" when Next was pressed.
            String url = (String) tabPanel.getValue("updowndurl");
            selectedRow = table.getSelectedRow();
            
            if (selectedRow < 0) {
                throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_notselected());
            }

            final ConnectionModel model = getModel();
            // With a null model no upload happens and hasValidated stays false, so Finish later
            // neither activates nor calls clear().
            if (model != null) {
                if (!isValidConfiguration()) {
                    throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_upload_not_allowed());
                }
                StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.UploadConfigurationWizardPanel_uploadconfiguration());
                tabPanel.addLookupItem(componentProvider);
                try {
                    
                    if (!model.login(url)) {
                        throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_checkUserRights());
                    }

                    // The selected row's file name is appended directly, with no separator added,
                    // so the stored URL must already end where a file name can follow.
                    url += getActivateConfigOnSwitchModel().getFileName(selectedRow);
                    ConfigDataModel configDataModel = (ConfigDataModel) tabPanel.getLookup().lookup(ConfigDataModel.class);
                    // The combined URL is parsed as FTP, and its hostname and path are handed to
                    // writeServerFile.
                    UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
                    configDataModel.writeServerFile(urlValidator.getHostname(), CONFIG_PATH, urlValidator.getPath());
                    // The success message is shown from validate(), before the wizard moves on.
                    showMessage(Bundle.UploadConfigurationWizardPanel_upload_message(), Bundle.UploadConfigurationWizardPanel_upload_title(), JOptionPane.INFORMATION_MESSAGE);
                } catch (final ConfigException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_upload_failed());
                } catch (final BusyException ex) {
                    throw new WizardValidationException(mainPanel, "", Bundle.UploadConfigurationWizardPanel_busy(getDeviceName()));
                }
                finally {
                    tabPanel.removeLookupItem(componentProvider);
                }
                // Reached only after a successful write; Finish activation depends on it.
                hasValidated = true;
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void readSettings(final WizardDescriptor data) {
            hasValidated = false;
            ignore = false;
            // Reloads the file list on a RequestProcessor thread, then enables column adjustment
            // just long enough for one adjustColumns() pass so later changes keep the widths.
            RequestProcessor.getDefault().post(() -> {
                getActivateConfigOnSwitchModel().refresh();
                table.setAdjustColumnsEnabled(true);
                table.adjustColumns();
                table.setAdjustColumnsEnabled(false);
            });
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Acts once, only on Finish after a successful upload.
            if (!ignore && hasValidated && WizardDescriptor.FINISH_OPTION.equals(data.getValue())) {
                ignore = true;
                // Runs after a 1000 ms delay on a background thread: activates the uploaded row
                // only if the checkbox is ticked and a row is set, logs a ConfigException as a
                // warning, then calls clear().
                RequestProcessor.getDefault().post(() -> {
                    if (ckbActivate.isSelected()) {
                        try {
                            if (selectedRow >= 0) {
                                activateConfig(selectedRow);
                            }
                        } catch (final ConfigException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                    }

                    clear();
                }, 1000);
            } else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue())) {
                AbstractUploadFeature.this.clear();
            }
        }

        /**
         * Nothing has to be prepared on the event thread before the background validate().
         */
        public void prepareValidation() {
        }
    }
}
