/*
 * Runs a two-step wizard that connects to a KVM system and downloads one of its stored
 * configurations into a tab panel. download() opens the wizard. The connect step creates the tab
 * panel on a background task, then opens the connection, checks admin rights, checks that the user
 * exists, logs in, and stores the host and file version in that panel. The download step lists the
 * configurations, reads the selected file from that host into the panel's model and retitles the
 * current tab. Both steps share the tabPanel field, and subclasses supply the models and the final
 * check.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.DownloadFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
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
import org.openide.util.NbBundle.Messages;
import org.openide.util.RequestProcessor;

@Messages({
  "AbstractDownloadFeature.title=Download Configuration"
})
public abstract class AbstractDownloadFeature<T extends ConfigDataModel> implements DownloadFeature {

  // Shared processor for the tab-panel creation tasks, running at most five tasks at once.
  private static final RequestProcessor RP = new RequestProcessor(AbstractDownloadFeature.class.getName(), 5);
  
  // First set from the window lookup in download(), then replaced by the panel that the connect
  // step's background task creates. Both wizard steps and the subclass hooks read it.
  private TabPanel<? extends ConfigDataModel> tabPanel;
  
  @Override
  public void download() {
    // This lookup result is only a starting value; ConnectDownloadWizardPanel.readSettings later
    // replaces it with a newly created panel.
    tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
    WizardDescriptor wd = new CustomWizardDescriptor(new DownloadToWizardIterator());
    wd.setTitle(Bundle.AbstractDownloadFeature_title());
    Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
    // Document-modal, so the dialog blocks input to its owning window while it is shown.
    dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
    dialog.setVisible(true);
  }

  // Exposes the current tab panel as a modifiable lookup, so subclasses can add or remove items on
  // the panel the wizard works on.
  protected LookupModifiable getLookupModifiable() {
    return tabPanel;
  }
  
  private void showMessage(Component comp, String text, String title, int messageType) {
    OptionPane.showMessageDialog(comp, text, title, messageType);
  }
  
  
  // The connect step comes first because the download step reads the host name that the connect
  // step stores.
  private final class DownloadToWizardIterator extends ProgressInstantiatingWizardIterator {

    @Override
    protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
      panels.add(new ConnectDownloadWizardPanel());
      panels.add(new DownloadConfigurationWizardPanel());
    }

    /**
     * All the work happens in the panels' validate methods, so finishing the wizard creates no
     * objects.
     */
    @Override
    public Set instantiate(ProgressHandle handle) throws IOException {
      return Collections.EMPTY_SET;
    }
  }

  // First wizard step. It collects host, user and password, connects and logs in during validate,
  // and passes the results to the tab panel in storeSettings.
  @Messages({
    "ConnectDownloadWizardPanel.title=Connect",
    "ConnectDownloadWizardPanel.status.connecting=Connecting...",
    "ConnectDownloadWizardPanel.connect.failed=<html>A connection to the given KVM-Systems could not be established.<br><br>Please provide the hostname with an optional port (ex: hostname:8105)",
    "ConnectDownloadWizardPanel.adminright.text=<html>To retrieve a configuration from the KVM-System, the user <b>{0}</b> needs to have administration rights.",
    "ConnectDownloadWizardPanel.usernotexist.text=<html>The user that has been used to login on the KVM-System is unknown.<br>Please check again.</html>",
    "ConnectDownloadWizardPanel.busy=KVM switch is busy!<br /><br />A correct transfer of a file to a Kx-Matrix is possible when Firmware 2.3.0 or higher is installed.",
    "ConnectDownloadWizardPanel.checkUserRights=Insufficient user rights!",
  })
  private final class ConnectDownloadWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {
    private AbstractConnectPanel connectPanel;
    // True only after validate has passed every check; storeSettings copies data to the tab panel
    // only then.
    private boolean hasValidated = false;
    // Config version read from the device; -1 means none was read, and storeSettings then leaves
    // "fileversion" unset.
    private int fileVersion = -1;
    // Volatile because readSettings assigns it from the event queue while validate may read it
    // from another thread.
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
        // Each value falls back in order: the feature's stored value, then the "current." system
        // property, then the "default." one. For example, no stored host and no current.hostname
        // gives default.hostname.
        String hn = (String)feature.getValue("hostname");
        if (hn == null) {
          hn = System.getProperty("current.hostname");
        }
        connectPanel.setHostName((hn == null)? System.getProperty("default.hostname") : hn);

        String un = (String) feature.getValue("username");
        if ( un == null){
          un = System.getProperty("current.username");
        }
        connectPanel.setUserName((un == null) ? System.getProperty("default.user") : un );
      }
      else {
        // Without a property feature, only the two system properties are consulted.
        String hn = System.getProperty("current.hostname");
        connectPanel.setHostName((hn == null)? System.getProperty("default.hostname") : hn);
        String un = System.getProperty("current.username");
        connectPanel.setUserName((un == null) ? System.getProperty("default.user") : un );
      }

      connectPanel.requestFocusOnFirstEmptyComponent();
      connectPanel.setPreferredSize(new Dimension(600, 290));
      return connectPanel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
      // Reset on every entry to this step, so going back and pressing Next again forces a new
      // validate before anything is stored.
      hasValidated = false;
      // Deferred to the event queue so focus reaches the field after the panel is shown; the
      // tab-panel task is posted from there.
      SwingUtilities.invokeLater(() -> {
        connectPanel.requestFocusOnFirstEmptyComponent();
        // Creates the tab panel off the event thread, backed by the subclass's getConfigModel().
        // The result overwrites the tabPanel field that validate and storeSettings then use.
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
      });
    }

    @Override
    public void validate() throws WizardValidationException {
      if (!connectPanel.verifyInput()) {
        throw new WizardValidationException(connectPanel, "", "");
      }
      // Copied to a local before the null check because the field can be reassigned by
      // readSettings. Waiting ensures tabPanel is the newly created panel before its lookup is
      // used.
      final RequestProcessor.Task task = tabPanelTask;
      if (task != null) {
        task.waitFinished();
      }
      
      // An indeterminate status-bar indicator is shown through the tab panel's lookup while the
      // checks run; the finally block removes it on every path.
      StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ConnectDownloadWizardPanel_status_connecting());
      tabPanel.addLookupItem(componentProvider);
      try {
        ConnectionModel cfgModel = getModel();
        if(cfgModel == null) {
          throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
        }
        // A connection left open by an earlier attempt is closed before connecting to the entered
        // host.
        if (cfgModel.isConnected()) {
          cfgModel.closeConnection();
        }
        cfgModel.setConnection(connectPanel.getHostName());
        setConfigUrl(cfgModel, connectPanel.getActiveConfigUrlName());
        // Read right after connecting, before any user check, so fileVersion can hold a value even
        // when a later check fails; hasValidated then stays false, so it is not stored.
        fileVersion = cfgModel.getConfigVersion();
        cfgModel.updateEncoding();
        // The checks run in this order: admin rights, user existence, login. The first failure
        // ends validation with its own message.
        if (!cfgModel.isAdminUser(connectPanel.getUserName())) {
          throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_adminright_text(connectPanel.getUserName()));
        }
        
        if (!cfgModel.userExists(connectPanel.getUserName())) {
          throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
        }

        int autSingleUser = cfgModel.login(connectPanel.getUserName(), connectPanel.getPwd());

        // login must return a positive value; zero or a negative value is reported as insufficient
        // user rights.
        if (autSingleUser <= 0) {
          throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_checkUserRights());
        }

      }
      catch (ConfigException ex) {
        // Error code -12 is reported with the unknown-user message; every other ConfigException
        // becomes the generic connection failure.
        if (ex.getError() == -12) {
          throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_usernotexist_text());
        }
        throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_connect_failed());
      }
      catch (BusyException ex) {
        throw new WizardValidationException(connectPanel, "", Bundle.ConnectDownloadWizardPanel_busy());
      }
      finally {
        tabPanel.removeLookupItem(componentProvider);
      }
      
      // Reached only when no check threw.
      hasValidated = true;
    }

    @Override
    public boolean isValid() {
      // Always true, so Next is never disabled here; all checking happens in validate.
      return true;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
      // Data moves to the tab panel only when validate succeeded and the wizard is going on with
      // Next. "updownhostname" is what the download step reads to know which host to fetch from.
      if (hasValidated && WizardDescriptor.NEXT_OPTION.equals(data.getValue())){
        tabPanel.putValue("updownhostname", connectPanel.getHostName());
        if ( fileVersion != -1){
          tabPanel.putValue("fileversion", fileVersion);
        }
      System.setProperty("current.hostname", connectPanel.getHostName());
      System.setProperty("current.user", connectPanel.getUserName());
      tabPanel.putValue("hostname", connectPanel.getHostName());
      tabPanel.putValue("username", connectPanel.getUserName());
      }
      else if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue()) || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
        // On cancel or close, the subclass state is cleared and the tab panel created for this
        // wizard is closed.
        clear();
        WindowManager.getInstance().closeComponent(tabPanel);
      }
    }

    // Empty: nothing needs preparing before validate runs.
    @Override
    public void prepareValidation() {
    }

  }

  // Second wizard step. It shows the device's configurations in a table and, during validate,
  // reads the selected one into the tab panel's model.
  @Messages({
    "DownloadConfigurationWizardPanel.title=Download",
    "DownloadConfigurationWizardPanel.notselected=Download failed. Please select a configuration.",
    "DownloadConfigurationWizardPanel.download.title=Download",
    "DownloadConfigurationWizardPanel.download.message=The selected configuration has been downloaded successfully.",
    "DownloadConfigurationWizardPanel.download.failed=Download failed.",
    "DownloadConfigurationWizardPanel.downloadconfiguration=Download configuration..."
  })
  private final class DownloadConfigurationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

    // Directory passed to readServerFile for every download.
    private static final String CONFIG_PATH = "config/";

    private JPanel mainPanel;
    private ExtTable table;
    // Row that was selected when validate last ran; -1 before any selection.
    private int selectedRow = -1;

    @Override
    public String getName() {
      return Bundle.DownloadConfigurationWizardPanel_title();
    }

    @Override
    protected Component createComponent() {
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setName(DownloadConfigurationWizardPanel.class.getCanonicalName());
      
      // Five columns, indices 0 to 4 of the configuration model. The first column shows file names
      // through FilenameTransformer.
      TableColumnModel columnModel = new DefaultTableColumnModel();
      columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 0));
      columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 1));
      columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 2));
      columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 3));
      columnModel.addColumn(CommonTableUtility.createColumn(getActivateConfigOnSwitchModel(), 4));

      table = CommonTableUtility.createTable(getActivateConfigOnSwitchModel(), columnModel);
      AlternatingRowTableCellRenderer fileRenderer = new AlternatingRowTableCellRenderer();
      fileRenderer.setObjectTransformer(new FilenameTransformer());
      table.getColumnModel().getColumn(0).setCellRenderer(fileRenderer);

      JScrollPane pane =  CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);

      mainPanel.add(pane, BorderLayout.CENTER );

      mainPanel.setPreferredSize(new Dimension(600, 290));
      return mainPanel;
    }

    @Override
    public void validate() throws WizardValidationException {
      // Host stored by the connect step's storeSettings under "updownhostname".
      final String hostname = (String)tabPanel.getValue("updownhostname");
      selectedRow = table.getSelectedRow();
      // getSelectedRow returns -1 when nothing is selected, which fails with the "please select"
      // message.
      if (selectedRow < 0) {
        throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_notselected());
      }
      
      ConnectionModel cfgModel = getModel();
      if (cfgModel != null) {
        StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.DownloadConfigurationWizardPanel_downloadconfiguration());
        tabPanel.addLookupItem(componentProvider);
        try {
          // File name of the selected row; for example, row 2 gives the model's third file. It
          // becomes the tab title and tooltip after a successful read.
          String configName = getActivateConfigOnSwitchModel().getFileName(selectedRow);
          // Registers a listener for the model's unsupported-firmware event before reading, so it
          // is in place if the read raises that event.
          tabPanel.getModel().addPropertyChangeListener("ConfigDataModel.UnsupportedFirmware", new FirmwareUnsupportedListener(tabPanel.getModel()));
          // Reads the file from the "config/" directory of the stored host into the tab panel's
          // model; a ConfigException ends in the download-failed message.
          tabPanel.getModel().readServerFile(hostname, CONFIG_PATH, configName, true);
          // The subclass decides whether the loaded data is acceptable; false fails the step with
          // the same message as a read error.
          if (!validateImpl()) {
            throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
          }
          // Only a CloseableTab is retitled; the tooltip goes on the main tabbed pane at the
          // current tab's index.
          Component component = WindowManager.getInstance().getCurrentTabComponent();
          if (component instanceof CloseableTab){
            CloseableTab tab = CloseableTab.class.cast(component);
            tab.setTitle(configName);
            int index = WindowManager.getInstance().getCurrentTabComponentIndex();
            JTabbedPane tabbedPane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
            tabbedPane.setToolTipTextAt(index, configName);
          }
          showMessage(mainPanel, Bundle.DownloadConfigurationWizardPanel_download_message(),  Bundle.DownloadConfigurationWizardPanel_download_title(), JOptionPane.INFORMATION_MESSAGE);
        }
        catch (ConfigException ex) {
          throw new WizardValidationException(mainPanel, "", Bundle.DownloadConfigurationWizardPanel_download_failed());
        }
        finally {
          // clear() runs after success and failure alike, after the status indicator is removed.
          tabPanel.removeLookupItem(componentProvider);
          clear();
        }
      }
    }


    @Override
    public boolean isValid() {
      // Next and Finish stay disabled until the configuration list has at least one row.
      return table.getModel().getRowCount() > 0;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
      
      // Refreshes the list off the event thread. Column auto-adjusting is switched on only for
      // this one adjustColumns call and then switched off again.
      RequestProcessor.getDefault().post(() -> {
        getActivateConfigOnSwitchModel().refresh();
        table.setAdjustColumnsEnabled(true);
        table.adjustColumns();
        table.setAdjustColumnsEnabled(false);
      });
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
      // Same cancel handling as the connect step: clear, then close the tab panel.
      if (WizardDescriptor.CANCEL_OPTION.equals(data.getValue()) || WizardDescriptor.CLOSED_OPTION.equals(data.getValue())) {
        clear();
        WindowManager.getInstance().closeComponent(tabPanel);
      }
    }

    @Override
    public void prepareValidation() {
    }

  }

  // Panel the wizard currently works on; null before download() runs.
  public TabPanel<? extends ConfigDataModel> getTabPanel() {
    return tabPanel;
  }
  
  // Supplies the table rows and the file name for each row.
  protected abstract ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel();
  
  // Connection used by both steps; a null result fails the connect step and makes the download
  // step read nothing.
  protected abstract ConnectionModel getModel();

  /**
   * Called after the connection is set and before the user checks, with the FTP URL (login
   * included) of the active configuration on the device. It does nothing by default; a model that
   * reads its user table from that file takes the URL here.
   */
  protected void setConfigUrl(final ConnectionModel model, final String activeConfigUrl) {
  }
  
  // Model backing the tab panel created in the connect step.
  protected abstract T getConfigModel();

  // Final check after a configuration has been read; false reports the download as failed.
  protected abstract boolean validateImpl();

  // Hook called on cancel or close and after each download attempt; empty by default.
  protected void clear() {
  }
  
}
