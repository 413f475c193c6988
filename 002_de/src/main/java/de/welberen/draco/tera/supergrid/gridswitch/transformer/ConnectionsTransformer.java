/*
 * Turns a ConsoleCpuWrapper into the connected-device text of a grid-switch table cell by choosing
 * between its grid target name and its grid source name.
 */
package de.welberen.draco.tera.supergrid.gridswitch.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.supergrid.gridswitch.ConsoleCpuWrapper;

/**
 * Transformer für die Tabellenspalte die die verbundenen Geräte anzeigt
 */
public class ConnectionsTransformer implements ObjectTransformer {

    @Override
    public Object transform(Object object) {
        if (object instanceof ConsoleCpuWrapper) {
            ConsoleCpuWrapper consoleCpuWrapper = (ConsoleCpuWrapper)object;
            // A CPU on the wrapper itself takes precedence and yields the grid target name.
            if (consoleCpuWrapper.getCpuData() != null) {
                return consoleCpuWrapper.getGridTargetName();
            }
            else {
                // Console data is read without a null check, so a wrapper lacking a CPU must carry
                // a console. If that console has no CPU either, the result is null, as it is for
                // any input that is not a wrapper.
                CpuData localCpuData = consoleCpuWrapper.getConsoleData().getCpuData();
                if (localCpuData != null) {
                    return consoleCpuWrapper.getGridSourceName();
                }
            }
        }
        return null;
    }
}
