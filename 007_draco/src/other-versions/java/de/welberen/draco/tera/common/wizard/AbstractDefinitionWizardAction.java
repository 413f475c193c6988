/*
 * Wizard action tied to a definition-assignment panel and an object reference. It is enabled only
 * while the panel is enabled and not force-disabled, and the referenced object exists and
 * isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES) is false for it.
 */
package de.welberen.draco.tera.common.wizard;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.Serializable;

public abstract class AbstractDefinitionWizardAction<T extends DataObject & CommitRollback & Serializable> extends AbstractWizardAction {

    private AbstractDefinitionAssignment parent;
    private ObjectReference<T> objectReference;

    public AbstractDefinitionWizardAction(final AbstractDefinitionAssignment parent, final String name, final ObjectReference<T> objectReference) {
        super(name);
        this.parent = parent;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {
        // The && chain evaluates left to right, so the null check on getObject runs before
        // isChanged; an empty reference disables the action instead of failing.
        return parent.isEnabled() && !parent.isForceDisabled() && null != objectReference.getObject() && !objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES);
    }


    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
