/*
 * Builds a legend panel that explains the colors and symbols drawn in the matrix view, as four
 * titled sections stacked vertically: color coding, symbols, multi-screen control and redundancy.
 * The overridden init loads icons from a shared resource folder, takes colors from UIManager or
 * from IOPortPanel constants and texts from Bundle, and places each entry through the inherited
 * addColorState and addIcon helpers or the local addACL. After that, the multi-screen and
 * redundancy sections can be expanded or collapsed through the public setters. removeNotify drops
 * all four sections and the child components when the panel leaves its container.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.ui.panel.AbstractLegendPanel;
import de.welberen.draco.components.panel.SectionPanel;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;

public class JPanelLegend extends AbstractLegendPanel {
    
    /**
     * References are kept so the visibility setters can expand or collapse sections after init;
     * they are null before init has run and after removeNotify, so the setters must be called in
     * between.
     */
    private SectionPanel colorSection;
    private SectionPanel symbolSection;
    private SectionPanel mscSection;
    private SectionPanel redundancySection;

    public JPanelLegend() {
        // VerticalLayout stacks the sections top to bottom in the order init adds them.
        super(new VerticalLayout());
    }

    @Override
    protected void init() {
        // All icons come from one resource folder and are loaded with the localized lookup flag
        // off, so the exact paths are used.
        final ImageIcon usbConIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/usb_con_disabled.png", false);
        final ImageIcon usbCpuIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/usb_cpu_disabled.png", false);
        final ImageIcon custConIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/cust_con_disabled.png", false);
        final ImageIcon custCpuIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/cust_cpu_disabled.png", false);
        final ImageIcon conIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_disabled.png", false);
        final ImageIcon cpuICon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/server_disabled.png", false);
        final ImageIcon sharedIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_shared_disabled.png", false);
        final ImageIcon conPrivateIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_private_disabled.png", false);
        final ImageIcon cpuPrivateIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/server_private_disabled.png", false);
        final ImageIcon uniIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_disabled.png", false);
        final ImageIcon uniCpuIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_cpu_disabled.png", false);
        final ImageIcon uniConIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_con_disabled.png", false);
        final ImageIcon ipAccessDenied = 
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/ip_access_denied.png", false);
        final ImageIcon channelUsage =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/channel_usage.png", false);
        final ImageIcon redundancy1Icon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/redundancy_1.png", false);
        final ImageIcon redundancy2Icon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/redundancy_2.png", false);
        final ImageIcon redundancyActiveIcon =
                ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/redundancy_active.png", false);

        // The panel and each sub-panel use the task pane background color, so the sections blend
        // into the surrounding pane.
        setBackground(UIManager.getColor("TaskPane.panelBackground"));

        // Entries sit in a grid with two slots per row, at column 0 and column 2; as addACL shows,
        // the text goes one column to the right of its marker. Rows start at 1, and the 10-pixel
        // bottom border spaces this section from the next.
        JPanel colorPanel = new JPanel(new GridBagLayout());
        colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        colorPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"), Bundle.JPanelLegend_fullAccess(), 1, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixVideoAccessColor"), Bundle.JPanelLegend_videoAccess(), 1, 2, true);
        addColorState(colorPanel, UIManager.getColor("GridLineColor"), Bundle.JPanelLegend_gridLine(), 2, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixErrorColor"), Bundle.JPanelLegend_invalidPort(), 2, 2, true);
        // The no-access entry has no plain color, so addACL paints it in the slot at row 3, column
        // 0, beside the fixed-port color.
        addACL(colorPanel, 3, 0);
        addColorState(colorPanel, UIManager.getColor("MatrixFixedPortColor"), Bundle.JPanelLegend_fixedPort(), 3, 2, false);
        // Only this section is built with the final SectionPanel flag set to true; the other three
        // pass false.
        colorSection = new SectionPanel(colorPanel, Bundle.JPanelLegend_colorCoding(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), true);
        this.add(colorSection);

        // Rows 1, 2, 4, 5 and 6 pair a console icon in column 0 with its CPU counterpart in column
        // 2; row 3 holds the shared and uni symbols, and row 7 the access-denied and channel-usage
        // symbols.
        JPanel symbolPanel = new JPanel(new GridBagLayout());
        symbolPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        symbolPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        addIcon(symbolPanel, conIcon, Bundle.JPanelLegend_conDevice(), 1, 0);
        addIcon(symbolPanel, cpuICon, Bundle.JPanelLegend_cpuDevice(), 1, 2);
        addIcon(symbolPanel, conPrivateIcon, Bundle.JPanelLegend_conPrivateMode(), 2, 0);
        addIcon(symbolPanel, cpuPrivateIcon, Bundle.JPanelLegend_cpuPrivateMode(), 2, 2);
        addIcon(symbolPanel, sharedIcon, Bundle.JPanelLegend_sharedAccess(), 3, 0);
        addIcon(symbolPanel, uniIcon, Bundle.JPanelLegend_uni(), 3, 2);
        addIcon(symbolPanel, uniConIcon, Bundle.JPanelLegend_uniCon(), 4, 0);
        addIcon(symbolPanel, uniCpuIcon, Bundle.JPanelLegend_uniCpu(), 4, 2);
        addIcon(symbolPanel, usbConIcon, Bundle.JPanelLegend_usbCon(), 5, 0);
        addIcon(symbolPanel, usbCpuIcon, Bundle.JPanelLegend_usbCpu(), 5, 2);
        addIcon(symbolPanel, custConIcon, Bundle.JPanelLegend_custCon(), 6, 0);
        addIcon(symbolPanel, custCpuIcon, Bundle.JPanelLegend_custCpu(), 6, 2);
        addIcon(symbolPanel, ipAccessDenied, Bundle.JPanelLegend_ipAccessDenied(), 7, 0);
        addIcon(symbolPanel, channelUsage, Bundle.JPanelLegend_channelUsage(), 7, 2);
        symbolSection = new SectionPanel(symbolPanel, Bundle.JPanelLegend_symbols(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), false);
        add(symbolSection);

        JPanel multiScreenPanel = new JPanel(new GridBagLayout());
        multiScreenPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        multiScreenPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // The multi-screen swatches take their colors from IOPortPanel constants rather than
        // UIManager, so the legend shows exactly the colors that class defines.
        addColorState(multiScreenPanel, IOPortPanel.MSC_MASTER_COLOR, Bundle.JPanelLegend_msc_control(), 1, 0, true);
        addColorState(multiScreenPanel, IOPortPanel.MSC_ENABLED_COLOR, Bundle.JPanelLegend_msc_enabled(), 1, 2, true);
        addColorState(multiScreenPanel, IOPortPanel.MSC_AVAILABLE_COLOR, Bundle.JPanelLegend_msc_screenCluster(), 2, 0, false);
        addColorState(multiScreenPanel, IOPortPanel.MSC_NOTAVAILABLE_COLOR, Bundle.JPanelLegend_msc_notavailable(), 2, 2, true);
        addColorState(multiScreenPanel, IOPortPanel.MSC_ERROR_COLOR, Bundle.JPanelLegend_msc_invalid(), 3, 0, true);
        addColorState(multiScreenPanel, IOPortPanel.MSC_OFF_COLOR, Bundle.JPanelLegend_msc_off(), 3, 2, true);
        mscSection = new SectionPanel(multiScreenPanel, Bundle.JPanelLegend_msc_title(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), false);
        add(mscSection);

        JPanel redundancyPanel = new JPanel(new GridBagLayout());
        redundancyPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        redundancyPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // Three icons fill both slots of row 1 and column 0 of row 2, leaving the last slot empty.
        addIcon(redundancyPanel, redundancy1Icon, Bundle.JPanelLegend_red_1(), 1, 0);
        addIcon(redundancyPanel, redundancy2Icon, Bundle.JPanelLegend_red_2(), 1, 2);
        addIcon(redundancyPanel, redundancyActiveIcon, Bundle.JPanelLegend_red_active(), 2, 0);
        redundancySection = new SectionPanel(redundancyPanel, Bundle.JPanelLegend_red_title(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), false);
        add(redundancySection);
    }

    @Override
    public void removeNotify() {
        // Fields are cleared and children removed before super.removeNotify runs; afterwards the
        // panel has no children, and the visibility setters have no sections to act on.
        colorSection = null;
        symbolSection = null;
        mscSection = null;
        redundancySection = null;
        
        removeAll();
        
        super.removeNotify();
    }

    private void addACL(JPanel panel, int row, int col) {
        // An anonymous Label subclass paints the no-access marker itself instead of using an icon.
        Label label = new Label() {

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);                
                Graphics2D g2 = (Graphics2D) g;
                // draw in dark red
                g2.setColor(new Color(136, 0, 21));
                // An antialiased, round-capped 4-pixel stroke draws the two diagonals of a cross,
                // from (0,0) to (16,16) and from (17,0) to (0,17), inside the 22 by 22 label.
                g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.drawLine(0, 0, 16, 16);
                g2.drawLine(17, 0, 0, 17);
                // draw border
                g2.setColor(UIManager.getColor("TaskPane.panelBackground"));
                // The background-colored lines at x 20 and y 20 reuse the 4-pixel stroke with
                // antialiasing off, covering a band near the right and bottom edges of the label.
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.drawLine(20, 0, 20, 22);
                g2.drawLine(00, 20, 22, 20);
            }
        };
        label.setForeground(UIManager.getColor("titleForeground"));
        label.setOpaque(false);
        label.setPreferredSize(new Dimension(22, 22));
        panel.add(label, getGridBagConstraints(col, row, 0, 5));
        label = new Label(Bundle.JPanelLegend_noAccess());
        // Only text in the left slot gets the width from getMaximumLabelWidth, so that text column
        // is at least that wide; text in the right slot keeps its natural size.
        if (col == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), 22));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }

    /**
     * Requires init to have created mscSection; true expands the section and false collapses it.
     * The redundancy setter below works the same way.
     */
    public void setMultiScreenControlVisible(boolean visible) {
        if (visible) {
            mscSection.expand();
        } else {
            mscSection.collapse();
        }
    }

    public void setRedundancyVisible(boolean visible) {
        if (visible) {
            redundancySection.expand();
        } else {
            redundancySection.collapse();
        }
    }

    @Override
    protected int getMaximumLabelWidth() {
        // Compares by reference with Locale.JAPAN, so the wider 130 applies only when getLocale
        // returns that constant object, and 100 otherwise, for example for English.
        return getLocale() == Locale.JAPAN ? 130 : 100;
    }

}
