/*
 * A menu action that puts a console into private mode on a CPU. It reads the TeraSwitchDataModel
 * from the lookup at run time and stops quietly if the model, console or CPU is missing. It then
 * posts a temporary status message through the lookup and calls ExtendedSwitchUtility.privateMode.
 * The message texts come from Utils, so they use display text computed against the model rather
 * than raw names.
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

public final class PrivateModeAction extends AbstractAction {

    /**
     * Used as the action command; it matches the bundle key of the label.
     */
    private static final String ID = "PrivateModeAction.name";
    private final LookupModifiable lm;
    private final de.welberen.draco.tera.datamodel.datacontainer.ConsoleData consoleData;
    private final de.welberen.draco.tera.datamodel.datacontainer.CpuData cpuData;
    
    public PrivateModeAction(final LookupModifiable lm, final de.welberen.draco.tera.datamodel.datacontainer.ConsoleData consoleData, final de.welberen.draco.tera.datamodel.datacontainer.CpuData cpuData) {
        super(Bundle.PrivateModeAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);

        this.lm = lm;
        this.consoleData = consoleData;
        this.cpuData = cpuData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // A null model, console or CPU turns the action into a no-op, with no status message shown.
        if (model == null || consoleData == null) {
            return;
        }
        if (cpuData == null) {
            return;
        }
        
        // Utils.getCpuText takes the model, so the CPU text is built from the model just fetched.
        final String message = Bundle.PrivateModeAction_switch(Utils.getConsoleText(consoleData), Utils.getCpuText(model, cpuData));
        final StatusBar.ComponentProvider provider = StatusBar.createTemporary(message, lm);
        lm.addLookupItem(provider);
        
        // The CPU is wrapped with access level FULL here as well, and the final true is forwarded
        // unchanged.
        ExtendedSwitchUtility.privateMode(lm, model, consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL), true);
    }
}
