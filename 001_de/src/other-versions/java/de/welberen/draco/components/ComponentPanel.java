/*
 * A GridBag panel that lays out a name label, an optional input component, an info label and a red
 * error label. Texts come from a ResourceBundle keyed by the identifier and by identifier +
 * ".Tooltip". One tooltip text feeds both the info label and, when enabled, the tooltips on the
 * name label and the component. As an ItemListener it switches between showing info and showing
 * tooltips on each selection change, unless info is disabled. setEnabled passes disabling on to
 * the component, but passes enabling only while the panel is not force-disabled.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.ForceDisableFeature;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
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
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * T must be both a Swing component and an InputComponent, so it can be laid out, named and enabled
 * here.
 */
public final class ComponentPanel<T extends JComponent & InputComponent> extends JPanel implements ItemListener, ForceDisableFeature {

    private final JLabel lblName;
    private final T component;
    private final JLabel lblInfo;
    private final JLabel lblError;
    /**
     * Set once in the constructor; it is either the bundle's ".Tooltip" entry or the bare
     * identifier.
     */
    private final String tooltiptext;
    private boolean tooltipEnabled = false;
    /**
     * Starts true, so item events toggle the info label until setInfoEnabled(false) is called.
     */
    private boolean infoEnabled = true;
    private boolean infoVisible = true;
    private boolean forceDisabled = false;

    public ComponentPanel(final ResourceBundle bundle, final String identifier, final T c) {
        this(bundle, identifier, c, -1, -1);
    }

    /**
     * A labelWidth of -1 sizes the label from its placeholder string; a componentWidth of -1 gives
     * the component 140 pixels of grid padding, and any other value is used as that padding
     * directly.
     */
    public ComponentPanel(final ResourceBundle bundle, final String identifier, final T c, final int labelWidth, final int componentWidth) {
        super(new GridBagLayout());
        component = c;
        // component is assigned first because disableCutCopyPaste reads it through getComponent.
        // Text components are flagged to keep clipboard actions, while any other non-null
        // component loses them.
        if (component instanceof JTextComponent) {
            component.putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);
        } else if (c != null) {
            disableCutCopyPaste();
        }
        setName(identifier);
        setOpaque(false);
        setBorder(null);
        lblName = new Label() {
            private static final String PLACEHOLDER = "MMMMMMMMMMMMMMMMMMM";

            @Override
            public void updateUI() {
                super.updateUI();
                // size the label from a fixed placeholder string unless a label width is given
                FontMetrics fm = getFontMetrics(getFont());
                Rectangle2D rect = fm.getStringBounds(PLACEHOLDER, getGraphics());
                // The height is the string height plus 3. Minimum, maximum and preferred are all
                // the same, so the layout neither stretches nor shrinks the label.
                int height = (int) Math.round(rect.getHeight()) + 3;
                int width = (int) Math.round(rect.getWidth());
                // labelWidth 120 gives a 120-pixel label, -1 gives the measured placeholder width,
                // and 0 collapses the label, as the right-labelled check box uses.
                Dimension size = new Dimension(labelWidth == -1 ? width : labelWidth, height);
                setMinimumSize(size);
                setMaximumSize(size);
                setPreferredSize(size);
            }
        };
        // The cast selects the Label(String) constructor overload, so the error label starts with
        // no text.
        lblError = new Label(String.class.cast(null));
        lblError.setForeground(Color.RED);

