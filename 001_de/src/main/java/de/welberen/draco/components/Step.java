/*
 * One row of a step list: a localized step number, a description, a ProgressStatusLabel for the
 * step's state, and a hidden message label on a second row. The public methods forward state
 * changes to the status label, and setErrorMessage shows the message line in red.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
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

   public Step(final int id, final String description) {
      super(new GridBagLayout());
      this.id = id;
      this.description = description;
      init();
   }

   private void init() {
      // The id is passed as the argument of the Step.label bundle message.
      JLabel lblStep = new JLabel(NbBundle.getMessage(Step.class, "Step.label", id));
      lblStep.setPreferredSize(new Dimension(60, 20));
      GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
      add(lblStep, gbcb.build());
      
      JLabel lblDescription = new JLabel(description);
      lblDescription.setPreferredSize(new Dimension(200, 20));
      gbcb = new GridBagConstraintsBuilder(1, 0);
      add(lblDescription, gbcb.build());

      psl = new ProgressStatusLabel();
      gbcb = new GridBagConstraintsBuilder(2, 0);
      add(psl, gbcb.build());
      
      lblMessage = new JLabel();
      // The default foreground is captured before any red is applied, so reset can restore it.
      messageFgColor = lblMessage.getForeground();
      lblMessage.setVisible(false);
      // Row 1 starting at column 1 with a width of 2 puts the message under the description and
      // status columns.
      gbcb = new GridBagConstraintsBuilder(1, 1);
      gbcb.anchor(GridBagConstraints.LINE_START);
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

   /**
    * The message text is cleared, but the label stays visible once setErrorMessage has shown it.
    */
   public void reset() {
      psl.reset();
      lblMessage.setForeground(messageFgColor);
      lblMessage.setText("");
   }
   
   public void setErrorMessage(final String message) {
      lblMessage.setForeground(Color.red);
      lblMessage.setText(message);
      lblMessage.setVisible(true);
   }
}
