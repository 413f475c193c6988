/*
 * Lets the user pick a file of one extension type, reads all its bytes, and hands them to a
 * subclass parser that fills the ExtenderData currently held by the object reference. The switch
 * data model is looked up once, at construction; when its firmware data is read-writeable, its
 * firmware analyzer supplies the chooser's start folder and records the chosen location
 * afterwards. Reading runs on the TeraRequestProcessor of the given lookup. Each outcome is shown
 * as a temporary status bar item added to that lookup. Subclasses only implement
 * readAndParseFileImpl.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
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
    
    private final String name;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final TeraExtension ext;
    /**
     * Stays null unless the model's firmware data is ReadWriteableFirmwareData; every use below
     * checks for null first.
     */
    private FirmwareAnalyzer firmwareAnalyzer;

    public AbstractBrowseAction(String name, LookupModifiable lm, ObjectReference<ExtenderData> objectReference, TeraExtension ext) {
        super(Bundle.BrowseAction_title());
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/open.png", "de/welberen/draco/common/ui/resources/darkui/18x18/open.png"));
        setShortDescription(Bundle.BrowseAction_tooltip(name, ext.getDescription()));
        this.name = name;
        this.lm = lm;
        this.objectReference = objectReference;
        this.ext = ext;
        // The lookup must contain a TeraSwitchDataModel, because getFirmwareData is called on it
        // without a null check.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final FirmwareData firmwareData = model.getFirmwareData();
        if (firmwareData instanceof ReadWriteableFirmwareData) {
            firmwareAnalyzer = ((ReadWriteableFirmwareData)firmwareData).getFirmwareAnalyzer();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final JFileChooser fc = new JFileChooser();
        
        // Keeps the chooser title equal to the folder being shown, refreshed whenever the folder
        // or the dialog type changes.
        fc.addPropertyChangeListener(evt -> {
            if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName())
                || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                fc.setDialogTitle(fc.getCurrentDirectory().toString());
            }
        });
        // Folders can be selected as well as files, and the all-files filter is removed, so only
        // the update filter for this one extension is offered.
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new ButtonPanelUtils.UpdateFileFilter(Arrays.asList(ext), false));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());
        if (firmwareAnalyzer != null) {
            fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(ext));
        }

        final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.BrowseAction_browse_apply());

        if (JFileChooser.APPROVE_OPTION == state) {
            // Posting keeps file reading off the calling thread. The post returns at once, so the
            // update path below is stored before reading has finished.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(()-> readAndParseFile(fc.getSelectedFile()));
            } else {
                readAndParseFile(fc.getSelectedFile());
            }
            if (firmwareAnalyzer != null) {
                // For a selected folder D the stored path is D. For a file whose lower-cased name
                // ends with the extension, it is the file itself. For any other file, it is the
                // chooser's current folder.
                if (!fc.getSelectedFile().isDirectory()
                        && !fc.getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                    firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), ext, false);
                } else {
                    firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), ext, false);
                }
            }
        }
    }

    /**
     * Always ends with exactly one status message: success only when the parser returns true. A
     * missing file, an I/O error or an empty object reference all report failure. If the parser
     * throws an unchecked exception, the failure message is still shown and the exception then
     * propagates.
     */
    private void readAndParseFile(final File file) {

        boolean successful = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Copies one byte per read for as long as the stream reports bytes available. An empty
            // file gives a zero-length array that is still passed to the parser.
            while (fis.available() > 0) {
                baos.write(fis.read());
            }

            final byte[] data = baos.toByteArray();
            // With no ExtenderData in the reference the parser is skipped and successful stays
            // false.
            if (this.objectReference.getObject() != null) {
                successful = readAndParseFileImpl(data, this.objectReference.getObject());
            }
        } catch (FileNotFoundException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } finally {
            // Runs on every path, including exceptions, so the user always learns the result
            // together with the file name.
            if (successful) {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.BrowseAction_load_success(name, file.getName()), lm));
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.BrowseAction_load_failed(name, file.getName()), lm));
            }
            try {
                baos.close();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
            // fis is still null when opening the file failed, so there is nothing to close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }
        }
    }

    /**
     * Parses the given file data into the given extender object.
     *
     * @param data source data read from the file.
     * @param obj target object where parsed data should be stored.
     * @return <code>true</code> in case of success and <code>false</code> if
     * parsing failed.
     */
    protected abstract boolean readAndParseFileImpl(byte[] data, ExtenderData obj);

}
