/*
 * Shows device connection and module health as an LED icon with a tooltip in the tab's status bar.
 * A connection-property listener switches the LED at once. A background RequestProcessor task
 * polls the model every RELOAD_DELAY ms and reloads and checks modules on every second pass.
 * Steady green means all is well; yellow and red blink through one shared FlashingLED thread,
 * created and cleared under the lock. Polling ends when resultChanged sees that no
 * DisconnectFeature remains in the tab's lookup.
 */
package de.welberen.draco.tera.common.module.status;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXStatusBar;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

/**
 * Anzeige des Gerätestatus in der StatusBar der GUI.
 *
 */
public final class MatrixStatusDisplayer extends JLabel implements LookupListener {

    private static final System.Logger LOG = System.getLogger(MatrixStatusDisplayer.class.getName());

    private static final ImageIcon LED_OFF = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_off.png", false);
    private static final ImageIcon LED_RED = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_red.png", false);
    private static final ImageIcon LED_YELLOW = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_yellow.png", false);
    private static final ImageIcon LED_GREEN = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_green.png", false);
    /**
     * Pause between polls in milliseconds; because reloads alternate, modules are reloaded at most
     * every 20 seconds.
     */
    private static final int RELOAD_DELAY = 10000;

    /**
     * Kept for resultChanged, which reads it to decide when the polling loop ends.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    
    /**
     * Starts false so polling begins at once; only resultChanged sets it.
     */
    private boolean disconnect = false;
    /**
     * Null while the LED is steady green; otherwise the single thread that blinks yellow or red.
     */
    private FlashingLED flashingLED;
    /**
     * Fair lock guarding flashingLED between the poll task and the listener's thread.
     */
    private Lock lock = new ReentrantLock(true);

    private MatrixStatusDisplayer(final TabPanel<TeraSwitchDataModel> tabPanel) {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
        
        lookupResult = tabPanel.getLookup().lookupResult(DisconnectFeature.class);
        // Lookup listeners fire only on changes, so disconnect stays false until the set of
        // DisconnectFeature instances changes.
        lookupResult.addLookupListener(this);
        
        final TeraSwitchDataModel model = tabPanel.getModel();

        StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(
                this, 
                new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), 
                StatusBar.Position.CENTER);
        tabPanel.replaceLookupItem(compentProvider);

        model.addPropertyChangeListener("SwitchDataModel.connected", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only Boolean.TRUE counts as connected; false, null or any other value turns the
                // LED red.
                if (Boolean.TRUE.equals(evt.getNewValue())) {
                    activateGreenLED();
                } else {
                    activateRedLED();
                }
            }
            
        });
        
        final RequestProcessor rp = new RequestProcessor(MatrixStatusDisplayer.class);

        rp.post(() -> {
            // Toggled at the end of each pass, so reload and module checks run on alternate
            // passes. On a skipped pass while connected, isValid stays true and the LED turns
            // green.
            boolean allowReload = true;
            
            while (!disconnect) {
                boolean isValid = true;

                try {
                    if (model.isConnected() && model.isIOCapable()) {
                        // Reloading is also skipped while a firmware update is running.
                        if (allowReload && !isUpdateRunning(tabPanel)) {
                            model.getSwitchModuleData().reloadModules();
                            List<Integer> invalidBoards = new ArrayList<>();
                            for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                                // On-hold and invalid modules both turn the LED yellow, but only
                                // invalid ones are listed. Example: module 3 on hold and module 5
                                // invalid give msg1 + msg2 + "5" + msg3.
                                if (moduleData.isStatusOnHold() || moduleData.isStatusInvalid()) {
                                    activateYellowLED();
                                    isValid = false;
                                    if (moduleData.isStatusInvalid()) {
                                        invalidBoards.add(moduleData.getOId());
                                    }
                                }
                            }
                            if (!isValid) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(Bundle.ModuleStatusDisplayer_invalid_msg1());
                                for (Integer moduleId : invalidBoards) {
                                    sb.append(Bundle.ModuleStatusDisplayer_invalid_msg2())
                                            .append(moduleId)
                                            ;
                                }
                                sb.append(Bundle.ModuleStatusDisplayer_invalid_msg3());
                                setToolTipText(sb.toString());
                            }
                        }
                    } else {
                        // Not connected or not IO capable both count as disconnected.
                        activateRedLED();
                        isValid = false;
                    }
                } catch (ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                    isValid = false;
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.INFO, "", ex);
                    isValid = false;
                }
                if (isValid) {
                    activateGreenLED();
                }
                // An interrupt only cuts this pause short; the loop still runs until disconnect is
                // set.
                try {
                    Thread.sleep(RELOAD_DELAY);
                } catch (InterruptedException ex) {
                    // do nothing
                }
                allowReload = !allowReload;
            }
        });

    }

    private boolean isUpdateRunning(final TabPanel<TeraSwitchDataModel> tabPanel) {
        final DefaultUpdateFirmwareFeature duff = tabPanel.getLookup().lookup(DefaultUpdateFirmwareFeature.class);
        // Without a DefaultUpdateFirmwareFeature in the lookup, no update counts as running.
        return duff != null && duff.isRunning();
    }

    private void activateGreenLED() {
        lock.lock();
        try {
            setIcon(LED_GREEN);
            setToolTipText(Bundle.ModuleStatusDisplayer_ok());
            // Interrupting ends the blinking thread; clearing the field makes the next warning
            // start a new one.
            if (flashingLED != null) {
                flashingLED.interrupt();
                flashingLED = null;
            }
        } finally {
            lock.unlock();
        }
    }

    private void activateYellowLED() {
        activateFlashingLED(LED_YELLOW);
    }

    private void activateRedLED() {
        activateFlashingLED(LED_RED);
        // The tooltip is set after the flashing starts and replaces any module list set during the
        // poll.
        setToolTipText(Bundle.ModuleStatusDisplayer_disconnected());
    }

    private void activateFlashingLED(ImageIcon imageIcon) {
        lock.lock();
        try {
            // A running thread is reused and only its icon swapped, so yellow can turn red without
            // restarting the blink.
            if (flashingLED == null) {
                flashingLED = new FlashingLED();
                flashingLED.start();
            }
            flashingLED.setLEDIcon(imageIcon);
        } finally {
            lock.unlock();
        }
    }

    public static void register(final TabPanel<TeraSwitchDataModel> tabPanel) {
        new MatrixStatusDisplayer(tabPanel);
    }

    /**
     * Alternates between the chosen icon and LED_OFF every 750 ms until interrupted. Its lock is
     * separate from the outer class's lock. Because lightOn starts false, the first frame shows
     * LED_OFF.
     */
    private final class FlashingLED extends Thread {

        private static final int REPAINT_DELAY = 750;
        private boolean lightOn = false;
        private Lock lock = new ReentrantLock();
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
                    // Thread.sleep clears the interrupt flag when it throws, so it is set again
                    // here for the loop condition to see, which ends the thread.
                    interrupt();
                }
            }
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // The loop checks this flag only after its current pause, so polling stops up to
        // RELOAD_DELAY ms later.
        disconnect = lookupResult.allInstances().isEmpty();
    }
    
}
