package de.welberen.draco.components;

import de.welberen.draco.common.text.document.NumberDocumentGenerator;
import de.welberen.draco.components.documents.RestrictedDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Factory for creating frequently used components.
 */
 public final class ComponentFactory {

  private ComponentFactory() {
  }

  /**
   * Creates a label-component-combination of a label and a TextField with a
   * NumberDocument.
   *
   * @param bundle   bundle
   * @param pcId     ComponentPanel id.
   * @return ComponentPanel
   */
  public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, String pcId) {
    // Replacing the document after construction makes the number document hold the field's text.
    // Text set before this point is not carried over.
    ComponentPanel<TextField> panel = createTfComponent(bundle, pcId);
    Document doc = NumberDocumentGenerator.generateDocument();
    panel.getComponent().setDocument(doc);

    return panel;
  }

  /**
   * Creates a label-component-combination of a label and a TextField with a
   * NumberDocument and an alterable component width.
   *
   * @param bundle   bundle
   * @param pcId     ComponentPanel id.
   * @param width    component width
   * @return ComponentPanel
   */
  public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, String pcId, int width) {
    // A label width of -1 makes ComponentPanel size the label from its font placeholder instead of
    // using a fixed width.
    ComponentPanel<TextField> panel = createTfComponent(bundle, pcId, -1, width);
    Document doc = NumberDocumentGenerator.generateDocument();
    panel.getComponent().setDocument(doc);

    return panel;
  }
  
   /**
   * Creates a label-component-combination of a label and a TextField with a
   * NumberDocument and an alterable component width.
   *
   * @param bundle   bundle
   * @param pcId     ComponentPanel id.
   * @param lblWidth label width
   * @param width    component width
   * @return ComponentPanel
   */
  public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, String pcId, int lblWidth, int width) {
    ComponentPanel<TextField> panel = createTfComponent(bundle, pcId, lblWidth, width);
    Document doc = NumberDocumentGenerator.generateDocument();
    panel.getComponent().setDocument(doc);

    return panel;
  }

  /**
   * Creates a label-component-combination of a label and a TextField.
   *
   * @param bundle bundle
   * @param pcId   ComponentPanel id.
   * @return ComponentPanel
   */
  public static ComponentPanel<TextField> createTfComponent(final ResourceBundle bundle, String pcId) {
    // The three-argument ComponentPanel constructor passes -1 for both widths. The label is then
    // sized from the font, and the field gets 140 px of internal padding on top of its 10 columns.
    return new ComponentPanel<TextField>(bundle, pcId, new TextField(10));
  }

  /**
   * Creates a label-component-combination of a label and a TextField with a
   * predefined width.
   *
   * @param bundle  bundle
   * @param pcId    ComponentPanel id.
   * @param lblSize label width
   * @param width   component width
   * @return ComponentPanel
   */
  public static ComponentPanel<TextField> createTfComponent(final ResourceBundle bundle, String pcId, int lblSize, int width) {
    // Preferred and minimum width both return width, with the height the field chooses itself.
    // Overriding the minimum too keeps GridBagLayout from falling back to a narrower size when
    // space is short.
    TextField tf = new TextField() {
      @Override
      public Dimension getPreferredSize() {
        final Dimension dim = super.getPreferredSize();
        return new Dimension(width, dim.height);
      }

      @Override
      public Dimension getMinimumSize() {
        final Dimension dim = super.getMinimumSize();
        return new Dimension(width, dim.height);
      }
    };
    // Component width 0 means no padding is added to the overridden width.
    return new ComponentPanel<TextField>(bundle, pcId, tf, lblSize, 0);
  }

  /**
   * Creates a label-component-combination of a label and a PasswordField with a
   * predefined width.
   *
   * @param bundle  bundle
   * @param pcId    ComponentPanel id.
   * @param lblSize label width
   * @param width   component width
   * @return ComponentPanel
   */
  public static ComponentPanel<PasswordField> createPfComponent(final ResourceBundle bundle, String pcId, int lblSize, int width) {
    // Only the preferred width is fixed here. When the panel is too small, GridBagLayout may fall
    // back to the field's own minimum size.
    PasswordField pf = new PasswordField() {
      @Override
      public Dimension getPreferredSize() {
        final Dimension dim = super.getPreferredSize();
        return new Dimension(width, dim.height);
      }
    };
    return new ComponentPanel<PasswordField>(bundle, pcId, pf, lblSize, 0);
  }

  /**
   * Creates a NumberSpinner with a valid range of [min;max].
   *
   * @param bundle
   * @param pcId
   * @param value
   * @param min
   * @param max
   * @param step
   * @return ComponentPanel
   */
  public static ComponentPanel<NumberSpinner> createSpinnerComponent(ResourceBundle bundle, String pcId, int value, int min, int max, int step) {
    // The defaults are a label sized from the font (-1) and a 100 px spinner.
    return createSpinnerComponent(bundle, pcId, value, min, max, step, -1, 100);
  }

  /**
   * Creates a NumberSpinner with a valid range of [min;max].
   *
   * @param bundle
   * @param pcId
   * @param value
   * @param min
   * @param max
   * @param step
   * @return ComponentPanel
   */
  public static ComponentPanel<NumberSpinner> createSpinnerComponent(ResourceBundle bundle, String pcId, int value, int min, int max, int step, int labelWidth, int componentWidth) {
    // As with the password field, only the preferred width is fixed to componentWidth.
    NumberSpinner spinner = new NumberSpinner(value, min, max, step) {
      @Override
      public Dimension getPreferredSize() {
        final Dimension dim = super.getPreferredSize();
        return new Dimension(componentWidth, dim.height);
      }
    };
    return new ComponentPanel<NumberSpinner>(bundle, pcId, spinner, labelWidth, 0);
  }

  /**
   * Creates a label-component-combination of a label and a ComboBox with a
   * predefined width.
   *
   * @param bundle  bundle
   * @param pcId    ComponentPanel id.
   * @param lblSize label width
   * @param width   component width
   * @return ComponentPanel
   */
  public static ComponentPanel<ComboBox> createComboBoxComponent(ResourceBundle bundle, String pcId, int lblSize, int width) {
    ComboBox comboBox = new ComboBox() {
      @Override
      public Dimension getPreferredSize() {
        final Dimension dim = super.getPreferredSize();
        return new Dimension(width, dim.height);
      }
    };
    return new ComponentPanel<ComboBox>(bundle, pcId, comboBox, lblSize, 0);
  }

  /**
   * Creates a label-component-combination of a label and a CheckBox.
   *
   * @param bundle bundle
   * @param pcId   ComponentPanel id.
   * @return ComponentPanel
   */
  public static ComponentPanel<CheckBox> createCkbComponent(final ResourceBundle bundle, String pcId) {
    // The checkbox gets 20 px of internal padding, and -1 keeps the font-based label width.
    return new ComponentPanel<CheckBox>(bundle, pcId, new CheckBox(), -1, 20);
  }
  
  /**
   * Creates a label-component-combination of a label and a CheckBox.<br/>
   * The labels' size is predefined.
   *
   * @param bundle bundle
   * @param pcId   ComponentPanel id.
   * @param width  label width
   * @return ComponentPanel
   */
   public static ComponentPanel<CheckBox> createCkbComponent(final ResourceBundle bundle, String pcId, int width) {
    return new ComponentPanel<CheckBox>(bundle, pcId, new CheckBox(), width, 20);
  }

  /**
   * Creates an CheckBox with a text located right of the checkbox.
   * The lbl size is 0 and the lbl is not used. The given text is added directly
   * to the checkbox.
   * @param bundle
   * @param pcId
   * @return ComponentPanel
   */
  public static ComponentPanel<CheckBox> createRightLabeledCkbComponent(final ResourceBundle bundle, String pcId) {
    // The bundle text for pcId is drawn on the checkbox itself. Label width 0 collapses the name
    // label, which ComponentPanel still fills from the same key.
    return new ComponentPanel<CheckBox>(bundle, pcId, new CheckBox(bundle.getString(pcId)), 0, 20);
  }

  /**
   * Creates a textarea with a label.
   *
   * @param bundle
   * @param pcId ComponentPanel id.
   * @return ComponentPanel
   */
  public static ComponentPanel<TextArea> createTaComponent(final ResourceBundle bundle, String pcId) {
    TextArea ta = new TextArea(3, 10);
    ta.setDocument(new RestrictedDocument(64, '\t', '\n'));
    ta.setLineWrap(true);
    ComponentPanel<TextArea> panel = new ComponentPanel<TextArea>(bundle, pcId, ta);
    // This fixed 100 x 60 size replaces the size that 3 rows and 10 columns would give. Line
    // wrapping keeps long text inside that width instead of widening the area.
    panel.getComponent().setPreferredSize(new Dimension(100, 60));

    return panel;
  }

  /**
   * Creates an IPTextField with a label.<br/>
   * The ComponentPanels infos are disabled and invisible.
   *
   * @param bundle
   * @param pcId
   * @return ComponentPanel
   */
  public static ComponentPanel<IPTextField> createIpTfComponent(final ResourceBundle bundle, String pcId) {
    ComponentPanel<IPTextField> panel = new ComponentPanel<IPTextField>(bundle, pcId, new IPTextField());
    // With info disabled, itemStateChanged ignores the message toggle, so this panel's info text
    // stays hidden.
    panel.setInfoVisible(false);
    panel.setInfoEnabled(false);
    return panel;
  }

  /**
   * Creates a pure Label-ComponentPanel with no actual component, just the label.<br/>
   * The ComponentPanels infos are disabled and invisible.
   * 
   * @param bundle
   * @param pcId
   * @return ComponentPanel
   */
  public static ComponentPanel createLabel(final ResourceBundle bundle, final String pcId) {
    // A null component is allowed. ComponentPanel then adds only the labels and skips naming and
    // enabling; the IPTextField type argument has no effect.
    ComponentPanel<IPTextField> panel = new ComponentPanel<IPTextField>(bundle, pcId, null);
    panel.setInfoVisible(false);
    panel.setInfoEnabled(false);
    return panel;
  }
  
  /**
   * Separator panel, consists of an JSeparator component.
   *
   * @return JPanel
   */
  public static JPanel createSeparator() {
    final JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // weightx 1.0 with horizontal fill stretches the separator across the panel, inset 10 px from
    // the left and 5 px from the right.
    final GridBagConstraints gridBagConstraints = new GridBagConstraints(
            0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 10, 0, 5), 0, 0);

    panel.add(new JSeparator(), gridBagConstraints);
    return panel;
  }

  /**
   * An empty JLabel with a predefined width and a height of 5px.
   *
   * @param width
   * @return JLabel
   */
  public static JLabel createSpacer(int width) {
    // Minimum, preferred and maximum sizes are all width x 5, so layouts that honour these bounds
    // keep the spacer at exactly that size.
    final JLabel spacer = new JLabel(" ");
    spacer.setPreferredSize(new Dimension(width, 5));
    spacer.setMinimumSize(new Dimension(width, 5));
    spacer.setMaximumSize(new Dimension(width, 5));
    return spacer;
  }

  /**
   * A separator panel with the default font and the specified text, ending
   * at the panels right border, without a top margin.
   *
   * @param text
   * @return JPanel
   */
  public static JPanel createTitledSeparator(String text) {
    return createTitledSeparator(text, false);
  }
  
  /**
   * A separator panel with the default font and the specified text, ending
   * at the panels right border.
   * 
   * The 'topMargin' parameter indicates, if the separator should
   * be added with a small margin on top.
   *
   * @param text
   * @param topMargin
   * @return JPanel
   */
  public static JPanel createTitledSeparator(String text, boolean topMargin) {
    // The font comes from the UI key PanelFontNormal, while the text colour is a fixed grey.
    return createTitledSeparator(text, UIManager.getFont("PanelFontNormal"), new Color(100, 100, 100), topMargin);
  }

  /**
   * A separator panel with a specified font and the specified text, 
   * ending at the panels right border. 
   * 
   * The 'topMargin' parameter indicates, if the separator should 
   * be added with a small margin on top.
   *
   * @param text
   * @param font
   * @param fontColor
   * @param topMargin
   * @return JPanel
   */
  public static JPanel createTitledSeparator(String text, Font font, Color fontColor, boolean topMargin) {
    final JPanel outerPanel = new JPanel(new BorderLayout());

    if (topMargin) {
      // This adds 13 px of empty space above the grey bar. Without topMargin the bar starts flush
      // at the top.
      outerPanel.setBorder(BorderFactory.createEmptyBorder(13, 0, 0, 0));
    }

    final JPanel panel = new JPanel(new GridBagLayout());
    // Horizontal fill with weightx 1.0 stretches the label across the bar. BorderLayout.CENTER
    // makes the bar fill the outer panel up to its right edge.
    final GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0);
    // The html prefix makes the label render its text in bold, independent of the font's style.
    final JLabel label = new JLabel("<html><b>" + text);

    label.setFont(font);
    label.setForeground(fontColor);
    panel.setBackground(new Color(210, 210, 210));
    // Height 20 sets the height of the bar; the width of 100 is widened by the horizontal fill.
    label.setPreferredSize(new Dimension(100, 20));

    panel.add(label, gridBagConstraints);
    outerPanel.add(panel, BorderLayout.CENTER);
    return outerPanel;
  }

  /**
   * A GridBagConstraints focused on a label to ensure a slim and tidy look.
   *
   * @param x
   * @param y
   * @param weight
   * @return GridBagConstraints
   */
  public static GridBagConstraints createFormGridBagConstraint(int x, int y, double weight) {
    // Fill NONE keeps each component at its preferred size, anchored at the line start. 3 px below
    // each cell separate form rows, and weighty 0 leaves vertical slack unused.
    return new GridBagConstraints(x, y, 1, 1, weight, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0);
  }
}
