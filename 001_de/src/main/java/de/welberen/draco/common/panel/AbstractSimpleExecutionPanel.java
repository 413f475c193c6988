/*
 * Lays out a fixed execution panel on a GridBagLayout: a row with caption, progress bar and
 * execute button, then a messages caption, a message panel, a save button wired to a
 * MessagePanel.SaveActionListener and a bottom spacer. Subclasses supply the progress bar and both
 * captions; callers drive execution through the getters for the bar, the button and the message
 * panel.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;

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

    public AbstractSimpleExecutionPanel() {
        super(new GridBagLayout());
        // initComponent calls the abstract factory and caption methods, so subclass overrides run
        // before the subclass's own fields are assigned and must not depend on them.
        initComponent();
    }

    private void initComponent() {
        // update and progressbar
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2, 10, 2, 0)).build());

        // dummy to layout
        gbcb = new GridBagConstraintsBuilder(1, 0);
        // The filler in column 1 is the only cell with horizontal weight, so it takes all extra
        // width and keeps column 0 at the left edge.
        add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0).insets(new Insets(5, 0, 2, 0)).build());

        // message panel
        gbcb = new GridBagConstraintsBuilder(0, 1);
        add(new JLabel(Bundle.AbstractSimpleExecutionPanel_messages()), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // Horizontal fill widens it to column 0, whose width the progress row sets; 200 fixes its
        // preferred height.
        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, 2);
        add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 0, 0)).build());

        JButton btnSave = new JButton(Bundle.AbstractSimpleExecutionPanel_save());

        gbcb = new GridBagConstraintsBuilder(0, 3);
        add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 2, 0)).build());
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));

        // dummy to get the stuff to the upper left corner
        gbcb = new GridBagConstraintsBuilder(0, 4);
        // Row 4 takes all extra height through weighty 1.0, keeping rows 0 to 3 at the top.
        add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());

    }

    private JPanel createUpdateAndProgress() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label = new JLabel(getProgressBarLabelName());
        label.setPreferredSize(new Dimension(120, 20));
        panel.add(label);
        progressBar = createProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);
        btnExecute = new JButton(getExecuteButtonLabelName());
        // Starts disabled; only code that gets it through getExecuteButton can enable it.
        btnExecute.setEnabled(false);
        panel.add(btnExecute);
        return panel;
    }

    /**
     * Creates the ProgressBar with a proprietary style.
     */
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
