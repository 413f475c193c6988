/*
 * Shuts down the switch model found in a lookup and then tells the user when power can be removed.
 * The lookup overload shows an indeterminate status-bar item and leaves service mode if it is on.
 * It then hands off to the model overload, which issues the shutdown, waits for the connection to
 * drop plus a fixed 20 seconds, and shows an information dialog. Both overloads block the calling
 * thread for at least 20 seconds.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import javax.swing.JOptionPane;
import org.openide.util.NbBundle.Messages;

public final class ShutdownProvider {

    private ShutdownProvider() {
    }

    /**
     * The {0} placeholders take the MATRIX or SNMP label, chosen from the model's config metadata.
     */
    @Messages({
        "ShutdownProvider_shutdown_statusbar=Shutting down {0}...",
        "ShutdownProvider_shutdown_title={0}: shutdown",
        "ShutdownProvider_shutdown_message=The {0} module has been shut down. Now you can safely power off your computer resp. the extender.",
        "ShutdownProvider_matrix=MATRIX",
        "ShutdownProvider_snmp=SNMP",
        "ShutdownProvider_matrix_title=MATRIX",
        "ShutdownProvider_snmp_title=SNMP"
    })
    public static void shutdown(LookupModifiable lookup, int delay) throws InterruptedException, ConfigException, BusyException {
        StatusBar.ComponentProvider progressComp = null;
        TeraSwitchDataModel model = lookup.getLookup().lookup(TeraSwitchDataModel.class);

        // With no model in the lookup this returns silently, with no status item and no dialog.
        if (model == null) {
            return;
        }

        final String device = model.getConfigMetaData().isSnmpVersion() ?  Bundle.ShutdownProvider_snmp() : Bundle.ShutdownProvider_matrix();
        
        try {
            progressComp = StatusBar.createIndeterminate(Bundle.ShutdownProvider_shutdown_statusbar(device));
            // The progress item goes into the lookup before any slow work, so it is visible for
            // the whole shutdown.
            lookup.replaceLookupItem(progressComp);

            ServiceModeFeature serviceModeFeature = lookup.getLookup().lookup(ServiceModeFeature.class);
            // Service mode is changed only when it is currently on; verbose output and client
            // update mode are set before service mode is switched off.
            if (serviceModeFeature != null && serviceModeFeature.isServiceMode()) {
                serviceModeFeature.setVerbose(false);
                serviceModeFeature.setClientUpdateMode(true);
                serviceModeFeature.setServiceMode(false);
            }
            shutdown(model, delay);
        } finally {
            // The finally block removes the progress item even if the shutdown throws or is
            // interrupted. The null check covers createIndeterminate failing.
            if (progressComp != null) {
                lookup.removeLookupItem(progressComp);
            }
        }
    }

    public static void shutdown(TeraSwitchDataModel model, int delay) throws InterruptedException, ConfigException, BusyException {

        // Exceptions from the model's shutdown propagate at once, so no wait or dialog follows a
        // failed request.
        model.shutdown(delay);

        final String device = model.getConfigMetaData().isSnmpVersion() ?  Bundle.ShutdownProvider_snmp() : Bundle.ShutdownProvider_matrix();
        final String titleDevice = model.getConfigMetaData().isSnmpVersion() ?  Bundle.ShutdownProvider_snmp_title() : Bundle.ShutdownProvider_matrix_title();
        
        // Polls once per second with no timeout; only an interrupt ends this wait early.
        while (model.isConnected()) {
            Thread.sleep(1000);
        }
        // additional wait after the connection has gone
        Thread.sleep(20000);

        final String msg = Bundle.ShutdownProvider_shutdown_message(device);
        final String title = Bundle.ShutdownProvider_shutdown_title(titleDevice);

        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), msg, title, JOptionPane.INFORMATION_MESSAGE);
    }

}
