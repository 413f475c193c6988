/*
 * Supplies two panels for the "TaskPane.Control" group, both under the FULL_CONFIGURATION token: a
 * presets panel and an extended-switch panel. Each provider reads the TeraConfigDataModel and
 * UserRightsFeature from the context lookup. It builds its panel only when the model exists and
 * the rights allow it. Before building the panel, it registers the panel class with
 * ObjectToPanelProvider.PanelIdManager under a fixed id.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JPanel;

public interface ExtendedSwitchProvider {

    public static final class PresetsPanelProvider extends AbstractGroupableTokenPanelProvider {

        /**
         * Same value as ControlProvider.GROUP_ID_CONTROL, but kept as a separate copy.
         */
        private final static String GROUP_ID_CONTROL  = "TaskPane.Control";

        public PresetsPanelProvider() {
            super(Bundle.TaskPane_Control_SwitchMacros(), GROUP_ID_CONTROL, ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable context) {
            final TeraConfigDataModel model = context.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = context.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature grants access. Otherwise the user must be admin,
            // superuser or power user, so a rights object with none of the three yields null.
            if (null != model && (userRightsFeature == null || (userRightsFeature.isAdmin() || userRightsFeature.isSuperUser() || userRightsFeature.isPowerUser()))) {
                // Registration runs on every successful call, before the panel is constructed.
                ObjectToPanelProvider.PanelIdManager.put("PRESETS", JPanelPresets.class);
                return new JPanelPresets(context);
            }
            return null;
        }
    }

    public final static class ExtendedSwitchPanelProvider extends AbstractGroupableTokenPanelProvider {

        private final static String GROUP_ID_CONTROL  = "TaskPane.Control";

        public ExtendedSwitchPanelProvider() {
            super(Bundle.TaskPane_Control_ExtendedSwitch(), GROUP_ID_CONTROL, ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable context) {
            final TeraConfigDataModel model = context.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = context.getLookup().lookup(UserRightsFeature.class);
            // Same rights rule as the presets provider: an absent rights feature, or admin,
            // superuser or power user.
            if (null != model && (userRightsFeature == null || (userRightsFeature.isAdmin() || userRightsFeature.isSuperUser() || userRightsFeature.isPowerUser()))) {
                // Registered under "EXTENDED_SWITCH" before construction, on every successful
                // call.
                ObjectToPanelProvider.PanelIdManager.put("EXTENDED_SWITCH", JPanelExtendedSwitch.class);
                return new JPanelExtendedSwitch(context);
            }
            return null;
        }
    }
}
