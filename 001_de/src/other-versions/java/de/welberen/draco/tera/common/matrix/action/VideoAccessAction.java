/*
 * A menu action that switches a console to video access on a CPU. It reads the TeraSwitchDataModel
 * from the lookup when run and returns without effect if the model, console or CPU is absent. It
 * then adds a temporary status-bar provider to the lookup and calls
 * ExtendedSwitchUtility.videoAccess. Unlike the full-access and private-mode actions, the message
 * uses the plain getName() values of the console and CPU, not Utils display texts.
 */
package de.welberen.draco.tera.common.matrix.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class VideoAccessAction extends AbstractAction {

    private static final String ID = "FullAccessAction.name";
    private final LookupModifiable lm;
    private final de.welberen.draco.tera.datamodel.datacontainer.ConsoleData consoleData;
    private final de.welberen.draco.tera.datamodel.datacontainer.CpuData cpuData;

    public VideoAccessAction(final LookupModifiable lm, final de.welberen.draco.tera.datamodel.datacontainer.ConsoleData consoleData, final de.welberen.draco.tera.datamodel.datacontainer.CpuData cpuData) {
        super(Bundle.VideoAccessAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);
        
        // Fields are set once here, so every invocation of this instance targets the same console
        // and CPU.
        this.lm = lm;
        this.consoleData = consoleData;
        this.cpuData = cpuData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        // A null model, console or CPU makes the action a no-op: no message is shown and nothing
        // is switched.
        if (model == null || consoleData == null) {
            return;
        }
        if (cpuData == null) {
            return;
        }
        
        // The names are passed directly; MessageFormat prints a null name as the text null.
        final String message = Bundle.VideoAccessAction_switch(consoleData.getName(), cpuData.getName());
        final StatusBar.ComponentProvider provider = StatusBar.createTemporary(message, lm);
        lm.addLookupItem(provider);
        
        // Wrapped with FULL access like the other actions; true is forwarded unchanged.
        ExtendedSwitchUtility.videoAccess(lm, model, consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL), true);
    }

}
