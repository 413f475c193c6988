/*
 * Menu action that resets one extender through the switch model, enabled only for admins and only
 * when the extender is not a transparent fixed-port one. A click reads the extender's data on the
 * calling thread and posts the work to the request processor from the lookup. There the two levels
 * are computed, a read/write model for them is obtained, and service mode is switched on. After a
 * one-second wait the reset is sent and service mode is switched off in a finally block; a status
 * bar message follows only if the reset call returned.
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

public class ResetExtenderAction extends AbstractAction {

    private static final String ID = "ResetExtenderAction.name";
    /**
     * Pause in milliseconds between enabling service mode and sending the reset.
     */
    private static final int SERVICE_MODE_START_TIME = 1_000; // 1s
    
    private final LookupModifiable lm;
    private final Extender extender;
    /**
     * Not final because run replaces it with the read/write model, so later clicks start from that
     * model.
     */
    private TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;
    
    public ResetExtenderAction(final LookupModifiable lm, final Extender extender, final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super(Bundle.ResetExtenderAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
        
        this.lm = lm;
        this.extender = extender;
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (extender != null) {
            // The data reference is taken on the calling thread before posting, so the background
            // task uses the object current at click time.
            final ExtenderData extenderData = extender.getExtenderData();

            TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                @Override
                public void run() {
                    if (null != extenderData && !extenderData.isStatusTransparentFixPort()) {
                        int level1 = Utilities.getLevel1(model, extenderData);
                        int level2 = Utilities.getLevel2(model, extenderData);
                        // Nothing is sent unless level1 is 0 or more and level2 is at least 2; for
                        // example levels 0 and 1 skip the reset entirely.
                        if (level1 > -1 && level2 > 1) {
                            boolean resetDone = false;
                            try {
                                model = Utilities.getExternalRWModel(model, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                                // Service Mode On
                                model.setServiceMode(level1, level2, true);
                                // wait until service mode is activated
                                try {
                                    TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                                } catch (InterruptedException ex) {
                                }
                                model.reset(level1, level2, 3);
                                // Set only after reset returns; a ConfigException or BusyException
                                // from the model lookup or the switch calls leaves it false, so no
                                // message appears.
                                resetDone = true;
                            } catch (ConfigException | BusyException ex) {
                            } finally {
                                // Service Mode Off
                                try {
                                    // Runs in finally so service mode is switched off after a
                                    // failed reset too; if getting the read/write model threw,
                                    // this call goes to the model held before it.
                                    model.setServiceMode(level1, level2, false);
                                } catch (ConfigException | BusyException ex) {
                                } 
                                // status bar info
                                if (resetDone) {
                                    // The temporary status bar item is added to the lookup and
                                    // names the extender.
                                    lm.addLookupItem(StatusBar.createTemporary(Bundle.ResetExtenderAction_reset_successful(extenderData.getName()),lm));
                                }
                            }
                        }                        
                    }
                }
            });
        }
    }

    @Override
    public boolean isEnabled() {
        // Without an extender or its data, or for a transparent fixed-port extender, the action
        // stays disabled whatever the user's rights.
        if (extender != null) {            
            ExtenderData extenderData = extender.getExtenderData();
            if (null != extenderData && !extenderData.isStatusTransparentFixPort()) {
                // only the admin can use this feature
                return userRightsFeature.isAdmin();
            } 
        }        
        return false;
    }

}
