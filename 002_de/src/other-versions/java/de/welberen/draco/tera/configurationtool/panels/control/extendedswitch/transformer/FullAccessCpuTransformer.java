/*
 * Decides which CPU, if any, a console or CPU row should show, by reducing the input to a CpuData
 * and handing that to the inherited id/name transformer, or returning null to leave the value
 * empty. For a console, the rules read the status flags of the console and its CPU and, when the
 * two link to each other, ask the switch model from the lookup about full shared access.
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
        if(value instanceof ConsoleData) {
            final ConsoleData consoleData = (ConsoleData)value;
            // Takes the CPU from getCpuData and falls back to getRdCpuData only when the first is
            // null; a console with neither yields null on the next check.
            final CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData():consoleData.getRdCpuData();
            if(cpuData == null || cpuData.isStatusPrivate()) {
                return null;
            }
            // True when the CPU links back to this same console: console A with CPU X whose
            // console is A takes this branch, while X pointing at console B goes to the else-if,
            // where only a video-only console is refused.
            if(consoleData.equals(cpuData.getConsoleData())) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                // If no TeraSwitchDataModel is in the lookup, only a console that is not private
                // passes; otherwise full shared access alone is enough, even for a private
                // console.
                if((model != null && ConnectionStatusUtility.hasFullSharedAccess(model, consoleData, cpuData)) ||
                        !consoleData.isStatusPrivate()) {
                    return super.transform(cpuData);
                }
            } else if(!consoleData.isStatusVideoOnly()) {
                return super.transform(cpuData);
            }
        } else if(value instanceof CpuData) {
            // CPU rows skip every status check and go straight to the parent transformer.
            return super.transform((CpuData.class.cast(value)));
        }
        return null;
    }
}
