/*
 * Lets the user pick which CPUs belong to the selected layout tab. A dialog is opened with the
 * tab's current CPUs already assigned, and the tab's list is replaced only when the user confirms
 * with OK.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.switchpreview.editor.CpuAssignmentPanel;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;
import de.welberen.draco.tera.switchpreview.editor.SPEditorTabPanel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class AddRemoveCpuAction extends AbstractConvenienceAction {

    /**
     * Used as the action command, so handlers can tell this action apart from the others.
     */
    public static final String ID = "action.addremovecpu";

    private final LookupModifiable lm;

    public AddRemoveCpuAction(final LookupModifiable lm) {
        super(Bundle.AddRemoveCpuAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/cpu1.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/28x28/cpu1.png", false));
        setShortDescription(Bundle.AddRemoveCpuAction_title());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The config model is read once on the calling thread, and the deferred task then captures
        // it.
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The dialog work is deferred to a later event on the Swing event thread rather than run
        // inside the current action event.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final SPEditorMainFrame editorMainPanel = lm.getLookup().lookup(SPEditorMainFrame.class);
                final SPEditorTabPanel editorTabPanel = editorMainPanel.getSelectedComponent();
                // With no selected tab there is nothing to assign CPUs to, so no dialog is shown.
                if (editorTabPanel == null) {
                    return;
                }

                final CpuAssignmentPanel assignmentPanel = new CpuAssignmentPanel(model);
                // Pre-filling with the tab's current CPUs means the dialog edits the existing
                // selection rather than starting empty.
                assignmentPanel.setAssigned(editorTabPanel.getCpuDatas());

                final BaseDialog dlg = BaseDialog.create(editorMainPanel, Bundle.AddRemoveCpuAction_dialog_title(), Dialog.ModalityType.DOCUMENT_MODAL, assignmentPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                // DOCUMENT_MODAL makes setVisible block until the dialog closes, so getOption
                // below already holds the user's choice.
                dlg.setVisible(true);

                // Cancel, or closing the window, leaves the tab's CPU list untouched.
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    editorTabPanel.setCpuDatas(assignmentPanel.getAssignedObjects());
                }
            }
        });
    }
}
