/*
 * Holds two status words reported for the multiviewer and decodes them into boolean flags and a
 * display mode. readData loads status1 and then status2 through setters that fire property
 * changes. writeData writes nothing, so data flows only in from the stream. status1 supplies the
 * main, LAN API and switch flags plus the display mode and layout fields; status2 supplies every
 * other flag. Every getter recomputes from the current words, so nothing derived is cached.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiviewerStatusData extends AbstractData implements Communicatable {

    private static final Logger LOG = Logger.getLogger(MultiviewerStatusData.class.getName());
    public static final String PROPERTY_BASE = "MultiviewerStatusData.";
    public static final String FIELD_STATUS1 = "Status1";
    public static final String FIELD_STATUS2 = "Status2";
    public static final String PROPERTY_STATUS1 = PROPERTY_BASE + FIELD_STATUS1;
    public static final String PROPERTY_STATUS2 = PROPERTY_BASE + FIELD_STATUS2;

    private int status1;
    private int status2;

    /**
     * Unlike LdapData, this calls no initCommitRollback and sets no defaults, so both words start
     * at 0 and every flag reads false until readData runs.
     */
    public MultiviewerStatusData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    public int getStatus1() {
        return status1;
    }

    /**
     * Replaces the whole word, so one event covers every flag packed into status1.
     */
    public void setStatus1(final int status) {
        final int oldValue = status1;
        status1 = status;
        firePropertyChange(PROPERTY_STATUS1, oldValue, status1);
    }

    public int getStatus2() {
        return status2;
    }

    public void setStatus2(final int status) {
        final int oldValue = status2;
        status2 = status;
        firePropertyChange(PROPERTY_STATUS2, oldValue, status2);
    }

    public boolean isMainActive() {
        // Each flag getter tests its own mask with areBitsSet against one word; this getter and
        // the next two read status1.
        return Utilities.areBitsSet(status1, MultiviewerConstants.Multiviewer.SystemStatus.MAINACTIVE);
    }

    public boolean isLanApiActive() {
        return Utilities.areBitsSet(status1, MultiviewerConstants.Multiviewer.SystemStatus.LANAPIACTIVE);
    }

    public boolean isSwitchActive() {
        return Utilities.areBitsSet(status1, MultiviewerConstants.Multiviewer.SystemStatus.SWITCHACTIVE);
    }

    public boolean isDualActive() {
        // From here on, every flag getter reads status2.
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.DUALACTIVE);
    }

    public boolean isDp1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.DP1ACTIVE);
    }

    public boolean isDp2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.DP2ACTIVE);
    }

    public boolean isPower1On() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.POWER1ON);
    }

    public boolean isPower2On() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.POWER2ON);
    }

    public boolean isInput1Port1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN1_1);
    }

    public boolean isInput2Port1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN2_1);
    }

    public boolean isInput3Port1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN3_1);
    }

    public boolean isInput4Port1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN4_1);
    }

    public boolean isInput1Port2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN1_2);
    }

    public boolean isInput2Port2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN2_2);
    }

    public boolean isInput3Port2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN3_2);
    }

    public boolean isInput4Port2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN4_2);
    }

    public boolean isOutput1Port1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.OUT1_1);
    }

    public boolean isOutput2Port1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.OUT2_1);
    }

    public boolean isOutput1Port2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.OUT1_2);
    }

    public boolean isOutput2Port2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.OUT2_2);
    }

    public boolean isUsb1Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.USBACTIVE1);
    }

    public boolean isUsb2Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.USBACTIVE2);
    }

    public boolean isUsb3Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.USBACTIVE3);
    }

    public boolean isUsb4Active() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.USBACTIVE4);
    }

    /**
     * The IN*_ON_OUT_* getters each test their own mask independently, so nothing here makes only
     * one input report true for an output.
     */
    public boolean isIn1OnOut1() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN1_ON_OUT_1);
    }

    public boolean isIn2OnOut1() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN2_ON_OUT_1);
    }

    public boolean isIn3OnOut1() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN3_ON_OUT_1);
    }

    public boolean isIn4OnOut1() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN4_ON_OUT_1);
    }

    public boolean isIn1OnOut2() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN1_ON_OUT_2);
    }

    public boolean isIn2OnOut2() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN2_ON_OUT_2);
    }

    public boolean isIn3OnOut2() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN3_ON_OUT_2);
    }

    public boolean isIn4OnOut2() {
        return Utilities.areBitsSet(status2, MultiviewerConstants.Multiviewer.SystemStatus.IN4_ON_OUT_2);
    }

    public MultiviewerConstants.DisplayMode getDisplayMode() {
        try {
            // mode id in bits 28-31 of status1, layout in bits 16-23
            int displayMode = ((status1 & MultiviewerConstants.Multiviewer.SystemStatus.DISPLAYMODE) >> 28) & 0xF;
            // In the same example, the layout is 0x05.
            int layout = ((status1 & MultiviewerConstants.Multiviewer.SystemStatus.LAYOUT) >> 16) & 0xFF;

            // The combined id keeps the mode in bits 0-3 and the layout in bits 8-15, so the
            // example gives 0x50A, which is 1290.
            displayMode |= layout << 8;

            return MultiviewerConstants.DisplayMode.valueOfId(displayMode);
        } catch (IllegalArgumentException ex) {
            // Any id that valueOfId rejects with IllegalArgumentException is logged and reported
            // as FULLSCREEN, so callers never receive null from this path.
            LOG.log(Level.SEVERE, "set DisplayMode to FullScreen", ex);
            return MultiviewerConstants.DisplayMode.FULLSCREEN;
        }
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        // status1 must be read before status2 to match the stream order. Unlike LdapData, there is
        // no UI-change check, so each read overwrites both words and fires both events.
        setStatus1(cfgReader.readInteger());
        setStatus2(cfgReader.readInteger());
    }

    /**
     * The body is empty, so writing this object adds nothing to the stream.
     */
    @Override
    public void writeData(final CfgWriter writer) throws ConfigException {

    }

}
