/*
 * Popup-menu action that edits a group's title font and text colour through a FontChooser whose
 * font-name panel is removed. On each invocation a fresh chooser is built and seeded with a style
 * set translated from the group's stored text attributes and foreground. The chooser is then shown
 * document-modally. On OK its colour and attributes are written back to the group's data and a
 * property change is fired.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.panel.FontChooser;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;

import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontChooserAction extends AbstractConvenienceAction {

    public static final String PROPERTY_FONT = "FontChooserAction.settings";
    public static final String ID = "action.fontChooserAction";
    private final Group group;
    /**
     * Replaced on every invocation, so it only holds the chooser from the most recent dialog.
     */
    private FontChooser fontChooser;

    public FontChooserAction(Group group) {
        super(Bundle.FontChooserAction_title());
        this.group = group;
        setActionCommand(ID);
        setShortDescription(Bundle.FontChooserAction_title());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            final EditorMainFrame parent = group.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
            fontChooser = new FontChooser(parent);
            fontChooser.removeFontNamesPanel();
            // Font.getFont builds a font from the stored attribute map; its family, size, bold and
            // italic flags are copied into a Swing style set, the form the chooser takes.
            final Font font = Font.getFont(group.getData().getTextAttributes());
            final SimpleAttributeSet a = new SimpleAttributeSet();
            StyleConstants.setFontFamily(a, font.getFamily());
            StyleConstants.setFontSize(a, font.getSize());
            StyleConstants.setBold(a, font.isBold());
            StyleConstants.setItalic(a, font.isItalic());
            // Underline counts as on whenever the map contains the UNDERLINE key, whatever value
            // it maps to.
            StyleConstants.setUnderline(a, font.getAttributes().containsKey(TextAttribute.UNDERLINE));
            StyleConstants.setForeground(a, group.getData().getForeground());
            fontChooser.setAttributes(a);

            BaseDialog dlg = BaseDialog.create(parent, Bundle.FontChooserAction_dialog_title(), Dialog.ModalityType.DOCUMENT_MODAL, fontChooser, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            dlg.setDefaultButton(BaseDialog.Option.OK);
            dlg.setResizable(false);
            dlg.pack();
            dlg.setVisible(true);
            if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                group.getData().setForeground(fontChooser.getColor());
                group.getData().setTextAttributes(fontChooser.getAttributes());
                // False and true always differ, so listeners are notified every time OK is
                // pressed, even if nothing was changed.
                group.getPropertyChangeSupport().firePropertyChange(PROPERTY_FONT, false, true);
            }
        });
    }

}
