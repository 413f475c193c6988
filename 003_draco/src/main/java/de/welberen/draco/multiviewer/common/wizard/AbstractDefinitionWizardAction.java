/*
 * Base wizard action for a definition object of type T, which it reaches through an
 * ObjectReference and ties to an owning assignment panel. Whether the action can be used depends
 * on both the panel state and the state of the referenced object.
 */
package de.welberen.draco.multiviewer.common.wizard;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;

import java.io.Serializable;

public abstract class AbstractDefinitionWizardAction<T extends DataObject & CommitRollback & Serializable> extends AbstractWizardAction {

    private final AbstractDefinitionAssignment parent;
    private final ObjectReference<T> objectReference;

    public AbstractDefinitionWizardAction(AbstractDefinitionAssignment parent, String name, ObjectReference<T> objectReference) {
        super(name);
        this.parent = parent;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {
        // All four conditions must hold: the panel is enabled and not force-disabled, the
        // reference holds an object, and that object has no changes at the local-changes
        // threshold. The null check runs before isChanged, so an empty reference disables the
        // action instead of throwing.
        return parent.isEnabled() && !parent.isForceDisabled()
                && null != objectReference.getObject()
                && !objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES);
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
