/*
 * Declares the presets toolbar action with its command ID, title and small icon, and keeps the
 * lookup passed in as lm.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;

public class PresetsAction extends AbstractConvenienceAction {

    public static final String ID = "action.presets";
    private final LookupModifiable lm;

    public PresetsAction(LookupModifiable lm) {
        super(Bundle.PresetsAction_title());
        this.lm = lm;

        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/presets.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
