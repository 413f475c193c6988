/*
 * Editor action that saves the open layout of the EditorMainFrame found in lm's lookup, posting
 * the work to the TeraRequestProcessor for lm. A name under config/ is treated as a layout on the
 * switch: after a yes in a confirm dialog, the layout is serialized and written to the controller
 * of the TeraSwitchDataModel in lm's lookup; otherwise the user picks a local file instead. Other
 * names are serialized to that local file directly, and a missing name goes to the file chooser.
 * Completed saves are announced by adding a SavedLayoutFeature to lm.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.control.LayoutSerializer;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SaveAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(SaveAction.class.getName());

    public static final String ID = "action.save";

    private final TeraExtension ext;
    /**
     * Source of the EditorMainFrame, the TeraSwitchDataModel and the PropertyFeature, and the
     * target for SavedLayoutFeature items.
     */
    private final LookupModifiable lm;

    public SaveAction(LookupModifiable lm, TeraExtension ext) {
        super(Bundle.SaveAction_title());
        this.lm = lm;
        this.ext = ext;
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/save.png", "de/welberen/draco/common/ui/resources/darkui/18x18/save.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/save.png", "de/welberen/draco/common/ui/resources/darkui/24x24/save.png"));
        setShortDescription(Bundle.SaveAction_Tooltip());
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public TeraExtension getExtension() {
        return ext;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Defers save to the TeraRequestProcessor for lm instead of running it in the event
        // handler.
        TeraRequestProcessor.getDefault(lm).post(() -> {
            save();
        });
    }

    /**
     * Reads the frame's name once and branches on it; the frame must be in lm's lookup.
     */
    public void save() {
        final EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
        String filename = mainFrame.getFilename();
        if ((filename != null) && !filename.isEmpty()) {
            LayoutsData layoutsData = mainFrame.getLayoutsData();
            if (filename.startsWith("config/")) {
                AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
                state.set(OptionPane.showConfirmDialog(
                    mainFrame,
                    Bundle.SaveAction_overwrite_default_message(),
                    Bundle.SaveAction_overwrite_default_title(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE));
                // A yes writes to the controller and reports any returned error in a message
                // dialog queued on the event thread; any other answer falls through to saveAs.
                if (JOptionPane.YES_OPTION == state.get()) {
                    final Exception error = saveDefault(layoutsData, filename);
                    if (null != error) {
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(mainFrame, error.getLocalizedMessage(), Bundle.SaveAction_title(), JOptionPane.ERROR_MESSAGE));
                    }
                } else {
                    saveAs(lm, ext);
                    // saveAs changes the frame's name only when the chooser was approved, so a
                    // cancel adds no SavedLayoutFeature. For example, if the name is still
                    // config/x after a cancel, the item is skipped.
                    if (!filename.equals(mainFrame.getFilename())) {
                        lm.addLookupItem(new SavedLayoutFeature(mainFrame.getFilename()));
                    }
                }
            } else {
                // Serializes to the frame's current name, the same name checked above, and then
                // announces it.
                LayoutSerializer.serialize(layoutsData, mainFrame.getFilename());
                mainFrame.setFilename(filename);
                lm.addLookupItem(new SavedLayoutFeature(filename));
            }
        } else {
            // Without a name only the chooser path runs, and no SavedLayoutFeature is added here
            // even after a successful save.
            saveAs(lm, ext);
        }
    }

    /**
     * Writes only when a model is in lm's lookup and the name has exactly two segments ending in
     * the DTL extension. For example, "config/a.dtl" gives dir "config" and name "a.dtl". A
     * malformed name is skipped without a log entry.
     *
     * @return the failure to report, or null when written or skipped
     */
    protected Exception saveDefault(LayoutsData layoutsData, String filename) {
        // Serializes before checking for the model, so the bytes are built even when the model is
        // missing.
        byte[] bytes = LayoutSerializer.serialize(layoutsData);
        try {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                String[] path = filename.split("/");
                if (path.length == 2 && filename.endsWith(TeraExtension.DTL.getExtension())) {
                    FileTransfer.write(model.getController(), bytes, path[0], path[1]);
                    // Announced only after the write returns without throwing.
                    lm.addLookupItem(new SavedLayoutFeature(filename));
                }
            } else {
                LOG.log(System.Logger.Level.ERROR, "Model is null");
                return new IllegalStateException("Model is null");
            }
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return ex;
        }
        return null;
    }

    /**
     * Returns true only when the warning dialog answers NO_OPTION; yes and any other result give
     * false.
     */
    protected boolean showConfirmDialog(Component parent) {
        AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
        state.set(OptionPane.showConfirmDialog(
            parent,
            Bundle.SaveAction_invalid_message(),
            Bundle.SaveAction_invalid_title(),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE));
        return JOptionPane.NO_OPTION == state.get();
    }

    /**
     * Adds no SavedLayoutFeature itself; callers compare the frame's name before and after to tell
     * whether a file was written.
     */
    static void saveAs(final LookupModifiable lm, final TeraExtension ext) {
        final PropertyFeature properties = lm.getLookup().lookup(PropertyFeature.class);
        final JFileChooser fc = FileChooserUtils.getFileChooser(ext);
        if (null != properties) {
            // The start directory is chosen in this order: the PropertyFeature's Directory value,
            // which must be a File, then the current.<extension>.dir system property, then
            // default.<extension>.dir, then user.home. Without a PropertyFeature the chooser keeps
            // its own directory and preselection.
            File directory = (File) properties.getValue("Directory");
            if (null == directory) {
                String pathName = System.getProperty("current." + ext.getExtension() + ".dir");
                if (pathName != null) {
                    directory = new File(pathName);
                }
            }
            if (null == directory) {
                directory = new File(System.getProperty("default." + ext.getExtension() + ".dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File("Layout"));
        }
        fc.setDialogTitle(fc.getCurrentDirectory().toString());
        // Starting at CANCEL_OPTION makes an interrupted or failed dialog call count as a cancel.
        AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            SwingHelper.invokeAndWait(() -> {
                final EditorMainFrame frame = lm.getLookup().lookup(EditorMainFrame.class);
                state.set(fc.showSaveDialog(frame));
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            String filename = FileChooserUtils.setExtension(fc);
            // Remembers the chosen directory, so the next chooser without a Directory property
            // starts there.
            System.setProperty("current." + ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
            final EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            LayoutSerializer.serialize(mainFrame.getLayoutsData(), filename);
            mainFrame.setFilename(filename);
        }
    }

    /**
     * Immutable lookup item carrying the name of a completed save; save and saveDefault add it to
     * lm.
     */
    public static final class SavedLayoutFeature {

        private final String filename;

        public SavedLayoutFeature(String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return filename;
        }

    }

}
