package de.welberen.draco.common.feature;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;

/**
 * Provides a feature for a <code>LookupModifiable</code>.
 */
public interface FeatureProvider {
	/**
	 * Implementors of this methods MUST NOT alter any lookup of any of the
	 * provided lookupable objects.
	 */
	public Object getFeature(LookupModifiable act);

	/**
	 * The Utility class provides a simplified method of finding others within
	 * the lookup. It can be treated as a singleton.
	 * 
	 */
	public static final class Utility {

		/**
		 * Created lazily on first getInstance call and never reset afterwards.
		 */
		private static Utility INSTANCE = null;

		private Utility() {
			super();
		}

		public static Utility getInstance() {
			// Locking on the class makes concurrent first calls create exactly one instance.
			synchronized (Utility.class) {
				if (null == INSTANCE) {
					INSTANCE = new Utility();
				}
				return INSTANCE;
			}
		}

		/**
		 * Collects the features of all registered providers that match the given token.
		 * 
		 * @param act the lookup the features are requested for
		 * @param token The token the requested objects must be associated with.
		 * @return a list of all found features
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public Collection<Object> getTokenLookup(final LookupModifiable act, final Token token) {
			final Collection features = new ArrayList();
			for (final FeatureProvider provider : Lookup.getDefault().lookupAll(FeatureProvider.class)) {
				// check whether provider is a token provider AND a token != null was provided
				// or provider is NO token provider AND a token != null was NOT provided
				if ((token == null) == (provider instanceof TokenProvider))
					continue;
				// A TokenProvider only gets here when token is non-null, so equals cannot throw; a
				// provider whose token differs contributes nothing.
				final Object feature = provider instanceof TokenProvider && !token.equals(((TokenProvider) provider).getToken()) ? null : provider.getFeature(act);
				if (feature != null) {
					features.add(feature);
				}
			}

			// When nothing is found, callers get an immutable empty list; otherwise they get the
			// trimmed ArrayList itself.
			if (features.isEmpty())
				return Collections.emptyList();
			else {
				((ArrayList<?>) features).trimToSize();
				return features;
			}
		}
	}
}
