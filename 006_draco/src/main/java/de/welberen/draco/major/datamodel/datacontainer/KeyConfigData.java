/*
 * Stores the key configuration of every screen device: a keyboard layout, a reserved value, one
 * status per key, and for each key a macro of KEY_MACROSIZE steps, each with a command and two
 * integer parameters. Every setter writes its array slot and reports the change through
 * AbstractData. Read and write handle one device's block in one fixed order, so the two must stay
 * in step. With no rollbackImpl override here, rollbacks of these properties reach only the
 * logging default.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.utils.CfgReader;
import de.welberen.draco.major.datamodel.utils.CfgWriter;

import java.util.Arrays;

public final class KeyConfigData extends AbstractData implements MajorConstants {
    public static final String PROPERTY_BASE = "KeyConfigData.";
    public static final String COUNTRY = PROPERTY_BASE + "COUNTRY";
    public static final String RESERVED = PROPERTY_BASE + "RESERVED";
    public static final String STATUS = PROPERTY_BASE + "STATUS";
    public static final String MACRO_CMD = PROPERTY_BASE + "MACRO_CMD";
    public static final String MACRO_P1 = PROPERTY_BASE + "MACRO_P1";
    public static final String MACRO_P2 = PROPERTY_BASE + "MACRO_P2";
    /**
     * Every array is indexed first by screen device; an out-of-range index throws
     * ArrayIndexOutOfBoundsException in getters and setters alike.
     */
    private final Keyboard[] country = new Keyboard[SCR_DEVICES];
    private final int[] reserved = new int[SCR_DEVICES];
    private final int[][] status = new int[SCR_DEVICES][KEY_KEYCOUNT];
    /**
     * The third dimension is the step within a key's macro, from 0 to KEY_MACROSIZE - 1.
     */
    private final Command[][][] macroCmd = new Command[SCR_DEVICES][KEY_KEYCOUNT][KEY_MACROSIZE];
    private final int[][][] macroP1 = new int[SCR_DEVICES][KEY_KEYCOUNT][KEY_MACROSIZE];
    private final int[][][] macroP2 = new int[SCR_DEVICES][KEY_KEYCOUNT][KEY_MACROSIZE];
    public KeyConfigData(CustomPropertyChangeSupport pcs) {
        super(pcs);
        // Defaults are the US layout, zero values and NoFunction in every macro step, so write on
        // a newly built object never meets a null enum.
        Arrays.fill(country, Keyboard.EN_US);
        Arrays.fill(reserved, 0);
        for (int idx1 = 0; idx1 < SCR_DEVICES; idx1++) {
            Arrays.fill(status[idx1], 0);
            for (int idx2 = 0; idx2 < KEY_KEYCOUNT; idx2++) {
                Arrays.fill(macroCmd[idx1][idx2], Command.NoFunction);
                Arrays.fill(macroP1[idx1][idx2], 0);
                Arrays.fill(macroP2[idx1][idx2], 0);
            }
        }
        // The arrays above are filled directly, so the defaults produce no change events and no
        // rollback entries.
        initCommitRollback();
    }
    public Keyboard getCountry(int idx) {
        return country[idx];
    }
    public void setCountry(int idx, Keyboard newCountry) {
        Keyboard oldCountry = country[idx];
        country[idx] = newCountry;
        fireIndexedPropertyChange(COUNTRY, idx, oldCountry, newCountry);
    }
    public Command getMacroCmd(int idx1, int idx2, int idx3) {
        return macroCmd[idx1][idx2][idx3];
    }
    /**
     * The reported indices hold only device and key, so listeners learn which key's macro changed
     * but not which step idx3.
     */
    public void setMacroCmd(int idx1, int idx2, int idx3, Command newMacroCmd) {
        Command oldMacroCmd = macroCmd[idx1][idx2][idx3];
        macroCmd[idx1][idx2][idx3] = newMacroCmd;
        fireMultiIndexedPropertyChange(MACRO_CMD, new int[] { idx1, idx2 }, oldMacroCmd, newMacroCmd);
    }
    public int getMacroP1(int idx1, int idx2, int idx3) {
        return macroP1[idx1][idx2][idx3];
    }
    public void setMacroP1(int idx1, int idx2, int idx3, int newMacroP1) {
        int oldMacroP1 = macroP1[idx1][idx2][idx3];
        macroP1[idx1][idx2][idx3] = newMacroP1;
        fireMultiIndexedPropertyChange(MACRO_P1, new int[] { idx1, idx2 }, oldMacroP1, newMacroP1);
    }
    public int getMacroP2(int idx1, int idx2, int idx3) {
        return macroP2[idx1][idx2][idx3];
    }
    public void setMacroP2(int idx1, int idx2, int idx3, int newMacroP2) {
        int oldMacroP2 = macroP2[idx1][idx2][idx3];
        macroP2[idx1][idx2][idx3] = newMacroP2;
        fireMultiIndexedPropertyChange(MACRO_P2, new int[] { idx1, idx2 }, oldMacroP2, newMacroP2);
    }
    public int getReserved(int idx) {
        return reserved[idx];
    }
    public void setReserved(int idx, int newReserved) {
        int oldReserved = reserved[idx];
        reserved[idx] = newReserved;
        fireIndexedPropertyChange(RESERVED, idx, oldReserved, newReserved);
    }
    public int getStatus(int idx1, int idx2) {
        return status[idx1][idx2];
    }
    /**
     * Status goes through the multi-indexed path with device and key, while country and reserved
     * use the single-index path.
     */
    public void setStatus(int idx1, int idx2, int newStatus) {
        int oldStatus = status[idx1][idx2];
        status[idx1][idx2] = newStatus;
        fireMultiIndexedPropertyChange(STATUS, new int[] { idx1, idx2 }, oldStatus, newStatus);
    }
    /**
     * Reads one device block: the layout, the reserved value, KEY_KEYCOUNT statuses, then per key
     * all commands, all first parameters and all second parameters. Every value passes through its
     * setter and fires one change, so with KEY_KEYCOUNT 2 and KEY_MACROSIZE 3 one block fires 1 +
     * 1 + 2 + 2 * 3 * 3 = 22 events.
     */
    public void read(int idx1, CfgReader reader) throws ConfigException {
        setCountry(idx1, Keyboard.valueOf(reader.readEnum(NUMBER_OF_COUNTRIES)));
        setReserved(idx1, reader.readInteger());
        for (int idx2 = 0; idx2 < KEY_KEYCOUNT; idx2++) {
            setStatus(idx1, idx2, reader.readInteger());
        }
        for (int idx2 = 0; idx2 < KEY_KEYCOUNT; idx2++) {
            for (int idx3 = 0; idx3 < KEY_MACROSIZE; idx3++) {
                setMacroCmd(idx1, idx2, idx3, Command.valueOf(reader.readEnum(8)));
            }
            for (int idx3 = 0; idx3 < KEY_MACROSIZE; idx3++) {
                setMacroP1(idx1, idx2, idx3, reader.readInteger());
            }
            for (int idx3 = 0; idx3 < KEY_MACROSIZE; idx3++) {
                setMacroP2(idx1, idx2, idx3, reader.readInteger());
            }
        }
    }
    /**
     * Mirrors read, writing enums as their getId values; a null layout or command stored through a
     * setter makes getId throw NullPointerException here.
     */
    public void write(int idx1, CfgWriter writer) throws ConfigException {
        writer.writeInteger(getCountry(idx1).getId());
        writer.writeInteger(getReserved(idx1));
        for (int idx2 = 0; idx2 < KEY_KEYCOUNT; idx2++) {
            writer.writeInteger(getStatus(idx1, idx2));
        }
        for (int idx2 = 0; idx2 < KEY_KEYCOUNT; idx2++) {
            for (int idx3 = 0; idx3 < KEY_MACROSIZE; idx3++) {
                writer.writeInteger(getMacroCmd(idx1, idx2, idx3).getId());
            }
            for (int idx3 = 0; idx3 < KEY_MACROSIZE; idx3++) {
                writer.writeInteger(getMacroP1(idx1, idx2, idx3));
            }
            for (int idx3 = 0; idx3 < KEY_MACROSIZE; idx3++) {
                writer.writeInteger(getMacroP2(idx1, idx2, idx3));
            }
        }
    }
}
