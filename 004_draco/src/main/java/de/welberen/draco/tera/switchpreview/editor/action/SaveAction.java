package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.switchpreview.LayoutSerializer;
import de.welberen.draco.tera.switchpreview.LayoutsData;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;
import de.welberen.draco.tera.switchpreview.editor.Validator;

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

    private final static Logger LOG = Logger.getLogger(SaveAction.class.getName());

    public static final String ID = "action.save";
    private final TeraExtension ext;
    private final LookupModifiable lm;

    public SaveAction(LookupModifiable lm, TeraExtension ext) {
        super(Bundle.SaveAction_title());
        this.lm        = lm;
        this.ext       = ext;

        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/save.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/save.png", false));
        setShortDescription(Bundle.SaveAction_Tooltip());

    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    /**
     * Read by SaveAsAction to pass the extension into saveAs.
     */
    public TeraExtension getExtension() {
        return ext;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Posted rather than called, since save shows dialogs and writes files.
        TeraRequestProcessor.getDefault(lm).post(() -> save());
    }

    public void save() {

        SPEditorMainFrame mainFrame = lm.getLookup().lookup(SPEditorMainFrame.class);
        // Read once before validation; every later branch decides on this value.
        final String filename = mainFrame.getFilename();

            // Validate the Layout first
        Validator validator = new Validator(lm);

        // A failed check does not stop the save by itself; only a NO answer in showConfirmDialog
        // does.
        if (!validator.validateWithoutGUI(mainFrame.getLayoutsData())) {
            // Saving an invalid layout is possible but not recommended,
            // ask if it should go on!
            boolean cancel = showConfirmDialog(mainFrame);
            if (cancel) {
                return;
            }
        }

        if (filename != null && !filename.isEmpty()) {

            LayoutsData layoutsData = mainFrame.getLayoutsData();

            if (filename.startsWith("ftp://")) {
                // ask before overwriting the layout on the device

                final AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
                // Only YES writes to the device. Any other answer switches to saveAs and returns,
                // so no SavedLayoutFeature is added for the device URL.
                state.set(OptionPane.showConfirmDialog(mainFrame, Bundle.SaveAction_overwrite_default_message(), Bundle.SaveAction_overwrite_default_title(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));

                if (JOptionPane.YES_OPTION == state.get()) {
                    // saveDefault returns the exception instead of throwing, so the error dialog
                    // is shown here. invokeAndWait puts it on the event thread and waits for it.
                    final Exception error = saveDefault(layoutsData, filename);
                    if (null != error) {
                        try {
                            SwingHelper.invokeAndWait(() -> JOptionPane.showMessageDialog(mainFrame,
                                    error.getLocalizedMessage(), Bundle.SaveAction_title(), JOptionPane.ERROR_MESSAGE));
                        } catch (InterruptedException | InvocationTargetException ex) {
                            // An interrupt or a failure inside the dialog is only logged, and the
                            // method still returns.
                            LOG.log(Level.SEVERE, null, ex);
                        }
                        return;
                    }

                } else {
                    saveAs(lm, ext);
                    return;
                }

            } else {

                LayoutSerializer.serialize(layoutsData, mainFrame.getFilename());
                mainFrame.setFilename(filename);
            }

            // Publishes the saved filename in the lookup. This is not reached after the No
            // branch above, which saves elsewhere, nor after a failed device write.
            lm.addLookupItem(new de.welberen.draco.tera.common.view.control.editor.action.SaveAction.SavedLayoutFeature(filename));

        } else {
            // No file name yet, so this behaves like Save As.
            saveAs(lm, ext);
        }
    }

    /**
     * Serializes the layout and writes it into the device's config/ directory at the URL's path.
     * Failures are logged and returned so that the caller can report them; null on success.
     */
    protected Exception saveDefault(final LayoutsData layoutsData, final String url) {
        byte[] bytes = LayoutSerializer.serialize(layoutsData);

        try {
            final UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath());
            return null;
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            // Returning the exception lets save report it; null means the write succeeded.
            return ex;
        }
    }

    /**
     * If the validation of the layouts failed a Confirm Dialog is shown
     * @param parent
     * @return  true, if Save is canceled by user
     */
    protected boolean showConfirmDialog(Component parent) {
        final AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
        state.set(OptionPane.showConfirmDialog(parent, Bundle.SaveAction_invalid_message(), Bundle.SaveAction_invalid_title(),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
        // Only an explicit NO cancels; any other result from the dialog lets the save proceed.
        return JOptionPane.NO_OPTION == state.get();
    }

    /**
     * Static and package-visible, working only from the lookup and extension it is given. It does
     * not add a SavedLayoutFeature.
     */
    static void saveAs(final LookupModifiable lm, final TeraExtension ext) {
        final PropertyFeature properties = lm.getLookup().lookup(PropertyFeature.class);

        // start in the stored, current or default directory
        final JFileChooser fc = FileChooserUtils.getFileChooser(ext);
        // Without a PropertyFeature in the lookup, the chooser keeps the folder FileChooserUtils
        // gave it and no name is proposed.
        if (null != properties) {
            // Fallback order: the "Directory" property, then "current.<ext>.dir", then
            // "default.<ext>.dir", then user.home.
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

        // Titles the dialog with the start folder's path.
        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);

        try {

            // Shown with invokeAndWait because saveAs runs inside a posted task. Waiting makes
            // sure state holds the user's answer before it is read below.
            SwingHelper.invokeAndWait(() -> {
                
                final EditorMainFrame frame = lm.getLookup().lookup(EditorMainFrame.class);

                state.set(fc.showSaveDialog(frame));
            });

        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        // If the wait was interrupted or failed, state is still CANCEL_OPTION, so nothing is
        // written.
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            String filename = FileChooserUtils.setExtension(fc);
            // Shares the chosen folder with OpenAction through the same property; the "Directory"
            // property is not updated.
            System.setProperty("current." + ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());

            final SPEditorMainFrame mainFrame = lm.getLookup().lookup(SPEditorMainFrame.class);
            LayoutSerializer.serialize(mainFrame.getLayoutsData(), filename);
            mainFrame.setFilename(filename);
        }
    }

}
