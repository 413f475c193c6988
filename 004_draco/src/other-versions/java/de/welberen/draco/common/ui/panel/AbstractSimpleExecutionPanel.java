/*
 * Lays out a fixed grid: a row with a caption, a progress bar and an execute button, then a
 * messages caption, a message panel, a save button for the messages and a stretching spacer at the
 * bottom. Subclasses supply the progress bar and both caption texts; these abstract methods are
 * called from the constructor before subclass fields are initialized, so they must not rely on
 * subclass state. Callers reach the bar, button and message panel through the getters to wire up
 * the actual work.
 */
package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.panel.message.Constants;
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
     * Creates the panel with its progress bar, execute button and message panel.
     */
    public AbstractSimpleExecutionPanel() {
        super(new GridBagLayout());
        initComponent();
    }

    private void initComponent() {
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2, 10, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(1, 0);
        // An empty label in column 1 with weight 1 takes all extra width, keeping the progress row
        // packed at the left.
        add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1).insets(new Insets(5, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 1);
        add(new JLabel(Bundle.AbstractSimpleExecutionPanel_messages()), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        // Tagged with the same client property as the progress bar, so code that reads this key
        // treats both components alike.
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // The horizontal fill lets the width grow with the column, while 200 sets the preferred
        // height of the message area.
        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, 2);
        add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 0, 0)).build());

        JButton btnSave = new JButton(Bundle.AbstractSimpleExecutionPanel_save());
        gbcb = new GridBagConstraintsBuilder(0, 3);
        add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 2, 0)).build());
        // The listener receives this panel and the message panel, so saving works on the messages
        // collected here.
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));

        // vertical spacer
        gbcb = new GridBagConstraintsBuilder(0, 4);
        // With weight 1 in y this empty label absorbs all extra height, pushing the content to the
        // top.
        add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1).build());
    }

    private JPanel createUpdateAndProgress() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label = new JLabel(getProgressBarLabelName());
        // A fixed caption width of 120 keeps the progress bar at the same x position whatever the
        // caption text is.
        label.setPreferredSize(new Dimension(120, 20));
        panel.add(label);
        progressBar = createProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);
        btnExecute = new JButton(getExecuteButtonLabelName());
        // Starts disabled; callers enable it through getExecuteButton when execution becomes
        // possible.
        btnExecute.setEnabled(false);
        panel.add(btnExecute);
        return panel;
    }
    
    protected abstract JProgressBar createProgressBar();
    
    protected abstract String getProgressBarLabelName();
    
    protected abstract String getExecuteButtonLabelName();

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
