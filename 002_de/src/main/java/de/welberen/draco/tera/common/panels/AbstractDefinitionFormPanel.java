/*
 * Base for form panels that show the single object held by an ObjectReference and refresh
 * individual fields when the data model reports a change to that object. The constructor
 * subscribes to the model for the given property names and then calls the subclass's initForm.
 * Matching change events are passed to update(name, value). A full refresh goes from
 * updateComponent to the subclass's updateForm. Static helpers turn loosely typed values into
 * Integers, and ContentPanel is a layout container with a fixed width.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractFormPanel;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class AbstractDefinitionFormPanel<T extends BaseObject> extends AbstractFormPanel implements ObjectView<T> {

    private final ResourceBundle bundle;
    private final TeraConfigDataModel model;
    private final ObjectReference<T> objectReference;
    private final LookupModifiable lookupModifiable;
    /**
     * This flag is only stored here and reported by isForceDisabled; nothing in this class reads
     * it.
     */
    private boolean forceDisabled = false;

    public AbstractDefinitionFormPanel(final ResourceBundle bundle, final TeraConfigDataModel model, final ObjectReference<T> objectReference, final String... properties) {
        this(bundle, model, objectReference, null, properties);
    }

    public AbstractDefinitionFormPanel(final ResourceBundle bundle, final TeraConfigDataModel model, final ObjectReference<T> objectReference, final LookupModifiable lookupModifiable, final String... properties) {
        this.bundle = bundle;
        this.model = model;
        this.objectReference = objectReference;
        this.lookupModifiable = lookupModifiable;

        // Only indexed events count, and only while an object is present. An event with index 5
        // reaches update when the current object's OId is 5; with OId 6 it is dropped.
        model.addPropertyChangeListener(properties, new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                if (null != getObject()) {
                    if (pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        if (ipce.getIndex() == getObject().getOId()) {
                            update(ipce.getPropertyName(), ipce.getNewValue());
                        }
                    }
                }
            }
        });
        // initForm runs inside this constructor, before any subclass field initializers or
        // constructor body, so it must not depend on them.
        initForm();
    }

    @Override
    public void setForceDisabled(final boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    public TeraConfigDataModel getModel() {
        return model;
    }

    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    protected LayoutManager createFormLayoutManager() {
        return new GridBagLayout();
    }

    /**
     * A whole-form refresh goes through updateComponent and updateForm instead; this no-argument
     * hook does nothing here.
     */
    @Override
    public void update() {
    }

    @Override
    public void addComponent(final ComponentPanel comp, final Object constraints) {
        // Every component added to the form gets its info hidden and its tooltip enabled before
        // the parent class places it.
        comp.setInfoVisible(false);
        comp.setToolTipEnabled(true);
        super.addComponent(comp, constraints);
    }

    @Override
    protected JPanel createContentPanel() {
        // The layout comes from createFormLayoutManager, so a subclass can replace GridBagLayout;
        // the border adds 10 pixels above and below.
        final JPanel panel = new JPanel(createFormLayoutManager());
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

    /**
     * This can be null when the reference holds nothing, so callers must check it as the model
     * listener does.
     */
    protected final T getObject() {
        return objectReference.getObject();
    }

    /**
     * Unparsable text gives null instead of an exception: "12" gives 12, while "12.5" or null
     * gives null.
     */
    protected static Integer getInteger(final String numberString) {
        try {
            return Integer.valueOf(numberString);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Numbers are truncated by intValue, so 3.9 gives 3; other objects are parsed from their
     * string form, so "7" gives 7 and Boolean.TRUE gives null.
     */
    protected static Integer getInteger(final Object number) {
        if (null == number) {
            return null;
        }
        if (number instanceof Number) {
            return Number.class.cast(number).intValue();
        }
        return getInteger(String.valueOf(number));
    }

    /**
     * Preferred width is fixed (630 unless set through setPreferredWidth) and only the height comes
     * from the layout. setPreferredSize is ignored.
     */
    public static final class ContentPanel extends JPanel {

        private static final int PREFERRED_WIDTH = 630;
        private int preferredWidth = PREFERRED_WIDTH;

        public ContentPanel() {
            setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            setOpaque(false);
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension dim = super.getPreferredSize();
            // Only the width is replaced; the height is still computed by the layout.
            dim.setSize(preferredWidth, dim.getHeight());
            return dim;
        }

        @Override
        public void setPreferredSize(final Dimension dim) {
            // ignore incoming values
        }

        /**
         * The new width takes effect on the next getPreferredSize call; nothing here triggers a
         * revalidate.
         */
        public void setPreferredWidth(final int width) {
            this.preferredWidth = width;
        }
    }
}
