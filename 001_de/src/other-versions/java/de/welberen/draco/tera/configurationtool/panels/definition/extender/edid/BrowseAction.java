/*
 * A browse action for files with the TeraExtension.BIN extension. The bytes read from such a file
 * go into the EDID record at one fixed level of an extender. The level is fixed when the action is
 * built, and readAndParseFileImpl decides how the bytes update the EdidData chosen by that level.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.communication.extender.EdidParser;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

public class BrowseAction extends AbstractBrowseAction {

    private final int edidLevel;

    public BrowseAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference, int edidLevel) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.BIN);
        this.edidLevel = edidLevel;
    }

    @Override
    protected boolean readAndParseFileImpl(byte[] data, ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null) {
            final EdidData edidData = extenderData.getEdidData(edidLevel);
            if (data != null && data.length > 0) {
                // The record is flagged as changed before EdidParser overwrites its contents from
                // the bytes.
                edidData.setDataChanged(true);
                EdidParser.parse(data, edidData);
            } else {
                edidData.setState(EdidData.State.INVALID);
            }
            successful = true;
        }
        return successful;
    }

}
