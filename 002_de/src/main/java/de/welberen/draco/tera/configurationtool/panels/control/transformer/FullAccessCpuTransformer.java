/*
 * Turns a table value into CPU display text, using the inherited id/name transformer for the
 * formatting. A CPU is formatted directly. A console is replaced by its connected CPU, but only
 * when that connection passes the access checks below. Any other input, or a console that fails
 * the checks, yields null.
 */
package de.welberen.draco.tera.configurationtool.panels.control.transformer;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;

public class FullAccessCpuTransformer extends DataObject.IdNameObjectTransformer {
    private static final String DELIM = "   ";
    private TeraConfigDataModel model;
    
    public FullAccessCpuTransformer(TeraConfigDataModel model) {
        super(5, DELIM, " ");
        this.model = model;
    }

    @Override
    public Object transform(Object o) {
        if (o instanceof ConsoleData) {
            final ConsoleData consoleData = (ConsoleData) o;
            final CpuData cpuData = consoleData.getCpuData();
            // A console with no CPU, or whose CPU is private, never shows a CPU.
            if (cpuData != null && !cpuData.isStatusPrivate()) {
                // The CPU points back to this console. It is shown only with full shared access or
                // when the console itself is not private.
                if (consoleData.equals(cpuData.getConsoleData())) {
                    if (ConnectionStatusUtility.hasFullSharedAccess(model, consoleData, cpuData) || !consoleData.isStatusPrivate())  {
                        return super.transform(consoleData.getCpuData());
                    } 
                } else if (consoleData.getCpuData() != null && !consoleData.isStatusVideoOnly()) {
                    return super.transform(consoleData.getCpuData());
                }
            }
        } else if (o instanceof CpuData) {
            return super.transform(CpuData.class.cast(o));
        }
        // Reached for null, for unrelated types, and for every console that fails the checks
        // above.
        return null;
    }
         
}
