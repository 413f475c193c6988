/*
 * Builds a legend with two collapsible sections, one explaining the color coding and one the
 * device symbols. init fills a GridBag panel for each section through the base helpers
 * addColorState and addIcon, one entry per row, then wraps each panel in a SectionPanel with the
 * look-and-feel title font and color. The icons are loaded once, when the class is loaded, from
 * classpath resources, and removeNotify drops both sections and all children.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.panel.AbstractLegendPanel;
import de.welberen.draco.components.panel.SectionPanel;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;

/**
 * The vertical layout stacks the color section above the symbol section.
 */
public class JPanelLegend extends AbstractLegendPanel {
    private SectionPanel colorSection;
    private SectionPanel symbolSection;
    
    private static final ImageIcon CON_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/monitor_dark_16x16.png", false); //NOI18N
    private static final ImageIcon CPU_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/server_dark_16x16.png", false); //NOI18N
    private static final ImageIcon EXTENDER_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/extender_dark_16x16.png", false); //NOI18N
    private static final ImageIcon SHARING_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/sharing_dark_16x16.png", false); //NOI18N
    private static final ImageIcon PRIVATE_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/private_dark_16x16.png", false); //NOI18N
    private static final ImageIcon ERROR_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/error_16x16.png", false); //NOI18N
    private static final ImageIcon MSCC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/mscc_12x12.png", false); //NOI18N
    private static final ImageIcon MSC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/msc_12x12.png", false); //NOI18N
    
    public JPanelLegend() {
        super(new VerticalLayout());
    }
    
    @Override
    protected void init() {
        setBackground(Color.WHITE);
        
        final JPanel colorPanel = new JPanel(new GridBagLayout());
        colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        colorPanel.setBackground(Color.WHITE);
        
        // Rows start at 1 and row++ hands out 1, 2 and 3 to the three color entries; row is reset
        // to 1 so the eight symbols get rows 1 to 8 in their own panel.
        int row = 1;
        // Access colors come from UIManager keys; UIManager.getColor returns null when the look
        // and feel defines no such key, whereas the disconnected entry uses a fixed light gray.
        addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"), Bundle.JPanelLegend_fullAccess(), row++, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixVideoAccessColor"), Bundle.JPanelLegend_videoAccess(), row++, 0, true);
        addColorState(colorPanel, Color.LIGHT_GRAY, Bundle.JPanelLegend_disconnected(), row++, 0, true);
        // The final true is passed on to SectionPanel for each section, together with the
        // look-and-feel font and title color.
        colorSection = new SectionPanel(colorPanel, Bundle.JPanelLegend_colorCoding(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), true);
        add(colorSection);
        
        final JPanel symbolPanel = new JPanel(new GridBagLayout());
        symbolPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        symbolPanel.setBackground(Color.WHITE);
        
        row = 1;
        addIcon(symbolPanel, CON_IMAGE, Bundle.JPanelLegend_conDevice(), row++, 0);
        addIcon(symbolPanel, CPU_IMAGE, Bundle.JPanelLegend_cpuDevice(), row++, 0);
        addIcon(symbolPanel, EXTENDER_IMAGE, Bundle.JPanelLegend_extender(), row++, 0);
        addIcon(symbolPanel, SHARING_IMAGE, Bundle.JPanelLegend_sharedAccess(), row++, 0);
        addIcon(symbolPanel, PRIVATE_IMAGE, Bundle.JPanelLegend_privateMode(), row++, 0);
        addIcon(symbolPanel, MSCC_IMAGE, Bundle.JPanelLegend_mscc(), row++, 0);
        addIcon(symbolPanel, MSC_IMAGE, Bundle.JPanelLegend_msc(), row++, 0);
        addIcon(symbolPanel, ERROR_IMAGE, Bundle.JPanelLegend_error(), row++, 0);
        symbolSection = new SectionPanel(symbolPanel, Bundle.JPanelLegend_symbols(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), true);
        add(symbolSection);
    }
    
    /**
     * Drops the section references and all child components before the base class removal, so the
     * legend is empty afterwards unless init runs again.
     */
    @Override
    public void removeNotify() {
        colorSection = null;
        symbolSection = null;
        removeAll();
        super.removeNotify();
    }
    
    /**
     * Fixed at 150 for every label in this legend.
     */
    @Override
    protected int getMaximumLabelWidth() {
        return 150;
    }
}
