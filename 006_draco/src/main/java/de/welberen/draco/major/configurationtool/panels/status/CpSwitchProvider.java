/*
 * Registers, through NetBeans @ServiceProvider, one task pane group and two panels that join it: a
 * CON-port view and a CPU-port view. Each of the three factory methods returns null when no
 * MajorSwitchDataModel is in the given lookup. The task pane is further limited to power users and
 * administrators.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface CpSwitchProvider {

    /**
     * Serves both as the group ID the two panels join and as the bundle key of the task pane
     * title.
     */
    public static final String GROUP_ID_CP_SWITCH = "TaskPane.CPSwitch";

    /**
     * Registered for discovery through the lookup under TaskPaneProvider.
     */
    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_CP_SWITCH, NbBundle.getMessage(CpSwitchProvider.class, GROUP_ID_CP_SWITCH));
        }

        @Override
        public de.welberen.draco.components.panel.TaskPane createTaskPane(final LookupModifiable lookupModifiable) {

            final MajorSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);
            // No data model means no pane; the caller gets null.
            if (null == switchDataModel) {
                return null;
            }

            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts as no rights; either the power-user or the admin
            // flag is enough.
            if (userRightsFeature != null && (userRightsFeature.isPowerUser() || userRightsFeature.isAdmin())) {
                return super.createTaskPane(lookupModifiable);
            } else {
                return null;
            }
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class ConPortsPanelProvider extends AbstractGroupableTokenPanelProvider {

        //<editor-fold defaultstate="collapsed" desc=" constructor ">
        public ConPortsPanelProvider() {
            // Labelled from the bundle, placed in the CP switch group and tied to the
            // SWITCH_CONFIGURATION token.
            super(NbBundle.getMessage(CpSwitchProvider.class, "TaskPane.CPSwitch.CONPorts"), GROUP_ID_CP_SWITCH, ConfigurationToolToken.SWITCH_CONFIGURATION);
        }

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc=" Overrides ">
        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Null when the lookup has no switch data model, the same check the task pane makes.
            if (null == lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }

            return new JPanelCpSwitchConPorts(lookupModifiable);
        }

        //</editor-fold>
    }

    /**
     * Same setup as the CON-port provider, but its panel shows the CPU-port view.
     */
    @ServiceProvider(service = PanelProvider.class)
    public static final class CpuPortsPanelProvider extends AbstractGroupableTokenPanelProvider {

        //<editor-fold defaultstate="collapsed" desc=" constructor ">
        public CpuPortsPanelProvider() {
            super(NbBundle.getMessage(CpSwitchProvider.class, "TaskPane.CPSwitch.CPUPorts"), GROUP_ID_CP_SWITCH, ConfigurationToolToken.SWITCH_CONFIGURATION);
        }

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc=" Overrides ">
        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {

            if (null == lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }

            return new JPanelCpSwitchCpuPorts(lookupModifiable);
        }

        //</editor-fold>
    }

}
