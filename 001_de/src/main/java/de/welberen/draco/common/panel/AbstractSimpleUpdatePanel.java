/*
 * Builds a configurable update panel on a GridBagLayout whose rows follow four constructor flags:
 * an optional chooser row, the progress row with an optional update button, the message panel, an
 * optional save button and an optional bottom spacer. Subclasses supply the progress bar and may
 * override the caption, button-label and directory-panel hooks, all of which run during
 * construction. Callers reach the bar, the update button and the message panel through the
 * getters.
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

public abstract class AbstractSimpleUpdatePanel extends JPanel {

    private JProgressBar progressBar;
    private MessagePanel messagePanel;
    private JButton btnUpdate;

    private final boolean hasChooser;
    private final boolean hasUpdateButton;
    private final boolean hasSaveButton;
    private final boolean hasVerticalSpacer;

    /**
     * Simple update panel with update button and progress bar.
     */
    public AbstractSimpleUpdatePanel(boolean hasChosser, boolean hasUpdateButton, boolean hasSaveButton, boolean hasVerticalSpacer) {
        super(new GridBagLayout());
        this.hasChooser = hasChosser;
        this.hasUpdateButton = hasUpdateButton;
        this.hasSaveButton = hasSaveButton;
        this.hasVerticalSpacer = hasVerticalSpacer;
        // The flags are assigned first because initComponent reads them; the overridable hooks it
        // calls run before any subclass field is set.
        initComponent();
    }

    private void initComponent() {
        // The chooser owns row 0 and the pre-increment always puts the progress row at 1, so
        // without a chooser row 0 stays empty; with every flag true the rows are chooser 0,
        // progress 1, messages 2, save 3, spacer 4.
        int row = 0;

        GridBagConstraintsBuilder gbcb;

        if (hasChooser) {
            gbcb = new GridBagConstraintsBuilder(0, row);
            add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 7, 2, 5)).build());

            // dummy to layout
            gbcb = new GridBagConstraintsBuilder(1, row);
            // Only this filler has horizontal weight, so without a chooser no cell takes extra
            // width and GridBagLayout centres the grid horizontally.
            add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0).insets(new Insets(5, 0, 2, 5)).build());
        }

        // update and progressbar
        gbcb = new GridBagConstraintsBuilder(0, ++row);
        add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2, 7, 2, 5)).build());

        // message panel
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, ++row);
        add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 5, 0, 5)).build());

        if (hasSaveButton) {
            JButton btnSave = new JButton(Bundle.AbstractSimpleUpdatePanel_save());

            gbcb = new GridBagConstraintsBuilder(0, ++row);
            add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 5, 2, 0)).build());
            btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        }

        if (hasVerticalSpacer) {
            // dummy to get the stuff to the upper left corner
            gbcb = new GridBagConstraintsBuilder(0, ++row);
            // Without this spacer no row has vertical weight and GridBagLayout centres the rows
            // vertically.
            add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());
        }
    }

    private JPanel createFileSelection() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        JLabel label = new JLabel(getChooserLabel());
        label.setPreferredSize(new Dimension(120, 27));
        panel.add(label);
        // With hasChooser true, createDirectoyPanel must return a panel, because its result is
        // added here directly.
        panel.add(createDirectoyPanel());

        return panel;
    }

    public String getChooserLabel() {
        return null;
    }

    /**
     * Gets the name of the progress bar.
     */
    public String getProgressLabel() {
        return Bundle.AbstractSimpleUpdatePanel_progress();
    }

    /**
     * Gets the name of the update button.
     */
    public String getUpdateButtonLabel() {
        return Bundle.AbstractSimpleUpdatePanel_update();
    }

    /**
     * Creates a directory panel.
     * 
     * @return  <code>null</code> as default. Override this method to create your own.
     */
    public JPanel createDirectoyPanel() {
        return null;
    }

    /**
     * Creates the ProgressBar with a proprietary style.
     */
    protected abstract JProgressBar createProgressBar();

    private JPanel createUpdateAndProgress() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        String text = getProgressLabel();

        // The template wraps the plain caption for display, while the width below is measured on
        // the plain caption, not on the templated text.
        JLabel label = new JLabel(Bundle.AbstractSimpleUpdatePanel_progress_style_template(text));
        if (hasChooser) {
            label.setPreferredSize(new Dimension(120, 20));
        } else {
            // Without a chooser the width fits the caption: text measuring 60 pixels gives 70 by
            // 20; with a chooser it is 120, the same width as the chooser caption.
            int stringWidth = label.getFontMetrics(label.getFont()).stringWidth(text);
            label.setPreferredSize(new Dimension(stringWidth + 10, 20));
        }

        panel.add(label);
    
        progressBar = createProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);

        if (hasUpdateButton) {
            btnUpdate = new JButton(getUpdateButtonLabel());
            // Absent when hasUpdateButton is false, so getUpdateButton then returns null; when
            // present it starts disabled.
            btnUpdate.setEnabled(false);
            panel.add(btnUpdate);
        }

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
