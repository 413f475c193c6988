/*
 * Adds itself to a modifiable lookup as a ReloadFeature and removes itself again, driven by
 * component visibility and the watched component's reloading state. A "Reloadable.Reloading"
 * property change re-adds it when the new value is FALSE and removes it otherwise. Show and hide
 * events act the same way, once the listener returned by init is registered on a component.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.lookup.LookupModifiable;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DefaulReloadFeature extends ComponentAdapter implements PropertyChangeListener, ReloadFeature {

    private final LookupModifiable lookupModifiable;
    private Component reloadable;

    public DefaulReloadFeature(final LookupModifiable lookupModifiable, final Component reloadable) {
        this.lookupModifiable = lookupModifiable;
        this.reloadable = reloadable;
        // Only this property name is observed. A new value of Boolean.FALSE re-adds the feature,
        // while TRUE, null or any other value removes it.
        this.reloadable.addPropertyChangeListener("Reloadable.Reloading", this);
    }

    protected final LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    public final ComponentListener init(final Component component) {
        // Sets the initial presence: a null or non-showing component removes the feature.
        // Returning this lets the caller pass the result straight to addComponentListener.
        if (null != component && component.isShowing()) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }
        return this;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        if (Boolean.FALSE.equals(evt.getNewValue())) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }
    }

    @Override
    public final void componentHidden(final ComponentEvent ce) {
        lookupModifiable.removeLookupItem(this);
    }

    @Override
    public final void componentShown(final ComponentEvent ce) {
        lookupModifiable.replaceLookupItem(this);
    }

    @Override
    public boolean canReload() {
        if (reloadable instanceof Reloadable) {
            return ((Reloadable) reloadable).allowReload() && !((Reloadable) reloadable).isReloading();
        }
        // For a component that is not Reloadable, canReload reports true, but reload below does
        // nothing.
        return true;
    }

    @Override
    public void reload() {
        if (reloadable instanceof Reloadable) {
            ((Reloadable) reloadable).reload();
        }
    }
}
