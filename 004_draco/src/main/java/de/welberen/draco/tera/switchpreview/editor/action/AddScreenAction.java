/*
 * Adds a screen to the selected layout tab after the user sets it up in a settings dialog. Nothing
 * happens without a config model, and the user gets an error instead when the model has no active
 * consoles. The dialog runs on the Swing event thread, and a new SPScreen is built from its values
 * and added only when the user presses OK.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;
import de.welberen.draco.tera.switchpreview.editor.SPEditorTabPanel;
import de.welberen.draco.tera.switchpreview.editor.SPScreen;
import de.welberen.draco.tera.switchpreview.editor.ScreenSettingsPanel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class AddScreenAction extends AbstractConvenienceAction {

    /**
     * Used as the action command, so handlers can tell this action apart from the others.
     */
    public static final String ID = "action.addscreen";

    private final LookupModifiable lm;

    public AddScreenAction(final LookupModifiable lm) {
        super(Bundle.AddScreenAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/screen.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/28x28/screen.png", false));
        setShortDescription(Bundle.AddScreenAction_title());
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Without a config model in the lookup the action does nothing at all.
        if (model != null) {
            final EditorMainFrame parent = lm.getLookup().lookup(EditorMainFrame.class);

            Collection<ConsoleData> consoles = model.getConfigDataManager().getActiveConsoles();
            // This check runs before any deferred work, so with no active consoles only the error
            // message is shown.
            if (consoles.isEmpty()) {
                OptionPane.showMessageDialog(parent, Bundle.AddScreenAction_new_impossible_text(),
                        Bundle.AddScreenAction_new_impossible_title(),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The tab lookup and dialogs are deferred to a later event on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    final SPEditorMainFrame editorMainPanel = lm.getLookup().lookup(SPEditorMainFrame.class);
                    final SPEditorTabPanel editorTabPanel = editorMainPanel.getSelectedComponent();
                    if (editorTabPanel != null) {
                        boolean hasCpuScanner = false;

                        // Scans every screen of the layout and sets hasCpuScanner if any has
                        // extender id -1.
                        for (ScreenData screenData : editorTabPanel.getLayoutData().getScreens()) {

                            if (screenData.getExtenderId() == -1) {
                                hasCpuScanner = true;
                            }
                        }
                        boolean hasScreens = editorTabPanel.getLayoutData().getScreens().size() > 0;

                        // The condition reduces to hasScreens && hasCpuScanner: a layout that
                        // already holds a screen with extender id -1 gets an information message
                        // and no new screen. An empty layout or one whose screens all have
                        // extenders falls through to the dialog.
                        if (hasScreens && (!hasScreens || hasCpuScanner)) {
                            OptionPane.showMessageDialog(parent, Bundle.AddScreenAction_dialog_message(),
                                    Bundle.AddScreenAction_dialog_title(),
                                    JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }

                        // The second argument is true only when the layout has no screens yet.
                        final ScreenSettingsPanel panel = new ScreenSettingsPanel(model, !hasScreens);
                        final BaseDialog dlg = BaseDialog.create(parent, Bundle.AddScreenAction_dialog_title(), Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                        dlg.setDefaultButton(BaseDialog.Option.OK);
                        dlg.setResizable(false);
                        dlg.pack();
                        dlg.setVisible(true);
                        // Cancel or closing the dialog adds nothing.
                        if (BaseDialog.Option.OK.equals(dlg.getOption())) {

                            // The extender id, ratio, title position and orientation all come from
                            // the dialog panel as the user left them.
                            final SPScreen screen = new SPScreen.ScreenBuilder(lm, panel.getExtenderId())
                                    .ratio(panel.getRatio())
                                    .titlePosition(panel.getTitlePosition())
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
