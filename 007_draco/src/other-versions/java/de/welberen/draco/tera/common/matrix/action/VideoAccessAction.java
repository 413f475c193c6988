/*
 * Gives one fixed console and CPU pair a Swing action that switches the console to video access on
 * that CPU. The pair and the lookup holder are fixed at construction. On each firing the switch
 * model is taken from the lookup, a temporary status bar message naming both devices is placed
 * into that lookup, and the request goes to ExtendedSwitchUtility.videoAccess.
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

public class VideoAccessAction extends AbstractAction {

    private final static String ID = "FullAccessAction.name";

    public VideoAccessAction(final LookupModifiable lm, final ConsoleData consoleData, final CpuData cpuData) {
        super(Bundle.VideoAccessAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.consoleData = consoleData;
        this.cpuData = cpuData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Returns without switching when the model, the console or the CPU is missing.
        if (model == null || consoleData == null || cpuData == null) {
            return;
        }
        // Unlike the other two switch actions, the message uses the plain console and CPU names
        // instead of the Utils labels, so the model is not needed to build it.
        final String msg = Bundle.VideoAccessAction_switch(consoleData.getName(), cpuData.getName());
        StatusBar.ComponentProvider swx = StatusBar.createTemporary(msg, lm);
        lm.addLookupItem(swx);
        // Access.FULL is passed here as well; the video-only behaviour is selected by calling
        // videoAccess.
        ExtendedSwitchUtility.videoAccess(model, consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL), true);
    }
    private final LookupModifiable lm;
    private final ConsoleData consoleData;
    private final CpuData cpuData;
}
