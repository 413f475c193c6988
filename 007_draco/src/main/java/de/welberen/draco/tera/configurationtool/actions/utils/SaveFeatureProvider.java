/*
 * Offers a save feature that writes a configuration data model to the file name found under
 * "FileName" in the lookup's PropertyFeature. Save builds on SavePlugin and registers itself as a
 * change listener on the model when it is created. Before writing, it checks that no extender,
 * console, CPU or user still has the NEW status, and tells the user about the first one it finds.
 * A ConfigException raised while writing is shown in an error dialog and reported as an
 * unsuccessful save, while an IOException is passed on to the caller.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.cookies.support.SavePlugin;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.openide.util.lookup.ServiceProvider;

/**
 * This class provides the neccessary interfaces for the Save feature. It will
 * be found by the NetBeans API, because it is annotated.
 *
 */
@ServiceProvider(service = FeatureProvider.class)
public class SaveFeatureProvider implements FeatureProvider, TokenProvider {

    /**
     * The lookup must contain both a PropertyFeature and a TeraConfigDataModel, because neither
     * lookup result here or in the Save constructor is checked for null.
     */
    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        Save save = new Save(lookupModifiable);
        save.setFileName(lookupModifiable.getLookup().lookup(PropertyFeature.class).getValue("FileName", String.class));
        return save;
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    /**
     * This class delegates everything to the SavePlugin class.
     */
    private final static class Save extends SavePlugin {

        private LookupModifiable lookupModifiable;

        /**
         * Creates a new instance of the <code>Save</code> class.
         *
         * @param lookupModifiable
         */
        private Save(LookupModifiable lookupModifiable) {
            super(lookupModifiable);
            this.lookupModifiable = lookupModifiable;
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // Registering with the model is what links model changes to the SavePlugin behavior of
            // this instance.
            model.addChangedListener(this); // this=SavePlugin
        }

        @Override
        protected boolean saveImpl() throws IOException {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            try {
                if (!isSaveable()) {
                    return false;
                }
                model.writeFile(getFileName());
                return true;
            } catch (ConfigException ce) {
                CfgError.showError(getFileName(), ce);
            }
            return false;
        }

        /**
         * Returns true, if no extender, console, cpu or user carries the status
         * 1073741824. Otherwise shows a message for the first one found and
         * returns false.
         *
         * @return true, if nothing blocks saving. Otherwise false.
         */
        @Override
        public boolean isSaveable() {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // The checks run in a fixed order: extenders, consoles, CPUs, users. For example, with
            // both a new console and a new user present, only the console is named.
            if (!model.getConfigDataManager().getExtenders(TeraConstants.Extender.Status.NEW).isEmpty()) {
                showMessage(model.getConfigDataManager().getExtenders(TeraConstants.Extender.Status.NEW).iterator().next().getName());
                return false;
            }
            if (!model.getConfigDataManager().getConsoles(TeraConstants.Console.Status.NEW).isEmpty()) {
                showMessage(model.getConfigDataManager().getConsoles(TeraConstants.Console.Status.NEW).iterator().next().getName());
                return false;
            }
            if (!model.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.NEW).isEmpty()) {
                showMessage(model.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.NEW).iterator().next().getName());
                return false;
            }
            if (!model.getConfigDataManager().getUsers(TeraConstants.User.Status.NEW).isEmpty()) {
                showMessage(model.getConfigDataManager().getUsers(TeraConstants.User.Status.NEW).iterator().next().getName());
                return false;
            }
            return true;
        }

        /**
         * showMessageDialog is modal and blocks until the user closes it, so isSaveable returns
         * false only after the message has been seen.
         */
        private void showMessage(String name) {
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.SaveFeatureProvider_apply_message(name),
                    Bundle.SaveFeatureProvider_apply_title(),
                    JOptionPane.INFORMATION_MESSAGE
            );
        }
    }
}
