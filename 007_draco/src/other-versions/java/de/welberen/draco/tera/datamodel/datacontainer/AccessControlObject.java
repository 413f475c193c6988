package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.rollback.Threshold;

import java.util.Collection;

/**
 * Per-CPU access flags. Video access and no access are two separate flags per CpuData, each with
 * its own setter, query, collection of flagged CPUs and change property. The Threshold carries the
 * transaction state under which changes are made.
 */
public interface AccessControlObject {

    /**
     * Der Name der jeweils geänderten Property wird als PropertyEvent an die
     * Listener von PROPERTY_VIDEO_ACCESS weitergeleitet, jedoch nur dann, wenn
     * sich etwas tatsächlich geändert hat.
     * @see #setVideoAccess(de.welberen.draco.tera.datamodel.datacontainer.CpuData, boolean) 
     * @see #isVideoAccess(de.welberen.draco.tera.datamodel.datacontainer.CpuData) 
     */
    public static final String PROPERTY_VIDEO_ACCESS = "AccessControlObject.VideoAccess";

    /**
     * Der Name der jeweils geänderten Property wird als PropertyEvent an die
     * Listener von PROPERTY_NO_ACCESS weitergeleitet, jedoch nur dann, wenn
     * sich etwas tatsächlich geändert hat.
     * @see #setNoAccess(de.welberen.draco.tera.datamodel.datacontainer.CpuData, boolean) 
     * @see #isNoAccess(de.welberen.draco.tera.datamodel.datacontainer.CpuData) 
     */
    public static final String PROPERTY_NO_ACCESS = "AccessControlObject.NoAccess";


    /**
     * Soll die Video Verbindung mit dem übergebenen CPU Objekt aktiv sein?
     * @param cpuData
     * @param accessFlag
     */
    public void setVideoAccess(final CpuData cpuData, final boolean accessFlag);

    /**
     * Prüfsmethode inwieweit der gewünschte Zustand vorliegt.
     * @param cpuData
     * @return
     */
    public boolean isVideoAccess(final CpuData cpuData);


    /**
     * Soll der Zugriff auf das übergebene CPU Objekt gesperrt sein?
     * @param cpuData
     * @param noAccessFlag
     */
    public void setNoAccess(final CpuData cpuData, final boolean noAccessFlag);

    /**
     * Prüfsmethode inwieweit der gewünschte Zustand vorliegt.
     * @param cpuData
     * @return
     */
    public boolean isNoAccess(final CpuData cpuData);


    /**
     * Liefert alle Cpu's, die als Video verbunden gekennzeichnet sind.
     *
     * @return Liste aller Cpu's die als Video verbunden gekennzeichnet sind
     */
    public Collection<CpuData> getVideoAccessCpuDatas();

    /**
     * Liefert alle Cpu's, die als ohne Zugriff gekennzeichnet sind.
     *
     * @return Liste aller Cpu's die als ohne Zugriff gekennzeichnet sind
     */
    public Collection<CpuData> getNoAccessCpuDatas();

    /**
     * Setzen des Transaktions-Status.
     * @param threshold ein Threshold
     */
    public void setThreshold(final Threshold threshold);

    /**
     * Getter für den Transaktions-Status.
     * @return der aktuelle Threshold
     */
    public Threshold getThreshold();

}
