/*
 * Registers the Misc panel provider as a PanelProvider service and creates the panel only when the
 * lookup holds a TeraSwitchDataModel whose config metadata does not report an SNMP version.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface MiscProvider {

    @ServiceProvider(service = PanelProvider.class)
    public static final class MiscPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MiscPanelProvider() {
            // Passes the localized title, the parent task pane key and the SWITCH_CONNECTED token
            // to the base provider.
            super(NbBundle.getMessage(MiscPanelProvider.class, "TaskPane.Administration.Misc"),
                    "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            // Returning null means no panel is shown for this lookup; the lookup null test comes
            // first, so the short-circuit || never calls getConfigMetaData on a missing model.
            if (null == lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class) || model.getConfigMetaData().isSnmpVersion()) {
                return null;
            }

            return new JPanelMiscellaneous(lookupModifiable);
        }

    }

}
