/*
 * Loads an IP-CPU configuration from a file picked through the inherited browse flow, which is
 * limited to the TXT extension, and parses it into the extender held by the object reference. An
 * empty or missing file is not parsed; it only marks the configuration invalid.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractBrowseAction;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigParser;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.State;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

public class BrowseAction extends AbstractBrowseAction {

    public BrowseAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.BrowseAction_name(), lm, objectReference, TeraExtension.TXT);
    }

    /**
     * Returns true for any non-null extender, even when the data was empty and the state became
     * INVALID. The result therefore says only whether an extender was present, not whether parsing
     * succeeded.
     */
    @Override
    protected boolean readAndParseFileImpl(final byte[] data, final ExtenderData extenderData) {
        boolean successful = false;

        if (extenderData != null) {
            if (data != null && data.length > 0) {
                final IpCpuConfigData configData = extenderData.getIpCpuConfigData();
                // The data is flagged as changed before parsing, so the loaded values count as
                // pending edits.
                configData.setDataChanged(true);
                IpCpuConfigParser.parse(data, extenderData);                
            } else {
                final IpCpuConfigData configData = extenderData.getIpCpuConfigData();
                // Null and zero-length data both end up here; nothing is parsed and only the state
                // is set.
                configData.setState(State.INVALID);
            }
            successful = true;
        }

        return successful;
    }
    
}
