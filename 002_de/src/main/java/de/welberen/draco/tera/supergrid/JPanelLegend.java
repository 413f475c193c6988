/*
 * Builds a vertically stacked legend holding one titled section with two color samples and their
 * labels, all on the task-pane background so they match the surrounding panel. After removeNotify
 * the panel holds no children until init builds them again.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.ui.panel.AbstractLegendPanel;
import de.welberen.draco.components.panel.SectionPanel;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

public class JPanelLegend extends AbstractLegendPanel {
    
    private SectionPanel colorSection;
    
    public JPanelLegend() {
        super(new VerticalLayout());
    }
    
    @Override
    protected void init() {
        setBackground(UIManager.getColor("TaskPane.panelBackground"));
        
        final JPanel colorPanel = new JPanel(new GridBagLayout());
        colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        colorPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // The first color comes from a look-and-feel key, so it follows the theme, while the
        // second sample is fixed blue.
        addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"), Bundle.JPanelLegend_green(), 1, 0, true);
        addColorState(colorPanel, Color.BLUE, Bundle.JPanelLegend_blue(), 2, 0, true);
        colorSection = new SectionPanel(colorPanel, Bundle.JPanelLegend_colorCoding(), 
                                        UIManager.getFont("controlFont"),
                                        UIManager.getColor("TitledBorder.titleColor"), true);
        add(colorSection);
    }
    
    @Override
    public void removeNotify() {
        // Dropping the field and removing the children before the superclass call leaves no
        // reference to the old section once the panel leaves the hierarchy.
        colorSection = null;
        this.removeAll();
        super.removeNotify(); 
    }
    
    @Override
    protected int getMaximumLabelWidth() {
        return 150; // default for supergrid tab
    }
}
