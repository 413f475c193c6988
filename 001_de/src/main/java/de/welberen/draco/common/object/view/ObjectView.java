package de.welberen.draco.common.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.awt.Component;

public interface ObjectView<T> {

    /**
     * Reference holding the objects this view shows.
     */
    public abstract ObjectReference<T> getObjectReference();

    public abstract Component getComponent();

    /**
     * Refreshes the component from the current objects.
     */
    public abstract void updateComponent();

    /**
     * Erzwingt, dass die Komponente disabled ist.
     */
    public abstract void setForceDisabled(boolean forceDisabled);

    /**
     * Zeigt an, ob das forceDisable für dieses Object gesetzt wurde.
     */
    public abstract boolean isForceDisabled();

}
