/*
 * Defines a base for wizard actions that belong to a definition assignment panel and act on one
 * referenced data object. The action counts as enabled only when the panel is enabled and not
 * force-disabled, the reference holds an object, and that object has no changes at the
 * AbstractData.THRESHOLD_LOCAL_CHANGES level. Calling getWizardIterator throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package de.welberen.draco.tera.common.wizard;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.Serializable;

public abstract class AbstractDefinitionWizardAction<T extends DataObject & CommitRollback & Serializable> extends AbstractWizardAction {

    private final AbstractDefinitionAssignment parent;
    private final ObjectReference<T> objectReference;

    public AbstractDefinitionWizardAction(final AbstractDefinitionAssignment parent, final String name, final ObjectReference<T> objectReference) {
        super(name);
        this.parent = parent;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {
        // The null check comes first, so the short-circuiting && stops before isChanged is called
        // on an empty reference.
        return parent.isEnabled() && !parent.isForceDisabled() && null != objectReference.getObject() && !objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES);
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
