/*
 * Declares a form container that listens for property changes, accepts plain components or
 * component panels with optional layout constraints, shows, enables or updates child items
 * addressed by string id, and checks validity through validators registered under string keys.
 */
package de.welberen.draco.components.interfaces;

import de.welberen.draco.common.feature.UpdateFeature;
import de.welberen.draco.components.ComponentPanel;

import java.awt.Component;
import java.beans.PropertyChangeListener;

public interface FormPanel extends PropertyChangeListener, UpdateFeature {

    public void addDataChangeListener(PropertyChangeListener listener);

    public void removeDataChangeListener(PropertyChangeListener listener);

    public void addComponent(Component component);

    public void addComponent(Component component, Object constraints);

    public void addComponent(ComponentPanel panel);

    public void addComponent(ComponentPanel panel, Object constraints);

    public void setVisible(String id, boolean visible);

    public void setEnabled(String id, boolean enabled);

    public void update(String id, Object item);

    public void setFormPanelValidator(String key, Validator validator);

    public boolean isIgnoreLengthLimitationOnInput();

    public void correctStringLengths();

    public boolean isFormValid();

    /**
     * Validators are registered per key through setFormPanelValidator, and each one answers
     * isValid and supplies its own error message text.
     */
    public interface Validator {
        public boolean isErrorMessageEnabled();
        public boolean isValid(boolean showErrorMessages);
        public String getErrorMessage();
    }

}
