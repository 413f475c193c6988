/*
 * Shows the configuration version name of a tab's model as a disabled label in the centre of the
 * status bar. The constructor builds the label and places it in the tab's lookup inside a
 * StatusBar.ComponentProvider. It refreshes the text each time the model fires the configdata
 * loading property. Callers only use register, which keeps no reference to the label.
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

public final class ConfigVersionDisplayer extends JLabel {
    
    
    private ConfigVersionDisplayer(final TabPanel tabPanel, final boolean useDefault) {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
        
        // The tab's model must be a TeraConfigDataModel; any other model makes this cast throw
        // ClassCastException.
        final TeraConfigDataModel model = (TeraConfigDataModel) tabPanel.getModel();
        
        setEnabled(false);
        // The setText at the end of the constructor always sets the same text, so both register
        // variants end with the version shown; useDefault only sets it earlier.
        if (useDefault) {
            setText(Version.getName(model.getConfigMetaData().getVersion()));
        }
        final StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(
                ConfigVersionDisplayer.this, 
                new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), 
                StatusBar.Position.CENTER);
        // replaceLookupItem puts this label's provider in the tab's lookup for the status bar to
        // pick up.
        tabPanel.replaceLookupItem(compentProvider);
        
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("ConfigDataModel.configdata.loading".equals(evt.getPropertyName())) {
                    ConfigVersionDisplayer.this.setText(Version.getName(model.getConfigMetaData().getVersion()));
                }
            }
        });
        setText(Version.getName(model.getConfigMetaData().getVersion()));
    }

    public static void register(final TabPanel tabPanel, final boolean useDefault) {
        new ConfigVersionDisplayer(tabPanel, useDefault);
    }

    /**
     * Same as register(tabPanel, false): the version text is set once the label is registered.
     */
    public static void register(final TabPanel tabPanel) {
        register(tabPanel, false);
    }
    
    
}
