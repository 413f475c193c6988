package de.welberen.draco.common.dialog;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;

import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

public final class BusyDialog {

    private BusyDialog() {
    }

    /**
     * Shows the given message in an information dialog on the main frame.
     *
     * @param message the message to show
     */
    public static void showDialog(final String message) {
        // Takes the same dialog lock as the other dialogs, so this message waits for them and
        // holds them off while shown.
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, Bundle.BusyDialog_title(), JOptionPane.INFORMATION_MESSAGE);
        } finally {
            lock.unlock();
        }
    }

    public static void showDialog() {
        showDialog(Bundle.BusyDialog_message());
    }

}
