/*
 * One row of a step list: a numbered step label, a description and a ProgressStatusLabel, with an
 * error line underneath. The public methods forward progress, success and failure states to the
 * status label. The error line spans the description and status columns and stays hidden until
 * setErrorMessage shows it in red.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public final class Step extends JPanel {

  private final int id;
  private final String description;
  private ProgressStatusLabel psl;
  private JLabel lblMessage;
  private Color messageFgColor;

  public Step(int id, String description) {
    super(new GridBagLayout());
    this.id = id;
    this.description = description;
    init();
  }

  private void init() {
    // The id is passed as the format argument of the Step.label bundle message.
    JLabel lblStep = new JLabel(NbBundle.getMessage(Step.class, "Step.label", id));
    lblStep.setName("Step.label");
    lblStep.setPreferredSize(new Dimension(50, 20));
    GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
    add(lblStep, gbcb.build());

    gbcb = new GridBagConstraintsBuilder(1, 0);
    // A label of three spaces acts as a gap between the step number and the description.
    add(new JLabel("   "), gbcb.build());

    JLabel lblDescription = new JLabel(description);
    lblDescription.setPreferredSize(new Dimension(200, 20));
    gbcb = new GridBagConstraintsBuilder(2, 0);
    add(lblDescription, gbcb.build());

    psl = new ProgressStatusLabel();
    gbcb = new GridBagConstraintsBuilder(3, 0);
    add(psl, gbcb.build());

    lblMessage = new JLabel();
    // Saved so that reset can restore the colour after setErrorMessage has turned it red.
    messageFgColor = lblMessage.getForeground();
    lblMessage.setVisible(false);
    gbcb = new GridBagConstraintsBuilder(2, 1);
    gbcb.anchor(java.awt.GridBagConstraints.LINE_START);
    gbcb.gridwidth(2);
    add(lblMessage, gbcb.build());

  }

  public void progress() {
    psl.startProgress();
  }

  public void successful() {
    psl.setSuccessful();
  }

  public void partiallyFailed() {
    psl.setPartiallyFailed();
  }

  public void failed() {
    psl.setFailed();
  }

  public void reset() {
    psl.reset();
    lblMessage.setForeground(messageFgColor);
    // The text is cleared, but the label stays visible if an error was shown earlier.
    lblMessage.setText("");
  }

  public void setErrorMessage(final String message) {
    lblMessage.setForeground(Color.red);
    lblMessage.setText(message);
    lblMessage.setVisible(true);
  }

}
