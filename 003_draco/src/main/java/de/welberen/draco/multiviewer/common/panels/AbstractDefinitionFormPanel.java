/*
 * Base for form panels that show the object currently held by an ObjectReference. When property
 * names are given, the constructor subscribes to them on the model and passes each indexed change
 * whose index equals the current object's OId to update with the property name and new value,
 * always on the event dispatch thread; it then calls the subclass's initForm. updateComponent
 * delegates to updateForm. The content panel uses a GridBagLayout with vertical padding, and the
 * nested ContentPanel forces a fixed preferred width while keeping the computed height.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractFormPanel;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A <code>JPanel</code> that serves as base class for <code>JPanel</code>s that
 * represent details (form view) of configuration objects.
 */
public abstract class AbstractDefinitionFormPanel<T extends BaseObject> extends AbstractFormPanel implements ObjectView<T> {

    private final ResourceBundle bundle;
    /**
     * Set to null in removeNotify, so getModel returns null after the panel is removed.
     */
    private MultiviewerConfigDataModel model;
    private ObjectReference<T> objectReference;
    private final LookupModifiable lookupModifiable;
    private boolean forceDisabled = false;

    public AbstractDefinitionFormPanel(final ResourceBundle bundle, final MultiviewerConfigDataModel model, final ObjectReference<T> objectReference, final String... properties) {
        // Without a lookup argument getLookupModifiable returns null.
        this(bundle, model, objectReference, null, properties);
    }

    public AbstractDefinitionFormPanel(final ResourceBundle bundle, final MultiviewerConfigDataModel model, final ObjectReference<T> objectReference, final LookupModifiable lookupModifiable, final String... properties) {
        this.bundle = bundle;
        this.model = model;
        this.objectReference = objectReference;
        this.lookupModifiable = lookupModifiable;
        // update the form when an observed property of the current object changes
        if (properties != null) {
            // Events arriving while no object is selected are dropped, and so are events that are
            // not indexed.
            model.addPropertyChangeListener(properties, new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    if (null == getObject()) {
                        return;
                    }
                    if (pce instanceof IndexedPropertyChangeEvent) {

                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        // The event's index is compared with the current object's OId, so only
                        // changes to the displayed object update the form.
                        if (ipce.getIndex() == getObject().getOId()) {

                            // Called directly when already on the event dispatch thread, otherwise
                            // queued there with the name and value from the event.
                            if (SwingUtilities.isEventDispatchThread()) {
                                update(ipce.getPropertyName(), ipce.getNewValue());
                            } else {
                                SwingUtilities.invokeLater(() -> update(ipce.getPropertyName(), ipce.getNewValue()));
                            }
                        }
                    }
                }
            });
        }

        // Called last, after all fields are set, but still inside this constructor, so fields of
        // the subclass are not yet initialized when initForm runs.
        initForm();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        this.model = null;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    public MultiviewerConfigDataModel getModel() {
        return model;
    }

    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    protected LayoutManager createFormLayoutManager() {
        return new GridBagLayout();
    }

    @Override
    public void update() {
    }

    @Override
    public void addComponent(final ComponentPanel comp, Object constraints) {
        // Every component added to the form hides its info part and turns on its tooltip before it
        // is placed.
        comp.setInfoVisible(false);
        comp.setToolTipEnabled(true);
        super.addComponent(comp, constraints);
    }

    @Override
    protected JPanel createContentPanel() {
        final JPanel panel = new JPanel(createFormLayoutManager());
        // Leaves 10 pixels above and below the form and none at the sides.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        return panel;
    }

    public final ResourceBundle getBundle() {
        return bundle;
    }

    protected abstract void initForm();

    protected abstract void updateForm();

    @Override
    public ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    @Override
    public final AbstractDefinitionFormPanel<T> getComponent() {
        return this;
    }

    @Override
    public final void updateComponent() {
        updateForm();
    }

    protected final T getObject() {
        return (T) objectReference.getObject();
    }

    public static final class ContentPanel extends JPanel {

        private static final int PREFERRED_WIDTH = 630;
        /**
         * Starts at 630 and changes only through setPreferredWidth.
         */
        private int preferredWidth = PREFERRED_WIDTH;

        public ContentPanel() {
            setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            setOpaque(false);
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension dim = super.getPreferredSize();
            // Keeps the height the layout computed and replaces the width with preferredWidth.
            dim.setSize(preferredWidth, dim.getHeight());
            return dim;
        }

        @Override
        public void setPreferredSize(Dimension preferredSize) {
        }

        public void setPreferredWidth(int width) {
            this.preferredWidth = width;
        }

    }

}
