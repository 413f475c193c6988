/*
 * Toolbar action that switches the supergrid editor on and off. It flips the edit mode on the
 * JPanelSuperGridView found in the lookup. refresh then reads the mode back from the
 * SuperGridViewScene to relabel the action, and saves the scene configuration whenever editing has
 * just been switched off.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.supergrid.JPanelSuperGridView;
import de.welberen.draco.tera.supergrid.scene.SuperGridViewScene;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public class EditModeAction extends AbstractConvenienceAction {

    public static final String ID = "action.editsupergrid";

    private final LookupModifiable lm;

    @NbBundle.Messages({
        "EditModeAction.title=Start Editor",
        "EditModeAction.closeeditor=Stop Editor",
        "EditModeAction.tooltip=Edit Supergrid"
    })
    public EditModeAction(final LookupModifiable lm) {
        super(Bundle.EditModeAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/tera/supergrid/resources/defaultui/28x28/edit.png", 
                "de/welberen/draco/tera/supergrid/resources/darkui/24x24/edit.png"));
        setShortDescription(Bundle.EditModeAction_tooltip());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JPanelSuperGridView view = lm.getLookup().lookup(JPanelSuperGridView.class);
        if (view != null) {
            // The mode is toggled relative to its current value, so repeated clicks alternate
            // between start and stop.
            view.setEditModeEnabled(!view.isEditModeEnabled());
        }
        refresh();
    }

    private void refresh() {
        // refresh runs even when no view was found and requires a SuperGridViewScene in the
        // lookup; the scene's mode, not the view's, decides the label and whether to save.
        final SuperGridViewScene scene = lm.getLookup().lookup(SuperGridViewScene.class);
        setName(scene.isEditModeEnabled() ? Bundle.EditModeAction_closeeditor() : Bundle.EditModeAction_title());
        if (!scene.isEditModeEnabled()) {
            scene.saveConfiguration();
        }
    }

}
