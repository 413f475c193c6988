/*
 * Publishes this reload feature into a modifiable lookup only while it is usable, and hands reload
 * requests to the wrapped component. Three signals control its presence. init checks whether the
 * component is showing now. Shown and hidden events add or remove it. A "Reloadable.Reloading"
 * property change removes it unless the new value is Boolean.FALSE. canReload and reload defer to
 * the component only when it implements Reloadable.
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

/**
 * Default implementation of a ReloadFeature.
 * The component controls if the reload action is visible based
 * on ComponentHidden and ComponentShown events.
 * There is also a possibility to disable the reload action.
 *
 */
public class DefaulReloadFeature extends ComponentAdapter implements PropertyChangeListener, ReloadFeature {

    private final LookupModifiable lookupModifiable;
    private final Component reloadable;

    public DefaulReloadFeature(LookupModifiable lookupModifiable, Component reloadable) {
        this.lookupModifiable = lookupModifiable;
        this.reloadable = reloadable;
        // Because it listens from construction, the start and end of a reload change lookup
        // membership even before init is called.
        this.reloadable.addPropertyChangeListener("Reloadable.Reloading", this);
    }

    protected final LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    /**
     * The listener returned is this same object, ready to be added to the component; a null or
     * not-showing component removes the item.
     */
    public final ComponentListener init(final Component component) {
        if (null != component && component.isShowing()) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }

        return this;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Only an explicit Boolean.FALSE adds the item back; TRUE, null or any other new value
        // removes it.
        if (Boolean.FALSE.equals(evt.getNewValue())) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }
    }

    @Override
    public final void componentHidden(ComponentEvent ce) {
        lookupModifiable.removeLookupItem(this);
    }

    @Override
    public final void componentShown(ComponentEvent ce) {
        lookupModifiable.replaceLookupItem(this);
    }

    @Override
    public boolean canReload() {
        // A plain Component that is not Reloadable always reports true here, yet reload then does
        // nothing.
        if (reloadable instanceof Reloadable) {
            return ((Reloadable)reloadable).allowReload() && !((Reloadable)reloadable).isReloading();
        }

        return true;
    }

    @Override
    public void reload() {
        if (reloadable instanceof Reloadable) {
            ((Reloadable)reloadable).reload();
        }
    }
}
