/*
 * Wraps one input component in a grid with a name label on its left, a unit label on its right,
 * and an info line and a red error line beneath it. Label and tooltip text come from a resource
 * bundle keyed by the identifier and by the identifier plus .Tooltip, or from the identifier
 * itself when there is no bundle. The stored tooltip text feeds both the info line and, when
 * enabled, the tooltips; itemStateChanged switches between them, so only one shows while info is
 * enabled. A force-disabled flag stops later enable calls, and non-text components lose their
 * clipboard actions.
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
 * The component may be null, in which case only the labels are laid out and component calls are
 * skipped.
 */
public final class ComponentPanel<T extends JComponent & InputComponent> extends JPanel implements ItemListener, ForceDisableFeature {
    
    public static final String TOOL_TIP_SUFFIX = ".Tooltip";
    private final JLabel lblName;
    private final T component;
    private final JLabel lblInfo;
    private final JLabel lblError;
    private final JLabel lblUnit;
    /**
     * Shared by the info label and the tooltips; a change through setToolTipText reaches the
     * tooltips only at the next setToolTipEnabled call.
     */
    private String tooltiptext;
    private boolean tooltipEnabled = false;
    /**
     * When false, itemStateChanged leaves the info label and tooltips untouched.
     */
    private boolean infoEnabled = true;
    private boolean infoVisible = true;
    private boolean forceDisabled = false;

    public ComponentPanel(ResourceBundle bundle, String identifier, T component) {
        this(bundle, identifier, component, -1, -1);
    }
    
    /**
     * labelWidth -1 sizes the name label from its placeholder. componentWidth -1 gives the
     * component 140 pixels of grid padding; any other value is used as the padding itself.
     */
    public ComponentPanel(ResourceBundle bundle, String identifier, T component, int labelWidth, int componentWidth) {
        super(new GridBagLayout());
        this.component = component;
        // The field must be assigned first, because disableCutCopyPaste reads it through
        // getComponent.
        if (this.component instanceof JTextComponent) {
            this.component.putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);
        } else if (component != null) {
            disableCutCopyPaste();
        }
        
        setName(identifier);
        setOpaque(false);
        // Goes through the override below, so the panel starts with a 10-pixel empty left border.
        setBorder(null);

        // Sized again on every updateUI, so a new look and feel or font resizes it. The height is
        // the placeholder's text height plus 3, and the width is the placeholder width unless a
        // fixed labelWidth was given.
        lblName = new Label() {
            private static final String PLACEHOLDER = "MMMMMMMMMMMMMMMMMMM";

            @Override
            public void updateUI() {
                super.updateUI();
                final FontMetrics fm = getFontMetrics(getFont());
                final Rectangle2D rect = fm.getStringBounds(PLACEHOLDER, getGraphics());
                final int height = (int) Math.round(rect.getHeight()) + 3;
                final int width = (int) Math.round(rect.getWidth());
                final Dimension size = new Dimension(labelWidth == -1 ? width : labelWidth, height);
                setMinimumSize(size);
                setMaximumSize(size);
                setPreferredSize(size);
            }
        };
        lblName.putClientProperty("ComponentUtility.Ignore", true);
        
        // The cast selects Label's String constructor, so the error label starts with no text.
        lblError = new Label(String.class.cast(null));
        lblError.setForeground(Color.RED);

        lblInfo = new Label() {
            @Override
            public void updateUI() {
                super.updateUI();
                // Reapplied after each look-and-feel update, because updateUI resets font and
                // color.
                setFont(UIManager.getFont("PanelFontInfo"));
                setForeground(UIManager.getColor("PanelFontColorInfo"));
            }
        };
        
        // Row 0 holds the name in column 0, the component in column 1 and the unit in column 2;
        // rows 1 and 2 hold info and error under the component, spanning columns 1 and 2.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .fill(GridBagConstraints.VERTICAL);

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
                .weightx(1)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.BOTH)
                .insets(new Insets(0, 3, 0, 0));

        add(lblUnit = new JLabel(), gbcb.build());
        
        // With a bundle, both keys must exist or getString throws MissingResourceException;
        // without one, the identifier serves as both label and tooltip text.
        if (bundle != null) {
            tooltiptext = bundle.getString(identifier + TOOL_TIP_SUFFIX);
            lblName.setText(bundle.getString(identifier));
        } else {
            tooltiptext = identifier;
            lblName.setText(identifier);
        }
        lblName.setName(identifier);

        lblInfo.setText("<html>" + tooltiptext + "</html>");
        lblInfo.setName(identifier + TOOL_TIP_SUFFIX);

        if (component != null) {
            component.setName(identifier);
        }
        setErrorText(null);
    }

    /**
     * Requires a non-null component. It runs once per component: the flag is set to false, so
     * later calls do nothing. It walks the parent chain because a key still bound in a parent
     * ActionMap would otherwise resolve.
     */
    public void disableCutCopyPaste() {
        final Object copyPasteEnabled = getComponent().getClientProperty("CutCopyPasteFocusFeature.enabled");
        if (null == copyPasteEnabled || Boolean.TRUE.equals(copyPasteEnabled)) {
            getComponent().putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.FALSE);
            ActionMap am = getComponent().getActionMap();
            // remove the clipboard actions from the whole action map chain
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
        // null maps to a 10-pixel empty left border, so passing null never removes the indent.
        super.setBorder(null == border ? BorderFactory.createEmptyBorder(0, 10, 0, 0) : border);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Disabling always reaches the component, but enabling does only when it is not
        // force-disabled. The panel's own enabled state is never changed.
        if (component != null && (!enabled || !forceDisabled)) {
            component.setEnabled(enabled);
        }
    }

    @Override
    public void setForceDisabled(final boolean disabled) {
        // Only records the flag; an enabled component stays enabled until setEnabled(false) is
        // called.
        this.forceDisabled = disabled;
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
        this.tooltipEnabled = enabled;
        if (this.tooltipEnabled) {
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
        // invalidate and repaint let the grid drop or restore the info row.
        this.infoVisible = infoVisible;
        lblInfo.setVisible(infoVisible);
        invalidate();
        repaint();
    }
    
    public boolean isInfoVisible() {
        return infoVisible;
    }
    
    public void setInfoText(final String text) {
        lblInfo.setText("<html>" + text + "</html>");
    }
    
    @Override
    public void setToolTipText(final String toolTipText) {
        // Only stores the text; the panel itself gets no tooltip and the info label keeps its
        // current text.
        this.tooltiptext = toolTipText;
    }

    public JLabel getLabel() {
        return lblName;
    }

    public T getComponent() {
        return component;
    }
    
    public void setErrorText(final String errorText) {
        lblError.setText(errorText);
    }

    public void setUnitText(final String unitText) {
        lblUnit.setText(unitText);
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // A selected item shows the info line and turns tooltips off; any other state hides the
        // line and turns tooltips on.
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
