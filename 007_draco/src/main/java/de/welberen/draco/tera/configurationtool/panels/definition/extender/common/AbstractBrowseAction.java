/*
 * Lets the user pick an update file in a file chooser, reads its bytes and hands them to a
 * subclass to parse into the extender held by the object reference, then posts the outcome to the
 * status bar. The constructor reads the switch data model once and keeps a firmware analyzer only
 * when the firmware data is read-writeable. That analyzer supplies the chooser's start directory
 * and stores the chosen location afterwards. Reading always runs on the Tera request processor
 * thread. Subclasses supply only readAndParseFileImpl.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.window.WindowManager;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.openide.util.ImageUtilities;

public abstract class AbstractBrowseAction extends AbstractConvenienceAction {

    private static final Logger LOG = Logger.getLogger(AbstractBrowseAction.class.getName());

    /**
     * Label used in the tooltip and in both status bar messages.
     */
    private final String name;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final TeraExtension ext;
    /**
     * Stays null unless the model's firmware data is a ReadWriteableFirmwareData, and every use
     * checks for null. In that case the update path is neither restored nor remembered.
     */
    private FirmwareAnalyzer firmwareAnalyzer;

    public AbstractBrowseAction(String name, LookupModifiable lm, ObjectReference<ExtenderData> objectReference, TeraExtension ext) {
        super(Bundle.BrowseAction_title());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_open.png", false));
        setShortDescription(Bundle.BrowseAction_tooltip(name, ext.getDescription()));
        this.name = name;
        this.lm = lm;
        this.objectReference = objectReference;
        this.ext = ext;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final FirmwareData firmwareData = model.getFirmwareData();
        if (firmwareData instanceof ReadWriteableFirmwareData) {
            this.firmwareAnalyzer = ((ReadWriteableFirmwareData) firmwareData).getFirmwareAnalyzer();
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JFileChooser fc = new JFileChooser();
        // Keeps the dialog title set to the current directory, refreshed whenever the directory or
        // the dialog type changes.
        fc.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ((JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName())) || (JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName()))) {
                    fc.setDialogTitle(fc.getCurrentDirectory().toString());
                }
            }
        });
        // Directories can be selected as well as files. Because the accept-all filter is removed,
        // only entries accepted by the extension's update filter are listed.
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new ButtonPanelUtils.UpdateFileFilter(ext, false));
        fc.setMultiSelectionEnabled(false);
        fc.setLocale(Locale.getDefault());
        if (firmwareAnalyzer != null) {
            fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(ext));
        }

        int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.BrowseAction_browse_apply());
        if (JFileChooser.APPROVE_OPTION == state) {
            // If the calling thread is not the request processor thread, the read is posted there.
            // In that case the update path below is stored before the file has been read.
            if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault().post(new Runnable() {

                    @Override
                    public void run() {
                        readAndParseFile(fc.getSelectedFile());
                    }
                });
            } else {
                readAndParseFile(fc.getSelectedFile());
            }

            if (firmwareAnalyzer != null) {
                // A plain file whose lower-cased name lacks the extension stores its directory as
                // the update path. A directory, or a file ending with the extension, is stored
                // itself.
                if (!fc.getSelectedFile().isDirectory() && !fc.getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                    firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), ext, true);
                } else {
                    firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), ext, true);
                }
            }
        }
    }

    /**
     * Copies the file into memory byte by byte, then passes the bytes and the current extender to
     * the subclass. Success is reported only when that call returns true. A missing file, an I/O
     * error or a null extender all end in the failure message. Stream close errors are only
     * logged.
     */
    private void readAndParseFile(File file) {
        boolean successful = false;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream fis = null;

        try {
            fis = new FileInputStream(file);
            while (fis.available() > 0) {
                baos.write(fis.read());
            }

            final byte[] data = baos.toByteArray();

            if (objectReference.getObject() != null) {
                successful = readAndParseFileImpl(data, objectReference.getObject());
            }
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            // Runs even after an exception, so every attempt leaves a status message. The message
            // is posted before the streams are closed.
            if (successful) {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.BrowseAction_load_success(name, file.getName()), lm));
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.BrowseAction_load_failed(name, file.getName()), lm));
            }

            try {
                baos.close();
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Parses the raw file bytes into the given non-null extender and returns true on success. It
     * is always called on the request processor thread.
     */
    protected abstract boolean readAndParseFileImpl(byte[] data, ExtenderData extenderData);

}
