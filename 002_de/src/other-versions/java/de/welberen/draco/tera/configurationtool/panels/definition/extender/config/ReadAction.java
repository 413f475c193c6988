/*
 * Reads the referenced extender's configuration from the device through
 * ConfigUtilities.readConfig, showing an indeterminate status-bar item while it runs. The read
 * happens only for CON or CPU extenders that are not transparent fix ports and whose two levels
 * resolve to values of zero or more. Every other outcome, including a caught exception, ends with
 * the same error message.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractReadAction;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class ReadAction extends AbstractReadAction {
    
    private static final System.Logger LOG = System.getLogger(ReadAction.class.getName());

    private final ObjectReference<ExtenderData> objectReference;

    public ReadAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(lm, Bundle.ReadAction_name());
        this.objectReference = objectReference;
    }
   
    @Override
    protected void read() {
        boolean successfull = false;

        // Each failed guard leaves successfull false. A missing lookup, reference or extender, an
        // unsupported type and an unresolved level all lead to the same message.
        if (getLookupModifiable() != null && objectReference != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            ExtenderData extenderData = objectReference.getObject();
            
            if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusTransparentFixPort()) {
                
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);

                // Both levels must be zero or more; -1 from either lookup skips the read.
                if (level1 > -1 && level2 > -1) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());
                    // The status item is added inside the try, so the finally block removes it
                    // whether readConfig returns or throws.
                    try {
                        getLookupModifiable().addLookupItem(componentProvider);

                        successfull = ConfigUtilities.readConfig(model, level1, level2, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    } finally {
                        getLookupModifiable().removeLookupItem(componentProvider);
                    }
                }
            }
        }
        
        if (!successfull) {
            showMessage(Bundle.ReadAction_error_message(), Bundle.ReadAction_reading());
        }
    }
}
