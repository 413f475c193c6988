/*
 * Factory-resets the matrix or snmp module behind the lookup's switch data model. The call blocks
 * until the device has dropped its connection and a further minute has passed. If service mode is
 * active, it is left first. A status bar entry shows progress and is removed in the finally block,
 * whether the reset finishes or throws.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JOptionPane;

/**
 * Provides a factory reset of a single matrix or snmp module.
 *
 */
public final class FactoryResetProvider {

    private FactoryResetProvider() {
    }

    /**
     * Factory-resets the connected matrix or snmp module and blocks the calling thread for more
     * than a minute. Returns true once the reset has finished. Does nothing without a
     * TeraSwitchDataModel in the lookup.
     */
    public static boolean reset(final LookupModifiable lookupModifiable) throws InterruptedException, ConfigException, BusyException {
        boolean reset = false;

        StatusBar.ComponentProvider provider = null;
        final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (switchDataModel != null) {
            try {
                // The device label and both snmp board flags are read before the reset command,
                // while the model is still connected.
                final String device = switchDataModel.getConfigMetaData().isSnmpVersion() ? Bundle.FactoryResetProvider_snmp() : Bundle.FactoryResetProvider_matrix();
                final boolean isSnmpBoardVersion2 = switchDataModel.getConfigMetaData().isSnmpLinuxVersion();
                final boolean isSnmpPicVersion = switchDataModel.getConfigMetaData().isSnmpPicVersion();
                lookupModifiable.replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.FactoryResetProvider_reset_statusbar(device)));

                final ServiceModeFeature serviceModeFeature = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
                // Verbose output is turned off and client update mode is turned on before service
                // mode is left.
                if (serviceModeFeature != null && serviceModeFeature.isServiceMode()) {
                    serviceModeFeature.setVerbose(false);
                    serviceModeFeature.setClientUpdateMode(true);
                    serviceModeFeature.setServiceMode(false);
                }

                switchDataModel.factoryReset(255);

                // Polls once a second until the model reports it is disconnected; an interrupt
                // here reaches the caller as InterruptedException, and the finally block still
                // removes the status entry.
                while (switchDataModel.isConnected()) {
                    Thread.sleep(1000);
                }

                // give the device time to come back up after the reset
                Thread.sleep(60000);

                // Linux or PIC snmp boards get a message without the device name; all other
                // devices get the message with the label chosen above.
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), (isSnmpBoardVersion2
                        || isSnmpPicVersion) ? Bundle.FactoryResetProvider_snmp2_reset_message() : Bundle.FactoryResetProvider_reset_message(device), Bundle.FactoryResetProvider_reset_title(),
                        JOptionPane.INFORMATION_MESSAGE);
                reset = true;
            } finally {
                // provider is still null if reading the metadata throws before the status entry is
                // added, and then there is nothing to remove.
                if (provider != null) {
                    lookupModifiable.removeLookupItem(provider);
                }
            }
        }

        return reset;
    }

}
