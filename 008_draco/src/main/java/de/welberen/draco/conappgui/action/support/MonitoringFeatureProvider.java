/*
 * Registers a service provider that ties the MONITORING token to a MonitoringFeature. Each request
 * gets a new, empty marker object, so the only thing a holder learns is that monitoring mode is
 * present.
 */
package de.welberen.draco.conappgui.action.support;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.conappgui.DracoConAppToken;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class MonitoringFeatureProvider implements FeatureProvider, TokenProvider {

    // our feature instance
    private static final class MonitoringPlugin implements MonitoringFeature {}

    /**
     * The given lookup is not used, because the marker carries no state.
     */
    @Override
    public Object getFeature(LookupModifiable lm) {
        return new MonitoringPlugin();
    }

    @Override
    public Token getToken() {
        return DracoConAppToken.MONITORING;
    }

}
