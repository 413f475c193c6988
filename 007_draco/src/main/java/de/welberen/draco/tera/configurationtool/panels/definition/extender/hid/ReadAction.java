/*
 * Action that reads HID data from the switch into the extender held by an ObjectReference, as
 * AbstractReadAction's read step. It finds the switch model in the lookup, works out the
 * extender's two levels, and calls HidUtilities.readHid. While that runs, an indeterminate
 * status-bar entry is shown. Any path that does not end in a successful read shows an error
 * message.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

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

import org.openide.util.NbBundle.Messages;

@Messages({"ReadAction.name=read HID data ...",
    "ReadAction.error.message=Cannot read HID data!",
    "ReadAction.reading=reading HID data ..."})
public class ReadAction extends AbstractReadAction {
    private static final Logger LOG = Logger.getLogger(ReadAction.class.getName());
    
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    
    public ReadAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.ReadAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected void read() {
        // Stays false on every skipped path, so a null lookup or reference, an ineligible
        // extender, a negative level or an exception all end in the error message.
        boolean successful = false;
        
        if (lm != null && objectReference != null) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();

            // Only CON- or CPU-type extenders whose status is not fix-port are read.
            if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);

                // A negative result from either level lookup skips the read.
                if (level1 > -1 && level2 > -1) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());

                    try {
                        lm.addLookupItem(componentProvider);

                        successful = HidUtilities.readHid(model, level1, level2, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    } finally {
                        // Removed in finally so the status-bar indicator disappears even when
                        // readHid throws.
                        lm.removeLookupItem(componentProvider);
                    }
                }
            }
        }
                    
        if (!successful) {
            showMessage(Bundle.ReadAction_error_message(), Bundle.ReadAction_reading());
        }
    }
}
