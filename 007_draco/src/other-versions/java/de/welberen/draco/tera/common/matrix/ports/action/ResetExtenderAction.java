/*
 * Offers administrators a Swing action that resets the extender attached to the port shown in an
 * IOPortPanel. The panel comes from the action's value under "Component", and the same port checks
 * drive both isEnabled and the work in actionPerformed. The work is posted to
 * TeraRequestProcessor: it switches the port into service mode, waits, sends the reset, always
 * tries to leave service mode again and, on success, publishes a temporary status bar message
 * through the lookup holder.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public final class ResetExtenderAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(ResetExtenderAction.class.getName());
    private final static String ID = "ResetExtenderAction.name";
    /**
     * Milliseconds to wait after service mode is switched on before the reset is sent.
     */
    private static final int SERVICE_MODE_START_TIME = 1000;

    public ResetExtenderAction(final LookupModifiable lm, final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super("Reset Extender");
        putValue(ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            // Posting moves the one-second wait and the switch calls off the thread that fired the
            // action.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    // The panel's port is read when the task runs, not when the action fired.
                    final PortData portData = ((IOPortPanel) obj).getPortData();
                    final ExtenderData extenderData = portData.getExtenderData();
                    // Ports with no extender, or whose extender reports a fixed port status, are
                    // skipped without any message.
                    if (null != extenderData && !extenderData.isStatusFixPort()) {
                        // Unlike the IO board actions, the ports per board come from the
                        // configuration. With 8 per board, id 19 gives module 19 / 8 + 1 = 3 and
                        // port 19 % 8 + 1 = 4, both counted from one.
                        final int PORTS_PER_IO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                        final int module = portData.getOId() / PORTS_PER_IO + 1;
                        final int port = portData.getOId() % PORTS_PER_IO + 1;
                        // Set only after reset returns, so the success message appears only when
                        // both switching service mode on and the reset call completed without
                        // exception.
                        boolean resetDone = false;
                        try {
                            model.setServiceMode((byte) module, (byte) port, true);
                            try {
                                TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                            } catch (InterruptedException ex) {
                                // ignore
                            }
                            model.reset((byte) module, (byte) port, (byte) 3);
                            resetDone = true;
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        } finally { // necessary to set service mode back if an error occured!
                            try {
                                // Runs even when switching service mode on failed; a failure here
                                // is logged and does not stop the success message.
                                model.setServiceMode((byte) module, (byte) port, false);
                            } catch (ConfigException | BusyException ex) {
                                LOG.log(Level.SEVERE, null, ex);
                            }
                            if (resetDone) {
                                final StatusBar.ComponentProvider swx = StatusBar.createTemporary("Reset of Extender " + extenderData.getName() + " successful", lm);
                                lm.addLookupItem(swx);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only for an admin, and only with an IOPortPanel set whose port has an extender
        // not marked fixed; these are the same port conditions actionPerformed checks before
        // resetting.
        boolean enabled = false;
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) obj).getPortData();
            final ExtenderData extenderData = portData.getExtenderData();
            if (null != extenderData && !extenderData.isStatusFixPort()) {
                enabled = userRightsFeature.isAdmin();
            }
        }
        return enabled;
    }
    private final LookupModifiable lm;
    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;
}
