/*
 * Restarts the one extender held by the object reference through Utils.restartExtender, passing
 * false as its flag. isEnabled requires an enabled parent that is not force-disabled and an
 * extender that is online and not a transparent fix port. Online config mode is checked only when
 * a SwitchDataModel is in the lookup.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.openide.util.NbBundle;

public class RestartExtenderAction extends AbstractConvenienceAction {

    private final AbstractDefinitionAssignment parent;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public RestartExtenderAction(AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(NbBundle.getMessage(ExtenderCopyFromWizardAction.class, "RestartExtenderAction.text"));
        this.parent = parent;
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {

        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final ExtenderData extenderData = objectReference.getObject();

        // Evaluated first because it decides the result both with and without a model.
        boolean enabled = parent.isEnabled() && !parent.isForceDisabled() && null != extenderData && extenderData.isStatusOnline() && !extenderData.isStatusTransparentFixPort();

        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }
        // Unlike the locate action, a missing model does not disable the action, so the parent and
        // extender checks alone decide.
        return enabled;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The single extender is wrapped in a one-element list for the restart call.
        Utils.restartExtender(lm, Arrays.asList(objectReference.getObject()), false);
    }
}
