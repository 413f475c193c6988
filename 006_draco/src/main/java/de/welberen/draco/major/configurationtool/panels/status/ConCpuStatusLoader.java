/*
 * Downloads the switch matrix, and the firmware data when both firmware status values are zero,
 * while an indeterminate status bar item sits in the panel's lookup. The data model's lock is held
 * around the downloads. On success the save cookies go into the lookup; on a ConfigException an
 * error dialog is shown instead. In both cases the lock is released and the status item removed in
 * finally.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.cookies.SaveFirmwareCookie;
import de.welberen.draco.major.configurationtool.cookies.SaveMatrixCookie;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.util.concurrent.locks.Lock;

import org.openide.util.NbBundle;

final class ConCpuStatusLoader extends LockingRunnable<AbstractTaskPanePanel> {

    private final LookupModifiable lookupModifiable;

    private final SaveMatrixCookie saveMatrixCookie;

    private final SaveFirmwareCookie saveFirmwareCookie;

    //<editor-fold defaultstate="collapsed" desc=" constructor ">
    public ConCpuStatusLoader(final AbstractTaskPanePanel atpp) {
        super(atpp, DispatchMode.OFF_EDT);

        lookupModifiable = atpp.getLookupModifiable();

        // Created once per loader, so each replaceLookupItem call puts back the same cookie
        // object.
        saveMatrixCookie = new SaveMatrixCookie() {
        };

        saveFirmwareCookie = new SaveFirmwareCookie() {
        };
    }

    //</editor-fold>
    @Override
    protected void runImpl() {
        final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(ConCpuStatusLoader.class, "ConCpuStatusLoader.labelLoadingMatrix.text"));
        // The data model must be in the lookup; its lock is taken below without a null check.
        final MajorSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);

        // Added before locking, so the status item also shows while waiting for the lock.
        lookupModifiable.addLookupItem(componentProvider);
        final Lock lock = switchDataModel.getLock();
        try {
            lock.lock();
            switchDataModel.getSwitchMatrixData().downloadMatrix();
            // Firmware is fetched only when both statuses are 0. With CON status 0 and CPU status
            // 5 it is skipped, and no firmware cookie is published.
            if ((0 == switchDataModel.getFirmwareData().getFirmConStatus()) && (0 == switchDataModel.getFirmwareData().getFirmCpuStatus())) {
                switchDataModel.getFirmwareData().downloadFirmware();
                getBlockingComponent().getLookupModifiable().replaceLookupItem(saveFirmwareCookie);
            }
            // Reached only after the downloads succeed, so a failed load never publishes the
            // matrix cookie.
            lookupModifiable.replaceLookupItem(saveMatrixCookie);
        } catch (ConfigException ce) {
            // The message key is read from SendCpuConRunnable's bundle; after return the finally
            // block still unlocks and removes the status item.
            CfgError.showError(NbBundle.getMessage(SendCpuConRunnable.class, "ConCpuStatusLoader.NoServerConnection"), ce);
            return;
        } finally {
            lock.unlock();
            lookupModifiable.removeLookupItem(componentProvider);
        }
    }
}
