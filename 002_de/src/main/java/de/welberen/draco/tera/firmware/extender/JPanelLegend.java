/*
 * Builds the colour legend for four firmware states, shown at the bottom of the expert view. Each
 * colour comes from a UIManager "State.*" key and is paired with a localized label from the
 * NbBundle messages. All four sit in one transparent grid panel.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.ui.panel.AbstractLegendPanel;

import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "JPanelLegend.state.warning=Warning(EEW only)",
    "JPanelLegend.state.error=Error",
    "JPanelLegend.state.critical=Critical",
    "JPanelLegend.state.unknown=Unknown"
})
public class JPanelLegend extends AbstractLegendPanel {

    public JPanelLegend() {
        super(new VerticalLayout());
    }

    @Override
    protected void init() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        // The client property is set on the legend itself, not on the inner grid panel.
        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        addColorState(panel, UIManager.getColor("State.Warning"), Bundle.JPanelLegend_state_warning(), 0, 0, true);
        addColorState(panel, UIManager.getColor("State.Error"), Bundle.JPanelLegend_state_error(), 1, 0, true);
        addColorState(panel, UIManager.getColor("State.Critical"), Bundle.JPanelLegend_state_critical(), 2, 0, true);
        addColorState(panel, UIManager.getColor("State.Unknown"), Bundle.JPanelLegend_state_unknown(), 3, 0, true);
        
        add(panel);
    }

    @Override
    protected int getMaximumLabelWidth() {
        // Fixed label width cap of 320 reported to AbstractLegendPanel.
        return 320;
    }
}
