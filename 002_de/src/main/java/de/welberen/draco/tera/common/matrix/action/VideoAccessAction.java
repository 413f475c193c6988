/*
 * Swing action that gives a console video access to a CPU. It takes the switch model from the
 * lookup and adds a temporary status message with both names to the lookup. It then calls
 * ExtendedSwitchUtility.videoAccess for the pair.
 */
package de.welberen.draco.tera.common.matrix.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class VideoAccessAction extends AbstractAction {

    private static final String ID = "FullAccessAction.name"; // NOI18N
    private final LookupModifiable lm;
    private final ConsoleData consoleData;
    private final CpuData cpuData;

    /**
     * The console and CPU are fixed for the action's lifetime, and the constant ID is stored as
     * its command key.
     */
    public VideoAccessAction(final LookupModifiable lm, final ConsoleData console, final CpuData cpu) {
        super(Bundle.VideoAccessAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        consoleData = console;
        cpuData = cpu;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final TeraSwitchDataModel sdm = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Does nothing unless the switch model is in the lookup and both endpoints were given.
        if (sdm != null && consoleData != null && cpuData != null) {
            // The message uses the plain getName() values of the console and CPU, not the Utils
            // text used by the other switch actions.
            final String message = Bundle.VideoAccessAction_switch(consoleData.getName(), cpuData.getName());
            final StatusBar.ComponentProvider component = StatusBar.createTemporary(message, lm);
            lm.addLookupItem(component);
            ExtendedSwitchUtility.videoAccess(lm, sdm, consoleData, cpuData, true);
        }
    }
}
