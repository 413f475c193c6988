/*
 * Puts a disabled label into a tab panel's status bar that shows the name of the loaded
 * configuration's version. register creates the label, which adds itself to the tab panel's lookup
 * as a fixed-size status-bar component and updates itself through a property listener on the data
 * model.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXStatusBar;

/**
 * Shows the version of the loaded configuration in the status bar.
 */
public final class ConfigVersionDisplayer extends JLabel {

    private ConfigVersionDisplayer(final TabPanel tabPanel) {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
        // The cast assumes the tab panel's model is a MultiviewerConfigDataModel. Any other model
        // type throws ClassCastException.
        final MultiviewerConfigDataModel model = (MultiviewerConfigDataModel) tabPanel.getModel();

        setEnabled(false);
        final StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(this, new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), StatusBar.Position.CENTER);
        tabPanel.replaceLookupItem(compentProvider);

        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The text is refreshed only on the "ConfigDataModel.configdata.loading" event.
                // Other property changes are ignored.
                if ("ConfigDataModel.configdata.loading".equals(evt.getPropertyName())) {
                    setText(Version.getName(model.getConfigMetaData().getVersion()));
                }
            }
        });

        // Sets the text now, because the listener only reacts to later events.
        setText(Version.getName(model.getConfigMetaData().getVersion()));
    }

    public static void register(TabPanel tabPanel) {
        // No reference is kept here. The label stays reachable through the status-bar provider and
        // the model's listener.
        new ConfigVersionDisplayer(tabPanel);
    }
}
