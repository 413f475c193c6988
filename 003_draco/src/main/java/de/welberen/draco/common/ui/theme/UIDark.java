/*
 * Installs the application's Swing theme into the global UIManager tables through one static call,
 * loadDefaults. That call first switches to Nimbus when it is installed, then writes colors,
 * fonts, icons, sizes and per-state painter objects under string keys. Several entries are built
 * by reading back keys written earlier in the same call, so the order of the puts is part of how
 * the result comes out. Three nested painter classes draw the scroll bar thumb, track and arrow
 * buttons, and the arrow button painter reuses the track painter's background before adding its
 * arrow. All of this is shared global state that component UI delegates read when they install
 * their defaults.
 */
package de.welberen.draco.common.ui.theme;

import de.welberen.draco.common.ui.theme.metro.ButtonPainter;
import de.welberen.draco.common.ui.theme.metro.CheckBoxPainter;
import de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter;
import de.welberen.draco.common.ui.theme.metro.ComboBoxPainter;
import de.welberen.draco.common.ui.theme.metro.ComboBoxTextFieldPainter;
import de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter;
import de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter;
import de.welberen.draco.common.ui.theme.metro.ProgressBarPainter;
import de.welberen.draco.common.ui.theme.metro.RadioButtonPainter;
import de.welberen.draco.common.ui.theme.metro.ScrollPanePainter;
import de.welberen.draco.common.ui.theme.metro.SliderThumbPainter;
import de.welberen.draco.common.ui.theme.metro.SliderTrackPainter;
import de.welberen.draco.common.ui.theme.metro.SpinnerNextButtonPainter;
import de.welberen.draco.common.ui.theme.metro.SpinnerPanelSpinnerFormattedTextFieldPainter;
import de.welberen.draco.common.ui.theme.metro.SpinnerPreviousButtonPainter;
import de.welberen.draco.common.ui.theme.metro.SplitPaneDividerPainter;
import de.welberen.draco.common.ui.theme.metro.TabbedPaneTabAreaPainter;
import de.welberen.draco.common.ui.theme.metro.TabbedPaneTabPainter;
import de.welberen.draco.common.ui.theme.metro.TableHeaderPainter;
import de.welberen.draco.common.ui.theme.metro.TableHeaderRendererPainter;
import de.welberen.draco.common.ui.theme.metro.TextAreaPainter;
import de.welberen.draco.common.ui.theme.metro.TextFieldPainter;
import de.welberen.draco.common.ui.theme.metro.TextPanePainter;
import de.welberen.draco.common.ui.theme.metro.ToggleButtonPainter;
import de.welberen.draco.common.ui.theme.metro.ToolBarButtonPainter;
import de.welberen.draco.common.ui.theme.metro.ToolBarPainter;
import de.welberen.draco.common.ui.theme.metro.ToolBarSeparatorPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.openide.util.ImageUtilities;

/**
 * Static holder for the theme setup; it keeps no state of its own apart from the logger.
 */
public final class UIDark {

    /**
     * Package-private logger, used only to report a failed look-and-feel switch.
     */
    static final Logger LOG = Logger.getLogger(UIDark.class.getName());

    /**
     * Private so the class cannot be instantiated; loadDefaults is the only entry point.
     */
    private UIDark() {
    }

