/*
 * Builds a save feature for lookups that carry a MajorConfigDataModel. getFeature creates a Save
 * bound to the model, registers it as a change listener on that model, and seeds its file name
 * from the FileName value of the lookup's PropertyFeature. SavePlugin later calls saveImpl, which
 * writes the model to that name.
 */
package de.welberen.draco.major.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.configurationtool.cookies.support.SavePlugin;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.io.IOException;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class SaveFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        final MajorConfigDataModel model = lookupModifiable.getLookup().lookup(MajorConfigDataModel.class);
        if (null == model) {
            return null;
        }
        final Save save = new Save(lookupModifiable, model);
        // This expects a PropertyFeature in the same lookup, and the name is set before the
        // instance is returned, so saveImpl never runs before a file name has been assigned.
        save.setFileName(lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("FileName", String.class));
        return save;
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

    private static final class Save extends SavePlugin {

        private final MajorConfigDataModel model;

        private Save(final LookupModifiable lookupModifiable, final MajorConfigDataModel model) {
            super(lookupModifiable);
            this.model = model;
            // Registering in the constructor means the model reports changes to this plugin from
            // the moment it exists.
            this.model.addChangedListener(this);
        }

        @Override
        protected void saveImpl() throws IOException {
            try {
                model.writeFile(getFileName());
            } catch (ConfigException ce) {
                CfgError.showError(getFileName(), ce);
            }
        }

    }

}
