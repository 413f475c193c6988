/*
 * Loads an extender configuration from a text file. The base browse action reads the file, and the
 * hook here either parses the bytes into the given ExtenderData or, for an empty file, marks its
 * config data invalid.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.file.extension.TxtExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.communication.classic.extender.ConfigParser;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.State;

public class BrowseAction extends AbstractBrowseAction {

    public BrowseAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TxtExtension.TXT);
    }

    @Override
    protected boolean readAndParseFileImpl(byte[] data, ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null) {
            if (data != null && data.length > 0) {
                ConfigData configData = extenderData.getConfigData();
                // Marks the config as changed before the parser writes the new values into
                // extenderData.
                configData.setDataChanged(true);
                ConfigParser.parse(data, extenderData);
            } else {
                ConfigData configData = extenderData.getConfigData();
                configData.setState(State.INVALID);
            }
            successful = true;
        }
        return successful;
    }

}
