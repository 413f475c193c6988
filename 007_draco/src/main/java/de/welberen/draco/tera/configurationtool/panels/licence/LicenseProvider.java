/*
 * Registers, as a PanelProvider service, the license administration panel under the Administration
 * group for a connected switch; createPanel builds it only when the lookup holds a
 * TeraSwitchDataModel whose config metadata is not an SNMP version, and returns null otherwise.
 */
package de.welberen.draco.tera.configurationtool.panels.licence;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface LicenseProvider {
    /**
     * Provides the license administration panel for a connected Tera switch.
     */
    @ServiceProvider(service = PanelProvider.class)
    static final class LicencePanelProvider extends AbstractGroupableTokenPanelProvider {

        /**
         * The title comes from the bundle, the group key is passed as is, and the SWITCH_CONNECTED
         * token is passed as the token.
         */
        public LicencePanelProvider() {
            super(NbBundle.getMessage(LicencePanelProvider.class, "TaskPane.Administration.License"), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED); // NOI18N
        }
        
        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // The null check guards the metadata call; with no model or an SNMP-version config no
            // panel is created.
            TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            if (null != lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class)) {
                if (!model.getConfigMetaData().isSnmpVersion()) {
                    return new JPanelLicense(lookupModifiable);
                }
            }
            return null;
        }
    }
    
}
