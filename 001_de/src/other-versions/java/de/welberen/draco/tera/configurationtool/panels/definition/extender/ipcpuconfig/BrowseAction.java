/*
 * Loads an IP CPU configuration from a TXT file chosen through AbstractBrowseAction. It parses the
 * file's bytes into the referenced extender's IpCpuConfigData via IpCpuConfigParser.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigParser;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

public class BrowseAction extends AbstractBrowseAction {

    public BrowseAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.TXT);
    }

    @Override
    protected boolean readAndParseFileImpl(byte[] data, ExtenderData extenderData) {
        boolean successful = false;

        // Only a null extender returns false. An empty or missing file still returns true after
        // the configuration is marked INVALID.
        if (extenderData != null) {

            if (data != null && data.length > 0) {
                IpCpuConfigData configData = extenderData.getIpCpuConfigData();
                // The changed flag is set before IpCpuConfigParser.parse writes into the same
                // extender's configuration data.
                configData.setDataChanged(true);
                IpCpuConfigParser.parse(data, extenderData);
            }
            else {
                // no file content: mark the configuration as invalid
                IpCpuConfigData configData = extenderData.getIpCpuConfigData();
                configData.setState(IpCpuConfigData.State.INVALID);
            }
            // Success here only means the extender was present. The outcome of the parse does not
            // affect the return value.
            successful = true;
        }

        return successful;
    }
}
