/*
 * Builds a form of stacked rows in a GridBagLayout: a labelled directory chooser, a progress bar
 * with a disabled update button, a message list with a save button, and then an empty filler row.
 * Subclasses supply the chooser panel and the progress bar through two abstract factories, which
 * the constructor calls while it builds the layout. Callers reach the progress bar, the update
 * button and the message panel through getters and drive the update themselves.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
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

/**
 * Standardisiertes Panel (ohne Java-Konsole)
 *
 */
public abstract class AbstractSimpleUpdatePanel extends JPanel {

    /**
     * Caption shown to the left of the chooser; it is assigned before initComponent runs, so
     * createFileSelection can read it.
     */
    private final String chooserLabel;

    private JProgressBar progressBar;
    private MessagePanel messagePanel;

    private JButton btnUpdate;



    /**
     * The abstract factories run inside this constructor, before any subclass field initializer or
     * constructor body, so their implementations must not depend on subclass state.
     */
    public AbstractSimpleUpdatePanel(String chooserLabel) {
        super(new GridBagLayout());
        this.chooserLabel = chooserLabel;
        initComponent();
    }

    private void initComponent() {
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(1, 0);
        // An empty label with weightx 1.0 takes all extra horizontal space in column 1, keeping
        // the column 0 content at its preferred width on the left.
        add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0).insets(new Insets(5, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 1);
        add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2, 10, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 2);
        add(new JLabel(Bundle.AbstractSimpleUpdatePanel_messages()), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        // exclude messagePanel from ComponentUtility handling
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, 3);
        add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 2, 0)).build());

        JButton btnSave = new JButton(Bundle.AbstractSimpleUpdatePanel_save());
        gbcb = new GridBagConstraintsBuilder(0, 4);
        add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 2, 0)).build());
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));

        gbcb = new GridBagConstraintsBuilder(0, 5);
        // This filler in row 5 takes all extra vertical space (weighty 1.0), so the rows above
        // stay packed at the top.
        add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());
    }

    private JPanel createFileSelection() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        JLabel label = new JLabel(chooserLabel);
        // The fixed 115-pixel label width matches the progress label below, so the chooser and the
        // progress bar start at the same x position.
        label.setPreferredSize(new Dimension(115, 27));
        panel.add(label);
        panel.add(createDirectoyPanel());
        return panel;
    }

    protected abstract JPanel createDirectoyPanel();

    protected abstract JProgressBar createProgressBar();

    private JPanel createUpdateAndProgress() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label = new JLabel(Bundle.AbstractSimpleUpdatePanel_progress());
        label.setPreferredSize(new Dimension(115, 20));
        panel.add(label);


        // The subclass must return a non-null bar, because the next statement dereferences it.
        progressBar = createProgressBar();
        // exclude progressBar from ComponentUtility handling
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);
        btnUpdate = new JButton(Bundle.AbstractSimpleUpdatePanel_update());
        // Starts disabled; nothing in this class enables it or attaches a listener, so that is
        // left to users of getUpdateButton.
        btnUpdate.setEnabled(false);
        panel.add(btnUpdate);

        return panel;
    }

    public JButton getUpdateButton() {
        return btnUpdate;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

}
