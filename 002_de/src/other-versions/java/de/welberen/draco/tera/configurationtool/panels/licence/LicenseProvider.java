/*
 * Registers the licence panel as a task-pane entry in the administration group, tied to the
 * switch-connected token. createPanel builds a JPanelLicense only when the given lookup holds a
 * TeraSwitchDataModel.
 */
package de.welberen.draco.tera.configurationtool.panels.licence;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * Interface for the Provider-class of the Taskpanes in the Tera-Tool, which defines the different Providers
 */
public interface LicenseProvider {

    public static final class LicencePanelProvider extends AbstractGroupableTokenPanelProvider {

        public LicencePanelProvider() {
            super(NbBundle.getMessage(LicencePanelProvider.class, "TaskPane.Administration.License"), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public JPanel createPanel(LookupModifiable lkp) {
            // Without a TeraSwitchDataModel in the lookup, callers receive null rather than a
            // panel.
            if (null == lkp.getLookup().lookup(TeraSwitchDataModel.class)) {
                return null;
            }

            return new JPanelLicense(lkp);
        }

    }

}
