/*
 * Saves a device's status into a zip archive at a location the user chooses. save shows a save
 * dialog, stores the approved directory in the current.dfw.dir system property, and then runs
 * doSave either on a shared request processor or on the calling thread. doSave opens the zip
 * stream into the zos field, calls the subclass's saveImpl, and shows Saving, then Saved or
 * Failed, as status items in the lookup. zipFile writes to zos, which only doSave sets, so it
 * belongs inside saveImpl.
 */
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.openide.util.NbBundle.Messages;
import org.openide.util.RequestProcessor;

public abstract class AbstractSaveStatusFeature implements SaveStatusFeature {

    static final System.Logger LOG = System.getLogger(AbstractSaveStatusFeature.class.getName());
    
  /**
   * One processor shared by all instances, so OFF_EDT saves run away from the calling thread.
   */
  private static final RequestProcessor RP = new RequestProcessor(
          AbstractSaveStatusFeature.class);

  private final LookupModifiable lookupModifiable;
  private String fileName;
  /**
   * Set anew by each doSave; zipFile writes to whichever stream is current.
   */
  private ZipOutputStream zos;
  private DateFormat df;
  private String deviceName;
  private Mode mode;

  public AbstractSaveStatusFeature(LookupModifiable lookupModifiable,
      String deviceName) {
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
  public boolean save(final DispatchMode mode) {
    final JFileChooser fc = FileChooserUtils.getFileChooser(ZipExtension.ZIP);
    // The last directory the user approved in this JVM, written below after an approved dialog.
    String pathName = System.getProperty("current.dfw.dir");
    File directory = null;
    if (null != pathName) {
      directory = new File(pathName);
    }
    // Falls back to default.dfw.dir, and if that is unset, to the user's home directory.
    if (null == directory) {
      directory = new File(System.getProperty("default.dfw.dir",
          System.getProperty("user.home")));
    }
    fc.setCurrentDirectory(directory);
    fc.setSelectedFile(new File(createFileName()));
    fc.setDialogTitle(fc.getCurrentDirectory().toString());

    // Starts as CANCEL_OPTION, so an interrupted or failed dialog call counts as a cancel and save
    // returns false.
    AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
    try {
      // The dialog runs through SwingHelper.invokeAndWait, and its answer is read from state only
      // after that call returns.
      SwingHelper.invokeAndWait(new Runnable() {

        @Override
        public void run() {
          state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
        }
      });
    } catch (InterruptedException | InvocationTargetException ex) {
      LOG.log(System.Logger.Level.WARNING, "", ex);
    }
    if (state.get() == JFileChooser.APPROVE_OPTION) {
      System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath());
      // The path returned by FileChooserUtils.setExtension becomes the target that doSave writes
      // to.
      final String fileName = FileChooserUtils.setExtension(fc);
      setFileName(fileName);
      
      // With OFF_EDT the method returns true before the archive is written, so true means only
      // that the user approved a file.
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
      return true;
    }
    
    return false;
  }

  public String createFileName() {
    // The name is the date pattern's 14 digits, an underscore, and the device name.
    return MessageFormat.format("{0}_{1}", df.format(new Date()), deviceName);
  }

  @Messages({"AbstractSaveStatusToFileFeature.saving=Saving", "AbstractSaveStatusToFileFeature.saved=Saved", "AbstractSaveStatusToFileFeature.failed=Failed"})
  private void doSave() {
    final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate(Bundle.AbstractSaveStatusToFileFeature_saving());
    // The indeterminate item stays visible during writing. On both the success and failure paths
    // it is removed and replaced by a temporary result item.
    lookupModifiable.addLookupItem(provider);

    try {
      String zipFile = getFileName().replace('\\', '/');
      try ( FileOutputStream os = new FileOutputStream(zipFile)) {
        zos = new ZipOutputStream(new BufferedOutputStream(os));
        saveImpl();
        // Closing zos writes the zip's central directory and flushes the buffer; without this the
        // archive would be incomplete.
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
   * Subclasses write their content here while zos is open, for example by calling zipFile for each
   * file.
   */
  protected abstract void saveImpl() throws IOException;

  public boolean hasChanged() {
    return false;
  }

  protected void zipFile(String fileName) throws FileNotFoundException, IOException {
    File file = new File(fileName);
    try ( FileInputStream in = new FileInputStream(file)) {
      // The entry uses only the file's base name, so two files with the same name from different
      // directories would collide as duplicate entries.
      zos.putNextEntry(new ZipEntry(file.getName()));
      int bytesRead;
      final byte[] ioBuffer = new byte[4 * 1024];
      // Copies in 4 KiB chunks until read reports end of stream.
      while ((bytesRead = in.read(ioBuffer)) > 0) {
        zos.write(ioBuffer, 0, bytesRead);
      }
      zos.closeEntry();
    } finally {
      // The source file is deleted whether or not copying succeeded; a failed delete is only
      // logged.
      if (!file.delete()) {
          LOG.log(System.Logger.Level.INFO, "Failed deleting {0}", fileName);
      }
    }
  }
}
