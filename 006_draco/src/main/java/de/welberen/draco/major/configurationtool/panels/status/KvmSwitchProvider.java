/*
 * Registers the KVM switch screen through two services that share the group id below.
 * ConPortsPanelProvider creates the KVM CON-port panel within that group. TaskPane builds the task
 * pane for the group. Both return null when the lookup holds no MajorSwitchDataModel, and the task
 * pane is also withheld from users who are neither power users nor admins.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface KvmSwitchProvider {

    /**
     * This string serves both as the group id and as the bundle key for the task pane title.
     */
    static final String GROUP_ID_KVM_SWITCH = "TaskPane.KvmSwitch";

    @ServiceProvider(service = PanelProvider.class)
    final static class ConPortsPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {
        public ConPortsPanelProvider() {
            super(NbBundle.getMessage(KvmSwitchProvider.class, "TaskPane.KvmSwitch.CONPorts"), GROUP_ID_KVM_SWITCH, ConfigurationToolToken.SWITCH_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookup) {
            // Returns null rather than a panel when the lookup has no MajorSwitchDataModel, since
            // the panel reads all its names and types through that model.
            if (null == lookup.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }

            return new JPanelKvmSwitchConPorts(lookup);
        }

        @Override
        public int getDefaultPosition() {
            return 800;
        }
    }

    @ServiceProvider(service = TaskPaneProvider.class)
    final static class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            // GROUP_ID_KVM_SWITCH is used both as the pane's id and as the key for its title in
            // the message bundle.
            super(GROUP_ID_KVM_SWITCH, NbBundle.getMessage(KvmSwitchProvider.class, GROUP_ID_KVM_SWITCH));
        }

        @Override
        public de.welberen.draco.components.panel.TaskPane createTaskPane(LookupModifiable lookup) {
            MajorSwitchDataModel model = lookup.getLookup().lookup(MajorSwitchDataModel.class);
            if (null == model) {
                return null;
            }

            UserRightsFeature userRightsFeature = lookup.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts the same as a user without rights, so the pane is
            // shown only when the feature is present and reports a power user or an admin.
            if (userRightsFeature != null && (userRightsFeature.isPowerUser() || userRightsFeature.isAdmin())) {
                return super.createTaskPane(lookup);
            } else {
                return null;
            }
        }
    }
}
