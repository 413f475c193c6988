/*
 * Sets up a Status task pane group and a provider for a matrix view panel that joins the group
 * through the shared group id. The provider builds the panel only when a TeraSwitchDataModel is
 * present in the lookup. Before constructing the panel, it registers the panel class under a fixed
 * id.
 */
package de.welberen.draco.tera.configurationtool.panels.status;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.tera.common.matrix.JPanelMatrixView;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JPanel;

public interface StatusProvider {
    public static final String GROUP_ID_STATUS = "TaskPane.Status";

    public final class TaskPane extends TaskPaneProvider.Abstract {
        public TaskPane() { 
           super(GROUP_ID_STATUS, Bundle.TaskPane_Status());
       } 

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // The pane is always shown expanded, regardless of the lookup passed in.
            return false;
        } 
   }
    
    public final class StatusModulePanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {
    
        public StatusModulePanelProvider() {
            super(Bundle.TaskPane_Status_Matrixview(), GROUP_ID_STATUS, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }
        
        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Without a switch data model there is nothing to show, so null is returned instead of
            // a panel and no id is registered.
            if (null == lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class)) {
                return null;
            }
            // Each successful call repeats this registration before creating a new panel instance.
            ObjectToPanelProvider.PanelIdManager.put("STATUS_MODULE_MATRIX_VIEW", JPanelMatrixView.class);
            return new JPanelMatrixView(lookupModifiable);
        }
    
        @Override
        public int getDefaultPosition() {
            // Evaluates to 3000, the same position the monitoring syslog provider uses.
            return 2000 + 1000;
        }
    }

}
