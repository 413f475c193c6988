/*
 * Factory-resets each active I/O module of the switch in a lookup and blocks until each one
 * reports a non-zero status again. Modules are reset one at a time while sequential update mode is
 * on, then polled every ten seconds with no timeout. A status bar entry marks the work; it and
 * sequential update mode are undone in the finally block. Returns true only when the wait
 * completes. Configuration and interrupt failures are logged, and a busy switch opens the busy
 * dialog; all three yield false.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class IOBoardFactoryResetProvider {

    private static final Logger LOG = Logger.getLogger(IOBoardFactoryResetProvider.class.getName());

    private IOBoardFactoryResetProvider() {
    }

    public static boolean reset(final LookupModifiable lm) {
        boolean reset = false;
        StatusBar.ComponentProvider provider = null;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        try {
            // Holds the modules that were reset and have not yet come back; the polling loop
            // shrinks it until it is empty.
            final List<ModuleData> activeModules = new ArrayList<>();
            provider = StatusBar.createIndeterminate(Bundle.IOBoardFactoryResetProvider_statusbar());
            lm.replaceLookupItem(provider);
            model.setSequentialUpdateModeEnabled(true);
            for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                // Only modules with a non-zero status and a positive OId are reset and tracked;
                // all others are skipped.
                if (moduleData.getStatus() != 0 && moduleData.getOId() > 0) {
                    model.factoryReset(moduleData.getOId());
                    activeModules.add(moduleData);
                }
            }

            // Each round sleeps ten seconds before reloading, so even a quick recovery costs at
            // least one full interval.
            while (!activeModules.isEmpty()) {
                Thread.sleep(10000l);
                try {
                    // A busy switch skips this reload, and the check below waits for the next
                    // poll.
                    model.getSwitchModuleData().reloadModules();
                } catch (BusyException ex) {
                    continue;
                    
                }
                // Drops modules that report a non-zero status again; the outer loop ends once none
                // remain.
                for (Iterator<ModuleData> iter = activeModules.iterator(); iter.hasNext();) {
                    if (iter.next().getStatus() != 0) {
                        iter.remove();
                    }
                }
            }
            reset = true;
        } catch (ConfigException ex) {
            // Configuration errors from the reset or reload are logged, and the method returns
            // false.
            LOG.log(Level.WARNING, null, ex);
        } catch (BusyException ex) {
            // A BusyException raised outside the reload retry, for example by factoryReset, aborts
            // the whole operation.
            BusyDialog.showDialog();
        } catch (InterruptedException ex) {
            // An interrupt during the sleep ends the wait and returns false without further reset
            // calls.
            LOG.log(Level.WARNING, null, ex);
        } finally {
            // Sequential update mode is switched off only when the status bar entry was created,
            // which ties both cleanups to the same condition.
            if (provider != null) {
                model.setSequentialUpdateModeEnabled(false);
                lm.removeLookupItem(provider);
            }
        }
        return reset;
    }
}
