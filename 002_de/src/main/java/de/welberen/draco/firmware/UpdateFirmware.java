/*
 * Lets FirmwareUpdater drive a firmware panel: refresh its nodes, gather what to update, run the
 * update, which may throw ConfigException or BusyException, and store the resulting state, while
 * stepping through bundle members.
 */
package de.welberen.draco.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public interface UpdateFirmware extends FirmwareBundleFeature {
    
    public LookupModifiable getLookupModifiable();
    
    public void updateNodes();

    public FirmwareUpdateException.UpdateState collectUpdateItems();

    public void setUpdateState(final FirmwareUpdateException.UpdateState updateState);

    public FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException;
}
