/*
 * Shows the character set of a Tera configuration model as a fixed-size, disabled label in the
 * tab's status bar. The private constructor, reached only through register, hands the label to the
 * tab panel's lookup as a status bar component. It then subscribes to the model's loading and
 * encoding-change events and renders the current value once. Each matching event schedules
 * updateText on the Swing event thread.
 */
package de.welberen.draco.tera.common.module.status;

import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXStatusBar;
import org.openide.util.Exceptions;

public final class EncodingDisplayer extends JLabel {

    private EncodingDisplayer(final TabPanel tabPanel) {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
        setName("EncodingDisplayer.tooltip");
        setToolTipText(Bundle.EncodingDisplayer_tooltip());
        // The cast requires the tab panel's model to be a TeraConfigDataModel; any other model
        // fails here with a ClassCastException during registration.
        final TeraConfigDataModel model = (TeraConfigDataModel) tabPanel.getModel();
        
        setEnabled(false);
        StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(
                this, 
                new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), 
                StatusBar.Position.CENTER_LEFT);
        tabPanel.replaceLookupItem(compentProvider);
        
        // Only the two property names below trigger a refresh; every other model event is ignored.
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("ConfigDataModel.configdata.loading".equals(evt.getPropertyName()) || "ConfigDataModel.encoding.changed".equals(evt.getPropertyName())) {
                    SwingUtilities.invokeLater(()->{updateText(model);});
                }
            }
            
        });
        // Initial render, so the label has text before any event has fired.
        updateText(model);
    }
    
    private void updateText(TeraConfigDataModel model) {
        String charSetName;
        try {
            final Utilities.CharSet charSet = Utilities.CharSet.valueOf(model.getCharset());
            charSetName = charSet.getName();
        } catch (IllegalArgumentException ex) {
            charSetName = model.getCharset().displayName();
        }
        // Boolean.getBoolean reads the system property, so this branch runs only when
        // developerAccess is "true". The default.charset property is then appended; if it is
        // unset, the text ends in "null".
        if (Boolean.getBoolean("developerAccess")) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            String s = System.getProperty("default.charset");
            setText(charSetName + " " +  s);
        } else {
            setText(charSetName);
        }
    }

    public static void register(final TabPanel tabPanel) {
        new EncodingDisplayer(tabPanel);
    }
    
}
