/*
 * Copies the EDID stored at one level of a source extender onto target extenders, or resets it
 * there, and then checks the result by reading it back. It overrides the hooks executeUpdateImpl,
 * read and validate, and each gets one target together with its level1 and level2 position in the
 * switch model. The isSingleUpdate flag starts out true and is cleared once setSelectedObjects
 * supplies targets. Only when it is cleared is a second EDID at level 9 also written, reset and
 * checked, for targets whose firmware qualifies. A message about each step for each target goes to
 * the message panel.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.common.extender.Updateable;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Arrays;
import java.util.Collection;

public class EdidUpdatePanel extends AbstractUpdatePanel implements Updateable {

    private static final System.Logger LOG = System.getLogger(EdidUpdatePanel.class.getName());

    /**
     * The level read from the source, written to or reset on the target, and compared in validate.
     * It is fixed for the life of the panel.
     */
    private final int edidLevel;
    /**
     * True after construction. Nothing in this class sets it back to true once setSelectedObjects
     * has cleared it.
     */
    private boolean isSingleUpdate;

    public EdidUpdatePanel(final LookupModifiable lm, final ExtenderData srcExtenderData, final int edidLevel, final boolean hasUpdateButton, final boolean hasSaveButton) {
        super(Bundle.EdidUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
        this.edidLevel = edidLevel;
        isSingleUpdate = true;
    }

    @Override
    public void setSelectedObjects(Collection<ExtenderData> extenderDatas) {
        super.setSelectedObjects(extenderDatas);
        // Any call switches to multi-target handling, even one with a single extender.
        isSingleUpdate = false;
    }

    @Override
    protected boolean executeUpdateImpl(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        boolean isSuccessful;
        final ExtenderData srcExtenderData = getSrcExtenderData();

        // Writing needs a valid source EDID and a non-null model. A source marked reset leads to a
        // reset of the target instead. Any other source state returns false and sends nothing to
        // the device.
        if (srcExtenderData.getEdidData(edidLevel).isStatusValid() && model != null) {
            isSuccessful = EdidUtilities.writeEdid(model, level1, level2, edidLevel, srcExtenderData);
            // The first-step message is posted whether the write succeeded or failed.
            messageEdid1(isSuccessful, extenderData.getName());
            if (isSuccessful) {
                // The changed flag is cleared only on success, so a target that failed stays
                // marked as changed.
                extenderData.getEdidData(edidLevel).setDataChanged(false);
            }
            if (!isSingleUpdate) {
                // The source's own position is needed because the second EDID is written only when
                // both the source firmware and the target firmware pass hasEdid2.
                final int srcLevel1 = Utilities.getLevel1(model, srcExtenderData);
                final int srcLevel2 = Utilities.getLevel2(model, srcExtenderData);
                if (level1 > -1 && level2 > -1 && hasEdid2(model, srcLevel1, srcLevel2) && hasEdid2(model, level1, level2)) {
                    // The &= keeps an earlier failure. If the first write returns false and this
                    // one returns true, the result is still false. The same source data is written
                    // at level 9.
                    isSuccessful &= EdidUtilities.writeEdid(model, level1, level2, 9, srcExtenderData);
                    messageEdid2(isSuccessful, extenderData.getName());
                    if (isSuccessful) {
                        extenderData.getEdidData(edidLevel).setDataChanged(false);
                    }
                }
            }
        } else if (srcExtenderData.getEdidData(edidLevel).isStatusReset()) {
            // A reset uses only the level, not any source bytes. In multi-target mode the second
            // EDID is also reset when the target has one, and the source firmware is not checked.
            isSuccessful = EdidUtilities.resetEdid(model, level1, level2, edidLevel);
            messageEdid1(isSuccessful, extenderData.getName());
            if (!isSingleUpdate && hasEdid2(model, level1, level2)) {
                isSuccessful &= EdidUtilities.resetEdid(model, level1, level2, 9);
                messageEdid2(isSuccessful, extenderData.getName());
            }
        } else {
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Reads the firmware entry at sub-index 1 of the given position, preferring the cache. It
     * returns true only when the name contains "DL", "DH" or "DD". A null name or a BusyException
     * gives false, and the exception is logged and reported on the message panel.
     */
    private boolean hasEdid2(TeraSwitchDataModel model, int level1, int level2) {
        boolean hasEdid2 = false;
        try {
            final ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd.getName() != null) {
                hasEdid2 = mfd.getName().contains("DL") || mfd.getName().contains("DH") || mfd.getName().contains("DD");
            }
        } catch (BusyException ex) {
            final String message = String.format("Check for EDID 2 failed: %d_%d_1", level1,  level2);
            LOG.log(System.Logger.Level.WARNING, message, ex);
            getMessagePanel().success(Bundle.EdidUpdatePanel_edidcheck_failed());
        }
        return hasEdid2;
    }

    @Override
    protected void read(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        // A failed read becomes a ConfigException instead of a false result, so validate stops at
        // this point with the exception.
        if (!EdidUtilities.readEdid(model, level1, level2, edidLevel, extenderData)) {
            throw new ConfigException(-666);
        }
    }

    @Override
    protected boolean validate(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        final ExtenderData srcExtenderData = getSrcExtenderData();

        // The source bytes are fetched before read refreshes the target's EDID data from the
        // device.
        byte[] rawSrc = srcExtenderData.getEdidData(edidLevel).getRawData();
        read(model, level1, level2, extenderData);
        byte[] rawDst = extenderData.getEdidData(edidLevel).getRawData();

        // When the target is the source itself, nothing was written to it, so any non-empty read
        // counts as success.
        if (srcExtenderData.equals(extenderData)) {
            // EDID wird vom Extender gelesen
            return rawDst.length > 0;
        } else {
            boolean edid1Valid;
            // Compares the bytes one by one. Arrays of different lengths never match.
            edid1Valid  = Arrays.equals(rawSrc, rawDst);
            boolean edid2Valid = true;
            // Only a multi-target update writes the second EDID. The target's second EDID must
            // then match the source's EDID at edidLevel, not a second source EDID.
            if (!isSingleUpdate && hasEdid2(model, level1, level2)) {
                rawDst = extenderData.getEdidData2().getRawData();
                edid2Valid  = Arrays.equals(rawSrc, rawDst);
            }
            return edid1Valid && edid2Valid;
        }
    }

    /**
     * The empty suffix marks the first EDID step, and messageEdid2 adds the name2 suffix, so the
     * two steps can be told apart.
     */
    private void messageEdid1(boolean isSuccessful, String name) {
        if (isSuccessful) {
            getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(name, ""));
        } else {
            getMessagePanel().error(Bundle.EdidUpdatePanel_update_step_failed(name, ""));
        }
    }

    private void messageEdid2(boolean isSuccessful, String name) {
        if (isSuccessful) {
            getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(name, Bundle.EdidUpdatePanel_name2()));
        } else {
            getMessagePanel().error(Bundle.EdidUpdatePanel_update_step_failed(name, Bundle.EdidUpdatePanel_name2()));
        }
    }
}
