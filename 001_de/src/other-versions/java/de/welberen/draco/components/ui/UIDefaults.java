/*
 * Switches Swing to the Nimbus look and feel when it is installed, then overrides a large set of
 * its defaults: colours, fonts, insets, tree icons and per-state painters registered under Nimbus
 * keys of the form "Region[State].painterKind". Everything happens in the single static
 * loadDefaults pass; the metro painter classes get a number that picks which state they draw, and
 * three private painters handle scroll bar thumbs, tracks and arrow buttons. Values go either into
 * the current look and feel's own table (getLookAndFeelDefaults) or, through UIManager.put, into
 * the developer defaults that UIManager lookups consult first. Order matters, because some entries
 * read back colours written earlier in the same pass.
 */
package de.welberen.draco.components.ui;

import de.welberen.draco.components.ui.metro.ButtonPainter;
import de.welberen.draco.components.ui.metro.CheckBoxPainter;
import de.welberen.draco.components.ui.metro.ComboBoxArrowButtonPainter;
import de.welberen.draco.components.ui.metro.ComboBoxPainter;
import de.welberen.draco.components.ui.metro.ComboBoxTextFieldPainter;
import de.welberen.draco.components.ui.metro.FormattedTextFieldPainter;
import de.welberen.draco.components.ui.metro.PasswordFieldPainter;
import de.welberen.draco.components.ui.metro.ProgressBarPainter;
import de.welberen.draco.components.ui.metro.RadioButtonPainter;
import de.welberen.draco.components.ui.metro.ScrollPanePainter;
import de.welberen.draco.components.ui.metro.SliderThumbPainter;
import de.welberen.draco.components.ui.metro.SliderTrackPainter;
import de.welberen.draco.components.ui.metro.SpinnerNextButtonPainter;
import de.welberen.draco.components.ui.metro.SpinnerPanelSpinnerFormattedTextFieldPainter;
import de.welberen.draco.components.ui.metro.SpinnerPreviousButtonPainter;
import de.welberen.draco.components.ui.metro.SplitPaneDividerPainter;
import de.welberen.draco.components.ui.metro.TabbedPaneTabAreaPainter;
import de.welberen.draco.components.ui.metro.TabbedPaneTabPainter;
import de.welberen.draco.components.ui.metro.TableHeaderPainter;
import de.welberen.draco.components.ui.metro.TableHeaderRendererPainter;
import de.welberen.draco.components.ui.metro.TextAreaPainter;
import de.welberen.draco.components.ui.metro.TextFieldPainter;
import de.welberen.draco.components.ui.metro.ToggleButtonPainter;
import de.welberen.draco.components.ui.metro.ToolBarButtonPainter;
import de.welberen.draco.components.ui.metro.ToolBarPainter;
import de.welberen.draco.components.ui.metro.ToolBarSeparatorPainter;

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

public final class UIDefaults {

    /**
     * Package-visible logger. Each failure to switch the look and feel is reported here at
     * WARNING, and loadDefaults continues.
     */
    static final Logger LOG = Logger.getLogger(UIDefaults.class.getName());

    /**
     * Only the static loadDefaults entry point is meant to be used, so no instances are created.
     */
    private UIDefaults() {
    }

