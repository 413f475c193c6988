/*
 * Lets the user turn on the locate indication of a port or extender for a chosen number of
 * seconds. Both public locate methods ask for the duration, turn a 0-based port object ID into a
 * pair of 1-based levels in groups of eight, and pass them to the private locate. That method
 * switches the indication on through the read-write model from Utilities.getExternalRWModel and
 * schedules switching it off again. A temporary status bar item reports the outcome, and on
 * failure the user may start over from the duration dialog.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class provides an easy way to call locate functionality.
 *
 */
public final class LocateExtenderProvider {

    private static final System.Logger LOG = System.getLogger(LocateExtenderProvider.class.getName());

    /**
     * These are the range and preset of the duration dialog; the chosen value is used as seconds
     * when the switch-off is scheduled.
     */
    private static final int LOCATE_EXTENDER_MIN_VALUE = 1;
    private static final int LOCATE_EXTENDER_MAX_VALUE = 999;
    private static final int LOCATE_EXTENDER_INITIAL_VALUE = 20;

    public static enum LocateResult {

        /**
         * The locate function was not executed.
         */
        NOT_EXECUTED,
        /**
         * The locate function was executed without any error.
         */
        SUCCESSFUL,
        /**
         * The locate function was executed with an error.
         */
        FAILED
    }

    /**
     * The class has only static methods, so no instances are made.
     */
    private LocateExtenderProvider() {
    }

    /**
     * Locates the port given by portData on its own, with no extender involved; the port number
     * shown to the user is the object ID plus one.
     */
    public static LocateResult locate(LookupModifiable lm, PortData portData) {
        LocateResult result = LocateResult.NOT_EXECUTED;

        // ---- ask for locate duration
        int state = OptionPane.showOptionDialog(
                WindowManager.getInstance().getMainFrame(),
                Bundle.LocateExtenderProvider_matx_locate_message1(),
                Bundle.LocateExtenderProvider_matx_locate_title(),
                LOCATE_EXTENDER_MIN_VALUE,
                LOCATE_EXTENDER_MAX_VALUE,
                LOCATE_EXTENDER_INITIAL_VALUE);
        // -1 is taken as no duration chosen, so nothing is located and NOT_EXECUTED is returned
        // without any status message.
        if (state == -1) {
            return result;
        }

        final int locateDuration = state;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        int level1;
        int level2;
        int port;
        // Object IDs count from 0 in groups of eight; for example ID 13 gives port 14, level1 13 /
        // 8 + 1 = 2 and level2 13 % 8 + 1 = 6.
        port = portData.getOId() + 1;
        level1 = portData.getOId() / 8 + 1;
        level2 = portData.getOId() % 8 + 1;

        result = locate(model, level1, level2, locateDuration);
        if (result == LocateResult.SUCCESSFUL) {
            lm.addLookupItem(StatusBar.createTemporary(Bundle.LocateExtenderProvider_matx_locate_successful(port), lm));
        } else {
            lm.addLookupItem(StatusBar.createTemporary(Bundle.LocateExtenderProvider_matx_locate_failed(port), lm));

            // ---- ask for failed locate
            state = OptionPane.showConfirmDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.LocateExtenderProvider_matx_locate_message2(),
                    Bundle.LocateExtenderProvider_matx_locate_failed_title(),
                    OptionPane.YES_NO_OPTION);
            // Yes runs the whole flow again as a nested call, duration dialog included; this call
            // still returns its own first result.
            if (state == OptionPane.YES_OPTION) {
                locate(lm, portData);
            }
        }