    /**
     * The switch must come before the puts because UIManager.getLookAndFeelDefaults returns the
     * table of the look and feel active at the moment of each call, and a later setLookAndFeel
     * installs a fresh table and drops those entries. Values written with UIManager.put go into
     * the developer table instead, which UIManager lookups consult before the look-and-feel table
     * and which survives such a switch.
     */
    public static void loadDefaults() {// first set Nimbus L&F
        try {
            // Matches the display name exactly and stops at the first hit. If no installed look
            // and feel is named Nimbus, nothing is switched and nothing is logged, and every later
            // entry goes into the defaults of whatever look and feel is already active.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            // Logs with a null message and the exception itself, then carries on; the remaining
            // entries are still written, into the defaults of whichever look and feel is active
            // after the failed attempt.
            LOG.log(Level.WARNING, null, ex);
        }
      
        // The metro keys are this theme's own entries, not ones Swing defines. Several are read
        // back further down to build other entries; for example metroBackgroundEnabled feeds the
        // button mouse-over, progress bar, list and month view backgrounds.
        UIManager.getLookAndFeelDefaults().put("metroBorderDisabled", new Color(148, 148, 148));
        UIManager.getLookAndFeelDefaults().put("metroBackgroundDisabled", new Color(189, 186, 183));
        
        UIManager.getLookAndFeelDefaults().put("metroBorderEnabled", new Color(148, 148, 148));
        UIManager.getLookAndFeelDefaults().put("metroBorder2Enabled", new Color(148, 148, 148));
        UIManager.getLookAndFeelDefaults().put("metroBackgroundEnabled", new Color(210, 210, 210));
        
        UIManager.getLookAndFeelDefaults().put("metroFocus", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("metroSelected", new Color(0, 0, 0));
        UIManager.getLookAndFeelDefaults().put("metroDisabledSelected", new Color(83, 84, 85));
        UIManager.getLookAndFeelDefaults().put("metroPressed", new Color(255, 214, 168));
        
        UIManager.getLookAndFeelDefaults().put("metroButtonBorderDisabled", new Color(148, 148, 148));
        UIManager.getLookAndFeelDefaults().put("metroButtonBorderEnabled", new Color(160, 160, 160));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundDisabled", new Color(148, 148, 148));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundEnabled", new Color(220, 220, 220));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundPressed", new Color(255, 194, 128));
        
        
        // UIManager.get finds the value stored a few lines above, so the mouse-over color becomes
        // the same (210, 210, 210) Color object. This line must stay below that put; moved above
        // it, the lookup would find no entry and copy null.
        UIManager.getLookAndFeelDefaults().put("metroButtonMouseover", UIManager.get("metroBackgroundEnabled"));
 
        
        UIManager.getLookAndFeelDefaults().put("metroBackgroundPressedColor", new Color(255, 214, 168));
        
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedEnabled", new Color(190, 190, 190));
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedPressed", new Color(149, 149, 149));
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedDisabled", new Color(203, 203, 203));
        
        // Same read-back pattern: the disabled progress bar background becomes (189, 186, 183) and
        // the enabled one (210, 210, 210), both taken from the metro entries above.
        UIManager.getLookAndFeelDefaults().put("metroProgressbarBackgroundDisabled", UIManager.get("metroBackgroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("metroProgressbarBackgroundEnabled", UIManager.get("metroBackgroundEnabled"));

        // One gray, (100, 100, 100), that the block below copies into the disabled text color of
        // many components. Changing it here changes all of those copies, provided the edit stays
        // above the lines that read it.
        UIManager.getLookAndFeelDefaults().put("metroTextForegroundDisabled", new Color(100, 100, 100));

        // Copied by lookup, so it holds the Color object stored just above.
        UIManager.getLookAndFeelDefaults().put("textInactiveText", UIManager.get("metroTextForegroundDisabled"));
        // disabled text color per component state
        UIManager.getLookAndFeelDefaults().put("Label[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        // Among the disabled-text keys, this one sets the list background to the enabled metro
        // background, (210, 210, 210).
        UIManager.getLookAndFeelDefaults().put("List.background", UIManager.get("metroBackgroundEnabled"));        
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));        
        UIManager.getLookAndFeelDefaults().put("TextPane[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Menu[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Button[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuBar:Menu[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.listRenderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.renderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Tree:\"Tree.cellRenderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("EditorPane[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Tree.cellEditor[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        // A later put under this same key in the tabbed pane section stores (105, 105, 107), and
        // because both go into the same table, that later value is the one left in place.
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("List:\"List.cellRenderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("RadioButtonMenuItem[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuItem:MenuItemAccelerator[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuItem[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("\"Table.editor\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        
        

        // The selection entries all use the same orange, (239, 125, 0), as metroFocus, but each
        // put creates its own Color object, so changing the orange means editing every one of
        // these lines.
        UIManager.getLookAndFeelDefaults().put("nimbusSelectionBackground", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("Table[Disabled+Selected].textBackground", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("Table[Enabled+Selected].textBackground", new Color(239, 125, 0));

        UIManager.getLookAndFeelDefaults().put("TableHeader.background", new Color(189, 186, 183));
        UIManager.getLookAndFeelDefaults().put("TableRowHeader.background", new Color(189, 186, 183));
        
        UIManager.getLookAndFeelDefaults().put("nimbusSelection", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("nimbusBorder", new Color(102, 102, 102));

        // Written to the developer table, so it wins over any look-and-feel entry with the same
        // key on UIManager lookups. As a ColorUIResource it is treated as UI-supplied, so a UI
        // delegate that installs it may later replace it, unlike a color an application sets
        // directly on a component.
        UIManager.put("Table.gridColor", new ColorUIResource(171, 167, 163));
        
        
        // The selection foregrounds are written to the look-and-feel table, then through
        // getDefaults, then through UIManager.put, so every lookup path returns (250, 250, 250).
        UIManager.getLookAndFeelDefaults().put("Tree.selectionForeground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("Table.selectionForeground", new Color(250, 250, 250));
        UIManager.getDefaults().put("Tree.selectionForeground", new Color(250, 250, 250));
        UIManager.getDefaults().put("Table.selectionForeground", new Color(250, 250, 250));

        UIManager.put("Tree.selectionForeground", new Color(250, 250, 250));
        UIManager.put("Table.selectionForeground", new Color(250, 250, 250));
        
        // Removes the entry only from the look-and-feel table; an entry under the same key in the
        // developer table would still be found by UIManager.get.
        UIManager.getLookAndFeelDefaults().remove("Table.alternateRowColor");

        // The two striping colors match the table backgrounds set just below, (212, 212, 212) and
        // (189, 186, 183), so the palette stays consistent only if both places are edited
        // together.
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground", new Color(212, 212, 212));
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground2", new Color(189, 186, 183));

        // -- begin table render colors --
        UIManager.getLookAndFeelDefaults().put("Table.background", new Color(212, 212, 212));
        UIManager.getLookAndFeelDefaults().put("Table.background2", new Color(189, 186, 183));
        // Table text colors: textForeground and disabledText share (100, 100, 100), while
        // foreground is darker at (50, 50, 50).
        UIManager.getLookAndFeelDefaults().put("Table.textForeground", new Color(100, 100, 100));
                UIManager.getLookAndFeelDefaults().put("Table.disabledText", new Color(100, 100, 100));
        UIManager.getLookAndFeelDefaults().put("Table.foreground", new Color(50, 50, 50));
        // -- end table render colors --
        
        
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground", new Color(70, 70, 70));
        // The second message panel text color currently equals the first, (70, 70, 70).
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground2", new Color(70, 70, 70));        
        // -- begin message panel render colors --
        UIManager.getLookAndFeelDefaults().put("MessagePanel.debug", new Color(203, 207, 254));
        // Custom per-level message panel backgrounds; nothing in this file reads them back, so
        // their consumers are elsewhere in the program.
        UIManager.getLookAndFeelDefaults().put("MessagePanel.info", new Color(255, 255, 255));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.notice", new Color(242, 242, 242));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.warning", new Color(255, 252, 185));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.error", new Color(252, 216, 218));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.critical", new Color(251, 196, 199));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.alert", new Color(250, 175, 180));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.emergency", new Color(250, 160, 167));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.success", new Color(196, 255, 196));
        
        // The boolean is autoboxed to Boolean.TRUE. The tab background written here to the
        // developer table is written again to the look-and-feel table in the tabbed pane section
        // with the same (102, 102, 102).
        UIManager.put("TabbedPane.opaque", true);
        UIManager.put("TabbedPane.background", new ColorUIResource(102, 102, 102));
        // These base keys go into the developer table as plain Color values, so UIManager lookups
        // return them in preference to whatever the look and feel stores under the same names.
        UIManager.put("info", new Color(255, 255, 255));
        UIManager.put("nimbusFocus", new Color(239, 125, 0));
        UIManager.put("control", new Color(189, 186, 183));
        
        // Title and button panel colors used by custom panels; none is read back in this file.
        UIManager.getLookAndFeelDefaults().put("titleForeground", new Color(240, 240, 240));
        UIManager.getLookAndFeelDefaults().put("titleBackground", new Color(56, 56, 56));
        UIManager.getLookAndFeelDefaults().put("buttonPanelForeground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("buttonPanelBackground", new Color(98, 96, 94));
        
        // The general background, (189, 186, 183), is a ColorUIResource; the pressed scroll bar
        // thumb painter reads it back further down, so this put must stay above that line.
        UIManager.getLookAndFeelDefaults().put("background", new ColorUIResource(189, 186, 183));
        UIManager.getLookAndFeelDefaults().put("viewBackground", new Color(189, 186, 183));
        UIManager.getLookAndFeelDefaults().put("background2", new ColorUIResource(212, 212, 212));
        
        UIManager.getLookAndFeelDefaults().put("titleForeground2", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("titleBackground2", new Color(98, 96, 94));
        
        // Developer-table entries, so they survive a later look-and-feel switch, unlike the
        // look-and-feel entries around them.
        UIManager.put("cardpanelBackground", new ColorUIResource(210, 210, 210));
        
        UIManager.put("titledSeparator", new ColorUIResource(167, 172, 180));
        
        // task pane colors
        UIManager.getLookAndFeelDefaults().put("TaskPane.panelBackground", new Color(98, 96, 94));
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleForeground", new Color(240, 240, 240));
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleBackgroundGradientStart", new Color(244, 245, 247));
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleBackgroundGradientEnd", new Color(215, 218, 224));
        UIManager.getLookAndFeelDefaults().put("CollapsiblePanel", new Color(74, 74, 74));

        // panel fonts
        UIManager.getLookAndFeelDefaults().put("PanelTitleFontNormal", new Font("SansSerif", Font.BOLD, 14));
        UIManager.getLookAndFeelDefaults().put("PanelFontNormal", new Font("SansSerif", Font.BOLD, 12));
        UIManager.getLookAndFeelDefaults().put("PanelFontInfo", new Font("SansSerif", Font.PLAIN, 11));
        UIManager.getLookAndFeelDefaults().put("controlFont", new Font("SansSerif", Font.PLAIN, 11));        
        UIManager.put("PanelFontColorInfo", new ColorUIResource(110, 110, 110));
        
        // table fonts
        UIManager.getLookAndFeelDefaults().put("TableFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        UIManager.getLookAndFeelDefaults().put("TableFontSmall", new FontUIResource("SansSerif", Font.PLAIN, 12));
        
        // draco matrix panel colors
        UIManager.put("MatrixFullAccessColor", new Color(0, 128, 0).brighter());
        UIManager.put("MatrixVideoAccessColor", new Color(255, 170, 0));
        UIManager.put("MatrixFixedPortColor", new Color(121, 0, 0));
        UIManager.put("MatrixErrorColor", new Color(196, 17, 26));

        // Plain access colors next to the matrix ones; video access here is (255, 128, 0), against
        // (255, 170, 0) for the matrix variant.
        UIManager.put("FullAccessColor", new Color(0, 150, 0));
        UIManager.put("VideoAccessColor", new Color(255, 128, 0));
        UIManager.put("NoAccessColor", new Color(255, 0, 0));
        UIManager.put("GridLineColor", new Color(21, 66, 247));
        
        // The second argument, false, loads the resource without looking for localized variants.
        // The stored value is an ImageIcon.
        UIManager.getLookAndFeelDefaults().put("Tree.collapsedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/tree_collapsed.png", false));
        UIManager.getLookAndFeelDefaults().put("Tree.expandedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/tree_expanded.png", false));
        
        // shared status colors
        UIManager.put("State.Ok", new Color(196, 255, 196));
        UIManager.put("State.Unknown", new Color(153, 217, 234));
        UIManager.put("State.Warning", new Color(250, 250, 147));
        UIManager.put("State.Error", new Color(255, 170, 85));
        UIManager.put("State.Critical", new Color(248, 158, 158));
        
        // online/offline color
        UIManager.put("OnlineModeColor", new Color(239, 125, 0));
        // The online mode color reuses the theme orange, (239, 125, 0), while the matrix online
        // and offline colors are green and red.
        UIManager.put("MatrixOnlineColor", new Color(199, 236, 85));
        UIManager.put("MatrixOfflineColor", new Color(235, 20, 31));
        
        // Stores a Boolean flag under a Nimbus-prefixed key in the developer table; nothing in
        // this file reads it.
        UIManager.put("Nimbus.keepAlternateRowColor", Boolean.TRUE);
        
        // disabled tooltips use the enabled tooltip background
        UIManager.put("ToolTip[Disabled].backgroundPainter", UIManager.get("ToolTip[Enabled].backgroundPainter"));
        // Custom panel backgrounds for tool bars, info areas, the matrix panel and the status bar;
        // none is read back here.
        UIManager.put("CustomToolBarBackground", new Color(210, 210, 210));
        UIManager.put("CustomInfoBackground", new Color(210, 210, 210));
        UIManager.put("MatrixPanelBackground", new Color(235, 235, 235));
        UIManager.put("StatusBarBackground", new Color(219, 219, 219));

        // JXMonthView
        UIManager.getLookAndFeelDefaults().put("JXMonthView.background", UIManager.getColor("metroBackgroundEnabled"));
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthStringBackground", UIManager.getColor("metroBackgroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("JXMonthView.selectedBackground", UIManager.getColor("metroFocus"));
        // Despite the FileName suffix, the stored values are Image objects loaded from the class
        // path, with localized variants not searched.
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthDownFileName",ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/defaultui/16x16/previous.png", false)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthUpFileName",ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/defaultui/16x16/next.png", false)); //NOI18N

//button
	UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+MouseOver].backgroundPainter", new ButtonPainter( 4));
	UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+Pressed].backgroundPainter", new ButtonPainter( 6));
	UIManager.getLookAndFeelDefaults().put("Button[Default+Focused].backgroundPainter", new ButtonPainter( 2));
	UIManager.getLookAndFeelDefaults().put("Button[Default+MouseOver].backgroundPainter", new ButtonPainter( 3));
	UIManager.getLookAndFeelDefaults().put("Button[Default+Pressed].backgroundPainter", new ButtonPainter( 5));
	UIManager.getLookAndFeelDefaults().put("Button[Default].backgroundPainter", new ButtonPainter( 1));
	UIManager.getLookAndFeelDefaults().put("Button[Disabled].backgroundPainter", new ButtonPainter( 7));
	UIManager.getLookAndFeelDefaults().put("Button[Enabled].backgroundPainter", new ButtonPainter( 8));
	UIManager.getLookAndFeelDefaults().put("Button[Focused+MouseOver].backgroundPainter", new ButtonPainter( 11));
	UIManager.getLookAndFeelDefaults().put("Button[Focused+Pressed].backgroundPainter", new ButtonPainter( 13));
	UIManager.getLookAndFeelDefaults().put("Button[Focused].backgroundPainter", new ButtonPainter( 9));
	UIManager.getLookAndFeelDefaults().put("Button[MouseOver].backgroundPainter", new ButtonPainter( 10));
	UIManager.getLookAndFeelDefaults().put("Button[Pressed].backgroundPainter", new ButtonPainter( 12));
//TabbedPane
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Disabled].backgroundPainter", new TabbedPaneTabAreaPainter(2));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+MouseOver].backgroundPainter", new TabbedPaneTabAreaPainter(3));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+Pressed].backgroundPainter", new TabbedPaneTabAreaPainter(4));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled].backgroundPainter", new TabbedPaneTabAreaPainter(1));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled+Selected].backgroundPainter", new TabbedPaneTabPainter(5));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].backgroundPainter", new TabbedPaneTabPainter(4));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled+MouseOver].backgroundPainter", new TabbedPaneTabPainter(2));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled+Pressed].backgroundPainter", new TabbedPaneTabPainter(3));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled].backgroundPainter", new TabbedPaneTabPainter(1));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+MouseOver+Selected].backgroundPainter", new TabbedPaneTabPainter(10));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+Pressed+Selected].backgroundPainter", new TabbedPaneTabPainter(11));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+Selected].backgroundPainter", new TabbedPaneTabPainter(9));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[MouseOver+Selected].backgroundPainter", new TabbedPaneTabPainter(7));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Pressed+Selected].backgroundPainter", new TabbedPaneTabPainter(8));
	UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Selected].backgroundPainter", new TabbedPaneTabPainter(6));
        // Margins are given as top, left, bottom, right. The tab area gets (0, 0, 4, 10) and each
        // tab (4, 8, 5, 8), as InsetsUIResource so they count as UI-supplied.
        UIManager.getLookAndFeelDefaults().put("TabbedPane.background", new ColorUIResource(102, 102, 102));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea.contentMargins", new InsetsUIResource(0, 0, 4, 10));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab.contentMargins", new InsetsUIResource(4, 8, 5, 8));
        // Replaces the (100, 100, 100) stored earlier under this key in the same table, so
        // disabled tab text ends up as (105, 105, 107).
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].textForeground", new ColorUIResource(105, 105, 107));

