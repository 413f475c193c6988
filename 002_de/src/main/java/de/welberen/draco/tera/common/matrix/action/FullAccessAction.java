/*
 * Swing action that switches a console to full access on a CPU. When triggered, it fetches the
 * switch data model from the lookup and posts a temporary status message naming both endpoints. It
 * then asks ExtendedSwitchUtility to perform the full-access switch.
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

public final class FullAccessAction extends AbstractAction {

    private final static String ID = "FullAccessAction.name"; // NOI18N
    private final LookupModifiable lm;
    private final ConsoleData consoleData;
    private final CpuData cpuData;

    /**
     * The console and CPU are fixed at construction, so one instance always switches the same
     * pair. The command key is the constant ID, not the localized name.
     */
    public FullAccessAction(final LookupModifiable lm, final ConsoleData console, final CpuData cpu) {
        super(Bundle.FullAccessAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        consoleData = console;
        cpuData = cpu;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final TeraSwitchDataModel sdm = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (sdm != null && consoleData != null && cpuData != null) {
            final String message = Bundle.FullAccessAction_switch(Utils.getConsoleText(consoleData), Utils.getCpuText(sdm, cpuData));
            final StatusBar.ComponentProvider component = StatusBar.createTemporary(message, lm);
            // The status item is registered first, so it is already in the lookup while the switch
            // call runs.
            lm.addLookupItem(component);
            ExtendedSwitchUtility.fullAccess(lm, sdm, consoleData, cpuData, true);
        }
    }
}
