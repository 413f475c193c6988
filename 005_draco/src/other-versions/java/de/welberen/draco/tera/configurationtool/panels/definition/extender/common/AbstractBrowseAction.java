/*
 * Lets the user pick a file in a file chooser, reads all of its bytes and hands them to a subclass
 * hook that applies them to the currently referenced ExtenderData. The constructor takes a
 * FirmwareAnalyzer from the switch data model only when its firmware data is read-writeable. When
 * an analyzer is present, it sets the chooser's start directory and afterwards stores the chosen
 * path for this extension. The read runs on the TeraRequestProcessor thread, and each attempt ends
 * with a temporary status bar item reporting success or failure.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import static java.lang.System.Logger.Level.ERROR;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JFileChooser;

public abstract class AbstractBrowseAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(AbstractBrowseAction.class.getName());

    /**
     * Display name used in the tooltip and in both status messages.
     */
    private final String name;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    /**
     * Drives the chooser's file filter, the start directory and the remembered update path.
     */
    private final Extension ext;
    
    /**
     * Stays null unless the model's firmware data is read-writeable, so every use is guarded by a
     * null check.
     */
    private FirmwareAnalyzer firmwareAnalyzer;
    
    public AbstractBrowseAction(String name, LookupModifiable lm, ObjectReference<ExtenderData> objectReference, Extension ext) {
        super(Bundle.BrowseAction_title());
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/open.png", "de/welberen/draco/common/ui/resources/darkui/18x18/open.png"));
        setShortDescription(Bundle.BrowseAction_tooltip(name, ext.getDescription()));
        this.name = name;
        this.lm = lm;
        this.objectReference = objectReference;
        this.ext = ext;
        // Expects the lookup to hold a TeraSwitchDataModel, and the model is needed only to reach
        // the firmware analyzer.
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        if (firmwareData instanceof ReadWriteableFirmwareData) {
            firmwareAnalyzer = ((ReadWriteableFirmwareData) firmwareData).getFirmwareAnalyzer();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final JFileChooser fc = FileChooserUtils.getFileChooser();
        // Keeps the dialog title showing the current directory whenever the user navigates or the
        // dialog type changes.
        fc.addPropertyChangeListener(evt -> {
            if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName()) ||
                    JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                fc.setDialogTitle(fc.getCurrentDirectory().toString());
            }
        });
        // Directories can be approved too, so that a chosen folder can be remembered as the update
        // path.
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        // The all-files filter is switched off, so only the filter built from this single
        // extension is offered.
        fc.setFileFilter(new ButtonPanelUtils.UpdateFileFilter(Arrays.asList(ext), false));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());
        
        if (firmwareAnalyzer != null) {
            fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(ext));
        }
        
        // Blocks until the dialog closes, and any result other than APPROVE_OPTION leaves
        // everything unchanged.
        int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.BrowseAction_browse_apply());
        if (JFileChooser.APPROVE_OPTION == state) {
            // Calls from other threads are posted so that file I/O runs on the request processor,
            // while calls already on that thread read inline.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    readAndParseFile(fc.getSelectedFile());
                });
            } else {
                readAndParseFile(fc.getSelectedFile());
            }
            // This runs right after posting, so the path is stored without waiting for the read to
            // finish.
            if (firmwareAnalyzer != null) {
                // The name is lowercased before the check, so a file such as CONFIG.TXT matches a
                // lowercase extension. Otherwise the containing directory is stored instead of the
                // file.
                if (fc.getSelectedFile().isDirectory() || fc.getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                    firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), ext, false);
                } else {
                    firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), ext, false);
                }
            }
        }
    }

    /**
     * Reads the whole file into memory and calls the hook only when the reference holds an object.
     * An I/O error or an empty reference leaves successful false, so the failure message is shown.
     */
    private void readAndParseFile(File file) {
        boolean successful = false;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Copies one byte per read for as long as available() reports remaining bytes.
            while (fis.available() > 0) {
                baos.write(fis.read());
            }
            final byte[] data = baos.toByteArray();
            
            if (objectReference.getObject() != null) {
                successful = readAndParseFileImpl(data, objectReference.getObject());
            }
        } catch (FileNotFoundException ex) {
            LOG.log(ERROR, "", ex);
        } catch (IOException ex) {
            LOG.log(ERROR, "", ex);
        } finally {
            // The status message is posted in finally, so caught I/O errors still produce a
            // failure message.
            if (successful) {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.BrowseAction_load_success(name, file.getName()), lm));
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.BrowseAction_load_failed(name, file.getName()), lm));
            }
            try {
                baos.close();
            } catch (IOException ex) {
                LOG.log(ERROR, "", ex);
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    LOG.log(ERROR, "", ex);
                }
            }
        }
    }

    /**
     * Receives the complete file contents and the referenced data, which is non-null here, and
     * returns whether loading counts as successful.
     */
    protected abstract boolean readAndParseFileImpl(final byte[] data, ExtenderData extenderData);

}
