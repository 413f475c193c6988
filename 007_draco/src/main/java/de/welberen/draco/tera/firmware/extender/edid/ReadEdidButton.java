/*
 * Saves the EDID of one table row to a file. A click fetches the row's FirmwareTableData, shows a
 * save dialog on the Swing thread while holding the DialogQueue lock, reads the EDID bytes from
 * the TeraSwitchDataModel at the row's three level numbers and writes them to the chosen file.
 * Success and cancel go to a temporary status bar entry, failure to an error dialog, and the last
 * used directory is kept in a system property for the next save.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.button.SelectiveButton;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ReadEdidButton extends SelectiveButton {

    private static final Logger LOG = Logger.getLogger(ReadEdidButton.class.getName());
    /**
     * System property key for the directory of the last successful save; user.home is the
     * fallback.
     */
    private static final String SAVE_EDID_DIRECTORY = "ReadEdidButton.file";
    private final LookupModifiable lm;
    private final JTable table;

    public ReadEdidButton(LookupModifiable lm, JTable table) {
        super(Bundle.ReadEdidButton_title(), table);
        this.lm = lm;
        this.table = table;
    }

    @Override
    protected void actionPerformedImpl(int row, int column, ActionEvent ae) {
        // Column -1 relies on the model returning the row object for unknown columns, as the
        // default branch of EdidDataTableModel.getValueAt does.
        Object obj = table.getValueAt(row, -1);
        if (obj instanceof FirmwareTableData) {
            FirmwareTableData ftd = (FirmwareTableData) obj;
            File directory = new File(System.getProperty(SAVE_EDID_DIRECTORY, System.getProperty("user.home")));
            JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.BIN);
            fc.setCurrentDirectory(directory);
            // Suggests the row's EDID name plus the BIN extension as the file name.
            fc.setSelectedFile(new File(ftd.getName() + "." + TeraExtension.BIN.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            // Holding the DialogQueue lock keeps this dialog from showing while other dialogs that
            // take the same lock are open.
            final Lock lock = DialogQueue.getInstance().getLock();
            // Starts as cancel, so an interrupted or failed dialog call is treated as a cancelled
            // save.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            lock.lock();
            try {
                SwingHelper.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException ex) {
            } catch (InvocationTargetException ex) {
            } finally {
                lock.unlock();
            }
            // The name is derived before the state check, so the cancel message also names the
            // selected file.
            String fileName = FileChooserUtils.setExtension(fc, TeraExtension.BIN);
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                if (saveEdid(ftd, fileName)) {
                    // The directory is remembered only after a successful write.
                    System.setProperty(SAVE_EDID_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
                    lm.addLookupItem(StatusBar.createTemporary(Bundle.ReadEdidButton_save_success(fileName), lm));
                } else {
                    saveFailed(fileName);
                }
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.ReadEdidButton_save_cancelled(fileName), lm));
            }
        } else {
            // A row without a FirmwareTableData object is reported as a failed save with an empty
            // name.
            saveFailed("");
        }
    }

    /**
     * Returns true only once all bytes were written; a failure on close is logged but leaves the
     * result true. ConfigException and BusyException from reading the EDID are logged and give
     * false.
     */
    private boolean saveEdid(FirmwareTableData ftd, String fileName) {
        boolean successful = false;
        try {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            // The levels are narrowed to bytes for getEdid; for rows built by EdidDataTableModel
            // they are the module oId, the port position and the sub-module number.
            byte[] data = model.getEdid((byte) ftd.getLevel1(), (byte) ftd.getLevel2(), (byte) ftd.getLevel3());
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                fos.write(data);
                successful = true;
            } catch (FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return successful;
    }

    /**
     * Logs the failure and shows a modal error dialog under the same DialogQueue lock as the save
     * dialog.
     */
    private void saveFailed(String fileName) {
        LOG.log(Level.SEVERE, Bundle.ReadEdidButton_save_failed_message(fileName));
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.ReadEdidButton_save_failed_message(fileName), Bundle.ReadEdidButton_save_failed_title(), JOptionPane.ERROR_MESSAGE);
        } finally {
            lock.unlock();
        }
    }
}
