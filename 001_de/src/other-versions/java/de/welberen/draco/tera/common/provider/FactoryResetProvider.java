/*
 * Performs a blocking factory reset of the switch model found in a lookup. It shows a busy status
 * bar entry, takes the client out of service mode, sends the reset, and waits until the connection
 * drops and then for one more minute. It then tells the user in a dialog that the reset has
 * finished.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JOptionPane;

public final class FactoryResetProvider {
    
    private FactoryResetProvider() {
    }
    
    /**
     * Does nothing when the lookup holds no TeraSwitchDataModel. Returns true once the reset has
     * finished.
     */
    public static boolean reset(final LookupModifiable lookupModifiable) throws InterruptedException, ConfigException, BusyException {
        boolean reset = false;
        StatusBar.ComponentProvider provider = null;
        final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (switchDataModel != null) {
            try {
                // Assigning provider inside the call lets the finally block remove the status bar
                // entry whenever it was created.
                lookupModifiable.replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.FactoryResetProvider_reset_statusbar()));
                final ServiceModeFeature serviceModeFeature = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
                // Service mode is switched off, with verbose output disabled and client update
                // mode enabled, before the reset is sent.
                if (serviceModeFeature != null && serviceModeFeature.isServiceMode()) {
                    serviceModeFeature.setVerbose(false);
                    serviceModeFeature.setClientUpdateMode(true);
                    serviceModeFeature.setServiceMode(false);
                }
                // Configuration versions below 0x00030003 get reset mode 0 and all later ones get
                // 0xFF; for example, 0x00030002 selects 0 and 0x00030003 selects 0xFF.
                final int resetMode = switchDataModel.getConfigMetaData().getVersion() < 0x00030003 ? 0 : 0xFF;
                switchDataModel.factoryReset(resetMode);
                // Polls once per second with no upper bound, so the call blocks until the switch
                // drops the connection or the thread is interrupted.
                while (switchDataModel.isConnected()) {
                    Thread.sleep(1000l);
                }
                // The fixed 60 second pause runs after the disconnect and before the completion
                // dialog.
                Thread.sleep(1000l * 60l);
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.FactoryResetProvider_reset_message(), Bundle.FactoryResetProvider_reset_title(), JOptionPane.INFORMATION_MESSAGE);
                reset = true;
            } finally {
                // Runs on every exit, including an interrupt or a failing reset call, so the
                // status bar entry never outlives the call.
                if (provider != null) {
                    lookupModifiable.removeLookupItem(provider);
                }
            }
        }
        return reset;
    }

}
