/*
 * Builds the legend shown beside the matrix view as four sections stacked top to bottom: colour
 * coding, device symbols, multi-screen colours and redundancy icons. init() loads the icons and
 * fills one grid-bag panel per section through addColorState, addIcon and addACL. It then wraps
 * each panel in a SectionPanel; only the colour section passes true as the last constructor
 * argument. The two public setters expand or collapse the multi-screen and redundancy sections, so
 * they need the section fields that init() assigns and that removeNotify() clears.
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;

public class JPanelLegend extends AbstractLegendPanel {

    /**
     * Section references are kept only so the setters can expand or collapse them later;
     * removeNotify() sets all four back to null.
     */
    private SectionPanel colorSection;
    private SectionPanel symbolSection;
    private SectionPanel mscSection;
    private SectionPanel redundancySection;

    public JPanelLegend() {
        // VerticalLayout stacks the sections in the order init() adds them.
        super(new VerticalLayout());
    }

    @Override
    protected void init() {
        // The second argument false asks ImageUtilities for the plain resource, not a localized
        // variant; all icons are classpath resources under the common UI resources folder.
        final ImageIcon usbConIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_usb_con_disabled.png", false); // NOI18N
        final ImageIcon usbCpuIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_usb_cpu_disabled.png", false); // NOI18N
        final ImageIcon custConIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_cust_con_disabled.png", false); // NOI18N
        final ImageIcon custCpuIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_cust_cpu_disabled.png", false); // NOI18N

        final ImageIcon conIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_monitor_disabled.png", false); // NOI18N
        final ImageIcon cpuICon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_server_disabled.png", false); // NOI18N
        final ImageIcon sharedIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_monitor_shared_disabled.png", false); // NOI18N
        final ImageIcon conPrivateIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_monitor_private_disabled.png", false); // NOI18N
        final ImageIcon cpuPrivateIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_server_private_disabled.png", false); // NOI18N
        final ImageIcon uniIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_uni_disabled.png", false); // NOI18N
        final ImageIcon uniCpuIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_uni_cpu_disabled.png", false); // NOI18N
        final ImageIcon uniConIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_uni_con_disabled.png", false); // NOI18N
        final ImageIcon redundancy1Icon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_redundancy_1.png", false); // NOI18N
        final ImageIcon redundancy2Icon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_redundancy_2.png", false); // NOI18N
        final ImageIcon redundancyActiveIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_redundancy_active.png", false); // NOI18N

        // Every section panel takes the same UIManager background, so the legend blends with its
        // task pane.
        setBackground(UIManager.getColor("TaskPane.panelBackground"));

        final JPanel colorPanel = new JPanel(new GridBagLayout());
        colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        colorPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // The two ints are row and column: entries sit in columns 0 and 2, two per row. As addACL
        // shows, each entry uses its column for the swatch and the next column for the text.
        addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"), Bundle.JPanelLegend_fullAccess(), 1, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixVideoAccessColor"), Bundle.JPanelLegend_videoAccess(), 1, 2, true);
        addColorState(colorPanel, UIManager.getColor("GridLineColor"), Bundle.JPanelLegend_gridLine(), 2, 0, true);
        addColorState(colorPanel, UIManager.getColor("MatrixErrorColor"), Bundle.JPanelLegend_invalidPort(), 2, 2, true);
        // Row 3, column 0 shows a drawn cross instead of a colour swatch for the no-access state.
        addACL(colorPanel, 3, 0);
        addColorState(colorPanel, UIManager.getColor("MatrixFixedPortColor"), Bundle.JPanelLegend_fixedPort(), 3, 2, false);
        // Only this section passes true as the last argument; the other three pass false.
        colorSection = new SectionPanel(
                colorPanel,
                Bundle.JPanelLegend_colorCoding(),
                UIManager.getFont("controlFont"),
                UIManager.getColor("TitledBorder.titleColor"), true);
        add(colorSection);

        final JPanel symbolPanel = new JPanel(new GridBagLayout());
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
        symbolSection = new SectionPanel(
                symbolPanel,
                Bundle.JPanelLegend_symbols(),
                UIManager.getFont("controlFont"),
                UIManager.getColor("TitledBorder.titleColor"), false);
        add(symbolSection);
        
        final JPanel multiScreenPanel = new JPanel(new GridBagLayout());
        multiScreenPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        multiScreenPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // These swatches take their colours from IOPortPanel constants rather than UIManager keys,
        // so they match whatever IOPortPanel defines.
        addColorState(multiScreenPanel, IOPortPanel.MULTI_SCREEN_MASTER_COLOR, Bundle.JPanelLegend_msc_control(), 1, 0, true);
        addColorState(multiScreenPanel, IOPortPanel.MULTI_SCREEN_ENABLED_COLOR, Bundle.JPanelLegend_msc_enabled(), 1, 2, true);
        addColorState(multiScreenPanel, IOPortPanel.MULTI_SCREEN_AVAILABLE_COLOR, Bundle.JPanelLegend_msc_screenCluster(), 2, 0, false);
        addColorState(multiScreenPanel, IOPortPanel.MULTI_SCREEN_NOTAVAILABLE_COLOR, Bundle.JPanelLegend_msc_notavailable(), 2, 2, true);
        addColorState(multiScreenPanel, IOPortPanel.MULTI_SCREEN_ERROR_COLOR, Bundle.JPanelLegend_msc_invalid(), 3, 0, true);
        mscSection = new SectionPanel(
                multiScreenPanel,
                Bundle.JPanelLegend_msc_title(),
                UIManager.getFont("controlFont"),
                UIManager.getColor("TitledBorder.titleColor"), false);
        add(mscSection);

        final JPanel redundancyPanel = new JPanel(new GridBagLayout());
        redundancyPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        redundancyPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // Three redundancy entries: two on row 1 (columns 0 and 2) and one on row 2, column 0.
        addIcon(redundancyPanel, redundancy1Icon,      Bundle.JPanelLegend_red_1(),      1, 0);
        addIcon(redundancyPanel, redundancy2Icon,      Bundle.JPanelLegend_red_2(),      1, 2);
        addIcon(redundancyPanel, redundancyActiveIcon, Bundle.JPanelLegend_red_active(), 2, 0);
        redundancySection = new SectionPanel(
                redundancyPanel,
                Bundle.JPanelLegend_red_title(),
                UIManager.getFont("controlFont"),
                UIManager.getColor("TitledBorder.titleColor"), false);
        add(redundancySection);
    }

    @Override
    public void removeNotify() {
        // Drops the section references and every child component before the superclass detaches
        // the panel. After this, the setters find null fields.
        colorSection = null;
        symbolSection = null;
        mscSection = null;
        redundancySection = null;
        removeAll();
        super.removeNotify();
    }

    /**
     * Adds one legend entry whose swatch is a custom-painted 22x22 Label with an X, followed by
     * the no-access text in column col + 1.
     */
    private void addACL(final JPanel panel, int row, int col) {
        Label label = new Label() {
            @Override
            protected void paintComponent(Graphics g) {
                // The superclass paint runs first, so the cross is drawn on top of whatever the
                // label itself paints.
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                // Dark red lines, 4 px wide with round caps and antialiasing, go from corner to
                // corner of the swatch.
                g2.setColor(new Color(136, 0, 21));
                g2.setStroke(new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // The diagonals (0,0)-(22,22) and (21,0)-(0,21) form the X over the 22x22
                // preferred area.
                g2.drawLine(0, 0, 22, 22);
                g2.drawLine(21, 0, 0, 21);
            }
        };
        label.setForeground(UIManager.getColor("titleForeground"));
        label.setOpaque(false);
        label.setPreferredSize(new Dimension(22, 22));
        // A 2-pixel line border in the panel background colour overlays the outer edge, so the
        // stroke ends appear clipped to a smaller cross.
        Border border = BorderFactory.createLineBorder(UIManager.getColor("TaskPane.panelBackground"), 2);
        label.setBorder(border);
        panel.add(label, getGridBagConstraints(col, row, 0, 5));

        label = new Label(Bundle.JPanelLegend_noAccess());
        // Only a left-column label gets the fixed preferred size getMaximumLabelWidth() x 22,
        // which is 76 x 22 here; a label in column 2 keeps its natural size.
        if (col == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), 22));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }

    /**
     * @param multiScreenControlVisible the multiScreenControlVisible to set
     */
    public void setMultiScreenControlVisible(boolean multiScreenControlVisible) {
        // true calls expand() and false calls collapse() on the multi-screen section; the field
        // must still be set, so this is valid only between init() and removeNotify().
        if (multiScreenControlVisible) {
            mscSection.expand();
        } else {
            mscSection.collapse();
        }
    }

    /**
     * Same expand/collapse switch for the redundancy section, with the same requirement that
     * init() has run.
     */
    public void setRedundancyVisible(boolean redundancyVisible) {
        if (redundancyVisible) {
            redundancySection.expand();
        } else {
            redundancySection.collapse();
        }
    }

    /**
     * The fixed 76-pixel width is what addACL uses for left-column text labels.
     */
    @Override
    protected int getMaximumLabelWidth() {
        return 76;
    }

}
