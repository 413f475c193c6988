/*
 * Switches the source to a single input through the switch model, following the same steps as
 * FullScreenAction without an output. actionPerformed looks up the model at click time, posts a
 * temporary status message, and hands a task to the MultiviewerRequestProcessor. The task sends
 * the switch command, then reloads configuration and device status. A ConfigException or
 * BusyException is logged as a warning and reported with a failure message in the status bar.
 */
package de.welberen.draco.multiviewer.tool.panels.status.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class SwitchSourceAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(FullScreenAction.class.getName());
    private static final String ID = "SwitchSourceAction.name";
    private final LookupModifiable lm;
    /**
     * The input to switch to; when it is null the action does nothing.
     */
    private final InputData inputData;

    public SwitchSourceAction(final LookupModifiable lm, final InputData inputData) {
        super(Bundle.SwitchSourceAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.inputData = inputData;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A missing model or input returns before any message is posted.
        final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (model == null || inputData == null) {
            return;
        }
        final String message = Bundle.SwitchSourceAction_switch(inputData.getName());
        final StatusBar.ComponentProvider provider = StatusBar.createTemporary(message, lm);
        // The temporary message announces the switch before the command runs.
        lm.addLookupItem(provider);

        MultiviewerRequestProcessor.getDefault(lm).post(() -> {
            try {
                model.sendSwitchSource(inputData);
                // The reloads follow only a successful sendSwitchSource call.
                model.reloadConfigData();
                model.reloadDeviceStatus();
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
                // The failure message names the input, and other exception types are not handled
                // here.
                String message2 = Bundle.SwitchSourceAction_failed(inputData.getName());
                final StatusBar.ComponentProvider provider2 = StatusBar.createTemporary(message2, lm);
                lm.addLookupItem(provider2);
            }
        });
    }
}
