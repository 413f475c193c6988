/*
 * Passes a CPU to the inherited transform, or the CPU linked to a console when that link counts as
 * full access, and yields null otherwise. For a console, the CPU is its direct CPU or, if that is
 * null, its RD CPU, and a private CPU never qualifies. A CPU that points back to this console
 * needs full shared access in the lookup's switch model, or a non-private console. A CPU linked
 * elsewhere needs a console that is not video-only.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;

public class FullAccessCpuTransformer extends ExtendedIdNameTransformer {

    private final LookupModifiable lm;
    
    public FullAccessCpuTransformer(final LookupModifiable lm) {
        super(5);
        this.lm = lm;
    }

    @Override
    public Object transform(final Object value) {
        if (value instanceof ConsoleData) {
            final ConsoleData consoleData = (ConsoleData) value;
            // With no direct CPU set, the RD CPU is checked under the same rules.
            final CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            if (cpuData != null && !cpuData.isStatusPrivate()) {
                if (consoleData.equals(cpuData.getConsoleData())) {
                    TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    // If the lookup has no switch model, only a non-private console qualifies.
                    if ((model != null && ConnectionStatusUtility.hasFullSharedAccess(model, consoleData, cpuData)) || !consoleData.isStatusPrivate()) {
                        return super.transform(cpuData);
                    }
                } else if (!consoleData.isStatusVideoOnly()) {
                    return super.transform(cpuData);
                }
            }
        } else if (value instanceof CpuData) {
            // A bare CPU is passed through whatever its private or video status.
            return super.transform(CpuData.class.cast(value));
        }
        // Reached for any other type, or for a console whose CPU fails the checks.
        return null;
    }

}
