/*
 * Writes firmware files to a device drive, deletes them, and keeps a copy of the drive's
 * CONFIG.TXT across an update, reporting through the PropertyChangeSupport passed in. write
 * streams bytes in BUFFER_SIZE chunks and fires PROPERTY_UPDATE_PROGRESS for each chunk. delete
 * and waitForDriveAvailable poll the drive directory and fire the waiting events. backupConfigTxt
 * stores the file's bytes in a field that restoreConfigTxt writes back, so the backup must run
 * before the restore, and reset discards the copy. Streams opened here are closed later on the
 * default RequestProcessor thread.
 */
package de.welberen.draco.tera.firmware.manual;

import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.openide.util.RequestProcessor;

public final class FirmwareUpdateManager {

    public static final String PROPERTY_UPDATE_PROGRESS = "FirmwareUpdateManager.update_progress";
    /**
     * Fired once per poll while waitForDriveAvailable waits, and once when it has finished.
     */
    public static final String PROPERTY_WAITING = "FirmwareUpdateManager.waiting";
    public static final String PROPERTY_WAITING_FINISHED = "FirmwareUpdateManager.waiting.finished";

    /**
     * Chunk size for write: a 5000-byte array goes out as 2048, 2048 and 904 bytes, firing three
     * progress events.
     */
    public static final int BUFFER_SIZE = 2048;

    private final PropertyChangeSupport pcs;
    /**
     * Holds the whole CONFIG.TXT as read by backupConfigTxt. It is null until a backup or after
     * reset, and then restoreConfigTxt writes nothing and returns false.
     */
    private byte[] configTxtBytes;

    public FirmwareUpdateManager(PropertyChangeSupport pcs) {
        this.pcs = pcs;
    }

    public void reset() {
        configTxtBytes = null;
    }

    /**
     * Deletes the file and then waits until the device drive has gone away and come back, since
     * the device restarts its drive after a delete.
     */
    public void delete(final Path path) throws IOException {
        Files.delete(path);
        // The parent directory is polled rather than the deleted file, so the wait follows the
        // drive holding the file.
        waitForDriveAvailable(path.getParent(), true);
    }

    public void write(final Path path, byte[] bytes) throws IOException {
        write(path, bytes, false);
    }

    /**
     * The file is created or truncated. An empty array writes nothing and fires no progress event.
     * Returns before the stream is actually closed. After a delete (deleteBeforeUpdate) the drive
     * may not take the new file at once, so opening it is tried up to 3 times, 5 s apart.
     */
    public void write(final Path path, byte[] bytes, final boolean deleteBeforeUpdate) throws IOException {
        OutputStream os = null;
        try {
            // Only the deleteBeforeUpdate path retries the open; a plain write fails on the first
            // IOException.
            os = deleteBeforeUpdate ? createFileOutputStream(path) : Files.newOutputStream(path);
            int len = bytes.length;
            int rem = len;
            while (rem > 0) {
                int n = Math.min(rem, BUFFER_SIZE);
                os.write(bytes, len - rem, n);
                rem -= n;
                // Old and new values differ, so PropertyChangeSupport never drops the event; each
                // event stands for one chunk and the values carry no count.
                pcs.firePropertyChange(PROPERTY_UPDATE_PROGRESS, 0, 1);
            }
            os.flush();
        } finally {
            if (os != null) {
                final OutputStream stream = os;
                // The close runs on another thread and any IOException from it is discarded, so
                // write cannot report a failed close.
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stream.close();
                        } catch (IOException ex) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes up to 3 attempts with a 5 s sleep after each failure; the last failure is thrown.
     */
    private OutputStream createFileOutputStream(final Path path) throws IOException {
        // Counts failed opens: the first two are followed by a 5 s sleep and the third is
        // rethrown.
        int counter = 0;
        while (true) {
            try {
                return Files.newOutputStream(path);
            } catch (IOException ex) {
                counter++;
                if (counter >= 3) {
                    throw ex;
                }
                try {
                    // An interrupt only cuts the sleep short; the retry still happens.
                    TimeUnit.MILLISECONDS.sleep(5000);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Polls path every 500 ms in up to two phases. The first phase, when waitforRemove is set,
     * runs until the path is gone or not writable; the second runs until it is back. Each phase
     * stops after 100 polls, about 50 s, without an error, and PROPERTY_WAITING_FINISHED fires
     * whether or not the drive came back.
     */
    public void waitForDriveAvailable(Path path, boolean waitforRemove) {
        int countdown = 100;
        boolean available = true;
        // If the path is still writable after 100 polls, available stays true and the second phase
        // is skipped entirely.
        if (waitforRemove) {
            while (available && countdown > 0) {
                available = Files.exists(path) && Files.isWritable(path);
                countdown--;
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ex) {
                }
                pcs.firePropertyChange(PROPERTY_WAITING, false, true);
            }
        } else {
            // Without the removal phase, a fixed 2 s pause gives the drive time to drop, and
            // setting available to false forces at least one poll below.
            try {
                TimeUnit.MILLISECONDS.sleep(2000);
            } catch (InterruptedException ex) {
            }
            available = false;
        }
        countdown = 100;
        while (!available && countdown > 0) {
            available = Files.exists(path) && Files.isWritable(path);
            countdown--;
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException ex) {
            }
            pcs.firePropertyChange(PROPERTY_WAITING, false, true);
        }
        pcs.firePropertyChange(PROPERTY_WAITING_FINISHED, false, true);
    }

    /**
     * Reads CONFIG.TXT from the drive root completely into memory. If the file is absent it
     * returns false and leaves any earlier copy in place.
     */
    public boolean backupConfigTxt(String drive) throws IOException {
        Path path = Paths.get(drive, Constants.CONFIG_TXT);
        if (Files.exists(path)) {
            InputStream is = Files.newInputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
            byte[] buf = new byte[10240];
            int len;
            try {
                do {
                    // read returns -1 at end of stream, which ends the loop; a zero-length read
                    // writes nothing and reads again.
                    len = is.read(buf);
                    if (len > 0) {
                        baos.write(buf, 0, len);
                    }
                } while (len >= 0);
            } finally {
                // The field is set in finally, so if a read throws, it keeps the bytes read before
                // the exception propagates.
                configTxtBytes = baos.toByteArray();
                if (is != null) {
                    final InputStream input = is;
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                input.close();
                            } catch (IOException ex) {
                            }
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the saved copy over CONFIG.TXT on the drive, creating or truncating it. The field is
     * not cleared, so restoring again writes the same bytes.
     */
    public boolean restoreConfigTxt(String drive) throws IOException {
        if (configTxtBytes != null) {
            Path path = Paths.get(drive, Constants.CONFIG_TXT);
            OutputStream os = Files.newOutputStream(path);
            try {
                os.write(configTxtBytes);
            } finally {
                if (os != null) {
                    final OutputStream output = os;
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                output.close();
                            } catch (IOException ex) {
                            }
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

}
