/*
 * Loads EDID bytes from a BIN file into one EDID slot of an extender. The base class supplies the
 * bytes and the target extender, and readAndParseFileImpl passes the bytes to EdidParser or marks
 * the slot invalid.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

/**
 * BrowseAction is an {@link AbstractBrowseAction} capable of reading EDID data
 * from a binary file.
 */
public class BrowseAction extends AbstractBrowseAction {
    /** edid level */
    private final int edidLevel;

    /**
     * Create instance of BrowseAction.
     * @param lm
     * @param objectReference 
     * @param id
     */
    public BrowseAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final int id) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.BIN);
        // The slot index passed to ExtenderData.getEdidData on every read; it is fixed for the
        // lifetime of the action.
        this.edidLevel = id;
    }
    
    /* (non-Javadoc)
     * @see de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction#readAndParseFileImpl(byte[], ExtenderData)
     */
    @Override
    protected boolean readAndParseFileImpl(final byte[] bytes, final ExtenderData extender) {
        boolean success = false;
        
        // Only a missing extender yields false; null or empty bytes still count as handled and
        // return true.
        if (extender != null) {
            final EdidData edidData = extender.getEdidData(edidLevel);
            
            if (bytes != null && bytes.length > 0) {
                // The slot is flagged as changed before EdidParser.parse fills it from the bytes.
                edidData.setDataChanged(true);
                EdidParser.parse(bytes, edidData);
            }
            else {
                // Null or zero-length input is not parsed; the slot is only marked INVALID.
                edidData.setState(EdidData.State.INVALID);
            }
            success = true;
        }
        
        return success;
    }
}
