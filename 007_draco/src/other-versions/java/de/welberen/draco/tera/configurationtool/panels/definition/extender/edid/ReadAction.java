/*
 * Action that reads the EDID at a fixed level from the extender held in an ObjectReference and
 * shows an error message when the read does not succeed. read takes the switch model from the
 * lookup, checks the extender's type, resolves its levels and calls EdidUtilities.readEdid while a
 * busy indicator sits in the lookup.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractReadAction;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReadAction extends AbstractReadAction {

    private static final Logger LOG = Logger.getLogger(ReadAction.class.getName());

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public ReadAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final int edidLevel) {
        super(Bundle.ReadAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    protected void read() {
        boolean successful = false;
        // Every early exit leaves successful false, so a missing lookup, reference or extender, an
        // unsuitable type or an unresolved level all end in the error message below.
        if (lm != null && objectReference != null) {
            //get the datamodel
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            //get the source from ObjectReference
            final ExtenderData extenderData = objectReference.getObject();

            //check the validity of the extenderData
            if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
                //save its levels
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);
                // Negative levels mean the extender could not be placed in the model.
                if (level1 > -1 && level2 > -1) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());
                    try {
                        // The indeterminate status bar item stays in the lookup only for the read
                        // and is removed in finally, even when readEdid throws.
                        lm.addLookupItem(componentProvider);

                        successful = EdidUtilities.readEdid(model, level1, level2, edidLevel, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        // Exceptions are logged and then reported through the same error message
                        // as a failed read.
                        LOG.log(Level.SEVERE, null, ex);
                    } finally {
                        lm.removeLookupItem(componentProvider);
                    }
                }
            }
        }

        if (!successful) {
            showMessage(Bundle.ReadAction_error_edid_message(), Bundle.ReadAction_reading());
        }
    }
}
