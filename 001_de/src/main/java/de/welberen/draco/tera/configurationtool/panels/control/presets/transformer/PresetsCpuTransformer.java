/*
 * Turns a ConsoleData row value into the content of one access column of the presets table. It
 * asks the table model for the console's CpuDataStateWrapper. A disconnect wrapper yields its own
 * name. Otherwise the CPU data goes to the inherited id/name transform, and only when the wrapper
 * reports the access this column was built for.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets.transformer;

import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetsTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

public class PresetsCpuTransformer extends ExtendedIdNameTransformer {

    private final PresetsTableModel tableModel;
    private final CpuDataStateWrapper.Access access;
    
    public PresetsCpuTransformer(PresetsTableModel tableModel, CpuDataStateWrapper.Access access) {
        super(5);
        
        this.tableModel = tableModel;
        this.access = access;
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof ConsoleData) {
            final ConsoleData consoleData = ConsoleData.class.cast(value);
            final CpuDataStateWrapper cdsw = tableModel.getCpuDataStateWrapper(consoleData);
            
            if (cdsw != null) {
                if (cdsw instanceof DisconnectCpuDataStateWrapper) {
                    final DisconnectCpuDataStateWrapper dcdsw = DisconnectCpuDataStateWrapper.class.cast(cdsw);
                    
                    // A disconnect wrapper's name shows in every access column, because this
                    // branch comes before the access check.
                    return dcdsw.getName();
                } else {
                    // For example, a column built with VIDEO gets null for a wrapper that reports
                    // only full access, so a CPU appears only in the columns whose access its
                    // wrapper reports.
                    if ((CpuDataStateWrapper.Access.FULL == access && cdsw.isFullAccess())
                            || (CpuDataStateWrapper.Access.VIDEO == access && cdsw.isVideoAccess())
                            || (CpuDataStateWrapper.Access.PRIVATE == access && cdsw.isPrivateAccess())) {
                        return super.transform(cdsw.getCpuData());
                    }
                }
            }
        }
        
        // Null is also returned for non-ConsoleData values and for consoles the model has no
        // wrapper for.
        return null;
    }
    
}