//TextField
	UIManager.getLookAndFeelDefaults().put("TextField[Disabled].backgroundPainter", new TextFieldPainter( 1));
	UIManager.getLookAndFeelDefaults().put("TextField[Enabled].backgroundPainter", new TextFieldPainter( 2));
	UIManager.getLookAndFeelDefaults().put("TextField[Selected].backgroundPainter", new TextFieldPainter( 3));
	UIManager.getLookAndFeelDefaults().put("TextField[Disabled].borderPainter", new TextFieldPainter( 4));
	UIManager.getLookAndFeelDefaults().put("TextField[Enabled].borderPainter", new TextFieldPainter( 6));
	UIManager.getLookAndFeelDefaults().put("TextField[Focused].borderPainter", new TextFieldPainter( 5));
//FormattedTextField
	UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].backgroundPainter", new FormattedTextFieldPainter( 1));
	UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].backgroundPainter", new FormattedTextFieldPainter( 2));
	UIManager.getLookAndFeelDefaults().put("FormattedTextField[Selected].backgroundPainter", new FormattedTextFieldPainter( 3));
	UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].borderPainter", new FormattedTextFieldPainter( 4));
	UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].borderPainter", new FormattedTextFieldPainter( 6));
	UIManager.getLookAndFeelDefaults().put("FormattedTextField[Focused].borderPainter", new FormattedTextFieldPainter( 5));
