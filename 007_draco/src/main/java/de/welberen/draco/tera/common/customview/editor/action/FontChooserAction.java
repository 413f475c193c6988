/*
 * Edits a group's text font and foreground color through a modal font chooser dialog. Each
 * invocation builds a new chooser without the font-names panel. It converts the group's stored
 * text attributes into a Swing attribute set to preload the chooser. On OK it writes the chooser's
 * color and attributes back to the group and fires a property change for listeners.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.panel.FontChooser;
import de.welberen.draco.tera.common.customview.Group;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;

import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontChooserAction extends AbstractConvenienceAction {

    public static final String PROPERTY_FOREGROUND = "FontChooserAction.settings";
    public static final String ID = "action.fontrChooserAction";
    private final Group group;
    /**
     * A new chooser is assigned on every run, so no chooser state carries over between
     * invocations; the field holds only the most recent one.
     */
    private FontChooser fontChooser;

    public FontChooserAction(final Group group) {
        super(Bundle.FontChooserAction_title());
        this.group = group;
        setActionCommand(ID);
        setShortDescription(Bundle.AddScreenAction_title());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final EditorMainFrame parent = group.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);

                fontChooser = new FontChooser(parent);

                fontChooser.removeFontNamesPanel();

                // Font.getFont builds a Font from the group's attribute map. Its family, size,
                // bold, italic and underline are then copied into StyleConstants form, which the
                // chooser accepts.
                final Font font = Font.getFont(group.getGroupData().getTextAttributes());

                final SimpleAttributeSet attributes = new SimpleAttributeSet();
                StyleConstants.setFontFamily(attributes, font.getFamily());
                StyleConstants.setFontSize(attributes, font.getSize());
                StyleConstants.setBold(attributes, font.isBold());
                StyleConstants.setItalic(attributes, font.isItalic());
                // Underline counts as set whenever the UNDERLINE key is present in the map,
                // whatever value it maps to.
                StyleConstants.setUnderline(attributes, font.getAttributes().containsKey(TextAttribute.UNDERLINE));
                // The foreground color is stored in the group data apart from the text attributes,
                // so it is added to the set here by hand.
                StyleConstants.setForeground(attributes, group.getGroupData().getForeground());

                fontChooser.setAttributes(attributes);

                final BaseDialog dlg = BaseDialog.create(parent, Bundle.FontChooserAction_dialog_title(),
                                                         Dialog.ModalityType.DOCUMENT_MODAL, fontChooser, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                dlg.setVisible(true);
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    // Color and attributes are written back as two separate values, matching how
                    // they were read above.
                    group.getGroupData().setForeground(fontChooser.getColor());
                    group.getGroupData().setTextAttributes(fontChooser.getAttributes());
                    // Firing with false then true guarantees the event reaches listeners, because
                    // the two values differ.
                    group.getPropertyChangeSupport().firePropertyChange(PROPERTY_FOREGROUND, false, true); 
                }
            }
        });
    }
}
