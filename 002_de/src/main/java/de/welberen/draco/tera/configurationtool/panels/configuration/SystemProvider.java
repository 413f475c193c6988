/*
 * Registers the System task pane group and the panel providers that fill it, each found through
 * the NetBeans lookup by its @ServiceProvider annotation. Every provider uses GROUP_ID_SYSTEM and
 * a title from the bundle keys declared above. Each createPanel reads the model and the
 * UserRightsFeature from the given lookup, then returns null to leave its panel out or a new panel
 * otherwise. A missing UserRightsFeature places no restriction; only a present feature that
 * reports non-admin blocks a panel. The two IP providers also need the switch model, pass a
 * version gate, use the SWITCH_FULL_CONFIGURATION token, and register their panel class under an
 * id before creating it.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.JPanelMatrixGrid;
import de.welberen.draco.tera.configurationtool.panels.configuration.network.JPanelNetwork;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.ip.extender.JPanelIpExtender;
import de.welberen.draco.tera.ip.gateway.JPanelIpIoBoard;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@NbBundle.Messages({"TaskPane.System=System",
    "TaskPane.System.Data=Systemd@ten",
    "TaskPane.System.Access=Zugriffsrechte",
    "TaskPane.System.Switch=Schaltervoreinstellungen",
    "TaskPane.System.Network=Netzwerkeinstellungen",
    "TaskPane.System.IpExtender=KVM-Extender",
    "TaskPane.System.MatrixGrid=MatrixGrid",
    "TaskPane.System.DateAndTime=Datum und Zeit",
    "TaskPane.System.IpGateway=IP-Gateways"})
public interface SystemProvider {

    // Serves both as the group id that links the task pane to its providers and as the bundle key
    // for the group title.
    public static final String GROUP_ID_SYSTEM = "TaskPane.System";

    @ServiceProvider(service = TaskPaneProvider.class)
    final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_SYSTEM, NbBundle.getMessage(SystemProvider.class, "TaskPane.System"));
        }

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            return false;
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class SystemDataPanelProvider extends AbstractGroupableTokenPanelProvider {

        public SystemDataPanelProvider() {
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.Data"), GROUP_ID_SYSTEM, ConfigurationToolToken.SYSTEM_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // null == model is tested first, so a missing model is never dereferenced; the admin
            // test only applies when a rights feature is present.
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // Unlike the access, switch and matrix grid providers, this panel is also offered when
            // the metadata reports an SNMP version.
            if (null == model || ((userRightsFeature != null) && !userRightsFeature.isAdmin())) {
                return null;
            } else {
                return new JPanelSystemData(lookupModifiable);
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class AccessPanelProvider extends AbstractGroupableTokenPanelProvider {

        public AccessPanelProvider() {
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.Access"), GROUP_ID_SYSTEM, ConfigurationToolToken.SYSTEM_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // Also hidden when the config metadata reports an SNMP version; the short-circuit
            // order keeps getConfigMetaData from being called on a null model.
            if (null == model || ((userRightsFeature != null) && !userRightsFeature.isAdmin()) || model.getConfigMetaData().isSnmpVersion()) {
                return null;
            } else {
                return new JPanelAccess(lookupModifiable);
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class SwitchPanelProvider extends AbstractGroupableTokenPanelProvider {

        public SwitchPanelProvider() {
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.Switch"), GROUP_ID_SYSTEM, ConfigurationToolToken.SYSTEM_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // Same gate as the access panel; when it passes, the panel is the JPanelSwitch from
            // this package.
            if (null == model || ((userRightsFeature != null) && !userRightsFeature.isAdmin()) || model.getConfigMetaData().isSnmpVersion()) {
                return null;
            } else {
                return new JPanelSwitch(lookupModifiable);
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class NetworkPanelProvider extends AbstractGroupableTokenPanelProvider {

        public NetworkPanelProvider() {
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.Network"), GROUP_ID_SYSTEM, ConfigurationToolToken.SYSTEM_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // As with the system data panel, no SNMP check applies here.
            if (null == model || ((userRightsFeature != null) && !userRightsFeature.isAdmin())) {
                return null;
            } else {
                return new JPanelNetwork(lookupModifiable);
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class DateAndTimePanelProvider extends AbstractGroupableTokenPanelProvider {

        public DateAndTimePanelProvider() {
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.DateAndTime"), GROUP_ID_SYSTEM, ConfigurationToolToken.SYSTEM_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // Same gate as the network panel: a model must exist and a present rights feature must
            // report admin.
            if (null == model || ((userRightsFeature != null) && !userRightsFeature.isAdmin())) {
                return null;
            } else {
                return new JPanelDateAndTime(lookupModifiable);
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class IpIoBoardProvider extends AbstractGroupableTokenPanelProvider {

        public IpIoBoardProvider() {
            // Tied to SWITCH_FULL_CONFIGURATION instead of SYSTEM_CONFIGURATION, unlike the
            // providers above.
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.IpGateway"), GROUP_ID_SYSTEM, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Needs a TeraSwitchDataModel, not just a TeraConfigDataModel, so a lookup that holds
            // only a config model leaves this panel out.
            final TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // Hidden for SNMP versions, for any version below V0401 and for exactly V0500. Because
            // && binds tighter than ||, the last line forms one term that blocks only a present
            // non-admin feature.
            if (null == model || model.getConfigMetaData().isSnmpVersion()
                    || model.getConfigMetaData().getVersion() < Version.V0401
                    || model.getConfigMetaData().getVersion() == Version.V0500
                    || (userRightsFeature != null) && !userRightsFeature.isAdmin()) {
                return null;
            } else {
                // Maps the id GATEWAY_IOBOARD to the panel class each time a panel is built,
                // before the instance is created.
                ObjectToPanelProvider.PanelIdManager.put("GATEWAY_IOBOARD", JPanelIpIoBoard.class);
                return new JPanelIpIoBoard(lookupModifiable);
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class IpExtenderProvider extends AbstractGroupableTokenPanelProvider {

        public IpExtenderProvider() {
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.IpExtender"), GROUP_ID_SYSTEM, ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Same model type, version and rights gate as the IP gateway provider.
            final TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            if (null == model || model.getConfigMetaData().isSnmpVersion()
                    || model.getConfigMetaData().getVersion() < Version.V0401
                    || model.getConfigMetaData().getVersion() == Version.V0500
                    || (userRightsFeature != null) && !userRightsFeature.isAdmin()) {
                return null;
            } else {
                // Registers under JPanelIpExtender.NAME instead of a literal id, again before the
                // panel is created.
                ObjectToPanelProvider.PanelIdManager.put(JPanelIpExtender.NAME, JPanelIpExtender.class);
                return new JPanelIpExtender(lookupModifiable);
            }
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    final class MatrixGridPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MatrixGridPanelProvider() {
            super(NbBundle.getMessage(SystemProvider.class, "TaskPane.System.MatrixGrid"), GROUP_ID_SYSTEM, ConfigurationToolToken.SYSTEM_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // The same three conditions as the access and switch providers, with the SNMP test
            // placed before the rights test.
            if (null == model || model.getConfigMetaData().isSnmpVersion() || ((userRightsFeature != null) && !userRightsFeature.isAdmin())) {
                return null;
            } else {
                return new JPanelMatrixGrid(lookupModifiable);
            }
        }
    }
}
