/*
 * Restarts the referenced extender through ExtenderRestartProvider. isEnabled requires an enabled,
 * not force-disabled parent, and an extender that exists, is online and is not a fixed port. When
 * a SwitchDataModel is in the lookup, online config mode must also be on. actionPerformed checks
 * presence and fixed port again at click time before restarting.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public class ExtenderRestartAction extends AbstractConvenienceAction {

    private final AbstractDefinitionAssignment parent;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public ExtenderRestartAction(final AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(NbBundle.getMessage(ExtenderCopyFromWizardAction.class, "ExtenderRestartAction.text"));
        this.parent = parent;
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final ExtenderData extenderData = objectReference.getObject();
        final boolean enabled = parent.isEnabled() && !parent.isForceDisabled() && (null != extenderData) && extenderData.isStatusOnline() && !extenderData.isStatusFixPort();
        // Without a SwitchDataModel in the lookup, the online config mode condition is skipped.
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        } else {
            return enabled;
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The reference is read again here because the object may have changed since isEnabled
        // ran.
        final ExtenderData extenderData = objectReference.getObject();
        if ((null != extenderData) && !extenderData.isStatusFixPort()) {
            ExtenderRestartProvider.restart(lm, extenderData, true);
        }
    }

}