//TextArea
	UIManager.getLookAndFeelDefaults().put("TextArea[Disabled].backgroundPainter", new TextAreaPainter( 1, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("TextArea[Enabled].backgroundPainter", new TextAreaPainter( 2, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].backgroundPainter", new TextAreaPainter( 3, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].backgroundPainter", new TextAreaPainter( 4, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("TextArea[Selected].backgroundPainter", new TextAreaPainter( 5, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].borderPainter", new TextAreaPainter( 6, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
	UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].borderPainter", new TextAreaPainter( 8, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
	UIManager.getLookAndFeelDefaults().put("TextArea[Focused+NotInScrollPane].borderPainter", new TextAreaPainter( 7, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
//TextPane
	UIManager.getLookAndFeelDefaults().put("TextPane[Disabled].backgroundPainter", new TextPanePainter(1));
	UIManager.getLookAndFeelDefaults().put("TextPane[Enabled].backgroundPainter", new TextPanePainter( 2));
	UIManager.getLookAndFeelDefaults().put("TextPane[Selected].backgroundPainter", new TextPanePainter( 3));
//PasswordField
	UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].backgroundPainter", new PasswordFieldPainter( 1));
	UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].backgroundPainter", new PasswordFieldPainter( 2));
	UIManager.getLookAndFeelDefaults().put("PasswordField[Selected].backgroundPainter", new PasswordFieldPainter( 3));
	UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].borderPainter", new PasswordFieldPainter( 4));
	UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].borderPainter", new PasswordFieldPainter( 6));
	UIManager.getLookAndFeelDefaults().put("PasswordField[Focused].borderPainter", new PasswordFieldPainter( 5));
//        CheckBox
	UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled+Selected].iconPainter", new CheckBoxPainter( 16));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled].iconPainter", new CheckBoxPainter( 3));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Enabled].iconPainter", new CheckBoxPainter( 4));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver+Selected].iconPainter", new CheckBoxPainter( 15));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver].iconPainter", new CheckBoxPainter( 7));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed+Selected].iconPainter", new CheckBoxPainter( 13));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed].iconPainter", new CheckBoxPainter( 9));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Selected+Pressed].iconPainter", new CheckBoxPainter( 12));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Selected].iconPainter", new CheckBoxPainter( 11));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Focused].iconPainter", new CheckBoxPainter( 5));
	UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver+Selected].iconPainter", new CheckBoxPainter( 14));
	UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver].iconPainter", new CheckBoxPainter( 6));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed+Selected].iconPainter", new CheckBoxPainter( 12));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed].iconPainter", new CheckBoxPainter( 8));
	UIManager.getLookAndFeelDefaults().put("CheckBox[Selected].iconPainter", new CheckBoxPainter( 10));
