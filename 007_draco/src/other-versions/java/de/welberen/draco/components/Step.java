/*
 * A panel row for one numbered step, holding a localized step label, the description and a
 * ProgressStatusLabel. The three public methods pass through to that label to start the animation
 * and then mark the step as succeeded or failed.
 */
package de.welberen.draco.components;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public final class Step extends JPanel {
  private final int id;
  private final String description;
  private ProgressStatusLabel psl;

  public Step(int id, String description) {
    this.id = id;
    this.description = description;
    init();
  }

  private void init() {
    // The bundle message for "Step.label" is formatted with the step id.
    JLabel lblStep = new JLabel(NbBundle.getMessage(Step.class, "Step.label", id));
    lblStep.setPreferredSize(new Dimension(60, 20));
    add(lblStep);
    JLabel lblDescription = new JLabel(description);
    lblDescription.setPreferredSize(new Dimension(200, 20));
    add(lblDescription);
    psl = new ProgressStatusLabel();
    add(psl);
  }

  public void setProgress() {
    psl.startProgress();
  }

  public void setSuccessful() {
    psl.setSuccessful();
  }

  public void setFailed() {
    psl.setFailed();
  }
}
