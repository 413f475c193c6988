/*
 * Builds the legend for the matrix view as a vertical stack of four collapsible sections: color
 * coding, device symbols, multi-screen control states and redundancy states. Each section wraps a
 * GridBagLayout panel filled by addColorState, addIcon or addACL. Each of these helpers places a
 * swatch or icon beside its text label, so one entry spans two grid columns and two entries fit on
 * a row. The section fields are kept so the two public setters can expand or collapse the last two
 * sections, and removeNotify drops them together with all children.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.panel.SectionPanel;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.ImageUtilities;

/**
 * Eine Implementierung des Legendenfensters fuer das View Matrix.
 *
 */
public class JPanelLegend extends JPanel {

  /**
   * Edge length in pixels of the square swatches and of the X drawn by addACL. The swatch's
   * 2-pixel white border lies inside this size, so at preferred size a filled swatch shows a 20 by
   * 20 colored area.
   */
  private static final int ICON_SIZE = 24;

  /**
   * Set once in init and cleared only in removeNotify.
   */
  private SectionPanel colorSection;
  private SectionPanel symbolSection;
  private SectionPanel mscSection;
  private SectionPanel redundancySection;

  /**
   * Konstruktion eines JPanelLegend.
   */
  public JPanelLegend() {
    // VerticalLayout stacks the sections top to bottom in the order init adds them.
    super(new VerticalLayout());
    setBorder(BorderFactory.createEmptyBorder());
    init();
  }

  /**
   * Erzeugung aller Elemente des JPanelLegend.
   */
  private void init() {

    // The second argument false loads each icon without a localized variant; addIcon shows the
    // icons at their own size, not at ICON_SIZE.
    final ImageIcon usbConIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_usb_con_disabled.png", false);
    final ImageIcon usbCpuIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_usb_cpu_disabled.png", false);
    final ImageIcon custConIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_cust_con_disabled.png", false);
    final ImageIcon custCpuIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_cust_cpu_disabled.png", false);
    final ImageIcon conIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_disabled.png", false);
    final ImageIcon cpuICon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_server_disabled.png", false);
    final ImageIcon sharedIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_shared_disabled.png", false);
    final ImageIcon conPrivateIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_private_disabled.png", false);
    final ImageIcon cpuPrivateIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_server_private_disabled.png", false);
    final ImageIcon uniIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_disabled.png", false);
    final ImageIcon uniCpuIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_cpu_disabled.png", false);
    final ImageIcon uniConIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_con_disabled.png", false);
    final ImageIcon redundancy1Icon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_redundancy_1.png", false);
    final ImageIcon redundancy2Icon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_redundancy_2.png", false);
    final ImageIcon redundancyActiveIcon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_redundancy_active.png", false);
    
    setBackground(Color.WHITE);
    
    // A 10-pixel empty bottom border separates this grid from the next section.
    JPanel colorPanel = new JPanel(new GridBagLayout());
    colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    colorPanel.setBackground(Color.WHITE);
    // Column 0 is the left entry and column 2 the right entry of a row, because each entry also
    // uses the next column for its text. Rows start at 1, and the unused row 0 takes no space in
    // GridBagLayout.
    addColorState(colorPanel, UIManager.getColor("MatrixFullAccessColor"),
            Bundle.JPanelLegend_fullAccess(), 1, 0, true);
    addColorState(colorPanel, UIManager.getColor("MatrixVideoAccessColor"),
            Bundle.JPanelLegend_videoAccess(), 1, 2, true);
    addColorState(colorPanel, UIManager.getColor("GridLineColor"),
            Bundle.JPanelLegend_gridLine(), 2, 0, true);
    addColorState(colorPanel, UIManager.getColor("MatrixErrorColor"),
            Bundle.JPanelLegend_invalidPort(), 2, 2, true);
    // The no-access entry is a crossed-out swatch rather than a color, and the fixed-port entry
    // beside it is drawn hollow because full is false.
    addACL(colorPanel, 3, 0);
    addColorState(colorPanel, UIManager.getColor("MatrixFixedPortColor"),
            Bundle.JPanelLegend_fixedPort(), 3, 2, false);
    colorSection = new SectionPanel(colorPanel, Bundle.JPanelLegend_colorCoding(),
            UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"),
            true);
    add(colorSection);
    
    JPanel symbolPanel = new JPanel(new GridBagLayout());
    symbolPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    symbolPanel.setBackground(Color.WHITE);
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
    symbolSection = new SectionPanel(symbolPanel, Bundle.JPanelLegend_symbols(),
            UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"),
            false);
    add(symbolSection);
    
    JPanel multiScreenPanel = new JPanel(new GridBagLayout());
    multiScreenPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    multiScreenPanel.setBackground(Color.WHITE);
    addColorState(multiScreenPanel, IOPortPanel.MSC_MASTER_COLOR,
            Bundle.JPanelLegend_msc_control(), 1, 0, true);
    addColorState(multiScreenPanel, IOPortPanel.MSC_ENABLED_COLOR,
            Bundle.JPanelLegend_msc_enabled(), 1, 2, true);
    addColorState(multiScreenPanel, IOPortPanel.MSC_AVAILABLE_COLOR,
            Bundle.JPanelLegend_msc_screenCluster(), 2, 0, false);
    addColorState(multiScreenPanel, IOPortPanel.MSC_NOTAVAILABLE_COLOR,
            Bundle.JPanelLegend_msc_notavailable(), 2, 2, true);
    addColorState(multiScreenPanel, IOPortPanel.MSC_ERROR_COLOR,
            Bundle.JPanelLegend_msc_invalid(), 3, 0, true);
    mscSection = new SectionPanel(multiScreenPanel, Bundle.JPanelLegend_msc_title(),
            UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"),
            false);
    add(mscSection);

    JPanel redundancyPanel = new JPanel(new GridBagLayout());
    redundancyPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    redundancyPanel.setBackground(Color.WHITE);
    addIcon(redundancyPanel, redundancy1Icon, Bundle.JPanelLegend_red_1(), 1, 0);
    addIcon(redundancyPanel, redundancy2Icon, Bundle.JPanelLegend_red_2(), 1, 2);
    addIcon(redundancyPanel, redundancyActiveIcon, Bundle.JPanelLegend_red_active(), 2, 0);
    redundancySection = new SectionPanel(redundancyPanel, Bundle.JPanelLegend_red_title(),
            UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"),
            false);
    add(redundancySection);
  }

