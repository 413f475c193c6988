package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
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
    
    /**
     * Action command set in the constructor; SaveAsAction hides it with its own ID.
     */
    public static final String ID = "action.save";

    /**
     * Extension that configures the file chooser and forms the system property keys used to
     * remember directories.
     */
    private final TeraExtension ext;
    /**
     * Lookup that supplies the EditorMainFrame and PropertyFeature, and receives a
     * SavedLayoutFeature after each completed save.
     */
    private final LookupModifiable lm;
    
    public SaveAction(final LookupModifiable lm, final TeraExtension ext) {
        super(Bundle.SaveAction_title());
        this.lm = lm;
        this.ext = ext;
        
        setActionCommand(ID);
        setMnemonic('S');
        // Ctrl+S triggers this action; the SaveAsAction constructor clears this accelerator and
        // the icon again.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_save.png", false));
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
        // save may show dialogs, write files or upload, so it runs on the request processor rather
        // than inside the event callback.
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                save();
            }
        });
    }
    
    public void save() {
        // An EditorMainFrame must be in the lookup; its filename decides which route is taken.
        EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
        String filename = mainFrame.getFilename();
       
        // A null or empty name sends the user to the chooser path, and no SavedLayoutFeature is
        // added by this method in that case.
        if ((filename == null) || filename.isEmpty()) {
            saveAs(lm, ext);    
        } else {
            LayoutsData layoutsData = mainFrame.getLayoutsData();
            if (filename.startsWith("ftp://")) {
                final AtomicInteger state = new AtomicInteger(1);
                // A dialog result of 0 (JOptionPane.YES_OPTION) uploads to the FTP location; any
                // other result falls back to the save dialog.
                state.set(OptionPane.showConfirmDialog(mainFrame, Bundle.SaveAction_overwrite_default_message(), Bundle.SaveAction_overwrite_default_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
                if (0 == state.get()) {
                    // A failed upload returns before the SavedLayoutFeature is added, so listeners
                    // only hear about saves that completed.
                    if (!saveDefault(layoutsData, filename)) {
                        return;
                    }
                } else {
                    saveAs(lm, ext);    
                    // An unchanged filename means the chooser was cancelled or the same name was
                    // picked, and nothing is announced.
                    if (filename.equals(mainFrame.getFilename())) {
                        return;
                    }
                    // The newly chosen name is the one announced below.
                    filename = mainFrame.getFilename();
                }
            } else {
                // Local files are written to the frame's current name without any confirmation.
                LayoutReadWriter.save(layoutsData, mainFrame.getFilename());
                mainFrame.setFilename(filename);
            }
            // Announces the save to lookup listeners with the filename that was written.
            lm.addLookupItem(new SavedLayoutFeature(filename));    
        }   
    }
           
    /**
     * Serialises the layouts and uploads them into "config/" on the host named in the URL.
     * Returns false after a transfer, config or busy failure, which is logged.
     */
    protected boolean saveDefault(LayoutsData layoutsData, String url) {
        // Serialisation happens before the try, so only URL parsing and transfer failures are
        // caught and turned into false.
        byte[] bytes = LayoutReadWriter.save(layoutsData);
        try {
            UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath());
            return true;
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return false;
        }   
    }
           
    /**
     * Shows the invalid-layout warning with Yes/No buttons and returns true only when the result
     * is 1, which is JOptionPane.NO_OPTION.
     */
    protected boolean showConfirmDialog(Component parent) {
        AtomicInteger state = new AtomicInteger(1);
        state.set(OptionPane.showConfirmDialog(parent, Bundle.SaveAction_invalid_message(), Bundle.SaveAction_invalid_title(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
        return 1 == state.get();        
    }
    
    /**
     * Lets the user pick a file, writes the layouts there and makes it the frame's filename. On
     * cancel or a dialog failure nothing is written and the filename stays, which is how save
     * detects a cancel.
     */
    public static void saveAs(final LookupModifiable lm, final TeraExtension ext) {  
        PropertyFeature properties = lm.getLookup().lookup(PropertyFeature.class);
        final JFileChooser fc = FileChooserUtils.getFileChooser(ext);
        // Without a PropertyFeature, the chooser keeps the directory FileChooserUtils gave it and
        // no default name "Layout" is proposed.
        if (null != properties) {
            // The start directory falls back in order: the "Directory" property, then the system
            // property current.<ext>.dir, then default.<ext>.dir, then user.home.
            File directory = (File) properties.getValue("Directory");
            if (null == directory) {
                String pathName =  System.getProperty("current." + ext.getExtension() + ".dir");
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
        // The dialog title shows the start directory path.
        fc.setDialogTitle(fc.getCurrentDirectory().toString());
        // Starts at 1, not JFileChooser.APPROVE_OPTION (0), so an interrupted or failed dialog
        // call counts as not approved.
        final AtomicInteger state = new AtomicInteger(1);
        try {
            // The dialog is shown through SwingHelper.invokeAndWait, and its result is read from
            // the AtomicInteger after that call returns.
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    EditorMainFrame frame = lm.getLookup().lookup(EditorMainFrame.class);
                    state.set(fc.showSaveDialog(frame));
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        if (state.get() == JFileChooser.APPROVE_OPTION) {    
            // The name from FileChooserUtils.setExtension is both the file written and the name
            // stored on the frame.
            String filename = FileChooserUtils.setExtension(fc); 
            // Records the chosen directory in current.<ext>.dir, so the next saveAs starts there
            // whenever the "Directory" property is unset.
            System.setProperty("current." + ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
            EditorMainFrame mainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            LayoutReadWriter.save(mainFrame.getLayoutsData(), filename);
            mainFrame.setFilename(filename);
        } 
    }
    
    /**
     * Lookup token carrying the file name of a saved layout.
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
