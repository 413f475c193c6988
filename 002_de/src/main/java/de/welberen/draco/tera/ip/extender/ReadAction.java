/*
 * Reads the current configuration of the referenced IP extender from the switch. An indeterminate
 * progress item shows in the status bar while the read runs. The read needs a TeraSwitchDataModel
 * in the lookup, an extender of IP extender type, and both its levels resolved. If any of these is
 * missing, or the read fails or throws, the user gets an error message.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractReadAction;
import de.welberen.draco.tera.datamodel.communication.extender.IpExtenderConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class ReadAction extends AbstractReadAction {

    private final static System.Logger LOG = System.getLogger(ReadAction.class.getName());
    private final ObjectReference<ExtenderData> objectReference;

    public ReadAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(lm, Bundle.ReadAction_name());
        this.objectReference = objectReference;
    }
    
    @Override
    protected boolean hasReadInterrupt() {
        // This read can't be interrupted.
        return false;
    }
    
    @Override
    protected void read() {
        // Stays false on every path that skips or fails the read, so those paths end in the error
        // message.
        boolean successful = false;
        if (getLookupModifiable() != null && objectReference != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();
            if ((extenderData != null) && extenderData.isIpExtConType()) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);
                // Either level being -1 or below skips the read.
                if (level1 > -1 && level2 > -1) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());
                    try {
                        // The status bar item is added through the lookup. The finally block
                        // removes it even when the read throws.
                        getLookupModifiable().addLookupItem(componentProvider);
                        successful = IpExtenderConfigUtilities.readConfig(model, level1, level2, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        // Both exceptions are only logged. The user sees the general read error
                        // below.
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
