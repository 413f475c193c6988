/*
 * Each invocation builds a new Validator from the lookup and calls validate. This is the variant
 * other than the validateWithoutGUI used by the save actions, and no result is read here.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.switchpreview.editor.Validator;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;

public class ValidateAction extends AbstractConvenienceAction {

    public static final String ID = "action.validate";
    private final LookupModifiable lm;

    public ValidateAction(LookupModifiable lm) {
        super(Bundle.ValidateAction_title());
        this.lm = lm;

        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/system-check.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/system-check.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new instance each time, so no validation state carries over between runs.
        Validator validator = new Validator(lm);
        validator.validate();
    }

}
