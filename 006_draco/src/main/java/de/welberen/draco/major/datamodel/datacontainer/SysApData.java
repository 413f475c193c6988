/*
 * Stores per-port workplace data for SYS_APPORTS ports in parallel arrays: name, matrix, OSD type,
 * AP type, status, output and splitter. The constructor fills the arrays directly, firing no
 * events, and then calls initCommitRollback. initWithDefaults later writes its defaults through
 * the setters, so each of those writes fires an indexed change event keyed by port index.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.major.datamodel.MajorConstants;

/**
 * ein Container für Daten von Arbeitsplatzkomponeneten
 * inkl. Übersetzung
 *
 */
public final class SysApData extends AbstractData implements MajorConstants {
    
    public static final String PROPERTY_BASE = "SysConfigData.SysApData.";
    public static final String NAME = PROPERTY_BASE + "NAME";
    public static final String MATRIX = PROPERTY_BASE + "MATRIX";
    public static final String OSD_TYPE = PROPERTY_BASE + "OSD_TYPE";
    public static final String TYPE = PROPERTY_BASE + "TYPE";
    public static final String STATUS = PROPERTY_BASE + "STATUS";
    public static final String OUTPUT = PROPERTY_BASE + "OUTPUT";
    public static final String SPLITTER = PROPERTY_BASE + "SPLITTER";

    /** {@link SysApData#getName(int)}
     * @see SysApData#setName(int, java.lang.String) */
    private String[] name = new String[SYS_APPORTS];
    /** {@link SysApData#getMatrix(int)}
     * @see SysApData#setMatrix(int, int) */
    private int[] matrix = new int[SYS_APPORTS];

    private OSD[] osdType = new OSD[SYS_APPORTS];
    /** {@link SysApData#getType(int)}
     * @see SysApData#setType(int, de.welberen.draco.major.datamodel.MajorConstants.APType) */
    private APType[] type = new APType[SYS_APPORTS];
    /**
     * Status, output and splitter all start at 0, and their setters store any int with no range
     * check.
     */
    private int[] status = new int[SYS_APPORTS];
    private int[] output = new int[SYS_APPORTS];
    private int[] splitter = new int[SYS_APPORTS];

    public SysApData(final CustomPropertyChangeSupport pcs) {
        super(pcs);

        // Plain assignments bypass the setters, so no events fire during construction; names start
        // empty here, whereas initWithDefaults gives them numbered names.
        for (int idx = 0; idx < SYS_APPORTS; ++ idx) {
            name[idx] = "";
            matrix[idx] = 0;
            osdType[idx] = OSD.VAR;
            type[idx] = APType.SingleHead;
            status[idx] = 0;
            output[idx] = 0;
            splitter[idx] = 0;
        }

        initCommitRollback();
    }

    /**
     * %02d pads to two digits and the index is shifted by one, so port 0 gets CON_01 and port 9
     * gets CON_10; a three-digit number is not cut.
     */
    public static final String SYS_APNAME = "CON_%02d";
    
    public void initWithDefaults() {
        for (int i = 0; i < SYS_APPORTS; ++i) {
            setName(i, String.format(SYS_APNAME, i + 1));
            setMatrix(i, 0);
            setOsdType(i, OSD.VAR);
            setType(i, APType.SingleHead);
            setOutput(i, 0);
            setStatus(i, 0);
            setSplitter(i, 0);
        }
    }

    public int getMatrix(final int apIdx) {
        return matrix[apIdx];
    }

    public void setMatrix(final int apIdx, final int matrix) {
        final int oldMatrix = this.matrix[apIdx];
        this.matrix[apIdx] = matrix;
        fireIndexedPropertyChange(MATRIX, apIdx, oldMatrix, matrix);
    }

    public String getName(final int idx) {
        return name[idx];
    }

    public void setName(final int idx, final String newName) {
	    // The old value is captured before the overwrite. The new name is trimmed, then cut to
	    // SYS_NAMESIZE characters, so the event carries the stored form, not the argument: "  Desk
	    // " becomes "Desk". A null name throws NullPointerException from trim before anything is
	    // stored.
	    final String oldName = name[idx];
	    name[idx] = newName.trim();
        // Namen auf 16 Zeichen kürzen
        name[idx] = name[idx].substring(0, Math.min(name[idx].length(), SYS_NAMESIZE));
        fireIndexedPropertyChange(NAME, idx, oldName, name[idx]);
    }

    public OSD getOsdType(final int apIdx) {
        return osdType[apIdx];
    }

    public void setOsdType(final int apIdx, final OSD newOsdType) {
        final OSD oldOsdType = osdType[apIdx];
        osdType[apIdx] = newOsdType;
        fireIndexedPropertyChange(OSD_TYPE, apIdx, oldOsdType, newOsdType);
    }

    public int getOutput(final int apIdx) {
        return output[apIdx];
    }

    public void setOutput(final int apIdx, final int newOutput) {
        final int oldOutput = output[apIdx];
        output[apIdx] = newOutput;
        fireIndexedPropertyChange(OUTPUT, apIdx, oldOutput, newOutput);
    }

    public int getSplitter(final int apIdx) {
        return splitter[apIdx];
    }

    public void setSplitter(final int apIdx, final int newSlpitter) {
        final int oldSlpitter = splitter[apIdx];
        splitter[apIdx] = newSlpitter;
        fireIndexedPropertyChange(SPLITTER, apIdx, oldSlpitter, newSlpitter);
    }

    public int getStatus(final int idx) {
        return status[idx];
    }

    public void setStatus(final int idx, final int newStatus) {
        final int oldStatus = status[idx];
        status[idx] = newStatus;
        fireIndexedPropertyChange(STATUS, idx, oldStatus, newStatus);
    }

    public APType getType(final int apIdx) {
        return type[apIdx];
    }

    public void setType(final int apIdx, final APType newType) {
        final APType oldType = type[apIdx];
        type[apIdx] = newType;
        fireIndexedPropertyChange(TYPE, apIdx, oldType, newType);
    }

    /**
     * Hands the whole type array to APType.correctTypes; Java passes the array reference itself,
     * so any entries the callee changes are altered in place, without going through setType and
     * without a change event.
     */
    void correctType(final int apIdx) {
        APType.correctTypes(apIdx, type);
    }
}
