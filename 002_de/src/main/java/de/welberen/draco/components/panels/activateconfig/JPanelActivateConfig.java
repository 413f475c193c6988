/*
 * Builds a task pane panel that shows a five-column table from the switch configuration model, a
 * header strip with the active configuration, and a button bar for activate, cancel and refresh.
 * Refresh runs ActivateConfigUpdater, which reloads the model and posts status bar messages.
 * Activate asks for confirmation, then calls an ActivateConfigFeature from the lookup on a new
 * thread. Both jobs turn activate and refresh off and cancel on while they work, then restore
 * them. Cancel sets the model's cancelled flag, which the updater reads and clears, and interrupts
 * the activation thread.
 */
package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

public class JPanelActivateConfig extends AbstractTaskPanePanel {
   
   /** The anchor name for the help ID. */
   private static final String ANCHOR_NAME = "10";
   
   /** The name of this panel. */
   public static final String NAME = "ACTIVATE_CONFIG";

   /**
    * Shared by the table, the header strip and both background jobs; it is destroyed in
    * removeNotify.
    */
   private final ActivateConfigOnSwitchModel model;

   private ActivateConfigButtonPanel btnPanel;
   /**
    * Added to the blocking TabPanel's lookup only while an activation runs; it answers false for
    * every provider class.
    */
   private final EnableDisablePlugin edp;
   /**
    * Holds the most recent activation thread, so cancel can interrupt it; it is not cleared when
    * that thread finishes on its own.
    */
   private Thread thread;
   private ExtTable table;

   /**
    * Set in initComponent and used for two things, rendering column 0 and building the
    * confirmation text, so the dialog names the file the same way the table shows it.
    */
   private FilenameTransformer filenameTransformer;

   public JPanelActivateConfig(final ActivateConfigOnSwitchModel model, final LookupModifiable lookupModifiable) {
      super(NAME, "JPanelActivateConfig.labelPanelTitle.text", lookupModifiable);
      setHelpID(ANCHOR_NAME);

      this.model = model;
      edp = new EnableDisablePlugin();
   }

