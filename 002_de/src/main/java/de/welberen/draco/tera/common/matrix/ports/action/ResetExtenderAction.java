/*
 * Resets the extender attached to an IO port panel: the action finds the panel under its
 * "Component" value, derives two addressing levels from the port's id, switches that port into
 * service mode, waits, issues the reset and switches service mode off again. The work runs on the
 * shared request processor, and a temporary status bar message reports success. isEnabled applies
 * the same port checks and also requires an admin user.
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

public final class ResetExtenderAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(ResetExtenderAction.class.getName());

    private static final String ID = "ResetExtenderAction.name";
    /**
     * Milliseconds waited between enabling service mode and sending the reset.
     */
    private static final int SERVICE_MODE_START_TIME = 1000;

    private final LookupModifiable lm;

    /**
     * Not final: actionPerformed replaces it with the model returned by
     * Utilities.getExternalRWModel, so later calls use that model.
     */
    private TeraSwitchDataModel model;

    private final UserRightsFeature userRightsFeature;

    public ResetExtenderAction(LookupModifiable lm, TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super("Reset Extender");

        putValue(ACTION_COMMAND_KEY, ID);

        this.lm = lm;
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The panel must be stored under the "Component" key by whoever shows this action; any
        // other value makes the action do nothing.
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            TeraRequestProcessor.getDefault().post(() -> {
                final IOPortPanel panel = (IOPortPanel) obj;
                PortData portData = panel.getPortData();
                ExtenderData extenderData = portData.getExtenderData();
                // Ports without an extender, or whose extender reports a fixed port status, are
                // left alone, matching isEnabled.
                if (null != extenderData && !extenderData.isStatusFixPort()) {
                    int PORTS_PER_IO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                    // Splits the port id into one-based levels: with 8 ports per IO, id 19 gives
                    // level1 19/8+1 = 3 and level2 19%8+1 = 4.
                    int level1 = (portData.getOId() / PORTS_PER_IO) + 1;
                    int level2 = (portData.getOId() % PORTS_PER_IO) + 1;
                    boolean resetDone = false;
                    try {
                        model = Utilities.getExternalRWModel(model, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                        model.setServiceMode(level1, level2, true);
                        try {
                            TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                        } catch (InterruptedException ie) {
                        }
                        model.reset((byte) level1, (byte) level2, (byte) 0x03);
                        resetDone = true;
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    } finally {
                        // Service mode is switched off whether the reset succeeded or threw, and
                        // the success message appears only once the reset call returned.
                        try {
                            model.setServiceMode(level1, level2, false);
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                        if (resetDone) {
                            lm.addLookupItem(StatusBar.createTemporary("Reset of Extender " + extenderData.getName() + " successful", lm));
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isEnabled() {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            final IOPortPanel panel = (IOPortPanel) obj;
            PortData portData = panel.getPortData();
            ExtenderData extenderData = portData.getExtenderData();
            if (null != extenderData && !extenderData.isStatusFixPort()) {
                // Only an administrator may reset; for any other component or extender state the
                // action is disabled.
                return userRightsFeature.isAdmin();
            }
        }
        return false;
    }
}
