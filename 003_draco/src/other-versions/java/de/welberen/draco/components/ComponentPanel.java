/*
 * Lays out one form field in a GridBagLayout: the name label, then the input component and a unit
 * label in the first row, with an info line and an error line beneath. Label and info text come
 * from the bundle keys name and name + ".Tooltip", or from name itself when there is no bundle.
 * The tooltip text is shown either as the info line or as a hover tooltip, and itemStateChanged
 * switches between the two while infoEnabled is true. Enabling is forwarded to the wrapped
 * component and blocked while forceDisabled is set.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.ForceDisableFeature;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * T must be both a Swing component and an InputComponent; component may be null, in which case
 * only the labels are laid out.
 */
public final class ComponentPanel<T extends JComponent & InputComponent> extends JPanel implements ItemListener, ForceDisableFeature {

    public static final String TOOL_TIP_SUFFIX = ".Tooltip";
    private final JLabel lblName;
    private final T component;
    private final JLabel lblInfo;
    private final JLabel lblError;
    private final JLabel lblUnit;
    private final String tooltiptext;
    /**
     * Starts false, so the text appears as the info line rather than as a tooltip.
     */
    private boolean tooltipEnabled = false;
    private boolean infoEnabled = true;
    private boolean infoVisible = true;
    private boolean forceDisabled = false;

    public ComponentPanel(ResourceBundle bundle, final String name, final T component) {
        this(bundle, name, component, -1, -1);
    }

    public ComponentPanel(final ResourceBundle bundle, final String name, final T component, final int labelWidth, final int componentWidth) {
        super(new GridBagLayout());

        // Assigned before the cut/copy/paste handling below, because disableCutCopyPaste reads it
        // through getComponent().
        this.component = component;

        // Text components get the cut/copy/paste flag set to TRUE; any other non-null component
        // has those actions removed.
        if (this.component instanceof JTextComponent) {
            this.component.putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);
        } else if (null != component) {
            disableCutCopyPaste();
        }

        setName(name);
        setOpaque(false);
        setBorder(null);

        // Sized inside updateUI, so a look-and-feel or font change resizes the label again. With
        // labelWidth -1 the width is the rendered width of the placeholder string, otherwise
        // exactly labelWidth. The height is the text height plus 3 pixels, and minimum, maximum
        // and preferred size are pinned to it.
        lblName = new Label() {

            private static final String PLACEHOLDER = "MMMMMMMMMMMMMMMMMMM";

            @Override
            public void updateUI() {
                super.updateUI();
                // size the label to the placeholder text unless a fixed width was given
                FontMetrics fm = getFontMetrics(getFont());
                Rectangle2D rect = fm.getStringBounds(PLACEHOLDER, getGraphics());
                int height = (int) Math.round(rect.getHeight()) + 3;
                int width = (int) Math.round(rect.getWidth());
                Dimension size = new Dimension(labelWidth == -1 ? width : labelWidth, height);
                setMinimumSize(size);
                setMaximumSize(size);
                setPreferredSize(size);
            }
        };

        lblError = new Label((String) null);
        
        lblError.setForeground(Color.RED);

