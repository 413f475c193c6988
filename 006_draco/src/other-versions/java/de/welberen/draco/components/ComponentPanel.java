package de.welberen.draco.components;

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
 * A label-component panel focused on usability with a unified look and layout.
 *
 * @param <T>
 */
public final class ComponentPanel<T extends JComponent & InputComponent> extends JPanel implements ItemListener {

  private final JLabel lblName;
  private final T component;
  private final JLabel lblInfo;
  private final JLabel lblError;
  private final String tooltiptext;
  private boolean tooltipEnabled = false;
  private boolean infoEnabled = true;
  private boolean infoVisible = true;

  public ComponentPanel(final ResourceBundle bundle, String identifier, T component) {
    this(bundle, identifier, component, -1, -1);
  }

  /**
   * Initializes a ComponentPanel with a fixed label width.
   *
   * @param bundle
   * @param identifier
   * @param component
   * @param labelWidth
   * @param componentWidth
   */
  public ComponentPanel(final ResourceBundle bundle, String identifier, T component, final int labelWidth, final int componentWidth) {
    super(new GridBagLayout());
    // component has to be assigned first, because disableCutCopyPaste reads it through
    // getComponent().
    this.component = component;
    // Cut, copy and paste stay available only for text components. Every other non-null component
    // has them removed.
    if (this.component instanceof JTextComponent) {
      this.component.putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);
    }
    else if (component != null) {
      disableCutCopyPaste();
    }
    setName(identifier);
    setOpaque(false);
    // Passing null goes through the setBorder override and gives the default 10 px left padding.
    setBorder(null);

    // draw components in panel
    // label for the component
    lblName = new Label() {

      // Every name label measures this fixed string instead of its own text, so labels line up in
      // a column whatever their content. A labelWidth other than -1 replaces the measured width.
      // The height is the text height plus 3 px.
      private final static String placeholder = "MMMMMMMMMMMMMMMMMMM";

      @Override
      public void updateUI() {
        super.updateUI();
        // set size depending on font size, to avoid different sized labels
        FontMetrics fm = getFontMetrics(getFont());
        Rectangle2D rect = fm.getStringBounds(placeholder, getGraphics());
        int height = (int) Math.round(rect.getHeight());
        int width = (int) Math.round(rect.getWidth());
        // set size of the label
        Dimension size = new Dimension(-1 == labelWidth ? width : labelWidth, height + 3);
        setMinimumSize(size);
        setMaximumSize(size);
        setPreferredSize(size);
      }
    };

    // label for errors
    lblError = new Label((String) null);
    lblError.setForeground(Color.RED);

    // label for infos
    lblInfo = new Label() {
      // Font and colour are reapplied in updateUI so that they survive a look-and-feel change.
      @Override
      public void updateUI() {
        super.updateUI();
        setFont(UIManager.getFont("PanelFontInfo"));
        setForeground(UIManager.getColor("PanelFontColorInfo"));
      }
    };

    // add components to panel
    add(lblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    if (component != null) {
      // Without an explicit width, the component gets 140 px of internal padding.
      add(component, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), (-1 == componentWidth) ? 140 : componentWidth, 0));
    }
    add(lblInfo, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the error label spans to the end of its
    // row.
    add(lblError, new GridBagConstraints(1, 2, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
    // This filler uses REMAINDER for width and height and takes all spare width with weightx 1.0,
    // so the label and component keep their own sizes.
    add(new JLabel(), new GridBagConstraints(2, 0, 0, 0, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // words from resource bundle
    tooltiptext = bundle.getString(identifier + ".Tooltip");

    // Both identifier and identifier + ".Tooltip" must exist in the bundle, since
    // ResourceBundle.getString throws MissingResourceException otherwise. The tooltip text also
    // serves as the info text.
    lblName.setText(bundle.getString(identifier));
    lblInfo.setText("<html>" + tooltiptext + "</html>");
    if (component != null) {
      component.setName(identifier);
    }
    setErrorText(null);
  }

  public void disableCutCopyPaste() {
    Object copyPasteEnabled = getComponent().getClientProperty("CutCopyPasteFocusFeature.enabled");
    
    // This runs only once per component: after the property is FALSE, later calls leave the maps
    // untouched.
    if (null == copyPasteEnabled || Boolean.TRUE.equals(copyPasteEnabled)) {
      getComponent().putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.FALSE);
      
      // The loop walks the whole parent chain because ActionMap lookups fall through to parents.
      // Removing the keys from the top map alone would leave the inherited actions reachable.
      for ( ActionMap am = getComponent().getActionMap(); null != am; am = am.getParent()) {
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
  public void setBorder(Border border) {
    // null never clears the border; it stands for a 10 px empty left border.
    super.setBorder(null == border ? BorderFactory.createEmptyBorder(0, 10, 0, 0) : border);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // activation of the component
    if (component != null) {
      // Only the input component changes state; the labels keep their look.
      component.setEnabled(enabled);
    }
  }

  /**
   * Activates/deactivates information text.
   *
   * @param infoEnabled true/false
   */
  public void setInfoEnabled(boolean infoEnabled) {
    this.infoEnabled = infoEnabled;
  }

  /**
   * Is true when information text is enabled.
   *
   * @return true when information text is enabled
   */
  public boolean isInfoEnabled() {
    return infoEnabled;
  }

  /**
   * Activates/deactivates tool tip text.
   *
   * @param enabled true/false
   */
  public void setToolTipEnabled(boolean enabled) {
    this.tooltipEnabled = enabled;
    if (tooltipEnabled) {
      lblName.setToolTipText(tooltiptext);
      if (component != null) {
        component.setToolTipText(tooltiptext);
      }
    }
    else {
      lblName.setToolTipText(null);
      if (component != null) {
        component.setToolTipText(null);
      }
    }
  }

  /**
   * Is true when tool tip text is shown/enabled.
   *
   * @return true when tool tip text is shown
   */
  public boolean isToolTipEnabled() {
    return tooltipEnabled;
  }

  /**
   * Makes information text visible/invisible.
   *
   * @param infoVisible
   */
  public void setInfoVisible(boolean infoVisible) {
    this.infoVisible = infoVisible;

    lblInfo.setVisible(infoVisible);

    // update container because of size modification
    invalidate();
    // Showing or hiding the info label changes the panel height, so the layout has to be redone.
    repaint();
  }

  /**
   * Is true when information text is visible.
   * 
   * @return true when information text is visible.
   */
  public boolean isInfoVisible() {
    return infoVisible;
  }

  /**
   * Returns the label for a component panel.
   * 
   * @return the label for a component panel.
   */
  public JLabel getLabel() {
    return lblName;
  }

  /**
   * Returns the input component for a component panel.
   *
   * @return the input component for a component panel.
   */
  public T getComponent() {
    return component;
  }

  /**
   * Sets the error text for a component panel.
   *
   * @param errorText
   */
  public void setErrorText(final String errorText) {
    lblError.setText(errorText);
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // Info text and tooltips are exclusive. A selected item shows the info line and drops the
    // tooltips; a deselected one does the reverse. Panels with info disabled ignore the event.
    if (isInfoEnabled()) {
      if (ItemEvent.SELECTED == e.getStateChange()) {
        setInfoVisible(true);
        setToolTipEnabled(false);
      }
      else {
        setInfoVisible(false);
        setToolTipEnabled(true);
      }
    }
  }
}