//Spinner
	UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter( 1));
	UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter( 2));
	UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter( 3));
	UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Selected].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter( 4));
	UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter( 5));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].backgroundPainter", new SpinnerNextButtonPainter( 1));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].foregroundPainter", new SpinnerNextButtonPainter( 8));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].backgroundPainter", new SpinnerNextButtonPainter( 2));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].foregroundPainter", new SpinnerNextButtonPainter( 9));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].backgroundPainter", new SpinnerNextButtonPainter( 4));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].foregroundPainter", new SpinnerNextButtonPainter( 11));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+Pressed].backgroundPainter", new SpinnerNextButtonPainter( 5));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].backgroundPainter", new SpinnerNextButtonPainter( 3));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].foregroundPainter", new SpinnerNextButtonPainter( 10));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].backgroundPainter", new SpinnerNextButtonPainter( 6));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].foregroundPainter", new SpinnerNextButtonPainter( 13));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].backgroundPainter", new SpinnerNextButtonPainter( 7));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].foregroundPainter", new SpinnerNextButtonPainter( 14));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].backgroundPainter", new SpinnerPreviousButtonPainter( 1));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].foregroundPainter", new SpinnerPreviousButtonPainter( 8));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].backgroundPainter", new SpinnerPreviousButtonPainter( 2));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].foregroundPainter", new SpinnerPreviousButtonPainter( 9));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].backgroundPainter", new SpinnerPreviousButtonPainter( 4));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].foregroundPainter", new SpinnerPreviousButtonPainter( 11));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+Pressed].backgroundPainter", new SpinnerPreviousButtonPainter( 5));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].backgroundPainter", new SpinnerPreviousButtonPainter( 3));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].foregroundPainter", new SpinnerPreviousButtonPainter( 10));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].backgroundPainter", new SpinnerPreviousButtonPainter( 6));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].foregroundPainter", new SpinnerPreviousButtonPainter( 13));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].backgroundPainter", new SpinnerPreviousButtonPainter( 7));
	UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].foregroundPainter", new SpinnerPreviousButtonPainter( 14));
//TableColumnHeader and TableHeader
	UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].ascendingSortIconPainter", new TableHeaderPainter( 1, new Insets( 0, 0, 0, 2), new Dimension( 7, 7)));
	UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].descendingSortIconPainter", new TableHeaderPainter( 2, new Insets( 0, 0, 0, 0), new Dimension( 7, 7)));
	// Header renderer backgrounds, variants 1 to 8, where the Sorted states take 6, 7 and 8.
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled+Sorted].backgroundPainter", new TableHeaderRendererPainter( 8));
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled].backgroundPainter", new TableHeaderRendererPainter( 1));
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused+Sorted].backgroundPainter", new TableHeaderRendererPainter( 7));
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused].backgroundPainter", new TableHeaderRendererPainter( 3));
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled].backgroundPainter", new TableHeaderRendererPainter( 2));
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Sorted].backgroundPainter", new TableHeaderRendererPainter( 6));
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[MouseOver].backgroundPainter", new TableHeaderRendererPainter( 4));
	UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Pressed].backgroundPainter", new TableHeaderRendererPainter( 5));
