/*
 * Saves the SessionDataModel found in a LookupModifiable to a file. A save call first decides
 * whether a file chooser is needed, then rejects chosen names that contain a space and reopens the
 * chooser. It then stores the path and hands the write to prepareSave, which runs doSave on a
 * RequestProcessor, directly on the Swing thread, or later via invokeLater. doSave writes the
 * file, posts a temporary status bar item, sets the success flag and retitles the current
 * CloseableTab. Because doSave may run later, saveSuccessfull called straight after save can still
 * return false.
 */
package de.welberen.draco.conappgui.action.support;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.file.extension.CfgExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.conappgui.datamodel.SessionDataModel;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

public class SavePlugin implements SaveFeature {

    private static final System.Logger LOG = System.getLogger(SavePlugin.class.getName());

    /**
     * Background processor used when save is called with useRequestProcessor set to true.
     */
    private static final RequestProcessor RP = new RequestProcessor(SavePlugin.class);

    /**
     * Source of the PropertyFeature and the SessionDataModel, and the place where status bar items
     * are added.
     */
    private final LookupModifiable lm;
    /**
     * Full path to write to. A null or empty value makes save show the file chooser.
     */
    private String fileName;
    /**
     * Reset to false at the start of each save and set true only after writeFile succeeds.
     */
    private boolean result;

    public SavePlugin(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Null and the empty string both count as having no name.
     */
    private boolean hasFileName() {
        String filename = getFileName();
        return filename != null && !filename.isEmpty();
    }

    /**
     * Returns the localized save title. save uses it as the initially selected file name in the
     * chooser.
     */
    @Override
    public String getPreselectedFilename() {
        return Bundle.SavePlugin_save_title();
    }

    /**
     * Defaults to a normal save (not save-as), with the write done on the background processor.
     */
    @Override
    public void save() {
        save(false, true);
    }

    @Override
    public void save(boolean saveAs, boolean useRequestProcessor) {
        // Clearing first makes a cancelled or rejected attempt report false.
        result = false;
        if (isSaveable()) {
            if (saveAs || !hasFileName()) {
                final PropertyFeature properties = lm.getLookup().lookup(PropertyFeature.class);
                final JFileChooser fc = FileChooserUtils.getFileChooser(CfgExtension.CFG);
                // Without a PropertyFeature, the chooser keeps its own directory and no file is
                // preselected.
                if (null != properties) {
                    File directory = (File) properties.getValue("Directory");
                    // The directory is resolved in this order: the Directory property, then the
                    // current.sys.dir system property (set below after a successful pick), then
                    // ./cfg resolved against the working directory. For example, a working
                    // directory of /home/u/app gives /home/u/app/cfg.
                    if (null == directory) {
                        String pathName = System.getProperty("current.sys.dir");
                        if (pathName != null) {
                            directory = new File(pathName);
                        }
                    }
                    if (null == directory) {
                        directory = Paths.get("./", "cfg/").toAbsolutePath().normalize().toFile();
                    }
                    fc.setCurrentDirectory(directory);
                    fc.setSelectedFile(new File(getPreselectedFilename()));
                }
                fc.setDialogTitle(fc.getCurrentDirectory().toString());
                // A holder is needed because the lambda cannot assign a local variable. It starts
                // as cancel, so if the first dialog call throws, the loop ends as if the user
                // cancelled.
                AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
                boolean valid;
                do {
                    try {
                        // The dialog is built and shown on the Swing thread while this thread
                        // waits for the user's answer.
                        SwingHelper.invokeAndWait(() -> state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame())));
                    } catch (InterruptedException | InvocationTargetException ex) {
                    }
                    if (state.get() == JFileChooser.APPROVE_OPTION) {
                        final String pathAndFileName = FileChooserUtils.setExtension(fc);
                        // Keeps only the last path segment. For example, /cfg/my session.cfg gives
                        // idx 4 and the name my session.cfg, which contains a space, so the
                        // warning appears and the dialog reopens.
                        int idx = pathAndFileName.lastIndexOf(File.separator);
                        final String fileName = idx > 0 ? pathAndFileName.substring(idx + 1) : pathAndFileName;
                        if (fileName.contains(" ")) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.SavePlugin_save_not_saveable2(),
                                    Bundle.SavePlugin_save_failed(),
                                    JOptionPane.WARNING_MESSAGE);
                            valid = false;
                        } else {
                            valid = true;
                            setFileName(pathAndFileName);
                            // Remembers the chosen directory so that later choosers in this JVM
                            // start there.
                            System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                            prepareSave(useRequestProcessor);
                        }
                    }
                    else {
                        // Any answer other than approve ends the loop without saving, so result
                        // stays false.
                        valid = true;
                    }
                } while (!valid);
            } else { //no file chooser
                // A name is already known, so the write starts without a dialog.
                prepareSave(useRequestProcessor);
            }
        } else { //isSaveable == false
            // Informs the user, then clears the stored name so the next save prompts again.
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.SavePlugin_save_not_saveable(),
                Bundle.SavePlugin_save_title(),
                JOptionPane.INFORMATION_MESSAGE);
            setFileName(null);
        }
    }

    /**
     * Picks where doSave runs. With useRequestProcessor it runs on the background processor.
     * Otherwise it runs immediately if already on the Swing thread, or is queued onto that thread.
     */
    private void prepareSave(boolean useRequestProcessor) {
        if (useRequestProcessor) {
            RP.post(() -> doSave());
        } else if (SwingUtilities.isEventDispatchThread()) {
            doSave();
        } else {
            SwingUtilities.invokeLater(() -> doSave());
        }
    }

    private void doSave() {
        final SessionDataModel model = lm.getLookup().lookup(SessionDataModel.class);
        try {
            model.writeFile(getFileName());
            // The status bar item is published by adding it to the lookup.
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SavePlugin_status_saved(), lm));
            result = true;
            // Class.cast passes null through, so the check below covers the case where no tab is
            // current.
            CloseableTab tab = CloseableTab.class.cast(WindowManager.getInstance().getCurrentTabComponent());
            if (tab != null) {
                String name = getFileName();
                int idx = name.lastIndexOf(File.separator);
                // The title changes only when a separator exists and is not the last character.
                // For example, /cfg/a.cfg becomes a.cfg, while a bare a.cfg (idx -1) leaves the
                // title unchanged.
                if (idx < 0 || idx >= name.length() - 1) {
                }
                else {
                    tab.setTitle(name.substring(idx + 1));
                }
            }
        } catch (IOException ex) {
            // On a write failure, result stays false and neither the tab nor the status bar is
            // touched.
            LOG.log(System.Logger.Level.ERROR, ex);
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.SavePlugin_save_failed(),
                Bundle.SavePlugin_save_title(),
                JOptionPane.ERROR_MESSAGE);
        }
    }

    private boolean isSaveable() {
        return true;
    }

    @Override
    public boolean saveSuccessfull() {
        return result;
    }

    /**
     * Always reports no unsaved changes.
     */
    @Override
    public boolean hasChanged() {
        return false;
    }

    /**
     * Listeners are neither stored nor notified.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener pl) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pl) {
    }
}
