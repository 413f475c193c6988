package de.welberen.draco.common.feature;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;

/**
 * A feature provider can be put into the global lookup to provide feature
 * instances for specific lookups. It is then queried to get the feature
 * instances.
 */
public interface FeatureProvider {

    /**
     * Provides the feature instance for a given lookup.
     *
     * @param lookup the lookup, must not be null
     * @return the feature instance for the provided lookup or null, needs care
     * to return an instance only if the lookup supports it
     */
    public Object getFeature(LookupModifiable lookup);

    /**
     * Utility class to easily access the features of the registered feature providers.
     */
    public static final class Utility {

        /**
         * Created lazily on first access. Both the check and the creation run under the class
         * lock.
         */
        private static Utility instance = null;

        private Utility() {
            // intentionally left empty - SINGLETON
        }

        public static Utility getInstance() {
            synchronized (Utility.class) {
                if (null == instance) {
                    instance = new Utility();
                }
                return instance;
            }
        }

        /**
         * Queries the global lookup for the feature providers and then queries
         * each feature provider for the corresponding feature for the given
         * lookup. If a feature instance is found it will be added to the
         * return. With a token only token providers with an equal token are
         * queried, without a token only providers that are no token providers.
         *
         * @param lookup the lookup, may not be null
         * @param token the token to match or null
         * @return the collection of all instances of features
         * @see FeatureProvider
         */
        public Collection<Object> getTokenLookup(final LookupModifiable lookup, final Token token) {
            final Collection<Object> features = new ArrayList<Object>();
            for (FeatureProvider featureProvider : Lookup.getDefault().lookupAll(FeatureProvider.class)) {
                final boolean isTokenProvider = featureProvider instanceof TokenProvider;
                // Skipped when exactly one side holds. With a token only token providers are
                // asked, and without a token only plain providers are asked.
                if ((null != token) ^ isTokenProvider) {
                    continue;
                }
                // Whenever isTokenProvider is true, token is non-null here, so equals cannot
                // throw. A token provider contributes only when its token equals the given one.
                final Object feature = !isTokenProvider || token.equals(TokenProvider.class.cast(featureProvider).getToken()) ? featureProvider.getFeature(lookup) : null;
                if (null != feature) {
                    features.add(feature);
                }
            }
            // With no features found, the immutable empty list is returned. Otherwise the list is
            // trimmed to its size.
            if (features.isEmpty()) {
                return Collections.emptyList();
            }
            ArrayList.class.cast(features).trimToSize();
            return features;
        }
    }
}
