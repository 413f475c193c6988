/*
 * Copies the EDID that a source extender holds at one level onto target extenders through the
 * switch model, or resets it there, and then reads the targets back to check the result.
 * executeUpdateImpl chooses between write and reset from the status of the source's EDID at
 * edidLevel. validate calls read to refresh the target and compares its raw bytes with the
 * source's. The isSingleUpdate flag is shared across these methods. When it is cleared, both
 * update and validate also handle a second EDID on targets whose firmware version string contains
 * "DL", as hasEdid2 checks.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.extender.Updateable;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EdidUpdatePanel extends AbstractUpdatePanel implements Updateable {

    private static final Logger LOG = Logger.getLogger(EdidUpdatePanel.class.getName());
    private final int edidLevel;
    /**
     * True after the constructor runs; setSelectedObjects sets it to false, and from then on the
     * second-EDID steps in executeUpdateImpl and validate are enabled.
     */
    private boolean isSingleUpdate;

    public EdidUpdatePanel(LookupModifiable lm, ExtenderData srcExtenderData, int edidLevel, boolean hasUpdateButton, final boolean hasSaveButton) {
        super(Bundle.EdidUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
        this.edidLevel = edidLevel;
        isSingleUpdate = true;
    }

    @Override
    public void setSelectedObjects(Collection<ExtenderData> extenderDatas) {
        super.setSelectedObjects(extenderDatas);
        isSingleUpdate = false;
    }

    @Override
    protected boolean executeUpdateImpl(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        final ExtenderData srcExtenderData = getSrcExtenderData();
        boolean isSuccessful;
        // Writing needs a valid source EDID and a non-null model. A source marked reset goes to
        // the reset branch instead. Any other status returns false without contacting the device.
        if (srcExtenderData.getEdidData(edidLevel).isStatusValid() && model != null) {
            isSuccessful = EdidUtilities.writeEdid(model, level1, level2, (byte) edidLevel, srcExtenderData);
            messageEdid1(isSuccessful, extenderData.getName());
            if (isSuccessful) {
                // After a successful write, the changed flag on the target's EDID at this level is
                // cleared.
                extenderData.getEdidData(edidLevel).setDataChanged(false);
            }

            if (!isSingleUpdate) {
                int srcLevel1 = Utilities.getLevel1(model, srcExtenderData);
                int srcLevel2 = Utilities.getLevel2(model, srcExtenderData);

                // The target's levels must both be above -1, and the firmware at both the source's
                // and the target's positions must report a second EDID. The source position is
                // looked up with the same Utilities calls used for targets.
                if (level1 > -1 && level2 > -1 && hasEdid2(model, srcLevel1, srcLevel2) && hasEdid2(model, level1, level2)) {
                    // The &= keeps an earlier failure. For example, if the first write returned
                    // false and this one returns true, isSuccessful stays false and messageEdid2
                    // shows the error text.
                    isSuccessful &= EdidUtilities.writeEdid(model, level1, level2, (byte) 9, srcExtenderData);
                    messageEdid2(isSuccessful, extenderData.getName());
                    if (isSuccessful) {
                        extenderData.getEdidData(edidLevel).setDataChanged(false);
                    }
                }
            }
        } else if (srcExtenderData.getEdidData(edidLevel).isStatusReset()) {
            // Resetting sends only the target's position and edidLevel; no source bytes are
            // involved.
            isSuccessful = EdidUtilities.resetEdid(model, level1, level2, (byte) edidLevel);
            messageEdid1(isSuccessful, extenderData.getName());

            if (!isSingleUpdate) {
                // Only the target's firmware is checked here, because the reset branch uses no
                // source data.
                if (hasEdid2(model, level1, level2)) {
                    isSuccessful &= EdidUtilities.resetEdid(model, level1, level2, (byte) 9);
                    messageEdid2(isSuccessful, extenderData.getName());
                }
            }

        } else {
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Reads the version string from the model's firmware data, preferring cached values, for the
     * unit at level1/level2 with sub-index 1. A BusyException is logged and shown on the message
     * panel, and the method then returns false.
     */
    private boolean hasEdid2(TeraSwitchDataModel model, int level1, int level2) {
        boolean hasEdid2 = false;

        // EDID2 is supported if the firmware version string contains "DL"
        try {
            String versionstring = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
            hasEdid2 = versionstring.contains("DL");
        } catch (BusyException ex) {
            final String message = String.format("%s: %d_%d_1", Bundle.EdidUpdatePanel_edidcheck_failed(), level1, level2);
            LOG.log(Level.WARNING, message, ex);
            getMessagePanel().success(Bundle.EdidUpdatePanel_edidcheck_failed());
        }

        return hasEdid2;
    }

    @Override
    protected void read(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        if (!EdidUtilities.readEdid(model, level1, level2, edidLevel, extenderData)) {
            // A failed read becomes a ConfigException. validate then stops through that exception
            // instead of comparing whatever raw bytes the target held before.
            throw new ConfigException(-666);
        }
    }

    @Override
    protected boolean validate(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        boolean edid1Valid;
        boolean edid2Valid = true;
        final ExtenderData srcExtenderData = getSrcExtenderData();
        // The source bytes are taken before read refreshes the target from the device.
        byte[] rawSrc = srcExtenderData.getEdidData(edidLevel).getRawData();
        read(model, level1, level2, extenderData);
        byte[] rawDst = extenderData.getEdidData(edidLevel).getRawData();

        // When the target is the source itself, a byte comparison proves nothing, so any non-empty
        // read-back counts as valid.
        if (srcExtenderData.equals(extenderData)) {
            return rawDst.length > 0;
        }

        edid1Valid = Arrays.equals(rawSrc, rawDst);

        if (!isSingleUpdate && hasEdid2(model, level1, level2)) {
            rawDst = extenderData.getEdidData2().getRawData();
            // The target's second EDID is compared with the source's EDID at edidLevel. On
            // targets without a second EDID this check stays true.
            edid2Valid = Arrays.equals(rawSrc, rawDst);
        }

        return edid1Valid && edid2Valid;
    }

    /**
     * Reports the first step with an empty second argument; messageEdid2 passes the second-EDID
     * name there instead.
     */
    private void messageEdid1(final boolean isSuccessful, String name) {
        if (isSuccessful) {
            getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(name, ""));
        } else {
            getMessagePanel().error(Bundle.EdidUpdatePanel_update_step_failed(name, ""));
        }
    }

    private void messageEdid2(final boolean isSuccessful, String name) {
        if (isSuccessful) {
            getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(name, Bundle.EdidUpdatePanel_name2()));
        } else {
            getMessagePanel().error(Bundle.EdidUpdatePanel_update_step_failed(name, Bundle.EdidUpdatePanel_name2()));
        }
    }

}
