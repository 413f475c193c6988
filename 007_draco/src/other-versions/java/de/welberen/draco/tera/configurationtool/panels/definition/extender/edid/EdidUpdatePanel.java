/*
 * Update panel that copies a source extender's EDID to target extenders or resets theirs, and
 * reads an EDID through EdidUtilities. The source EDID's status picks the action: a valid one is
 * written, a reset one triggers a device reset, and anything else fails the step. When several
 * targets were selected, isSingleUpdate is false and the second EDID at level 9 is also written or
 * reset when hasEdid2 finds "DL" in the firmware version string.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.extender.Updateable;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EdidUpdatePanel extends AbstractUpdatePanel implements Updateable {

    private static final Logger LOG = Logger.getLogger(EdidUpdatePanel.class.getName());
    private final int edidLevel;
    /**
     * True until setSelectedObjects is called; after that every update also handles the second
     * EDID level.
     */
    private boolean isSingleUpdate;

    public EdidUpdatePanel(final LookupModifiable lm,
            final ExtenderData srcExtenderData,
            final int edidLevel,
            final boolean hasUpdateButton, final boolean hasSaveButton) {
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
    protected boolean executeUpdateImpl(TeraSwitchDataModel model,
            int level1,
            int level2,
            ExtenderData extenderData) throws ConfigException, BusyException {
        boolean isSuccessful;
        final ExtenderData srcExtenderData = getSrcExtenderData();
        // The source's EdidData is what gets written to the target's levels, not the target's own
        // EdidData.
        if (srcExtenderData.getEdidData(edidLevel).isStatusValid() && model != null) {
            isSuccessful = EdidUtilities.writeEdid(model, level1, level2, (byte) this.edidLevel, srcExtenderData);
            if (isSuccessful) {
                getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(extenderData.getName(), ""));
                extenderData.getEdidData(edidLevel).setDataChanged(false);
            }
            
            // on a multiple update also write the second EDID
            if (!isSingleUpdate) {
                int srcLevel1 = Utilities.getLevel1(model, srcExtenderData);
                int srcLevel2 = Utilities.getLevel2(model, srcExtenderData);
                
                // only if source and target both have a second EDID
                if (hasEdid2(model, srcLevel1, srcLevel2) && hasEdid2(model, level1, level2)) {
                    // &= keeps a failed first write as a failure even if this one succeeds, and
                    // since &= does not short-circuit, this write runs whatever the first result
                    // was.
                    isSuccessful &= EdidUtilities.writeEdid(model, level1, level2, (byte) 9, srcExtenderData);
                    if (isSuccessful) {
                        getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(extenderData.getName(), Bundle.EdidUpdatePanel_name2()));
                        extenderData.getEdidData(edidLevel).setDataChanged(false);
                    }
                }
            }
            
        } else if (srcExtenderData.getEdidData(edidLevel).isStatusReset()) {
            // Reset messages are shown whether or not resetEdid reports success.
            isSuccessful = EdidUtilities.resetEdid(model, level1, level2, (byte) this.edidLevel);
            getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(extenderData.getName(), ""));
            // on a multiple update also reset the second EDID, if there is one
            if (!isSingleUpdate && hasEdid2(model, level1, level2)) {
                isSuccessful &= EdidUtilities.resetEdid(model, level1, level2, (byte) 9);
                getMessagePanel().info(Bundle.EdidUpdatePanel_update_step_completed(extenderData.getName(), Bundle.EdidUpdatePanel_name2()));
            }
        } else {
            // A source status that is neither valid nor reset fails the step without contacting
            // the device.
            isSuccessful = false;
        }
        return isSuccessful;
    }
    
    // checks whether the extender has a second EDID ("DL" in the version string)
    private boolean hasEdid2(TeraSwitchDataModel model, int level1, int level2) {
        boolean hasEdid2 = false;
        try {
            // Only module 1's version string is checked, taken from the cache when possible.
            String versionstring = model.getFirmwareData().getEVersion(level1, (byte)level2, (byte)1, FirmwareData.CacheRule.PREFER_CACHE);
            hasEdid2 = versionstring.contains("DL");
        } catch (BusyException ex) {
            String message = String.format("%s: %d_%d_1", Bundle.EdidUpdatePanel_edidcheck_failed(), level1, level2);
            LOG.log(Level.WARNING, message, ex);
            getMessagePanel().success(Bundle.EdidUpdatePanel_edidcheck_failed());
        }
        return hasEdid2;
    }

    @Override
    protected void read(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        // The boolean result of readEdid is discarded here.
        EdidUtilities.readEdid(model, level1, level2, edidLevel, extenderData);
    }
}
