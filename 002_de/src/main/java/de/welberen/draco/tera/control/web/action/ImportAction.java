/*
 * Imports web control layouts from a file into the switch model and then saves them. The action is
 * enabled under the same condition as the export: the parent panel is enabled and not
 * force-disabled, and the switch model is in online config mode. A click runs OpenRunnable on the
 * calling thread. It asks for a file name unless one was given, then posts the import to the
 * request processor. There the layouts are read, committed and flagged clean, the model is
 * committed, a temporary status message is added to the lookup, and the layouts are saved. The
 * chosen directory is kept both in a field and in a system property.
 */
package de.welberen.draco.tera.control.web.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsSerializer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

public class ImportAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(ImportAction.class.getName());

    private final AbstractDefinitionAssignment parent;
    private final TeraExtension ext;
    private final LookupModifiable lm;
    /**
     * Remembers the last directory across uses of this action. On first use it is filled from the
     * "current" property, or else from the "default" property or the user home. It is updated
     * after each approved choice.
     */
    private File directory;

    public ImportAction(AbstractDefinitionAssignment parent, LookupModifiable lm) {
        super(Bundle.ImportAction_title());
        this.parent = parent;
        this.lm = lm;
        this.ext = TeraExtension.WCL;
        setShortDescription(Bundle.ImportAction_tooltip());
    }

    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        if (model != null) {
            return parent.isEnabled() && !parent.isForceDisabled() && model.isOnlineConfigModeEnabled();
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs synchronously, so the open dialog appears on the thread that delivered the event.
        // Only the import itself moves to the background processor.
        new OpenRunnable(this).run();
    }

    public static final class OpenRunnable implements Runnable {

        private final ImportAction action;
        /**
         * A preset file name. When it is non-null, run shows no dialog.
         */
        private String fileName;

        public OpenRunnable(ImportAction action) {
            this(action, null);
        }

        public OpenRunnable(ImportAction action, String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            final String layoutFileName = fileName != null ? fileName : getFileName();

            // Null means the dialog was cancelled, so nothing is posted.
            if (null == layoutFileName) {
                return;
            }

            TeraRequestProcessor.getDefault(action.lm).post(() -> {
                TeraSwitchDataModel model = action.lm.getLookup().lookup(TeraSwitchDataModel.class);
                de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsSerializer.importLayouts(model.getConfigData().getWebControlLayoutsData(), layoutFileName);
                // The imported layouts are committed at the local-changes threshold and their
                // internal-change flag is cleared before the whole switch model is committed.
                model.getConfigData().getWebControlLayoutsData().commit(LayoutsData.THRESHOLD_LOCAL_CHANGES);
                model.getConfigData().getWebControlLayoutsData().resetInternalChangesFlag();
                model.commit();
                // display information
                action.lm.addLookupItem(StatusBar.createTemporary(Bundle.ImportAction_successful(), action.lm));
                // Speichert explizit nur die Layouts!
                LayoutsSerializer.save(model.getConfigData().getWebControlLayoutsData(), model);
            });
        }


        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);
            // A directory already held in the field takes precedence. The system property is only
            // a fallback for the first use.
            if (null == action.directory) {
                final String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }
            if (null == action.directory) {
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(action.directory);

            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            // Called directly, not through invokeAndWait as in the export. The dialog therefore
            // blocks the caller's thread until it closes.
            state.set(fc.showOpenDialog(action.parent));

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // ExportAction reads the same property for this extension, so a later export
                // starts here unless its PropertyFeature names a directory.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                // Returns the selected name with the extension added if it was missing.
                return FileChooserUtils.setExtension(fc);
            } else {
                return null;
            }
        }
    }

}
