/*
 * Admin popup action that resets the physical extender behind a drawn Extender. The work runs as a
 * TeraRequestProcessor task. The extender's port is split into two level numbers and service mode
 * is switched on. The reset is sent after a pause, and service mode is then switched off again in
 * every case. The outcome appears as a temporary status bar item in the lookup.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ResetExtenderAction extends AbstractAction {
    private static final String ID = "ResetExtenderAction.name";
    /**
     * Pause between enabling service mode and sending the reset.
     */
    private static final int SERVICE_MODE_START_TIME = 1000;  // ms
    
    private final LookupModifiable lm;
    private final Extender extender;
    private TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;
    
    public ResetExtenderAction(LookupModifiable lm, Extender extender, TeraSwitchDataModel model, UserRightsFeature userRightsFeature) {
        super(Bundle.ResetExtenderAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.extender = extender;
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (extender != null) {
            // The data is read on the calling thread, and the posted task works with that
            // reference.
            ExtenderData extenderData = extender.getExtenderData();

            TeraRequestProcessor.getDefault(lm).post(() -> {
                // Unresolved and fix-port extenders are skipped without any status message.
                if (null == extenderData || extenderData.isStatusFixPort()) {
                    return;
                }

                int PORTS_PER_IO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                // A port of 0 falls back to the RD port. If both are unusable, the task ends
                // without a message.
                int port = (extenderData.getPort() != 0) ? extenderData.getPort() : extenderData.getRdPort();
                if (port <= 0) {
                    return;
                }
                // With 8 ports per IO, port 13 gives level1 = 12/8+1 = 2 and level2 = 12%8+1 = 5,
                // and port 8 gives levels 1 and 8.
                int level1 = ((port - 1) / PORTS_PER_IO) + 1;
                int level2 = ((port - 1) % PORTS_PER_IO) + 1;

                // Starts as the constructor's model. If getExternalRWModel throws, the finally
                // block switches service mode off through that model.
                TeraSwitchDataModel rwModel = model;
                boolean success = false;
                try {
                    // The returned model is used for this run only; the field keeps the model
                    // passed in at construction.
                    rwModel = Utilities.getExternalRWModel(model, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                    rwModel.setServiceMode(level1, level2, true);
                    // An interruption only shortens the pause; the reset is still sent.
                    try {
                        TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                    } catch (InterruptedException ex) {
                        // empty by intention
                    }
                    rwModel.reset((byte) level1, (byte) level2, (byte) 3);
                    success = true;
                } catch (ConfigException | BusyException ex) {
                    // ignored
                } finally {
                    try {
                        // Attempted whether or not enabling service mode or the reset succeeded.
                        rwModel.setServiceMode(level1, level2, false);
                    } catch (ConfigException | BusyException ex) {
                        // ignored
                    }
                    // Reports success only when the reset itself did not throw.
                    if (success) {
                        lm.addLookupItem(StatusBar.createTemporary("Reset of Extender " + extenderData.getName() + " successful", lm));
                    } else {
                        lm.addLookupItem(StatusBar.createTemporary("Reset of Extender " + extenderData.getName() + " failed", lm));
                    }
                }

            });
        }
    }
    
    @Override
    public boolean isEnabled() {
        if (extender != null) {
            ExtenderData extenderData = extender.getExtenderData();
            if (null != extenderData && !extenderData.isStatusFixPort()) {
                return userRightsFeature.isAdmin();
            }
        }
        return false;
    }
}
