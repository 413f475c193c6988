/*
 * Passes a console's CPU to the inherited transform only when that CPU is in private status, using
 * the direct CPU or, if that is null, the RD CPU. A bare CPU always passes, and any other value
 * gives null.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer;

import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

public class PrivateModeCpuTransformer extends ExtendedIdNameTransformer {
    
    public PrivateModeCpuTransformer() {
        super(5);
    }
    
    @Override
    public Object transform(final Object value) {
        if (value instanceof ConsoleData) {
            final ConsoleData consoleData = ConsoleData.class.cast(value);
            final CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            // Only the CPU's private flag is checked here, not the console's.
            if (cpuData != null && cpuData.isStatusPrivate()) {
                return super.transform(cpuData);
            }
        } else if (value instanceof CpuData) {
            return super.transform(CpuData.class.cast(value));
        }
        return null;
    }
    
}