//ToggleButton
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled+Selected].backgroundPainter", new ToggleButtonPainter( 14));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled].backgroundPainter", new ToggleButtonPainter( 1));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Enabled].backgroundPainter", new ToggleButtonPainter( 2));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver+Selected].backgroundPainter", new ToggleButtonPainter( 13));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver].backgroundPainter", new ToggleButtonPainter( 5));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed+Selected].backgroundPainter", new ToggleButtonPainter( 11));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed].backgroundPainter", new ToggleButtonPainter( 7));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Selected].backgroundPainter", new ToggleButtonPainter( 9));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused].backgroundPainter", new ToggleButtonPainter( 3));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver+Selected].backgroundPainter", new ToggleButtonPainter( 12));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver].backgroundPainter", new ToggleButtonPainter( 4));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed+Selected].backgroundPainter", new ToggleButtonPainter( 10));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed].backgroundPainter", new ToggleButtonPainter( 6));
	UIManager.getLookAndFeelDefaults().put("ToggleButton[Selected].backgroundPainter", new ToggleButtonPainter( 8));
//RadioButton
	UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled+Selected].iconPainter", new RadioButtonPainter( 16));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled].iconPainter", new RadioButtonPainter( 3));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Enabled].iconPainter", new RadioButtonPainter( 4));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver+Selected].iconPainter", new RadioButtonPainter( 15));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver].iconPainter", new RadioButtonPainter( 7));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed+Selected].iconPainter", new RadioButtonPainter( 13));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed].iconPainter", new RadioButtonPainter( 9));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Selected].iconPainter", new RadioButtonPainter( 11));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Focused].iconPainter", new RadioButtonPainter( 5));
	UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver+Selected].iconPainter", new RadioButtonPainter( 14));
	UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver].iconPainter", new RadioButtonPainter( 6));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed+Selected].iconPainter", new RadioButtonPainter( 12));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed].iconPainter", new RadioButtonPainter( 8));
	UIManager.getLookAndFeelDefaults().put("RadioButton[Selected].iconPainter", new RadioButtonPainter( 10));
//         ProgressBar
	UIManager.getLookAndFeelDefaults().put("ProgressBar.tileWidth", 20);
	// Every progress bar painter gets 5-pixel insets on all sides and false. Foregrounds pass
	// Double.POSITIVE_INFINITY and 2.0 with sizes 27 by 19, or 30 by 13 for Indeterminate, while
	// backgrounds pass 1.0 and 1.0 with 29 by 19.
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Finished].foregroundPainter", new ProgressBarPainter( 7, new Insets( 5, 5, 5, 5), new Dimension( 27, 19), false, Double.POSITIVE_INFINITY, 2.0d));
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Indeterminate].foregroundPainter", new ProgressBarPainter( 8, new Insets( 5, 5, 5, 5), new Dimension( 30, 13), false, Double.POSITIVE_INFINITY, 2.0d));
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].backgroundPainter", new ProgressBarPainter( 2, new Insets( 5, 5, 5, 5), new Dimension( 29, 19), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].foregroundPainter", new ProgressBarPainter( 6, new Insets( 5, 5, 5, 5), new Dimension( 27, 19), false, Double.POSITIVE_INFINITY, 2.0d));
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Finished].foregroundPainter", new ProgressBarPainter( 4, new Insets( 5, 5, 5, 5), new Dimension( 27, 19), false, Double.POSITIVE_INFINITY, 2.0d));
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Indeterminate].foregroundPainter", new ProgressBarPainter( 5, new Insets( 5, 5, 5, 5), new Dimension( 30, 13), false, Double.POSITIVE_INFINITY, 2.0d));
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].backgroundPainter", new ProgressBarPainter( 1, new Insets( 5, 5, 5, 5), new Dimension( 29, 19), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].foregroundPainter", new ProgressBarPainter( 3, new Insets( 5, 5, 5, 5), new Dimension( 27, 19), false, Double.POSITIVE_INFINITY, 2.0d));
//         ToolBarSeparator
	UIManager.getLookAndFeelDefaults().put("ToolBarSeparator[Enabled].backgroundPainter", new ToolBarSeparatorPainter());
//ToolBar
	UIManager.getLookAndFeelDefaults().put("ToolBar.contentMargins", new InsetsUIResource(0, 2, 0, 2));
	// Each edge variant keeps a 1-pixel inset on one side: bottom for North and West, top for
	// South and East, all on a 30 by 30 size with scale arguments of 1.0.
	UIManager.getLookAndFeelDefaults().put("ToolBar[North].borderPainter", new ToolBarPainter( 1, new Insets( 0, 0, 1, 0), new Dimension( 30, 30), 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("ToolBar[South].borderPainter", new ToolBarPainter( 2, new Insets( 1, 0, 0, 0), new Dimension( 30, 30), 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("ToolBar[East].borderPainter", new ToolBarPainter( 3, new Insets( 1, 0, 0, 0), new Dimension( 30, 30), 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("ToolBar[West].borderPainter", new ToolBarPainter( 4, new Insets( 0, 0, 1, 0), new Dimension( 30, 30), 1.0d, 1.0d));
        // The handle icon is 11 by 38 and passes 2.0 and Double.POSITIVE_INFINITY, the reverse
        // order of the progress bar foregrounds.
        UIManager.getLookAndFeelDefaults().put("ToolBar[Enabled].handleIconPainter", new ToolBarPainter( 5, new Insets( 5, 5, 5, 5), new Dimension( 11, 38), 2.0d, Double.POSITIVE_INFINITY));
        // Tool bar buttons get 4-pixel margins on every side, and their own painter class with
        // variants 2 to 6 for the focus, hover and pressed states.
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button.contentMargins", new InsetsUIResource(4, 4, 4, 4));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused].backgroundPainter", new ToolBarButtonPainter(2));
	UIManager.getLookAndFeelDefaults().put("ToolBar:Button[MouseOver].backgroundPainter", new ToolBarButtonPainter(3));
	UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+MouseOver].backgroundPainter", new ToolBarButtonPainter(4));
	UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Pressed].backgroundPainter", new ToolBarButtonPainter(5));
	UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+Pressed].backgroundPainter", new ToolBarButtonPainter( 6));
//SplitPaneDivider
	UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].backgroundPainter", new SplitPaneDividerPainter(1, new Insets( 3, 0, 3, 0), new Dimension( 68, 10), false));
	UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Focused].backgroundPainter", new SplitPaneDividerPainter(2, new Insets( 3, 0, 3, 0), new Dimension( 68, 10), false));
	UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].foregroundPainter", new SplitPaneDividerPainter(3, new Insets( 0, 24, 0, 24), new Dimension( 68, 10), true));
	UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled+Vertical].foregroundPainter", new SplitPaneDividerPainter(4, new Insets( 5, 0, 5, 0), new Dimension( 10, 38), true));
