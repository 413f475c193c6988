package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.openide.util.RequestProcessor;

/**
 * <code>AbstractSaveStatusFeature</code> abstracts a <i>save status/
 * configuration</i> feature. It utilizes the <code>.zip</code> file format
 * and suggests file names made of a timestamp and the device name.
 *
 * This implementation provides common functionality and acts on an abstract
 * specializing method. Specializing classes implement the file/data format and
 * whichever data to store.
 *
 */
public abstract class AbstractSaveStatusFeature implements SaveStatusFeature {

    static final Logger LOG = Logger.getLogger(AbstractSaveStatusFeature.class.getName());

    private final static RequestProcessor RP = new RequestProcessor(AbstractSaveStatusFeature.class);

    private final LookupModifiable lookupModifiable;

    private String fileName;

    /**
     * Opened anew by each doSave and used by zipFile. It is valid only while saveImpl runs.
     */
    private ZipOutputStream zos;

    private DateFormat df;

    private String deviceName;

    private Mode mode;

    /**
     * Creates a new save status feature.
     *
     * @param lookupModifiable the lookupModifiable for the action
     * @param deviceName     the device name for the file name
     */
    public AbstractSaveStatusFeature(LookupModifiable lookupModifiable, String deviceName) {
        this.lookupModifiable = lookupModifiable;
        // The pattern yields 14 digits. createFileName appends "_" and the device name to them.
        this.df = new SimpleDateFormat("yyyyMMddHHmmss");
        this.deviceName = deviceName;
    }

    /**
     * Gets the lookupModifiable this instance is associated with.
     *
     * @return the hosting lookupModifiable
     */
    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    /**
     * Sets the export file name.
     *
     * @param fileName the filename to write
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Gets the export file name.
     *
     * @return the exported file
     */
    public String getFileName() {
        return fileName;
    }

    @Override
    public void save() {
        // The no-argument save always writes on the background processor.
        save(DispatchMode.OFF_EDT);
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public boolean save(DispatchMode mode) {
        final JFileChooser fc = FileChooserUtils.getFileChooser(ZipExtension.ZIP);
        // Directory order is the last used directory, then default.dfw.dir, then user.home.
        String pathName = System.getProperty("current.dfw.dir");
        File directory = null;
        if (null != pathName) {
            directory = new File(pathName);
        }
        if (null == directory) {
            // fall back to default.dfw.dir, then to the user home
            directory = new File(System.getProperty("default.dfw.dir", System.getProperty("user.home")));
        }
        fc.setCurrentDirectory(directory);
        fc.setSelectedFile(new File(createFileName()));

        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        // Preset to cancel, so an interrupted or failed dialog counts as cancelled.
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            // The dialog always runs on the event thread. The calling thread waits for the user's
            // answer.
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            // Remembered so the next save opens in the same directory.
            System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath());
            String fileName = FileChooserUtils.setExtension(fc);
            setFileName(fileName);
            if (mode == DispatchMode.OFF_EDT) {
                RP.post(new Runnable() {
                    @Override
                    public void run() {
                        doSave();
                    }
                });
            } else {
                doSave();
            }
            // true means the user approved. The outcome of writing is shown in the status bar, not
            // returned.
            return true;
        }
        return false;
    }

    public String createFileName() {
        return MessageFormat.format("{0}_{1}", df.format(new Date()), deviceName);
    }

    private void doSave() {
        StatusBar.ComponentProvider provider = StatusBar.createIndeterminate(Bundle.AbstractSaveStatusToFileFeature_saving());
        lookupModifiable.addLookupItem(provider);
        try {
            // Backslashes are turned into forward slashes before the file is opened.
            String zipFile = getFileName().replace('\\', '/');
            try (FileOutputStream os = new FileOutputStream(zipFile)) {
                zos = new ZipOutputStream(new BufferedOutputStream(os));
                saveImpl();
                // Closing finishes the ZIP data and flushes the buffer, and it must happen before
                // the file stream closes.
                zos.close();
            }
            lookupModifiable.removeLookupItem(provider);
            lookupModifiable.addLookupItem(StatusBar.createTemporary(Bundle.AbstractSaveStatusToFileFeature_saved(), lookupModifiable));
        } catch (Exception ex) {
            ex.printStackTrace();
            lookupModifiable.removeLookupItem(provider);
            lookupModifiable.addLookupItem(StatusBar.createTemporary(Bundle.AbstractSaveStatusToFileFeature_failed(), lookupModifiable));
        }
    }

    /**
     * Specific implementation of the content to save.
     *
     * @throws IOException
     */
    protected abstract void saveImpl() throws IOException;

    /**
     * Always false in this base class.
     */
    public boolean hasChanged() {
        return false;
    }

    /**
     * Adds the file given per parameter to the ZIP file and deletes it afterwards.
     *
     * @param fileName the filename as String
     * @throws FileNotFoundException
     * @throws IOException
     */
    protected void zipFile(String fileName) throws FileNotFoundException, IOException {
        // Call only from saveImpl, while zos is open. The entry takes the file's base name without
        // its path. The source file is deleted even if copying fails.
        File file = new File(fileName);
        try (FileInputStream in = new FileInputStream(file)) {
            zos.putNextEntry(new ZipEntry(file.getName()));
            // transfer bytes from the file to the ZIP file
            int bytesRead;
            byte[] ioBuffer = new byte[4096];
            // read returns -1 at end of file, which ends the loop.
            while ((bytesRead = in.read(ioBuffer)) > 0) {
                zos.write(ioBuffer, 0, bytesRead);
            }
            zos.closeEntry();
        } finally {
            file.delete();
        }
    }
}
