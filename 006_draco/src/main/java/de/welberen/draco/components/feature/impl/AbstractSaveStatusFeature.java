/*
 * Lets the user choose a ZIP file in a save dialog, then writes a status archive into it, either
 * on a background RequestProcessor thread or on the calling thread. save(DispatchMode) picks the
 * start directory and a timestamped default name, shows the chooser on the Swing thread while
 * holding the DialogQueue lock, stores the chosen path and calls doSave. doSave opens the shared
 * ZipOutputStream and calls the subclass's saveImpl, which adds entries through zipFile, so
 * zipFile works only while doSave has the stream open. Progress and outcome appear as StatusBar
 * items added to the lookup.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.ZipExtension;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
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
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.openide.util.RequestProcessor;

public abstract class AbstractSaveStatusFeature implements SaveStatusFeature {

    static final Logger LOG = Logger.getLogger(AbstractSaveStatusFeature.class.getName());
    /**
     * Background executor used when a save is dispatched OFF_EDT.
     */
    private static final RequestProcessor RP = new RequestProcessor(AbstractSaveStatusFeature.class);
    private final LookupModifiable lookupModifiable;
    private String fileName;
    /**
     * Created anew by each doSave before saveImpl runs; zipFile writes to whichever stream was
     * opened last.
     */
    private ZipOutputStream zos;
    /**
     * Produces a fourteen-digit timestamp, year through seconds, used as the prefix of the
     * suggested file name.
     */
    private DateFormat df;
    private String deviceName;
    /**
     * The save(DispatchMode) parameter of the same name shadows this field, so dispatch follows
     * the argument, not this stored value.
     */
    private Mode mode;

    public AbstractSaveStatusFeature(final LookupModifiable lookupModifiable, final String deviceName) {
        this.lookupModifiable = lookupModifiable;
        df = new SimpleDateFormat("yyyyMMddHHmmss");
        this.deviceName = deviceName;
    }

    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void save() {
        // The no-argument form always writes the archive in the background.
        save(DispatchMode.OFF_EDT);
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public Mode getMode() {
        return this.mode;
    }

    @Override
    public boolean save(DispatchMode mode) {

        final JFileChooser fc = FileChooserUtils.getFileChooser(ZipExtension.ZIP);
        // Start directory precedence: the last approved directory in current.dfw.dir, then
        // default.dfw.dir, then user.home.
        final String pathName = System.getProperty("current.dfw.dir");

        File directory = null;

        if (null != pathName) {
            directory = new File(pathName);
        }

        if (null == directory) {
            directory = new File(System.getProperty("default.dfw.dir", System.getProperty("user.home")));
        }

        fc.setCurrentDirectory(directory);

        // Suggested name is the timestamp, an underscore and deviceName; the chooser adds the
        // directory.
        fc.setSelectedFile(new File(MessageFormat.format("{0}_" + deviceName, df.format(new Date()))));
        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        // Holding the DialogQueue lock across invokeAndWait keeps other dialogs that take the same
        // lock from opening until the chooser is closed.
        final Lock l = DialogQueue.getInstance().getLock();
        // Starts as CANCEL so an interruption or a failure inside the dialog counts as a cancel;
        // the AtomicInteger carries the result out of the Runnable.
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        l.lock();
        try {
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                }
            });
        } catch (InterruptedException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (InvocationTargetException ex) {
            LOG.log(Level.WARNING, null, ex);
        } finally {
            l.unlock();
        }

        if (state.get() == JFileChooser.APPROVE_OPTION) {
            // Remembered so the next save opens in the same directory.
            System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath());

            final String fileName = FileChooserUtils.setExtension(fc, ZipExtension.ZIP);
            setFileName(fileName);

            // OFF_EDT posts the write and returns true at once, so true means a file was chosen,
            // not that writing succeeded.
            if (mode == DispatchMode.OFF_EDT) {
                RP.post(new Runnable() {
                    @Override
                    public void run() {
                        doSave();
                    }
                });
                // process asynchronous
            } else {
                doSave();
            }

            return true;
        } else {
            return false;
        }
    }

    private void doSave() {
        // The indeterminate item is removed on both success and failure and replaced by a
        // temporary saved or failed message.
        final StatusBar.ComponentProvider cp = StatusBar.createIndeterminate(Bundle.AbstractSaveStatusToFileFeature_saving());
        lookupModifiable.addLookupItem(cp);
        try {
            String zipFile = getFileName().replace('\\', '/');
            final FileOutputStream os = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            // saveImpl runs with zos open; closing zos afterwards flushes the buffer and completes
            // the archive.
            saveImpl();
            zos.close();
            os.close();
            lookupModifiable.removeLookupItem(cp);
            lookupModifiable.addLookupItem(StatusBar.createTemporary(Bundle.AbstractSaveStatusToFileFeature_saved(), lookupModifiable));
        } catch (Exception ex) {
            lookupModifiable.removeLookupItem(cp);
            lookupModifiable.addLookupItem(StatusBar.createTemporary(Bundle.AbstractSaveStatusToFileFeature_failed(), lookupModifiable));
        }
    }

    /**
     * Called only from doSave while zos is open; subclasses add entries by calling zipFile.
     */
    protected abstract void saveImpl() throws IOException;

    public boolean hasChanged() {
        return false;
    }

    /**
     * Zip the specified file and remove it
     *
     * @param fileName
     */
    protected void zipFile(final String fileName) throws FileNotFoundException, IOException {
        // The entry is named by the file's base name alone, so two files with the same name make
        // ZipOutputStream reject the duplicate entry; data is copied in 4096-byte chunks, and the
        // file is deleted in the finally block even when copying fails.
        final File file = new File(fileName);
        FileInputStream in = new FileInputStream(file);
        try {

            zos.putNextEntry(new ZipEntry(file.getName()));
            final byte ioBuffer[] = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(ioBuffer)) > 0) {
                zos.write(ioBuffer, 0, bytesRead);
            }
            zos.closeEntry();
        } finally {
            in.close();
            file.delete();
        }
    }
}
