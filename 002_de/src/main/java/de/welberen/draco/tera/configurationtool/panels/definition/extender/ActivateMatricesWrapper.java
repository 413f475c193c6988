/*
 * A single process-wide instance holds an immutable snapshot of matrices behind a volatile
 * reference. setCollection replaces the snapshot as a whole, and getCollection returns whichever
 * snapshot is current.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Shared holder of the active matrices of the connected system. The extender panel fills it on each update and
 * puts it into the lookup; the extender form reads it to tell on which matrix a port lies.
 */
public final class ActivateMatricesWrapper {

    private static final ActivateMatricesWrapper INSTANCE = new ActivateMatricesWrapper();

    /**
     * Volatile, so a snapshot set on one thread is seen by readers on others without locking.
     * Because the whole list is swapped at once, readers never see a half-filled one.
     */
    private volatile Collection<MatrixDefinitionData> collection = Collections.emptyList();

    private ActivateMatricesWrapper() {
    }

    public static ActivateMatricesWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a read-only snapshot; it is empty until setCollection is called.
     */
    public Collection<MatrixDefinitionData> getCollection() {
        return collection;
    }

    /**
     * Keeps a copy of the given matrices; null empties the holder.
     */
    public void setCollection(Collection<MatrixDefinitionData> collection) {
        // Copying first means later changes to the caller's collection do not leak into the
        // snapshot.
        this.collection = collection == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(collection));
    }
}
