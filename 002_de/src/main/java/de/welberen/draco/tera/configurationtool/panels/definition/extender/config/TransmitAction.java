/*
 * Supplies the update panel for the transmit action: a ConfigUpdatePanel for the referenced
 * extender, built without update or save buttons. Unlike ResetAction, it leaves the configuration
 * state untouched.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractTransmitAction;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class TransmitAction extends AbstractTransmitAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public TransmitAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.TransmitAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    /**
     * Returns null when the reference or its object is missing. Otherwise the panel writes the
     * extender's current configuration, unless that configuration already reports a reset status.
     */
    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            return new ConfigUpdatePanel(lm, objectReference.getObject(), false, false);
        }
        return null;
    }

}
