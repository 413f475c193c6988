package de.welberen.draco.tera.common.extendedswitch;

/**
 * A CpuDataStateWrapper that represents the selection of no CPU to be connected to the console.
 */
public class DisconnectCpuDataStateWrapper extends CpuDataStateWrapper {

    public DisconnectCpuDataStateWrapper() {
        // Holds no CPU, so getCpuData() returns null while isFullAccess() returns true.
        super(null, Access.FULL);
    }

    public String getName() {
        return Bundle.DeleteCpuDataStateWrapper_text();
    }

    @Override
    public String toString() {
        return getName();
    }
}