  /**
   * Clears the section references and removes every child before the normal Swing detach. init is
   * not run again, so a legend added back after this shows no content.
   */
  @Override
  public void removeNotify() {
    colorSection = null;
    symbolSection = null;
    mscSection = null;
    redundancySection = null;
    removeAll();
    super.removeNotify();
  }

  /**
   * Adds one color entry: a 24-pixel swatch at (col, row) and its text at (col + 1, row). With
   * full true the label is opaque and filled with the color inside a white frame. With full false
   * it stays transparent and shows only a colored ring.
   */
  private static void addColorState(JPanel panel, Color color, String text, int row, int col, boolean full) {
    Label label = new Label();
    label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));

    Border border = BorderFactory.createLineBorder(Color.WHITE, 2);

    if (full) {
      // A JLabel paints its background only when opaque, so without this the color would not show.
      label.setOpaque(true);
      label.setBackground(color);
    } else {
      // The white border sits outside and the colored one inside. At 24 pixels, the ring covers
      // pixels 2 and 3 from each edge and leaves a hollow 16 by 16 center.
      border = new CompoundBorder(border, BorderFactory.createLineBorder(color, 2));
    }

    label.setBorder(border);
    panel.add(label, getGridBagConstraints(col, row, 0, 3));

    label = new Label(text);
    // Only left-column text labels ask for a fixed 74 by 22 pixels, so that column's width does
    // not depend on text length. Right-column text is sized by its content.
    if (col == 0) {
      label.setPreferredSize(new Dimension(74, 22));
    }
    panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
  }

  /**
   * Uses the same two-column placement as addColorState, but the left cell holds the icon, and
   * left-column text asks for 76 pixels.
   */
  private void addIcon(JPanel panel, ImageIcon icon, String text, int row, int col) {
    Label label = new Label();
    label.setIcon(icon);
    panel.add(label, getGridBagConstraints(col, row, 0, 3));

    label = new Label(text);
    if (col == 0) {
      label.setPreferredSize(new Dimension(76, 22));
    }
    panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
  }

  private void addACL(JPanel panel, int row, int col) {
    // Anonymous label whose paintComponent draws two diagonals in a fixed RGB color, forming an X
    // from corner to corner over its opaque white background. Its swatch cell uses a 5-pixel left
    // inset instead of 3.
    Label label = new Label() {
      @Override
      protected void paintComponent(Graphics g) {
        // The background is painted first so the lines drawn afterwards stay on top. The 4-pixel
        // round-capped stroke is antialiased.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(new Color(0x88, 0x00, 0x15));
        g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The diagonals run from (0,0) to (24,24) and from (24,0) to (0,24), corner to corner of
        // the preferred size, including the border area.
        g2.drawLine(0, 0, ICON_SIZE, ICON_SIZE);
        g2.drawLine(ICON_SIZE, 0, 0, ICON_SIZE);
      }
    };
    label.setBackground(Color.WHITE);
    label.setOpaque(true);

    label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));

    Border border = BorderFactory.createLineBorder(Color.WHITE, 2);

    label.setBorder(border);
    panel.add(label, getGridBagConstraints(col, row, 0, 5));

    label = new Label(Bundle.JPanelLegend_noAccess());
    if (col == 0) {
      label.setPreferredSize(new Dimension(76, 22));
    }
    panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
  }

  /**
   * Expands the multi-screen section for true and collapses it for false. JPanelMatrixView calls
   * this together with the matrix panel's multi-switch setting.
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
  
  /**
   * Weight goes to both x and y, each cell anchors WEST, and the insets are 4 top, insetLeft left,
   * 0 bottom and 1 right. For example, swatches use weight 0 with inset 3, and text uses weight 1
   * with inset 0, so spare space goes to the text cells.
   */
  private static GridBagConstraints getGridBagConstraints(final int gridx, final int gridy, final int weight, final int insetLeft) {
    return new GridBagConstraintsBuilder(gridx, gridy)
            .weightx(weight)
            .weighty(weight)
            .anchor(GridBagConstraints.WEST)
            .insets(new Insets(4, insetLeft, 0, 1))
            .build();
  }

  /**
   * JLabel that reapplies the UIManager font "PanelFontInfo" each time updateUI runs, so legend
   * text keeps that font after a look-and-feel change. JLabel's constructor calls updateUI, so the
   * font is in place from creation.
   */
  private static class Label extends JLabel {

    public Label() {
    }

    public Label(final String text) {
      super(text);
    }

    @Override
    public void setFont(Font f) {
      super.setFont(f);
    }

    @Override
    public void updateUI() {
      super.updateUI();
      setFont(UIManager.getFont("PanelFontInfo"));
    }

  }

}
