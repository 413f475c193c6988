/*
 * Applies a dark colour theme to Swing by switching to the Nimbus look and feel, when an installed
 * entry carries that name, and then writing hundreds of colour, font, inset, icon and painter
 * entries into the UIManager defaults. All the work happens in the one static method loadDefaults,
 * which runs top to bottom with no branching after the look-and-feel switch. Most entries go into
 * the table returned by getLookAndFeelDefaults, which belongs to the current look and feel and is
 * replaced on every setLookAndFeel call, so this method has to run after any such call. The
 * entries written with UIManager.put go to the developer layer instead and outlive a switch.
 * Several entries copy values stored earlier in the same method, so reordering the puts can drop
 * entries, and the nested painter classes at the end draw the scroll bar thumb, track and arrow
 * buttons.
 */
package de.welberen.draco.common.ui.theme;

import de.welberen.draco.common.ui.theme.metro.ButtonPainter;
import de.welberen.draco.common.ui.theme.metro.CheckBoxMenuItemPainter;
import de.welberen.draco.common.ui.theme.metro.CheckBoxPainter;
import de.welberen.draco.common.ui.theme.metro.ComboBoxArrowButtonPainter;
import de.welberen.draco.common.ui.theme.metro.ComboBoxPainter;
import de.welberen.draco.common.ui.theme.metro.ComboBoxTextFieldPainter;
import de.welberen.draco.common.ui.theme.metro.FormattedTextFieldPainter;
import de.welberen.draco.common.ui.theme.metro.MenuBarMenuPainter;
import de.welberen.draco.common.ui.theme.metro.MenuBarPainter;
import de.welberen.draco.common.ui.theme.metro.MenuItemPainter;
import de.welberen.draco.common.ui.theme.metro.MenuPainter;
import de.welberen.draco.common.ui.theme.metro.PasswordFieldPainter;
import de.welberen.draco.common.ui.theme.metro.PopupMenuPainter;
import de.welberen.draco.common.ui.theme.metro.PopupMenuSeparatorPainter;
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
import de.welberen.draco.common.ui.theme.metro.ToolTipPainter;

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
 * Static holder for the theme with no instance state; each call to loadDefaults writes the same
 * keys again and creates a fresh set of painter instances, replacing the ones stored before.
 */
public final class UIUltraDark {

    /**
     * Package-visible logger named after this class; loadDefaults logs only the failed Nimbus
     * switch, at WARNING level with a null message, so the logged exception carries all the
     * detail.
     */
    static final Logger LOG = Logger.getLogger(UIUltraDark.class.getName());

    /**
     * Private so the class cannot be instantiated; every member is reached statically.
     */
    private UIUltraDark() {
    }

