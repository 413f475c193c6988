/*
 * Reads the HID configuration of one CON or CPU extender from the switch into its ExtenderData. An
 * indeterminate status-bar item is shown while the read runs, and an error message appears
 * whenever no successful read happened.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.extender.AbstractReadAction;
import de.welberen.draco.tera.datamodel.communication.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

/**
 * Convenience action for reading the HID configuration.
 */
public class ReadAction extends AbstractReadAction {
    
    private static final System.Logger LOG = System.getLogger(ReadAction.class.getName());
    
    private final ObjectReference<ExtenderData> objectReference;

    /**
     * Convenience action for reading the HID configuration.
     * 
     * @param lm the {@link LookupModifiable}
     * @param objectReference the {@link ObjectReference} for the {@link ExtenderData}.
     */
    public ReadAction(final LookupModifiable lm,
            final ObjectReference<ExtenderData> objectReference) {
        super(lm, Bundle.ReadAction_name());
        this.objectReference = objectReference;

    }

    /**
     * reads the HID configuration.
     */
    @Override
    protected void read() {
        
        boolean successful = false;

        // Every guard that fails leaves successful false. A missing lookup, reference or extender,
        // a wrong extender type, a transparent fixed port or a negative level all end in the same
        // error message.
        if (getLookupModifiable() != null && objectReference != null) {
            
            // The model is taken from the lookup as found and passed on to the level lookups and
            // to readHid.
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

            ExtenderData extenderData = objectReference.getObject();
            if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusTransparentFixPort()) {
                
                int level1 = Utilities.getLevel1(model, extenderData);
                int level2 = Utilities.getLevel2(model, extenderData);

                // Both levels must be zero or more; otherwise no read is attempted.
                if (level1 > -1 && level2 > -1) {

                    StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());

                    try {
                        getLookupModifiable().addLookupItem(componentProvider);

                        successful = HidUtilities.readHid(model, level1, level2, extenderData);


                    } finally {
                        // Removing the status item in finally keeps it from staying visible when
                        // readHid throws. In that case the exception leaves read before the error
                        // message below is reached.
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
