/*
 * Interface pairing access to a modifiable lookup with a call that starts an update process.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;

public interface Updateable {
    public LookupModifiable getLookupModifiable();

    public void startUpdateProcess();
}
