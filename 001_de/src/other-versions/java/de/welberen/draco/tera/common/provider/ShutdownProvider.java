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

public final class ShutdownProvider {
    private ShutdownProvider() {}

    /**
     * Returns without doing anything when the lookup holds no TeraSwitchDataModel. The finally
     * block removes the status bar item only if it was actually created.
     */
    public static void shutdown(final LookupModifiable lookupModifiable, final int type) throws InterruptedException, ConfigException, BusyException {
        StatusBar.ComponentProvider statusbarComp = null;
        TeraSwitchDataModel teraModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (teraModel == null) {
            return;
        }
        final String device = teraModel.getConfigMetaData().isSnmpVersion() ? Bundle.RestartProvider_snmp() : Bundle.RestartProvider_matrix();
        
        try {
            // show the component in the status bar
            // replace the lookup item with our component
            lookupModifiable.replaceLookupItem(statusbarComp = StatusBar.createIndeterminate(Bundle.ShutdownProvider_shutdown_statusbar(device)));
            
            // check and switch off the service mode if it is still enabled, do not restore any formerly selected flags
            final ServiceModeFeature serviceMode = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
            // The flags are set before service mode is switched off, and the formerly selected
            // flags are not restored afterwards.
            if (serviceMode != null && serviceMode.isServiceMode()) {
                serviceMode.setVerbose(false);
                serviceMode.setClientUpdateMode(true);
                serviceMode.setServiceMode(false);
            }
            
            // execute shutdown and wait for completion
            shutdown(teraModel, type);
        } 
        finally {
            // hide the component from the status bar again
            if (statusbarComp != null) {
                lookupModifiable.removeLookupItem(statusbarComp);
            }
        }
    }

    /**
     * Blocks the calling thread. It polls once a second with no upper bound until isConnected is
     * false, then waits 20 more seconds before showing a modal dialog.
     */
    public static void shutdown(final TeraSwitchDataModel teraModel, final int type) throws InterruptedException, ConfigException, BusyException {
        // start shutdown
        teraModel.shutdown(type);
        final String device = teraModel.getConfigMetaData().isSnmpVersion() ? Bundle.RestartProvider_snmp() : Bundle.RestartProvider_matrix();

        // wait until the connection to the device is lost
        while (teraModel.isConnected()) {
            // wait a second before checking the connection again
            Thread.sleep(1000);
        }
        // This is a fixed 20 second pause after the connection drops. An interrupt during either
        // wait throws InterruptedException, and the dialog is not shown.
        Thread.sleep(20000);

        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                         Bundle.ShutdownProvider_shutdown_message(device),
                                         Bundle.ShutdownProvider_shutdown_title(device),
                                         JOptionPane.INFORMATION_MESSAGE);
    }
    
}
