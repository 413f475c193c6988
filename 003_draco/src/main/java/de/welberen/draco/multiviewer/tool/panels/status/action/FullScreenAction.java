/*
 * Asks the switch model to show one input full screen on one output, as offered by the switching
 * pop-up. actionPerformed looks up the model, posts a temporary status message, then hands the
 * device calls to the MultiviewerRequestProcessor. The posted task sends the full-screen command
 * and reloads configuration and device status. A ConfigException or BusyException produces a
 * warning log entry and a failure message in the status bar.
 */
package de.welberen.draco.multiviewer.tool.panels.status.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class FullScreenAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(FullScreenAction.class.getName());
    private static final String ID = "FullScreenAction.name";
    /**
     * The lookup is both the source of the switch model and the target for status-bar items.
     */
    private final LookupModifiable lm;
    private final InputData inputData;
    private final OutputData outputData;

    public FullScreenAction(final LookupModifiable lm, final InputData inputData, final OutputData outputData) {
        super(Bundle.FullScreenAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.inputData = inputData;
        this.outputData = outputData;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The model is looked up at click time rather than at construction; a missing model, input
        // or output makes the click do nothing.
        final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (model == null || inputData == null || outputData == null) {
            return;
        }
        final String message = Bundle.FullScreenAction_switch(inputData.getName(), outputData.getName());
        // The status message goes out before the task is posted, so it appears whether or not the
        // command later succeeds.
        final StatusBar.ComponentProvider provider = StatusBar.createTemporary(message, lm);
        lm.addLookupItem(provider);

        MultiviewerRequestProcessor.getDefault(lm).post(() -> {
            try {
                model.sendFullScreen(inputData, outputData);
                // The reloads run only when sendFullScreen returns normally; after an exception
                // they are skipped.
                model.reloadConfigData();
                model.reloadDeviceStatus();
            } catch (ConfigException | BusyException ex) {
                // Only these two exception types are handled here.
                LOG.log(Level.WARNING, null, ex);
                String message2 = Bundle.FullScreenAction_failed(inputData.getName(), outputData.getName());
                final StatusBar.ComponentProvider provider2 = StatusBar.createTemporary(message2, lm);
                lm.addLookupItem(provider2);
            }
        });
    }
}
