/*
 * Provides a scrollable form base whose subclass supplies the content panel. Named ComponentPanels
 * are added to that panel and registered by name, and this panel listens to each inner component's
 * property changes. Validators are keyed by the same names, and validation writes each component's
 * error text and decides whether an edit is passed on. Component edits arrive in propertyChange,
 * which validates when auto-validation is on and re-fires the value, named after the component, to
 * listeners added with addDataChangeListener. isFormValid checks child forms first, then this
 * form's validators, then the extendedValidation hook, and removeNotify clears values,
 * registrations, validators and listeners.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.feature.ForceDisableFeature;
import de.welberen.draco.common.feature.HelpFeature;
import de.welberen.draco.components.help.Helper;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public abstract class AbstractFormPanel
extends JPanel
implements FormPanel, ForceDisableFeature, HelpFeature {
    
    private final static System.Logger LOG = System.getLogger(AbstractFormPanel.class.getName());
    
    private JPanel contentPanel;
    /**
     * Child forms, checked only by isFormValid, in insertion order, before this form's own
     * validators.
     */
    private final List<FormPanel> formPanelChildren;
    /**
     * Registered component panels keyed by ComponentPanel.getName(); a second panel with the same
     * name replaces the first in the map.
     */
    private final Map<String, ComponentPanel<?>> componentPanels;
    /**
     * Validators keyed by component name; setFormPanelValidator accepts only names already present
     * in componentPanels.
     */
    private final Map<String, FormPanel.Validator> validators;
    private final PropertyChangeSupport pcs;
    private boolean autoValidate;
    private boolean forceDisabled;
    private boolean ignoreLengthLimitationOnInput;
    /**
     * Maximum lengths by component name, applied only when correctStringLengths runs.
     */
    private final Map<String, Integer> stringLengthMaxValues;
    private String helpID;
    
    public AbstractFormPanel() {
        super(new BorderLayout());
        this.formPanelChildren = new ArrayList<>();
        this.componentPanels = new HashMap<>();
        this.validators = new HashMap<>();
        this.stringLengthMaxValues = new HashMap<>();
        this.pcs = new PropertyChangeSupport(this);
        this.autoValidate = true;
        this.forceDisabled = false;
        
        // Called from this constructor, so a subclass implementation runs before the subclass's
        // own field initializers and constructor body and must not depend on them.
        this.contentPanel = createContentPanel();
        setBorder(BorderFactory.createEmptyBorder());
        
        setOpaque(false);
        
        // F1 opens the manual for this form's help ID, but only while this panel is showing;
        // returning false leaves the key event to any further processing.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(e -> {
            if(KeyEvent.KEY_PRESSED == e.getID() && KeyEvent.VK_F1 == e.getKeyCode() && isShowing()) {
                Helper.openManual(getHelpID());
            }
            return false;
        });

        // When wheel scrolling is off, wheel events are converted to the parent's coordinates and
        // dispatched there, so an enclosing scrollable container scrolls instead of this inner
        // pane taking the wheel.
        JScrollPane pane = new JScrollPane(contentPanel) {
            @Override
            protected void processMouseWheelEvent(MouseWheelEvent e){
                if(!isWheelScrollingEnabled()){
                    if(getParent() != null){
                        getParent().dispatchEvent(SwingUtilities.convertMouseEvent(this, e, getParent()));
                    }
                }else{
                    super.processMouseWheelEvent(e);
                }
            }
        };        
        // Wheel scrolling starts off, so wheel events go to the parent through the override above.
        pane.setWheelScrollingEnabled(false);
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, BorderLayout.CENTER);
    }
    
    /**
     * The policy goes to the content panel, which becomes a focus cycle root so tabbing stays
     * among the form's fields; this panel's own policy is left unchanged.
     */
    @Override
    public void setFocusTraversalPolicy(FocusTraversalPolicy policy) {
        contentPanel.setFocusCycleRoot(true);
        contentPanel.setFocusTraversalPolicy(policy);
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        // Before the components are dropped, each input component except buttons has a BaseObject
        // value set to null.
        for (final ComponentPanel<?> componentPanel : componentPanels.values()) {
            if (componentPanel.getComponent() instanceof InputComponent) {
                final InputComponent component = (InputComponent)componentPanel.getComponent();
                if (!(component instanceof Button) && component.getValue() instanceof BaseObject) {
                    component.setValue(null);
                }
            }
        }
        removeAll();
        componentPanels.clear();
        if (contentPanel != null) {
            contentPanel.removeAll();
            // From here on contentPanel is null, so the add methods and setFocusTraversalPolicy
            // cannot be used on this instance any more.
            contentPanel = null;
        }
        validators.clear();
        if (pcs != null) {
            for (final PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
                pcs.removePropertyChangeListener(listener);
            }
        }
    }

    public String getHelpID() {
        return helpID;
    }
    
    public void setHelpID(String helpID) {
        this.helpID = helpID;
    }

    /**
     * The ID and the help ID are one field, so setID also changes which manual page F1 opens.
     */
    @Override
    public String getID() {
        return getHelpID();
    }

    @Override
    public void setID(String helpID) {
        setHelpID(helpID);
    }
    
    public boolean isAutoValidate() {
        return autoValidate;
    }
    
    public void setAutoValidate(boolean autoValidate) {
        this.autoValidate = autoValidate;
    }
    
    protected abstract JPanel createContentPanel();
    
    // methods to add components 
    // ------------------------------
    
    @Override
    public final void addComponent(Component comp) {
        contentPanel.add(comp);
    }
    
    @Override
    public final void addComponent(Component comp, Object constraints) {
        contentPanel.add(comp, constraints);
    }
    
    @Override
    public void addComponent(ComponentPanel comp) {
        this.addComponentImpl(comp, null, true);
    }
    
    public void addComponent(ComponentPanel comp, boolean addToLayout){
        this.addComponentImpl(comp, null, addToLayout);
    }
    
    @Override
    public void addComponent(ComponentPanel comp, Object constraints) {
        this.addComponentImpl(comp, constraints, true);
    }
    
    /**
     * This panel listens to the inner component, not the ComponentPanel, which is how
     * propertyChange sees its edits; with addToLayout false the component is still updated and
     * validated by name but not placed in the content panel.
     */
    private void addComponentImpl(ComponentPanel comp, Object constraints, boolean addToLayout) {
        comp.getComponent().addPropertyChangeListener(this);
        componentPanels.put(comp.getName(), comp);
        if(addToLayout){
            contentPanel.add(comp, constraints);
        }
    }
    
    public void addFormPanelChildren(FormPanel formPanel) {
        formPanelChildren.add(formPanel);
    }
    
    public void removeFormPanelChildren(FormPanel formPanel) {
        formPanelChildren.remove(formPanel);
    }
    
    // manipulation methods on component panels
    // ------------------------------
    
    @Override
    public void update(String identifier, Object obj) {
        // Unknown identifiers are ignored; a registered panel whose component is not an
        // InputComponent throws ClassCastException. After the value is set, every validator runs
        // when auto-validation is on.
        ComponentPanel componentPanel = componentPanels.get(identifier);
        if(null != componentPanel) {
            ((InputComponent) componentPanel.getComponent()).setValue(obj);
            validateForm(isAutoValidate());
        }
    }
    
    @Override
    public void setVisible(String identifier, boolean visible) {
        ComponentPanel componentPanel = componentPanels.get(identifier);
        if(null != componentPanel) {
            componentPanel.setVisible(visible);
            validateForm(isAutoValidate());
        }
    }
    
    @Override
    public void setEnabled(String identifier, boolean enabled) {
        ComponentPanel componentPanel = componentPanels.get(identifier);
        if(null != componentPanel) {
            // Disabling by name also sets the force-disabled flag, and enabling clears it, before
            // the panel's enabled state is set.
            componentPanel.setForceDisabled(!enabled);
            componentPanel.setEnabled(enabled);
            validateForm(isAutoValidate());
        }
    }

    @Override
    public void setForceDisabled(boolean disabled) {
        // Only panels registered so far are affected; panels added later keep their own setting,
        // though isForceDisabled reports the new value.
        for (ComponentPanel componentPanel : componentPanels.values()) {
            componentPanel.setForceDisabled(disabled);
        }
        this.forceDisabled = disabled;
    }

    @Override
    public boolean isForceDisabled() {
        return this.forceDisabled;
    }

    // methods handling validation of the form and its children
    // ---------------------------------------------------------
    
    @Override
    public final void setFormPanelValidator(String identifier, Validator validator) {
        // The component must be registered first: a null validator or an unknown identifier is
        // silently ignored, and a later validator for the same name replaces the earlier one.
        if(null != validator && null != componentPanels.get(identifier)) {
            validators.put(identifier, validator);
        }
    }
    
    @Override
    public final boolean isFormValid() {
        // validate recursively all children FormPanels
        for (FormPanel formPanel : formPanelChildren) {
            // Stops at the first invalid child, so in that case this form's error texts are not
            // refreshed.
            if(!formPanel.isFormValid()) {
                return false;
            }
        }
        // and validate this form
        validateForm(true);
        
        // validateForm(true) above refreshes error texts even when auto-validation is off; then
        // each validator of an enabled component must pass isValid(true), and disabled components
        // are skipped.
        for(Map.Entry<String, FormPanel.Validator> entry : validators.entrySet()) {
            if(componentPanels.get(entry.getKey()).getComponent().isEnabled() && !entry.getValue().isValid(true)) {
                return false;
            }
        }
        // Subclass hook, reached only after all children and validators have passed.
        if(!extendedValidation()) {
            return false;
        }
        return true;
    }

    /**
     * The identifier must be registered; for an unknown one the panel lookup yields null and the
     * enabled check throws NullPointerException.
     */
    public final boolean isComponentValid(String identifier) {
        return validateComponent(identifier);
    }

    private void validateForm(boolean validateForm) {
        if(validateForm) {
            for(String identifier : validators.keySet()) {
                validateComponent(identifier);
            }
        }
    }

    /**
     * A disabled component counts as valid without asking its validator, and a component without a
     * validator is valid. The error text is written only when the validator enables messages: an
     * empty string when valid, the validator's message otherwise.
     */
    private boolean validateComponent(String identifier) {
        Validator validator = validators.get(identifier);
        ComponentPanel<?> componentPanel = componentPanels.get(identifier);
        
        boolean valid = !componentPanel.getComponent().isEnabled() || ((null == validator || validator.isValid(false)));
        if(validator != null && validator.isErrorMessageEnabled()) {
            componentPanel.setErrorText(valid ? "" : validator.getErrorMessage());
        }
        return valid;
    }
    
    // for custom validation
    // ------------------------------
    
    protected boolean extendedValidation() {
        return true;
    }
    
    // utility methods for custom validation
    // ------------------------------
    
    protected static Integer getInteger(String numberString) {
        // Parses a decimal integer: "12" gives 12, while "abc", "1.5", an out-of-range value or a
        // null string give null instead of an exception.
        try {
            return Integer.valueOf(numberString);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }
    
    /**
     * Numbers are truncated by intValue, so 3.9 gives 3; other objects go through their string
     * form, so the String "42" gives 42 and a Boolean gives null.
     */
    protected static Integer getInteger(Object number) {
        if (null == number) {
            return null;
        } else if (number instanceof Number) {
            return Number.class.cast(number).intValue();
        } else {
            return getInteger(String.valueOf(number));
        }
    }

    // string lengths not limited during input
    // ------------------------------

    @Override
    public boolean isIgnoreLengthLimitationOnInput() {
        return ignoreLengthLimitationOnInput;
    }

    public void setIgnoreLengthLimitationOnInput(boolean ignoreLengthLimitationOnInput) {
        this.ignoreLengthLimitationOnInput = ignoreLengthLimitationOnInput;
    }

    /**
     * Registers the maximum length of a text component whose input is not cut while typing (see
     * isIgnoreLengthLimitationOnInput); correctStringLengths cuts it later.
     */
    protected void addStringLengthMaxValue(String identifier, int maxLength) {
        stringLengthMaxValues.put(identifier, maxLength);
    }

    /**
     * Cuts the text of every registered component that is longer than its maximum length.
     */
    @Override
    public void correctStringLengths() {
        // Example: with a maximum of 5, the value "abcdefg" becomes "abcde"; names without a
        // registered panel, non-input components and non-string values are skipped.
        for (Map.Entry<String, Integer> entry : stringLengthMaxValues.entrySet()) {
            final ComponentPanel<?> componentPanel = componentPanels.get(entry.getKey());
            if (null != componentPanel && componentPanel.getComponent() instanceof InputComponent) {
                final InputComponent component = (InputComponent) componentPanel.getComponent();
                if (component.getValue() instanceof String && ((String) component.getValue()).length() > entry.getValue()) {
                    component.setValue(((String) component.getValue()).substring(0, entry.getValue()));
                }
            }
        }
    }

    /**
     * Sets error texts to null for every component with a validator; like validateComponent, it
     * needs each validator's name to be registered.
     */
    protected void resetValidatorMessages() {
        for(String identifier : validators.keySet()) {
            ComponentPanel<?> componentPanel = componentPanels.get(identifier);
            componentPanel.setErrorText(null);
        }
    }

    // internal method needed to track the components change
    // ------------------------------
    
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Only InputComponent sources are handled, and a "changed" event counts only when its new
        // value is Boolean.TRUE.
        if(evt.getSource() instanceof InputComponent) {
            if ("InputComponent.changed".equals(evt.getPropertyName())) {
                
                if(Boolean.TRUE.equals(evt.getNewValue())) {
                    validateForm(isAutoValidate());
                    
                    final InputComponent comp = (InputComponent) evt.getSource();
                    
                    // do not fire a change event, when the component is invalid (and this form validates automatically!)
                    if(!isAutoValidate() || null == validators.get(comp.getName()) || validators.get(comp.getName()).isValid(false)) {
                        // The null old value makes PropertyChangeSupport deliver the event even
                        // when the value is unchanged; the property name is the component's name.
                        pcs.firePropertyChange(comp.getName(), null, comp.getValue());
                    }
                }
            }
            else if ("InputComponent.modified".equals(evt.getPropertyName())) {
                // Modification events are passed on as they are, keeping the component as source
                // and skipping validation.
                pcs.firePropertyChange(evt);
            }
        }
    }
    
    @Override
    public final void addDataChangeListener(PropertyChangeListener listener) { 
        // Removing first keeps a listener from being registered twice when it is added again.
        pcs.removePropertyChangeListener(listener);
        pcs.addPropertyChangeListener(listener);
    }
    
    @Override
    public final void removeDataChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
}
