/*
 * Answers license checks by mapping a provider's class name to a license key and asking the switch
 * model's license data. Names without a key count as licensed.
 */
package de.welberen.draco.tera.teraview.cookies.support;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.HashMap;
import java.util.Map;

public class LicensePlugin implements LicenseFeatureProvider {

    private final TeraSwitchDataModel model;
    private final Map<String, Integer> supportedProvider = new HashMap<>();

    public LicensePlugin(TeraSwitchDataModel model) {
        this.model = model;
    }

    @Override
    public boolean hasLicense(Class provider) {
        // Class.getName gives nested classes as "Outer$Inner", so the String overload must be
        // passed that form to hit the same entry.
        final Integer key = supportedProvider.get(provider.getName());
        if (key == null) {
            return true;
        } else {
            return model.getLicenseData().hasLicense(key);
        }
    }

    @Override
    public boolean hasLicense(String className) {
        final Integer key = supportedProvider.get(className);
        if (key == null) {
            return true;
        } else {
            return model.getLicenseData().hasLicense(key);
        }
    }
}
