/*
 * A status-bar label that shows an SSL icon and tooltip whenever the model's current network
 * settings report SSL. The label sets its state once when it is built, then again each time the
 * model fires the config-loading property. That keeps the indicator in step with reloaded
 * configuration.
 */
package de.welberen.draco.tera.common.module.status;

import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXStatusBar;

public final class SslDisplayer extends JLabel {

    private SslDisplayer(final TabPanel tabPanel) {

        final ImageIcon imageIcon = ImageIconLoader.getImageIcon(
            "de/welberen/draco/common/ui/resources/defaultui/16x16/ssl-secure.png", 
            "de/welberen/draco/common/ui/resources/darkui/16x16/ssl-secure.png");  
        
        this.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));

        // The tab panel's model must be a TeraConfigDataModel, or this cast throws
        // ClassCastException.
        final TeraConfigDataModel model = (TeraConfigDataModel) tabPanel.getModel();
        this.setEnabled(true);
        final StatusBar.ComponentProvider compentProvider = new StatusBar.ComponentProvider(this, new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED), StatusBar.Position.CENTER);
        // The label is placed in the status bar at the center with fixed size.
        tabPanel.replaceLookupItem(compentProvider);
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only this property triggers a refresh, and any other model event is ignored.
                if ("ConfigDataModel.configdata.loading".equals(evt.getPropertyName())) {
                    if (model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().isSSL()) {
                        SslDisplayer.this.setIcon(imageIcon);
                        SslDisplayer.this.setToolTipText(Bundle.SslDisplayer_tooltip());
                    } else {
                        // Clearing both values hides the indicator when a reload switches from SSL
                        // to non-SSL.
                        SslDisplayer.this.setIcon(null);
                        SslDisplayer.this.setToolTipText(null);
                    }
                }
            }
        });
        // This first check covers configuration that was loaded before the listener existed. No
        // else branch is needed because a new label has no icon or tooltip.
        if (model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().isSSL()) {
            SslDisplayer.this.setIcon(imageIcon);
            SslDisplayer.this.setToolTipText(Bundle.SslDisplayer_tooltip());
        }
    }
    
    /**
     * The caller gets no instance back; the label reaches the user only through the panel lookup
     * item.
     */
    public static void register(final TabPanel tabPanel) {
        new SslDisplayer(tabPanel);
    }    
}
