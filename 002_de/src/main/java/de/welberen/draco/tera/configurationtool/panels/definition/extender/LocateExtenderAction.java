/*
 * Locates the extender that the object reference currently holds by passing it to
 * LocateExtenderProvider. isEnabled needs a SwitchDataModel in the lookup, an enabled parent that
 * is not force-disabled, online config mode, and an extender that is online, not a transparent fix
 * port and status supported. actionPerformed checks again for null and for a fix port, because the
 * referenced object can change after the enable check.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.provider.LocateExtenderProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public class LocateExtenderAction extends AbstractConvenienceAction {

    private final AbstractDefinitionAssignment parent;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public LocateExtenderAction(AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        // The label comes from the ExtenderCopyFromWizardAction bundle.
        super(NbBundle.getMessage(ExtenderCopyFromWizardAction.class, "LocateExtenderAction.text"));
        this.parent = parent;
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final ExtenderData extenderData = objectReference.getObject();

        if (model != null) {
            // A null extender makes this false before any status flag is read.
            boolean isSupportByExtender = null != extenderData && extenderData.isStatusOnline() && !extenderData.isStatusTransparentFixPort() && extenderData.isStatusStatusSupported();

            return parent.isEnabled() && !parent.isForceDisabled() && isSupportByExtender && model.isOnlineConfigModeEnabled();
        }
        // Without a SwitchDataModel in the lookup the action is always disabled.
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        final ExtenderData extenderData = objectReference.getObject();
        if ( null != extenderData && !extenderData.isStatusTransparentFixPort() ) {
            // The extender is passed with null as the third argument.
            LocateExtenderProvider.locate(lm, extenderData, null);
        }
    }

}
