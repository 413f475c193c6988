/*
 * Writes the source extender's IP CPU configuration to target extenders, checks the result by
 * reading it back, and restarts the target. executeUpdateImpl takes one of three paths: reset the
 * target when the source is marked reset, write the source data as it stands when the target is
 * the source itself, or otherwise merge selected source fields into the target's own freshly read
 * data. validate compares the expected raw data with a new read from the device, and finalized
 * posts restart messages and then sends the reset to the device.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.extender.Updateable;

/**
 * Update panel that writes the IP CPU configuration of the source extender to a target extender,
 * checks it by reading it back, then restarts the target. Depending on the source state it resets
 * the target instead of writing.
 */
public class IpCpuConfigUpdatePanel extends AbstractUpdatePanel implements Updateable {
    
    public IpCpuConfigUpdatePanel(final LookupModifiable lm, final ExtenderData srcExtenderData, final boolean hasUpdateButton, final boolean hasSaveButton) {
        super(Bundle.IpCpuConfigUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
    }
    
    @Override
    protected int getResetTime() {
        return 0;
    }
    
    @Override
    protected boolean executeUpdateImpl(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        final ExtenderData srcExtenderData = getSrcExtenderData();
        boolean isSuccessful = false;
        // This check comes before the equality test, so a source marked reset resets even itself
        // rather than being written.
        if (srcExtenderData.getIpCpuConfigData().isStatusReset()) {
            isSuccessful = IpCpuConfigUtilities.resetConfig(model, level1, level2, extenderData);
        } else if (srcExtenderData.equals(extenderData)) {
            isSuccessful = IpCpuConfigUtilities.writeConfig(model, level1, level2, srcExtenderData);
            extenderData.getIpCpuConfigData().setDataChanged(false);
        } else {
            // Another target is read first so that every field not copied below keeps the value
            // already on that device. Only DHCP, gateway, DNS, NTP, time zone and keyboard layout
            // come from the source.
            IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData);
            final IpCpuConfigData srcConfig = srcExtenderData.getIpCpuConfigData();
            final IpCpuConfigData destConfig = extenderData.getIpCpuConfigData();
            destConfig.setDhcp(srcConfig.isDhcp());
            destConfig.setGateway(srcConfig.getGateway());
            destConfig.setDnsServer(srcConfig.getDnsServer());
            destConfig.setNtpServer(srcConfig.getNtpServer());
            destConfig.setTimeZone(srcConfig.getTimeZone());
            destConfig.setKeyboardLayout(srcConfig.getKeyboardLayout());
            // The merged target object is written, not the source, so fields that were not copied
            // go back to the device unchanged.
            isSuccessful = IpCpuConfigUtilities.writeConfig(model, level1, level2, extenderData);
        }
        // The same messages report a reset and a write, because both paths only set isSuccessful.
        if (isSuccessful) {
            getMessagePanel().info(Bundle.IpCpuConfigUpdatePanel_update_step_completed(extenderData.getName()));
        } else {
            getMessagePanel().error(Bundle.IpCpuConfigUpdatePanel_update_failed(extenderData.getName()));
        }
        return isSuccessful;
    }
    
    @Override
    protected void read(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData);
    }
    
    @Override
    protected boolean validate(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        final ExtenderData srcExtenderData = getSrcExtenderData();
        final String rawSrc, rawDst;
        // For the source itself the expected data is the source's raw data. For any other target
        // it is the target's own raw data as merged and written by executeUpdateImpl, since its
        // device-specific fields differ from the source.
        if (srcExtenderData.equals(extenderData)) {
            rawSrc = srcExtenderData.getIpCpuConfigData().getRawData();
        } else {
            rawSrc = extenderData.getIpCpuConfigData().getRawData();
        }
        // The expected string is taken before this read, because read replaces the target's
        // configuration data with what the device returns.
        read(model, level1, level2, extenderData);
        rawDst = extenderData.getIpCpuConfigData().getRawData();
        return rawSrc.equals(rawDst);
    }
    
    @Override
    protected void finalized(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        // Both messages are posted before model.reset, so they appear even if the reset throws.
        getMessagePanel().info(Bundle.IpCpuConfigUpdatePanel_update_step_restart(extenderData.getName()));
        getMessagePanel().custom("", Bundle.IpCpuConfigUpdatePanel_update_step_restart2(), Constants.Severity.INFO);
        model.reset((byte) level1, (byte) level2, (byte) 3);
    }
    
}
