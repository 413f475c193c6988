/*
 * Builds a legend with two titled SectionPanel sections: color coding for full access, video
 * access and disconnected, and symbols with eight icons for device types, sharing, private mode,
 * the two 12x12 marks and error. Everything is built in init, which the base class calls.
 * removeNotify drops both sections and all children.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.ui.panel.AbstractLegendPanel;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.panel.SectionPanel;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;

public class JPanelLegend extends AbstractLegendPanel {

    private SectionPanel colorSection;
    private SectionPanel symbolSection;
    /**
     * Icons are loaded once per class; six are fixed 16x16 dark variants, two are 12x12, and the
     * error icon is passed two paths, one under defaultui and one under darkui, to
     * ImageIconLoader.
     */
    private static final ImageIcon CON_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/monitor_dark_16x16.png", false);
    private static final ImageIcon CPU_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/server_dark_16x16.png", false);
    private static final ImageIcon EXTENDER_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/extender_dark_16x16.png", false);
    private static final ImageIcon SHARING_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/sharing_dark_16x16.png", false);
    private static final ImageIcon PRIVATE_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/private_dark_16x16.png", false);
    private static final ImageIcon ERROR_IMAGE = ImageIconLoader.getImageIcon("de/welberen/draco/tera/common/view/control/resources/defaultui/16x16/error.png", "de/welberen/draco/tera/common/view/control/resources/darkui/16x16/error.png");
    private static final ImageIcon MSCC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/mscc_12x12.png", false);
    private static final ImageIcon MSC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/msc_12x12.png", false);

    public JPanelLegend() {
        super(new VerticalLayout());
    }

    @Override
    protected void init() {
        setBackground(UIManager.getColor("TaskPane.panelBackground"));

        final JPanel colorPanel = new JPanel(new GridBagLayout());
        // Empty 10-pixel bottom border keeps the color section apart from the symbols section
        // below.
        colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        colorPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // Rows are numbered from 1 in column 0; disconnected uses the fixed Color.LIGHT_GRAY,
        // while the two access states take their colors from UIManager keys.
        addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"), Bundle.JPanelLegend_fullAccess(), 1, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixVideoAccessColor"), Bundle.JPanelLegend_videoAccess(), 2, 0, true);
        addColorState(colorPanel, Color.LIGHT_GRAY, Bundle.JPanelLegend_disconnected(), 3, 0, true);
        colorSection = new SectionPanel(
                colorPanel,
                Bundle.JPanelLegend_colorCoding(),
                UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"),
                true);
        add(colorSection);

        final JPanel symbolPanel = new JPanel(new GridBagLayout());
        symbolPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        symbolPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // Row numbers 1 to 8 in column 0 set the top-to-bottom order of the symbols.
        addIcon(symbolPanel, CON_IMAGE, Bundle.JPanelLegend_conDevice(), 1, 0);
        addIcon(symbolPanel, CPU_IMAGE, Bundle.JPanelLegend_cpuDevice(), 2, 0);
        addIcon(symbolPanel, EXTENDER_IMAGE, Bundle.JPanelLegend_extender(), 3, 0);
        addIcon(symbolPanel, SHARING_IMAGE, Bundle.JPanelLegend_sharedAccess(), 4, 0);
        addIcon(symbolPanel, PRIVATE_IMAGE, Bundle.JPanelLegend_privateMode(), 5, 0);
        addIcon(symbolPanel, MSCC_IMAGE, Bundle.JPanelLegend_mscc(), 6, 0);
        addIcon(symbolPanel, MSC_IMAGE, Bundle.JPanelLegend_msc(), 7, 0);
        addIcon(symbolPanel, ERROR_IMAGE, Bundle.JPanelLegend_error(), 8, 0);
        symbolSection = new SectionPanel(
                symbolPanel,
                Bundle.JPanelLegend_symbols(),
                UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"),
                true);
        add(symbolSection);
    }

    @Override
    public void removeNotify() {
        // Drops both section references and all child components so nothing from this legend stays
        // attached after removal.
        colorSection = null;
        symbolSection = null;
        removeAll();
        super.removeNotify();
    }

    @Override
    protected int getMaximumLabelWidth() {
        // Label width limit of 150 handed to the base legend panel.
        return 150;
    }
}
