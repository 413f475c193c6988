/*
 * Registers two services through NetBeans lookup annotations: the CPU ports panel and the CPU task
 * pane. Both pass GROUP_ID_CPU to their superclasses. The panel is built only when the lookup
 * holds a MajorConfigDataModel. The pane is created for administrators or when no rights feature
 * is present, and it starts collapsed when a MajorSwitchDataModel is loaded.
 */
package de.welberen.draco.major.configurationtool.panels.cpu;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * Serves only as a namespace for the group id and the two nested registered classes.
 */
public interface CpuProvider {

    String GROUP_ID_CPU = "TaskPane.CPU";

    @ServiceProvider(service = PanelProvider.class)
    final class CpuPortsPanelProvider extends AbstractGroupableTokenPanelProvider {

        public CpuPortsPanelProvider() {
            super(
                    NbBundle.getMessage(CpuProvider.class, "TaskPane.CPU.Ports"),
                    GROUP_ID_CPU,
                    ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookup) {
            if (null == lookup.getLookup().lookup(MajorConfigDataModel.class)) {
                return null;
            }
            return new JPanelCPUPorts(lookup);
        }

    }

    @ServiceProvider(service = TaskPaneProvider.class)
    final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_CPU, NbBundle.getMessage(CpuProvider.class, GROUP_ID_CPU));
        }

        @Override
        public de.welberen.draco.components.panel.TaskPane createTaskPane(final LookupModifiable lookup) {
            final UserRightsFeature userRightsFeature = lookup.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts as full access.
            if (null == userRightsFeature || userRightsFeature.isAdmin()) {
                return super.createTaskPane(lookup);
            }
            return null;
        }

        @Override
        protected boolean isCollapsed(LookupModifiable lookup) {
            return null != lookup.getLookup().lookup(MajorSwitchDataModel.class);
        }

    }

}
