/*
 * Registers three panel providers for the control task-pane group through the NetBeans
 * ServiceProvider annotation, each tied to the FULL_CONFIGURATION token. Each createPanel reads
 * the model and UserRightsFeature from the given lookup and returns null when its checks fail. A
 * missing UserRightsFeature passes the rights check. Otherwise the extended switch panel needs an
 * admin, super or power user, presets need admin or super, and the web control designer needs
 * admin plus a TeraSwitchDataModel that supports web control.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.JPanelExtendedSwitch;
import de.welberen.draco.tera.configurationtool.panels.control.presets.JPanelPresets;
import de.welberen.draco.tera.control.web.JPanelWebControlDesigner;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import javax.swing.JPanel;

import org.openide.util.lookup.ServiceProvider;

/**
 * Serves only as a namespace for the nested provider classes and declares no methods of its own.
 */
public interface ExtendedSwitchProvider {

    @ServiceProvider(service = PanelProvider.class)
    final class ExtendedSwitchPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ExtendedSwitchPanelProvider() {
            super(Bundle.TaskPane_Control_ExtendedSwitch(), "TaskPane.Control", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // Example: with a model present and a user who is only a power user, this panel is
            // built, while PresetsPanelProvider returns null for that same user.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser() || userRightsFeature.isPowerUser())) {
                // Registers the EXTENDED_SWITCH id before building the panel so that
                // ObjectToPanelProvider can map it to JPanelExtendedSwitch. The registration
                // repeats on every successful createPanel call.
                ObjectToPanelProvider.PanelIdManager.put("EXTENDED_SWITCH", JPanelExtendedSwitch.class);
                return new JPanelExtendedSwitch(lookupModifiable);
            }
            // Returning null means no panel is offered for this lookup.
            return null;
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    final class PresetsPanelProvider extends AbstractGroupableTokenPanelProvider {

        public PresetsPanelProvider() {
            super(Bundle.TaskPane_Control_SwitchPresets(), "TaskPane.Control", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser())) {
                // Performs the same registration, here for the PRESETS id.
                ObjectToPanelProvider.PanelIdManager.put("PRESETS", JPanelPresets.class);
                return new JPanelPresets(lookupModifiable);
            }
            return null;
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    final class TeraSwitchPanelProvider extends AbstractGroupableTokenPanelProvider {

        public TeraSwitchPanelProvider() {
            super(Bundle.TaskPane_Control_TeraSwitch(), "TaskPane.Control", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            // Looks up TeraSwitchDataModel directly, so a plain TeraConfigDataModel in the lookup
            // gives null and no panel; this provider registers no panel id.
            final TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin()) && Utilities.isWebCtlSupported(model, false, false)) {
                return new JPanelWebControlDesigner(lookupModifiable);
            }
            return null;
        }
    }
}
