/*
 * Toolbar action that resets the supergrid to its default configuration. It clears the master and
 * removes every subgrid in the SuperGridDataModel, then has the SuperGridViewScene save and reload
 * its configuration. Each of the two lookups is optional and its step is skipped when the object
 * is absent.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;
import de.welberen.draco.tera.supergrid.scene.SuperGridViewScene;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public class ResetConfigAction extends AbstractConvenienceAction {

    public static final String ID = "action.resetconfig";

    private final LookupModifiable lm;

    @NbBundle.Messages({
        "ResetConfigAction.title=Reset Supergrid",
        "ResetConfigAction.tooltip=Reset Supergrid to default"
    })
    public ResetConfigAction(final LookupModifiable lm) {
        super(Bundle.ResetConfigAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/reset.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/reset.png"));
        setShortDescription(Bundle.ResetConfigAction_tooltip());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final SuperGridDataModel superGridDataModel = lm.getLookup().lookup(SuperGridDataModel.class);
        if (superGridDataModel != null) {
            superGridDataModel.setSupergridMaster(null);
            superGridDataModel.removeAllSubGrids();
        }
        final SuperGridViewScene scene = lm.getLookup().lookup(SuperGridViewScene.class);
        if (scene != null) {
            // Saving runs before loading, so the cleared model is written out before the scene
            // reads its configuration back in.
            scene.saveConfiguration();
            scene.loadConfiguration();
        }
    }

}
