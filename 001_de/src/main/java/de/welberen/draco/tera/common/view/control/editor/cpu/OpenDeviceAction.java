/*
 * Action, offered to admins outside editor mode, that opens the definition panel for the CPU
 * resolved by a Cpu canvas object.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenDeviceAction extends AbstractAction {

    private final Cpu cpu;

    public OpenDeviceAction(final Cpu cpu) {
        super(Bundle.OpenDeviceAction_name());
        this.cpu = cpu;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Checks cpuData again, since setDeviceId can clear it between enabling and invocation.
        if (cpu != null && cpu.getCpuData() != null) {
            ObjectToPanelProvider.showPanel("DEFINITION_CPU", cpu.getCpuData());
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only while the Cpu has a resolved CpuData.
        return cpu != null && cpu.getCpuData() != null;
    }

}