//Slider
	UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Disabled].backgroundPainter", new SliderThumbPainter( 1, new Insets( 5, 5, 5, 5), new Dimension( 17, 17), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Enabled].backgroundPainter", new SliderThumbPainter( 2, new Insets( 5, 5, 5, 5), new Dimension( 17, 17), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused].backgroundPainter", new SliderThumbPainter( 3, new Insets( 5, 5, 5, 5), new Dimension( 17, 17), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+MouseOver].backgroundPainter", new SliderThumbPainter( 4, new Insets( 5, 5, 5, 5), new Dimension( 17, 17), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+Pressed].backgroundPainter", new SliderThumbPainter( 5, new Insets( 5, 5, 5, 5), new Dimension( 17, 17), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[MouseOver].backgroundPainter", new SliderThumbPainter( 6, new Insets( 5, 5, 5, 5), new Dimension( 17, 17), false, 1.0d, 1.0d));
	UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Pressed].backgroundPainter", new SliderThumbPainter( 7, new Insets( 5, 5, 5, 5), new Dimension( 17, 17), false, 1.0d, 1.0d));
	// The disabled track passes Double.POSITIVE_INFINITY and 2.0 while the enabled track passes
	// 1.0 and 1.0; both are 23 by 17 with insets (6, 5, 6, 5).
	UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Disabled].backgroundPainter", new SliderTrackPainter( 1, new Insets( 6, 5, 6, 5), new Dimension( 23, 17), false, Double.POSITIVE_INFINITY, 2.0d));
	UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Enabled].backgroundPainter", new SliderTrackPainter( 2, new Insets( 6, 5, 6, 5), new Dimension( 23, 17), false, 1.0d, 1.0d));
