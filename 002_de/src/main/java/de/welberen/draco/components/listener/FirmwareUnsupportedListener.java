/*
 * Shows a warning dialog over the main frame, with the event's new value as its message, then
 * detaches itself from the model it was built with.
 */
package de.welberen.draco.components.listener;

import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.ConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

public final class FirmwareUnsupportedListener implements PropertyChangeListener {

    private ConfigDataModel model;

    public FirmwareUnsupportedListener(ConfigDataModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), evt.getNewValue(), Bundle.FirmwareUnsupportedListener_title(), JOptionPane.WARNING_MESSAGE);
        // Detaching right after the first dialog keeps later model events from showing it again;
        // the model reference is then cleared.
        model.removePropertyChangeListener(this);
        model = null;
    }
}
