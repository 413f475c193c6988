/*
 * Adds a new Image, built from the shared lookup, to the editor tab that is currently selected in
 * the switch-preview editor frame.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.common.view.control.editor.misc.Image;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;
import de.welberen.draco.tera.switchpreview.editor.SPEditorTabPanel;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;

public class AddImageAction extends AbstractConvenienceAction {

    /**
     * Used as the action command, so handlers can tell this action apart from the others.
     */
    public static final String ID = "action.addimage";

    private final LookupModifiable lm;

    public AddImageAction(final LookupModifiable lm) {
        super(Bundle.AddImageAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/image-add.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/28x28/image-add.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The frame is found through the shared lookup, so it must have been registered there
        // before this action fires.
        final SPEditorMainFrame editorMainPanel = lm.getLookup().lookup(SPEditorMainFrame.class);
        final SPEditorTabPanel editorTabPanel = editorMainPanel.getSelectedComponent();
        // When no tab is selected, the action does nothing and no Image is built.
        if (editorTabPanel != null) {
            final Image image = new Image.Builder(lm).build();
            editorTabPanel.addImage(image);
        }
    }
}
