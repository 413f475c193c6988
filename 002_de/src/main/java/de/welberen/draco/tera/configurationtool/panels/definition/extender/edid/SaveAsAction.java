/*
 * Saves the referenced extender's EDID at one level to a .bin file chosen by the user.
 * actionPerformed proposes a name built from the manufacturer ID and the product code. The chooser
 * starts in the directory kept in a system property, or in the user's home directory. The save
 * dialog is shown on the Swing event thread, and the action waits for it to close. Approval leads
 * to saveEdid, and any other outcome posts a temporary status message. A successful save writes
 * the chooser's directory back into the property, so the next dialog opens there.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveAsAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(SaveAsAction.class.getName());

    /**
     * A key for a JVM system property that remembers the last save directory. The value is held in
     * memory only.
     */
    private static final String SAVE_EDID_DIRECTORY = "ReadEdidButton.file";

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public SaveAsAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final int edidLevel) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/save.png", "de/welberen/draco/common/ui/resources/darkui/18x18/save.png"));
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (objectReference.getObject() != null) {

            final String id = objectReference.getObject().getEdidData(edidLevel).getManufacturerID();
            final String code = objectReference.getObject().getEdidData(edidLevel).getManufacturerProductCode();
            // For example, ID "ABC" and code "1234" give "ABC_1234", to which the .bin extension
            // is added. A null ID or code is printed as "null".
            final String filename = String.format("%s_%s", id, code);
            final File directory = new File(System.getProperty(SAVE_EDID_DIRECTORY, System.getProperty("user.home")));

            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.BIN);
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File(filename + "." + TeraExtension.BIN.getExtension()));
            // The dialog title shows the path of the starting directory.
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            // Defaults to cancel, so an interrupted or failed dialog call is handled as a
            // cancellation. The AtomicInteger lets the Runnable hand its result back across
            // threads.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);

            try {
                // invokeAndWait blocks until the dialog returns, so state is read only after the
                // user has chosen.
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ee) {
                // NOP
            }

            // The name is worked out before the state check, so the cancel message can also show
            // it.
            final String fileName = FileChooserUtils.setExtension(fc);

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                saveEdid(fc, fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
            }
        }
    }

    private void saveEdid(final JFileChooser fc, final String fileName) {
        if(EdidUtilities.saveEdid(fileName, objectReference.getObject(), edidLevel)) {
            // The directory is remembered only after a successful save.
            System.setProperty(SAVE_EDID_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }
    }

    private void saveFailed(final String fileName) {
        // A failure is both logged and shown to the user as an error dialog over the main frame.
        LOG.log(System.Logger.Level.ERROR, String.format("Saving EDID %s failed.", fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.SaveAsAction_save_failed_message(fileName),
                Bundle.SaveAsAction_save_failed_title(),
                JOptionPane.ERROR_MESSAGE);
    }
}
