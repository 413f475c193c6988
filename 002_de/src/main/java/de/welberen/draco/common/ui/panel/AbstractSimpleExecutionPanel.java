/*
 * Builds an execution screen on a GridBagLayout. The first row holds a caption, a progress bar and
 * an execute button. Below it come a messages caption, a message panel, and a save button wired to
 * MessagePanel.SaveActionListener with this panel and the message panel. Subclasses supply the
 * progress bar and both captions through abstract hooks that the constructor calls. Callers then
 * reach the created components through the getters to drive progress and enable execution.
 */
package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public abstract class AbstractSimpleExecutionPanel extends JPanel {

    private JProgressBar progressBar;
    private MessagePanel messagePanel;
    private JButton btnExecute;

    /**
     * The abstract hooks are called from this constructor, that is, before a subclass's field
     * initializers and constructor body have run, so their implementations must not rely on
     * subclass fields.
     */
    public AbstractSimpleExecutionPanel() {
        super(new GridBagLayout());
        initComponent();
    }

    private void initComponent() {
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        add(createUpdateAndProgress(),
                gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2, 10, 2, 0)).build());
        // An empty label in column 1 takes all extra width (weightx 1.0), which keeps the progress
        // row pinned to the left instead of centred.
        gbcb = new GridBagConstraintsBuilder(1, 0);
        add(new JLabel(" "),
                gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0).insets(
                        new Insets(5, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 1);
        JLabel lblMessage = new JLabel(Bundle.AbstractSimpleExecutionPanel_messages());
        lblMessage.setName("AbstractSimpleExecutionPanel.messages");
        add(lblMessage,
                gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());
        // Everything below row 0 sits in column 0; the message panel fills that column
        // horizontally and asks for 200 pixels of height.
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, 2);
        add(messagePanel,
                gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(
                        new Insets(2, 10, 0, 0)).build());
        // save button
        JButton btnSave = new JButton(Bundle.AbstractSimpleExecutionPanel_save());
        gbcb = new GridBagConstraintsBuilder(0, 3);
        add(btnSave,
                gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 2, 0)).build());
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        // vertical spacer
        gbcb = new GridBagConstraintsBuilder(0, 4);
        // Row 4 takes all spare height (weighty 1.0), so the rows above stay at the top when the
        // panel grows taller.
        add(new JLabel(""),
                gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());
    }

    private JPanel createUpdateAndProgress() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label = new JLabel(getProgressBarLabelName());
        label.setPreferredSize(new Dimension(120, 20));
        panel.add(label);
        progressBar = createProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);
        btnExecute = new JButton(getExecuteButtonLabelName());
        // The button starts disabled and nothing in this class enables it or attaches an action;
        // the owner does both through getExecuteButton.
        btnExecute.setEnabled(false);
        panel.add(btnExecute);
        return panel;
    }

    protected abstract JProgressBar createProgressBar();

    protected abstract String getProgressBarLabelName();

    protected abstract String getExecuteButtonLabelName();

    /**
     * The getters return the components created once during construction; no field is reassigned
     * afterwards.
     */
    public JButton getExecuteButton() {
        return btnExecute;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

}
