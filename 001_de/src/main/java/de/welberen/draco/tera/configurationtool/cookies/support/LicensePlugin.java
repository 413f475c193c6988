/*
 * Gates certain panel providers behind license keys of the given switch model. Each listed
 * provider class name maps to a key, and both hasLicense overloads check that key against the
 * model's license data. Unlisted providers are always licensed.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol.AssignmentMultScreenControlProvider;
import de.welberen.draco.tera.configurationtool.panels.configuration.SystemProvider;
import de.welberen.draco.tera.configurationtool.panels.control.ExtendedSwitchProvider;
import de.welberen.draco.tera.configurationtool.panels.view.ViewProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.HashMap;
import java.util.Map;

public class LicensePlugin implements LicenseFeatureProvider {

    private TeraSwitchDataModel model;

    private Map<String, Integer> supportedProvider = new HashMap<>();

    public LicensePlugin(TeraSwitchDataModel model) {
        this.model = model;
        // The presets and extended switch panels share one key; the matrix grid and port view
        // share another.
        supportedProvider.put(ExtendedSwitchProvider.PresetsPanelProvider.class.getName(), 1);
        supportedProvider.put(ExtendedSwitchProvider.ExtendedSwitchPanelProvider.class.getName(), 1);
        supportedProvider.put(AssignmentMultScreenControlProvider.MultiScreenControlPanelProvider.class.getName(), 128);
        supportedProvider.put(SystemProvider.MatrixGridPanelProvider.class.getName(), 256);
        supportedProvider.put(ViewProvider.PortViewProvider.class.getName(), 256);
    }

    @Override
    public boolean hasLicense(Class provider) {
        // The lookup uses the class name, so this overload matches the String overload for the
        // same class.
        Integer key = supportedProvider.get(provider.getName());
        if (key == null) {
            // A provider without an entry needs no license.
            return true;
        }
        return model.getLicenseData().hasLicense(key);
    }

    @Override
    public boolean hasLicense(String className) {
        Integer key = supportedProvider.get(className);
        if (key == null) {
            return true;
        }
        return model.getLicenseData().hasLicense(key);
    }

}
