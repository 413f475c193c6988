/*
 * Reads one extender's IP CPU configuration from the switch into its ExtenderData while an
 * indeterminate status bar item is shown. read() gets the TeraSwitchDataModel from the shared
 * lookup, works out the extender's two level values and calls IpCpuConfigUtilities.readConfig. Any
 * path that does not end with readConfig returning true shows the same error message.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractReadAction;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReadAction extends AbstractReadAction {
    
    private static final Logger LOG = Logger.getLogger(ReadAction.class.getName());
    
    private final ObjectReference<ExtenderData> objectReference;
    
    public ReadAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(lm, Bundle.ReadAction_name());
        this.objectReference = objectReference;
    }
    
    @Override
    protected void read() {
        // Stays false unless readConfig returns true, so a missing lookup, reference, extender or
        // level also leads to the error message below.
        boolean successful = false;
        if ((getLookupModifiable() != null) && (objectReference != null)) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();
            // Only CPU-type extenders whose status is not fix-port are read; any other extender
            // falls through to the error message.
            if ((extenderData != null) && extenderData.isCpuType() && !extenderData.isStatusFixPort()) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);
                // Both levels must be 0 or more, so a -1 from either lookup skips the read.
                if ((level1 > -1) && (level2 > -1)) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());
                    try {
                        // The status item is added inside the try so that the finally block
                        // removes it even when readConfig throws.
                        getLookupModifiable().addLookupItem(componentProvider);
                        successful = IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        // On ConfigException or BusyException the extender's IP CPU data is given
                        // an empty map through readData, and successful stays false.
                        extenderData.getIpCpuConfigData().readData(new HashMap(), extenderData);
                        LOG.log(Level.SEVERE, null, ex);
                    } finally {
                        getLookupModifiable().removeLookupItem(componentProvider);
                    }
                }
            }
        }
        if (!successful) {
            showMessage(Bundle.ReadAction_error_message(), Bundle.ReadAction_reading());
        }
    }
    
}
