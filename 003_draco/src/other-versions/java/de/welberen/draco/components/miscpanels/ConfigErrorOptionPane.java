/*
 * Turns a ConfigException into a dialog for the user: the code from getError selects a localized
 * message, which is usually prefixed with the file name and shown over the main frame. showError
 * logs the exception and then calls showErrorImpl. showErrorImpl always does its Swing work on the
 * event dispatch thread, switching to it synchronously when called from another thread. The class
 * has only static methods and a private constructor, so it is never instantiated.
 */
package de.welberen.draco.components.miscpanels;

import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public final class ConfigErrorOptionPane {
    
    private static final Logger LOG = Logger.getLogger(ConfigErrorOptionPane.class.getName());

    private ConfigErrorOptionPane() {
    }

    public static void showError(String fileName, ConfigException ce) {
        // This log entry is written before the hand-off, so the exception is recorded even if
        // switching to the event thread fails. It is logged a second time, with the built message,
        // once the dialog closes.
        LOG.log(Level.SEVERE, ce.getMessage(), ce);
        showErrorImpl(WindowManager.getInstance().getMainFrame(), fileName, ce);
    }

    private static void showErrorImpl(final Component parent, final String fileName, final ConfigException ce) {
        // Off the event thread, the method queues itself and blocks in invokeAndWait until the
        // dialog has been dismissed. The early return stops the calling thread from also running
        // the switch. An interrupt, or an exception inside the runnable, is only logged, so the
        // caller continues without a dialog.
        if (!SwingUtilities.isEventDispatchThread()) {
            final Runnable r = () -> showErrorImpl(parent, fileName, ce);
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            return;
        }

        final ResourceBundle res = new SaveResourceBundle(NbBundle.getBundle(ConfigErrorOptionPane.class));
        final String message;
        // Each code maps to one bundle key. The error branches show "<fileName> : <text>" under
        // the shared Error.Title with ERROR_MESSAGE. For example, code -7 for file "sw1.cfg" shows
        // "sw1.cfg : " followed by the ConnectionError text. Any code not listed, including 0,
        // falls through to UnknownError.
        switch (ce.getError()) {
            case -5:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.OpenFailed");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            // These three codes share the FileNotCompatible text.
            case -2:
            case -1:
            case 1:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.FileNotCompatible");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -6:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.SaveFailed");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -7:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.ConnectionError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -8:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.DateError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -9:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.Timeout");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -11:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.ConnectCloseError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -101: {
                // Unlike the other branches, this message leaves out the file name and uses a
                // fixed title rather than bundle text.
                message = " : OPEN_CLOSE_ERROR"; // no resources here!
                OptionPane.showMessageDialog(parent, message, "Tool Error", JOptionPane.ERROR_MESSAGE);
                break;
            }
            case -4:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.NoConnection");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -3:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.FileNoExist");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -15:
                // The newer-format case shows only the bundle text, with no file name, as an
                // information dialog with a fixed title.
                message = res.getString("ConfigErrorOptionPane.NewerVersion");
                OptionPane.showMessageDialog(parent, message, "Newer configuration file format detected", JOptionPane.INFORMATION_MESSAGE);
                break;
            case -12:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.UserError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            default:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.UnknownError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
        }

        // log the error
        if (null != message) LOG.log(Level.SEVERE, message, ce);
    }

}
