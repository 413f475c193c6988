package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 *
 * AbstractFormPanel provides standard form panel features with validation of the contained
 * {@link ComponentPanel}s. The content panel itself is created by the implementing class.
 * The implementing class:
 * 
 * <ul>
 * <li>has to populate its content panel with the ComponentPanels using its addComponent methods</li>
 * <li>may register validators to implement feature specific conditions</li>
 * </ul>
 * 
 * 
 * @see javax.swing.JPanel
 */
public abstract class AbstractFormPanel extends JPanel implements FormPanel {

    /** the content panel is the container to aggregate all components to be shown on this panel */
    private final JPanel contentPanel;
    /** the naming components are mapped with the name of the component panel */
    private final Map<String, ComponentPanel<?>> componentPanels;
    /** internal validator refs */
    private final Map<String, Validator> validators;
    /** this is another PropertyChangeProxy to get changes out of all contained Components */
    private final PropertyChangeSupport pcs;
    /**
     * When false, update, setVisible, setEnabled and value changes skip the validation run;
     * isFormValid always validates.
     */
    private boolean autoValidate = true;

    /**
     * A simple constructor with the internal overridable content panel.
     *
     */
    public AbstractFormPanel() {
        // The maps and change support are created before createContentPanel is called below. That
        // factory runs inside this constructor, before subclass field initializers, so it must not
        // rely on subclass fields.
        super(new BorderLayout());
        this.componentPanels = new HashMap<String, ComponentPanel<?>>();
        this.validators = new HashMap<String, Validator>();
        this.pcs = new PropertyChangeSupport(this);
        // init contentPanel
        this.contentPanel = createContentPanel();
        // exterior setup
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        // final add to layout
        add(contentPanel, BorderLayout.CENTER);
    }

    public boolean isAutoValidate() {
        return autoValidate;
    }

    public void setAutoValidate(boolean autoValidate) {
        this.autoValidate = autoValidate;
    }

    /**
     * The factory method for implementing classes to get an own content panel to be filled with the defined components.
     * @return <code>JPanel</code>
     */
    protected abstract JPanel createContentPanel();

    /**
     * Puts the component directly on the content panel.
     * This method is only reserved for gaps or horizontal separators.
     */
    @Override
    public final void addComponent(Component comp) {
        contentPanel.add(comp);
    }

    /**
     * Puts the component constrained directly on the content panel.
     * This method is only reserved for gaps or horizontal separators.
     */
    @Override
    public final void addComponent(Component comp, Object constraints) {
        contentPanel.add(comp, constraints);
    }

    @Override
    public void addComponent(ComponentPanel comp) {
        addComponentImpl(comp, null, true);
    }

    public void addComponent(ComponentPanel comp, boolean addToLayout) {
        addComponentImpl(comp, null, addToLayout);
    }

    /**
     * Registers the component panel and puts it constrained on the content panel.
     */
    @Override
    public void addComponent(ComponentPanel comp, Object constraints) {
        addComponentImpl(comp, constraints, true);
    }

    /**
     * This panel listens to the inner component's property changes. A second panel with the same
     * name replaces the first in the map. With addToLayout false the panel is only registered, and
     * the caller places it.
     */
    private void addComponentImpl(ComponentPanel comp, Object constraints, boolean addToLayout) {
        // register property change
        comp.getComponent().addPropertyChangeListener(this);
        // map the component to the name
        componentPanels.put(comp.getName(), comp);
        // put it on the panel
        if (addToLayout) {
            contentPanel.add(comp, constraints);
        }
    }

    @Override
    public void update(String identifier, Object obj) {
        // Unknown identifiers are ignored. The component must implement InputComponent, and the
        // value is also kept as the client property "ComponentPanel.value".
        final ComponentPanel<?> componentPanel = componentPanels.get(identifier);
        if (null != componentPanel) {
            ((InputComponent) componentPanel.getComponent()).setValue(obj);
            componentPanel.getComponent().putClientProperty("ComponentPanel.value", obj);
            validateForm(isAutoValidate());
        }
    }

    @Override
    public void setVisible(String identifier, boolean visible) {
        ComponentPanel<?> componentPanel = componentPanels.get(identifier);
        if (null != componentPanel) {
            componentPanel.setVisible(visible);
            validateForm(isAutoValidate());
        }
    }

    @Override
    public void setEnabled(String identifier, boolean visible) {
        ComponentPanel<?> componentPanel = componentPanels.get(identifier);
        if (null != componentPanel) {
            componentPanel.setEnabled(visible);
            validateForm(isAutoValidate());
        }
    }

    @Override
    public final void setFormPanelValidator(String identifier, Validator validator) {
        // A validator is accepted only for a panel that is already registered, so components must
        // be added first. A later validator for the same name replaces the earlier one.
        if (null != validator && null != componentPanels.get(identifier)) {
            validators.put(identifier, validator);
        }
    }

    /**
     * Checks if all components and its validators are valid.
     * Internally this method starts a validation run to guarantee valid states for the form and its components.
     *
     * @return {@code true} if all enabled components are valid; disabled components are not checked.
     */
    @Override
    public final boolean isFormValid() {
        // This runs a full validation regardless of autoValidate, so error texts are refreshed
        // before the strict isValid(true) check.
        validateForm(true);
        // check again for all components
        for (Map.Entry<String, Validator> entry : validators.entrySet()) {
            if (componentPanels.get(entry.getKey()).getComponent().isEnabled() && !entry.getValue().isValid(true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the component with the specified name is valid.
     *
     * @return {@code true} if the component is valid, disabled or has no validator
     */
    public final boolean isComponentValid(String identifier) {
        return validateComponent(identifier);
    }

    private void validateForm(boolean validateForm) {
        if (validateForm) {
            for (String string : validators.keySet()) {
                validateComponent(string);
            }
        }
    }

    private boolean validateComponent(String identifier) {
        final Validator validator = validators.get(identifier);
        final ComponentPanel<?> componentPanel = componentPanels.get(identifier);
        // determine if the component is in a state to be validated at all:
        // consider components as valid which are disabled
        boolean valid = !componentPanel.getComponent().isEnabled() || null == validator || validator.isValid(false);
        // check if messages are on update or not
        if (validator != null && validator.isErrorMessageEnabled()) {
            // Error text is set only when the validator enables messages. A valid component gets
            // an empty text, whereas resetValidatorMessages sets null.
            componentPanel.setErrorText(valid ? "" : validator.getErrorMessage());
        }
        return valid;
    }

    protected void resetValidatorMessages() {
        for (String identifier : validators.keySet()) {
            final ComponentPanel<?> componentPanel = componentPanels.get(identifier);
            componentPanel.setErrorText(null);
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // we are only interested here in our input components
        if (evt.getSource() instanceof InputComponent) {
            // check the event name to get the one belonging to value changes
            if ("InputComponent.changed".equals(evt.getPropertyName())) {
                /* validate all components */
                validateForm(isAutoValidate());
                final InputComponent comp = InputComponent.class.cast(evt.getSource());
                /* notify */
                if (!isAutoValidate() || null == validators.get(comp.getName()) || validators.get(comp.getName()).isValid(false)) {
                    pcs.firePropertyChange(comp.getName(), null, comp.getValue());
                }

            } else if ("InputComponent.modified".equals(evt.getPropertyName())) {
                /* a modification is passed on as is */
                pcs.firePropertyChange(evt);
            }
        }
    }

    @Override
    public final void addDataChangeListener(PropertyChangeListener listener) {
        // Removing first keeps a listener from being registered twice, so it receives each event
        // once.
        pcs.removePropertyChangeListener(listener);
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public final void removeDataChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

}
