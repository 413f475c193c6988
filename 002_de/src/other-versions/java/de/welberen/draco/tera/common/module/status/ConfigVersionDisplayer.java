/*
 * Shows the version name of the loaded configuration as a fixed-size, disabled label in the centre
 * of the tab's status bar. The constructor, reached only through register, publishes the label
 * through a status bar component provider in the tab panel's lookup. It sets the text once from
 * the model's metadata and refreshes it on each configuration-loading event.
 */
package de.welberen.draco.tera.common.module.status;

import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXStatusBar;

/**
 * Anzeige der ConfigDataModel Version in der StatusBar der GUI.
 * 
 */
public final class ConfigVersionDisplayer extends JLabel {

    private ConfigVersionDisplayer(final TabPanel tabPanel) {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
        final TeraConfigDataModel model = (TeraConfigDataModel)tabPanel.getModel();
        
        setEnabled(false);
        StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(
                this, 
                new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), 
                StatusBar.Position.CENTER);
        // The label reaches the status bar only through this lookup item; FIXED keeps its width
        // independent of the bar's size.
        tabPanel.replaceLookupItem(compentProvider);
        
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the loading event refreshes the version, because the version comes from the
                // configuration's metadata that loading replaces.
                if ("ConfigDataModel.configdata.loading".equals(evt.getPropertyName())) {
                    setText(Version.getName(model.getConfigMetaData().getVersion()));
                }
            }
            
        });
        setText(Version.getName(model.getConfigMetaData().getVersion()));
    }

    public static void register(final TabPanel tabPanel) {
        new ConfigVersionDisplayer(tabPanel);
    }
    
}
