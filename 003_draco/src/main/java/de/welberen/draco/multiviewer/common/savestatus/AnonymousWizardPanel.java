/*
 * Builds the wizard step that asks whether the saved status should be anonymized. It holds a
 * description, a labelled check box and a warning label with the look-and-feel's warning icon.
 * Every change of the check box fires the panel's change event. storeSettings writes the box's
 * state into the wizard descriptor under this class's fully qualified name.
 */
package de.welberen.draco.multiviewer.common.savestatus;

import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.CheckBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

/**
 * Panel for choosing whether the saved status should be anonymized.
 *
 */
public class AnonymousWizardPanel extends AbstractWizardPanel.Active<Component> {

  /**
   * Set only in createComponent, so storeSettings relies on the component having been built first.
   */
  private JCheckBox chkAnonymize;

  @Override
  public String getName() {
    return Bundle.AnonymousWizardPanel_name();
  }

  @Override
  protected Component createComponent() {
    JPanel panel = new JPanel(new VerticalLayout(20));
    panel.setName(AnonymousWizardPanel.class.getCanonicalName());

    chkAnonymize = new CheckBox();
    chkAnonymize.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // Lets listeners of the wizard panel react each time the check box state changes.
        fireChangeEvent();
      }
    });

    panel.add(new JLabel(Bundle.AnonymousWizardPanel_desc()));

    panel.add(createCheckBoxPanel(Bundle.AnonymousWizardPanel_text(), chkAnonymize));

    JLabel lblWarning = new JLabel(Bundle.AnonymousWizardPanel_warning(), UIManager.getLookAndFeelDefaults().getIcon("OptionPane.warningIcon"), SwingConstants.LEFT);
    panel.add(lblWarning);

    return panel;
  }

  private JPanel createCheckBoxPanel(String text, JCheckBox checkbox) {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
    final JLabel lbl = new JLabel(text);
    panel.add(lbl);
    // Fixes the label width at 200 pixels while keeping its natural height, so the check box
    // starts at a fixed offset.
    lbl.setPreferredSize(new Dimension(200, lbl.getPreferredSize().height));
    panel.add(checkbox);
    return panel;
  }

  @Override
  public void storeSettings(WizardDescriptor data) {
    // Stores a Boolean. The key is this class's name, so readers must use the same key.
    data.putProperty(AnonymousWizardPanel.class.getName(), chkAnonymize.isSelected());
  }

}
