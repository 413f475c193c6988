/*
 * Groups helpers used by the configuration tool. The MajorExtension enum names the sys, dmx and
 * dfw file types and builds Swing file filters from them. askForFileVersionUpdate asks the user
 * whether a loaded model's file version should be set to the current one. The two-argument
 * overload loads its dialog texts from a resource bundle and delegates to the four-argument form.
 */
package de.welberen.draco.major.configurationtool.actions.utils;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.major.configurationtool.actions.OpenAction;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.util.NbBundle;

public class Utils {

    /**
     * The constants supply the extensions that the status save uses to name its switch_config,
     * switch_matrix and switch_firmware files.
     */
    public enum MajorExtension implements Extension {
        SYS {
            @Override
            public String getDescription() {
                return "(*.sys)";
            }
            @Override
            public String getExtension() {
                return "sys";
            }
        },
        DMX {
            @Override
            public String getDescription() {
                return "(*.dmx)";
            }

            @Override
            public String getExtension() {
                return "dmx";
            }
        },
        DFW {
            @Override
            public String getDescription() {
                return "(*.dfw)";
            }

            @Override
            public String getExtension() {
                return "dfw";
            }
        };

        /**
         * Each of the three constants overrides both getters, so these null defaults are not
         * returned by any constant shown.
         */
        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getExtension() {
            return null;
        }

        @Override
        public FileFilter createFileFilter() {
            // The filter is built from the constant's own description and extension. For example,
            // DMX gives a filter described as (*.dmx) that accepts files whose extension is dmx.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    }

    public static void askForFileVersionUpdate(JFrame parent, MajorConfigDataModel model, String text, String title) {
        // Nothing is asked when the versions match; any other version, lower or higher, brings up
        // the dialog.
        if (model.getConfigData().getFileVersion() != MajorConfigDataModel.CURRENT_FILE_VERSION) {
            // The DialogQueue lock is held only while the dialog is shown, and is released in
            // finally so it is freed even if the dialog throws.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            int state;
            try {
                state = JOptionPane.showConfirmDialog(parent, text, title, JOptionPane.YES_NO_OPTION);
            }
            finally {
                lock.unlock();
            }

            // NO, or closing the dialog (-1), keeps the old version.
            if (JOptionPane.YES_OPTION == state) {
                model.getConfigData().setFileVersion(MajorConfigDataModel.CURRENT_FILE_VERSION);
            }
        }
    }

    public static void askForFileVersionUpdate(JFrame parent, MajorConfigDataModel model) {
        // SaveResourceBundle wraps the bundle loaded for OpenAction, whose oldfileversion keys
        // supply the question and its title.
        ResourceBundle bundle = new SaveResourceBundle(NbBundle.getBundle(OpenAction.class));
        String title = bundle.getString("action.open.oldfileversion.title");
        String text = bundle.getString("action.open.oldfileversion");
        askForFileVersionUpdate(parent, model, text, title);
    }

}
