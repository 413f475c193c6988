/*
 * Ties an action's enabled state to service mode. The constructor runs resultChanged once to
 * attach a property listener to every ServiceModeFeature already in the lookup result. Each later
 * lookup event attaches listeners to new features and detaches those that have left. The map from
 * feature to listener is the shared state, and it holds each listener instance so that exactly
 * that instance can be removed later. isServiceMode is a separate static query over all features
 * of any result.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.ServiceModeFeature;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Keeps one property listener on each ServiceModeFeature now in the lookup result, and switches
 * the action off while service mode is on.
 */
public class DisableInServiceMode implements LookupListener {

    /**
     * Keyed by feature so that the exact listener instance that was added can be passed to
     * removePropertyChangeListener. The keys are always the features currently listened to.
     */
    private final Map<ServiceModeFeature, PropertyChangeListener> registeredServiceModeFeatures = new HashMap<>();
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;
    private final AbstractConvenienceAction action;

    public DisableInServiceMode(AbstractConvenienceAction action, Lookup.Result<ServiceModeFeature> serviceModeLookupResult) {
        this.action = action;
        this.serviceModeLookupResult = serviceModeLookupResult;
        // No lookup event reports the features already in the result, so they get their listener now.
        resultChanged(null);
    }

    /**
     * True when any feature in the result reports service mode.
     */
    public static boolean isServiceMode(final Lookup.Result<ServiceModeFeature> result) {
        // Stops at the first feature in service mode; an empty result gives false.
        for (ServiceModeFeature feature : result.allInstances()) {
            if (feature.isServiceMode()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Lookup events can come from several threads, so the lock keeps the map and the listener
        // registrations in step.
        synchronized (this) {
            // Taken once and used for both passes, so the add step and the remove step see the
            // same set of features.
            final Collection<? extends ServiceModeFeature> features = serviceModeLookupResult.allInstances();
            for (ServiceModeFeature feature : features) {
                // A feature already in the map keeps its listener, so it is never registered twice.
                if (!registeredServiceModeFeatures.containsKey(feature)) {
                    final PropertyChangeListener listener = new PropertyChangeListener() {

                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Only a new value of Boolean.TRUE counts as service mode; otherwise
                            // shouldBeEnabled decides.
                            final boolean isServiceMode = Boolean.TRUE.equals(evt.getNewValue());
                            action.setEnabled(!isServiceMode && action.shouldBeEnabled());
                        }
                    };
                    feature.addPropertyChangeListener(listener);
                    registeredServiceModeFeatures.put(feature, listener);
                }
            }
            // features that left the lookup lose their listener
            final Iterator<ServiceModeFeature> iter = registeredServiceModeFeatures.keySet().iterator();
            while (iter.hasNext()) {
                final ServiceModeFeature feature = iter.next();
                if (!features.contains(feature)) {
                    feature.removePropertyChangeListener(registeredServiceModeFeatures.get(feature));
                    iter.remove();
                }
            }
        }
    }
}
