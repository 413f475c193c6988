package de.welberen.draco.common.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.awt.Component;

/**
 * The same contract as {@link de.welberen.draco.common.ui.object.view.ObjectView}; it extends it,
 * so views written against this package also serve the panels built on the newer one.
 */
public interface ObjectView<T> extends de.welberen.draco.common.ui.object.view.ObjectView<T> {

    /**
     * Reference holding the objects this view shows.
     */
    @Override
    public abstract ObjectReference<T> getObjectReference();

    @Override
    public abstract Component getComponent();

    /**
     * Refreshes the component from the current objects.
     */
    @Override
    public abstract void updateComponent();

    /**
     * Erzwingt, dass die Komponente disabled ist.
     */
    @Override
    public abstract void setForceDisabled(boolean forceDisabled);

    /**
     * Zeigt an, ob das forceDisable für dieses Object gesetzt wurde.
     */
    @Override
    public abstract boolean isForceDisabled();

}
