/*
 * Menu action that opens a document-modal dialog with a CPU selection panel for a Cpu canvas
 * object and applies the choice on OK. The panel starts with the object's current id selected;
 * confirming writes the selection back through setDeviceId and fires a settings property change on
 * the object.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class CpuSettingsAction extends AbstractConvenienceAction {

    public static final String ID = "action.cpusettings"; // NOI18N
    public static final String PROPERTY_SETTINGS = "CpuSettingsAction.settings";
    private final Cpu cpu;

    public CpuSettingsAction(final Cpu cpu) {
        super(Bundle.CpuSettingsAction_title());

        this.cpu = cpu;

        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Does nothing without a Cpu or without a TeraConfigDataModel in the Cpu's lookup.
        if (cpu != null) {
            final TeraConfigDataModel model = cpu.getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
            if (model != null) {
                // Building and showing the dialog is queued on the event thread.
                SwingUtilities.invokeLater(() -> {
                    final CpuSettingsPanel panel = new CpuSettingsPanel(cpu.getLookupModifiable());
                    panel.setDeviceId(cpu.getDeviceId());

                    final EditorMainFrame parent = cpu.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
                    final BaseDialog dlg = BaseDialog.create(parent, Bundle.CpuSettingsAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                    dlg.setDefaultButton(BaseDialog.Option.OK);
                    dlg.setResizable(false);
                    dlg.pack();
                    // Document-modal, so setVisible blocks until the dialog closes and the chosen
                    // option can then be read.
                    dlg.setVisible(true);
                    if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                        // With no selection the id is -1, which clears the object's cpuData.
                        cpu.setDeviceId(panel.getDeviceId());
                        // Old value false and new value true differ, so listeners always receive
                        // the event.
                        cpu.getPropertyChangeSupport().firePropertyChange(PROPERTY_SETTINGS, false, true);
                    }
                    
                });
            }
        }
    }
}
