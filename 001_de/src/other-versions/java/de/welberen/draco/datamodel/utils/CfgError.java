package de.welberen.draco.datamodel.utils;

import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * This class provides the assistance while reading or writing the config files
 * 
 */
public final class CfgError {
    
    /**
     * Each error is logged here as well as shown in a dialog.
     */
    private static final Logger LOG = Logger.getLogger(CfgError.class.getName());
    
    /**
     * error pattern
     */
    public final static int IO = 1;
    /**
     * End Of File
     */
    public final static int EOF = -1;
    /**
     * Tyre mismatch while casting Enumeration
     */
    public final static int ENUM = -2;
    /**
     * Filedescriptor can't read from hard-disk
     */
    public final static int NOT_FOUND = -3;
    /**
     * No connection is not open or no cable is plugged
     */
    public final static int NO_CONNECTION = -4;
    /**
     * The description of the object is locked or not found
     */
    public final static int NO_OPEN = -5;
    /**
     * There is no permission to save the description of the object
     */
    public final static int NO_SAVE = -6;
    /**
     * Some problems while reading or writing the config file detected
     */
    public final static int CONNECTION_ERROR = -7;
    /**
     * There is an invalid date inside the readed config file
     */
    public final static int DATE_ERROR = -8;
    /**
     * There is a time out while reading or writing processing the config file
     */
    public final static int TIMEOUT = -9;
    /**
     * There is a thread interruption while waiting for an action
     */
    public final static int INTERRUPT = -10;
    /**
     * Something went wrong, during connection close
     */
    public final static int CONNECT_CLOSE_ERROR = -11;
    /**
     * User of an application has killed the save/open ui element
     */
    public final static int USER_ERROR = -12;
    /**
     * Something went wrong, while executing a device restart
     */
    public final static int RESTART_ERROR = -13;
    /**
     * The signature seems to be wrong, while reading
     */
    public final static int VERSION = -14;
    /**
     * This config file seem to be newer, than the tool is
     */
    public final static int NEWER_VERSION = -15;
    /**
     * At least one option, card or feature is not supported by the device
     */
    public final static int NOT_SUPPORTED = -16;
    /**
     * A Dialog to hide the work is currently shown
     */
    public final static int BUSY = -17;
    /**
     * The openFile and closeFile cycle increases the readFile or writeFile proccess dramaticly
     */
    public final static int OPEN_CLOSE_ERROR = -101;
    /**
     * Anything not within this table while reading or writing
     */
    public final static int UNKNOWN_ERROR = -666;
	
    /**
     * Holds only constants and static methods and is never instantiated.
     */
    private CfgError(){
        ;
    }

    /**
     *  Shows the correct error message on the given error identification number
     * This message depends on the current locale.
     *
     * @param fileName the name of the file, which caused the error
     * @param ce the error object
     * 
     */
    public static void showError(final String fileName, final ConfigException ce) {
        // Logs before the dialog is shown, so the entry exists even while a modal dialog is
        // waiting. A second entry with the built message follows in showErrorImpl.
        LOG.log(Level.SEVERE, ce.getMessage(), ce);
        showErrorImpl(WindowManager.getInstance().getMainFrame(), fileName, ce);
    }
    
    private static void showErrorImpl(final Component parent, final String fileName, final ConfigException ce) {
        // Swing dialogs must be built on the event dispatch thread. Other threads re-dispatch this
        // same method with invokeAndWait and block until it returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        showErrorImpl(parent, fileName, ce);
                    }
                });
            } catch (InterruptedException ex) {
                // Interruption or a failure inside run() is only logged. The caller gets no
                // exception, and the dialog may not have appeared.
                LOG.log(Level.WARNING, null, ex);
            } catch (InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            // Returns so the off-thread caller does not also show the dialog itself.
            return;
        }
    	
        final ResourceBundle res = new SaveResourceBundle(NbBundle.getBundle(CfgError.class)); 
        String message = null;
        
        // The error codes are used as case labels, so they must stay distinct constants. A
        // fileName of null is shown as "null" in the messages.
        switch (ce.getError()) {
        // IO and EOF fall through to ENUM, so all three show the same "FileNotCompatible" message.
        case IO:
        	// TODO fehlermeldungen korrekt anzeigen, verwendet der User sowas?
        case EOF:
        case ENUM:
        	message = fileName + " : " + res.getString("FileNotCompatible");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;
        	
        case NOT_FOUND:
        	message = fileName + " : " + res.getString("FileNoExist");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;
        	
        case NO_CONNECTION:
        	message = fileName + " : " + res.getString("NoConnection");
        	OptionPane.showMessageDialog(parent, fileName + " : " + res.getString("NoConnection"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;

        case NO_OPEN:
        	message = fileName + " : " + res.getString("Open") + " " + res.getString("Impossible");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;

        case NO_SAVE:
        	message = fileName + " : " + res.getString("Save") + " " + res.getString("Impossible");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;

        case CONNECTION_ERROR:
        	message = fileName + " : " + res.getString("ConnectionError");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;

        case DATE_ERROR:
        	message = fileName + " : " + res.getString("DateError");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;
        	
        case TIMEOUT:
        	message = fileName + " : " + res.getString("Timeout");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;
        
        case INTERRUPT:
        	message = fileName + " : " + res.getString("Interrupt");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;
        
        case CONNECT_CLOSE_ERROR:
        	message = fileName + " : " + res.getString("ConnectCloseError");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;
			
        case USER_ERROR:
            message = fileName + " : " + res.getString("UserError");
        	OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        	break;

        // VERSION and NEWER_VERSION show information dialogs with fixed English titles and no file
        // name.
        case VERSION:
            message = res.getString("Version");
            OptionPane.showMessageDialog(parent, message, "Old configuration file format detected", JOptionPane.INFORMATION_MESSAGE);
            break;

        case NEWER_VERSION:
            message = res.getString("NewerVersion");
            OptionPane.showMessageDialog(parent, message, "Newer configuration file format detected", JOptionPane.INFORMATION_MESSAGE);
            break;
        
        // This message leaves out the file name.
        case OPEN_CLOSE_ERROR:
            message = " : OPEN_CLOSE_ERROR";
            OptionPane.showMessageDialog(parent, message, "Tool Error", JOptionPane.ERROR_MESSAGE);
            break;
        
        // Codes without their own case land here together with any unexpected value. This includes
        // RESTART_ERROR, NOT_SUPPORTED and BUSY.
        case UNKNOWN_ERROR:
        default:
            message = fileName + " : " + res.getString("UnknownError");
            OptionPane.showMessageDialog(parent, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            break;
        }
        
        // Every branch assigns message, so this second log entry is always written.
        if (message != null) {
            LOG.log(Level.SEVERE, message, ce);
        }
    	
    }
}
