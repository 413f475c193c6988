/*
 * Downloads firmware data for a firmware panel's switch model off the EDT, as a LockingRunnable
 * with the panel as the blocking component. While it runs, an indeterminate status bar item sits
 * in the lookup. The download happens under the model's lock, and only a successful download
 * publishes a SaveFirmwareCookie into the lookup.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTableTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.cookies.SaveFirmwareCookie;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.util.concurrent.locks.Lock;

import org.openide.util.NbBundle;

final class FirmwareReloader extends LockingRunnable<AbstractTableTaskPanePanel<MajorSwitchDataModel>> {

    private final SaveFirmwareCookie saveFirmwareCookie;

    public FirmwareReloader(final AbstractFirmwarePanel tableTaskPanePanel) {
        super(tableTaskPanePanel, DispatchMode.OFF_EDT);
        // The same cookie instance is reused, so replaceLookupItem swaps it in rather than adding
        // a duplicate.
        this.saveFirmwareCookie = new SaveFirmwareCookie() {};
    }

    @Override
    protected void runImpl() {

        final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(JPanelStatusFirmware.class, "JPanelStatusFirmware.labelLoadingFirmware.text"));
        // The progress item is visible while the download runs and is removed in the finally
        // block.
        getBlockingComponent().getLookupModifiable().addLookupItem(componentProvider);

        final Lock lock = getBlockingComponent().getSwitchDataModel().getLock();
        try {
            lock.lock();
            getBlockingComponent().getSwitchDataModel().getFirmwareData().downloadFirmware();
            // Reached only when downloadFirmware returns normally.
            getBlockingComponent().getLookupModifiable().replaceLookupItem(saveFirmwareCookie);
        } catch (ConfigException ce) {
            // A ConfigException is reported in an error dialog and the cookie is not published;
            // other exceptions propagate after the finally block runs.
            CfgError.showError(NbBundle.getMessage(JPanelStatusFirmware.class, "JPanelStatusFirmware.NoServerConnection"), ce);
        } finally {
            // In every outcome the lock is released and the status bar item is removed.
            lock.unlock();
            getBlockingComponent().getLookupModifiable().removeLookupItem(componentProvider);
        }

    }


}
