/*
 * Loads a chosen file's bytes into an extender's configuration. Non-empty data marks the
 * configuration as changed and is parsed into the extender by ConfigParser. Empty or null data
 * instead sets the configuration state to INVALID.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.State;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

public class BrowseAction extends AbstractBrowseAction {

    /**
     * Hands the base class the localized action name, the lookup, the reference to the extender
     * being edited and the TXT extension.
     */
    public BrowseAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.TXT);
    }

    @Override
    protected boolean readAndParseFileImpl(final byte[] data, final ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null) {
            if (data != null && data.length > 0) {
                final ConfigData configData = extenderData.getConfigData();
                // The changed flag is set before parsing. ConfigParser then passes the parsed map
                // to readData.
                configData.setDataChanged(true);
                ConfigParser.parse(data, extenderData);
            } else {
                final ConfigData configData = extenderData.getConfigData();
                configData.setState(State.INVALID);
            }
            // Success means only that an extender was present, so empty data and a parse that
            // stopped on a ConfigException both return true; only a null extender yields false.
            successful = true;
        }
        return successful;
    }

}
