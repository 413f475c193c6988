/*
 * Pushes an IP-CPU configuration from a source extender to a destination extender on the switch,
 * then checks the result and restarts the destination. executeUpdateImpl takes one of three paths.
 * It resets when the source is marked for reset, writes in full when source and destination are
 * the same extender, and otherwise reads the destination, copies selected network, time, keyboard
 * and hot-key fields from the source, and writes. validate re-reads the destination and compares
 * raw data, and finalized asks the switch to reset the extender. These steps override hooks of the
 * base update panel and receive the model, two level values and the destination extender.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.common.extender.Updateable;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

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
        // Assigned on exactly one of the three branches below; it then selects the info or error
        // message.
        final boolean isSuccessful;

        // A pending reset takes priority over both write paths.
        if (srcExtenderData.getIpCpuConfigData().isStatusReset()) {
            isSuccessful = IpCpuConfigUtilities.resetConfig(model, level1, level2, extenderData);
        } else if (srcExtenderData.equals(extenderData)) {
            // source and destination are the same extender
            isSuccessful = IpCpuConfigUtilities.writeConfig(model, level1, level2, srcExtenderData);
            // Cleared only on this path, after the write and regardless of the write's result.
            extenderData.getIpCpuConfigData().setDataChanged(false);
        } else {
            // read current configuration
            IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData);

            // replace the destination extender data with some fields of source extender data
            final IpCpuConfigData srcConfig = srcExtenderData.getIpCpuConfigData();
            // Because the destination was just read, every field not copied below keeps the
            // destination's own value when the configuration is written back.
            final IpCpuConfigData destConfig = extenderData.getIpCpuConfigData();

            // copying some fields that should be alright to copy
            destConfig.setDhcp(srcConfig.isDhcp());

            destConfig.setGateway(srcConfig.getGateway());
            
            // The destination's version, as just read, decides the DNS layout. At V2 or later both
            // DNS servers are copied; below V2 only the single DNS server is copied.
            if (destConfig.getVersion().getVersionValue() >= IpCpuConfigData.ConfigVersion.V2.getVersionValue()) {
                // DNS 0+1 available
                destConfig.setDnsServer0(srcConfig.getDnsServer0());
                destConfig.setDnsServer1(srcConfig.getDnsServer1());
            } else {
                // DNS available
                destConfig.setDnsServer(srcConfig.getDnsServer());
            }

            destConfig.setSyslogServer(srcConfig.getSyslogServer());
            destConfig.setSyslogPort(srcConfig.getSyslogPort());
            destConfig.setNtpServer(srcConfig.getNtpServer());
            
            destConfig.setTimeZone(srcConfig.getTimeZone());
            destConfig.setKeyboardLayout(srcConfig.getKeyboardLayout());

            destConfig.setHotKey(srcConfig.getHotKey());
                
            // write configuration
            isSuccessful = IpCpuConfigUtilities.writeConfig(model, level1, level2, extenderData);
        }
        
        // The messages name the destination extender, which differs from the source on the copy
        // path.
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

    /**
     * Returns whether the destination's raw data after a fresh read equals the expected raw data.
     * For the same extender, the expected value is the source's raw data. For a different
     * extender, it is the destination's own raw data as it stood before this read. Both values are
     * captured before read runs, because the read replaces the destination's raw data.
     */
    @Override
    protected boolean validate(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        final ExtenderData srcExtenderData = getSrcExtenderData();
        
        final String rawSrc;
        if (srcExtenderData.equals(extenderData)) {
            rawSrc = srcExtenderData.getIpCpuConfigData().getRawData();
        } else {
            rawSrc = extenderData.getIpCpuConfigData().getRawData();
        }
        
        // read dest configuration
        read(model, level1, level2, extenderData);
        
        final String rawDst = extenderData.getIpCpuConfigData().getRawData();
        
        return rawSrc.equals(rawDst);
    }

    /**
     * Announces the restart in two messages. It then obtains a read-write model for the extender's
     * levels with the default CPU type and tells that model to reset the extender.
     */
    @Override
    protected void finalized(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        getMessagePanel().info(Bundle.IpCpuConfigUpdatePanel_update_step_restart(extenderData.getName()));
        getMessagePanel().custom("", Bundle.IpCpuConfigUpdatePanel_update_step_restart2(), Constants.Severity.INFO);
        
        final TeraSwitchDataModel externalModel = Utilities.getExternalRWModel(model, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
        externalModel.reset(level1, level2, 3);
    }

}
