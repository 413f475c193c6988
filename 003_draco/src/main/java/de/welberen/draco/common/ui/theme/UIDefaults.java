/*
 * Switches Swing to the Nimbus look and feel when it is installed. It then fills the look-and-feel
 * defaults table and the UIManager developer defaults with the application's colours, fonts,
 * insets, icons and per-state painters. The only public entry point is loadDefaults; components
 * created before it runs keep their old UI until that UI is reinstalled. Order inside the method
 * matters: several entries are derived from keys stored earlier in the same call, so moving a put
 * can turn a derived value into null or throw. Three nested painters draw scroll bar tracks,
 * thumbs and arrow buttons, and are registered next to painter classes from the metro package.
 */
package de.welberen.draco.common.ui.theme;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.openide.util.ImageUtilities;

/**
 * Class for loading default values of the UIManager.
 */
public final class UIDefaults {

    /**
     * Logger named after this class; the only thing reported through it is a failure to switch the
     * look and feel, at WARNING level.
     */
    static final Logger LOG = Logger.getLogger(UIDefaults.class.getName());

    /**
     * Private constructor on a final class that offers only the static loadDefaults, so no
     * instance is ever created.
     */
    private UIDefaults() {
    }

    /**
     * Load the metro-stylish theme.
     */
    public static void loadDefaults() {
        // Nimbus is selected before any defaults are written because setLookAndFeel installs a
        // fresh look-and-feel defaults table. Entries put into the old table first would be
        // dropped along with it.
        try {
            // Installed look and feels are matched by display name, not by class name. The first
            // entry called "Nimbus" wins and the loop stops. If none matches, the current look and
            // feel stays active and every following put goes into its defaults table instead.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    // Loads and instantiates the look-and-feel class by name, which is why the
                    // class-loading, instantiation, access and unsupported-look-and-feel
                    // exceptions caught below can arise here.
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            // A failure is logged with no message of its own and the method carries on. The theme
            // values are still written, against whichever look and feel is active at that point.
            LOG.log(Level.WARNING, null, ex);
        }

        // change defaults
        UIManager.getLookAndFeelDefaults().put("metroBorderDisabled", new Color(211, 211, 211));
        // The metro-prefixed keys are not Nimbus keys; they mean something only to code that looks
        // them up by name, so renaming one here means renaming every reader as well.
        UIManager.getLookAndFeelDefaults().put("metroBackgroundDisabled", new Color(222, 225, 229));
        UIManager.getLookAndFeelDefaults().put("metroBorderEnabled", new Color(198, 198, 198));
        UIManager.getLookAndFeelDefaults().put("metroBorder2Enabled", new Color(185, 185, 185));
        UIManager.getLookAndFeelDefaults().put("metroBackgroundEnabled", Color.WHITE);
        // metroFocus is the orange 239,125,0 that is also stored below under
        // nimbusSelectionBackground, nimbusSelection, both table selection backgrounds,
        // nimbusFocus and OnlineModeColor. Changing the accent colour means editing each of these
        // puts separately.
        UIManager.getLookAndFeelDefaults().put("metroFocus", new Color(239, 125, 0));

        // metroSelected is black, while metroDisabledSelected reuses the 142,143,145 gray that is
        // also given to disabled labels, disabled table text and disabled tabs.
        UIManager.getLookAndFeelDefaults().put("metroSelected", new Color(0, 0, 0));
        UIManager.getLookAndFeelDefaults().put("metroDisabledSelected", new Color(142, 143, 145));
        // metroPressed holds the same 255,214,168 as metroBackgroundPressedColor a few lines down.
        // The two keys are set independently, so one can change without the other.
        UIManager.getLookAndFeelDefaults().put("metroPressed", new Color(255, 214, 168));

        // For the metro button keys, the enabled border (160) is darker than the disabled one
        // (198). The pressed background 255,194,128 is a stronger orange than metroPressed.
        UIManager.getLookAndFeelDefaults().put("metroButtonBorderDisabled", new Color(198, 198, 198));
        UIManager.getLookAndFeelDefaults().put("metroButtonBorderEnabled", new Color(160, 160, 160));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundDisabled", new Color(214, 217, 223));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundEnabled", new Color(244, 247, 253));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundPressed", new Color(255, 194, 128));

        // Reads back the value stored under metroBackgroundEnabled above (Color.WHITE).
        // UIManager.get also consults the look-and-feel table, so this works only because that put
        // comes first. Otherwise the lookup yields null, and putting null into a UIDefaults table
        // removes the key instead of storing anything.
        UIManager.getLookAndFeelDefaults().put("metroButtonMouseover", UIManager.get("metroBackgroundEnabled"));

