/*
 * Supplies a save feature, built on SavePlugin and tied to the CONFIGURATION token, for the tab
 * behind the given lookup. getFeature creates a Save and seeds its file name from the tab's
 * PropertyFeature value "FileName". The Save registers itself as a changed listener on the tab's
 * MultiviewerConfigDataModel. saveImpl first runs isSaveable, which refuses while any user still
 * has status NEW, and then writes the model to the current file name.
 */
package de.welberen.draco.multiviewer.tool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import de.welberen.draco.multiviewer.tool.cookies.support.SavePlugin;

import java.io.IOException;

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class SaveFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        Save save = new Save(lookupModifiable);
        // Unlike the other providers there is no null check here. The lookup must hold a
        // PropertyFeature, and for the constructor a MultiviewerConfigDataModel.
        save.setFileName(lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("FileName", String.class));

        return save;
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

    private static final class Save extends SavePlugin {

        private LookupModifiable lookupModifiable;

        private Save(LookupModifiable lookupModifiable) {
            super(lookupModifiable);
            this.lookupModifiable = lookupModifiable;
            final MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
            // The Save instance itself is registered as the model's changed listener.
            model.addChangedListener(this);
        }

        @Override
        protected boolean saveImpl() throws IOException {
            final MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
            try {
                if (!isSaveable()) {
                    return false;
                }
                model.writeFile(getFileName());
                return true;
            } catch (ConfigException ce) {
                ConfigErrorOptionPane.showError(getFileName(), ce);
                return false;
            }
        }

        @Override
        public boolean isSaveable() {
            final MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
            // Only the first NEW user the iterator returns is named in the message. For example,
            // with two NEW users one dialog names one of them, and saving stops.
            if (!model.getConfigDataManager().getUsers(MultiviewerConstants.User.Status.NEW).isEmpty()) {
                showMessage(model.getConfigDataManager().getUsers(MultiviewerConstants.User.Status.NEW).iterator().next().getName());
                return false;
            }
            return true;
        }

        private void showMessage(String name) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.SaveFeatureProvider_apply_message(name),
                    Bundle.SaveFeatureProvider_apply_title(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
