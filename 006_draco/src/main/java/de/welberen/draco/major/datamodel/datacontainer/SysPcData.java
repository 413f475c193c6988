/*
 * Holds name, type, output and status for each of the 32 CPU ports in parallel arrays indexed by
 * port, and reports every change as an indexed property change under the names below. The
 * constructor fills all slots without firing events; initWithDefaults then sets the default names
 * through the setters so that listeners see them.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.major.datamodel.MajorConstants;

/**
 * ein Container für Daten der 32 PC-Anschlüsse (CPUs)
 * inkl. Übersetzung
 *
 */
public final class SysPcData extends AbstractData implements MajorConstants {

    /**
     * Every property name starts with PROPERTY_BASE, which keeps it distinct from the names of the
     * other system parts that share the same change support.
     */
    public static final String PROPERTY_BASE = "SysConfigData.SysPcData.";
    public static final String NAME = PROPERTY_BASE + "NAME";
    public static final String TYPE = PROPERTY_BASE + "TYPE";
    public static final String OUTPUT = PROPERTY_BASE + "OUTPUT";
    public static final String STATUS = PROPERTY_BASE + "STATUS";

    /**
     * This is the format for default names; slot 0 becomes "CPU_01".
     */
    public static final String SYS_PCNAME = "CPU_%02d";

    private final String[] name = new String[SYS_PCPORTS];
    private final APType[] type = new APType[SYS_PCPORTS];
    /** The console (1-based) the CPU is switched to, 0 for none. */
    private final int[] output = new int[SYS_PCPORTS];
    /**
     * Read and written as a plain integer; this class does not interpret its bits.
     */
    private final int[] status = new int[SYS_PCPORTS];

    /**
     * Every slot is filled so that no getter returns null: names start empty and the type is
     * SingleHead.
     */
    public SysPcData(final CustomPropertyChangeSupport pcs) {
        super(pcs);

        for (int idx = 0; idx < SYS_PCPORTS; ++idx) {
            name[idx] = "";
            type[idx] = APType.SingleHead;
            output[idx] = 0;
            status[idx] = 0;
        }

        initCommitRollback();
    }

    public void initWithDefaults() {
        for (int idx = 0; idx < SYS_PCPORTS; ++idx) {
            // Ports count from 1 in the name, so slot 9 becomes CPU_10.
            setName(idx, String.format(SYS_PCNAME, idx + 1));
            setType(idx, APType.SingleHead);
            setOutput(idx, 0);
            setStatus(idx, 0);
        }
    }

    public String getName(final int idx) {
        return name[idx];
    }

    /**
     * newName must not be null. It is trimmed and cut to 16 characters.
     */
    public void setName(final int idx, final String newName) {
        final String oldName = name[idx];
        final String trimmed = newName.trim();
        // Example: "  Workstation-Number-One " is trimmed to 22 characters and stored as
        // "Workstation-Numb". The event carries the stored value, not the argument.
        name[idx] = trimmed.substring(0, Math.min(trimmed.length(), SYS_NAMESIZE));
        fireIndexedPropertyChange(NAME, idx, oldName, name[idx]);
    }

    public APType getType(final int idx) {
        return type[idx];
    }

    /**
     * No check is made here; read passes only values it got from APType.valueOf.
     */
    public void setType(final int idx, final APType newType) {
        final APType oldType = type[idx];
        type[idx] = newType;
        fireIndexedPropertyChange(TYPE, idx, oldType, newType);
    }

    public int getOutput(final int idx) {
        return output[idx];
    }

    public void setOutput(final int idx, final int newOutput) {
        final int oldOutput = output[idx];
        output[idx] = newOutput;
        fireIndexedPropertyChange(OUTPUT, idx, oldOutput, newOutput);
    }

    public int getStatus(final int idx) {
        return status[idx];
    }

    public void setStatus(final int idx, final int newStatus) {
        final int oldStatus = status[idx];
        status[idx] = newStatus;
        fireIndexedPropertyChange(STATUS, idx, oldStatus, newStatus);
    }
}
