/*
 * Shows a status-bar LED for a switch data model. The constructor publishes the label through the
 * tab panel's lookup, follows the model's connected property and starts a background loop that
 * reloads the module data every ten seconds. Steady green means connected with every module fine.
 * Flashing red means disconnected or not I/O capable, and flashing yellow means some module is on
 * hold or invalid. Blinking runs on a separate FlashingLED thread, which activateGreenLED stops
 * and the red and yellow paths start on demand; the loop ends once resultChanged finds no
 * DisconnectFeature left in the panel's lookup.
 */
package de.welberen.draco.tera.common.module.status;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXStatusBar;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public final class MatrixStatusDisplayer extends JLabel implements LookupListener {
    
    private static final Logger LOG = Logger.getLogger(MatrixStatusDisplayer.class.getName());
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * Starts false so the loop runs; resultChanged sets it. The loop reads it only at the top of
     * each pass, so a pass already underway still finishes and sleeps first.
     */
    private boolean disconnect = false;
    /**
     * Current blinking thread, or null while the LED is steady green; a Thread cannot be
     * restarted, so a new one is created after each stop.
     */
    private FlashingLED flashingLED;
    private final static ImageIcon LED_OFF = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_off.png", false);
    private final static ImageIcon LED_RED = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_red.png", false);
    private final static ImageIcon LED_YELLOW = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_yellow.png", false);
    private final static ImageIcon LED_GREEN = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_green.png", false);
    /**
     * Milliseconds between polls, so ten seconds.
     */
    private final static int RELOAD_DELAY = 10000;
    
    private MatrixStatusDisplayer(final TabPanel<TeraSwitchDataModel> tabPanel) {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
        
        // Watches DisconnectFeature instances so that resultChanged can end the polling loop.
        lookupResult = tabPanel.getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        
        final TeraSwitchDataModel model = tabPanel.getModel();
        
        StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(this, 
                new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), 
                StatusBar.Position.CENTER);
        // Places the label in the centre of the panel's status bar at a fixed size.
        tabPanel.replaceLookupItem(compentProvider);
        
        model.addPropertyChangeListener("SwitchDataModel.connected", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Any new value other than Boolean.TRUE, null included, counts as disconnected.
                if (Boolean.TRUE.equals(evt.getNewValue())) {
                    activateGreenLED();
                } else {
                    activateRedLED();
                }
            }
        });

        RequestProcessor rp = new RequestProcessor(MatrixStatusDisplayer.class);
        rp.post(new Runnable() {

            @Override
            public void run() {
                while (!disconnect) {
                    boolean isValid = true;
                    try {
                        // Modules are reloaded only while the model is connected and I/O capable;
                        // otherwise the pass shows red and skips the module check.
                        if (model.isConnected() && model.isIOCapable()) {
                            model.getSwitchModuleData().reloadModules();
                            List<Integer> invalidBoards = new ArrayList<>();
                            for (ModuleData o : model.getSwitchModuleData().getModuleDatas()) {
                                // On-hold and invalid modules both turn the LED yellow and block
                                // green, but only invalid ones are listed in the tooltip;
                                // activateYellowLED may run once per module, yet only the first
                                // call starts a thread.
                                if (o.isStatusOnHold() || o.isStatusInvalid()) {
                                    activateYellowLED();
                                    isValid = false;
                                    if (o.isStatusInvalid()) invalidBoards.add(o.getOId());
                                }
                            }
                            if (!isValid) {
                                // Example: invalid modules 3 and 7 give msg1, msg2, 3, msg2, 7,
                                // msg3; if only on-hold modules were found, the list is empty and
                                // the text is msg1 followed by msg3.
                                StringBuilder sb = new StringBuilder();
                                sb.append(Bundle.ModuleStatusDisplayer_invalid_msg1());
                                for (Integer moduleId : invalidBoards) {
                                    sb.append(Bundle.ModuleStatusDisplayer_invalid_msg2());
                                    sb.append(moduleId);
                                }
                                sb.append(Bundle.ModuleStatusDisplayer_invalid_msg3());
                                setToolTipText(sb.toString());
                            }
                        } else {
                            activateRedLED();
                            isValid = false;
                        }
                    } catch (ConfigException ex) {
                        // Both failures leave the LED as it was and only suppress green; config
                        // errors are logged as severe and busy states as info.
                        LOG.log(Level.SEVERE, null, ex);
                        isValid = false;
                    } catch (BusyException ex) {
                        LOG.log(Level.INFO, null, ex);
                        isValid = false;
                    }
                    // Green also resets the tooltip to the ok text, replacing any invalid-module
                    // text from an earlier pass.
                    if (isValid) activateGreenLED();
                    
                    try {
                        // An interrupt only ends the wait early; the loop then checks disconnect
                        // as usual.
                        Thread.sleep(RELOAD_DELAY);
                    } catch (InterruptedException ex) {
                        
                    }
                }
            }
        });
        
    }
    
    /**
     * Interrupting ends the FlashingLED loop, and clearing the field makes the next yellow or red
     * call start a fresh thread.
     */
    private void activateGreenLED() {
        setIcon(LED_GREEN);
        setToolTipText(Bundle.ModuleStatusDisplayer_ok());
        if (flashingLED != null) {
            flashingLED.interrupt();
            flashingLED = null;
        }
    }
    
    private void activateYellowLED() {
        activateFlashingLED(LED_YELLOW);
    }
    
    private void activateRedLED() {
        activateFlashingLED(LED_RED);
        // Set after the blink colour changes, so red always carries the disconnected tooltip.
        setToolTipText(Bundle.ModuleStatusDisplayer_disconnected());
    }
    
    /**
     * Reuses a running flasher and only changes its colour, so switching from yellow to red needs
     * no new thread.
     */
    private void activateFlashingLED(ImageIcon imageIcon) {
        if (flashingLED == null) {
            flashingLED = new FlashingLED();
            flashingLED.start();
        }
        flashingLED.setLEDIcon(imageIcon);
    }
    
    /**
     * Keeps no reference; the constructor hands the label to the panel and registers its listeners
     * and the polling task.
     */
    public static void register(final TabPanel<TeraSwitchDataModel> tabPanel) {
        new MatrixStatusDisplayer(tabPanel);
    }

    /**
     * Stops the reload loop once no DisconnectFeature is left in the lookup.
     * @param le 
     */
    @Override
    public void resultChanged(LookupEvent le) {
        // If a DisconnectFeature reappears, the flag returns to false, but a loop that has already
        // exited is not restarted.
        disconnect = lookupResult.allInstances().isEmpty();
    }
    
    /**
     * Blinks the label by alternating the chosen icon with LED_OFF.
     */
    private final class FlashingLED extends Thread {

        /**
         * Milliseconds per phase, so one on-off cycle takes 1.5 seconds.
         */
        private static final int REPAINT_DELAY = 750;
        /**
         * Starts false, so the first frame shown is LED_OFF.
         */
        private boolean lightOn = false;
        private Lock lock = new ReentrantLock();
        /**
         * Default colour until activateFlashingLED calls setLEDIcon right after start.
         */
        private ImageIcon icon = LED_YELLOW;
        
        public void setLEDIcon(final ImageIcon icon) {
            this.icon = icon;
        }
        
        @Override
        public void run() {
            while (!isInterrupted()) {
                lock.lock();
                try {
                    setIcon(lightOn ? icon : LED_OFF);
                    lightOn = !lightOn;
                } finally {
                    lock.unlock();
                }
                try {
                    Thread.sleep(REPAINT_DELAY);
                } catch (InterruptedException ex) {
                    // Sleep clears the interrupt status when it throws, so it is set again for the
                    // while check to end the loop.
                    interrupt();
                }
            }
        }
    }
    
}
