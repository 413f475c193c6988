/*
 * Builds the legend shown in the custom view's east column as two collapsible sections stacked
 * vertically. The first explains the three color states and the second the eight device and status
 * symbols. init fills both sections with the base class helpers addColorState and addIcon. The
 * icons are static, so they are loaded once per class rather than once per legend. removeNotify
 * drops both sections and all children when the legend leaves the component hierarchy.
 */
package de.welberen.draco.tera.common.customview;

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
 * A JPanelLegend for the JPanelCustomView.
 */
public class JPanelLegend extends AbstractLegendPanel {

    private SectionPanel colorSection;
    private SectionPanel symbolSection;

    /**
     * Each icon is loaded from the classpath through ImageUtilities, with false meaning no
     * localized variant is looked up.
     */
    private final static ImageIcon CON_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/monitor_dark_16x16.png", false);
    private final static ImageIcon CPU_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/server_dark_16x16.png", false);
    private final static ImageIcon EXTENDER_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/extender_dark_16x16.png", false);
    private final static ImageIcon SHARING_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/sharing_dark_16x16.png", false);
    private final static ImageIcon PRIVATE_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/private_dark_16x16.png", false);
    private final static ImageIcon ERROR_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/error_16x16.png", false);
    private final static ImageIcon MSCC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/mscc_12x12.png", false);
    private final static ImageIcon MSC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/msc_12x12.png", false);


    public JPanelLegend() {
        super(new VerticalLayout());
    }

    @Override
    protected void init() {

        // The white background matches the toolbar and options panel in the same east column.
        setBackground(Color.WHITE);

        {
            // Each section gets its own GridBagLayout panel with a 10-pixel bottom gap, so the two
            // sections do not touch when stacked.
            final JPanel colorPanel = new JPanel(new GridBagLayout());
            colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            colorPanel.setBackground(Color.WHITE);

            // The access colors come from UIManager keys, which return null when the current look
            // and feel does not define them. Only the disconnected state uses a fixed color.
            addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"), Bundle.JPanelLegend_fullAccess(), 1, 0, true);
            addColorState(colorPanel, UIManager.getColor("MatrixVideoAccessColor"), Bundle.JPanelLegend_videoAccess(), 2, 0, true);
            addColorState(colorPanel, Color.LIGHT_GRAY, Bundle.JPanelLegend_disconnected(), 3, 0, true);

            // Titles the color section with the shared control font and titled-border color, so it
            // matches the options header.
            colorSection = new SectionPanel(colorPanel, Bundle.JPanelLegend_colorCoding(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), true);
            add(colorSection);
        }

        {
            final JPanel symbolPanel = new JPanel(new GridBagLayout());
            symbolPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            symbolPanel.setBackground(Color.WHITE);

            // The eight symbols are added with indices 1 to 8, in the order device types first,
            // then access modes, then the error marker.
            addIcon(symbolPanel, CON_IMAGE, Bundle.JPanelLegend_conDevice(), 1, 0);
            addIcon(symbolPanel, CPU_IMAGE, Bundle.JPanelLegend_cpuDevice(), 2, 0);
            addIcon(symbolPanel, EXTENDER_IMAGE, Bundle.JPanelLegend_extender(), 3, 0);
            addIcon(symbolPanel, SHARING_IMAGE, Bundle.JPanelLegend_sharedAccess(), 4, 0);
            addIcon(symbolPanel, PRIVATE_IMAGE, Bundle.JPanelLegend_privateMode(), 5, 0);
            addIcon(symbolPanel, MSCC_IMAGE, Bundle.JPanelLegend_mscc(), 6, 0);
            addIcon(symbolPanel, MSC_IMAGE, Bundle.JPanelLegend_msc(), 7, 0);
            addIcon(symbolPanel, ERROR_IMAGE, Bundle.JPanelLegend_error(), 8, 0);

            symbolSection = new SectionPanel(symbolPanel, Bundle.JPanelLegend_symbols(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), true);
            add(symbolSection);
        }
    }

    /**
     * Clears both section fields and all children before the superclass detaches the panel, so a
     * removed legend holds no child components.
     */
    @Override
    public void removeNotify() {
        colorSection = null;
        symbolSection = null;

        removeAll();

        super.removeNotify();
    }

    @Override
    protected int getMaximumLabelWidth() {
        // Supplies the fixed value 150 that the base class uses as its maximum label width.
        return 150;
    }
}
