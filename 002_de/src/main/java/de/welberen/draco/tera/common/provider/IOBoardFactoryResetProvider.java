/*
 * Factory-resets every active module of the switch and waits for each of them to come back.
 * Modules with a nonzero status and a positive id are reset one by one under sequential update
 * mode. The module list is then reloaded every ten seconds until each tracked ModuleData reports a
 * nonzero status again. Errors are logged or shown in a busy dialog, and the method then returns
 * false. The finally block clears the status entry and sequential update mode.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IOBoardFactoryResetProvider {

    private static final System.Logger LOG = System.getLogger(IOBoardFactoryResetProvider.class.getName());

    private IOBoardFactoryResetProvider() {
    }

    public static boolean reset(final LookupModifiable lm) {
        boolean reset = false;
        StatusBar.ComponentProvider provider = null;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        try {
            final List<ModuleData> activeModules = new ArrayList<>();
            try {
                provider = StatusBar.createIndeterminate(Bundle.IOBoardFactoryResetProvider_statusbar());
                lm.replaceLookupItem(provider);

                model.setSequentialUpdateModeEnabled(true);

                // reset all modules that have a status and a valid id
                for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                    // Only modules with a nonzero status and an id above zero are reset; a module
                    // with status 0 or id 0 is neither reset nor waited for.
                    if (moduleData.getStatus() != 0 && moduleData.getOId() > 0) {
                        model.factoryReset(moduleData.getOId());
                        activeModules.add(moduleData);
                    }
                }

                // wait until every reset module reports a status again
                while (!activeModules.isEmpty()) {
                    // The wait comes before each reload, so even a module that recovers at once
                    // keeps the method busy for at least ten seconds.
                    Thread.sleep(10000);
                    try {
                        model.getSwitchModuleData().reloadModules();
                    } catch (BusyException be) {
                        // We have to silently ignore a possible BusyException here. The check
                        // below waits for the next poll.
                        continue;
                    }

                    for (final Iterator<ModuleData> iter = activeModules.iterator(); iter.hasNext();) {
                        final ModuleData moduleData = iter.next();
                        // The same ModuleData objects are checked after each reload; a module
                        // leaves the wait list once its status is nonzero, and the loop ends when
                        // the list is empty.
                        if (moduleData.getStatus() != 0) {
                            iter.remove();
                        }
                    }
                }
                reset = true;
            } catch (ConfigException ce) {
                LOG.log(System.Logger.Level.WARNING, "", ce);
            } catch (BusyException be) {
                // A BusyException from enabling the update mode or from a reset is reported with
                // the busy dialog instead of being logged.
                BusyDialog.showDialog();
            } catch (InterruptedException ie) {
                LOG.log(System.Logger.Level.WARNING, "", ie);
            }
        } finally {
            // Sequential update mode is switched back off only when the status entry exists,
            // because that entry is created before the mode is turned on.
            if (provider != null) {
                model.setSequentialUpdateModeEnabled(false);
                lm.removeLookupItem(provider);
            }
        }

        return reset;
    }

}
