/*
 * Popup-menu action that lets the user pick a group's background colour in a document-modal dialog
 * holding a swatch-only Swing colour chooser. One chooser is built per action and reused on each
 * invocation, preloaded with the current background. Only an OK result writes the new colour back
 * to the group's data and fires a property change to listeners.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ColorChooserAction extends AbstractConvenienceAction {

    public static final String PROPERTY_FOREGROUND = "ColorChooserAction.settings";
    public static final String ID = "action.colorChooserAction";
    private final Group group;
    private final JColorChooser colorChooser;

    public ColorChooserAction(Group group) {
        super(Bundle.ColorChooserAction_title());
        colorChooser = new JColorChooser();
        this.group = group;
        setActionCommand(ID);
        setShortDescription(Bundle.ColorChooserAction_title());

        // only the first tab (swatch) should be displayed
        colorChooser.setPreviewPanel(new JPanel());
        // Each removal shrinks the panel array, so the loop keeps taking index 1 until a single
        // panel is left; the empty preview panel set above hides the default preview.
        while (colorChooser.getChooserPanels().length > 1) {
            colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[1]);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog blocks inside setVisible until it closes, after which getOption reports which
        // button ended it.
        SwingUtilities.invokeLater(() -> {
            final EditorMainFrame parent = group.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);

            colorChooser.setColor(group.getData().getBackground());

            BaseDialog dlg = BaseDialog.create(parent, Bundle.ColorChooserAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, colorChooser, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            dlg.setDefaultButton(BaseDialog.Option.OK);
            dlg.setResizable(false);
            dlg.pack();
            dlg.setVisible(true);
            if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                group.getData().setBackground(colorChooser.getColor());
                // Old and new values false and true always differ, so the event is never dropped
                // as a no-change.
                group.getPropertyChangeSupport().firePropertyChange(PROPERTY_FOREGROUND, false, true);
            }
        });
    }

}