//ScrollPane
	UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled+Focused].borderPainter", new ScrollPanePainter(2));
	UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled].borderPainter", new ScrollPanePainter(3));      


    // JXTitledPanel title painter and font
    Painter painter = new PainterUIResource<>(new MattePainter(new GradientPaint(0f, 0f, UIManager.getColor("TaskPane.titleBackgroundGradientStart"), 0f, 1f, UIManager.getColor("TaskPane.titleBackgroundGradientEnd")), true));
    UIManager.getLookAndFeelDefaults().put("JXTitledPanel.titlePainter", painter);
    // Written to the developer table, so this title font outlives a later look-and-feel switch.
    UIManager.put("JXTitledPanel.titleFont", new FontUIResource("SansSerif", Font.BOLD, 14));    

    // white menu bar background
    final javax.swing.Painter<JComponent> menubarPainter = new javax.swing.Painter<JComponent>() {
        @Override
        public void paint(Graphics2D g, JComponent c, int w, int h) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
    };
    UIManager.getLookAndFeelDefaults().put("MenuBar[Enabled].backgroundPainter", menubarPainter);
    
        //Scroll bar thumb and track
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", new FillPainter(new Color(74, 74, 74)));
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", new FillPainter(new Color(74, 74, 74)));
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Pressed].backgroundPainter", new FillPainter(UIManager.getColor("background")));

        // Enabled and Disabled tracks get separate but identical painters, so a disabled scroll
        // bar track looks the same as an enabled one.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Enabled].backgroundPainter", new ScrollBackgroundPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Disabled].backgroundPainter", new ScrollBackgroundPainter());
        // The thumb height of 15 equals the 15-pixel span of the gradient in
        // ScrollBackgroundPainter, and the scroll bar buttons are sized at 20.
        UIManager.getLookAndFeelDefaults().put("ScrollBar.thumbHeight", 15);
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\".size", 20);

        // The same painter class for all three button states, so the arrow buttons do not change
        // appearance on hover or press.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Enabled].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[MouseOver].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Pressed].foregroundPainter", new ScrollBarButtonPainter());
        
        // Arrow button backgrounds use variants 5 to 9 with insets (8, 1, 8, 8) on 20 by 24;
        // foregrounds use 10 to 14 with insets (6, 9, 6, 10) on 24 by 19.
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled+Editable].backgroundPainter", new ComboBoxArrowButtonPainter(5, new Insets( 8, 1, 8, 8), new Dimension( 20, 24)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Enabled].backgroundPainter", new ComboBoxArrowButtonPainter(6, new Insets( 8, 1, 8, 8), new Dimension( 20, 24)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+MouseOver].backgroundPainter", new ComboBoxArrowButtonPainter(7, new Insets( 8, 1, 8, 8), new Dimension( 20, 24)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Pressed].backgroundPainter", new ComboBoxArrowButtonPainter(8, new Insets( 8, 1, 8, 8), new Dimension( 20, 24)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Selected].backgroundPainter", new ComboBoxArrowButtonPainter(9, new Insets( 8, 1, 8, 8), new Dimension( 20, 24)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Enabled].foregroundPainter", new ComboBoxArrowButtonPainter(10, new Insets( 6, 9, 6, 10), new Dimension( 24, 19)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[MouseOver].foregroundPainter", new ComboBoxArrowButtonPainter(11, new Insets( 6, 9, 6, 10), new Dimension( 24, 19)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled].foregroundPainter", new ComboBoxArrowButtonPainter(12, new Insets( 6, 9, 6, 10), new Dimension( 24, 19)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Pressed].foregroundPainter", new ComboBoxArrowButtonPainter(13, new Insets( 6, 9, 6, 10), new Dimension( 24, 19)));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Selected].foregroundPainter", new ComboBoxArrowButtonPainter(14, new Insets( 6, 9, 6, 10), new Dimension( 24, 19)));
	// The editable text field inside the combo box gets backgrounds 1 to 3 for Disabled, Enabled
	// and Selected.
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Disabled].backgroundPainter", new ComboBoxTextFieldPainter(1));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Enabled].backgroundPainter", new ComboBoxTextFieldPainter(2));
	UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Selected].backgroundPainter", new ComboBoxTextFieldPainter(3));
	// Combo box backgrounds, variants 1 to 14: the non-editable states use 1 to 9 and the Editable
	// states 10 to 14.
	UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled+Editable].backgroundPainter", new ComboBoxPainter(10));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled+Pressed].backgroundPainter", new ComboBoxPainter(2));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled].backgroundPainter", new ComboBoxPainter(1));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Enabled].backgroundPainter", new ComboBoxPainter(11));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Focused].backgroundPainter", new ComboBoxPainter(12));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+MouseOver].backgroundPainter", new ComboBoxPainter(13));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Pressed].backgroundPainter", new ComboBoxPainter(14));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Enabled+Selected].backgroundPainter", new ComboBoxPainter(9));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Enabled].backgroundPainter", new ComboBoxPainter(3));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+MouseOver].backgroundPainter", new ComboBoxPainter(5));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+Pressed].backgroundPainter", new ComboBoxPainter(7));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Focused].backgroundPainter", new ComboBoxPainter(4));
	UIManager.getLookAndFeelDefaults().put("ComboBox[MouseOver].backgroundPainter", new ComboBoxPainter(6));
	UIManager.getLookAndFeelDefaults().put("ComboBox[Pressed].backgroundPainter", new ComboBoxPainter( 8));

    }
    /**
     * Draws the track background through its superclass and then a white arrow. The arrow's three
     * vertices are fixed pixel positions: the tip at (5, 8) points toward x = 0, and the base runs
     * from (12, 5) to (12, 11), so the arrow is 7 pixels wide and 6 high and does not scale with w
     * or h.
     */
    private static final class ScrollBarButtonPainter extends ScrollBackgroundPainter {

        /**
         * Filled once in the constructor and only read afterwards, so every paint call draws the
         * same shape.
         */
        private final Polygon p = new Polygon();

        ScrollBarButtonPainter() {
            super();
            p.addPoint(5, 8);
            p.addPoint(12, 5);
            p.addPoint(12, 11);
        }

        @Override
        public void paint(final Graphics2D g, final JComponent c, final int w, final int h) {
            // The background must come first; drawing it after the polygon would cover the arrow.
            super.paint(g, c, w, h);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillPolygon(p);
        }
    }

    /**
     * Left non-final because the arrow button painter extends it. It looks up the border color on
     * every paint, so a change to nimbusBorder takes effect on the next repaint.
     */
    private static class ScrollBackgroundPainter implements javax.swing.Painter<JComponent> {

        /**
         * Shared by all instances. LinearGradientPaint requires the fractions to increase strictly
         * and to match the color array in length, three here.
         */
        private final static float[] fractions = {0.0f, 0.5f, 1.0f};
        /**
         * All three stops are (148, 148, 148), so the fill is uniform. Changing one stop turns it
         * into a real gradient over the first 15 pixels.
         */
        private final static Color[] darkColors = {
            new Color(148, 148, 148),
            new Color(148, 148, 148),
            new Color(148, 148, 148)};

        @Override
        public void paint(Graphics2D g, JComponent object, int width, int height) {

            // draw border line at the top
            g.setColor(UIManager.getColor("nimbusBorder"));
            g.drawLine(0, 0, width, 0);

            // The gradient is fixed in component coordinates from y 0 to y 15 whatever the height.
            // With the default NO_CYCLE method, rows below 15 take the last stop's color.
            LinearGradientPaint gradient = new LinearGradientPaint(
                    new Point2D.Double(0, 0),
                    new Point2D.Double(0, 15),
                    fractions,
                    darkColors);
            g.setPaint(gradient);
            // Starts at y = 1 so the border line drawn at y = 0 stays visible.
            g.fillRect(0, 1, width, height);
        }
    }
    
    /**
     * Fills an inset rectangle with one color fixed at construction; the final field means later
     * UIManager changes do not reach an existing instance.
     */
    private static class FillPainter implements javax.swing.Painter<JComponent> {

        
        private final Color color;
        
        FillPainter(final Color c) {
            color = c;
        }
        
        @Override
        public void paint(Graphics2D g, JComponent object, int width, int height) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            // The rectangle is inset 4 pixels left, right and top and 3 at the bottom. For a 15 by
            // 40 thumb it fills x 4 to 11 and y 4 to 37, 7 by 33 pixels. Below 8 pixels wide the
            // width turns negative and nothing is filled.
            g.fillRect(4, 4, width - 8, height - 7);
        }
    }
}