    /**
     * Runs once as a whole, and should run before components are created so they pick up these
     * values when their UI delegates are installed. If the Nimbus switch fails or Nimbus is not
     * installed, every following put still lands in whatever look and feel is current at that
     * moment. A later change of look and feel replaces the table written through
     * getLookAndFeelDefaults, so those entries would have to be written again by another call.
     */
    public static void loadDefaults() {
        try {
            // Walks the installed look and feels by display name. If none is called "Nimbus", the
            // loop ends with no exception and the current look and feel stays in place.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    // setLookAndFeel replaces the look-and-feel defaults table, so this has to
                    // happen before any of the getLookAndFeelDefaults().put calls below, or they
                    // would be thrown away.
                    UIManager.setLookAndFeel(info.getClassName());
                    // Stops at the first match, so a second entry with the same name is never
                    // tried.
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Logged with a null message so only the exception shows. The method then carries on
            // and installs the remaining values on the current look and feel.
            LOG.log(Level.WARNING, null, ex);
        } catch (InstantiationException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IllegalAccessException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            LOG.log(Level.WARNING, null, ex);
        }


        // -------------------------------------------------
        // Nimbus / Metro colours
        // -------------------------------------------------
        UIManager.getLookAndFeelDefaults().put("metroBorderDisabled", new Color(211, 211, 211));
        // The metro keys are custom names and not Nimbus keys. They are stored only in the
        // look-and-feel table, so they can be read with UIManager.getColor, as the pressed scroll
        // bar thumb painter below does.
        UIManager.getLookAndFeelDefaults().put("metroBackgroundDisabled", new Color(222, 225, 229));

        UIManager.getLookAndFeelDefaults().put("metroBorderEnabled", new Color(198, 198, 198));
        UIManager.getLookAndFeelDefaults().put("metroBorder2Enabled", new Color(185, 185, 185));
        UIManager.getLookAndFeelDefaults().put("metroBackgroundEnabled", Color.white);

        // The accent RGB 239,125,0 is repeated as a literal for several keys: metroFocus,
        // nimbusSelectionBackground, both selected table text backgrounds, nimbusSelection,
        // nimbusFocus and, in hex 0xef,0x7d,0x00 (239,125,0), OnlineModeColor. Changing the accent
        // means changing every one of them.
        UIManager.getLookAndFeelDefaults().put("metroFocus", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("metroSelected", new Color(0, 0, 0));
        UIManager.getLookAndFeelDefaults().put("metroDisabledSelected", new Color(142, 143, 145));
        // Same RGB as metroBackgroundPressedColor below (255,214,168). The two keys are separate
        // entries, so each must be changed on its own.
        UIManager.getLookAndFeelDefaults().put("metroPressed", new Color(255, 214, 168));

        UIManager.getLookAndFeelDefaults().put("metroButtonBorderDisabled", new Color(198, 198, 198));
        UIManager.getLookAndFeelDefaults().put("metroButtonBorderEnabled", new Color(160, 160, 160));

        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundDisabled", new Color(214, 217, 223));
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundEnabled", new Color(244, 247, 253));

        // Darker than metroPressed: 194 against 214 in green and 128 against 168 in blue, with red
        // at 255 for both.
        UIManager.getLookAndFeelDefaults().put("metroButtonBackgroundPressed", new Color(255, 194, 128));
        UIManager.getLookAndFeelDefaults().put("metroBackgroundPressedColor", new Color(255, 214, 168));

        // Written after the switch to Nimbus, straight into its table, so it replaces the value
        // Nimbus set for this base key.
        UIManager.getLookAndFeelDefaults().put("nimbusSelectionBackground", new Color(239, 125, 0));

        // Selected cells get the accent as their text background whether the table is enabled or
        // disabled.
        UIManager.getLookAndFeelDefaults().put("Table[Disabled+Selected].textBackground", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("Table[Enabled+Selected].textBackground", new Color(239, 125, 0));

        UIManager.getLookAndFeelDefaults().put("TableHeader.background", new Color(242, 242, 242));

        // nimbusSelection and nimbusBorder are Nimbus base colour keys. nimbusBorder is also read
        // on every paint by ScrollBackgroundPainter for the top line of the scroll bar track.
        UIManager.getLookAndFeelDefaults().put("nimbusSelection", new Color(239, 125, 0));
        UIManager.getLookAndFeelDefaults().put("nimbusBorder", new Color(219, 219, 219));

        // Tree selected Foreground!
        UIManager.getLookAndFeelDefaults().put("Tree.selectionForeground", Color.WHITE);
        // The two selection foregrounds are written into the look-and-feel table and into the
        // developer defaults returned by UIManager. Whichever table a lookup consults, the result
        // is white.
        UIManager.getLookAndFeelDefaults().put("Table.selectionForeground", Color.WHITE);
        UIManager.getDefaults().put("Tree.selectionForeground", Color.WHITE);
        UIManager.getDefaults().put("Table.selectionForeground", Color.WHITE);
        UIManager.put("Tree.selectionForeground", Color.WHITE);
        UIManager.put("Table.selectionForeground", Color.WHITE);

        // tab area background
        UIManager.put("TabbedPane.opaque", true);
        // The same colour is written again into the look-and-feel table further down. This
        // developer-default copy is what UIManager.get returns first.
        UIManager.put("TabbedPane.background", new ColorUIResource(219, 219, 219));

        // info
        UIManager.put("info", new Color(255, 255, 255));
        // Another copy of the accent 239,125,0, stored this time in the developer defaults and not
        // in the look-and-feel table.
        UIManager.put("nimbusFocus", new Color(239, 125, 0));

        // -------------------------------------------------
        // panel colours
        // -------------------------------------------------
        UIManager.getLookAndFeelDefaults().put("titleBackground", new Color(198, 198, 198));
        UIManager.getLookAndFeelDefaults().put("buttonPanelBackground", new Color(235, 235, 235));
        // ColorUIResource marks the value as look-and-feel supplied, so Swing's UI delegates may
        // replace it on a component when the look and feel changes. A plain Color installed on a
        // component is kept.
        UIManager.getLookAndFeelDefaults().put("background", new ColorUIResource(240, 240, 240));
        UIManager.put("cardpanelBackground", new ColorUIResource(210, 210, 210));
        UIManager.put("titledSeparator", new ColorUIResource(167, 172, 180));
        UIManager.put("Table.gridColor", new ColorUIResource(220, 220, 220));

        UIManager.put("TaskPane.panelBackground", new ColorUIResource(235, 235, 235));
        // Start and end of the titled panel gradient. Both are read back through
        // UIManager.getColor when the JXTitledPanel painter is built, so they must be written
        // before that point. GradientPaint throws NullPointerException for a null colour.
        UIManager.put("TaskPane.titleBackgroundGradientStart", new ColorUIResource(244, 245, 247));
        UIManager.put("TaskPane.titleBackgroundGradientEnd", new ColorUIResource(215, 218, 224));

        // -------------------------------------------------
        // Fonts
        // -------------------------------------------------
        UIManager.getLookAndFeelDefaults().put("PanelTitleFontNormal", new Font("SansSerif", Font.BOLD, 14));
        UIManager.getLookAndFeelDefaults().put("PanelFontNormal", new Font("SansSerif", Font.BOLD, 12));
        UIManager.getLookAndFeelDefaults().put("PanelFontInfo", new Font("SansSerif", Font.PLAIN, 11));
        // "controlFont" is one of Nimbus's base font keys. Here it is set to an 11 point plain
        // SansSerif.
        UIManager.getLookAndFeelDefaults().put("controlFont", new Font("SansSerif", Font.PLAIN, 11));
        UIManager.put("PanelFontColorInfo", new ColorUIResource(110, 110, 110));

        UIManager.getLookAndFeelDefaults().put("TableFontNormal", new FontUIResource("SansSerif", Font.PLAIN, 14));
        UIManager.getLookAndFeelDefaults().put("TableFontSmall", new FontUIResource("SansSerif", Font.PLAIN, 12));

        // -------------------------------------------------
        // matrix, access and state colours
        // -------------------------------------------------
        UIManager.put("MatrixFullAccessColor", new Color(0, 128, 0).brighter());
        UIManager.put("MatrixVideoAccessColor", new Color(255, 170, 0));
        UIManager.put("MatrixFixedPortColor", new Color(121, 0, 0));
        UIManager.put("MatrixErrorColor", new Color(196, 17, 26));
        UIManager.put("FullAccessColor", new Color(0, 128, 0));
        UIManager.put("VideoAccessColor", new Color(255, 128, 0));
        UIManager.put("NoAccessColor", new Color(255, 0, 0));
        UIManager.put("GridLineColor", new Color(21, 66, 247));


        // ImageUtilities.loadImageIcon returns null for a resource it cannot load, and UIDefaults.put
        // with null removes the key. A missing image therefore leaves no icon under these Tree
        // keys rather than the look and feel's own icon.
        UIManager.getLookAndFeelDefaults().put("Tree.collapsedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_tree_collapsed.png", false)); // NOI18N
        UIManager.getLookAndFeelDefaults().put("Tree.expandedIcon", ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_tree_expanded.png", false)); // NOI18N

        // Five background colours keyed by state name, stored in the developer defaults and read
        // through UIManager by whatever component needs them.
        UIManager.put("State.Ok", new Color(196, 255, 196));
        UIManager.put("State.Unknown", new Color(153, 217, 234));
        UIManager.put("State.Warning", new Color(250, 250, 147));
        UIManager.put("State.Error", new Color(255, 170, 85));
        UIManager.put("State.Critical", new Color(248, 158, 158));

        // 0xef, 0x7d, 0x00 is 239, 125, 0, the same accent as metroFocus and the selection keys.
        UIManager.put("OnlineModeColor", new Color(0xef, 0x7d, 0x00));

        UIManager.put("MatrixOnlineColor", new Color(0xc7, 0xec, 0x55));
        UIManager.put("MatrixOfflineColor", new Color(0xeb, 0x14, 0x1f));

        UIManager.put("Nimbus.keepAlternateRowColor", Boolean.TRUE);

        // ToolTips
        UIManager.put("ToolTip[Disabled].backgroundPainter", UIManager.get("ToolTip[Enabled].backgroundPainter"));


        //
        // UIDefault values
        //

        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+MouseOver].backgroundPainter", new ButtonPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+Pressed].backgroundPainter", new ButtonPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Default+Focused].backgroundPainter", new ButtonPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Default+MouseOver].backgroundPainter", new ButtonPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Default+Pressed].backgroundPainter", new ButtonPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Default].backgroundPainter", new ButtonPainter(1)); //NOI18N
        // The thirteen button states use the thirteen numbers 1 to 13, each exactly once.
        UIManager.getLookAndFeelDefaults().put("Button[Disabled].backgroundPainter", new ButtonPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Enabled].backgroundPainter", new ButtonPainter(8)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Focused+MouseOver].backgroundPainter", new ButtonPainter(11));//NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Focused+Pressed].backgroundPainter", new ButtonPainter(13)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Focused].backgroundPainter", new ButtonPainter(9));//NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[MouseOver].backgroundPainter", new ButtonPainter(10)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Button[Pressed].backgroundPainter", new ButtonPainter(12)); //NOI18N

        // TabbedPane
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Disabled].backgroundPainter", new TabbedPaneTabAreaPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+MouseOver].backgroundPainter", new TabbedPaneTabAreaPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled+Pressed].backgroundPainter", new TabbedPaneTabAreaPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea[Enabled].backgroundPainter", new TabbedPaneTabAreaPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled+Selected].backgroundPainter", new TabbedPaneTabPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Disabled].backgroundPainter", new TabbedPaneTabPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled+MouseOver].backgroundPainter", new TabbedPaneTabPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled+Pressed].backgroundPainter", new TabbedPaneTabPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Enabled].backgroundPainter", new TabbedPaneTabPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+MouseOver+Selected].backgroundPainter", new TabbedPaneTabPainter(10)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+Pressed+Selected].backgroundPainter", new TabbedPaneTabPainter(11)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Focused+Selected].backgroundPainter", new TabbedPaneTabPainter(9)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[MouseOver+Selected].backgroundPainter", new TabbedPaneTabPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Pressed+Selected].backgroundPainter", new TabbedPaneTabPainter(8)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab[Selected].backgroundPainter", new TabbedPaneTabPainter(6)); //NOI18N
        // Same colour as the developer-default entry earlier, this time in the look-and-feel
        // table. Lookups through UIManager find the developer default first.
        UIManager.getLookAndFeelDefaults().put("TabbedPane.background", new ColorUIResource(219, 219, 219)); //NOI18N


        // InsetsUIResource takes top, left, bottom, right. The tab area gets 4 pixels below and 10
        // on the right, and each tab gets 4 above, 5 below and 8 on either side.
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTabArea.contentMargins", new InsetsUIResource(0, 0, 4, 10)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TabbedPane:TabbedPaneTab.contentMargins", new InsetsUIResource(4, 8, 5, 8)); //NOI18N


        // Background painters use 1 to 3 and border painters 4 to 6. Focused borders are 5 and
        // enabled borders 6. FormattedTextField and PasswordField below repeat this numbering key
        // for key.
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].backgroundPainter", new TextFieldPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextField[Enabled].backgroundPainter", new TextFieldPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextField[Selected].backgroundPainter", new TextFieldPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextField[Disabled].borderPainter", new TextFieldPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextField[Enabled].borderPainter", new TextFieldPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextField[Focused].borderPainter", new TextFieldPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].backgroundPainter", new FormattedTextFieldPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].backgroundPainter", new FormattedTextFieldPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Selected].backgroundPainter", new FormattedTextFieldPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Disabled].borderPainter", new FormattedTextFieldPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Enabled].borderPainter", new FormattedTextFieldPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("FormattedTextField[Focused].borderPainter", new FormattedTextFieldPainter(5)); //NOI18N
        // TextArea painters take two extra double arguments. Every background entry passes 1.0 and
        // 1.0, while the three border entries pass positive infinity for both.
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled].backgroundPainter", new TextAreaPainter(1, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled].backgroundPainter", new TextAreaPainter(2, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].backgroundPainter", new TextAreaPainter(3, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].backgroundPainter", new TextAreaPainter(4, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextArea[Selected].backgroundPainter", new TextAreaPainter(5, 1.0, 1.0)); //NOI18N
        // Border painters are registered only for the NotInScrollPane states, so no border painter
        // is set here for a text area inside a scroll pane.
        UIManager.getLookAndFeelDefaults().put("TextArea[Disabled+NotInScrollPane].borderPainter", new TextAreaPainter(6, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextArea[Enabled+NotInScrollPane].borderPainter", new TextAreaPainter(8, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TextArea[Focused+NotInScrollPane].borderPainter", new TextAreaPainter(7, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)); //NOI18N

        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].backgroundPainter", new PasswordFieldPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].backgroundPainter", new PasswordFieldPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("PasswordField[Selected].backgroundPainter", new PasswordFieldPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("PasswordField[Disabled].borderPainter", new PasswordFieldPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("PasswordField[Enabled].borderPainter", new PasswordFieldPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("PasswordField[Focused].borderPainter", new PasswordFieldPainter(5)); //NOI18N


        // Check box icons use 3 to 16 for the fourteen keys. "Selected+Pressed" and
        // "Pressed+Selected" both map to 12, so a change to one should be matched in the other.
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled+Selected].iconPainter", new CheckBoxPainter(16)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled].iconPainter", new CheckBoxPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Enabled].iconPainter", new CheckBoxPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver+Selected].iconPainter", new CheckBoxPainter(15)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver].iconPainter", new CheckBoxPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed+Selected].iconPainter", new CheckBoxPainter(13)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed].iconPainter", new CheckBoxPainter(9)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Selected+Pressed].iconPainter", new CheckBoxPainter(12)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Selected].iconPainter", new CheckBoxPainter(11)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Focused].iconPainter", new CheckBoxPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver+Selected].iconPainter", new CheckBoxPainter(14)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver].iconPainter", new CheckBoxPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed+Selected].iconPainter", new CheckBoxPainter(12)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed].iconPainter", new CheckBoxPainter(8)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("CheckBox[Selected].iconPainter", new CheckBoxPainter(10)); //NOI18N

        // The spinner's text field gets five background painters, numbered 1 to 5, including a
        // Focused+Selected state.
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Selected].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].backgroundPainter", new SpinnerPanelSpinnerFormattedTextFieldPainter(5)); //NOI18N
        // For each state the foreground number is the background number plus 7: Disabled 1 and 8,
        // Enabled 2 and 9, Focused 3 and 10, Focused+MouseOver 4 and 11, MouseOver 6 and 13,
        // Pressed 7 and 14. Focused+Pressed has only a background painter (5). The previous button
        // uses the same numbers.
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].backgroundPainter", new SpinnerNextButtonPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Disabled].foregroundPainter", new SpinnerNextButtonPainter(8)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].backgroundPainter", new SpinnerNextButtonPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Enabled].foregroundPainter", new SpinnerNextButtonPainter(9)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].backgroundPainter", new SpinnerNextButtonPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].foregroundPainter", new SpinnerNextButtonPainter(11)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused+Pressed].backgroundPainter", new SpinnerNextButtonPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].backgroundPainter", new SpinnerNextButtonPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Focused].foregroundPainter", new SpinnerNextButtonPainter(10)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].backgroundPainter", new SpinnerNextButtonPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[MouseOver].foregroundPainter", new SpinnerNextButtonPainter(13)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].backgroundPainter", new SpinnerNextButtonPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.nextButton\"[Pressed].foregroundPainter", new SpinnerNextButtonPainter(14)); //NOI18N
        // The previous button gets the same state numbers as the next button, so the two are drawn
        // by separate classes with matching state tables.
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].backgroundPainter", new SpinnerPreviousButtonPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Disabled].foregroundPainter", new SpinnerPreviousButtonPainter(8)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].backgroundPainter", new SpinnerPreviousButtonPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Enabled].foregroundPainter", new SpinnerPreviousButtonPainter(9)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].backgroundPainter", new SpinnerPreviousButtonPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].foregroundPainter", new SpinnerPreviousButtonPainter(11)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused+Pressed].backgroundPainter", new SpinnerPreviousButtonPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].backgroundPainter", new SpinnerPreviousButtonPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Focused].foregroundPainter", new SpinnerPreviousButtonPainter(10)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].backgroundPainter", new SpinnerPreviousButtonPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[MouseOver].foregroundPainter", new SpinnerPreviousButtonPainter(13)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].backgroundPainter", new SpinnerPreviousButtonPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Spinner:\"Spinner.previousButton\"[Pressed].foregroundPainter", new SpinnerPreviousButtonPainter(14)); //NOI18N


        // The two sort icon painters share a 7 by 7 size. Only the ascending one has a 2 pixel
        // right inset.
        UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].ascendingSortIconPainter", new TableHeaderPainter(1, new Insets(0, 0, 0, 2), new Dimension(7, 7))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader[Enabled].descendingSortIconPainter", new TableHeaderPainter(2, new Insets(0, 0, 0, 0), new Dimension(7, 7))); //NOI18N
        // The header renderer has eight states numbered 1 to 8. The three Sorted variants use 6, 7
        // and 8.
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled+Sorted].backgroundPainter", new TableHeaderRendererPainter(8)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Disabled].backgroundPainter", new TableHeaderRendererPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused+Sorted].backgroundPainter", new TableHeaderRendererPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused].backgroundPainter", new TableHeaderRendererPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled].backgroundPainter", new TableHeaderRendererPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Enabled+Sorted].backgroundPainter", new TableHeaderRendererPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[MouseOver].backgroundPainter", new TableHeaderRendererPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("TableHeader:\"TableHeader.renderer\"[Pressed].backgroundPainter", new TableHeaderRendererPainter(5)); //NOI18N


        // Toggle buttons use 1 to 14, each once. Disabled+Selected is 14 and plain Selected is 8.
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled+Selected].backgroundPainter", new ToggleButtonPainter(14)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Disabled].backgroundPainter", new ToggleButtonPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Enabled].backgroundPainter", new ToggleButtonPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver+Selected].backgroundPainter", new ToggleButtonPainter(13)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+MouseOver].backgroundPainter", new ToggleButtonPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed+Selected].backgroundPainter", new ToggleButtonPainter(11)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Pressed].backgroundPainter", new ToggleButtonPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused+Selected].backgroundPainter", new ToggleButtonPainter(9)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Focused].backgroundPainter", new ToggleButtonPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver+Selected].backgroundPainter", new ToggleButtonPainter(12)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[MouseOver].backgroundPainter", new ToggleButtonPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed+Selected].backgroundPainter", new ToggleButtonPainter(10)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Pressed].backgroundPainter", new ToggleButtonPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToggleButton[Selected].backgroundPainter", new ToggleButtonPainter(8)); //NOI18N

        // Radio button icons copy the check box numbering state for state, from Disabled 3 up to
        // Disabled+Selected 16, without the duplicated Selected+Pressed key.
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled+Selected].iconPainter", new RadioButtonPainter(16)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled].iconPainter", new RadioButtonPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Enabled].iconPainter", new RadioButtonPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver+Selected].iconPainter", new RadioButtonPainter(15)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver].iconPainter", new RadioButtonPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed+Selected].iconPainter", new RadioButtonPainter(13)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed].iconPainter", new RadioButtonPainter(9)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Selected].iconPainter", new RadioButtonPainter(11)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Focused].iconPainter", new RadioButtonPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver+Selected].iconPainter", new RadioButtonPainter(14)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver].iconPainter", new RadioButtonPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed+Selected].iconPainter", new RadioButtonPainter(12)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed].iconPainter", new RadioButtonPainter(8)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("RadioButton[Selected].iconPainter", new RadioButtonPainter(10)); //NOI18N

        // Stored as an Integer through autoboxing.
        UIManager.getLookAndFeelDefaults().put("ProgressBar.tileWidth", 20); //NOI18N
        // All progress bar painters use 5 pixel insets on every side. The two background painters
        // are 29 by 19 with 1.0 and 1.0. The determinate and finished foregrounds are 27 by 19 and
        // the indeterminate ones 30 by 13, all with positive infinity and 2.0. Enabled states use
        // 1, 3, 4 and 5, and the matching disabled states use 2, 6, 7 and 8.
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Finished].foregroundPainter", new ProgressBarPainter(7, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled+Indeterminate].foregroundPainter", new ProgressBarPainter(8, new Insets(5, 5, 5, 5), new Dimension(30, 13), false, Double.POSITIVE_INFINITY, 2.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].backgroundPainter", new ProgressBarPainter(2, new Insets(5, 5, 5, 5), new Dimension(29, 19), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Disabled].foregroundPainter", new ProgressBarPainter(6, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Finished].foregroundPainter", new ProgressBarPainter(4, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled+Indeterminate].foregroundPainter", new ProgressBarPainter(5, new Insets(5, 5, 5, 5), new Dimension(30, 13), false, Double.POSITIVE_INFINITY, 2.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].backgroundPainter", new ProgressBarPainter(1, new Insets(5, 5, 5, 5), new Dimension(29, 19), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ProgressBar[Enabled].foregroundPainter", new ProgressBarPainter(3, new Insets(5, 5, 5, 5), new Dimension(27, 19), false, Double.POSITIVE_INFINITY, 2.0)); //NOI18N


        // move the alternate row colour over to the striping background key
        Object alternateRowColor = UIManager.getLookAndFeelDefaults().remove("Table.alternateRowColor");
        UIManager.getLookAndFeelDefaults().put("Table.stripingBackground", alternateRowColor);


        // The separator painter is the only metro painter here built without arguments.
        UIManager.getLookAndFeelDefaults().put("ToolBarSeparator[Enabled].backgroundPainter", new ToolBarSeparatorPainter()); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar.contentMargins", new InsetsUIResource(0, 2, 0, 2)); //NOI18N
        // The borders for North and West inset one pixel at the bottom, and those for South and
        // East one pixel at the top. All four are 30 by 30 with factors 1.0 and 1.0. The handle
        // icon is 11 by 38 and passes 2.0 and positive infinity.
        UIManager.getLookAndFeelDefaults().put("ToolBar[North].borderPainter", new ToolBarPainter(1, new Insets(0, 0, 1, 0), new Dimension(30, 30), 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar[South].borderPainter", new ToolBarPainter(2, new Insets(1, 0, 0, 0), new Dimension(30, 30), 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar[East].borderPainter", new ToolBarPainter(3, new Insets(1, 0, 0, 0), new Dimension(30, 30), 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar[West].borderPainter", new ToolBarPainter(4, new Insets(0, 0, 1, 0), new Dimension(30, 30), 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar[Enabled].handleIconPainter", new ToolBarPainter(5, new Insets(5, 5, 5, 5), new Dimension(11, 38), 2.0, Double.POSITIVE_INFINITY)); //NOI18N
        // Toolbar buttons get 4 pixels of content margin on each side. Their painters are numbered
        // 2 to 6, and no Enabled painter is registered here.
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button.contentMargins", new InsetsUIResource(4, 4, 4, 4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused].backgroundPainter", new ToolBarButtonPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[MouseOver].backgroundPainter", new ToolBarButtonPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+MouseOver].backgroundPainter", new ToolBarButtonPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Pressed].backgroundPainter", new ToolBarButtonPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ToolBar:Button[Focused+Pressed].backgroundPainter", new ToolBarButtonPainter(6)); //NOI18N


        // Both background painters are 68 by 10 with 3 pixel top and bottom insets and false. The
        // horizontal foreground painter keeps 68 by 10 but insets 24 pixels left and right. The
        // vertical one is 10 by 38 with 5 pixels above and below. Both foregrounds pass true.
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].backgroundPainter", new SplitPaneDividerPainter(1, new Insets(3, 0, 3, 0), new Dimension(68, 10), false)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Focused].backgroundPainter", new SplitPaneDividerPainter(2, new Insets(3, 0, 3, 0), new Dimension(68, 10), false)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled].foregroundPainter", new SplitPaneDividerPainter(3, new Insets(0, 24, 0, 24), new Dimension(68, 10), true)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("SplitPane:SplitPaneDivider[Enabled+Vertical].foregroundPainter", new SplitPaneDividerPainter(4, new Insets(5, 0, 5, 0), new Dimension(10, 38), true)); //NOI18N


        // Thumb painters 1 to 7 share 5 pixel insets, a 17 by 17 size and 1.0 and 1.0. The
        // disabled track passes positive infinity and 2.0, while the enabled track passes 1.0 and
        // 1.0.
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Disabled].backgroundPainter", new SliderThumbPainter(1, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Enabled].backgroundPainter", new SliderThumbPainter(2, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused].backgroundPainter", new SliderThumbPainter(3, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+MouseOver].backgroundPainter", new SliderThumbPainter(4, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Focused+Pressed].backgroundPainter", new SliderThumbPainter(5, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[MouseOver].backgroundPainter", new SliderThumbPainter(6, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderThumb[Pressed].backgroundPainter", new SliderThumbPainter(7, new Insets(5, 5, 5, 5), new Dimension(17, 17), false, 1.0, 1.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Disabled].backgroundPainter", new SliderTrackPainter(1, new Insets(6, 5, 6, 5), new Dimension(23, 17), false, Double.POSITIVE_INFINITY, 2.0)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("Slider:SliderTrack[Enabled].backgroundPainter", new SliderTrackPainter(2, new Insets(6, 5, 6, 5), new Dimension(23, 17), false, 1.0, 1.0)); //NOI18N

        // Only two scroll pane border painters are registered, numbered 2 and 3.
        UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled+Focused].borderPainter", new ScrollPanePainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ScrollPane[Enabled].borderPainter", new ScrollPanePainter(3)); //NOI18N


        // The gradient runs only from y 0 to y 1, and MattePainter's second argument asks it to
        // stretch the paint over the painted area, so the start-to-end blend spans the whole
        // title. PainterUIResource marks the painter as look-and-feel supplied.
        Painter painter = new PainterUIResource<>(new MattePainter(new GradientPaint(0, 0, UIManager.getColor("TaskPane.titleBackgroundGradientStart"), 0, 1, UIManager.getColor("TaskPane.titleBackgroundGradientEnd")), true));
        UIManager.getLookAndFeelDefaults().put("JXTitledPanel.titlePainter", painter);
        // Title font goes to the developer defaults, which take precedence over a look-and-feel
        // entry with the same key.
        UIManager.put("JXTitledPanel.titleFont", new FontUIResource("SansSerif", Font.BOLD, 14));


        // Anonymous Nimbus painter for the menu bar. It fills the whole w by h area with white in
        // every call and ignores the component. The antialiasing hint it sets stays on the
        // Graphics2D it is given.
        UIManager.getLookAndFeelDefaults().put("MenuBar[Enabled].backgroundPainter", new javax.swing.Painter<JComponent>() {
            @Override
            public void paint(Graphics2D g, JComponent c, int w, int h) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
            }
        });

        // Enabled and MouseOver thumbs share RGB 212,214,219, so hovering does not change the
        // thumb. Pressed reads metroBorderEnabled, written earlier as 198,198,198. That value is
        // read once here and kept by the painter.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", new FillPainter(new Color(212, 214, 219)));
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", new FillPainter(new Color(212, 214, 219)));
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Pressed].backgroundPainter", new FillPainter(UIManager.getColor("metroBorderEnabled")));
        // One painter class serves both track states, so a disabled track looks the same as an
        // enabled one.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Enabled].backgroundPainter", new ScrollBackgroundPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Disabled].backgroundPainter", new ScrollBackgroundPainter());

        // Thumb height is 15. The track gradient in ScrollBackgroundPainter also runs over 15
        // pixels.
        UIManager.getLookAndFeelDefaults().put("ScrollBar.thumbHeight", 15);
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\".size", 20);
        // The same button painter serves all three states, so the arrow buttons do not react to
        // hover or press.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Enabled].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[MouseOver].foregroundPainter", new ScrollBarButtonPainter());
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\"[Pressed].foregroundPainter", new ScrollBarButtonPainter());


        // ComboBoxes
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled+Editable].backgroundPainter", new ComboBoxArrowButtonPainter(5, new Insets(8, 1, 8, 8), new Dimension(20, 24))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Enabled].backgroundPainter", new ComboBoxArrowButtonPainter(6, new Insets(8, 1, 8, 8), new Dimension(20, 24))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+MouseOver].backgroundPainter", new ComboBoxArrowButtonPainter(7, new Insets(8, 1, 8, 8), new Dimension(20, 24))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Pressed].backgroundPainter", new ComboBoxArrowButtonPainter(8, new Insets(8, 1, 8, 8), new Dimension(20, 24))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Editable+Selected].backgroundPainter", new ComboBoxArrowButtonPainter(9, new Insets(8, 1, 8, 8), new Dimension(20, 24))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Enabled].foregroundPainter", new ComboBoxArrowButtonPainter(10, new Insets(6, 9, 6, 10), new Dimension(24, 19))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[MouseOver].foregroundPainter", new ComboBoxArrowButtonPainter(11, new Insets(6, 9, 6, 10), new Dimension(24, 19))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled].foregroundPainter", new ComboBoxArrowButtonPainter(12, new Insets(6, 9, 6, 10), new Dimension(24, 19))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Pressed].foregroundPainter", new ComboBoxArrowButtonPainter(13, new Insets(6, 9, 6, 10), new Dimension(24, 19))); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Selected].foregroundPainter", new ComboBoxArrowButtonPainter(14, new Insets(6, 9, 6, 10), new Dimension(24, 19))); //NOI18N

        // The editable combo box's text field gets three background painters, 1 to 3. The combo
        // box itself uses 1 to 14: non-editable states take 1 to 9 and editable ones 10 to 14.
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Disabled].backgroundPainter", new ComboBoxTextFieldPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Enabled].backgroundPainter", new ComboBoxTextFieldPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.textField\"[Selected].backgroundPainter", new ComboBoxTextFieldPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled+Editable].backgroundPainter", new ComboBoxPainter(10)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled+Pressed].backgroundPainter", new ComboBoxPainter(2)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled].backgroundPainter", new ComboBoxPainter(1)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Enabled].backgroundPainter", new ComboBoxPainter(11)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Focused].backgroundPainter", new ComboBoxPainter(12)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+MouseOver].backgroundPainter", new ComboBoxPainter(13)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Editable+Pressed].backgroundPainter", new ComboBoxPainter(14)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Enabled+Selected].backgroundPainter", new ComboBoxPainter(9)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Enabled].backgroundPainter", new ComboBoxPainter(3)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+MouseOver].backgroundPainter", new ComboBoxPainter(5)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+Pressed].backgroundPainter", new ComboBoxPainter(7)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Focused].backgroundPainter", new ComboBoxPainter(4)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[MouseOver].backgroundPainter", new ComboBoxPainter(6)); //NOI18N
        UIManager.getLookAndFeelDefaults().put("ComboBox[Pressed].backgroundPainter", new ComboBoxPainter(8)); //NOI18N
    }

    /**
     * Fills a solid rectangle in one fixed colour for the scroll bar thumb states. A separate
     * instance is made per key, so two thumb states can differ in colour.
     */
    private static class FillPainter implements javax.swing.Painter<JComponent> {

        /**
         * Set once in the constructor and never changed, so each instance always paints the colour
         * it was built with.
         */
        private final Color color;

        public FillPainter(Color c) {
            this.color = c;
        }

        @Override
        public void paint(Graphics2D g, JComponent object, int width, int height) {
            // The hint is set on the Graphics2D passed in and is not restored afterwards.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(this.color);
            // Leaves a 4 pixel gap on left, top and right and 3 at the bottom. For a 15 by 20
            // thumb the fill is 7 by 13, covering x 4 to 10 and y 4 to 16.
            g.fillRect(4, 4, width - 8, height - 7);
        }
    }

    /**
     * Paints the scroll bar track: a one pixel line at the top in the Nimbus border colour, then a
     * vertical grey gradient below it. Not final, because the arrow button painter reuses this
     * drawing as its background.
     */
    private static class ScrollBackgroundPainter implements javax.swing.Painter<JComponent> {
        /**
         * FRACTIONS and DARK_COLORS must be the same length and the fractions must rise, or
         * LinearGradientPaint throws IllegalArgumentException. With these values the colour is 243
         * at 0 and 1.0 and 252 at 0.5.
         */
        private static final float[] FRACTIONS = {0.0f, 0.5f, 1.0f};
        private static final Color[] DARK_COLORS = {new Color(243, 243, 243), new Color(252, 252, 252), new Color(243, 243, 243)};

        @Override
        public void paint(Graphics2D g, JComponent object, int width, int height) {

            //top border
            g.setColor(UIManager.getColor("nimbusBorder"));
            g.drawLine(0, 0, width, 0);

            //fill the bar
            LinearGradientPaint gradient = new LinearGradientPaint(new Point2D.Double(0, 0), new Point2D.Double(0, 15), FRACTIONS, DARK_COLORS);
            g.setPaint(gradient);
            // Starts at y 1 so the border line drawn at y 0 is not painted over.
            g.fillRect(0, 1, width, height);
        }
    }

    /**
     * Paints a scroll bar arrow button as a track background with a dark grey triangle on top.
     * Being final, it cannot be extended further.
     */
    private static final class ScrollBarButtonPainter extends ScrollBackgroundPainter {

        /**
         * Built once per instance in the constructor, so paint does not create a polygon on each
         * call.
         */
        private final Polygon p = new Polygon();

        public ScrollBarButtonPainter() {
            super();
            // arrow triangle
            p.addPoint( 5,  8);
            p.addPoint(12,  5);
            p.addPoint(12, 11);
        }

        @Override
        public void paint(Graphics2D g, JComponent c, int w, int h) {

            // The track background is painted over the w by h area. It is painted before the arrow
            // so that the arrow ends up on top.
            super.paint(g, c, w, h);

            // The hint affects the triangle's sloped edges and is set after the background so the
            // hint state seen by the superclass paint is unchanged for that call.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.DARK_GRAY);

            // Drawn at the polygon's fixed coordinates in the button's own coordinate space. Every
            // registered state paints it the same way.
            g.fillPolygon(p);
        }
    }

}
