/*
 * Lets the user add a screen to the selected editor tab. actionPerformed takes the configuration
 * data model from the lookup. If there are no active consoles, it shows an error dialog and stops.
 * Otherwise it defers a modal settings dialog to a later event-queue turn. On OK it builds a
 * screen from the chosen device id, ratio and orientation and passes it to the selected tab.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;
import de.welberen.draco.tera.common.customview.editor.EditorTabPanel;
import de.welberen.draco.tera.common.customview.editor.Screen;
import de.welberen.draco.tera.common.customview.editor.ScreenSettingsPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class AddScreenAction extends AbstractConvenienceAction {

    public static final String ID = "action.addscreen";
    private final LookupModifiable lm;

    public AddScreenAction(final LookupModifiable lm) {
        super(Bundle.AddScreenAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/monitor_dark_16x16.png", false));
        setShortDescription(Bundle.AddScreenAction_title());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // When the lookup holds no data model, the action does nothing and shows nothing.
        if (model != null) {
            final EditorMainFrame parent = lm.getLookup().lookup(EditorMainFrame.class);
            final Collection<ConsoleData> consoles = model.getConfigDataManager().getActiveConsoles();
            // An empty active-console collection ends the action here with an error message,
            // before any settings panel or dialog is built.
            if (consoles.isEmpty()) {
                OptionPane.showMessageDialog(parent, Bundle.AddScreenAction_new_impossible_text(), Bundle.AddScreenAction_new_impossible_title(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The dialog is posted with invokeLater, so it is built and shown on the event
            // dispatch thread after the current event finishes.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    final ScreenSettingsPanel panel = new ScreenSettingsPanel(model);
                    final BaseDialog dlg = BaseDialog.create(parent, Bundle.AddScreenAction_dialog_title(),
                            Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                    dlg.setDefaultButton(BaseDialog.Option.OK);
                    dlg.setResizable(false);
                    dlg.pack();
                    // The dialog is modal, so setVisible blocks until it closes; getOption below
                    // then reads the button the user pressed.
                    dlg.setVisible(true);
                    if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                        // The frame and selected tab are looked up again after the dialog closes,
                        // so the screen goes to the tab selected at that point. If no tab is
                        // selected then, the chosen settings are discarded.
                        final EditorMainFrame editorMainPanel = lm.getLookup().lookup(EditorMainFrame.class);
                        final EditorTabPanel editorTabPanel = editorMainPanel.getSelectedComponent();
                        if (editorTabPanel != null) {
                            // The device id is required by the builder constructor, while ratio
                            // and orientation are optional builder steps, each filled from the
                            // panel's values.
                            final Screen screen = new Screen.ScreenBuilder(lm, panel.getDeviceId())
                                    .ratio(panel.getRatio())
                                    .orientation(panel.getOrientation())
                                    .build();
                            editorTabPanel.addScreen(screen);
                        }
                    }
                }
            });
        }
    }
}
