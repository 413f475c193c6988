package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.swing.SwingHelper;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.customview.LayoutReadWriter;
import de.welberen.draco.tera.common.customview.data.LayoutsData;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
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
import org.openide.util.NbBundle.Messages;

@Messages({
    "SaveAction.title=Save",
    "SaveAction.Tooltip=Save active Command-Panel-Layout",
    "SaveAction.invalid_message=No layout was loaded before saving. Saving will override default layout.\nContinue?",
    "SaveAction.invalid_title=Overwrite default value?",
    "SaveAction.overwrite_default_message=Save modified layout?",
    "SaveAction.overwrite_default_title=Overwrite default?"
})
public class SaveAction extends AbstractConvenienceAction {

    private final static Logger LOG = Logger.getLogger(SaveAction.class.getName());

    public final static String ID = "action.save";

    private final TeraExtension ext;
    private final LookupModifiable lm;

    public SaveAction(LookupModifiable lm, TeraExtension ext) {
        super(Bundle.SaveAction_title());

        this.lm = lm;
        this.ext = ext;

        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
        // Ctrl+S and the S mnemonic trigger the same path as a menu click.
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
        // Saving runs on the request processor so file and FTP transfers stay off the calling
        // thread; saveAs returns to the event thread only for the chooser dialog.
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                save();
            }
        });
    }

    public void save() {
        final EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);

        String filename = mainFrame.getFilename();

        // A null or empty name means no file is associated yet; saveAs writes the file and sets
        // the frame's filename itself, so nothing is published in this branch.
        if (filename == null || filename.isEmpty()) {
            saveAs(lm, ext);
        } else {
            final LayoutsData layoutsData = mainFrame.getLayoutsData();
            if (filename.startsWith("ftp://")) {
                final AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
                state.set(OptionPane.showConfirmDialog(mainFrame, Bundle.SaveAction_overwrite_default_message(), Bundle.SaveAction_overwrite_default_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
                if (JOptionPane.YES_OPTION == state.get()) {
                    // A failed upload stops here so no SavedLayoutFeature is published.
                    if (!saveDefault(layoutsData, filename)) {
                        return;
                    }
                } else {
                    saveAs(lm, ext);
                    if (filename.equals(mainFrame.getFilename())) {
                        return;
                    }
                    filename = mainFrame.getFilename();
                }
            } else {
                // The frame's filename equals filename here, so this writes to the same path that
                // is then set and published.
                LayoutReadWriter.save(layoutsData, mainFrame.getFilename());
                mainFrame.setFilename(filename);
            }
            // Published with the filename that was written, whichever branch above ran.
            lm.addLookupItem(new SavedLayoutFeature(filename));
        }
    }

    // Serializes the layout and transfers it to the FTP host and path taken from the URL. IO,
    // config and busy errors are logged and reported to the caller through the return value.
    protected boolean saveDefault(LayoutsData layoutsData, String url) {
        final byte[] bytes = LayoutReadWriter.save(layoutsData);
        try {
            UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            // UrlValidator splits the ftp URL into host and path, and the bytes are written under
            // "config/" on that host.
            FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath());
            return true;
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return false;
        }
    }

    // Returns true only when the user answers No to the warning that the default layout will be
    // overwritten.
    protected boolean showConfirmDialog(Component parent) {
        final AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
        state.set(OptionPane.showConfirmDialog(parent, Bundle.SaveAction_invalid_message(), Bundle.SaveAction_invalid_title(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
        return JOptionPane.NO_OPTION == state.get();
    }

    public static void saveAs(final LookupModifiable lm, final TeraExtension ext) {
        final PropertyFeature properties = lm.getLookup().lookup(PropertyFeature.class);
        final JFileChooser fc = FileChooserUtils.getFileChooser(ext);
        // Without a PropertyFeature the chooser keeps its own directory and gets no preset file
        // name.
        if (null != properties) {
            // The start directory is chosen in order: the stored "Directory" property, the
            // current.<extension>.dir system property from an earlier save, then
            // default.<extension>.dir, and finally the user's home directory.
            File directory = (File) properties.getValue("Directory");
            if (null == directory) {
                final String pathName = System.getProperty("current." + ext.getExtension() + ".dir");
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

        // Starts as cancel so an interrupted or failed dialog call counts as no save.
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            // The chooser is shown on the event thread and the caller blocks until it closes; the
            // AtomicInteger carries the answer back.
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    final EditorMainFrame frame = lm.getLookup().lookup(EditorMainFrame.class);
                    state.set(fc.showSaveDialog(frame));
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            String filename = FileChooserUtils.setExtension(fc);
            // Remembers the chosen directory so the next saveAs opens there.
            System.setProperty("current." + ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
            EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            LayoutReadWriter.save(mainFrame.getLayoutsData(), filename);
            // Updating the frame's filename lets save tell afterwards whether this dialog wrote a
            // new file.
            mainFrame.setFilename(filename);
        }
    }

    // Lookup item that tells listeners which filename a layout was last saved under.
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
