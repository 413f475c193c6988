/*
 * Shows a matrix's connection state as a red or green LED icon in a visual scene. The constructor
 * registers for DisconnectFeature changes in the given lookup and starts a background loop. Once
 * per second the loop turns the LED red when the switch model is not connected or not IO capable,
 * and green otherwise. The loop runs until resultChanged finds no DisconnectFeature left in the
 * lookup, then it unregisters the listener.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Image;

import javax.swing.SwingUtilities;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.general.IconNodeWidget;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public final class MatrixStatusDisplayer extends IconNodeWidget implements LookupListener {

    private final static java.awt.Image LED_RED = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_red.png", false).getImage();
    private final static java.awt.Image LED_GREEN = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_green.png", false).getImage();
    private static final int RELOAD_DELAY = 1000;
    private Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * Set by the lookup listener and read by the polling loop on the RequestProcessor thread; once
     * true, the loop exits after its current sleep.
     */
    private boolean disconnect = false;


    public MatrixStatusDisplayer(LookupModifiable lm, Scene scene, TeraSwitchDataModel model) {
        super(scene);
        lookupResult = lm.getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);

        RequestProcessor rp = new RequestProcessor(MatrixStatusDisplayer.class);
        rp.post(() -> {
            boolean allowReload = true;
            while (!disconnect) {
                boolean isValid = true;

                if (!model.isConnected() || !model.isIOCapable()) {
                    activateRedLED();
                    isValid = false;
                }

                if (isValid) {
                    activateGreenLED();
                }
                
                // An interrupt is swallowed, so polling goes on; only the disconnect flag ends the
                // loop.
                try {
                    Thread.sleep(RELOAD_DELAY);
                } catch (InterruptedException ex) {
                    // ignore
                }
                allowReload = !allowReload;
            }
            lookupResult.removeLookupListener(this);
        });
    }

    /**
     * Icon changes go through invokeLater so the widget and scene are touched on the Swing event
     * thread; validate then makes the scene lay out and repaint the new image.
     */
    private void activateGreenLED() {
        SwingUtilities.invokeLater(() -> {
            setImage(LED_GREEN);
            getScene().validate();
        });
    }

    private void activateRedLED() {
        SwingUtilities.invokeLater(() -> {
            setImage(LED_RED);
            getScene().validate();
        });
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // True once the lookup holds no DisconnectFeature instance. It turns false again if one is
        // added, but a loop that has already exited is not restarted.
        disconnect = lookupResult.allInstances().isEmpty();
    }
}
