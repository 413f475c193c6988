/*
 * Holds per-screen settings for SCR_DEVICES screen devices in parallel arrays indexed by device
 * number: horizontal, vertical and C speed, plus two corner coordinates. Every setter stores the
 * value and fires an indexed property change through the support object handed to the constructor,
 * so listeners get each change with its old and new value. read and write move one device's seven
 * values to and from the config in one fixed order. In the config, C speed is stored scaled down
 * by ten.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.utils.CfgReader;
import de.welberen.draco.major.datamodel.utils.CfgWriter;

/**
 * ein Container für Screenkonfigurationsdaten
 * inkl. Übersetzung
 *
 */
public final class ScrConfigData extends AbstractData implements MajorConstants {

    /**
     * Property names all carry this prefix; each setter fires under one of the names below, with
     * the device index as the event index.
     */
    public static final String PROPERTY_BASE = "ScrConfigData.";
    public static final String C_SPEED = PROPERTY_BASE + "C_SPEED";
    public static final String H_SPEED = PROPERTY_BASE + "H_SPEED";
    public static final String V_SPEED = PROPERTY_BASE + "V_SPEED";
    public static final String X1 = PROPERTY_BASE + "X1";
    public static final String X2 = PROPERTY_BASE + "X2";
    public static final String Y1 = PROPERTY_BASE + "Y1";
    public static final String Y2 = PROPERTY_BASE + "Y2";
    /**
     * The NORM values are the defaults applied by resetScreen; the MIN and MAX pairs are the
     * ranges read passes to the reader for the three speeds.
     */
    public static final int NORM_HSPEED   =   4;
    public static final int NORM_VSPEED   =   5;
    public static final int NORM_CSPEED   = 200;
    public static final int MAX_HSPEED    =   9;
    public static final int MAX_VSPEED    =   9;
    public static final int MIN_HSPEED    =   1;
    public static final int MIN_VSPEED    =   1;
    public static final int MAX_CSPEED    = 800;
    public static final int MIN_CSPEED    = 100;

    /** {@link ScrConfigData#getHSpeed(int)}
     * @see ScrConfigData#setHSpeed(int, int) */
    private final int[] hSpeed = new int[SCR_DEVICES];
    /** {@link ScrConfigData#getVSpeed(int)}
     * @see ScrConfigData#setVSpeed(int, int) */
    private final int[] vSpeed = new int[SCR_DEVICES];
    /** {@link ScrConfigData#getCSpeed(int)}
     * @see ScrConfigData#setCSpeed(int, int) */
    private final int[] cSpeed = new int[SCR_DEVICES];
    /** {@link ScrConfigData#getX1(int)}
     * @see ScrConfigData#setX1(int, int) */
    private final int[] x1 = new int[SCR_DEVICES];
    /** {@link ScrConfigData#getY1(int)}
     * @see ScrConfigData#setY1(int, int) */
    private final int[] y1;
    /** {@link ScrConfigData#getX2(int)}
     * @see ScrConfigData#setX2(int, int) */
    private final int[] x2 = new int[SCR_DEVICES];
    /** {@link ScrConfigData#getY2(int)}
     * @see ScrConfigData#setY2(int, int) */
    private final int[] y2;

    /**
     * y1 and y2 must be allocated before the reset loop, because resetScreen calls their setters.
     * Each device gets its defaults, and fires change events for them, before initCommitRollback
     * runs.
     */
    public ScrConfigData(final CustomPropertyChangeSupport pcs) {
        super(pcs);
        y1 = new int[SCR_DEVICES];
        y2 = new int[SCR_DEVICES];

        for (int idx = 0; idx < SCR_DEVICES; ++ idx) {
            resetScreen(idx);
        }

        initCommitRollback();
    }

    /**
     * @return the cSpeed
     */
    public int getCSpeed(final int idx) { return cSpeed[idx]; }

    /**
     * @param newCSpeed the cSpeed to set
     */
    public void setCSpeed(final int idx, final int newCSpeed) {
        // The old value is taken before the overwrite so the event carries both; an idx outside
        // 0..SCR_DEVICES-1 throws ArrayIndexOutOfBoundsException before any event fires.
        final int oldCSpeed = cSpeed[idx];
        cSpeed[idx] = newCSpeed;
        fireIndexedPropertyChange(C_SPEED, idx, oldCSpeed, newCSpeed);
    }

