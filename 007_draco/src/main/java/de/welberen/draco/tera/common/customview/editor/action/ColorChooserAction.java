/*
 * Edits a group's background color through a modal dialog that wraps one reused color chooser. The
 * constructor cuts the chooser down to an empty preview and its first selection panel. Each
 * invocation preloads the group's current background. On OK it writes the chosen color back to the
 * group data and fires a property change, so listeners on the group can react.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.tera.common.customview.Group;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ColorChooserAction extends AbstractConvenienceAction {

    public static final String PROPERTY_FOREGROUND = "ColorChooserAction.settings";
    public static final String ID = "action.colorChooserAction";
    private final Group group;
    /**
     * Created once per action and reused on every invocation, so the panel trimming done in the
     * constructor persists. Its color is reset from the group each time the dialog opens.
     */
    private final JColorChooser colorChooser = new JColorChooser();

    public ColorChooserAction(final Group group) {
        super(Bundle.ColorChooserAction_title());
        this.group = group;
        setActionCommand(ID);
        setShortDescription(Bundle.AddScreenAction_title());

        // An empty JPanel takes the place of the default preview area.
        colorChooser.setPreviewPanel(new JPanel());

        // keep only the first chooser panel
        while (colorChooser.getChooserPanels().length > 1) {
            colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[1]);
        }

    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final EditorMainFrame parent = group.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);

                // Seeding the chooser with the current background means that pressing OK without
                // changes writes the same color back.
                colorChooser.setColor(group.getGroupData().getBackground());

                final BaseDialog dlg = BaseDialog.create(parent, Bundle.ScreenSettingsAction_title(),
                        Dialog.ModalityType.DOCUMENT_MODAL, colorChooser, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                dlg.setVisible(true);
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    group.getGroupData().setBackground(colorChooser.getColor());
                    // Old value false and new value true always differ, so PropertyChangeSupport
                    // delivers the event; it drops events whose old and new values are equal and
                    // non-null.
                    group.getPropertyChangeSupport().firePropertyChange(PROPERTY_FOREGROUND, false, true);
                }
            }
        });
    }
}