        // The info font and colour are read from UIManager again after every look-and-feel update.
        lblInfo = new Label() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
                setForeground(UIManager.getColor("PanelFontColorInfo"));
            }
        };

        // Grid layout: row 0 holds the name (column 0), the component (column 1) and a filler
        // (column 2); the info and error rows start at column 1, so they line up under the
        // component.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.VERTICAL);
        add(lblName, gbcb.build());

        if (c != null) {
            // plain labels are created without a component
            gbcb = new GridBagConstraintsBuilder(1, 0).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.BOTH).ipadx(componentWidth == -1 ? 140 : componentWidth);
            add(c, gbcb.build());
        }

        gbcb = new GridBagConstraintsBuilder(1, 1).gridwidth(2).gridheight(1).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 3, 0, 0));
        add(lblInfo, gbcb.build());

        gbcb = new GridBagConstraintsBuilder(1, 2).gridwidth(GridBagConstraints.REMAINDER).gridheight(1).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 3, 0, 0));
        add(lblError, gbcb.build());

        // gridheight 0 equals GridBagConstraints.REMAINDER, so this empty filler spans the
        // remaining rows, and its weightx pushes the other cells to the left.
        gbcb = new GridBagConstraintsBuilder(2, 0).gridwidth(GridBagConstraints.REMAINDER).gridheight(0).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        add(new JLabel(), gbcb.build());

        //set texts
        if (bundle != null) {
            // With a bundle, both keys must exist, or ResourceBundle.getString throws
            // MissingResourceException; without one, the identifier serves as both texts.
            tooltiptext = bundle.getString(identifier + ".Tooltip");
            lblName.setText(bundle.getString(identifier));
        } else {
            tooltiptext = identifier;
            lblName.setText(identifier);
        }
        lblInfo.setText("<html>" + tooltiptext + "</html>");
        if (c != null) {
            // Giving the component the identifier as its name also names child widgets where
            // setName forwards them, as DatePickerTimeField does.
            c.setName(identifier);
        }
        // Clears the error label so every panel starts without an error.
        setErrorText(null);
    }

    /**
     * Runs only when the flag is absent or TRUE and then sets it to FALSE, so a second call does
     * nothing. It walks the ActionMap and every parent map, removing the cut, copy and paste keys
     * of TransferHandler and DefaultEditorKit. It needs a non-null component.
     */
    public void disableCutCopyPaste() {
        Object copyPasteEnabled = getComponent().getClientProperty("CutCopyPasteFocusFeature.enabled");
        if (null == copyPasteEnabled || Boolean.TRUE.equals(copyPasteEnabled)) {
            getComponent().putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.FALSE);
            for (ActionMap am = getComponent().getActionMap(); null != am; am = am.getParent()) {
                am.remove(TransferHandler.getCutAction().getValue(Action.NAME));
                am.remove(TransferHandler.getCopyAction().getValue(Action.NAME));
                am.remove(TransferHandler.getPasteAction().getValue(Action.NAME));
                am.remove(TransferHandler.getCutAction().getValue(Action.NAME));
                am.remove(DefaultEditorKit.copyAction);
                am.remove(DefaultEditorKit.cutAction);
                am.remove(DefaultEditorKit.pasteAction);
            }
        }
    }

    @Override
    public void setBorder(Border b) {
        // A null border becomes a 10-pixel left indent, and the constructor's setBorder(null)
        // gives every panel that indent.
        super.setBorder((null == b) ? BorderFactory.createEmptyBorder(0, 10, 0, 0) : b);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling always reaches the component, while enabling reaches it only if it is not
        // force-disabled; the panel's own enabled flag is never changed, and a null component
        // makes this a no-op.
        if (component != null && (!enabled || !forceDisabled)) {
            component.setEnabled(enabled);
        }
    }

    @Override
    public void setForceDisabled(boolean disabled) {
        // Only stores the flag; a component that is already enabled stays enabled until the next
        // setEnabled call.
        forceDisabled = disabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Sets whether item state changes toggle the info label and tooltip.
     *
     * @param infoEnabled
     */
    public void setInfoEnabled(boolean infoEnabled) {
        this.infoEnabled = infoEnabled;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    /**
     * Sets or clears the same tooltip text on both the name label and the component.
     */
    public void setToolTipEnabled(final boolean enabled) {
        tooltipEnabled = enabled;

        if (tooltipEnabled) {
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

    /**
     * Shows or hides the info label of this panel.
     */
    public void setInfoVisible(boolean visible) {
        infoVisible = visible;
        lblInfo.setVisible(infoVisible);
        // invalidate marks the layout as stale, so the hidden or shown info row is accounted for
        // at the next layout pass.
        invalidate();
        repaint();
    }

    public boolean isInfoVisible() {
        return infoVisible;
    }

    public JLabel getLabel() {
        return lblName;
    }

    public T getComponent() {
        return component;
    }

    /**
     * A null or empty text leaves the error row blank.
     */
    public void setErrorText(final String errorText) {
        lblError.setText(errorText);
    }

    /**
     * When infoEnabled is false, as the factory sets for IP fields, colour choosers and plain
     * labels, item events change nothing.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // show info and disable tooltip when selected
        if (isInfoEnabled()) {
            if (ItemEvent.SELECTED == e.getStateChange()) {
                setInfoVisible(true);
                setToolTipEnabled(false);

            } // hide info and enable tooltip otherwise
            else {
                setInfoVisible(false);
                setToolTipEnabled(true);
            }
        }
    }
}
