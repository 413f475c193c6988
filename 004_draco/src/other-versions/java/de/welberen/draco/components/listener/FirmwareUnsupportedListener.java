/*
 * Shows the new value of a model property change as a configuration file conflict dialog over the
 * main frame, at most once: after its first event the listener removes itself from the model and
 * drops the model reference.
 */
package de.welberen.draco.components.listener;

import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.datamodel.ConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class FirmwareUnsupportedListener implements PropertyChangeListener {

    private ConfigDataModel model;

    public FirmwareUnsupportedListener(final ConfigDataModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        OptionPane.showMessageDialog(
            WindowManager.getInstance().getMainFrame(),
            evt.getNewValue(),
            "Configuration file conflict!",
            2
        );

        // Removing the listener first keeps later changes from raising the dialog again.
        model.removePropertyChangeListener(this);
        model = null;
    }

}
