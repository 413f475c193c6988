/*
 * Passes a console's CPU to the inherited transform only when the console is video-only, using the
 * direct CPU or, if that is null, the RD CPU. A bare CPU always passes, and any other value gives
 * null.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer;

import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

public class VideoAccessCpuTransformer extends ExtendedIdNameTransformer {
    
    public VideoAccessCpuTransformer() {
        super(5);
    }
    
    @Override
    public Object transform(final Object value) {
        if (value instanceof ConsoleData) {
            final ConsoleData consoleData = (ConsoleData) value;
            final CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            // The console's flag decides here, unlike the private-mode check, which reads the
            // CPU's own flag.
            if (cpuData != null && consoleData.isStatusVideoOnly()) {
                return super.transform(cpuData);
            }
        } else if (value instanceof CpuData) {
            return super.transform(CpuData.class.cast(value));
        }
        return null;
    }
    
}
