/*
 * Loads one configuration file, picked in a file chooser or passed in by name, adds it to the grid
 * table when its data parts validate, and reports the result on the wizard panel. Names ending in
 * the zip extension are read as demo switch data; all other names are read as a plain
 * configuration. The action holds the last directory used, and each OpenRunnable reads and updates
 * it. The chooser also reads and writes the system property current.sys.dir, which other choosers
 * can see.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.offline;

import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.openide.util.NbBundle;

public class AddConfigAction extends AbstractConvenienceAction {

    private final static System.Logger LOG = System.getLogger(AddConfigAction.class.getName());

    private final AddConfigWizardPanel panel;
    private final AddConfigTableModel tableModel;
    /**
     * Last directory used for loading, shared by every runnable of this action; it starts null and
     * is filled by run or by the fallback chain in getFileName.
     */
    private File directory;

    public AddConfigAction(final AddConfigWizardPanel panel, final AddConfigTableModel tableModel) {
        super(NbBundle.getMessage(AddConfigAction.class, "AddConfigWizardPanel.button.add.config"));
        this.panel = panel;
        this.tableModel = tableModel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Runs on the calling event thread with no filename, so the chooser dialog opens.
        new OpenRunnable(this).run();
    }

    /**
     * Does the actual load for an action; the button passes no filename, while drag and drop
     * passes the dropped path so no dialog appears.
     */
    public final static class OpenRunnable implements Runnable {

        private final AddConfigAction action;
        /**
         * Null means ask the user; once run has set it, running the same instance again reuses
         * that path.
         */
        private String filename;

        public OpenRunnable(final AddConfigAction action, final String filename) {
            this.action = action;
            this.filename = filename;
        }

        public OpenRunnable(final AddConfigAction action) {
            this(action, null);
        }

        @Override
        public void run() {
            filename = filename == null ? getFileName() : filename;
            // cancelled
            if (null == filename) {
                return;
            }

            // Remembers the parent folder for the next chooser; for a bare name without a folder
            // getParentFile gives null, and getFileName then falls back to the system properties.
            action.directory = new File(filename).getParentFile();
            try {
                final TeraConfigDataModel model;
                // The name is lowercased before the suffix test, so upper- and lowercase file
                // names take the same branch.
                if (filename.toLowerCase().endsWith(ZipExtension.ZIP.getExtension())) {
                    final DemoSwitchDataModel demoSwitchDataModel = new DemoSwitchDataModel();
                    demoSwitchDataModel.readDemoData(filename, true);
                    model = demoSwitchDataModel;
                } else {
                    model = new TeraConfigDataModel();
                    model.readFile(filename);
                }
                final Collection<ConfigData.DataPart> dataParts = model.getConfigData().getDataParts();
                // Only a model whose data parts pass validation against its meta data becomes a
                // new row; otherwise the table is left unchanged and the error message is shown.
                if (ConfigData.DataPart.isValid(model.getConfigMetaData(), dataParts)) {
                    action.tableModel.addMatrix(model);
                    action.panel.showMessage(true);
                } else {
                    action.panel.showMessage(false);
                }
            } catch (ConfigException ex) {
                action.panel.showMessage(false);
            }
        }

        /**
         * Returns the chosen path, or null when the dialog is closed without approval.
         */
        private String getFileName() {
            final  JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DTC, true);
            fc.setFileFilter(new AddConfigFileFilter());

            // Start folder order: the remembered directory, then current.sys.dir, then
            // default.sys.dir, then user.home.
            if (null == action.directory) {
                final String pathName = System.getProperty("current.sys.dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }

            if (null == action.directory) {
                action.directory = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
            }

            fc.setCurrentDirectory(action.directory);
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            // showOpenDialog is modal and blocks until the user closes the dialog.
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Publishes the folder process-wide so the next chooser, even from a new action,
                // opens there.
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            } else {
                return null;
            }
        }

        /**
         * Directories are always accepted so the user can navigate; files must be readable and end
         * in the DTC suffix or in a dot plus the zip extension, compared in lowercase.
         */
        public static class AddConfigFileFilter extends FileFilter {

            @Override
            public boolean accept(final File file) {
                if (file.isDirectory()) {
                    return true;
                }
                if (file.isFile() && file.canRead()) {
                    String fileName = file.getName().toLowerCase();
                    return fileName.endsWith(TeraExtension.DTC.getExtension()) ||
                           fileName.endsWith("." + ZipExtension.ZIP.getExtension());
                } else {
                    return false;
                }
            }

            @Override
            public String getDescription() {
                // The description shown in the chooser joins both extension descriptions,
                // separated by a comma.
                StringBuilder sb = new StringBuilder(TeraExtension.DTC.getDescription());
                sb.append(", ");
                sb.append(ZipExtension.ZIP.getDescription());

                return sb.toString();
            }

        }
    }

}
