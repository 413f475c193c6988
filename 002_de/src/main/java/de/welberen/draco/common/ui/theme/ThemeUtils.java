/*
 * Installs one of two FlatLaf themes, light or dark, as the process-wide Swing look and feel and
 * then adds the application's own colors, fonts and icons to the defaults table that Swing
 * components and the rest of the program read by key. Each public method works in three stages.
 * First it collects string values, written in FlatLaf properties syntax, and hands them to the
 * look and feel before FlatLaf.setup installs it. Then it writes Color, Font, Border and image
 * objects straight into UIManager's look-and-feel defaults. Both stages depend on getHexColorValue
 * to turn a Color into the "#RRGGBB" text that FlatLaf parses.
 */
package de.welberen.draco.common.ui.theme;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import org.openide.util.ImageUtilities;

/**
 * Holds only static members and keeps no state of its own; everything it sets lives in UIManager
 * and the system properties.
 */
public final class ThemeUtils {
    /**
     * Private so the class is used only through its static methods.
     */
    private ThemeUtils() {
        // to avoid instantiation
    }

    /**
     * Sets up the light theme on the given FlatLightLaf instance; call it before any Swing
     * components are created so they pick up these defaults. Every value it writes into
     * UIManager.getLookAndFeelDefaults() goes into the table of the look and feel that
     * FlatLaf.setup has just installed. If that table is replaced later, for example by another
     * look and feel, these entries go with it.
     */
    public static void loadFlatLightTheme(final FlatLightLaf laf) {
        // disable the NetBeans Swing HTML rendering
        System.setProperty("nb.useSwingHtmlRendering", "false");

        // Values in this map must be strings in FlatLaf properties syntax, not Color objects,
        // because FlatLaf parses them itself while building its defaults.
        final Map<String, String> customDefaults = new HashMap<>();

        // Each Color that the string defaults also need gets a matching hex string; for example
        // (239, 125, 0) becomes "#EF7D00" through getHexColorValue.
        final Color colorAccent = new Color(239, 125, 0);
        final String colorAccentHex = getHexColorValue(colorAccent);
        final Color colorBackground = new Color(242, 242, 242);
        final String colorBackgroundHex = getHexColorValue(colorBackground);
        final Color colorTitleBackground = new Color(198, 198, 198);
        final String colorTitleBackgroundHex = getHexColorValue(colorTitleBackground);
        final Color colorForeground = new Color(64, 64, 64);
        final String colorForegroundHex = getHexColorValue(colorForeground);
        final Color colorGray = new Color(219, 219, 219);
        // colorGrayHex is built from its own Color (215, 215, 215 gives "#D7D7D7"), not from
        // colorGray, so changing colorGray does not change TabbedPane.background.
        final String colorGrayHex = getHexColorValue(new Color(215,215,215));
        final Color colorDisabledText = new Color (142,143,145);
        final Color colorCardPanelBackground = new Color (210,210,210);
        // Shared literals: white as a ready-made hex string, and the corner arc that both
        // ScrollPane.arc and TextComponent.arc use, so the two corner radii stay equal.
        final String colorWhiteHex = "#ffffff";
        final String arcValue = "6";

        // default section
        customDefaults.put("@accentColor", colorAccentHex);
        // The "@accentColor" entry above is a FlatLaf properties variable, a key starting with
        // "@"; FlatLaf derives its accent-based colors from it, so it sets the accent tone well
        // beyond the keys listed here. Numbers and booleans are also given as strings because
        // FlatLaf parses every value in the map.
        customDefaults.put("Button.minimumWidth", "81");
        customDefaults.put("Component.borderColor", colorTitleBackgroundHex);
        customDefaults.put("Component.foreground", colorForegroundHex);
        // The info and control values are set as literal hex strings here, not through the Color
        // locals, so they are independent of the constants above.
        customDefaults.put("info", colorWhiteHex);
        customDefaults.put("PasswordField.inactiveBackground", colorWhiteHex);
        customDefaults.put("PasswordField.showRevealButton", "true");
        customDefaults.put("ScrollBar.showButtons", "true");
        customDefaults.put("ScrollPane.arc", arcValue);
        customDefaults.put("TabbedPane.background", colorGrayHex);
        customDefaults.put("TabbedPane.scrollButtonsPlacement", "both");
        customDefaults.put("TabbedPane.scrollButtonsPolicy", "always");
        customDefaults.put("TabbedPane.showTabSeparators", "true");
        customDefaults.put("TabbedPane.tabSeparatorsFullHeight", "true");
        customDefaults.put("TabbedPane.tabsPopupPolicy", "asNeeded");
        customDefaults.put("TabbedPane.underlineColor", "#ef9e47");
        customDefaults.put("Table.background", colorWhiteHex);
        customDefaults.put("Table.foreground", colorForegroundHex);
        customDefaults.put("Table.gridColor", "#dcdcdc");
        customDefaults.put("Table.selectionBackground", colorAccentHex);
        customDefaults.put("Table.selectionForeground", colorWhiteHex);
        customDefaults.put("Table.selectionInactiveBackground", colorAccentHex);
        customDefaults.put("Table.selectionInactiveForeground", colorWhiteHex);
        customDefaults.put("TableHeader.background", colorBackgroundHex);
        customDefaults.put("TextComponent.arc", arcValue);
        // FlatLaf resolves the parsed value of this and every other entry when it builds its
        // defaults during setup.
        customDefaults.put("control", "#adadad");

        // Must come before FlatLaf.setup: the extra defaults are read only while the look and feel
        // builds its defaults table, so adding them after setup would have no effect.
        laf.setExtraDefaults(customDefaults);
        // Installs the look and feel. Only from here on does UIManager.getLookAndFeelDefaults()
        // return this theme's table, which is why every direct put below follows this call.
        FlatLaf.setup(laf);

        // Object values such as borders and Color instances go straight into the installed table,
        // bypassing FlatLaf's string parsing. The FlatLineBorder uses the accent color and insets
        // of 0 top, 3 left, 0 bottom, 0 right for the focused selected cell.
        UIManager.getLookAndFeelDefaults().put("Table.focusSelectedCellHighlightBorder", new FlatLineBorder(new Insets(0, 3, 0, 0), colorAccent));
        UIManager.getLookAndFeelDefaults().put("Tree.selectionBorderColor", colorAccent);

        // default section, color
        UIManager.getLookAndFeelDefaults().put("Component.background", colorBackground);
        // Only this entry and PanelFontColorInfo use ColorUIResource. Plain Color values are not
        // UIResource instances, so Swing's install code treats a component property set from them
        // as user-set and does not replace it when a look and feel is installed again.
        UIManager.getLookAndFeelDefaults().put("Component.background2", new ColorUIResource(255, 255, 255));
        // Keys such as Component.borderEnabled, Component.buttonPanelBackground and
        // TaskPane.titleForeground are set only in the light theme; code that reads them while the
        // dark theme is active gets whatever that table holds, possibly null.
        UIManager.getLookAndFeelDefaults().put("Component.borderEnabled", new Color(160, 160, 160));
        UIManager.getLookAndFeelDefaults().put("Component.buttonPanelBackground", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Component.buttonPanelForeground", Color.BLACK);
        UIManager.getLookAndFeelDefaults().put("Component.cardpanelBackground", colorCardPanelBackground);
        UIManager.getLookAndFeelDefaults().put("Component.collapsiblePanel", colorGray);
        UIManager.getLookAndFeelDefaults().put("Component.disabledBackground", new Color(222,222,222));
        UIManager.getLookAndFeelDefaults().put("Component.disabledText", colorDisabledText);
        UIManager.getLookAndFeelDefaults().put("Component.enabledBackground", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("Component.titleBackground", colorTitleBackground);
        UIManager.getLookAndFeelDefaults().put("Component.titleForeground", colorForeground);
        UIManager.getLookAndFeelDefaults().put("Component.viewBackground", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Component.matrixFrameColor", new Color(252, 252, 252));
        UIManager.getLookAndFeelDefaults().put("Component.matrixFrontplateColor", new Color(232, 232, 232));
        UIManager.getLookAndFeelDefaults().put("Label[Disabled].textForeground",colorDisabledText);
        UIManager.getLookAndFeelDefaults().put("Component.coloredComboboxForegroundDefault",Color.BLACK);
        UIManager.getLookAndFeelDefaults().put("Component.coloredComboboxForeground1",colorForeground);
        UIManager.getLookAndFeelDefaults().put("Component.coloredComboboxForeground2", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("SplitPane.background", colorGray);
        // The int is autoboxed to an Integer, which is the form UIManager.getInt reads back.
        UIManager.getLookAndFeelDefaults().put("SplitPane.dividerSize", 8);
        UIManager.getLookAndFeelDefaults().put("TabbedPane.selectedBackground", new Color(232, 232, 232));
        UIManager.getLookAndFeelDefaults().put("TabbedPane.tabSeparatorColor", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Table.filterBorder", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Table.foreground2", colorDisabledText);
        UIManager.getLookAndFeelDefaults().put("Table.background2", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Table.disabledText",colorDisabledText);
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground2", new Color(230, 230, 230));
        UIManager.getLookAndFeelDefaults().put("TableRowHeader.background", colorBackground);
        UIManager.getLookAndFeelDefaults().put("TaskPane.panelBackground", new Color(240, 240, 240));
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleForeground", Color.DARK_GRAY);
        // date picker/month view -->
        UIManager.getLookAndFeelDefaults().put("JXMonthView.background", colorBackground);
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthStringBackground", colorTitleBackground);
        UIManager.getLookAndFeelDefaults().put("JXMonthView.selectedBackground", colorAccent);
        // Month-view navigation images are loaded as Image objects from classpath resources under
        // the defaultui folder; false asks for no localized variant of the resource.
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthDownFileName",ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/defaultui/16x16/previous.png", false));
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthUpFileName", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/defaultui/16x16/next.png", false));
        // MESSAGE PANEL -->
        UIManager.getLookAndFeelDefaults().put("MessagePanel.alert", new Color(250, 175, 180));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.critical", new Color(251, 196, 199));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.debug", new Color(203, 207, 254));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.emergency", new Color(250, 160, 167));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.error", new Color(252, 216, 218));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.info", new Color(255, 255, 255));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.notice", new Color(242, 242, 242));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.success", new Color(196, 255, 196));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground2", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.warning", new Color(255, 252, 185));

        // default section, font
        final Font currentFont = UIManager.getFont("defaultFont");
        // Needs a font that FlatLaf.setup already placed under "defaultFont"; if none is present,
        // the default font is left untouched and only the named fonts below are set.
        if (currentFont != null) {
            // Keeps the current style and size and swaps only the family to the logical SansSerif
            // font. Wrapping it in FontUIResource marks it as a look-and-feel value, not a
            // user-set one.
            final Font newFont = new FontUIResource("SansSerif", currentFont.getStyle(), currentFont.getSize());
            // UIManager.put writes to the developer defaults, which take precedence over the
            // look-and-feel table and outlast later look-and-feel switches. When either theme runs
            // again, getFont therefore returns this SansSerif font and the step repeats with the
            // same style and size.
            UIManager.put("defaultFont", newFont);
        }
        // Application-specific font keys: all use the SansSerif family, with sizes from 11 to 14
        // points and BOLD only for the two panel-heading styles.
        UIManager.getLookAndFeelDefaults().put("ControlFont", new FontUIResource("SansSerif", Font.PLAIN, 11));
        UIManager.getLookAndFeelDefaults().put("PanelFontInfo", new FontUIResource("SansSerif", Font.PLAIN, 11));
        UIManager.getLookAndFeelDefaults().put("PanelFontNormal", new FontUIResource("SansSerif", Font.BOLD, 12));
        UIManager.getLookAndFeelDefaults().put("PanelTitleFontNormal", new FontUIResource("SansSerif", Font.BOLD, 14));
        UIManager.getLookAndFeelDefaults().put("ProgressBarFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 12));
        UIManager.getLookAndFeelDefaults().put("StatusBarFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        UIManager.getLookAndFeelDefaults().put("TableFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        UIManager.getLookAndFeelDefaults().put("TableFontSmall", new FontUIResource("SansSerif", Font.PLAIN, 12));

        UIManager.getLookAndFeelDefaults().put("CustomInfoBackground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("CustomToolBarBackground", new Color(250, 250, 250));
        // The access, matrix, grid and state colors from here on are fixed values that do not
        // follow the theme palette locals; the dark method writes the same RGB values for them,
        // except MatrixPanelBackground and PanelFontColorInfo, so they look the same in both
        // themes.
        UIManager.getLookAndFeelDefaults().put("FullAccessColor", new Color(0, 150, 0));
        UIManager.getLookAndFeelDefaults().put("FullAccessColorLight", new Color(157, 210, 166));
        UIManager.getLookAndFeelDefaults().put("FullAccessColorLighter", new Color(197, 228, 202));
        UIManager.getLookAndFeelDefaults().put("GridLineColor", new Color(63, 135, 224));
        UIManager.getLookAndFeelDefaults().put("MatrixErrorColor", new Color(231, 76, 60));
        UIManager.getLookAndFeelDefaults().put("MatrixFixedPortColor", new Color(121, 0, 0));
        UIManager.getLookAndFeelDefaults().put("MatrixFullAccessColor", new Color(39, 174, 96));
        UIManager.getLookAndFeelDefaults().put("MatrixOfflineColor", new Color(235, 20, 31));
        UIManager.getLookAndFeelDefaults().put("MatrixOnlineColor", new Color(199, 236, 85));
        UIManager.getLookAndFeelDefaults().put("MatrixPanelBackground", new Color(235, 235, 235));
        UIManager.getLookAndFeelDefaults().put("MatrixVideoAccessColor", new Color(241, 196, 15));
        UIManager.getLookAndFeelDefaults().put("NoAccessColor", new Color(231, 76, 60));
        // Uses the same RGB as colorAccent (239, 125, 0) but as a separate Color instance, so
        // editing colorAccent does not change this entry.
        UIManager.getLookAndFeelDefaults().put("OnlineModeColor", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("PanelFontColorInfo", new ColorUIResource(110, 110, 110));
        // STATES -->
        UIManager.getLookAndFeelDefaults().put("State.Critical", new Color(248, 158, 158));
        UIManager.getLookAndFeelDefaults().put("State.Error", new Color(255, 170, 85));
        UIManager.getLookAndFeelDefaults().put("State.Ok", new Color(196, 255, 196));
        UIManager.getLookAndFeelDefaults().put("State.Unknown", new Color(153, 217, 234));
        UIManager.getLookAndFeelDefaults().put("State.Warning", new Color(250, 250, 147));
        // <-- STATES
        UIManager.getLookAndFeelDefaults().put("StatusBarBackground", colorGray);
        // Copies whatever the enabled tooltip painter holds at this moment. If that key is absent,
        // UIDefaults.put receives null and removes the disabled key rather than storing null.
        UIManager.getLookAndFeelDefaults().put("ToolTip[Disabled].backgroundPainter", UIManager.get("ToolTip[Enabled].backgroundPainter"));
        UIManager.getLookAndFeelDefaults().put("VideoAccessColor", new Color(255, 128, 0));
        UIManager.getLookAndFeelDefaults().put("VideoAccessColorLight", new Color(255, 211, 108));
        UIManager.getLookAndFeelDefaults().put("VideoAccessColorLighter", new Color(255, 224, 1));
        UIManager.getLookAndFeelDefaults().put("Component.toggleSelectedEnabled", new Color(190,190,190));
        UIManager.getLookAndFeelDefaults().put("Component.toggleSelectedPressed", new Color(149,149,149));
    }

    /**
     * Sets up the dark theme in the same three stages and with the same ordering constraint as the
     * light method: extra string defaults, then FlatLaf.setup, then direct puts into the newly
     * installed table. The palette differs, and a few keys are set only here or only in the light
     * method.
     */
    public static void loadFlatDarkTheme(final FlatDarkLaf laf) {
        // disable the NetBeans Swing HTML rendering
        System.setProperty("nb.useSwingHtmlRendering", "false");

        final Map<String, String> customDefaults = new HashMap<>();

        final Color colorAccent = new Color(239, 125, 0);
        final String colorAccentHex = getHexColorValue(colorAccent);
        // Three background shades: colorTitleBackground (#323537) is darker than colorBackground
        // (#3C3F41), and colorBackground2 (80, 83, 85) is lighter. colorBackground2 is never
        // turned into a hex string, so it appears only in the direct puts.
        final Color colorBackground = new Color(60, 63, 65);
        final String colorBackgroundHex = getHexColorValue(colorBackground);
        final Color colorTitleBackground = new Color(50, 53, 55);
        final String colorTitleBackgroundHex = getHexColorValue(colorTitleBackground);
        final Color colorBackground2 = new Color(80, 83, 85);
        final Color colorForeground = new Color(187, 187, 187);
        final String colorForegroundHex = getHexColorValue(colorForeground);
        final String colorBorderHex = "#707070";
        // Dark text for use on the orange accent: both active and inactive table selections use
        // it, where the light theme uses white.
        final String colorForegroundDarkHex = "#323232";

        // default section
        customDefaults.put("@accentColor", colorAccentHex);
        customDefaults.put("Button.minimumWidth", "81");
        customDefaults.put("Component.borderColor", colorBorderHex);
        customDefaults.put("Component.foreground", colorForegroundHex);
        // Unlike the light theme, the arcs are written as literal "6" strings, so the two radii
        // are kept equal only by hand.
        customDefaults.put("info", "#999999");
        customDefaults.put("PasswordField.inactiveBackground", colorBackgroundHex);
        customDefaults.put("PasswordField.showRevealButton", "true");
        customDefaults.put("ScrollBar.showButtons", "true");
        customDefaults.put("ScrollPane.arc", "6");
        customDefaults.put("TabbedPane.background", colorTitleBackgroundHex);
        customDefaults.put("TabbedPane.scrollButtonsPlacement", "both");
        customDefaults.put("TabbedPane.scrollButtonsPolicy", "always");
        customDefaults.put("TabbedPane.showTabSeparators", "true");
        customDefaults.put("TabbedPane.tabSeparatorsFullHeight", "true");
        customDefaults.put("TabbedPane.tabsPopupPolicy", "asNeeded");
        customDefaults.put("TabbedPane.underlineColor", "#ef9e47");
        customDefaults.put("Table.background", colorBackgroundHex);
        customDefaults.put("Table.foreground", colorForegroundHex);
        customDefaults.put("Table.gridColor", colorBorderHex);
        customDefaults.put("Table.selectionBackground", colorAccentHex);
        customDefaults.put("Table.selectionForeground", colorForegroundDarkHex);
        customDefaults.put("Table.selectionInactiveBackground", colorAccentHex);
        customDefaults.put("Table.selectionInactiveForeground", colorForegroundDarkHex);
        customDefaults.put("TableHeader.background", colorBackgroundHex);
        customDefaults.put("TextComponent.arc", "6");
        customDefaults.put("control", "#4b4e50");

        // Same order as in the light method: the extra defaults must be registered before setup
        // reads them.
        laf.setExtraDefaults(customDefaults);
        FlatLaf.setup(laf);

        UIManager.getLookAndFeelDefaults().put("Table.focusSelectedCellHighlightBorder", new FlatLineBorder(new Insets(0, 3, 0, 0), colorAccent));
        UIManager.getLookAndFeelDefaults().put("Tree.selectionBorderColor", colorAccent);

        // default section, color
        UIManager.getLookAndFeelDefaults().put("Component.background", colorBackground);
        // Several keys that the light theme gives distinct colors, such as background2,
        // disabledBackground and enabledBackground, collapse to the single colorBackground here.
        UIManager.getLookAndFeelDefaults().put("Component.background2", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Component.cardpanelBackground", colorBackground2);
        UIManager.getLookAndFeelDefaults().put("Component.collapsiblePanel", new Color(80, 80, 80));
        UIManager.getLookAndFeelDefaults().put("Component.disabledBackground", colorBackground);
        // Disabled text uses the normal foreground, so in this theme disabled labels and
        // components are not told apart by color.
        UIManager.getLookAndFeelDefaults().put("Component.disabledText", colorForeground);
        UIManager.getLookAndFeelDefaults().put("Component.enabledBackground", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Component.titleBackground", colorTitleBackground);
        UIManager.getLookAndFeelDefaults().put("Component.titleForeground", colorForeground);
        UIManager.getLookAndFeelDefaults().put("Component.viewBackground", colorBackground);

        UIManager.getLookAndFeelDefaults().put("Component.matrixFrameColor", new Color(53, 53, 53));
        UIManager.getLookAndFeelDefaults().put("Component.matrixFrontplateColor", new Color(180,180,180));
        UIManager.getLookAndFeelDefaults().put("Label[Disabled].textForeground",colorForeground);
        UIManager.getLookAndFeelDefaults().put("Component.coloredComboboxForegroundDefault",Color.BLACK);
        UIManager.getLookAndFeelDefaults().put("Component.coloredComboboxForeground1",colorForeground);
        UIManager.getLookAndFeelDefaults().put("Component.coloredComboboxForeground2", colorForeground);
        UIManager.getLookAndFeelDefaults().put("SplitPane.background", colorTitleBackground);
        UIManager.getLookAndFeelDefaults().put("SplitPane.dividerSize", 8);
        UIManager.getLookAndFeelDefaults().put("TabbedPane.selectedBackground", colorBackground2);
        UIManager.getLookAndFeelDefaults().put("TabbedPane.tabSeparatorColor", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Table.filterBorder", colorBackground);
        UIManager.getLookAndFeelDefaults().put("Table.foreground2", colorForeground);
        UIManager.getLookAndFeelDefaults().put("Table.background2", colorBackground2);
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground", new Color(67, 71, 73));
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground2", colorBackground2);
        UIManager.getLookAndFeelDefaults().put("TableRowHeader.background", colorBackground);
        UIManager.getLookAndFeelDefaults().put("TaskPane.panelBackground", colorBackground);
        // date picker/month view -->
        UIManager.getLookAndFeelDefaults().put("JXMonthView.background", colorTitleBackground);
        // The month-string and days-of-week foreground keys are set only in this theme; the light
        // theme relies on whatever the installed table provides for them.
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthStringForeground", colorForeground);
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthStringBackground", colorBackground);
        UIManager.getLookAndFeelDefaults().put("JXMonthView.selectedBackground", colorAccent);
        UIManager.getLookAndFeelDefaults().put("JXMonthView.daysOfTheWeekForeground", colorForeground);
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthDownFileName",ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/16x16/previous.png", false));
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthUpFileName", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/16x16/next.png", false));
        // Only the dark theme overrides the date picker's arrow icon, using loadImageIcon because
        // this key takes an icon rather than an Image.
        UIManager.getLookAndFeelDefaults().put("JXDatePicker.arrowIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/darkui/10x6/arrow-down.png", false));
        // MESSAGE PANEL -->
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground", colorForeground);
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground2", colorForeground);
        UIManager.getLookAndFeelDefaults().put("MessagePanel.debug", new Color(203, 207, 254));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.info", colorBackground);
        UIManager.getLookAndFeelDefaults().put("MessagePanel.notice", new Color(80, 80, 80));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.warning", new Color(250, 250, 147));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.error", new Color(255, 100, 100));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.critical", new Color(251, 196, 199));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.alert", new Color(250, 175, 180));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.emergency", new Color(250, 160, 167));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.success", new Color(196, 255, 196));

        // default section, font
        final Font currentFont = UIManager.getFont("defaultFont");
        // Same font step as in the light method. Because the earlier UIManager.put persists in the
        // developer defaults, switching between themes keeps the SansSerif font with the style and
        // size first read.
        if (currentFont != null) {
            final Font newFont = new FontUIResource("SansSerif", currentFont.getStyle(), currentFont.getSize());
            UIManager.put("defaultFont", newFont);
        }
        UIManager.getLookAndFeelDefaults().put("ControlFont", new FontUIResource("SansSerif", Font.PLAIN, 11));
        UIManager.getLookAndFeelDefaults().put("PanelFontInfo", new FontUIResource("SansSerif", Font.PLAIN, 11));
        UIManager.getLookAndFeelDefaults().put("PanelFontNormal", new FontUIResource("SansSerif", Font.BOLD, 12));
        UIManager.getLookAndFeelDefaults().put("PanelTitleFontNormal", new FontUIResource("SansSerif", Font.BOLD, 14));
        UIManager.getLookAndFeelDefaults().put("ProgressBarFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 12));
        UIManager.getLookAndFeelDefaults().put("StatusBarFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        UIManager.getLookAndFeelDefaults().put("TableFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        UIManager.getLookAndFeelDefaults().put("TableFontSmall", new FontUIResource("SansSerif", Font.PLAIN, 12));

        // Info and toolbar backgrounds follow the dark palette; the light method uses the fixed
        // (250, 250, 250) for both.
        UIManager.getLookAndFeelDefaults().put("CustomInfoBackground", colorTitleBackground);
        UIManager.getLookAndFeelDefaults().put("CustomToolBarBackground", colorTitleBackground);
        UIManager.getLookAndFeelDefaults().put("FullAccessColor", new Color(0, 150, 0));
        UIManager.getLookAndFeelDefaults().put("FullAccessColorLight", new Color(157, 210, 166));
        UIManager.getLookAndFeelDefaults().put("FullAccessColorLighter", new Color(197, 228, 202));
        UIManager.getLookAndFeelDefaults().put("GridLineColor", new Color(63, 135, 224));
        UIManager.getLookAndFeelDefaults().put("MatrixErrorColor", new Color(231, 76, 60));
        UIManager.getLookAndFeelDefaults().put("MatrixFixedPortColor", new Color(121, 0, 0));
        UIManager.getLookAndFeelDefaults().put("MatrixFullAccessColor", new Color(39, 174, 96));
        UIManager.getLookAndFeelDefaults().put("MatrixOfflineColor", new Color(235, 20, 31));
        UIManager.getLookAndFeelDefaults().put("MatrixOnlineColor", new Color(199, 236, 85));
        // This light gray (235, 235, 235) is written in the dark theme too, so matrix panels keep
        // a light background while surrounding components are dark.
        UIManager.getLookAndFeelDefaults().put("MatrixPanelBackground", new Color(235, 235, 235));
        UIManager.getLookAndFeelDefaults().put("MatrixVideoAccessColor", new Color(241, 196, 15));
        UIManager.getLookAndFeelDefaults().put("NoAccessColor", new Color(231, 76, 60));
        UIManager.getLookAndFeelDefaults().put("OnlineModeColor", new Color(239, 125, 0));
        // Gray text (167, 167, 167) lighter than the light theme's 110 so it stays readable on the
        // dark backgrounds; like the light version, it is a ColorUIResource.
        UIManager.getLookAndFeelDefaults().put("PanelFontColorInfo", new ColorUIResource(167, 167, 167));
        // STATES -->
        UIManager.getLookAndFeelDefaults().put("State.Critical", new Color(248, 158, 158));
        UIManager.getLookAndFeelDefaults().put("State.Error", new Color(255, 170, 85));
        UIManager.getLookAndFeelDefaults().put("State.Ok", new Color(196, 255, 196));
        UIManager.getLookAndFeelDefaults().put("State.Unknown", new Color(153, 217, 234));
        UIManager.getLookAndFeelDefaults().put("State.Warning", new Color(250, 250, 147));
        // <-- STATES
        UIManager.getLookAndFeelDefaults().put("StatusBarBackground", colorBackground2);
        // Copied from the enabled painter at this moment, as in the light method; an absent source
        // key removes the disabled key.
        UIManager.getLookAndFeelDefaults().put("ToolTip[Disabled].backgroundPainter", UIManager.get("ToolTip[Enabled].backgroundPainter"));
        UIManager.getLookAndFeelDefaults().put("VideoAccessColor", new Color(255, 128, 0));
        UIManager.getLookAndFeelDefaults().put("VideoAccessColorLight", new Color(255, 211, 108));
        UIManager.getLookAndFeelDefaults().put("VideoAccessColorLighter", new Color(255, 224, 1));
        UIManager.getLookAndFeelDefaults().put("Component.toggleSelectedEnabled", new Color(190,190,190));
        UIManager.getLookAndFeelDefaults().put("Component.toggleSelectedPressed", new Color(149,149,149));
    }

    /**
     * Builds the "#RRGGBB" form FlatLaf expects from the red, green and blue components, each
     * printed as two uppercase hex digits; alpha is dropped. Example: (60, 63, 65) gives
     * "#3C3F41", and (242, 242, 242) gives "#F2F2F2".
     */
    private static String getHexColorValue(final Color color) {
        // The %02X pattern pads each 0 to 255 component to two digits, so 0 becomes "00" and the
        // result is always seven characters long.
        return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }

}
