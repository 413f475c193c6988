/*
 * Swing action that puts a console into private mode on a CPU. It reads the switch data model from
 * the lookup and adds a temporary status message naming console and CPU to the lookup. It then
 * hands the switch to ExtendedSwitchUtility.privateMode.
 */
package de.welberen.draco.tera.common.matrix.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.matrix.Utils;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PrivateModeAction extends AbstractAction {

    private final static String ID = "PrivateModeAction.name"; // NOI18N
    private final LookupModifiable lm;
    private final ConsoleData consoleData;
    private final CpuData cpuData;

    /**
     * The console and CPU are captured once, so the action always targets this pair.
     * ACTION_COMMAND_KEY holds the constant key, not the localized name.
     */
    public PrivateModeAction(final LookupModifiable lm, final ConsoleData console, final CpuData cpu) {
        super(Bundle.PrivateModeAction_name());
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
            // Both names go through Utils, and the CPU text is built with the switch model as well
            // as the CPU itself.
            final String message = Bundle.PrivateModeAction_switch(Utils.getConsoleText(consoleData), Utils.getCpuText(sdm, cpuData));
            final StatusBar.ComponentProvider component = StatusBar.createTemporary(message, lm);
            lm.addLookupItem(component);
            ExtendedSwitchUtility.privateMode(lm, sdm, consoleData, cpuData, true);
        }
    }
}
