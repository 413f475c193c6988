/*
 * Disables the presets and extended switch panel providers by their class names; every other
 * provider reports enabled.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.feature.TaskEnabledFeatureProvider;
import de.welberen.draco.tera.configurationtool.panels.control.ExtendedSwitchProvider;

import java.util.ArrayList;
import java.util.List;

public class GridSlaveTaskEnabledPlugin implements TaskEnabledFeatureProvider {

    private final List<String> disabledProvider = new ArrayList<>();

    public GridSlaveTaskEnabledPlugin() {
        // define disabled providers here (ProviderName)
        disabledProvider.add(ExtendedSwitchProvider.PresetsPanelProvider.class.getName());
        disabledProvider.add(ExtendedSwitchProvider.ExtendedSwitchPanelProvider.class.getName());
    }

    @Override
    public boolean isEnabled(Class provider) {
        // The match is by fully qualified class name, so only these exact provider classes are
        // disabled.
        return !disabledProvider.contains(provider.getName());
    }
}
