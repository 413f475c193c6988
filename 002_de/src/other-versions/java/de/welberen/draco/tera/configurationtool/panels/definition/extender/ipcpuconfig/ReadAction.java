/*
 * Reads an extender's IP-CPU configuration from the switch into its data container and shows an
 * indeterminate status-bar indicator while the read runs. Only CPU-type extenders that are not
 * transparent fixed-port and have non-negative levels are read. Every other case, including a
 * failed read or an exception, ends in an error message.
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

public class ReadAction extends AbstractReadAction {

    private static final System.Logger LOG = System.getLogger(ReadAction.class.getName());
    
    private final ObjectReference<ExtenderData> objectReference;
    
    public ReadAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(lm, Bundle.ReadAction_name());

        this.objectReference = objectReference;
    }

    @Override
    protected void read() {
        boolean successful = false;

        // A missing lookup or reference skips straight to the error message, because successful
        // stays false.
        if (getLookupModifiable() != null && objectReference != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();

            if (extenderData != null && extenderData.isCpuType() && !extenderData.isStatusTransparentFixPort()) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);

                // Both levels must be non-negative; otherwise nothing is read and the error
                // message follows.
                if ((level1 > -1) && (level2 > -1)) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(
                            Bundle.ReadAction_reading());

                    try {
                        // The indicator is added to the lookup before the read and removed in
                        // finally, so it is taken away on success, on failure and on exception
                        // alike.
                        getLookupModifiable().addLookupItem(componentProvider);

                        // read ip-cpu-config directly from the ip-cpu
                        successful = IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData);

                    } catch (ConfigException | BusyException ex) {
                        // On an exception, the configuration data is fed an empty map in place of
                        // the device values, and the error is logged with an empty message.
                        extenderData.getIpCpuConfigData().readData(new HashMap<>(), extenderData);
                        LOG.log(System.Logger.Level.ERROR, "", ex);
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