        // Info font and color are re-read from UIManager on every updateUI, so they follow
        // look-and-feel changes.
        lblInfo =  new Label() {

            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
                setForeground(UIManager.getColor("PanelFontColorInfo"));
            }
        };

        // Grid: name label at (0,0); component at (1,0) with ipadx 140 when componentWidth is -1,
        // else componentWidth; info at (1,1) and error at (1,2), each spanning two columns under
        // the component rather than under the name; unit label at (2,0) taking the spare width.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.VERTICAL);
        add(lblName, gbcb.build());
        if (component != null) {
            gbcb = new GridBagConstraintsBuilder(1, 0)
                    .anchor(GridBagConstraints.NORTH)
                    .fill(GridBagConstraints.BOTH)
                    .ipadx(componentWidth == -1 ? 140 : componentWidth);
            add(component, gbcb.build());
        }

        gbcb = new GridBagConstraintsBuilder(1, 1)
            .gridwidth(2)
            .gridheight(1)
            .weightx(1)
            .anchor(GridBagConstraints.WEST)
            .fill(GridBagConstraints.HORIZONTAL)
                .insets(new Insets(0, 3, 0, 0));
        add(lblInfo, gbcb.build()); 

        gbcb = new GridBagConstraintsBuilder(1, 2)
            .gridwidth(2)
            .gridheight(1)
            .weightx(1)
            .anchor(GridBagConstraints.WEST)
            .fill(GridBagConstraints.HORIZONTAL)
            .insets(new Insets(0, 3, 0, 0));
        add(lblError, gbcb.build()); 
        
        gbcb = new GridBagConstraintsBuilder(2, 0)
            .gridwidth(1)
            .gridheight(1)
            .weightx(1.)
            .anchor(GridBagConstraints.WEST)
            .fill(GridBagConstraints.BOTH)
                .insets(new Insets(0, 3, 0, 0));
        add(lblUnit = new JLabel(), gbcb.build());
        
        // Both keys must exist in the bundle, or getString throws MissingResourceException.
        if (bundle != null) {
            tooltiptext = bundle.getString(name + TOOL_TIP_SUFFIX);
            lblName.setText(bundle.getString(name));
        } else {
            tooltiptext = name;
            lblName.setText(name);
        }
        // The tooltip text doubles as the info line, wrapped in HTML.
        lblInfo.setText("<html>" + tooltiptext + "</html>");
        if (component != null) {
            component.setName(name);
        }

        setErrorText(null); 
    }

    /**
     * Runs only while the flag is absent or TRUE, then sets it to FALSE, so a second call does
     * nothing. It walks the ActionMap and each of its parents, removing cut, copy and paste under
     * both TransferHandler's action names and the text-editor key strings. Requires a non-null
     * component.
     */
    public void disableCutCopyPaste() {
        Object copyPasteEnabled = getComponent().getClientProperty("CutCopyPasteFocusFeature.enabled");
        if (null == copyPasteEnabled || Boolean.TRUE.equals(copyPasteEnabled)) {
            getComponent().putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.FALSE);
            ActionMap am = getComponent().getActionMap();
            while (null != am) {
                am.remove(TransferHandler.getCutAction().getValue(Action.NAME));
                am.remove(TransferHandler.getCopyAction().getValue(Action.NAME));
                am.remove(TransferHandler.getPasteAction().getValue(Action.NAME));
                am.remove(TransferHandler.getCutAction().getValue(Action.NAME));
                am.remove("copy-to-clipboard");
                am.remove("cut-to-clipboard");
                am.remove("paste-from-clipboard");
                am = am.getParent();
            }
        }
    }

    @Override
    public void setBorder(final Border border) {
        // A null border becomes a 10-pixel left empty border; the constructor's setBorder(null)
        // relies on this for the default indent.
        super.setBorder(null == border ? BorderFactory.createEmptyBorder(0, 10, 0, 0) : border);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the wrapped component is enabled or disabled, not this panel. While forceDisabled
        // is set, setEnabled(true) is ignored but setEnabled(false) still passes through.
        if (component != null && !(enabled && forceDisabled)) {
            component.setEnabled(enabled);
        }

    }

    @Override
    public void setForceDisabled(boolean disabled) {
        // Only records the flag; the component's state changes on the next setEnabled call.
        forceDisabled = disabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    public void setInfoEnabled(final boolean infoEnabled) {
        this.infoEnabled = infoEnabled;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public void setToolTipEnabled(final boolean enabled) {
        tooltipEnabled = enabled;
        if (tooltipEnabled) {
            // Name label and component share the tooltip text; disabling clears both with null.
            lblName.setToolTipText(tooltiptext);
            if (component != null) {
                component.setToolTipText(tooltiptext);
            }
        } else {
            lblName.setToolTipText(null);
            if (component != null) {
                component.setToolTipText(null);
            }
        }
    }

    public boolean isToolTipEnabled() {
        return tooltipEnabled;
    }

    public void setInfoVisible(final boolean infoVisible) {
        this.infoVisible = infoVisible;
        lblInfo.setVisible(infoVisible);
        // invalidate lets the grid reclaim the hidden line's height on the next layout.
        invalidate();
        repaint();
    }

    public boolean isInfoVisible() {
        return infoVisible;
    }

    public void setInfoText(final String text) {
        lblInfo.setText("<html>" + text + "</html>");
    }

    public JLabel getLabel() {
        return lblName;
    }

    public T getComponent() {
        return component;
    }

    public void setErrorText(String errorText) {
        lblError.setText(errorText);

    }

    public void setUnitText(String unitText) {
        lblUnit.setText(unitText);
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // Ignored when info is disabled, as in the factory's IP, color chooser and label panels.
        // SELECTED shows the info line and drops the tooltip; any other state hides the line and
        // moves the text into the tooltip.
        if (isInfoEnabled()) {
            if (ItemEvent.SELECTED == e.getStateChange()) {
                setInfoVisible(true);
                setToolTipEnabled(false);
            } else {
                setInfoVisible(false);
                setToolTipEnabled(true);
            }
        }
    }
}
