/*
 * Contract for an object that keeps two per-CPU access sets, video access and no access, together
 * with a threshold for tagging the changes it makes.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.rollback.Threshold;

import java.util.Collection;

public interface AccessControlObject {
 
    void setVideoAccess(CpuData cpuData, boolean isVideoAccess);

    boolean isVideoAccess(CpuData cpuData);

    void setNoAccess(CpuData cpuData, boolean isNoAccess);

    boolean isNoAccess(CpuData cpuData);

    Collection<CpuData> getVideoAccessCpuDatas();

    Collection<CpuData> getNoAccessCpuDatas();

    void setThreshold(Threshold si1ChangesOnly);

    Threshold getThreshold();
    
}
