/*
 * Maps a ConfigException's integer error code to a localized Swing dialog and logs it. showError
 * is the entry point: it logs the exception, takes the application's main frame as the dialog
 * parent and hands off to showErrorImpl. showErrorImpl moves itself onto the event dispatch thread
 * if needed. Dialogs are serialized through the lock of the shared DialogQueue, and the text shown
 * is logged again together with the exception.
 */
package de.welberen.draco.datamodel.utils;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Static holder of the error codes plus the dialog helper.
 */
public final class CfgError {

    private static final Logger LOG = Logger.getLogger(CfgError.class.getName());
    /**
     * Error codes carried by ConfigException. All but IO are negative. Each must stay a distinct
     * compile-time constant because showErrorImpl uses them as switch case labels, and two equal
     * values would stop that switch from compiling.
     */
    public static final int IO = 1;
    public static final int EOF = -1;
    public static final int ENUM = -2;
    public static final int NOT_FOUND = -3;
    public static final int NO_CONNECTION = -4;
    public static final int NO_OPEN = -5;
    public static final int NO_SAVE = -6;
    public static final int CONNECTION_ERROR = -7;
    public static final int DATE_ERROR = -8;
    public static final int TIMEOUT = -9;
    public static final int INTERRUPT = -10;
    public static final int CONNECT_CLOSE_ERROR = -11;
    public static final int USER_ERROR = -12;
    public static final int RESTART_ERROR = -13;
    public static final int VERSION = -14;
    public static final int NEWER_VERSION = -15;
    public static final int NOT_SUPPORTED = -16;
    public static final int BUSY = -17;
    public static final int OPEN_CLOSE_ERROR = -101;
    /**
     * UNKNOWN_ERROR has no case of its own in showErrorImpl, and neither do RESTART_ERROR,
     * NOT_SUPPORTED and BUSY. All of them get the generic UnknownError text.
     */
    public static final int UNKNOWN_ERROR = -666;

    /**
     * Private, so the class cannot be instantiated.
     */
    private CfgError() {
    }

    /**
     * Logs first, so the failure is recorded even if the dialog later cannot be shown.
     */
    public static void showError(final String fileName, final ConfigException ce) {
        LOG.log(Level.SEVERE, ce.getMessage(), ce);
        final Component parent = WindowManager.getInstance().getMainFrame();
        showErrorImpl(parent, fileName, ce);
    }

    /**
     * Shows the dialog for ce's code, owned by parent. fileName prefixes most of the messages.
     */
    private static void showErrorImpl(final Component parent, final String fileName, final ConfigException ce) {
        // Off the event dispatch thread, the same method is rerun on that thread through
        // invokeAndWait, so the calling thread blocks until the dialog is closed. The return
        // afterwards keeps this thread from touching Swing itself.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        CfgError.showErrorImpl(parent, fileName, ce);
                    }
                });
            } catch (InterruptedException ex) {
                // An interruption while waiting, or an exception thrown on the dispatch thread, is
                // only logged. The caller continues without knowing whether a dialog appeared.
                LOG.log(Level.WARNING, null, ex);
            } catch (InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            return;
        }
        final ResourceBundle res = new SaveResourceBundle(NbBundle.getBundle(CfgError.class));
        // The DialogQueue lock keeps this dialog from overlapping other dialogs that use the same
        // lock. tryLock waits at most one second. If the lock is not acquired in that time, no
        // dialog is shown and the method returns quietly, leaving only the SEVERE entry written by
        // showError.
        final Lock lock = DialogQueue.getInstance().getLock();
        try {
            if (lock.tryLock(1, TimeUnit.SECONDS)) {
                try {
                    String message = null;
                    switch (ce.getError()) {
                        // Version mismatches are shown as information and without the file name.
                        // Their titles are fixed English strings, not resource keys.
                        case NEWER_VERSION:
                            message = res.getString("NewerVersion");
                            JOptionPane.showMessageDialog(parent, message, "Newer configuration file format detected", JOptionPane.INFORMATION_MESSAGE);
                            break;
                        case VERSION:
                            message = res.getString("Version");
                            JOptionPane.showMessageDialog(parent, message, "Old configuration file format detected", JOptionPane.INFORMATION_MESSAGE);
                            break;
                        // OPEN_CLOSE_ERROR likewise uses literal text and a fixed title, with no
                        // file name.
                        case OPEN_CLOSE_ERROR:
                            message = " : OPEN_CLOSE_ERROR";
                            JOptionPane.showMessageDialog(parent, message, "Tool Error", JOptionPane.ERROR_MESSAGE);
                            break;
                        // The error cases from here on build "fileName : text" from resource keys
                        // and use the Error key as the title. For example, NOT_FOUND for "a.sys"
                        // gives "a.sys : " followed by the FileNoExist text.
                        case USER_ERROR:
                            message = fileName + " : " + res.getString("UserError");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case CONNECT_CLOSE_ERROR:
                            message = fileName + " : " + res.getString("ConnectCloseError");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case INTERRUPT:
                            message = fileName + " : " + res.getString("Interrupt");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case TIMEOUT:
                            message = fileName + " : " + res.getString("Timeout");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case DATE_ERROR:
                            message = fileName + " : " + res.getString("DateError");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case CONNECTION_ERROR:
                            message = fileName + " : " + res.getString("ConnectionError");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case NO_SAVE:
                            // NO_SAVE and NO_OPEN join two keys with a space, for example the Save
                            // text followed by the Impossible text.
                            message = fileName + " : " + res.getString("Save") + " " + res.getString("Impossible");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case NO_OPEN:
                            message = fileName + " : " + res.getString("Open") + " " + res.getString("Impossible");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case NO_CONNECTION:
                            message = fileName + " : " + res.getString("NoConnection");
                            JOptionPane.showMessageDialog(parent, fileName + " : " + res.getString("NoConnection"),
                                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        case NOT_FOUND:
                            message = fileName + " : " + res.getString("FileNoExist");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        // EOF, ENUM and IO all show the same FileNotCompatible message.
                        case EOF:
                        case ENUM:
                        case IO:
                            message = fileName + " : " + res.getString("FileNotCompatible");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                        // Any other code ends up here, including the codes that have no case
                        // above.
                        default:
                            message = fileName + " : " + res.getString("UnknownError");
                            JOptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            break;
                    }
                    // Every branch assigns message, so the text shown is always logged together
                    // with ce.
                    if (message != null) {
                        LOG.log(Level.SEVERE, message, ce);
                    }
                } finally {
                    // Released in finally, so a failing dialog call cannot leave the shared dialog
                    // lock held.
                    lock.unlock();
                }
            }
        } catch (InterruptedException ex) {
            // This InterruptedException comes from tryLock while it waits. It is logged and no
            // dialog is shown.
            LOG.log(Level.WARNING, null, ex);
        }
    }
}