   @Override
   protected void initComponent() {
      // Columns 0 to 4 follow model column order; columns 0, 1, 3 and 4 get equal min and max
      // widths, so they are fixed, while column 2 has only a minimum and preferred width and
      // absorbs any extra space.
      final TableColumnModel columnModel = new DefaultTableColumnModel();
      columnModel.addColumn(CommonTableUtility.createColumn(model, 0));
      columnModel.addColumn(CommonTableUtility.createColumn(model, 1));
      columnModel.addColumn(CommonTableUtility.createColumn(model, 2));
      columnModel.addColumn(CommonTableUtility.createColumn(model, 3));
      columnModel.addColumn(CommonTableUtility.createColumn(model, 4));

      table = CommonTableUtility.createTable(model, columnModel);
      table.getColumnModel().getColumn(0).setMinWidth(150);
      table.getColumnModel().getColumn(0).setMaxWidth(150);
      table.getColumnModel().getColumn(1).setMinWidth(200);
      table.getColumnModel().getColumn(1).setMaxWidth(200);
      table.getColumnModel().getColumn(2).setMinWidth(300);
      table.getColumnModel().getColumn(2).setPreferredWidth(300);
      table.getColumnModel().getColumn(3).setMinWidth(120);
      table.getColumnModel().getColumn(3).setMaxWidth(120);
      table.getColumnModel().getColumn(4).setMinWidth(100);
      table.getColumnModel().getColumn(4).setMaxWidth(100);

      final AlternatingRowTableCellRenderer fileRenderer = new AlternatingRowTableCellRenderer();
      // The assignment inside the call stores the transformer for performActivate, so it must
      // happen before any activate click can occur.
      fileRenderer.setObjectTransformer(filenameTransformer = new FilenameTransformer());
      table.getColumnModel().getColumn(0).setCellRenderer(fileRenderer);
      
      final JPanel mainPanel = new JPanel(new BorderLayout());
      
      mainPanel.add(new JPanelActiveConfig(model), BorderLayout.NORTH);

      final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
      pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("metroBorder2Enabled")));
      mainPanel.add(pane, BorderLayout.CENTER);
      setContentContainer(mainPanel);

      // btnPanel is assigned here, and reload and reloadOnShow do nothing until it is non-null.
      addBottomContent(btnPanel = new ActivateConfigButtonPanel(table) {
         @Override
         protected void performActivate(final int rowIDX, final int columnIDX, final ActionEvent ae) {
            // The feature is looked up on each click; if none is registered, the click is ignored
            // without a dialog.
            final ActivateConfigFeature acf = getLookupModifiable().getLookup().lookup(ActivateConfigFeature.class);
            if (null == acf) {
               return;
            }
            // The message is built from the row's column 0 value, passed through the same
            // transformer as the file column renderer.
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), acf.getMessage(filenameTransformer.transform(model.getValueAt(rowIDX, 0))), NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.activateconfig.message.title"), OptionPane.YES_NO_OPTION);
            
            if (OptionPane.YES_OPTION == state) {
               final LockingRunnable runnable = new LockingRunnable<TabPanel>(getLookupModifiable().getLookup().lookup(TabPanel.class), LockingRunnable.DispatchMode.OFF_EDT) {

                  @Override
                  public boolean isSynchronized() {
                     return false;
                  }

                  @Override
                  protected void runImpl() {
                     // The buttons are locked and edp is published before the remote call, and the
                     // finally block undoes both even when activate throws.
                     setAllowActivate(false);
                     setAllowCancel(true);
                     setAllowRefresh(false);
                     getBlockingComponent().replaceLookupItem(edp);
                     reevaluate();
                     try {
                        if (null!= acf) {
                           acf.activate(rowIDX, model.getIpAddress(rowIDX), model.getVersion(rowIDX));
                           // refresh(true) reloads the table after activation; the success message
                           // is reached only if activate and refresh both return without an
                           // exception.
                           model.refresh(true);
                        }
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfigSuccessful.text"), getLookupModifiable()));
                     } catch (ConfigException ce) {
                        // ConfigException shows an error dialog and BusyException shows the busy
                        // dialog; any other exception still runs the finally block and then leaves
                        // runImpl.
                        ConfigErrorOptionPane.showError("", ce);
                     } catch (BusyException ce) {
                        BusyDialog.showDialog();
                     } finally {
                        getBlockingComponent().removeLookupItem(edp);
                        // Activate is re-enabled according to isActivateAllowed, which here
                        // returns true.
                        setAllowActivate(isActivateAllowed());
                        setAllowCancel(false);
                        setAllowRefresh(true);
                        reevaluate();
                     }
                  }
               };
               // A fresh thread is made for each confirmed activation and overwrites the field, so
               // cancel only reaches the latest one.
               thread = new Thread(runnable);
               thread.start();
            }
         }
         
         @Override
         protected void performCancel() {
            // The flag is set on the model, so a running refresh can see it; the interrupt only
            // affects an activation thread.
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
            // run is called directly rather than on a new Thread; where runImpl executes is left
            // to LockingRunnable with DispatchMode.OFF_EDT.
            new ActivateConfigUpdater(JPanelActivateConfig.this, this).run();
         }
      });

      // A SwitchDataModel must be in the lookup here, since the result is used without a null
      // check.
      final SwitchDataModel switchDataModel = getLookupModifiable().getLookup().lookup(SwitchDataModel.class);
      switchDataModel.addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
         @Override
         public void propertyChange(final PropertyChangeEvent pce) {
            // Only a new value equal to Boolean.TRUE enables refresh; false or null disables it.
            btnPanel.getRefreshButton().setEnabled(Boolean.TRUE.equals(pce.getNewValue()));
         }
      
      });
      // The listener reacts only to later changes, so the current IO state is applied once here.
      btnPanel.getRefreshButton().setEnabled(switchDataModel.isIOCapable());
      
      addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), btnPanel.getRefreshButton()).init(this));

      // Triggers the first load now that btnPanel exists.
      reload();
   }

   /**
    * Decides whether activate is re-enabled after an activation or a successful refresh.
    */
   public boolean isActivateAllowed() {
      return true;
   }   
   
   private ActivateConfigOnSwitchModel getModel() {
      return model;
   }

   @Override
   public void reload() {
      // reload may be called before initComponent, when no button panel exists yet; doClick routes
      // the reload through the refresh button's action.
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
      // The model is destroyed whenever the panel leaves its container hierarchy.
      this.model.destroy();
   }

   private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

      @Override
      public boolean isEnabled(final Class providerClass) {
         return false;
      }
      
   }
   
   /**
    * Refreshes the model while locking the button panel passed in as the blocking component; the
    * panel reference is kept so the runnable can reach its lookup and model.
    */
   private final class ActivateConfigUpdater extends LockingRunnable<ActivateConfigButtonPanel> {
      private final JPanelActivateConfig panelActivateConfig;
      
      ActivateConfigUpdater(final JPanelActivateConfig panelActivateConfig, final ActivateConfigButtonPanel buttonPanel) {
         super(buttonPanel, LockingRunnable.DispatchMode.OFF_EDT);
         this.panelActivateConfig = panelActivateConfig;
      }

      @Override
      protected void runImpl() {
         // An indeterminate status entry stays in the lookup for the length of the refresh and is
         // removed right after it.
         final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.loadingConfiguration.text"));
         panelActivateConfig.getLookupModifiable().addLookupItem(componentProvider);
         getBlockingComponent().setAllowActivate(false);
         getBlockingComponent().setAllowCancel(true);
         getBlockingComponent().setAllowRefresh(false);
         getBlockingComponent().reevaluate();
         
         // pass the current hostname on for the up-/download handling
         PropertyFeature propertyFeature = panelActivateConfig.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
         final String hostname = propertyFeature.getValue("hostname", String.class);
         // The copy is made before the model refresh, so the value is in place while the refresh
         // runs.
         propertyFeature.putValue("updownhostname", hostname);
         panelActivateConfig.getModel().refresh();
         panelActivateConfig.getLookupModifiable().removeLookupItem(componentProvider);
         // The cancelled flag is checked only after refresh returns. On cancel, it shows the
         // cancelled message and clears the flag so the next refresh starts clean, and activate
         // stays disabled. Otherwise activate is restored.
         if (panelActivateConfig.getModel().hasCancelled()) {
            panelActivateConfig.getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.loadingConfigurationCancelled.text"), panelActivateConfig.getLookupModifiable()));
            panelActivateConfig.getModel().setCancelled(false);
         } else {
            panelActivateConfig.getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.loadingConfigurationSuccessful.text"), panelActivateConfig.getLookupModifiable()));
            getBlockingComponent().setAllowActivate(isActivateAllowed());

         }
         // Cancel off and refresh on are applied in both branches.
         getBlockingComponent().setAllowCancel(false);
         getBlockingComponent().setAllowRefresh(true);
         getBlockingComponent().reevaluate();
      }
   }
   
   
}
