/*
 * Registers a service provider that builds one SavePlugin per request for the SESSION token. It
 * seeds the plugin's file name from the lookup's properties, so an already named session can be
 * saved without a file chooser.
 */
package de.welberen.draco.conappgui.action.support;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.conappgui.DracoConAppToken;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class SaveFeatureProvider implements FeatureProvider, TokenProvider {

    public SaveFeatureProvider() {
    }
    
    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // our feature instance
        final SavePlugin savePlugin = new SavePlugin(lookupModifiable);
        // This needs a PropertyFeature in the lookup. If the FileName value is null or empty, the
        // plugin prompts for a path on its first save.
        savePlugin.setFileName(lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("FileName", String.class));
        return savePlugin;
    }
    
    @Override
    public Token getToken() {
        return DracoConAppToken.SESSION;
    }
}
