/*
 * Registers, through NetBeans @ServiceProvider, a System task pane and four configuration panels
 * that appear in it: system data, network, date and time, and display options. Each panel provider
 * looks up the multiviewer config model and the user-rights feature in the given lookup. It builds
 * its panel only when a model is present and the user is an admin or no rights feature is
 * installed; otherwise it returns null. The options panel also requires config version V0105 or
 * later.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import de.welberen.draco.multiviewer.tool.panels.configuration.network.JPanelNetwork;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface SystemProvider {

    /**
     * Group id shared by the task pane and all four panel providers, which is what puts the panels
     * under this pane.
     */
    public static final String GROUP_ID_SYSTEM = "TaskPane.System";

    @ServiceProvider(service = TaskPaneProvider.class)
    final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_SYSTEM, Bundle.SystemProvider_System());
        }

        @Override
        protected boolean isCollapsed(final LookupModifiable lookupModifiable) {
            // The System pane is never collapsed, whatever the lookup holds.
            return false;
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public final class SystemDataPanelProvider extends AbstractGroupableTokenPanelProvider {

        public SystemDataPanelProvider() {
            // Each provider passes its bundle title, the System group and the configuration token
            // to the superclass.
            super(Bundle.SystemProvider_System_Data(), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final MultiviewerConfigDataModel model = (lookupModifiable.getLookup()).lookup(MultiviewerConfigDataModel.class);
            final UserRightsFeature userRightsFeature = (lookupModifiable.getLookup()).lookup(UserRightsFeature.class);
            // The panel is built only with a model present, and then only if the rights feature is
            // absent or reports admin. For example, a model with a non-admin user gives null, and
            // a model with no rights feature gives the panel. The same check is repeated in the
            // three providers below.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                return new JPanelSystemData(lookupModifiable);
            }
            else {
                return null;
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public final class NetworkPanelProvider extends AbstractGroupableTokenPanelProvider {

        public NetworkPanelProvider() {
            super(Bundle.SystemProvider_System_Network(), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final MultiviewerConfigDataModel model = (lookupModifiable.getLookup()).lookup(MultiviewerConfigDataModel.class);
            final UserRightsFeature userRightsFeature = (lookupModifiable.getLookup()).lookup(UserRightsFeature.class);
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                return new JPanelNetwork(lookupModifiable);
            }
            else {
                return null;
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public final class DateAndTimePanelProvider extends AbstractGroupableTokenPanelProvider {

        public DateAndTimePanelProvider() {
            super(Bundle.SystemProvider_System_DateAndTime(), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final MultiviewerConfigDataModel model = (lookupModifiable.getLookup()).lookup(MultiviewerConfigDataModel.class);
            final UserRightsFeature userRightsFeature = (lookupModifiable.getLookup()).lookup(UserRightsFeature.class);
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                return new JPanelDateAndTime(lookupModifiable);
            }
            else {
                return null;
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public final class OptionsPanelProvider extends AbstractGroupableTokenPanelProvider {

        public OptionsPanelProvider() {
            super(Bundle.SystemProvider_System_Options(), GROUP_ID_SYSTEM, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final MultiviewerConfigDataModel model = (lookupModifiable.getLookup()).lookup(MultiviewerConfigDataModel.class);
            final UserRightsFeature userRightsFeature = (lookupModifiable.getLookup()).lookup(UserRightsFeature.class);
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                // Configs older than V0105 get no options panel. Inside the panel, the cursor
                // colour field has its own further check for V0106.
                if (model.getConfigMetaData().getVersion() >= Version.V0105) {
                    return new JPanelDisplayOptions(lookupModifiable);
                } else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
    }

}
