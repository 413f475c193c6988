/*
 * Restarts the extender attached to a port by putting it into service mode, waiting, sending a
 * reset and then leaving service mode. actionPerformed does this work on the TeraRequestProcessor
 * taken from the lookup, so the wait does not block the caller. It reaches the extender through an
 * external read-write model derived from the port's board and port position. It posts a temporary
 * status bar message only when the reset call returned normally. isEnabled applies the same
 * extender checks and also requires an admin user.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public final class RestartExtenderAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(RestartExtenderAction.class.getName());
    private static final String ID = "RestartExtenderAction.name";
    /**
     * Wait in milliseconds between switching service mode on and sending the reset.
     */
    private static final int SERVICE_MODE_START_TIME = 1000;

    private final UserRightsFeature userRightsFeature;
    /**
     * Used both to get the request processor and to post the status bar message.
     */
    private final LookupModifiable lm;
    /**
     * The model passed in at construction. actionPerformed derives the external read-write model
     * from it for each run without replacing it.
     */
    private TeraSwitchDataModel model;

    //<editor-fold defaultstate="collapsed" desc="Init">
    public RestartExtenderAction(final LookupModifiable lm, final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super(Bundle.RestartExtenderAction_name());
        putValue(ACTION_COMMAND_KEY, ID);

        this.lm = lm;
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    } //</editor-fold>

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            // The port data is read inside the posted task, so it reflects the panel's port at the
            // time the task runs.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final PortData portData = ((IOPortPanel) obj).getPortData();
                final ExtenderData extenderData = portData.getExtenderData();
                if (null != extenderData && !extenderData.isStatusFixPort()) {
                    final int PORTS_PER_IO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                    // The object id is split into a 1-based I/O board (level1) and a 1-based port
                    // on that board (level2); with 8 ports per I/O, object id 10 gives level1 = 2
                    // and level2 = 3.
                    final int level1 = (portData.getOId() / PORTS_PER_IO) + 1;
                    final int level2 = (portData.getOId() % PORTS_PER_IO) + 1;
                    // rwModel starts as the local model, so if getting the external model throws,
                    // the finally block switches service mode off through the local model.
                    TeraSwitchDataModel rwModel = model;
                    boolean resetDone = false;
                    try {
                        rwModel = Utilities.getExternalRWModel(model, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);

                        // the extender must be in service mode before it can be reset
                        rwModel.setServiceMode(level1, level2, true);

                        // An interrupt during the wait is swallowed, and the reset is then sent
                        // without completing the full wait.
                        try {
                            TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                        } catch (InterruptedException interruptedEx) {
                        }

                        // Both levels are narrowed to byte here, so they pass through unchanged
                        // only up to 127.
                        rwModel.reset((byte) level1, (byte) level2, (byte) 3);
                        resetDone = true;

                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    } finally {
                        // This runs after every path through the try, whether the reset succeeded
                        // or threw, so the extender is not left in service mode.
                        try {
                            rwModel.setServiceMode(level1, level2, false);
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }

                        // This message is posted in the finally block, but only when the reset
                        // completed without throwing.
                        if (resetDone) {
                            lm.addLookupItem(StatusBar.createTemporary(Bundle.RestartExtenderAction_reset_successful(extenderData.getName()), lm));
                        }
                    }
                }
            });

        }
    }

    @Override
    public boolean isEnabled() {
        // Applies the same extender checks as actionPerformed, so the action is offered only for a
        // non-fix-port extender and only to admin users.
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) obj).getPortData();
            final ExtenderData extenderData = portData.getExtenderData();
            if (null != extenderData && !extenderData.isStatusFixPort()) {
                return (userRightsFeature.isAdmin());
            }
        }
        return false;
    }

}
