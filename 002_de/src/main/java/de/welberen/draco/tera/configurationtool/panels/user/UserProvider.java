/*
 * Builds the user-data panel for the configuration tool. The constructor passes the superclass a
 * label read from the bundle of DefinitionProvider, the "TaskPane.Definition" string and the
 * FULL_CONFIGURATION token. createPanel reads the config model and the user-rights feature from
 * the same lookup. It then wraps the lookup in a JPanelUserData, or returns null so that no panel
 * is shown.
 */
package de.welberen.draco.tera.configurationtool.panels.user;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.definition.DefinitionProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraFirmwareStatusDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

public interface UserProvider {

    public static final class UserDataPanelProvider extends AbstractGroupableTokenPanelProvider {

        public UserDataPanelProvider() {
            super(NbBundle.getMessage(DefinitionProvider.class, "TaskPane.Definition.User"), // NOI18N
                    "TaskPane.Definition", // NOI18N
                    ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing rights feature counts as allowed, so only a feature whose isAdmin is false
            // blocks the panel. A null model or a TeraFirmwareStatusDataModel also gives null.
            if ((null != model) && !(model instanceof TeraFirmwareStatusDataModel) && ((userRightsFeature == null) || (userRightsFeature.isAdmin()))) {
                return new JPanelUserData(lookupModifiable);
            } else {
                return null;
            }
        }

    }

}
