/*
 * Parses raw bytes into the HID data of an extender, using the DHG file type given to the browse
 * base class. Non-empty data marks the HID data as changed and hands it to HidParser. Null or
 * empty data sets the state to INVALID.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

public class BrowseAction extends AbstractBrowseAction {

    public BrowseAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.DHG);
    }

    @Override
    protected boolean readAndParseFileImpl(final byte[] data, ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null) {
            final HidData hidData = extenderData.getHidData();            
            if (data != null && data.length > 0) {
                hidData.setDataChanged(true);
                HidParser.parse(data, hidData);
            }
            else{
                hidData.setState(HidData.State.INVALID);
            }
            // The result is true whenever an extender was passed, even for empty data, so only a
            // null extender reports failure.
            successful = true;
        }
        return successful;
    }
}
