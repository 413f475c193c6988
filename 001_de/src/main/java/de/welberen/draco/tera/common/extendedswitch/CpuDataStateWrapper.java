/*
 * Pairs a CpuData with one of three access modes fixed at construction, since no setters exist.
 * Each is...Access check compares the stored mode by identity, so all three return false when the
 * mode is null.
 */
package de.welberen.draco.tera.common.extendedswitch;

import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

public class CpuDataStateWrapper {

    public enum Access {
        FULL, VIDEO, PRIVATE;
    }

    private CpuData cpuData;
    private Access accessMode;

    public CpuDataStateWrapper(final CpuData cpuData, final Access accessMode) {
        this.cpuData = cpuData;
        this.accessMode = accessMode;
    }

    public CpuData getCpuData() {
        return cpuData;
    }

    public Access getAccessMode() {
        return accessMode;
    }

    public boolean isPrivateAccess(){
        return accessMode == Access.PRIVATE;
    }

    public boolean isVideoAccess(){
        return accessMode == Access.VIDEO;
    }

    public boolean isFullAccess(){
        return accessMode == Access.FULL;
    }
}
