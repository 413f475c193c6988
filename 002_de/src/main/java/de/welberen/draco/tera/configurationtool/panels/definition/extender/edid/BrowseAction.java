/*
 * Loads a chosen BIN file's bytes into the EDID data of one level of the referenced extender.
 * Non-empty content is flagged as changed and then parsed, while empty content only marks that
 * EDID state invalid.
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

    /**
     * Selects which of the extender's EDID data sets this action reads into.
     */
    private final int edidLevel;

    public BrowseAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference, int edidLevel) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.BIN);
        this.edidLevel = edidLevel;
    }

    @Override
    protected boolean readAndParseFileImpl(final byte[] data, final ExtenderData od) {
        boolean successful = false;

        // Without an extender nothing is touched and false is returned.
        if (od != null) {
            final EdidData edidData = od.getEdidData(edidLevel);

            if (data != null && data.length > 0) {
                edidData.setDataChanged(true);
                EdidParser.parse(data, edidData);
            }
            else {
                edidData.setState(EdidData.State.INVALID);
            }

            // Success is reported whenever an extender exists, including for null or empty file
            // data.
            successful = true;
        }

        return successful;
    }
}