    /**
     * @return the hSpeed
     */
    public int getHSpeed(final int idx) { return hSpeed[idx]; }

    /**
     * @param newHSpeed the hSpeed to set
     */
    public void setHSpeed(final int idx, final int newHSpeed) {
        final int oldHSpeed = hSpeed[idx];
        hSpeed[idx] = newHSpeed;
        fireIndexedPropertyChange(H_SPEED, idx, oldHSpeed, newHSpeed);
    }

    /**
     * @return the vSpeed
     */
    public int getVSpeed(final int idx) { return vSpeed[idx]; }

    /**
     * @param newVSpeed the vSpeed to set
     */
    public void setVSpeed(final int idx, final int newVSpeed) {
        final int oldVSpeed = vSpeed[idx];
        vSpeed[idx] = newVSpeed;
        fireIndexedPropertyChange(V_SPEED, idx, oldVSpeed, newVSpeed);
    }

    /**
     * @return the x1
     */
    public int getX1(final int idx) { return x1[idx]; }

    /**
     * @param newX1 the x1 to set
     */
    public void setX1(final int idx, final int newX1) {
        final int oldX1 = x1[idx];
        x1[idx] = newX1;
        fireIndexedPropertyChange(X1, idx, oldX1, newX1);
    }

    /**
     * @return the x2
     */
    public int getX2(final int idx) { return x2[idx]; }

    /**
     * @param newX2 the x2 to set
     */
    public void setX2(final int idx, final int newX2) {
        final int oldX2 = x2[idx];
        x2[idx] = newX2;
        fireIndexedPropertyChange(X2, idx, oldX2, newX2);
    }

    /**
     * @return the y1
     */
    public int getY1(final int idx) { return y1[idx]; }

    /**
     * @param newY1 the y1 to set
     */
    public void setY1(final int idx, final int newY1) {
        final int oldY1 = y1[idx];
        y1[idx] = newY1;
        fireIndexedPropertyChange(Y1, idx, oldY1, newY1);
    }

    /**
     * @return the y2
     */
    public int getY2(final int idx) { return y2[idx]; }

    /**
     * @param newY2 the y2 to set
     */
    public void setY2(final int idx, final int newY2) {
        final int oldY2 = y2[idx];
        y2[idx] = newY2;
        fireIndexedPropertyChange(Y2, idx, oldY2, newY2);
    }
    
    /**
     * Restores one device to the norm speeds (4, 5, 200) and the full coordinate span 0 to 0xff
     * (255) on both axes, firing one change per property.
     */
    public void resetScreen(final int idx) {
        setHSpeed(idx, NORM_HSPEED);
        setVSpeed(idx, NORM_VSPEED);
        setCSpeed(idx, NORM_CSPEED);

        setX1(idx, 0);
        setY1(idx, 0);
        setX2(idx, 0xff);
        setY2(idx, 0xff);
    }
    
    /**
     * Reads exactly seven integers in the order write emits them; swapping any two lines would
     * misassign every later value. The C speed range 100..800 is passed as 10..80 and the result
     * is multiplied back, so a stored 20 becomes 200. Coordinates are read with no range given.
     */
    public void read(final int idx, final CfgReader cfgReader) throws ConfigException {
        setHSpeed(idx, cfgReader.readInteger(MIN_HSPEED, MAX_HSPEED));
        setVSpeed(idx, cfgReader.readInteger(MIN_VSPEED, MAX_VSPEED));
        setCSpeed(idx, 10 * cfgReader.readInteger(MIN_CSPEED / 10, MAX_CSPEED / 10));
        setX1(idx, cfgReader.readInteger());
        setY1(idx, cfgReader.readInteger());
        setX2(idx, cfgReader.readInteger());
        setY2(idx, cfgReader.readInteger());
    }
    
    /**
     * Writes the seven values in the order read expects. Integer division truncates the C speed:
     * 200 is written as 20, but a set value of 205 is also written as 20 and so reads back as 200.
     */
    public void write(final int idx, final CfgWriter cfgWriter) throws ConfigException {
        cfgWriter.writeInteger(getHSpeed(idx));
        cfgWriter.writeInteger(getVSpeed(idx));
        cfgWriter.writeInteger(getCSpeed(idx) / 10);
        cfgWriter.writeInteger(getX1(idx));
        cfgWriter.writeInteger(getY1(idx));
        cfgWriter.writeInteger(getX2(idx));
        cfgWriter.writeInteger(getY2(idx));
    }
}