        UIManager.getLookAndFeelDefaults().put("metroBackgroundPressedColor", new Color(255, 214, 168));

        // The selected toggle-button keys go from 190 when enabled to a darker 149 when pressed,
        // while the disabled selected state is lighter at 203; all three are neutral grays.
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedEnabled", new Color(190, 190, 190));
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedPressed", new Color(149, 149, 149));
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedDisabled", new Color(203, 203, 203));

        // The progress bar background for the disabled state (225,227,231) is slightly darker than
        // for the enabled state (235,236,238).
        UIManager.getLookAndFeelDefaults().put("metroProgressbarBackgroundDisabled", new Color(225, 227, 231));
        UIManager.getLookAndFeelDefaults().put("metroProgressbarBackgroundEnabled", new Color(235, 236, 238));

        // From here on, most keys use Nimbus's own naming. These are either palette names such as
        // nimbusSelection, or component keys of the form Component[State].property, which Nimbus
        // resolves when it paints that component in that state.
        UIManager.getLookAndFeelDefaults().put("Label[Disabled].textForeground", new Color(142, 143, 145));
        UIManager.getLookAndFeelDefaults().put("nimbusSelectionBackground", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("Table[Disabled+Selected].textBackground", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("Table[Enabled+Selected].textBackground", new Color(239, 125, 0));
        // Table header and row header share 242,242,242, which is also the first striping colour
        // and Table.background2 further down.
        UIManager.getLookAndFeelDefaults().put("TableHeader.background", new Color(242, 242, 242));
        UIManager.getLookAndFeelDefaults().put("TableRowHeader.background", new Color(242, 242, 242));
        // nimbusBorder (219,219,219) is not only a Nimbus palette entry: ScrollBackgroundPainter
        // reads it on every paint to draw its top edge line.
        UIManager.getLookAndFeelDefaults().put("nimbusSelection", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("nimbusBorder", new Color(219, 219, 219));
        // UIManager.put stores into the developer defaults, which UIManager lookups check before
        // the look-and-feel table, so this value wins over any Table.gridColor from Nimbus.
        // ColorUIResource marks the colour as look-and-feel supplied, so Swing may replace it when
        // a table's UI is reinstalled, unlike a plain Color set explicitly on a component.
        UIManager.put("Table.gridColor", new ColorUIResource(220, 220, 220));

        // NIMBUS table background / foreground / selection
        UIManager.getLookAndFeelDefaults().put("Tree.selectionForeground", Color.WHITE);
        // White text for selected tree and table cells is written to the look-and-feel table here
        // and to the developer defaults below. The developer entry is the one UIManager.get finds
        // first.
        UIManager.getLookAndFeelDefaults().put("Table.selectionForeground", Color.WHITE);
        UIManager.getDefaults().put("Tree.selectionForeground", Color.WHITE);
        UIManager.getDefaults().put("Table.selectionForeground", Color.WHITE);
        UIManager.put("Tree.selectionForeground", Color.WHITE);
        UIManager.put("Table.selectionForeground", Color.WHITE);

        //remove the alternate row coloring
        UIManager.getLookAndFeelDefaults().remove("Table.alternateRowColor");

        // Table Striping Colors
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground", new Color(0xf2f2f2));
        // 0xf2f2f2 is RGB 242,242,242, the same gray as the table headers, and 0xe6e6e6 is
        // 230,230,230. These striping keys follow the removal of Table.alternateRowColor just
        // above.
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground2", new Color(0xe6e6e6));
        // Table.background is plain white (0xffffff) while Table.background2 equals the first
        // striping colour.
        UIManager.getLookAndFeelDefaults().put("Table.background", new Color(0xffffff));
        UIManager.getLookAndFeelDefaults().put("Table.background2", new Color(0xf2f2f2));
        UIManager.getLookAndFeelDefaults().put("Table.disabledText", new Color(142, 143, 145));
        // Table text is a dark gray (50,50,50) rather than black. Disabled table text uses the
        // same 142,143,145 as disabled labels.
        UIManager.getLookAndFeelDefaults().put("Table.foreground", new Color(50, 50, 50));

        // The MessagePanel keys hold one colour per severity level from debug through emergency.
        // Error, critical, alert and emergency get steadily redder, with the green channel falling
        // 216, 196, 175, 160. Success is a light green identical to State.Ok below.
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground2", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.debug", new Color(203, 207, 254));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.info", new Color(255, 255, 255));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.notice", new Color(242, 242, 242));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.warning", new Color(255, 252, 185));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.error", new Color(252, 216, 218));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.critical", new Color(251, 196, 199));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.alert", new Color(250, 175, 180));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.emergency", new Color(250, 160, 167));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.success", new Color(196, 255, 196));
        // The Boolean is autoboxed and stored in the developer layer. The TabbedPane background
        // set next is also written into the look-and-feel table later in the method, with the same
        // 219,219,219.
        UIManager.put("TabbedPane.opaque", true);
        UIManager.put("TabbedPane.background", new ColorUIResource(219, 219, 219));

        // info, nimbusFocus and control are Nimbus palette keys. Because they are set through
        // UIManager.put they live in the developer layer and shadow the look-and-feel values for
        // every UIManager lookup.
        UIManager.put("info", new Color(255,255,255));
        UIManager.put("nimbusFocus", new Color(239, 125, 0));

        // nimbus overrides
        UIManager.put("control", new Color(240, 240, 240));

        {
            // The enclosing braces only group these panel colours. The block declares no local
            // variables, so it has no effect on scoping.
            UIManager.getLookAndFeelDefaults().put("titleForeground", Color.DARK_GRAY);
            // titleBackground equals metroBorderEnabled (198,198,198). titleForeground2 and
            // titleBackground2 further down are lighter variants of the first title pair.
            UIManager.getLookAndFeelDefaults().put("titleBackground", new Color(198, 198, 198));
            UIManager.getLookAndFeelDefaults().put("buttonPanelForeground", Color.BLACK);
            UIManager.getLookAndFeelDefaults().put("buttonPanelBackground", new Color(240, 240, 240));
            // background and background2 are stored as ColorUIResource while their neighbours are
            // plain Color. Code that tests for UIResource will treat only these two as
            // look-and-feel supplied.
            UIManager.getLookAndFeelDefaults().put("background", new ColorUIResource(240, 240, 240));
            UIManager.getLookAndFeelDefaults().put("background2", new ColorUIResource(255, 255, 255));
            UIManager.getLookAndFeelDefaults().put("viewBackground", new Color(255, 255, 255));
            UIManager.getLookAndFeelDefaults().put("titleForeground2", new Color(100, 100, 100));
            UIManager.getLookAndFeelDefaults().put("titleBackground2", new Color(210, 210, 210));
            // cardpanelBackground and titledSeparator go to the developer layer rather than the
            // look-and-feel table. UIManager.get consults both, developer layer first.
            UIManager.put("cardpanelBackground", new ColorUIResource(210, 210, 210));
            UIManager.put("titledSeparator", new ColorUIResource(167, 172, 180));
        }

        //Task Panes
        UIManager.getLookAndFeelDefaults().put("TaskPane.panelBackground", new Color(240, 240, 240));
        // The two TaskPane gradient colours are read back when the JXTitledPanel title painter is
        // built near the end of this method, so these puts must stay ahead of it.
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleForeground", Color.DARK_GRAY);
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleBackgroundGradientStart", new Color(244, 245, 247));
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleBackgroundGradientEnd", new Color(215, 218, 224));


        // Collapsible Panel Background Header
        UIManager.getLookAndFeelDefaults().put("CollapsiblePanel", new Color(219, 219, 219));

        // Font for Panels & Containers
        UIManager.getLookAndFeelDefaults().put("PanelTitleFontNormal", new Font("SansSerif", Font.PLAIN | Font.BOLD, 14));
        // Font.PLAIN is 0, so PLAIN | BOLD equals BOLD. PanelTitleFontNormal and PanelFontNormal
        // are therefore bold SansSerif at 14 and 12 points, while PanelFontInfo and controlFont
        // are plain at 11 points.
        UIManager.getLookAndFeelDefaults().put("PanelFontNormal", new Font("SansSerif", Font.PLAIN | Font.BOLD, 12));
        UIManager.getLookAndFeelDefaults().put("PanelFontInfo", new Font("SansSerif", Font.PLAIN, 11));
        // controlFont and the panel fonts are stored as plain Font objects, unlike the table fonts
        // below, which use FontUIResource.
        UIManager.getLookAndFeelDefaults().put("controlFont", new Font("SansSerif", Font.PLAIN, 11));
        UIManager.put("PanelFontColorInfo", new ColorUIResource(0, 0, 0));
        // Both lines write PanelFontColorInfo to the developer defaults. The second put replaces
        // the first, so lookups return 110,110,110.
        UIManager.put("PanelFontColorInfo", new ColorUIResource(110, 110, 110));

        // Font for Tables
        UIManager.getLookAndFeelDefaults().put("TableFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        // FontUIResource marks the table fonts as look-and-feel supplied, so a font installed from
        // them can be swapped out when a component's UI is reinstalled.
        UIManager.getLookAndFeelDefaults().put("TableFontSmall", new FontUIResource("SansSerif", Font.PLAIN, 12));

        // Matrix / Routing Icons & Colors
        UIManager.put("MatrixFullAccessColor", new Color(0, 128, 0).brighter());
        // MatrixFullAccessColor above is derived, not literal. Color.brighter divides each nonzero
        // channel by 0.7 and caps the result at 255, so 0,128,0 becomes 0,182,0 (128 / 0.7 =
        // 182.86, truncated), and the zero channels stay zero.
        UIManager.put("MatrixVideoAccessColor", new Color(255, 170, 0));
        UIManager.put("MatrixFixedPortColor", new Color(121, 0, 0));
        UIManager.put("MatrixErrorColor", new Color(196, 17, 26));

        // The plain access colours differ from the Matrix ones: full access is 0,150,0 here
        // against 0,182,0 above, and video access is 255,128,0 against 255,170,0.
        UIManager.put("FullAccessColor", new Color(0, 150, 0));
        UIManager.put("VideoAccessColor", new Color(255, 128, 0));
        UIManager.put("NoAccessColor", new Color(255, 0, 0));
        UIManager.put("GridLineColor", new Color(21, 66, 247));

        // Resources are loaded from the class path without locale variants (second argument
        // false), and the stored values are icons.
        UIManager.getLookAndFeelDefaults().put("Tree.collapsedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/tree_collapsed.png", false));
        // Each tree icon is loaded once here, and the same icon instance is shared by every tree
        // that takes it from the defaults.
        UIManager.getLookAndFeelDefaults().put("Tree.expandedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/tree_expanded.png", false));

        // The five State colours run from green through light blue, yellow and orange to a
        // pink-red. State.Ok reuses the 196,255,196 of MessagePanel.success.
        UIManager.put("State.Ok", new Color( 196, 255, 196 ));
        UIManager.put("State.Unknown", new Color( 153, 217, 234 ));
        UIManager.put("State.Warning", new Color( 250, 250, 147 ));
        UIManager.put("State.Error", new Color( 255, 170, 85 ));
        UIManager.put("State.Critical", new Color( 248, 158, 158));

        // OnlineModeColor reuses the accent orange, while the matrix online and offline colours
        // are a yellow-green and a red of their own.
        UIManager.put("OnlineModeColor", new Color(239, 125, 0));
        UIManager.put("MatrixOnlineColor", new Color(199, 236, 85));
        UIManager.put("MatrixOfflineColor", new Color( 235, 20, 31 ));

        // Nimbus
        UIManager.put("Nimbus.keepAlternateRowColor", true);
        // Copies whatever painter Nimbus registered for the enabled tooltip background onto the
        // disabled state, so both states draw the same background. This depends on setLookAndFeel
        // having run. If the enabled key is absent the lookup yields null, and the put removes the
        // disabled key.
        UIManager.put("ToolTip[Disabled].backgroundPainter", UIManager.get("ToolTip[Enabled].backgroundPainter"));

        UIManager.put("CustomToolBarBackground", new Color( 250, 250, 250 ));
        // CustomToolBarBackground and CustomInfoBackground share 250,250,250, lighter than the 240
        // control gray. MatrixPanelBackground sits between them at 235.
        UIManager.put("CustomInfoBackground", new Color( 250, 250, 250 ));
        UIManager.put("MatrixPanelBackground", new Color( 235, 235, 235 ));

        // StatusBarBackground shares 219,219,219 with nimbusBorder, CollapsiblePanel and both
        // tabbed pane background entries.
        UIManager.put("StatusBarBackground", new Color(219, 219, 219));
        // Painters
        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(4));
        // Each Nimbus state key gets its own painter instance, built with a small integer passed
        // to the painter's constructor. The numbers do not follow key order (Default is 1,
        // Default+Focused 2, Default+Focused+MouseOver 4), so a state is paired with its painter
        // only by the key string. Nimbus chooses the painter whose bracketed state set matches the
        // component's current state.
        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("Button[Default+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("Button[Default+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("Button[Default].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("Button[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("Button[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("Button[Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("Button[Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("Button[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("Button[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("Button[Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ButtonPainter(12));
        // Tab area painters use 1 to 4 and tab painters 1 to 11, each number appearing once within
        // its painter class. The selected tab states take 6 to 11.
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabAreaPainter(2));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabAreaPainter(3));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabAreaPainter(4));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabAreaPainter(1));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(5));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(4));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(2));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(3));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(1));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+MouseOver+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(10));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+Pressed+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(11));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(9));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[MouseOver+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(7));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Pressed+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(8));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter(6));

        // The tabbed pane background is written here into the look-and-feel table, with the same
        // value as the developer-layer entry set earlier.
        UIManager.getLookAndFeelDefaults().put("TabbedPane.background", new ColorUIResource(219, 219, 219));

        // InsetsUIResource takes top, left, bottom, right. The tab area therefore gets 4 pixels
        // below and 10 on the right, and each tab gets 4 above, 8 on each side and 5 below.
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea.contentMargins", new javax.swing.plaf.InsetsUIResource(0, 0, 4, 10));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab.contentMargins", new javax.swing.plaf.InsetsUIResource(4, 8, 5, 8));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].textForeground", new ColorUIResource(142, 143, 145));

        // In the text field painters, background states use 1 to 3 and border states 4 to 6, with
        // Focused as 5 and Enabled as 6. FormattedTextField and PasswordField below use the same
        // number for each state.
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("TextField[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("TextField[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].borderPainter", new de.welberen.draco.common.ui.theme.metro.TextFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("TextField[Enabled].borderPainter", new de.welberen.draco.common.ui.theme.metro.TextFieldPainter(6));
        UIManager.getLookAndFeelDefaults().put("TextField[Focused].borderPainter", new de.welberen.draco.common.ui.theme.metro.TextFieldPainter(5));

        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].borderPainter", new de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].borderPainter", new de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter(6));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Focused].borderPainter", new de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter(5));

        // Text area background painters use 1 and 2 inside a scroll pane and 3 and 4 outside one,
        // with Selected as 5. Border painters are registered only for the NotInScrollPane states,
        // numbered 6 to 8.
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(1, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(2, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(3, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(4, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(5, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].borderPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(6, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].borderPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(8, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        UIManager.getLookAndFeelDefaults().put("TextArea[Focused+NotInScrollPane].borderPainter", new de.welberen.draco.common.ui.theme.metro.TextAreaPainter(7, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));

        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].borderPainter", new de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].borderPainter", new de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter(6));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Focused].borderPainter", new de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter(5));

        // Check box icon painters use every number from 3 to 16. Selected states take 10 to 16,
        // and the disabled selected state is 16.
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(16));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(3));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Enabled].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(4));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(15));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(7));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(13));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(9));
        // Selected+Pressed here and Pressed+Selected below both receive 12. Whichever spelling of
        // that state is matched, the same kind of painter is used.
        UIManager.getLookAndFeelDefaults().put("CheckBox[Selected+Pressed].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(12));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(11));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(5));
        UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(14));
        UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(6));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(12));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(8));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.CheckBoxPainter(10));
        // The spinner's formatted text field backgrounds use 1 to 5, with Focused+Selected as 5.
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPanelSpinnerFormattedTextFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPanelSpinnerFormattedTextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPanelSpinnerFormattedTextFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPanelSpinnerFormattedTextFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPanelSpinnerFormattedTextFieldPainter(5));
        // Next-button background painters use 1 to 7 and foreground painters 8 to 14. Number 12 is
        // not used, because Focused+Pressed has a background painter only.
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter(14));
        // The previous button uses exactly the same numbering for each state as the next button
        // above.
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter(14));
        // The sort icon painters also receive Insets and a Dimension. The ascending one has a
        // 2-pixel right inset and the descending one none, and both use 7 by 7.
        UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].ascendingSortIconPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderPainter(1, new java.awt.Insets(0, 0, 0, 2), new java.awt.Dimension(7, 7)));
        UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].descendingSortIconPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderPainter(2, new java.awt.Insets(0, 0, 0, 0), new java.awt.Dimension(7, 7)));
        // Header renderer painters use 1 to 8, and the three Sorted states are 6 to 8.
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled+Sorted].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(8));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(1));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused+Sorted].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(7));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(3));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(2));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Sorted].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(6));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(4));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter(5));

        // Toggle button painters use each number from 1 to 14 once. Selected states take 8 to 14,
        // and the disabled selected state is 14.
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(14));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(12));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter(8));
        // Radio button icon painters use the same number for each state as the check box painters
        // above, except that only the Pressed+Selected spelling is registered.
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(16));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Enabled].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(15));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(14));
        UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed+Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(12));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Selected].iconPainter", new de.welberen.draco.common.ui.theme.metro.RadioButtonPainter(10));
        // ProgressBar.tileWidth is stored as an Integer of 20.
        UIManager.getLookAndFeelDefaults().put("ProgressBar.tileWidth", 20);
        // Progress bar background painters are 1 and 2, and foreground painters 3 to 8. The
        // indeterminate painters get a 30 by 13 Dimension, the other foregrounds 27 by 19, and the
        // backgrounds 29 by 19, all with 5-pixel insets.
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Finished].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(7, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Indeterminate].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(8, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(30, 13), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(2, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(29, 19), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(6, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Finished].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(4, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Indeterminate].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(5, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(30, 13), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(1, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(29, 19), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ProgressBarPainter(3, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));
        // The toolbar separator painter takes no constructor arguments, so its look does not vary
        // by state number.
        UIManager.getLookAndFeelDefaults().put("ToolBarSeparator[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarSeparatorPainter());
        // Toolbar content margins are 2 pixels on the left and right and none above or below.
        UIManager.getLookAndFeelDefaults().put("ToolBar.contentMargins", new javax.swing.plaf.InsetsUIResource(0, 2, 0, 2));

        // The North border painter gets a 1-pixel bottom inset and the South one a 1-pixel top
        // inset, all with a 30 by 30 Dimension. The handle icon painter, number 5, gets 5-pixel
        // insets and an 11 by 38 Dimension.
        UIManager.getLookAndFeelDefaults().put("ToolBar[North].borderPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarPainter(1, new java.awt.Insets(0, 0, 1, 0), new java.awt.Dimension(30, 30), 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ToolBar[South].borderPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarPainter(2, new java.awt.Insets(1, 0, 0, 0), new java.awt.Dimension(30, 30), 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ToolBar[East].borderPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarPainter(3, new java.awt.Insets(1, 0, 0, 0), new java.awt.Dimension(30, 30), 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ToolBar[West].borderPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarPainter(4, new java.awt.Insets(0, 0, 1, 0), new java.awt.Dimension(30, 30), 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ToolBar[Enabled].handleIconPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarPainter(5, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(11, 38), 2.0, Double.POSITIVE_INFINITY));

        // Toolbar buttons get 4-pixel content margins on every side. Painters 2 to 6 cover only
        // the focused, hover and pressed states. No Enabled key is written, so that state keeps
        // whatever Nimbus already holds under it.
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button.contentMargins", new javax.swing.plaf.InsetsUIResource(4, 4, 4, 4));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ToolBarButtonPainter(6));

        // Divider painters 1 and 2 are background painters with 3-pixel top and bottom insets.
        // Numbers 3 and 4 are foreground painters; the vertical one uses a 10 by 38 Dimension
        // instead of 68 by 10. The boolean argument is false for the background painters and true
        // for the foreground ones.
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SplitPaneDividerPainter(1, new java.awt.Insets(3, 0, 3, 0), new java.awt.Dimension(68, 10), false));
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SplitPaneDividerPainter(2, new java.awt.Insets(3, 0, 3, 0), new java.awt.Dimension(68, 10), false));
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SplitPaneDividerPainter(3, new java.awt.Insets(0, 24, 0, 24), new java.awt.Dimension(68, 10), true));
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled+Vertical].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.SplitPaneDividerPainter(4, new java.awt.Insets(5, 0, 5, 0), new java.awt.Dimension(10, 38), true));

        // The seven slider thumb painters all share 5-pixel insets and a 17 by 17 Dimension, and
        // differ only by state number.
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderThumbPainter(1, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderThumbPainter(2, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderThumbPainter(3, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderThumbPainter(4, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderThumbPainter(5, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderThumbPainter(6, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderThumbPainter(7, new java.awt.Insets(5, 5, 5, 5), new java.awt.Dimension(17, 17), false, 1.0, 1.0));

        // Both slider track painters use 6-pixel top and bottom and 5-pixel side insets with a 23
        // by 17 Dimension. Only their trailing numeric arguments differ.
        UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderTrackPainter(1, new java.awt.Insets(6, 5, 6, 5), new java.awt.Dimension(23, 17), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.SliderTrackPainter(2, new java.awt.Insets(6, 5, 6, 5), new java.awt.Dimension(23, 17), false, 1.0, 1.0));

        // Scroll pane border painters use 2 and 3, and no disabled scroll pane key is written
        // here.
        UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled+Focused].borderPainter", new de.welberen.draco.common.ui.theme.metro.ScrollPanePainter(2));
        UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled].borderPainter", new de.welberen.draco.common.ui.theme.metro.ScrollPanePainter(3));

        // Built from the TaskPane gradient colours stored earlier; if either is missing,
        // GradientPaint's constructor throws a NullPointerException and the rest of loadDefaults
        // is skipped. The gradient spans only y=0 to y=1, and MattePainter's true flag stretches
        // the paint over the painted area. A 30-pixel title thus fades from 244,245,247 at the top
        // to 215,218,224 at the bottom. PainterUIResource marks the painter as look-and-feel
        // supplied.
        final Painter painter = new PainterUIResource<>(new MattePainter(new GradientPaint(0, 0, UIManager.getColor("TaskPane.titleBackgroundGradientStart"), 0, 1, UIManager.getColor("TaskPane.titleBackgroundGradientEnd")), true));
        UIManager.getLookAndFeelDefaults().put("JXTitledPanel.titlePainter", painter);
        // The titled panel font goes into the developer layer as bold SansSerif 14, the same face
        // and size as PanelTitleFontNormal.
        UIManager.put("JXTitledPanel.titleFont", new FontUIResource("SansSerif", Font.BOLD, 14));

        // Anonymous painter that gives the enabled menu bar a flat white background over its whole
        // w by h area, with no border or gradient.
        UIManager.getLookAndFeelDefaults().put("MenuBar[Enabled].backgroundPainter", new javax.swing.Painter<JComponent>() {
            @Override
            public void paint(Graphics2D g, JComponent c, int w, int h) {
                // The rendering hint is set on the Graphics2D passed in by the caller before the
                // fill.
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
            }
        });

        // Enabled and hover thumbs use the same gray (212,214,219) through two separate
        // FillPainter instances. The pressed thumb reads metroBorderEnabled now, so it captures
        // 198,198,198, and later changes to that key do not reach the painter.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", new FillPainter(new Color(212, 214, 219)));
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", new FillPainter(new Color(212, 214, 219)));
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Pressed].backgroundPainter", new FillPainter(UIManager.getColor("metroBorderEnabled")));
        // Enabled and disabled scroll bar tracks get identical painters, so a disabled track looks
        // the same as an enabled one.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Enabled].backgroundPainter", new ScrollBackgroundPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Disabled].backgroundPainter", new ScrollBackgroundPainter());

        UIManager.getLookAndFeelDefaults().put("ScrollBar.thumbHeight", 15);
        // The thumb height and button size are stored as Integers. The arrow triangle in
        // ScrollBarButtonPainter uses fixed coordinates between 5 and 12, which fit inside this
        // 20-pixel button.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\".size", 20);
        // Three separate ScrollBarButtonPainter instances are registered, so enabled, hover and
        // pressed arrow buttons draw identically.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Enabled].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[MouseOver].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Pressed].foregroundPainter", new ScrollBarButtonPainter());

        // Combo box arrow button background painters use 5 to 9, with 8,1,8,8 insets and a 20 by
        // 24 Dimension. Foreground painters use 10 to 14, with 6,9,6,10 insets and 24 by 19.
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled+Editable].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(5, new java.awt.Insets(8, 1, 8, 8), new java.awt.Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(6, new java.awt.Insets(8, 1, 8, 8), new java.awt.Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(7, new java.awt.Insets(8, 1, 8, 8), new java.awt.Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(8, new java.awt.Insets(8, 1, 8, 8), new java.awt.Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(9, new java.awt.Insets(8, 1, 8, 8), new java.awt.Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Enabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(10, new java.awt.Insets(6, 9, 6, 10), new java.awt.Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[MouseOver].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(11, new java.awt.Insets(6, 9, 6, 10), new java.awt.Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(12, new java.awt.Insets(6, 9, 6, 10), new java.awt.Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Pressed].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(13, new java.awt.Insets(6, 9, 6, 10), new java.awt.Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Selected].foregroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter(14, new java.awt.Insets(6, 9, 6, 10), new java.awt.Dimension(24, 19)));

        // The editable combo box text field has three background painters: disabled 1, enabled 2
        // and selected 3.
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxTextFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxTextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxTextFieldPainter(3));

        // Combo box body painters use each number from 1 to 14 once. Non-editable states take 1 to
        // 9 and editable states 10 to 14.
        UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled+Editable].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(10));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(2));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(1));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(11));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(12));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(13));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(14));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Enabled+Selected].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(9));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Enabled].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(3));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(5));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+Pressed].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(7));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Focused].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(4));
        UIManager.getLookAndFeelDefaults().put("ComboBox[MouseOver].backgroundPainter", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(6));
        UIManager.getLookAndFeelDefaults().put("ComboBox[Pressed].backgroundPainter  ", new de.welberen.draco.common.ui.theme.metro.ComboBoxPainter(8));
    }

    /**
     * Arrow button painter: it first paints the track background through its parent class, then a
     * dark gray triangle on top. The triangle is not scaled to w and h. Its tip is at (5,8) and
     * its vertical base runs from (12,5) to (12,11), so it points left and is 7 pixels wide and 6
     * tall.
     */
    private static final class ScrollBarButtonPainter extends ScrollBackgroundPainter {

        /**
         * Built once per instance in the constructor and reused on every paint; nothing changes it
         * after construction.
         */
        private final Polygon p = new Polygon();

        /**
         * The three points are added in order: tip first, then the upper and lower ends of the
         * base.
         */
        ScrollBarButtonPainter() {
            super();

            p.addPoint(5, 8);
            p.addPoint(12, 5);
            p.addPoint(12, 11);
        }

        @Override
        public void paint(Graphics2D g, JComponent c, int w, int h) {
            // The background must be painted first; it fills the whole button with the gradient
            // and would cover the arrow if drawn afterwards.
            super.paint(g, c, w, h);

            // Anti-aliasing is switched on before the fill so the slanted edges of the triangle
            // are smoothed.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.DARK_GRAY);
            g.fillPolygon(p);
        }

    }

    /**
     * Track painter used directly for scroll bar tracks and as the base of the arrow buttons. It
     * draws a one-pixel line along the top edge in the nimbusBorder colour, then a light vertical
     * gradient beneath it.
     */
    private static class ScrollBackgroundPainter implements javax.swing.Painter<JComponent> {

        /**
         * Gradient stops at the start, middle and end of a 15-pixel span. With the colours below,
         * the track is 243 at y=0, rises to 252 at y=7.5 and returns to 243 at y=15.
         * LinearGradientPaint needs increasing fractions and as many fractions as colours, so this
         * array and the colour array must stay the same length.
         */
        private final static float FRACTIONS[] = new float[]{0.0f, 0.5f, 1.0f};

        /**
         * The outer stops are equal, so the band is symmetric and lightest at its middle. Both
         * arrays are static and shared by every instance.
         */
        private final static Color DARK_COLORS[] = new Color[]{
            new Color(243, 243, 243),
            new Color(252, 252, 252),
            new Color(243, 243, 243)};

        public ScrollBackgroundPainter() {
        }

        /**
         * Reads one colour from UIManager per call and creates a new gradient each time; it keeps
         * no state between paints.
         */
        @Override
        public void paint(Graphics2D g, JComponent object, int width, int height) {
            // The border colour is looked up on every paint, so it follows nimbusBorder
            // (219,219,219 as set in loadDefaults) even if that key changes later.
            g.setColor(UIManager.getColor("nimbusBorder"));
            g.drawLine(0, 0, width, 0);
            // The gradient runs from y=0 to y=15 whatever the component's height. This constructor
            // uses NO_CYCLE, so rows below y=15 keep the end colour; a 200-pixel-tall track is
            // flat 243 gray below row 15.
            LinearGradientPaint p;
            p = new LinearGradientPaint(
                    new Point2D.Double(0f, 0f),
                    new Point2D.Double(0f, 15f),
                    FRACTIONS,
                    DARK_COLORS);
            g.setPaint(p);
            // Filling starts at y=1 so the line drawn at y=0 stays visible.
            g.fillRect(0, 1, width, height);
        }
    }

    /**
     * Painter that fills one fixed colour inset from the edges; loadDefaults uses it for the
     * scroll bar thumb states.
     */
    private static class FillPainter implements javax.swing.Painter<JComponent> {

        /**
         * The colour is fixed at construction, so a later change to the UIManager key it came from
         * does not reach the painter.
         */
        private final Color c;

        FillPainter(Color c) {
            this.c = c;
        }

        /**
         * Ignores the component and draws only from its own colour and the given size.
         */
        @Override
        public void paint(Graphics2D g, JComponent object, int width, int height) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(c);
            // Leaves 4 pixels on the left, top and right and 3 at the bottom. For width 15 and
            // height 60, it covers x 4 to 10 and y 4 to 56, a 7 by 53 block.
            g.fillRect(4, 4, width - 8, height - 7);
        }
    }
}
