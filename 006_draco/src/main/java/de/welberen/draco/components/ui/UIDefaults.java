/*
 * Switches Swing to Nimbus when it is installed, then fills the UIManager tables with colors,
 * fonts, tree icons and a SwingX title painter that other code reads by key. Entries put through
 * getLookAndFeelDefaults() belong to the current look and feel and are replaced when one is set
 * again. UIManager.put entries are developer defaults that take precedence and outlast such a
 * switch.
 */
package de.welberen.draco.components.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.openide.util.ImageUtilities;

public final class UIDefaults {

    static final Logger LOG = Logger.getLogger(UIDefaults.class.getName());

    private UIDefaults() {
    }

    /**
     * Load default style for Draco Major
     */
    public static void loadDefaults() {
        // set nimbus look and feel
        try {
            // If no installed look and feel is named Nimbus, the loop changes nothing and the keys
            // below are added to the current one.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Failures are only logged, and loading goes on with whatever look and feel is active.
            LOG.log(Level.WARNING, null, ex);
        } catch (InstantiationException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IllegalAccessException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        // now use BackgroundColor instead of a specific panelBackground or contentareaBackground
        UIManager.getLookAndFeelDefaults().put("background", new ColorUIResource(235, 235, 235));

        UIManager.put("cardpanelBackground", new ColorUIResource(210, 210, 210));

        // titledSeperator
        UIManager.put("titledSeparator", new ColorUIResource(167, 172, 180));

        UIManager.put("Table.gridColor", new ColorUIResource(220, 220, 220));

        // JXTaskPane
        UIManager.put("TaskPane.panelBackground", new ColorUIResource(235, 235, 235));
        // Both gradient ends are read back with UIManager.getColor when the title painter is built
        // at the end, so they must be set before it.
        UIManager.put("TaskPane.titleBackgroundGradientStart", new ColorUIResource(244, 245, 247));
        UIManager.put("TaskPane.titleBackgroundGradientEnd", new ColorUIResource(215, 218, 224));

        UIManager.getLookAndFeelDefaults().put("PanelTitleFontNormal", new Font("SansSerif", Font.BOLD, 14));
        UIManager.getLookAndFeelDefaults().put("PanelFontNormal", new Font("SansSerif", Font.BOLD, 12));
        UIManager.getLookAndFeelDefaults().put("PanelFontInfo", new Font("SansSerif", Font.PLAIN, 11));
        // controlFont ist the font base for nimbus elements
        UIManager.getLookAndFeelDefaults().put("controlFont", new Font("SansSerif", Font.PLAIN, 11));
        UIManager.put("PanelFontColorInfo", new ColorUIResource(110, 110, 110));

        UIManager.getLookAndFeelDefaults().put("TableFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        UIManager.getLookAndFeelDefaults().put("TableFontSmall", new FontUIResource("SansSerif", Font.PLAIN, 12));


        // brighter() divides each channel by 0.7 and caps it at 255, so 128 becomes 182 and this
        // color is (0, 182, 0).
        UIManager.put("MatrixFullAccessColor", new Color(0, 128, 0).brighter());
        UIManager.put("MatrixVideoAccessColor", new Color(255, 170, 0));
        UIManager.put("MatrixFixedPortColor", new Color(121, 0, 0));
        UIManager.put("MatrixErrorColor", new Color(196, 17, 26));

        UIManager.put("FullAccessColor", new Color(0, 128, 0));
        UIManager.put("VideoAccessColor", new Color(255, 128, 0));
        UIManager.put("NoAccessColor", new Color(255, 0, 0));

        // Loaded from the classpath through ImageUtilities; the false argument skips the lookup of
        // localized variants.
        UIManager.getLookAndFeelDefaults().put("Tree.collapsedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_tree_collapsed.png", false));
        UIManager.getLookAndFeelDefaults().put("Tree.expandedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_tree_expanded.png", false));

        UIManager.put("State.Ok", new Color(196, 255, 196));
        UIManager.put("State.Unknown", new Color(153, 217, 234));
        UIManager.put("State.Warning", new Color(250, 250, 147));
        UIManager.put("State.Error", new Color(255, 210, 210));

        UIManager.put("OnlineModeColor", new Color(255, 127, 39));

        UIManager.put("Nimbus.keepAlternateRowColor", true);

        // The disabled tooltip reuses the enabled tooltip's background painter as it stands at
        // this point.
        UIManager.put("ToolTip[Disabled].backgroundPainter", UIManager.get("ToolTip[Enabled].backgroundPainter"));

        // re-enable striped table rows under Nimbus
        Object alternateRowColor = UIManager.getLookAndFeelDefaults().remove("Table.alternateRowColor");
        // The value is moved, not copied: it is taken out from under Table.alternateRowColor and
        // stored under the striping key.
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground", alternateRowColor);

        // The gradient spans y 0 to 1, and MattePainter with paintStretched true scales the paint
        // to the painted area, so the start color sits at the top of the title and the end color
        // at the bottom.
        Painter painter = new PainterUIResource<>(
                new MattePainter(new GradientPaint(0, 0, UIManager.getColor("TaskPane.titleBackgroundGradientStart"), 0, 1, UIManager.getColor("TaskPane.titleBackgroundGradientEnd")), true));
        UIManager.getLookAndFeelDefaults().put("JXTitledPanel.titlePainter", painter);
        UIManager.put("JXTitledPanel.titleFont", new FontUIResource("SansSerif", Font.BOLD, 14));
    }

}