        return result;
    }

    /**
     * Locates an extender. With portData it locates only that port; otherwise it locates the
     * extender's own port from Utilities and, when one is set, its second port from getRdPort. The
     * returned value reflects only the first locate, while the second one affects only the status
     * message.
     */
    public static LocateResult locate(LookupModifiable lm, ExtenderData extenderData, PortData portData) {
        LocateResult result = LocateResult.NOT_EXECUTED;

        // ---- ask for locate duration
        int state = OptionPane.showOptionDialog(
                WindowManager.getInstance().getMainFrame(),
                Bundle.LocateExtenderProvider_ext_locate_message1(),
                Bundle.LocateExtenderProvider_ext_locate_title(),
                LOCATE_EXTENDER_MIN_VALUE,
                LOCATE_EXTENDER_MAX_VALUE,
                LOCATE_EXTENDER_INITIAL_VALUE);
        if (state == -1) {
            return result;
        }
        
        final int locateDuration = state;
        
        LocateResult result2 = LocateResult.NOT_EXECUTED;

        // A null extenderData skips everything and returns NOT_EXECUTED silently. For a
        // transparent fixed port no locate runs, so both results stay NOT_EXECUTED and the failure
        // message and retry question are shown.
        if (null != extenderData) {
            if (!extenderData.isStatusTransparentFixPort()) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                // These levels are only used when portData is null, because a given port overrides
                // them.
                int level1 = Utilities.getLevel1(model, extenderData);
                int level2 = Utilities.getLevel2(model, extenderData);

                if (portData != null) {
                    final int port = portData.getOId();
                    // The object ID is 0-based here; for example 9 gives level1 2 and level2 2.
                    level1 = port / 8 + 1;
                    level2 = port % 8 + 1;
                    result = locate(model, level1, level2, locateDuration);
                    // No second port is located in this branch, so result2 is set to SUCCESSFUL
                    // and the status message depends on result alone.
                    result2 = LocateResult.SUCCESSFUL;
                } else {
                    result = locate(model, level1, level2, locateDuration);

                    // getRdPort is 1-based, with 0 meaning none, hence the minus one; for example
                    // 17 becomes 16, giving level1 3 and level2 1.
                    if (extenderData.getRdPort() > 0) {
                        final int rdPort = extenderData.getRdPort() - 1;
                        level1 = rdPort / 8 + 1;
                        level2 = rdPort % 8 + 1;

                        result2 = locate(model, level1, level2, locateDuration);
                    } else {
                        result2 = LocateResult.SUCCESSFUL;
                    }
                }
            }

            if (result == LocateResult.SUCCESSFUL && result2 == LocateResult.SUCCESSFUL) {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.LocateExtenderProvider_ext_locate_successful(extenderData.getName()), lm));
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.LocateExtenderProvider_ext_locate_failed(extenderData.getName()), lm));

                // ---- ask for failed locate
                state = OptionPane.showConfirmDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.LocateExtenderProvider_ext_locate_message2(),
                        Bundle.LocateExtenderProvider_ext_locate_failed_title(),
                        OptionPane.YES_NO_OPTION);
                if (state == OptionPane.YES_OPTION) {
                    locate(lm, extenderData, portData);
                }
            }
        }
        return result;
    }

    /**
     * Makes at most three attempts and stops at the first one that sets the locate flag. A null
     * model from Utilities leaves the result unchanged and only uses up an attempt, so three null
     * models return NOT_EXECUTED. An exception on the last attempt returns FAILED.
     */
    private static LocateResult locate(final TeraSwitchDataModel model, final int level1, final int level2, final int locateDuration) {
        LocateResult result = LocateResult.NOT_EXECUTED;

        int count = 0;
        do {
            count++;
            try {
                TeraSwitchDataModel externalModel = Utilities.getExternalRWModel(model, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);

                if (externalModel != null) {
                    externalModel.setLocate(level1, level2, true);
                    
                    // Runs after locateDuration seconds to switch the indication off again; its
                    // errors are only logged, because the caller has already been told that the
                    // locate succeeded.
                    Runnable task = () -> {
                        try {
                            externalModel.setLocate(level1, level2, false);
                        } catch (ConfigException | BusyException ex1) {
                            LOG.log(System.Logger.Level.ERROR, "", ex1);
                        }
                    };
                    
                    // Each attempt gets its own single-thread scheduler. shutdown() stops it from
                    // taking new tasks, but by the default policy of ScheduledThreadPoolExecutor
                    // the switch-off that is already scheduled still runs before the thread ends.
                    ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
                    ses.schedule(task, locateDuration, TimeUnit.SECONDS);
                    ses.shutdown();
                    
                    result = LocateResult.SUCCESSFUL;
                }
            } catch (ConfigException | BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
                result = LocateResult.FAILED;
            }
        } while (result != LocateResult.SUCCESSFUL && count < 3);

        return result;
    }

}
