/*
 * Supplies a save feature that writes the TeraConfigDataModel to the file named by the lookup's
 * PropertyFeature value "FileName". Save registers itself as a changed listener on the model when
 * it is created. saveImpl writes only when isSaveable passes. isSaveable refuses if any extender,
 * remote, console, CPU-or-group or user-or-group is returned for flag 1073741824, and it names the
 * first such entry in a message. A ConfigException during writing is shown as an error dialog and
 * reported as false.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.cookies.support.SavePlugin;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.IOException;

import org.openide.util.lookup.ServiceProvider;

/**
 * Handle the saving of a configuration data model.
 */
@ServiceProvider(service = FeatureProvider.class)
public class SaveFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        final Save save = new Save(lookupModifiable);
        // The lookup must hold a PropertyFeature; Lookup.lookup returns null when it is absent,
        // and getValue would then fail.
        save.setFileName(lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("FileName", String.class));
        return save;
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    private final static class Save extends SavePlugin {
        private LookupModifiable lookupModifiable;

        private Save(LookupModifiable lookupModifiable) {
            super(lookupModifiable);
            this.lookupModifiable = lookupModifiable;
            // The lookup must also hold a TeraConfigDataModel here, since the model is used at
            // once to register this plugin for its change notifications.
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            model.addChangedListener(this);
        }

        @Override
        protected boolean saveImpl() throws IOException {
            // The model is looked up on each save instead of being cached, so a model replaced in
            // the lookup is the one written.
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            try {
                // False is returned both when the save is blocked by isSaveable and when writing
                // fails with a ConfigException, so callers cannot tell the two apart.
                if (isSaveable()) {
                    model.writeFile(getFileName());
                    return true;
                }
                return false;
            } catch (ConfigException ce) {
                ConfigErrorOptionPane.showError(getFileName(), ce);
                return false;
            }
        }

        @Override
        public boolean isSaveable() {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // 1073741824 selects entries with changes not yet sent
            if (!model.getConfigDataManager().getExtenders(1073741824).isEmpty()) {
                showMessage(((ExtenderData) model.getConfigDataManager().getExtenders(1073741824).iterator().next()).getName());
                return false;
            }

            if (!model.getConfigDataManager().getRemotes(1073741824).isEmpty()) {
                showMessage(((RemoteData) model.getConfigDataManager().getRemotes(1073741824).iterator().next()).getName());
                return false;
            }

            if (!model.getConfigDataManager().getConsoles(1073741824).isEmpty()) {
                showMessage(((ConsoleData) model.getConfigDataManager().getConsoles(1073741824).iterator().next()).getName());
                return false;
            }

            if (!model.getConfigDataManager().getCpusAndGroups(1073741824).isEmpty()) {
                showMessage(((CpuData) model.getConfigDataManager().getCpusAndGroups(1073741824).iterator().next()).getName());
                return false;
            }

            if (!model.getConfigDataManager().getUsersAndGroups(1073741824).isEmpty()) {
                showMessage(((UserData) model.getConfigDataManager().getUsersAndGroups(1073741824).iterator().next()).getName());
                return false;
            }

            // Reached only when all five categories are empty.
            return true;
        }
        
        private void showMessage(String name) {
            // Shows the refusal over the main frame and names the entry that blocks saving.
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                            Bundle.SaveFeatureProvider_apply_message(name),
                                            Bundle.SaveFeatureProvider_apply_title(),
                                            1);
        }
    }
}
