/*
 * Factory-resets the device whose data model is in the given lookup, then blocks the calling
 * thread until the device drops its connection and a fixed sixty seconds have passed, and finally
 * shows an information dialog. A busy status-bar item stays in the lookup for the whole sequence
 * and is removed on every exit, including exceptions. If service mode is active, it is switched
 * off first, with verbose off and client-update mode on. The method returns true only when the
 * whole sequence completes, and false when no data model is found.
 */
package de.welberen.draco.multiviewer.common.devicefinder.provider;

import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import javax.swing.JOptionPane;

public final class FactoryResetProvider {

    private FactoryResetProvider() {
    }

    /**
     * Sleeps on the calling thread for at least sixty seconds plus the disconnect wait, so on the
     * Swing event thread the UI would freeze that long. Exceptions from factoryReset propagate
     * after the status item is removed.
     */
    public static boolean reset(LookupModifiable lookupModifiable) throws InterruptedException, ConfigException, BusyException {
        boolean reset = false;
        StatusBar.ComponentProvider cp = null;
        MultiviewerSwitchDataModel dataModel = lookupModifiable.getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (dataModel != null) {
            try {
                cp = StatusBar.createIndeterminate(Bundle.FactoryResetProvider_reset_statusbar());
                lookupModifiable.replaceLookupItem(cp);
                ServiceModeFeature smf = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
                if (smf != null && smf.isServiceMode()) {
                    smf.setVerbose(false);
                    smf.setClientUpdateMode(true);
                    smf.setServiceMode(false);
                }

                dataModel.factoryReset(0xff);
                
                // waiting until connection termination...
                while (dataModel.isConnected()) {
                    // The loop has no limit: while the device stays connected it keeps polling
                    // every second, and an interrupt ends it with InterruptedException.
                    Thread.sleep(1000);
                }
                // waiting until the device has finished booting...
                // TODO find a better way of waiting for the finished boot process
                Thread.sleep(60000);
                
                OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(), 
                    Bundle.FactoryResetProvider_reset_message(), 
                    Bundle.FactoryResetProvider_reset_title(), 
                    JOptionPane.INFORMATION_MESSAGE
                );
                reset = true;
            } finally {
                if (cp != null) {
                    lookupModifiable.removeLookupItem(cp);
                }
            }
        }

        return reset;
    }
}
