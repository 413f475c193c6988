/*
 * Shows the matrix state as an LED icon in the status bar. Green means connected with all modules
 * fine, flashing yellow means a module is on hold or invalid, and flashing red means disconnected
 * or not IO-capable. A property listener switches the LED as soon as the connection changes. A
 * background loop on a RequestProcessor polls every 10 seconds and reloads modules on every second
 * cycle. The loop ends once the tab's lookup holds no DisconnectFeature, and it then stops any
 * FlashingLED thread. The blink thread is shared between the yellow and red states.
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
    
    /**
     * When this result empties, resultChanged sets disconnect and the polling loop finishes its
     * current cycle and ends.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * Written by resultChanged and read by the polling loop before each cycle.
     */
    private boolean disconnect = false;
    /**
     * The blink thread, or null while the LED is green; it is started on demand and stopped by
     * activateGreenLED or at loop end.
     */
    private FlashingLED flashingLED;

    private static final ImageIcon LED_OFF = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_off.png", false);
    private static final ImageIcon LED_RED = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_red.png", false);
    private static final ImageIcon LED_YELLOW = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_yellow.png", false);
    private static final ImageIcon LED_GREEN = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_green.png", false);
    
    /**
     * Pause in milliseconds between cycles; because reloads happen only on every second cycle,
     * modules are rechecked every 20 seconds.
     */
    private static final int RELOAD_DELAY = 10000;
    
    private MatrixStatusDisplayer(final TabPanel<TeraSwitchDataModel> tabPanel) {
        this.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));

        lookupResult = tabPanel.getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);

        final TeraSwitchDataModel model = tabPanel.getModel();
        final StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(
                MatrixStatusDisplayer.this,
                new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED),
                StatusBar.Position.CENTER);
        tabPanel.replaceLookupItem(compentProvider);

        // Connection changes switch the LED at once instead of waiting for the next poll.
        model.addPropertyChangeListener("SwitchDataModel.connected", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (Boolean.TRUE.equals(evt.getNewValue())) {
                    activateGreenLED();
                } else {
                    activateRedLED();
                }
            }
        });

        final RequestProcessor rp = new RequestProcessor(MatrixStatusDisplayer.class);
        rp.post(new Runnable() {
            @Override
            public void run() {
                // modules are only reloaded on every second cycle
                boolean allowReload = true;
                // result of the last module check, kept for cycles without a reload
                boolean modulesValid = true;
                while (!disconnect) {
                    // On cycles without a reload, a connected, IO-capable model keeps the result of
                    // the last module check.
                    boolean isValid = allowReload || modulesValid;

                    try {
                        // A disconnected or non-IO-capable model turns the LED red on every cycle,
                        // whether or not this cycle reloads.
                        if (model.isConnected() && model.isIOCapable()) {
                            if (allowReload) {
                                model.getSwitchModuleData().reloadModules();
                                List<Integer> invalidBoards = new ArrayList<>();
                                // Any module on hold or invalid turns the LED yellow, but only
                                // invalid modules are listed by id; modules 2 on hold and 5
                                // invalid give yellow with only 5 named.
                                for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                                    if (moduleData.isStatusOnHold() || moduleData.isStatusInvalid()) {
                                        activateYellowLED();
                                        isValid = false;
                                        if (moduleData.isStatusInvalid()) {
                                            invalidBoards.add(moduleData.getOId());
                                        }
                                    }
                                }
                                // Stored so the next, non-reloading cycle repeats this result: an
                                // invalid module found now keeps isValid false then, and the LED
                                // stays yellow.
                                modulesValid = isValid;
                                // With only on-hold modules the id list is empty, so the tooltip
                                // holds just the opening and closing messages.
                                if (!isValid) {
                                    final StringBuilder sb = new StringBuilder();
                                    sb.append(Bundle.ModuleStatusDisplayer_invalid_msg1());
                                    for (Integer moduleId : invalidBoards) {
                                        sb.append(Bundle.ModuleStatusDisplayer_invalid_msg2()).append(moduleId);
                                    }
                                    sb.append(Bundle.ModuleStatusDisplayer_invalid_msg3());
                                    setToolTipText(sb.toString());
                                }
                            }
                        } else {
                            activateRedLED();
                            isValid = false;
                        }
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                        isValid = false;
                    } catch (BusyException ex) {
                        LOG.log(Level.INFO, null, ex);
                        isValid = false;
                    }

                    // Green also resets the tooltip to the OK text and stops any blinking.
                    if (isValid) {
                        activateGreenLED();
                    }
                    // An interrupt only cuts the pause short; the loop carries on.
                    try {
                        Thread.sleep(RELOAD_DELAY);
                    } catch (InterruptedException e) {
                    }
                    // Flipping here alternates reload and non-reload cycles.
                    allowReload = !allowReload;
                }
                // Stops the blinking once polling has ended, so the icon no longer changes.
                final FlashingLED flasher = flashingLED;
                if (flasher != null) {
                    flasher.interrupt();
                    flashingLED = null;
                }
            }
        });
    }
    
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
        setToolTipText(Bundle.ModuleStatusDisplayer_disconnected());
    }

    /**
     * A running blink thread is reused and only gets a new icon, so switching between yellow and
     * red keeps a single thread.
     */
    private void activateFlashingLED(final ImageIcon imageIcon) {
        if (flashingLED == null) {
            flashingLED = new FlashingLED();
            flashingLED.start();
        }
        flashingLED.setLEDIcon(imageIcon);
    }

    public static void register(final TabPanel<TeraSwitchDataModel> tabPanel) {
        new MatrixStatusDisplayer(tabPanel);
    }
    
    @Override
    public void resultChanged(LookupEvent le) {
        // Once the loop has ended, a DisconnectFeature that appears again does not restart it.
        disconnect = lookupResult.allInstances().isEmpty();
    }
    
    /**
     * Toggles the label between the current icon and LED_OFF every 750 ms until interrupted,
     * starting with LED_OFF.
     */
    private final class FlashingLED extends Thread {
        private static final int REPAINT_DELAY = 750;
        private boolean lightOn = false;
        private Lock lock = new ReentrantLock();
        private ImageIcon icon = LED_YELLOW;
        
        /**
         * The new icon appears from the next on-phase of the blink.
         */
        public void setLEDIcon(ImageIcon icon) {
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
                } catch(InterruptedException ex) {
                    // Sleep clears the interrupt flag when it throws, so it is set again here so
                    // the while check ends the thread.
                    interrupt();
                }
            }
        }
    }
    
}
