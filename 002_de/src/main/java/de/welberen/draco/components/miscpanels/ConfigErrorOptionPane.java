/*
 * Reports a ConfigException to the user in an option pane whose text is chosen by the exception's
 * numeric error code, and logs it. showError logs the exception and passes the main frame as the
 * dialog parent to showErrorImpl. If showErrorImpl is called off the Swing event dispatch thread,
 * it re-runs itself there through invokeAndWait, so the caller waits until that dispatched call
 * returns. Texts come from this class's NbBundle, wrapped in SaveResourceBundle. Most messages are
 * prefixed with the file name.
 */
package de.welberen.draco.components.miscpanels;

import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public final class ConfigErrorOptionPane {
    
    private static final System.Logger LOG = System.getLogger(ConfigErrorOptionPane.class.getName());

    /**
     * Only static methods are used, so instances are never created.
     */
    private ConfigErrorOptionPane() {
    }
    
    public static void showError(String fileName, ConfigException ce) {
    // The exception is logged with its own message and stack trace before any UI work starts.
    LOG.log(System.Logger.Level.ERROR, ce.getMessage(), ce);
        showErrorImpl(WindowManager.getInstance().getMainFrame(), fileName, ce);
    }

    private static void showErrorImpl(final Component parent, final String fileName, final ConfigException ce) {
        // Swing dialogs must be built on the event dispatch thread. From any other thread, the
        // same call is queued there and this invocation returns without showing anything itself.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> showErrorImpl(parent, fileName, ce));
            } catch (InterruptedException | InvocationTargetException ex) {
                // An interrupt, or an exception thrown inside the dispatched call, is logged as a
                // warning and not passed on, so callers of showError never see it.
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
            return;
        }
        
        // The bundle is looked up again on every call rather than cached.
        final ResourceBundle res = new SaveResourceBundle(NbBundle.getBundle(ConfigErrorOptionPane.class));
        String message;
        // Codes -2, -1 and 1 share the FileNotCompatible text. Any code not listed, such as 0 or
        // -10, falls to the UnknownError text. For example, error -3 with fileName "a.cfg" shows
        // "a.cfg : " followed by the FileNoExist text, under the Error.Title title.
        switch (ce.getError()) {
            case -2:
            case -1:
            case 1:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.FileNotCompatible");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -3:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.FileNoExist");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -4:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.NoConnection");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -5:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.OpenFailed");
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
            case -11:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.ConnectCloseError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -12:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.UserError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -101:
                // This code uses fixed English text and title instead of bundle keys, and leaves
                // out the file name.
                message = " : OPEN_CLOSE_ERROR";
                OptionPane.showMessageDialog(parent, message, "Tool Error", JOptionPane.ERROR_MESSAGE);
                break;
            case -9:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.Timeout");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -14:
                // Codes -14 and -15 show only the bundle text, without the file name.
                message = res.getString("ConfigErrorOptionPane.NotSupportedFirmwareVersion");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
            case -15:
                message = res.getString("ConfigErrorOptionPane.NewerVersion");
                // -15 is the one code shown as an information message, and it has its own
                // NewerVersion.Title.
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.NewerVersion.Title"), JOptionPane.INFORMATION_MESSAGE);
                break;
            default:
                message = fileName + " : " + res.getString("ConfigErrorOptionPane.UnknownError");
                OptionPane.showMessageDialog(parent, message, res.getString("ConfigErrorOptionPane.Error.Title"), JOptionPane.ERROR_MESSAGE);
                break;
        }
        if (null != message) {
            // The chosen message is logged again at ERROR together with the exception, after the
            // dialog call has returned.
            LOG.log(System.Logger.Level.ERROR, message, ce);
        }
    }

}
