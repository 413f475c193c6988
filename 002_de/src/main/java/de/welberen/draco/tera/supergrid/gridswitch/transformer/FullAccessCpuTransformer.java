/*
 * Formats the CPU behind a table row through the inherited id-and-name transform, or yields null
 * so the cell stays blank; FullAccessTableCellRenderer installs it with its hideValue flag.
 */
package de.welberen.draco.tera.supergrid.gridswitch.transformer;

import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.supergrid.gridswitch.ConsoleCpuWrapper;

/**
 * Transformer für die volle Zugriffsspalte
 */
public class FullAccessCpuTransformer extends ExtendedIdNameTransformer {

    /**
     * When true, transform returns null for every input, whatever its type.
     */
    private final boolean hideValue;

    public FullAccessCpuTransformer(boolean hideValue) {
        super(5);
        this.hideValue = hideValue;
    }

    @Override
    public Object transform(Object object) {
        if (hideValue)
            return null;

        if (object instanceof ConsoleCpuWrapper) {
            ConsoleCpuWrapper consoleCpuWrapper = (ConsoleCpuWrapper)object;

            // A wrapper's own CPU takes precedence, and only without one is its console's CPU
            // used. That console data is read without a null check, and a plain CpuData is
            // formatted directly.
            CpuData cpuData = consoleCpuWrapper.getCpuData();
            if (cpuData != null) {
                return super.transform(cpuData);
            }
            else {
                CpuData localCpuData = consoleCpuWrapper.getConsoleData().getCpuData();
                if (localCpuData != null) {
                    return super.transform(localCpuData);
                }
            }
        }
        else if (object instanceof CpuData) {
            return super.transform(CpuData.class.cast(object));
        }
        return null;
    }
}
