package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol.AssignmentMultScreenControlProvider;
import de.welberen.draco.tera.configurationtool.panels.configuration.SystemProvider;
import de.welberen.draco.tera.configurationtool.panels.control.ExtendedSwitchProvider;
import de.welberen.draco.tera.configurationtool.panels.view.ViewProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps provider class names to the license key they need. Providers not in the map need no
 * license.
 */
public class LicensePlugin implements LicenseFeatureProvider {

    private final TeraSwitchDataModel model;
    private final Map<String, Integer> supportedProvider = new HashMap<>();

    public LicensePlugin(TeraSwitchDataModel model) {
        this.model = model;
        // fill list of all providers and all necessary licenses for features
        supportedProvider.put(ExtendedSwitchProvider.PresetsPanelProvider.class.getName(), 1);
        supportedProvider.put(ExtendedSwitchProvider.ExtendedSwitchPanelProvider.class.getName(), 1);
        supportedProvider.put(AssignmentMultScreenControlProvider.MultiScreenControlPanelProvider.class.getName(), 128);
        supportedProvider.put(SystemProvider.MatrixGridPanelProvider.class.getName(), 256);
        supportedProvider.put(ViewProvider.PortViewProvider.class.getName(), 256);
    }

    @Override
    public boolean hasLicense(final Class provider) {
        // Class.getName gives the binary name, so nested providers are looked up as "Outer$Inner".
        Integer key = supportedProvider.get(provider.getName());
        if (key == null) { // provider without any licenses
            // no necessary license -> means full access to feature
            return true;
        } else { // provider has necessary license
            // check if provider has respective license and return the result
            return model.getLicenseData().hasLicense(key);
        }
    }

    @Override
    public boolean hasLicense(final String className) {
        // The name must be in that same Class.getName form, or no entry is found and access is
        // granted.
        Integer key = supportedProvider.get(className);
        if (key == null) { // provider without any licenses
            // no necessary license -> means full access to feature
            return true;
        } else { // provider has necessary license
            // check if provider has respective license and return the result
            return model.getLicenseData().hasLicense(key);
        }
    }

}
