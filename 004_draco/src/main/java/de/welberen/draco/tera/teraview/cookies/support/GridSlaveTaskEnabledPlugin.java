/*
 * Reports a task provider as enabled unless its class name is listed in disabledProvider. That
 * list starts empty and nothing here adds to it, so every provider is enabled.
 */
package de.welberen.draco.tera.teraview.cookies.support;

import de.welberen.draco.common.feature.TaskEnabledFeatureProvider;

import java.util.ArrayList;
import java.util.List;

public class GridSlaveTaskEnabledPlugin implements TaskEnabledFeatureProvider {

    private final List<String> disabledProvider = new ArrayList<>();
    
    public GridSlaveTaskEnabledPlugin() {
    }
    
    @Override
    public boolean isEnabled(Class provider) {
        return !disabledProvider.contains(provider.getName());
    }
}
