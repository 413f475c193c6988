/*
 * Contract Updater drives: supplies the lookup, then runs the update.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.common.lookup.LookupModifiable;

public interface Updateable {

    LookupModifiable getLookupModifiable();
    
    void startUpdateProcess();
}
