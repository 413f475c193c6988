package de.welberen.draco.components;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * A form panel implementation focused on readability.
 *
 * Its content panel is transparent, stacks its subpanels vertically
 * and has a fixed preferred width.
 *
 * For layout and design information see subclasses and implementors
 * of the interface FormPanel.
 */
 public class DefaultFormPanel extends AbstractFormPanel {

  private MessageEnablePanel messageEnablePanel;

  @Override
  public void addComponent(ComponentPanel comp) {
    // messageEnablePanel is created in createContentPanel(); until then it is null
    if (messageEnablePanel != null) {
      messageEnablePanel.addItemListener(comp);
    }

    super.addComponent(comp);
  }

  @Override
  protected JPanel createContentPanel() {
    DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
    contentPanel.setOpaque(false);
    // Subpanels are stacked with a 4 px gap.
    contentPanel.setLayout(new VerticalLayout(4));

    // The message toggle is the first child, so it sits at the top. Component panels added later
    // listen to it to switch between info text and tooltips.
    contentPanel.add(messageEnablePanel = new MessageEnablePanel());

    return contentPanel;
  }

  @Override
  public void update() {
  }

  public static final class ContentPanel extends JPanel {

    private static int PREFERRED_WIDTH = 450;

    @Override
    public Dimension getPreferredSize() {
      // get the panel's original preferred size and set it to fixed size
      Dimension dim = super.getPreferredSize();
      // The width is always 450, whatever the children want; only the height follows them.
      dim.setSize(PREFERRED_WIDTH, dim.getHeight());

      return dim;
    }

    /**
     * This is ignored, so the fixed width cannot be overridden from outside.
     */
    @Override
    public void setPreferredSize(Dimension preferredSize) {
    }
  }
}
