/*
 * Opens a settings dialog for the layout data held by the switch preview editor frame. On the
 * event thread, the panel loads its values from the frame's LayoutsData and a modal SettingsDialog
 * shows it. On OK the panel writes its values back into that same LayoutsData object. The dialog's
 * OK button is wrapped so a press only registers when the panel accepts its input.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.switchpreview.LayoutsData;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;
import de.welberen.draco.tera.switchpreview.editor.SettingsPanel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class SettingsAction extends AbstractConvenienceAction {

    public static final String ID = "action.settings";
    private final LookupModifiable lm;

    public SettingsAction(LookupModifiable lm) {
        super(Bundle.SettingsAction_title());
        this.lm = lm;

        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/service-mode.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/service-mode.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                final SettingsPanel panel = new SettingsPanel(model);
                final SPEditorMainFrame parent = lm.getLookup().lookup(SPEditorMainFrame.class);
                LayoutsData layoutsData = parent.getLayoutsData();
                // Loads from the same LayoutsData instance that save writes to below; on cancel
                // that object is left untouched.
                panel.load(layoutsData);

                final SettingsDialog dlg = new SettingsDialog(parent, Bundle.SettingsAction_dialog_title(), panel);
                // Blocks until the modal dialog closes, so getOption reflects the button used.
                dlg.setVisible(true);
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {

                    panel.save(layoutsData);
                }
            }
        });

    }

    private static final class SettingsDialog extends BaseDialog {

        public SettingsDialog(JFrame owner, String title, final SettingsPanel panel) {
            super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL, Boolean.TRUE, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            addMainComponent(panel);
            setLocationRelativeTo(owner);
            setDefaultButton(BaseDialog.Option.OK);
            // Index 0 is OK, matching the order OK, CANCEL passed to the super constructor.
            final AbstractButton btnOk = getButtons()[0];
            // only let OK through when the panel input is valid
            btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
                @Override
                public void setPressed(boolean pressed) {
                    // While verifyInput rejects the input, setPressed is swallowed, so the press
                    // never completes and the dialog stays open.
                    if (isArmed() && panel.verifyInput()) {
                        super.setPressed(pressed);
                    }
                }
            });
            pack();
            // Placed again after pack, since packing changed the dialog's size.
            setLocationRelativeTo(owner);
            setResizable(false);
        }
    }

}
