/*
 * Gives one fixed console and CPU pair a Swing action that switches the console to full access on
 * that CPU. The pair and the lookup holder are captured at construction. Each time the action
 * fires, it fetches the switch model from the lookup, publishes a temporary status bar message
 * into the same lookup, and hands the switch request to ExtendedSwitchUtility.
 */
package de.welberen.draco.tera.common.matrix.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.matrix.Utils;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class FullAccessAction extends AbstractAction {

    /**
     * Stored as the action command, so the ActionEvent carries this string to tell the action
     * apart.
     */
    private final static String ID = "FullAccessAction.name";

    public FullAccessAction(final LookupModifiable lm, final ConsoleData consoleData, final CpuData cpuData) {
        super(Bundle.FullAccessAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.consoleData = consoleData;
        this.cpuData = cpuData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Looked up on every call rather than kept, so the current model is used; with no model,
        // or a null console or CPU, the action does nothing.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null || consoleData == null || cpuData == null) {
            return;
        }
        final String msg = Bundle.FullAccessAction_switch(Utils.getConsoleText(consoleData), Utils.getCpuText(model, cpuData));
        // The message is published before the switch call, so it appears whatever that call's
        // outcome.
        StatusBar.ComponentProvider swx = StatusBar.createTemporary(msg, lm);
        lm.addLookupItem(swx);
        ExtendedSwitchUtility.fullAccess(model, consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL), true);
    }
    private final LookupModifiable lm;
    private final ConsoleData consoleData;
    private final CpuData cpuData;
}
