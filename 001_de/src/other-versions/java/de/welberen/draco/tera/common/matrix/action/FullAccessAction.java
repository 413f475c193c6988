/*
 * A menu action that gives a console full access to a CPU. It keeps the lookup, console and CPU
 * given at construction. When run, it fetches the current TeraSwitchDataModel from the lookup and
 * posts a temporary status-bar message by adding its provider to that lookup. It then asks
 * ExtendedSwitchUtility to perform the switch. The message is added before the switch call, so it
 * is already in the lookup even if that call throws.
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
import javax.swing.Action;

public final class FullAccessAction extends AbstractAction {

    /**
     * Action command key; equal to the bundle key of the label.
     */
    private static final String ID = "FullAccessAction.name";
    private final LookupModifiable lm;
    private final de.welberen.draco.tera.datamodel.datacontainer.ConsoleData consoleData;
    private final de.welberen.draco.tera.datamodel.datacontainer.CpuData cpuData;

    public FullAccessAction(final LookupModifiable lm, final de.welberen.draco.tera.datamodel.datacontainer.ConsoleData consoleData, final de.welberen.draco.tera.datamodel.datacontainer.CpuData cpuData) {
        super(Bundle.FullAccessAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);

        // Fields are fixed at construction, so one instance always targets the same console and
        // CPU.
        this.lm = lm;
        this.consoleData = consoleData;
        this.cpuData = cpuData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The model is looked up at run time, not at construction, so the action uses whichever
        // model the lookup holds when invoked.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return;
        }
        // Any missing piece ends the action silently, before a message is posted.
        if (consoleData == null) {
            return;
        }
        if (cpuData == null) {
            return;
        }
        final String message = Bundle.FullAccessAction_switch(Utils.getConsoleText(consoleData), Utils.getCpuText(model, cpuData));
        final StatusBar.ComponentProvider provider = StatusBar.createTemporary(message, lm);
        lm.addLookupItem(provider);

        // The CPU is wrapped with FULL access; the trailing true is passed to
        // ExtendedSwitchUtility unchanged.
        ExtendedSwitchUtility.fullAccess(lm, model, consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL), true);
    }
}