    /**
     * Installs the theme into the global UIManager state in fixed phases: choose Nimbus, set the
     * marker system property, write base colours, write keys that read those colours back, then
     * fonts, icons and per-state painters. The four checked exceptions of the switch are caught
     * and logged, and the method then carries on with the remaining puts either way. Calling
     * setLookAndFeel again after this method discards every getLookAndFeelDefaults entry written
     * here, while the UIManager.put entries remain in the developer layer.
     */
    public static void loadDefaults() {

        // Set the Nimbus look and feel.
        try {
            // Nimbus is found by its display name among the installed look and feels rather than
            // by a hard-coded class name. If no entry is named Nimbus the loop ends with no switch
            // and nothing is logged, and all later entries are written into whatever look and feel
            // is current; the Region[State].property keys used below follow the Nimbus naming
            // scheme.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                // The constant comes first in the comparison, so an entry whose name is null
                // cannot throw here; the match is exact and case-sensitive.
                if ("Nimbus".equals(info.getName())) {
                    // setLookAndFeel installs a new look-and-feel defaults table, so it has to
                    // come before every getLookAndFeelDefaults().put below, or those entries would
                    // land in a table that is then thrown away. The break stops at the first
                    // matching entry.
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            // we were unable to use Nimbus
            LOG.log(Level.WARNING, null, ex);
        }

        // marks the ultra dark theme as active
        System.setProperty("ultradarkui", "true");

        // text colors
        UIManager.getLookAndFeelDefaults().put("text", new Color(250, 250, 250));
        // The generic text keys all use the near-white 250,250,250. Most are plain Color objects
        // while textForeground is a ColorUIResource; Swing's installColors only overwrites a
        // component colour that is null or a UIResource, so a plain Color copied into a component
        // property stays there when the look and feel changes.
        UIManager.getLookAndFeelDefaults().put("controlText", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("menuText", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("infoText", new Color(250, 250, 250));
        // textForeground is read back further down through UIManager.get for the menu bar, menu
        // item, check box menu item and menu text keys, so it has to be written before those lines
        // run.
        UIManager.getLookAndFeelDefaults().put("textForeground", new ColorUIResource(250, 250, 250));
        
        // Labels get the same near-white directly; the disabled grey below, 160,160,160, is the
        // same value later stored as metroTextForegroundDisabled and Table.disabledText.
        UIManager.getLookAndFeelDefaults().put("Label.foreground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("nimbusDisabledText", new Color(160, 160, 160));

        // These two go through UIManager.put into the developer layer, which UIManager.get checks
        // before the look-and-feel table, so they survive a later setLookAndFeel. Menu.background,
        // 48 grey, is read back below to colour List.background.
        UIManager.put("metroMenuBackground", new Color(38, 38, 38));
        UIManager.put("Menu.background", new Color(48, 48, 48));

        // The metro palette is written before any key that reads it. Within this method
        // metroBackgroundEnabled feeds the table and tree editor backgrounds and
        // metroBorderEnabled, 115 grey, feeds the pressed scroll bar thumb; the disabled and
        // enabled backgrounds share 38 grey, the same value used for control and the table
        // background.
        UIManager.getLookAndFeelDefaults().put("metroBorderDisabled", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("metroBackgroundDisabled", new Color(38, 38, 38));
        UIManager.getLookAndFeelDefaults().put("metroBorderEnabled", new Color(115, 115, 115));
        UIManager.getLookAndFeelDefaults().put("metroBorder2Enabled", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("metroBackgroundEnabled", new Color(38, 38, 38));

        // metroFocus holds the orange accent 239,125,0. The same literal is repeated for
        // nimbusSelectionBackground, nimbusSelection, nimbusFocus and OnlineModeColor, and
        // metroFocus itself is read back for the month view selection, so changing the accent
        // means editing each of these places.
        UIManager.getLookAndFeelDefaults().put("metroFocus", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("metroSelected", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("metroDisabledSelected", new ColorUIResource(120, 120, 120));
        // metroPressed and metroBackgroundPressedColor share 255,214,168, a lighter tint of the
        // accent than metroButtonBackgroundPressed at 255,194,128.
        UIManager.getLookAndFeelDefaults().put("metroPressed", new Color(255, 214, 168));

        // All four button border and background keys hold the same 70 grey, so these keys alone do
        // not tell enabled from disabled buttons; the disabled text grey written below does. The
        // mouse-over value, 90, sits one step above that grey.
        UIManager.getLookAndFeelDefaults().put("metroButtonBorderDisabled", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("metroButtonBorderEnabled", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundDisabled", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundEnabled", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundPressed", new Color(255, 194, 128));
        UIManager.getLookAndFeelDefaults().put("metroButtonMouseover", new Color(90, 90, 90));

        UIManager.getLookAndFeelDefaults().put("metroBackgroundPressedColor", new Color(255, 214, 168));

        // Selected toggle buttons step down from 120 for enabled to 100 for pressed and 90 for
        // disabled.
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedEnabled", new Color(120, 120, 120));
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedPressed", new Color(100, 100, 100));
        UIManager.getLookAndFeelDefaults().put("metroToggleButtonSelectedDisabled", new Color(90, 90, 90));

        // Enabled and disabled progress bar backgrounds share the 70 grey used for borders.
        UIManager.getLookAndFeelDefaults().put("metroProgressbarBackgroundDisabled", new Color(70, 70, 70));
        UIManager.getLookAndFeelDefaults().put("metroProgressbarBackgroundEnabled", new Color(70, 70, 70));

        // This entry has to exist before the run of copies below. UIManager.get returns null for
        // an absent key, and UIDefaults.put with a null value removes the key instead of storing
        // it, so moving this line lower would silently strip every disabled-text entry that reads
        // it.
        UIManager.getLookAndFeelDefaults().put("metroTextForegroundDisabled", new Color(160, 160, 160));

        // These copies store the very Color object just written, so the disabled-text keys that
        // read metroTextForegroundDisabled all share one instance and change together when its
        // value is edited; keys written with a separate literal, such as nimbusDisabledText, do
        // not follow.
        UIManager.getLookAndFeelDefaults().put("textInactiveText", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Label[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));

        // Menu.background was stored through UIManager.put, and UIManager.get finds it in the
        // developer layer, so lists get the 48 grey of menus.
        UIManager.getLookAndFeelDefaults().put("List.background", UIManager.get("Menu.background"));

        // Button.disabledText is written to both the developer layer and the look-and-feel table,
        // keeping UIManager.get and direct reads of the look-and-feel table in agreement.
        UIManager.put("Button.disabledText", UIManager.get("metroTextForegroundDisabled"));
        UIManager.put("Button[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Button.disabledText", UIManager.get("metroTextForegroundDisabled"));
        // From here the disabled grey is spread over text components, menus, combo box children,
        // trees, lists, tabs, progress bars and the table editor; a component kind gets this grey
        // from this method only if its key appears in the run.
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("TextPane[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Menu[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Button[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuBar:Menu[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        // Quoted names such as "ComboBox.listRenderer" address a named child component of the
        // region before the colon; the escaped quotes are part of the key string and must match
        // exactly.
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.listRenderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.renderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Tree:\"Tree.cellRenderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("EditorPane[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Tree.cellEditor[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("List:\"List.cellRenderer\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("RadioButtonMenuItem[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuItem:MenuItemAccelerator[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuItem[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        // A quoted name with no leading region, as in "Table.editor", addresses the component with
        // that name on its own.
        UIManager.getLookAndFeelDefaults().put("\"Table.editor\"[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));

        // Selected table cells use the accent orange as text background in both the enabled and
        // the disabled state, so disabling a table keeps its selection visible in the same colour.
        UIManager.getLookAndFeelDefaults().put("nimbusSelectionBackground", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("Table[Disabled+Selected].textBackground", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("Table[Enabled+Selected].textBackground", new Color(239, 125, 0));
        // Table headers and row headers share the 38 grey of the table background.
        UIManager.getLookAndFeelDefaults().put("TableHeader.background", new Color(38, 38, 38));
        UIManager.getLookAndFeelDefaults().put("TableRowHeader.background", new Color(38, 38, 38));

        UIManager.getLookAndFeelDefaults().put("nimbusSelection", new Color(239, 125, 0));
        // nimbusBorder is also read by ScrollBackgroundPainter on every paint for the top edge of
        // the scroll bar track and buttons, so this value changes that line too.
        UIManager.getLookAndFeelDefaults().put("nimbusBorder", new Color(70, 70, 70));
        // The grid colour goes to the developer layer as a ColorUIResource.
        UIManager.put("Table.gridColor", new ColorUIResource(70, 70, 70));

        // Selection foreground for trees and tables is written to the look-and-feel table here and
        // to the developer layer in the two pairs below.
        UIManager.getLookAndFeelDefaults().put("Tree.selectionForeground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("Table.selectionForeground", new Color(250, 250, 250));

        // getDefaults().put and UIManager.put both store into the developer defaults, which
        // UIManager.get consults before the look-and-feel table.
        UIManager.getDefaults().put("Tree.selectionForeground", new Color(250, 250, 250));
        UIManager.getDefaults().put("Table.selectionForeground", new Color(250, 250, 250));

        UIManager.put("Tree.selectionForeground", new Color(250, 250, 250));
        UIManager.put("Table.selectionForeground", new Color(250, 250, 250));

        UIManager.getLookAndFeelDefaults().remove("Table.alternateRowColor"); // drop the Nimbus alternate row color
        // Table striping alternates the 38 and 48 greys; the same pair is stored again as
        // Table.background and Table.background2.
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground", new Color(38, 38, 38));
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground2", new Color(48, 48, 48));
        UIManager.getLookAndFeelDefaults().put("Table.background", new Color(38, 38, 38));
        UIManager.getLookAndFeelDefaults().put("Table.background2", new Color(48, 48, 48));
        // Table.textForeground, 170, is dimmer than Table.foreground, 250, and Table.disabledText
        // repeats the 160 disabled grey.
        UIManager.getLookAndFeelDefaults().put("Table.textForeground", new Color(170, 170, 170));
        UIManager.getLookAndFeelDefaults().put("Table.disabledText", new Color(160, 160, 160));
        UIManager.getLookAndFeelDefaults().put("Table.foreground", new Color(250, 250, 250));

        // The message panel uses 170 grey text and a second text colour of 48 grey, below which
        // each log level gets its own background colour.
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground", new Color(170, 170, 170));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.textForeground2", new Color(48, 48, 48));
        UIManager.getLookAndFeelDefaults().put("MessagePanel.debug", new Color(203, 207, 254)); // LOG.debug
        UIManager.getLookAndFeelDefaults().put("MessagePanel.info", new Color(38, 38, 38)); // LOG.info
        UIManager.getLookAndFeelDefaults().put("MessagePanel.notice", new Color(60, 60, 60)); // LOG.notice
        // The warning yellow, 250,250,147, is the same value stored for State.Warning further
        // down.
        UIManager.getLookAndFeelDefaults().put("MessagePanel.warning", new Color(250, 250, 147)); // LOG.warning
        // The error levels grow darker and more saturated in order: 255,100,100 then 255,60,60,
        // 255,20,20 and finally 240,0,0.
        UIManager.getLookAndFeelDefaults().put("MessagePanel.error", new Color(255, 100, 100)); // LOG.error
        UIManager.getLookAndFeelDefaults().put("MessagePanel.critical", new Color(255, 60, 60)); // LOG.critical
        UIManager.getLookAndFeelDefaults().put("MessagePanel.alert", new Color(255, 20, 20)); // LOG.alert
        UIManager.getLookAndFeelDefaults().put("MessagePanel.emergency", new Color(240, 0, 0)); // LOG.emergency
        // The success green, 199,236,85, is reused for MatrixOnlineColor below.
        UIManager.getLookAndFeelDefaults().put("MessagePanel.success", new Color(199, 236, 85)); // LOG.success
        // TabbedPane.opaque is stored as an autoboxed Boolean in the developer layer.
        UIManager.put("TabbedPane.opaque", true);

        // ***************************************************
        // more keys used across the application
        // ***************************************************
        UIManager.put("info", new Color(255, 255, 255));
        // nimbusFocus goes to the developer layer with the same orange literal as metroFocus.
        UIManager.put("nimbusFocus", new Color(239, 125, 0));

        // control also goes through UIManager.put, using the 38 grey base background.
        UIManager.put("control", new Color(38, 38, 38));

        // Title text is near-white on 68 grey; titleForeground2 and titleBackground2 below repeat
        // the same pair.
        UIManager.getLookAndFeelDefaults().put("titleForeground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("titleBackground", new Color(68, 68, 68));

        // The button panel keys pair near-white text with the 38 grey base background.
        UIManager.getLookAndFeelDefaults().put("buttonPanelForeground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("buttonPanelBackground", new Color(38, 38, 38));

        // background and background2 are ColorUIResource instances, while viewBackground is a
        // plain Color of the same 38 grey, so they behave differently when Swing decides whether
        // to replace an installed component colour.
        UIManager.getLookAndFeelDefaults().put("background", new ColorUIResource(38, 38, 38));
        UIManager.getLookAndFeelDefaults().put("background2", new ColorUIResource(68, 68, 68));
        UIManager.getLookAndFeelDefaults().put("viewBackground", new Color(38, 38, 38));
        UIManager.getLookAndFeelDefaults().put("titleForeground2", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("titleBackground2", new Color(68, 68, 68));

        // cardpanelBackground is a light 210 grey stored in the developer layer;
        // MatrixPanelBackground below uses the same value.
        UIManager.put("cardpanelBackground", new ColorUIResource(210, 210, 210));

        // Title separators
        UIManager.put("titledSeparator", new ColorUIResource(167, 172, 180));

        // taskpane
        UIManager.getLookAndFeelDefaults().put("TaskPane.panelBackground", new Color(38, 38, 38));
        // The two gradient colours that follow are read back through UIManager.getColor when the
        // JXTitledPanel painter is built, so they must be written before that point or the
        // gradient would receive null colours.
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleForeground", new Color(250, 250, 250));
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleBackgroundGradientStart", new Color(244, 245, 247));
        UIManager.getLookAndFeelDefaults().put("TaskPane.titleBackgroundGradientEnd", new Color(215, 218, 224));
        // CollapsiblePanel is stored as a plain Color of 70 grey.
        UIManager.getLookAndFeelDefaults().put("CollapsiblePanel", new Color(70, 70, 70));

        // general fonts
        UIManager.getLookAndFeelDefaults().put("PanelTitleFontNormal", new Font("SansSerif", Font.BOLD, 14));
        // SansSerif is a Java logical font family that maps to a real font on every platform.
        // These panel fonts are plain Font objects, while the two table fonts below are
        // FontUIResource.
        UIManager.getLookAndFeelDefaults().put("PanelFontNormal", new Font("SansSerif", Font.BOLD, 12));
        UIManager.getLookAndFeelDefaults().put("PanelFontInfo", new Font("SansSerif", Font.PLAIN, 11));
        UIManager.getLookAndFeelDefaults().put("controlFont", new Font("SansSerif", Font.PLAIN, 11));
        // PanelFontColorInfo is stored in the developer layer as a ColorUIResource.
        UIManager.put("PanelFontColorInfo", new ColorUIResource(250, 250, 250));
        // fonts for tables
        UIManager.getLookAndFeelDefaults().put("TableFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        // TableFontSmall is 12 point and TableFontNormal 14 point, both plain SansSerif.
        UIManager.getLookAndFeelDefaults().put("TableFontSmall", new FontUIResource("SansSerif", Font.PLAIN, 12));

        // Matrix access colors
        UIManager.put("MatrixFullAccessColor", new Color(0, 128, 0).brighter());
        // The MatrixFullAccessColor entry above is computed with Color.brighter, which divides
        // each channel above zero by 0.7 and caps at 255; for 0,128,0 the green becomes 128 / 0.7
        // = 182.86, truncated to 182, and the zero channels stay 0, giving 0,182,0, the same value
        // as FullAccessColor.
        UIManager.put("MatrixVideoAccessColor", new Color(255, 170, 0));
        UIManager.put("MatrixFixedPortColor", new Color(121, 0, 0));
        UIManager.put("MatrixErrorColor", new Color(196, 17, 26));

        // access and grid colors
        UIManager.put("FullAccessColor", new Color(0, 182, 0));
        // Access colours are plain Color objects in the developer layer; video access here uses
        // 255,128,0 while the matrix variant above uses 255,170,0.
        UIManager.put("VideoAccessColor", new Color(255, 128, 0));
        UIManager.put("NoAccessColor", new Color(255, 0, 0));
        UIManager.put("GridLineColor", new Color(21, 66, 247));

        // ImageUtilities.loadImageIcon returns an ImageIcon, or null if the resource cannot be
        // loaded. The false argument asks for the plain resource with no localized variant. A null
        // value makes UIDefaults.put remove the key, so the Nimbus icon would be dropped rather
        // than replaced.
        UIManager.getLookAndFeelDefaults().put("Tree.collapsedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/tree_collapsed.png", false));
        UIManager.getLookAndFeelDefaults().put("Tree.expandedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/tree_expanded.png", false));

        // Display States for system status
        UIManager.put("State.Ok", new Color(196, 255, 196));
        // System states use pale tints; State.Error is written in hex, 0xFF,0xAA,0x55, which is
        // 255,170,85 in decimal.
        UIManager.put("State.Unknown", new Color(153, 217, 234));
        UIManager.put("State.Warning", new Color(250, 250, 147));
        UIManager.put("State.Error", new Color(0xFF, 0xAA, 0x55));
        UIManager.put("State.Critical", new Color(248, 158, 158));

        // OnlineModeColor repeats the accent orange, and MatrixOnlineColor repeats the success
        // green of the message panel.
        UIManager.put("OnlineModeColor", new Color(239, 125, 0));
        UIManager.put("MatrixOnlineColor", new Color(199, 236, 85));
        UIManager.put("MatrixOfflineColor", new Color(235, 20, 31));

        // Stored in the developer layer as Boolean.TRUE, next to the removal of
        // Table.alternateRowColor from the look-and-feel table above.
        UIManager.put("Nimbus.keepAlternateRowColor", Boolean.TRUE);

        // These background keys go to the developer layer; CustomInfoBackground and
        // StatusBarBackground share the 70 grey.
        UIManager.put("CustomToolBarBackground", new Color(38, 38, 38));
        UIManager.put("CustomInfoBackground", new Color(70, 70, 70));
        UIManager.put("MatrixPanelBackground", new Color(210, 210, 210));
        UIManager.put("StatusBarBackground", new Color(70, 70, 70));

        // nb.warningForeground is near-white and nb.errorForeground a light red, both in the
        // developer layer.
        UIManager.put("nb.warningForeground", new Color(250, 250, 250));
        UIManager.put("nb.errorForeground", new Color(255, 70, 70));

        // FileChooser icons
        UIManager.getLookAndFeelDefaults().put("FileChooser.homeFolderIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/desktop.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.upFolderIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/folder-up.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.newFolderIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/folder-new.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.fileIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/new-empty.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.listViewIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/list.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.detailsViewIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/details.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.directoryIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/folder.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.floppyDriveIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/save.png", false));
        UIManager.getLookAndFeelDefaults().put("FileChooser.hardDriveIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/storage.png", false));

        // Dialog icons
        UIManager.getLookAndFeelDefaults().put("OptionPane.errorIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/48x48/error.png", false));
        UIManager.getLookAndFeelDefaults().put("OptionPane.warningIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/48x48/warning.png", false));
        UIManager.getLookAndFeelDefaults().put("OptionPane.informationIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/48x48/info.png", false));
        UIManager.getLookAndFeelDefaults().put("OptionPane.questionIcon", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/48x48/question.png", false));

        // DatePicker specifics
        UIManager.getLookAndFeelDefaults().put("JXMonthView.background", new ColorUIResource(48, 48, 48));
        // The month view keys use ColorUIResource for its 48 and 70 greys.
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthStringBackground", new ColorUIResource(70, 70, 70));
        // getColor returns the orange stored as metroFocus; if that key were absent it would
        // return null and this put would remove the key instead.
        UIManager.getLookAndFeelDefaults().put("JXMonthView.selectedBackground", UIManager.getColor("metroFocus"));

        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthDownFileName", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/previous.png", false));
        UIManager.getLookAndFeelDefaults().put("JXMonthView.monthUpFileName", ImageUtilities.loadImage("de/welberen/draco/common/ui/resources/darkui/18x18/next.png", false));
        // The date picker arrow is loaded as an ImageIcon, like the tree icons above.
        UIManager.getLookAndFeelDefaults().put("JXDatePicker.arrowIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/darkui/10x6/arrow-down.png", false));

        // ***************************************************
        // definition of all components, which are re-factored to metro
        // ***************************************************

        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+MouseOver].backgroundPainter", new ButtonPainter(4));
        // Each Button state key receives its own ButtonPainter instance; the integer passed to the
        // constructor differs per state, and across this group the values 1 to 13 are each used
        // once.
        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+Pressed].backgroundPainter", new ButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused].backgroundPainter", new ButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("Button[Default+MouseOver].backgroundPainter", new ButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("Button[Default+Pressed].backgroundPainter", new ButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("Button[Default].backgroundPainter", new ButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("Button[Disabled].backgroundPainter", new ButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("Button[Enabled].backgroundPainter", new ButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("Button[Focused+MouseOver].backgroundPainter", new ButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("Button[Focused+Pressed].backgroundPainter", new ButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("Button[Focused].backgroundPainter", new ButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("Button[MouseOver].backgroundPainter", new ButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("Button[Pressed].backgroundPainter", new ButtonPainter(12));

        // ///////////////////////////////////////////////////////
        // TAB COMPONENTS
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Disabled].backgroundPainter", new TabbedPaneTabAreaPainter(2));
        // The tab area painter uses the values 1 to 4, one per state: Enabled 1, Disabled 2,
        // MouseOver 3, Pressed 4.
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+MouseOver].backgroundPainter", new TabbedPaneTabAreaPainter(3));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+Pressed].backgroundPainter", new TabbedPaneTabAreaPainter(4));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled].backgroundPainter", new TabbedPaneTabAreaPainter(1));

        // Tab painters use each value 1 to 11 once; the unselected states take 1 to 5 and the
        // selected states 6 to 11.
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

        // Tabbed panes get the 48 grey background as a ColorUIResource.
        UIManager.getLookAndFeelDefaults().put("TabbedPane.background", new ColorUIResource(48, 48, 48));

        // InsetsUIResource takes top, left, bottom, right: the tab area keeps 4 pixels below and
        // 10 to the right, and each tab pads its label by 4 above, 5 below and 8 on both sides.
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea.contentMargins", new InsetsUIResource(0, 0, 4, 10));
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab.contentMargins", new InsetsUIResource(4, 8, 5, 8));

        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].textForeground", new ColorUIResource(105, 105, 107));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].backgroundPainter", new TextFieldPainter(1));
        // One TextFieldPainter class serves both the background and the border keys; the integer
        // selects the case, with 1 to 3 for backgrounds and 4 to 6 for borders.
        UIManager.getLookAndFeelDefaults().put("TextField[Enabled].backgroundPainter", new TextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("TextField[Selected].backgroundPainter", new TextFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].borderPainter", new TextFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("TextField[Enabled].borderPainter", new TextFieldPainter(6));
        UIManager.getLookAndFeelDefaults().put("TextField[Focused].borderPainter", new TextFieldPainter(5));

        // Formatted text fields repeat the TextField numbering exactly: 1 to 3 for backgrounds, 4
        // to 6 for borders.
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].backgroundPainter", new FormattedTextFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].backgroundPainter", new FormattedTextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Selected].backgroundPainter", new FormattedTextFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].borderPainter", new FormattedTextFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].borderPainter", new FormattedTextFieldPainter(6));
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Focused].borderPainter", new FormattedTextFieldPainter(5));

        // The five TextArea background painters are built with the trailing pair 1.0, 1.0, while
        // the three NotInScrollPane border painters get Double.POSITIVE_INFINITY for both; the
        // integers 1 to 8 are each used once.
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled].backgroundPainter", new TextAreaPainter(1, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled].backgroundPainter", new TextAreaPainter(2, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].backgroundPainter", new TextAreaPainter(3, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].backgroundPainter", new TextAreaPainter(4, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Selected].backgroundPainter", new TextAreaPainter(5, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].borderPainter", new TextAreaPainter(6, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].borderPainter", new TextAreaPainter(8, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        UIManager.getLookAndFeelDefaults().put("TextArea[Focused+NotInScrollPane].borderPainter", new TextAreaPainter(7, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));

        // Text panes only get background painters, numbered 1 to 3 like the other text components.
        UIManager.getLookAndFeelDefaults().put("TextPane[Disabled].backgroundPainter", new TextPanePainter(1));
        UIManager.getLookAndFeelDefaults().put("TextPane[Enabled].backgroundPainter", new TextPanePainter(2));
        UIManager.getLookAndFeelDefaults().put("TextPane[Selected].backgroundPainter", new TextPanePainter(3));

        // Password fields follow the TextField numbering: 1 to 3 for backgrounds, 4 to 6 for
        // borders.
        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].backgroundPainter", new PasswordFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].backgroundPainter", new PasswordFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Selected].backgroundPainter", new PasswordFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].borderPainter", new PasswordFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].borderPainter", new PasswordFieldPainter(6));
        UIManager.getLookAndFeelDefaults().put("PasswordField[Focused].borderPainter", new PasswordFieldPainter(5));

        // Both cell editors read metroBackgroundEnabled, the 38 grey, so edited cells match the
        // enabled field background.
        UIManager.getLookAndFeelDefaults().put("\"Table.editor\".background", UIManager.getColor("metroBackgroundEnabled"));
        UIManager.getLookAndFeelDefaults().put("\"Tree.cellEditor\".background", UIManager.getColor("metroBackgroundEnabled"));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled+Selected].iconPainter", new CheckBoxPainter(16));
        // Fifteen CheckBox keys use the values 3 to 16; both Selected+Pressed and Pressed+Selected
        // are given 12, so those two keys get separate instances built with the same value.
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled].iconPainter", new CheckBoxPainter(3));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Enabled].iconPainter", new CheckBoxPainter(4));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver+Selected].iconPainter", new CheckBoxPainter(15));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver].iconPainter", new CheckBoxPainter(7));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed+Selected].iconPainter", new CheckBoxPainter(13));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed].iconPainter", new CheckBoxPainter(9));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Selected+Pressed].iconPainter", new CheckBoxPainter(12));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Selected].iconPainter", new CheckBoxPainter(11));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused].iconPainter", new CheckBoxPainter(5));
        UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver+Selected].iconPainter", new CheckBoxPainter(14));
        UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver].iconPainter", new CheckBoxPainter(6));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed+Selected].iconPainter", new CheckBoxPainter(12));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed].iconPainter", new CheckBoxPainter(8));
        UIManager.getLookAndFeelDefaults().put("CheckBox[Selected].iconPainter", new CheckBoxPainter(10));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(1));
        // The spinner text field uses one painter per state, numbered 1 to 5.
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(3));
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Selected].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(4));
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(5));

        // Next-button background painters take 1 to 7 and foreground painters 8 to 14; where a
        // state has both, the foreground value is the background value plus 7, for example Enabled
        // with 2 and 9.
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].backgroundPainter", new SpinnerNextButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].foregroundPainter", new SpinnerNextButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].backgroundPainter", new SpinnerNextButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].foregroundPainter", new SpinnerNextButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].backgroundPainter", new SpinnerNextButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].foregroundPainter", new SpinnerNextButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+Pressed].backgroundPainter", new SpinnerNextButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].backgroundPainter", new SpinnerNextButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].foregroundPainter", new SpinnerNextButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].backgroundPainter", new SpinnerNextButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].foregroundPainter", new SpinnerNextButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].backgroundPainter", new SpinnerNextButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].foregroundPainter", new SpinnerNextButtonPainter(14));

        // The previous button uses the same numbers per state as the next button, with its own
        // painter class.
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].backgroundPainter", new SpinnerPreviousButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].foregroundPainter", new SpinnerPreviousButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].backgroundPainter", new SpinnerPreviousButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].foregroundPainter", new SpinnerPreviousButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].backgroundPainter", new SpinnerPreviousButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].foregroundPainter", new SpinnerPreviousButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+Pressed].backgroundPainter", new SpinnerPreviousButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].backgroundPainter", new SpinnerPreviousButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].foregroundPainter", new SpinnerPreviousButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].backgroundPainter", new SpinnerPreviousButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].foregroundPainter", new SpinnerPreviousButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].backgroundPainter", new SpinnerPreviousButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].foregroundPainter", new SpinnerPreviousButtonPainter(14));

        // ///////////////////////////////////////////////////////
        // TableHeader sort icons
        UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].ascendingSortIconPainter", new TableHeaderPainter(1, new Insets(0, 0, 0, 2), new Dimension(7, 7)));
        // Both sort icons are 7 by 7; the ascending icon also gets a right inset of 2 that the
        // descending icon does not.
        UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].descendingSortIconPainter", new TableHeaderPainter(2, new Insets(0, 0, 0, 0), new Dimension(7, 7)));

        // Table header renderer states use the values 1 to 8 once each; the three Sorted states
        // take 6 to 8.
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled+Sorted].backgroundPainter", new TableHeaderRendererPainter(8));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled].backgroundPainter", new TableHeaderRendererPainter(1));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused+Sorted].backgroundPainter", new TableHeaderRendererPainter(7));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused].backgroundPainter", new TableHeaderRendererPainter(3));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled].backgroundPainter", new TableHeaderRendererPainter(2));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Sorted].backgroundPainter", new TableHeaderRendererPainter(6));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[MouseOver].backgroundPainter", new TableHeaderRendererPainter(4));
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Pressed].backgroundPainter", new TableHeaderRendererPainter(5));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled+Selected].backgroundPainter", new ToggleButtonPainter(14));
        // Toggle button states use the values 1 to 14 once each; the selected states take 8 to 14.
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled].backgroundPainter", new ToggleButtonPainter(1));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Enabled].backgroundPainter", new ToggleButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver+Selected].backgroundPainter", new ToggleButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver].backgroundPainter", new ToggleButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed+Selected].backgroundPainter", new ToggleButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed].backgroundPainter", new ToggleButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Selected].backgroundPainter", new ToggleButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused].backgroundPainter", new ToggleButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver+Selected].backgroundPainter", new ToggleButtonPainter(12));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver].backgroundPainter", new ToggleButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed+Selected].backgroundPainter", new ToggleButtonPainter(10));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed].backgroundPainter", new ToggleButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Selected].backgroundPainter", new ToggleButtonPainter(8));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled+Selected].iconPainter", new RadioButtonPainter(16));
        // Radio buttons use the same state-to-number mapping as the check boxes, 3 to 16, but with
        // a single Pressed+Selected entry.
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled].iconPainter", new RadioButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Enabled].iconPainter", new RadioButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver+Selected].iconPainter", new RadioButtonPainter(15));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver].iconPainter", new RadioButtonPainter(7));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed+Selected].iconPainter", new RadioButtonPainter(13));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed].iconPainter", new RadioButtonPainter(9));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Selected].iconPainter", new RadioButtonPainter(11));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused].iconPainter", new RadioButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver+Selected].iconPainter", new RadioButtonPainter(14));
        UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver].iconPainter", new RadioButtonPainter(6));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed+Selected].iconPainter", new RadioButtonPainter(12));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed].iconPainter", new RadioButtonPainter(8));
        UIManager.getLookAndFeelDefaults().put("RadioButton[Selected].iconPainter", new RadioButtonPainter(10));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("ProgressBar.tileWidth", 130);
        // tileWidth and cycleTime are autoboxed Integers; cycleTime is the length in milliseconds
        // of one indeterminate animation cycle.
        UIManager.getLookAndFeelDefaults().put("ProgressBar.cycleTime", 1200);

        // Progress bar painters take 1 to 8; the two background painters use a 29 by 19 size with
        // 1.0, 1.0, the foreground painters 27 by 19 with infinity and 2.0, and the two
        // indeterminate ones 50 by 13.
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Finished].foregroundPainter", new ProgressBarPainter(7, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Indeterminate].foregroundPainter", new ProgressBarPainter(8, new Insets(5, 5, 5, 5), new Dimension(50, 13), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].backgroundPainter", new ProgressBarPainter(2, new Insets(5, 5, 5, 5), new Dimension(29, 19), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].foregroundPainter", new ProgressBarPainter(6, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Finished].foregroundPainter", new ProgressBarPainter(4, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Indeterminate].foregroundPainter", new ProgressBarPainter(5, new Insets(5, 5, 5, 5), new Dimension(50, 13), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].backgroundPainter", new ProgressBarPainter(1, new Insets(5, 5, 5, 5), new Dimension(29, 19), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].foregroundPainter", new ProgressBarPainter(3, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0));

        /////////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("ToolBarSeparator[Enabled].backgroundPainter", new ToolBarSeparatorPainter());

        // Toolbars pad 2 pixels left and right. Each docking side gets its own border painter with
        // a 1-pixel inset toward one edge: North and West at the bottom, South and East at the
        // top.
        UIManager.getLookAndFeelDefaults().put("ToolBar.contentMargins", new InsetsUIResource(0, 2, 0, 2));
        UIManager.getLookAndFeelDefaults().put("ToolBar[North].borderPainter", new ToolBarPainter(1, new Insets(0, 0, 1, 0), new Dimension(30, 30), 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ToolBar[South].borderPainter", new ToolBarPainter(2, new Insets(1, 0, 0, 0), new Dimension(30, 30), 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ToolBar[East].borderPainter", new ToolBarPainter(3, new Insets(1, 0, 0, 0), new Dimension(30, 30), 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("ToolBar[West].borderPainter", new ToolBarPainter(4, new Insets(0, 0, 1, 0), new Dimension(30, 30), 1.0, 1.0));
        // The handle icon uses a tall 11 by 38 size and reverses the trailing pair used by the
        // border painters.
        UIManager.getLookAndFeelDefaults().put("ToolBar[Enabled].handleIconPainter", new ToolBarPainter(5, new Insets(5, 5, 5, 5), new Dimension(11, 38), 2.0, Double.POSITIVE_INFINITY));

        // Toolbar buttons pad 4 on every side; only the five listed states get painters from
        // ToolBarButtonPainter, numbered 2 to 6.
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button.contentMargins", new InsetsUIResource(4, 4, 4, 4));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused].backgroundPainter", new ToolBarButtonPainter(2));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[MouseOver].backgroundPainter", new ToolBarButtonPainter(3));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+MouseOver].backgroundPainter", new ToolBarButtonPainter(4));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Pressed].backgroundPainter", new ToolBarButtonPainter(5));
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+Pressed].backgroundPainter", new ToolBarButtonPainter(6));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].backgroundPainter", new SplitPaneDividerPainter(1, new Insets(3, 0, 3, 0), new Dimension(68, 10), false));
        // The two divider backgrounds share insets and size; the two foreground painters pass
        // true, and the vertical one swaps the size to 10 by 38.
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Focused].backgroundPainter", new SplitPaneDividerPainter(2, new Insets(3, 0, 3, 0), new Dimension(68, 10), false));
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].foregroundPainter", new SplitPaneDividerPainter(3, new Insets(0, 24, 0, 24), new Dimension(68, 10), true));
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled+Vertical].foregroundPainter", new SplitPaneDividerPainter(4, new Insets(5, 0, 5, 0), new Dimension(10, 38), true));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Disabled].backgroundPainter", new SliderThumbPainter(1, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0));
        // All seven slider thumb states use a 17 by 17 size and values 1 to 7.
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Enabled].backgroundPainter", new SliderThumbPainter(2, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused].backgroundPainter", new SliderThumbPainter(3, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+MouseOver].backgroundPainter", new SliderThumbPainter(4, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+Pressed].backgroundPainter", new SliderThumbPainter(5, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[MouseOver].backgroundPainter", new SliderThumbPainter(6, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Pressed].backgroundPainter", new SliderThumbPainter(7, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0));
        // The disabled track painter is built with infinity and 2.0 where the enabled one uses 1.0
        // and 1.0.
        UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Disabled].backgroundPainter", new SliderTrackPainter(1, new Insets(6, 5, 6, 5), new Dimension(23, 17), false, Double.POSITIVE_INFINITY, 2.0));
        UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Enabled].backgroundPainter", new SliderTrackPainter(2, new Insets(6, 5, 6, 5), new Dimension(23, 17), false, 1.0, 1.0));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled+Focused].borderPainter", new ScrollPanePainter(2));
        // Scroll pane borders use 2 for focused and 3 for plain enabled.
        UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled].borderPainter", new ScrollPanePainter(3));

        // ///////////////////////////////////////////////////////
        Painter painter = new PainterUIResource<>(
                new MattePainter(new GradientPaint(0, 0, UIManager.getColor("TaskPane.titleBackgroundGradientStart"), 0, 1,
                                UIManager.getColor("TaskPane.titleBackgroundGradientEnd")),
                        true));
        // The painter built above runs a GradientPaint from the TaskPane start colour at y 0 to
        // the end colour at y 1; the true flag asks MattePainter to stretch that paint over the
        // whole area it fills, so the one-pixel gradient spans the full title height. Wrapping it
        // in PainterUIResource marks it as a UI resource value.
        UIManager.getLookAndFeelDefaults().put("JXTitledPanel.titlePainter", painter);
        // The titled panel font goes to the developer layer as a FontUIResource, matching
        // PanelTitleFontNormal in size and style.
        UIManager.put("JXTitledPanel.titleFont", new FontUIResource("SansSerif", Font.BOLD, 14));

        //JMenuBar
        UIManager.getLookAndFeelDefaults().put("MenuBar[Enabled].backgroundPainter", new javax.swing.Painter<javax.swing.JComponent>() {
            @Override
            public void paint(Graphics2D g, javax.swing.JComponent c, int w, int h) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
            }
        });

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", new FillPainter(new Color(70, 70, 70)));
        // Enabled and mouse-over thumbs share the 70 grey, so hovering does not change the thumb
        // colour.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", new FillPainter(new Color(70, 70, 70)));
        // The pressed thumb reads metroBorderEnabled now, at 115 grey; the value is fixed into the
        // painter at construction.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Pressed].backgroundPainter", new FillPainter(UIManager.getColor("metroBorderEnabled")));

        // Enabled and disabled tracks get separate instances of the same painter, so they look the
        // same.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Enabled].backgroundPainter", new ScrollBackgroundPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Disabled].backgroundPainter", new ScrollBackgroundPainter());

        // The thumb height of 15 matches the 15-pixel span of the gradient in
        // ScrollBackgroundPainter.
        UIManager.getLookAndFeelDefaults().put("ScrollBar.thumbHeight", 15);

        // Scroll bar buttons are 20 pixels, large enough to hold the fixed triangle that
        // ScrollBarButtonPainter draws between x 5 and 12.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\".size", 20);
        // All three button states use the same drawing, a white triangle at fixed coordinates over
        // the track background.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Enabled].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[MouseOver].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Pressed].foregroundPainter", new ScrollBarButtonPainter());

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled+Editable].backgroundPainter", new ComboBoxArrowButtonPainter(5, new Insets(8, 1, 8, 8), new Dimension(20, 24)));
        // Arrow button backgrounds for editable combo boxes use 5 to 9 with a 20 by 24 size; the
        // foreground painters use 10 to 14 with a 24 by 19 size and different insets.
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Enabled].backgroundPainter", new ComboBoxArrowButtonPainter(6, new Insets(8, 1, 8, 8), new Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+MouseOver].backgroundPainter", new ComboBoxArrowButtonPainter(7, new Insets(8, 1, 8, 8), new Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Pressed].backgroundPainter", new ComboBoxArrowButtonPainter(8, new Insets(8, 1, 8, 8), new Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Selected].backgroundPainter", new ComboBoxArrowButtonPainter(9, new Insets(8, 1, 8, 8), new Dimension(20, 24)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Enabled].foregroundPainter", new ComboBoxArrowButtonPainter(10, new Insets(6, 9, 6, 10), new Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[MouseOver].foregroundPainter", new ComboBoxArrowButtonPainter(11, new Insets(6, 9, 6, 10), new Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled].foregroundPainter", new ComboBoxArrowButtonPainter(12, new Insets(6, 9, 6, 10), new Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Pressed].foregroundPainter", new ComboBoxArrowButtonPainter(13, new Insets(6, 9, 6, 10), new Dimension(24, 19)));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Selected].foregroundPainter", new ComboBoxArrowButtonPainter(14, new Insets(6, 9, 6, 10), new Dimension(24, 19)));

        // The editable combo box text field uses values 1 to 3 for its three states.
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Disabled].backgroundPainter", new ComboBoxTextFieldPainter(1));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Enabled].backgroundPainter", new ComboBoxTextFieldPainter(2));
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Selected].backgroundPainter", new ComboBoxTextFieldPainter(3));

        // Combo box backgrounds use each value 1 to 14 once; the editable states take 10 to 14.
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
        UIManager.getLookAndFeelDefaults().put("ComboBox[Pressed].backgroundPainter", new ComboBoxPainter(8));

        // ///////////////////////////////////////////////////////
        UIManager.getLookAndFeelDefaults().put("MenuBar[Enabled].backgroundPainter", new MenuBarPainter(1, new Insets(1, 0, 0, 0), new Dimension(18, 22), false, Double.POSITIVE_INFINITY, 2.0));
        // The menu bar border painter uses value 2 with a 1-pixel inset at the bottom.
        UIManager.getLookAndFeelDefaults().put("MenuBar[Enabled].borderPainter", new MenuBarPainter(2, new Insets(0, 0, 1, 0), new Dimension(30, 30), false, Double.POSITIVE_INFINITY, 2.0));

        // Menu bar text copies the disabled grey and textForeground, both of which must already be
        // written; the selected menu background painter uses a 100 by 30 size.
        UIManager.getLookAndFeelDefaults().put("MenuBar:Menu[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuBar:Menu[Enabled].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("MenuBar:Menu[Selected].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("MenuBar:Menu[Selected].backgroundPainter", new MenuBarMenuPainter(3, new Insets(0, 0, 0, 0), new Dimension(100, 30), false, 1.0, 1.0));

        // Menu item text follows the same copies; the mouse-over background painter is 100 by 3
        // and the accelerator margins are zero on every side.
        UIManager.getLookAndFeelDefaults().put("MenuItem[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuItem[Enabled].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("MenuItem[MouseOver].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("MenuItem[MouseOver].backgroundPainter", new MenuItemPainter(3, new Insets(0, 0, 0, 0), new Dimension(100, 3), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("MenuItem:MenuItemAccelerator.contentMargins", new InsetsUIResource(0, 0, 0, 0));
        UIManager.getLookAndFeelDefaults().put("MenuItem:MenuItemAccelerator[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("MenuItem:MenuItemAccelerator[MouseOver].textForeground", UIManager.get("textForeground"));

        // Check box menu items share the menu item text colours; the background painters take 3
        // and 4, and the check icons 5 to 7 with a 9 by 10 size.
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[Enabled].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[MouseOver].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[MouseOver].backgroundPainter", new CheckBoxMenuItemPainter(3, new Insets(0, 0, 0, 0), new Dimension(100, 3), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[MouseOver+Selected].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[MouseOver+Selected].backgroundPainter", new CheckBoxMenuItemPainter(4, new Insets(0, 0, 0, 0), new Dimension(100, 3), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[Disabled+Selected].checkIconPainter", new CheckBoxMenuItemPainter(5, new Insets(5, 5, 5, 5), new Dimension(9, 10), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[Enabled+Selected].checkIconPainter", new CheckBoxMenuItemPainter(6, new Insets(5, 5, 5, 5), new Dimension(9, 10), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem[MouseOver+Selected].checkIconPainter", new CheckBoxMenuItemPainter(7, new Insets(5, 5, 5, 5), new Dimension(9, 10), false, 1.0, 1.0));

        // Menus use 3 for the selected background and 4 to 6 for the arrow icons; the selected
        // arrow uses insets of 1 instead of 5.
        UIManager.getLookAndFeelDefaults().put("Menu[Disabled].textForeground", UIManager.get("metroTextForegroundDisabled"));
        UIManager.getLookAndFeelDefaults().put("Menu[Enabled].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("Menu[Enabled+Selected].textForeground", UIManager.get("textForeground"));
        UIManager.getLookAndFeelDefaults().put("Menu[Enabled+Selected].backgroundPainter", new MenuPainter(3, new Insets(0, 0, 0, 0), new Dimension(100, 30), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Menu[Disabled].arrowIconPainter", new MenuPainter(4, new Insets(5, 5, 5, 5), new Dimension(9, 10), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Menu[Enabled].arrowIconPainter", new MenuPainter(5, new Insets(5, 5, 5, 5), new Dimension(9, 10), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("Menu[Enabled+Selected].arrowIconPainter", new MenuPainter(6, new Insets(1, 1, 1, 1), new Dimension(9, 10), false, 1.0, 1.0));

        // Both popup menu painters use a 220 by 313 size with different insets; the separator
        // passes true and a 3 by 3 size.
        UIManager.getLookAndFeelDefaults().put("PopupMenu[Disabled].backgroundPainter", new PopupMenuPainter(1, new Insets(9, 0, 11, 0), new Dimension(220, 313), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("PopupMenu[Enabled].backgroundPainter", new PopupMenuPainter(2, new Insets(11, 2, 11, 2), new Dimension(220, 313), false, 1.0, 1.0));
        UIManager.getLookAndFeelDefaults().put("PopupMenuSeparator[Enabled].backgroundPainter", new PopupMenuSeparatorPainter(1, new Insets(1, 1, 1, 1), new Dimension(3, 3), true, 1.0, 1.0));

        // The tooltip painter is built with 1-pixel insets and a 10 by 10 size.
        UIManager.getLookAndFeelDefaults().put("ToolTip[Enabled].backgroundPainter", new ToolTipPainter(1, new Insets(1, 1, 1, 1), new Dimension(10, 10), 1.0, 1.0));

        // The disabled tooltip reuses the very painter instance registered for the enabled state,
        // fetched back through UIManager.get. It is stored with UIManager.put, so it sits in the
        // developer layer while its source sits in the look-and-feel table.
        UIManager.put("ToolTip[Disabled].backgroundPainter", UIManager.get("ToolTip[Enabled].backgroundPainter"));

    }

    /**
     * Paints a scroll bar arrow button as the shared track background plus one white triangle; one
     * instance is registered for each of the three button states.
     */
    private static final class ScrollBarButtonPainter extends ScrollBackgroundPainter {

        /**
         * The triangle is built once in the constructor and only read in paint, so every paint
         * fills the same fixed shape.
         */
        private final Polygon p = new Polygon();

        /**
         * The points (5,8), (12,5) and (12,11) give a vertical edge at x 12 from y 5 to 11 and a
         * tip at x 5, so the triangle is 7 wide, 6 tall and points toward smaller x. The
         * coordinates are absolute, not scaled to the button size.
         */
        ScrollBarButtonPainter() {
            super();
            p.addPoint(5, 8);
            p.addPoint(12, 5);
            p.addPoint(12, 11);
        }

        @Override
        public void paint(final Graphics2D g, final JComponent c, final int w, final int h) {
            // The background is painted first so the triangle ends up on top; reversing the two
            // steps would hide the triangle.
            super.paint(g, c, w, h);
            // Antialiasing smooths the slanted edges of the triangle; the hint stays set on the
            // Graphics2D after paint returns.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillPolygon(p);
        }

    }

    /**
     * Left non-final so ScrollBarButtonPainter can extend it. Each paint draws a 1-pixel top line
     * in the nimbusBorder colour and fills everything below it.
     */
    private static class ScrollBackgroundPainter implements javax.swing.Painter<JComponent> {

        /**
         * LinearGradientPaint needs strictly increasing fractions in the 0 to 1 range and one
         * colour per fraction, so these two arrays must keep the same length.
         */
        private static final float[] FRACTIONS = {0f, 0.5f, 1f};
        /**
         * All three stops are the same 38 grey, so the gradient fills a flat colour; giving the
         * middle stop another value would put a band around y 7.5, halfway along the 15-pixel
         * span.
         */
        private static final Color[] DARK_COLORS = {new Color(38, 38, 38), new Color(38, 38, 38), new Color(38, 38, 38)};

        @Override
        public void paint(final Graphics2D g, final JComponent object, final int width, final int height) {
            // nimbusBorder is looked up on every paint, so a change to that key takes effect on
            // the next repaint.
            g.setColor(UIManager.getColor("nimbusBorder"));
            g.drawLine(0, 0, width, 0); //upper border

            // The gradient runs from y 0 to y 15; past y 15 the default no-cycle mode repeats the
            // end colour, so taller areas stay uniform.
            final LinearGradientPaint gradient = new LinearGradientPaint(new Point2D.Double(0.0, 0.0), new Point2D.Double(0.0, 15.0), FRACTIONS, DARK_COLORS);
            g.setPaint(gradient);
            // The fill starts at y 1 so the border line drawn at y 0 stays visible.
            g.fillRect(0, 1, width, height); // track background
        }

    }

    /**
     * Fills an inset rectangle in one fixed colour, used for the scroll bar thumb states.
     */
    private static class FillPainter implements javax.swing.Painter<JComponent> {

        /**
         * The colour is fixed at construction, so a later UIManager change to the key it came from
         * does not reach this painter.
         */
        private final Color color;

        FillPainter(Color c) {
            this.color = c;
        }

        @Override
        public void paint(final Graphics2D g, final JComponent object, final int width, final int height) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);// middle of the scrollbar
            // The rectangle is inset 4 pixels on the left, right and top and 3 at the bottom: for
            // a 15 by 40 thumb it spans x 4 to 10 and y 4 to 36, a 7 by 33 block.
            g.fillRect(4, 4, width - 8, height - 7);
        }

    }
}
