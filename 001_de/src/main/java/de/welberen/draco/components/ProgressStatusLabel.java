/*
 * Status label that animates a row of dots from a background thread while work runs, then shows a
 * success, partial-failure or failure icon. startProgress and stopProgress hand off through two
 * AtomicBooleans: stopProgress clears the running flag and blocks until the thread has set the
 * finished flag. The result setters stop progress first, so the dots are cleared before their icon
 * is set.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.server.util.ServerUtilities;

import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.openide.util.ImageUtilities;

public class ProgressStatusLabel extends JLabel {

    private AtomicBoolean isProgressRunning;
    private AtomicBoolean hasProgressFinished;
    private static ImageIcon imgSuccess = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_check.png", false);
    private static ImageIcon imgPartiallyFailed = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_yellow_cross.png", false);
    private static ImageIcon imgFailed = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_delete_cross.png", false);

    public ProgressStatusLabel() {
        isProgressRunning = new AtomicBoolean(false);
        hasProgressFinished = new AtomicBoolean(false);
        setPreferredSize(new Dimension(50,20));
    }

    public void reset() {
        setIcon(null);
        setText("");
    }

    public void setSuccessful() {
        stopProgress();
        setIcon(imgSuccess);
    }

    public void setPartiallyFailed() {
        stopProgress();
        setIcon(imgPartiallyFailed);
    }

    public void setFailed() {
        stopProgress();
        setIcon(imgFailed);
    }

    public void startProgress() {
        // start progress thread
        hasProgressFinished.set(false);
        // The finished flag is reset before running is set, so a later stopProgress waits for this
        // new thread rather than seeing an earlier thread's true.
        isProgressRunning.getAndSet(true);
        setIcon(null);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] progress = new String[]{"", ".", "..", "...", "...."};
                // Starting at 1 shows "." first; the index then runs to 4 ("....") and wraps to 0,
                // the empty string, one step per 500 ms.
                int i = 1;
                while (isProgressRunning.get()) {
                    setText("<html><b>" + progress[i]);
                    if (i == progress.length - 1) {
                        i = 0;
                    } else {
                        i++;
                    }
                    ServerUtilities.sleep(500);
                }
                hasProgressFinished.getAndSet(true);
            }
        });
        th.start();
    }

    public void stopProgress() {
        // When no progress is running this does nothing, so a result setter called without
        // startProgress only sets the icon.
        if (isProgressRunning.get()) {
            isProgressRunning.getAndSet(false);
            while (!hasProgressFinished.get()) {
                ServerUtilities.sleep(50);
            }
            setText("");
        }
    }

}
