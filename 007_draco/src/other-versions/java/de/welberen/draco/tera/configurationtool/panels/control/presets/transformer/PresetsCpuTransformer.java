/*
 * Turns a console cell value into its CPU's text for one access kind, formatted by the base
 * id-name transformer.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets.transformer;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetsTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

public class PresetsCpuTransformer extends DataObject.IdNameObjectTransformer {

    private static final String DELIM = "   ";

    private PresetsTableModel tableModel;
    private CpuDataStateWrapper.Access access;

    public PresetsCpuTransformer(PresetsTableModel tableModel, CpuDataStateWrapper.Access access) {
        super(5, DELIM, " ");
        this.tableModel = tableModel;
        this.access = access;
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof ConsoleData) {
            ConsoleData consoleData = (ConsoleData) value;
            CpuDataStateWrapper cdsw = tableModel.getCpuDataStateWrapper(consoleData);
            if (cdsw != null) {
                // A disconnect wrapper shows its own name whatever access kind this transformer
                // has.
                if (cdsw instanceof DisconnectCpuDataStateWrapper) {
                    return ((DisconnectCpuDataStateWrapper) cdsw).getName();
                } else {
                    // The CPU is shown only when the wrapper's access matches the configured one.
                    // For example, a FULL transformer returns null for a wrapper with only video
                    // access.
                    if ((CpuDataStateWrapper.Access.FULL == access && cdsw.isFullAccess())
                            || (CpuDataStateWrapper.Access.VIDEO == access && cdsw.isVideoAccess())
                            || (CpuDataStateWrapper.Access.PRIVATE == access && cdsw.isPrivateAccess())) {
                        return super.transform(cdsw.getCpuData());
                    }
                }
            }
        }

        // Non-console values and consoles without a wrapper also yield null.
        return null;
    }

}
