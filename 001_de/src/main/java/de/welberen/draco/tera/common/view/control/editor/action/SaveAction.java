package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.control.LayoutSerializer;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public class SaveAction extends AbstractConvenienceAction {

    private static final Logger LOG = Logger.getLogger(SaveAction.class.getName());

    public static final String ID = "action.save";
    private final TeraExtension ext;
    private final LookupModifiable lm;

    /**
     * Registers the action under ID with mnemonic S and a Ctrl+S accelerator. lm must hold an
     * EditorMainFrame by the time the action fires, because save() and saveAs dereference the
     * lookup result without a null check.
     */
    public SaveAction(final LookupModifiable lm, TeraExtension ext) {
        super(Bundle.SaveAction_title());
        this.lm = lm;
        this.ext = ext;
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/save.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/save.png", false));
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
        // Hands the save to the request processor tied to lm instead of running it here, so
        // actionPerformed returns before the save finishes.
        TeraRequestProcessor.getDefault(lm).post(this::save);
    }

    public void save() {
        final EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
        final String filename = mainFrame.getFilename();
        // A null or empty name means the layout has no target yet, so the user is asked for one
        // instead.
        if (null == filename || filename.isEmpty()) {
            saveAs(lm, ext);
            return;
        }

        final LayoutsData layoutsData = mainFrame.getLayoutsData();
        if (filename.startsWith("ftp://")) {
            final AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
            state.set(OptionPane.showConfirmDialog(mainFrame,
                    Bundle.SaveAction_overwrite_default_message(), Bundle.SaveAction_overwrite_default_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
            // Only an explicit Yes overwrites the remote file; No, or closing the dialog, falls
            // through to Save As.
            if (JOptionPane.YES_OPTION == state.get()) {
                final Exception error = saveDefault(layoutsData, filename);
                // A failed transfer shows the exception text and returns before any
                // SavedLayoutFeature is added. If showing that dialog is interrupted or throws,
                // the failure is only logged.
                if (null != error) {
                    try {
                        SwingHelper.invokeAndWait(() -> JOptionPane.showMessageDialog(mainFrame,
                                error.getLocalizedMessage(), Bundle.SaveAction_title(), JOptionPane.ERROR_MESSAGE));
                    } catch (InterruptedException | InvocationTargetException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                    return;
                }
            } else {
                saveAs(lm, ext);
                return;
            }
        } else {
            // Local save writes to the name the frame already holds, which is the same string as
            // filename, so the following setFilename leaves that name as it is.
            LayoutSerializer.serialize(layoutsData, mainFrame.getFilename());
            mainFrame.setFilename(filename);
        }

        // Added unless the remote write failed or Save As was chosen instead; it carries the name
        // the save started with.
        lm.addLookupItem(new SavedLayoutFeature(filename));
    }

    /**
     * Serializes to bytes and writes them to the "config/" folder on the host parsed from the URL.
     * Failures are logged and returned so that the caller can report them; null on success.
     */
    protected Exception saveDefault(final LayoutsData layoutsData, final String url) {
        final byte[] bytes = LayoutSerializer.serialize(layoutsData);
        try {
            final UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            // Host and path both come from the URL parsed for the FTP protocol; the "config/"
            // folder argument is fixed and is not taken from the URL.
            FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath());
            return null;
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return ex;
        }
    }

    /**
     * Asks with a warning dialog and returns true only when the user answers No; Yes or closing
     * the dialog gives false.
     */
    protected boolean showConfirmDialog(Component parent) {
        final AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
        state.set(OptionPane.showConfirmDialog(parent,
                Bundle.SaveAction_invalid_message(),
                Bundle.SaveAction_invalid_title(),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
        return JOptionPane.NO_OPTION == state.get();
    }

    /**
     * Prompts for a target file through SwingHelper.invokeAndWait, writes the layout there and
     * makes that the frame's filename; it adds no SavedLayoutFeature. The start folder is resolved
     * only when a PropertyFeature is in the lookup: its "Directory" value first, else the
     * current.<ext>.dir system property, else default.<ext>.dir, else user.home. Without the
     * feature, the chooser keeps whatever folder FileChooserUtils gave it.
     */
    static void saveAs(final LookupModifiable lm, final TeraExtension ext) {
        final PropertyFeature properties = lm.getLookup().lookup(PropertyFeature.class);
        final JFileChooser fc = FileChooserUtils.getFileChooser(ext);

        if (null != properties) {
            // The cast requires the stored "Directory" value to be a File; any other type throws
            // ClassCastException here.
            File directory = (File) properties.getValue("Directory");
            if (null == directory) {
                final String pathName = System.getProperty("current." + ext.getExtension() + ".dir");
                if (pathName != null) {
                    directory = new File(pathName);
                }
            }
            if (null == directory) {
                directory = new File(
                        System.getProperty("default." + ext.getExtension() + ".dir", System.getProperty("user.home")));
            }

            fc.setCurrentDirectory(directory);
            // Pre-fills the name "Layout"; after approval, FileChooserUtils.setExtension turns the
            // chosen name into the final filename.
            fc.setSelectedFile(new File("Layout"));
        }

        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        // Starts as CANCEL so that an interrupted or failing dialog call, which is only logged,
        // counts as a cancel and nothing is written.
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            SwingHelper.invokeAndWait(() -> {
                final EditorMainFrame frame = lm.getLookup().lookup(EditorMainFrame.class);
                state.set(fc.showSaveDialog(frame));
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            final String filename = FileChooserUtils.setExtension(fc, ext);
            // Remembers the chosen folder under current.<ext>.dir, the same key that OpenAction
            // and later saveAs calls read when no better folder is known.
            System.setProperty("current." + ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
            final EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            LayoutSerializer.serialize(mainFrame.getLayoutsData(), filename);
            mainFrame.setFilename(filename);
        }
    }

    /**
     * Lookup item holding the filename that a completed save() started with; saveAs never creates
     * one.
     */
    public final static class SavedLayoutFeature {

        private final String filename;

        public SavedLayoutFeature(String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return filename;
        }
    }
}
