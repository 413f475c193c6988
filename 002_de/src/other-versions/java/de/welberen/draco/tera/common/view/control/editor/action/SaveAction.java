package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.control.LayoutSerializer;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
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
        // save is not run inside the listener but posted to the processor. The dialogs it shows
        // later are routed through invokeAndWait or invokeLater.
        TeraRequestProcessor.getDefault(lm).post(this::save);
    }

    public void save() {
        EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);

        final String filename = mainFrame.getFilename();
        // A null or empty name means the layout has no file yet, so the user is asked for one
        // instead.
        if ((null != filename) && !filename.isEmpty()) {
            LayoutsData layoutsData = mainFrame.getLayoutsData();

            if(filename.startsWith("ftp://")) {
                AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
                state.set(OptionPane.showConfirmDialog(mainFrame, Bundle.SaveAction_overwrite_default_message(), Bundle.SaveAction_overwrite_default_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
                // JOptionPane.OK_OPTION and YES_OPTION are both 0, so this matches a Yes answer.
                // No (1) or closing the dialog (-1) leads to saveAs.
                if(JOptionPane.OK_OPTION == state.get()) {
                    final Exception error = saveDefault(layoutsData, filename);
                    if (null != error) {
                        // On a failed remote write the message is shown on the event dispatch
                        // thread and save returns early, before the feature is added.
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(mainFrame, error.getLocalizedMessage(), Bundle.SaveAction_title(), JOptionPane.ERROR_MESSAGE));
                        return;
                    }
                } else {
                    saveAs(lm, ext);
                    return;
                }
            } else {
                // The local write uses the file-name overload of LayoutSerializer.serialize.
                // setFilename is then called with the same name read earlier.
                LayoutSerializer.serialize(layoutsData, mainFrame.getFilename());
                mainFrame.setFilename(filename);
            }

            // Recorded with the name read at the start, unless the remote write failed or Save As
            // was chosen instead.
            lm.addLookupItem(new SavedLayoutFeature(filename));
        } else {
            saveAs(lm, ext);
        }
    }

    protected Exception saveDefault(LayoutsData layoutsData, String url) {
        // Serialized before any connection attempt. The bytes go into the config/ directory on the
        // URL's host, using the model's charset. A missing model or a transfer error is logged
        // and returned so that the caller can report it; null means success.
        final byte[] bytes = LayoutSerializer.serialize(layoutsData);
        try {
            // Only the hostname and path parts of the validated URL are passed on to FileTransfer.
            UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath(), model.getCharset());
                return null;
            }
            LOG.log(System.Logger.Level.ERROR, "Model is null");
            return new IllegalStateException("Model is null");
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return ex;
        }
    }

    /**
     * Returns true only when the user answers No to the invalid-layout warning. Yes (0) or closing
     * the dialog (-1) gives false.
     */
    protected boolean showConfirmDialog(Component parent) {
        AtomicInteger state = new AtomicInteger(JOptionPane.NO_OPTION);
        state.set(OptionPane.showConfirmDialog(parent, Bundle.SaveAction_invalid_message(), Bundle.SaveAction_invalid_title(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
        return JOptionPane.NO_OPTION == state.get();
    }

    /**
     * Lets the user pick a target, writes the layout there and makes it the frame's file name, but
     * adds no SavedLayoutFeature to the lookup.
     */
    static void saveAs(LookupModifiable lm, TeraExtension ext) {
        PropertyFeature p = lm.getLookup().lookup(PropertyFeature.class);

        JFileChooser fc = FileChooserUtils.getFileChooser(ext);

        // Without a PropertyFeature, the chooser keeps whatever directory FileChooserUtils gave it
        // and no file is preselected. With one, its Directory value wins, followed by
        // current.<extension>.dir, default.<extension>.dir and user.home, and Layout is
        // preselected as the file name.
        if (null != p) {
            File directory = (File) p.getValue("Directory");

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

        // The title shows the start directory resolved above.
        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);

        try {
            // The lambda stores the dialog's answer in state. If the call is interrupted or fails
            // before that, state stays CANCEL_OPTION and nothing is written.
            SwingHelper.invokeAndWait(() -> {
                EditorMainFrame frame = lm.getLookup().lookup(EditorMainFrame.class);
                state.set(fc.showSaveDialog(frame));
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }

        if (state.get() == JFileChooser.APPROVE_OPTION) {

            String filename = FileChooserUtils.setExtension(fc);

            // Stores the chosen directory in the same property OpenAction reads, so the next open
            // or save starts there unless a remembered directory takes precedence.
            System.setProperty("current." + ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());

            EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            // Writes the chosen file and then switches the frame's file name, so a later save
            // writes to this name without asking.
            LayoutSerializer.serialize(mainFrame.getLayoutsData(), filename);
            mainFrame.setFilename(filename);
        }
    }

    /**
     * Immutable holder for the file name that save adds to the lookup after writing under an
     * existing name.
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
