package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

/**
 * Value of column 1: the selected CPU and whether the connection is video-only. A null CPU means
 * no connection.
 */
class CpuDataStateWrapper {

    /**
     * @param cpuData
     */
    public CpuDataStateWrapper(final CpuData cpuData, final boolean videoOnly) {
        this.cpuData = cpuData;
        this.videoOnly = videoOnly;
    }

    public CpuData cpuData;
    public boolean videoOnly;

    public CpuData getCpuData() {
        return cpuData;
    }

    /**
     * Return if cpu is connected to console to represent just the
     * video signal or also the keyboard and mouse signal.
     * @return
     */
    public boolean isVideoOnly() {
        return videoOnly;
    }
}
