/*
 * Shows the IP I/O board definition as an overview table plus a detail view, which the
 * AbstractDefinitionPanel base builds through createOverview and createDetail. While visible, the
 * panel registers itself in the shared lookup and withdraws on hiding. createOverview stores the
 * table model and the overview in fields that later calls use. updateImpl reloads module data from
 * a TeraSwitchDataModel and then refreshes the table, and removeNotify destroys the overview.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class JPanelIpIoBoard extends AbstractDefinitionPanel<IpModuleConfigData> {

   private final static System.Logger LOG = System.getLogger(JPanelIpIoBoard.class.getName());
   
   public final static String NAME = "GATEWAY_IOBOARD";

   /**
    * Kept so removeNotify can destroy it, then set to null so a repeated removeNotify does
    * nothing.
    */
   private DefaultDefinitionOverview overview;
   private IpIoBoardTableModel ipIoBoardTableModel;

   public JPanelIpIoBoard(LookupModifiable lookupModifiable) {
      super(NAME, "Gateway.IoBoard.Title", lookupModifiable);

      addComponentListener(new ComponentAdapter() {
         @Override
         public void componentShown(ComponentEvent e) {
            getLookupModifiable().replaceLookupItem(JPanelIpIoBoard.this);
         }

         @Override
         public void componentHidden(ComponentEvent e) {
            getLookupModifiable().removeLookupItem(JPanelIpIoBoard.this);
         }
      });
   }

   @Override
   protected ObjectView<IpModuleConfigData> createDetail(final AbstractTaskPanePanel panel) {
      return new IpIoBoardAssignment(getLookupModifiable(), getModel(), getObjectReference(), panel);
   }

   @Override
   protected ObjectView<IpModuleConfigData> createOverview() {
      ipIoBoardTableModel = new IpIoBoardTableModel(getLookupModifiable());
      overview = new IpIoBoardDefaultDefinitionOverview(getLookupModifiable(), getObjectReference(), ipIoBoardTableModel);
      overview.setEditModeTitle(Bundle.JPanelIpIoBoard_applycancelvalidator_message_title());
      overview.setEditModeMessage(Bundle.JPanelIpIoBoard_applycancelvalidator_message());
      return overview;
   }

   @Override
   public void removeNotify() {
      super.removeNotify();
      if (overview != null) {
         overview.destroy();
         overview = null;
      }
   }

   @Override
   protected void updateImpl() {
      if (getModel() instanceof TeraSwitchDataModel) {
         // Modules are reloaded before the IP I/O module data, and the table is notified only
         // after both succeed. A ConfigException shows an error dialog and a BusyException only
         // logs; in both cases the table keeps its old rows. This needs createOverview to have run
         // first, because ipIoBoardTableModel is only assigned there.
         try {
            ((TeraSwitchDataModel) getModel()).getSwitchModuleData().reloadModules();
            ((TeraSwitchDataModel) getModel()).reloadIpIoModuleData();
            ipIoBoardTableModel.fireTableDataChanged();
         } catch (ConfigException ex) {
            ConfigErrorOptionPane.showError("Config", ex);
         } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
         }
      }
   }
}
