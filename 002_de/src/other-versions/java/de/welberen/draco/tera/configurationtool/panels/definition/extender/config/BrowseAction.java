/*
 * Loads an extender configuration from a file that the base browse action supplies as bytes, and
 * applies it to the given extender. readAndParseFileImpl flags the data as changed and parses
 * non-empty bytes into the extender through ConfigParser. It marks null or empty data as INVALID
 * instead.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigParser;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.State;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

public class BrowseAction extends AbstractBrowseAction {

    /**
     * Constructor
     *
     * @param lm the lookupmodifiable
     * @param objectReference the object reference
     */
    public BrowseAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.TXT);
    }

    /**
     * Returns false only when extenderData is null; empty or null data still counts as success.
     * For example, a zero-length file yields true with the state set to INVALID.
     */
    @Override
    protected boolean readAndParseFileImpl(byte[] data, final ExtenderData extenderData) {
        boolean successfull = false;
        if (extenderData != null) {
            if (data != null && data.length > 0) {
                final ConfigData configData = extenderData.getConfigData();
                // The changed flag is set before parsing, so it is raised whatever the parser ends
                // up storing.
                configData.setDataChanged(true);
                ConfigParser.parse(data, extenderData);
            } else {
                final ConfigData configData = extenderData.getConfigData();
                configData.setState(State.INVALID);
            }
            successfull = true;
        }
        
        return successfull;
    }
}
