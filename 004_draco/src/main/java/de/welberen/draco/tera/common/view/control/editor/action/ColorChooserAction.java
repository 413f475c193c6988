/*
 * Lets the user pick a new background colour for a draw object in a document-modal dialog, then
 * announces the change through the object's property change support. All instances share one
 * static JColorChooser. Each constructor strips it down to its first chooser panel and an empty
 * preview. actionPerformed loads it with the current background before showing it, so the dialog
 * starts from the object's own colour and not from whatever another instance left there.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.feature.BackgroundColorFeature;
import de.welberen.draco.common.feature.LookupModifiableFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ColorChooserAction<T extends BackgroundColorFeature & DrawObject & LookupModifiableFeature > extends AbstractConvenienceAction {

    public static final String PROPERTY_BACKGROUND = "ColorChooserAction.settings";
    public static final String ID = "action.colorChooserAction";
    private final T drawObject;
    private final static JColorChooser COLORCHOSSER = new JColorChooser();

    public ColorChooserAction(final T drawObject) {
        super(Bundle.ColorChooserAction_title());
        this.drawObject = drawObject;
        setActionCommand(ID);
        setShortDescription(Bundle.ColorChooserAction_title());
        COLORCHOSSER.setPreviewPanel(new JPanel());
        // Removes the second panel again and again until one is left. With three panels, for
        // example, the loop runs twice, and a later constructor finds nothing to remove.
        while (COLORCHOSSER.getChooserPanels().length > 1) {
            COLORCHOSSER.removeChooserPanel(COLORCHOSSER.getChooserPanels()[1]);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            EditorMainFrame parent = drawObject.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
            COLORCHOSSER.setColor(drawObject.getBackground());
            final BaseDialog dlg = BaseDialog.create(parent, Bundle.ColorChooserAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, COLORCHOSSER, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            dlg.setDefaultButton(BaseDialog.Option.OK);
            dlg.setResizable(false);
            dlg.pack();
            dlg.setVisible(true);
            // setVisible returns only after the modal dialog closes, so getOption already holds
            // the button the user pressed.
            if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                drawObject.setBackground(COLORCHOSSER.getColor());
                // The old and new values differ, so PropertyChangeSupport delivers this event. The
                // event carries no colour, so a listener has to read the new one from the draw
                // object.
                drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_BACKGROUND, false, true);
            }
        });
    }
}
