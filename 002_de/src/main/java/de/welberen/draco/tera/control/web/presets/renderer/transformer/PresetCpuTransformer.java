/*
 * Turns a preset table's console cell into the text for its CPU column. For a ConsoleData value it
 * asks the table model for the console's CPU state wrapper; a disconnect wrapper yields its own
 * name, and any other wrapper hands its CPU data to the inherited id/name transformation only when
 * the wrapper grants the access level this instance was built with. Every other case, including a
 * missing wrapper or a value of another type, yields null.
 */
package de.welberen.draco.tera.control.web.presets.renderer.transformer;

import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.control.web.presets.PresetItemTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

public class PresetCpuTransformer extends ExtendedIdNameTransformer {
    private final PresetItemTableModel tableModel;
    private final CpuDataStateWrapper.Access access;

    public PresetCpuTransformer(final PresetItemTableModel tableModel, final CpuDataStateWrapper.Access access) {
        super(5);
        this.tableModel = tableModel;
        this.access = access;
    }

    @Override
    public Object transform(final Object value) {
        if (value instanceof ConsoleData) {
            final ConsoleData consoleData = (ConsoleData) value;
            final CpuDataStateWrapper cdsw = tableModel.getCpuDataStateWrapper(consoleData);
            if (cdsw != null) {
                // The disconnect case is checked before the access test, so its name is shown
                // whatever access level this transformer serves.
                if (cdsw instanceof DisconnectCpuDataStateWrapper) {
                    final DisconnectCpuDataStateWrapper dcdsw = (DisconnectCpuDataStateWrapper) cdsw;
                    return dcdsw.getName();
                }
                
                // Only the flag matching this instance's access is consulted; for example, built
                // with VIDEO, a wrapper whose isVideoAccess() is false renders as null even if
                // isFullAccess() is true.
                if ((CpuDataStateWrapper.Access.FULL == access && cdsw.isFullAccess())
                        || (CpuDataStateWrapper.Access.VIDEO == access && cdsw.isVideoAccess())
                        || (CpuDataStateWrapper.Access.PRIVATE == access && cdsw.isPrivateAccess())) {
                    return super.transform(cdsw.getCpuData());
                }
            }

        }
        return null;
    }

}
