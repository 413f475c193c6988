/*
 * Writes firmware files to a drive, deletes files, and waits for the drive to disappear and come
 * back, reporting progress as events on a shared PropertyChangeSupport. It can also hold an
 * in-memory copy of CONFIG.TXT: backupConfigTxt must run before restoreConfigTxt, and reset
 * discards the copy. Streams are closed on the RequestProcessor default thread, so the public
 * methods can return before their files are closed.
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
    private static final System.Logger LOG = System.getLogger(FirmwareUpdateManager.class.getName());
    
    /**
     * Each event is fired with differing old and new values (0/1 or false/true), so
     * PropertyChangeSupport never suppresses it; listeners count events rather than reading the
     * values.
     */
    public static final String PROPERTY_UPDATE_PROGRESS = "FirmwareUpdateManager.update_progress";
    public static final String PROPERTY_WAITING = "FirmwareUpdateManager.waiting";
    public static final String PROPERTY_WAITING_FINISHED = "FirmwareUpdateManager.waiting.finished";
    
    public static final int BUFFER_SIZE = 2048;
    /**
     * 280 polls of 500 ms each allow about 140 seconds for the drive to go away.
     */
    public static final int MAXIMUM_WAIT_STEPS = 40 * 7;
    
    private final PropertyChangeSupport pcs;
    /**
     * Null until a successful backupConfigTxt call or after reset; otherwise it holds the full
     * bytes of the file.
     */
    private byte[] configTxtBytes;
    
    public FirmwareUpdateManager(final PropertyChangeSupport pcs) {
        this.pcs = pcs;
    }
    
    public void reset() {
        configTxtBytes = null;
    }
    
    /**
     * Waits on the parent directory with waitforRemove set, so the call blocks until that
     * directory first becomes unavailable and then becomes writable again, or until both waits
     * time out.
     */
    public void delete(final Path path) throws IOException {
        Files.delete(path);
        waitForDriveAvailable(path.getParent(), true);
    }
    
    public void write(final Path path, final byte[] bytes, final boolean deleteBeforeUpdate) throws IOException {
        OutputStream os = null;
        try {
            os = createFileOutputStream(path);
            // A null stream means all three creation attempts failed.
            if (os == null) {
                throw new IOException("no output stream");
            }
            
            final int len = bytes.length;
            int rem = len;
            
            // Writes in 2048-byte chunks and fires one progress event per chunk; for 5000 bytes
            // that gives chunks of 2048, 2048 and 904 at offsets 0, 2048 and 4096, with three
            // events. An empty array writes nothing and fires no event.
            while (rem > 0) {
                int n = Math.min(rem, BUFFER_SIZE);
                os.write(bytes, len - rem, n);
                rem = rem - n;
                pcs.firePropertyChange(PROPERTY_UPDATE_PROGRESS, 0, 1);
            }
            os.flush();
        } finally {
            if (os != null) {
                final OutputStream toClose = os;
                // The close is handed to a background task, so write returns once the flush is
                // done, without waiting for the stream to close.
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            toClose.close();
                        } catch (IOException ignored) {
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Makes up to three attempts and sleeps 5 seconds after each failure, so it blocks for about
     * 15 seconds in the worst case. It returns null instead of throwing, and interrupts are
     * ignored.
     */
    private OutputStream createFileOutputStream(final Path path) {
        OutputStream os = null;
        boolean invalid = true;
        int counter = 0;
        while (invalid && counter < 3) {
            try {
                os = Files.newOutputStream(path);
                invalid = false;
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.INFO, "create outputstream failed {0}, retry...", path.toString());
                counter++;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        if (os == null) {
            LOG.log(System.Logger.Level.ERROR, "create outputstream failed {0}", path.toString());
        }
        return os;
    }
    
    /**
     * Works in two phases. With waitforRemove set, it polls every 500 ms while the path is present
     * and writable, for at most 280 polls. Without it, it sleeps 2 seconds and treats the path as
     * unavailable. The second phase then polls up to 100 times (about 50 seconds) until the path
     * is usable. If the path never disappears, the first phase ends with available still true, so
     * the second phase is skipped.
     */
    public void waitForDriveAvailable(final Path path, final boolean waitforRemove) {
        int countdown = MAXIMUM_WAIT_STEPS;
        boolean available = true;
        if (waitforRemove) {
            while (available && countdown > 0) {
                available = Files.exists(path) && Files.isWritable(path);
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (final InterruptedException e) {
                }
                countdown--;
                pcs.firePropertyChange(FirmwareUpdateManager.PROPERTY_WAITING, false, true);
            }
        } else {
            try {
                TimeUnit.MILLISECONDS.sleep(2000);
            } catch (final InterruptedException e) {
            }
            // assume that we are not available
            available = false;
        }
        countdown = 100;
        while (!available && countdown > 0) {
            available = Files.exists(path) && Files.isWritable(path);
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (final InterruptedException e) {
            }
            countdown--;
            pcs.firePropertyChange(FirmwareUpdateManager.PROPERTY_WAITING, false, true);
        }
        // Fired whether or not the drive came back, so listeners cannot read success from this
        // event.
        pcs.firePropertyChange(FirmwareUpdateManager.PROPERTY_WAITING_FINISHED, false, true);
    }
    
    /**
     * Returns false without touching an earlier copy when CONFIG.TXT does not exist at the drive
     * root. Otherwise it reads until read returns -1.
     */
    public boolean backupConfigTxt(final String drive) throws IOException {
        final Path path = Paths.get(drive, Constants.CONFIG_TXT);
        if (Files.exists(path)) {
            final InputStream is = Files.newInputStream(path);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
            final byte[] buffer = new byte[10240];
            int read;
            try {
                do {
                    read = is.read(buffer);
                    if (read > 0) {
                        baos.write(buffer, 0, read);
                    }
                } while (read >= 0);
            } finally {
                // Set inside finally, so a read error still stores the bytes read up to that point
                // while the IOException propagates.
                configTxtBytes = baos.toByteArray();
                
                if (is != null) {
                    final InputStream toClose = is;
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                toClose.close();
                            } catch (final IOException ex) {
                            }
                        }
                    });
                }
            }
            
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Overwrites CONFIG.TXT with the saved bytes. It returns false when there is no backup or when
     * no stream could be created after the retries.
     */
    public boolean restoreConfigTxt(final String drive) throws IOException {
        if (configTxtBytes != null) {
            final Path path = Paths.get(drive, Constants.CONFIG_TXT);
            final OutputStream os = createFileOutputStream(path);
            if (os != null) {
                try {
                    os.write(configTxtBytes);
                } finally {
                    final OutputStream toClose = os;
                    RequestProcessor.getDefault().post(() -> {
                        try {
                            toClose.close();
                        } catch (final IOException ex) {
                        }
                    });
                }
                return true;
            }
        }
        
        return false;
    }
}
