/*
 * Legend panel with one titled section that explains three matrix colour codes: full access, video
 * access and error. init fills the panel, and removeNotify drops the section and all children when
 * the panel leaves its parent.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.common.ui.panel.AbstractLegendPanel;
import de.welberen.draco.components.panel.SectionPanel;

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

        // Farbfelder-Liste
        JPanel colorPanel = new JPanel(new GridBagLayout());
        colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        colorPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // The colours come from UIManager keys, so the look and feel supplies them;
        // UIManager.getColor returns null for a missing key.
        addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"), Bundle.JPanelLegend_green(), 1, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixVideoAccessColor"), Bundle.JPanelLegend_yellow(), 2, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixErrorColor"), Bundle.JPanelLegend_red(), 3, 0, true);

        colorSection = new SectionPanel(colorPanel, Bundle.JPanelLegend_colorCoding(), UIManager.getFont("ControlFont"), UIManager.getColor("TitledBorder.titleColor"), true);
        add(colorSection);
    }

    @Override
    public void removeNotify() {
        // Releasing the section and child components on detach lets them be collected along with
        // the panel's former parent.
        colorSection = null;
        removeAll();
        super.removeNotify();
    }

    @Override
    protected int getMaximumLabelWidth() {
        // Fixed upper bound, in pixels, that this legend reports for label width.
        return 230;
    }

}
