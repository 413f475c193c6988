/*
 * Builds a grid panel for an update task whose optional parts are chosen by four constructor
 * flags: a file-chooser row, an update button beside the progress bar, a save button for the
 * messages and a bottom spacer. Rows are numbered as parts are added, so omitted parts leave no
 * gap. Subclasses must supply the progress bar and may override the caption texts and the chooser
 * panel; all of these are called from the constructor before subclass fields are set. Getters
 * expose the bar, the message panel and the update button, which is null when hasUpdateButton was
 * false.
 */
package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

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
    private final int labelExtension;

    public AbstractSimpleUpdatePanel(boolean hasChosser, boolean hasUpdateButton, boolean hasSaveButton, boolean hasVerticalSpacer) {
        super(new GridBagLayout());
        this.hasChooser = hasChosser;
        this.hasUpdateButton = hasUpdateButton;
        this.hasSaveButton = hasSaveButton;
        this.hasVerticalSpacer = hasVerticalSpacer;
        // Under the French locale the fixed caption widths grow by 30 pixels, e.g. 120 becomes
        // 150; in other locales they stay at 120.
        labelExtension = getLocale() == Locale.FRENCH ? 30 : 0;
        initComponent();
    }

    private void initComponent() {
        // The pre-increment puts the progress row at 1 even without a chooser; the empty row 0
        // then has no components and takes no height in GridBagLayout.
        int row = 0;
        if (hasChooser) {
            GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, row);
            add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 7, 2, 5)).build());

            gbcb = new GridBagConstraintsBuilder(1, row);
            // Filler with weight 1 takes the extra width, so the chooser row stays packed at the
            // left.
            add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1).insets(new Insets(5, 0, 2, 5)).build());
        }

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, ++row);
        add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2, 7, 2, 5)).build());

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);

        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, ++row);
        // Placed in the row after the progress row, which is 2 with a chooser and also 2 without,
        // since row 0 is left empty.
        add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 5, 0, 5)).build());

        if (hasSaveButton) {
            JButton btnSave = new JButton(Bundle.AbstractSimpleUpdatePanel_save());
            gbcb = new GridBagConstraintsBuilder(0, ++row);
            add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 5, 2, 0)).build());
            // The listener receives this panel and the message panel, so saving works on the
            // messages collected here.
            btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        }

        // vertical spacer
        if (hasVerticalSpacer) {
            gbcb = new GridBagConstraintsBuilder(0, ++row);
            // Weight 1 in y lets this empty label absorb extra height and keep the content at the
            // top.
            add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1).build());
        }
    }

    private JPanel createFileSelection() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        JLabel label = new JLabel(getChooserLabel());
        // Same width as the progress caption uses when a chooser is shown, so the chooser panel
        // and the progress bar start at the same x position.
        label.setPreferredSize(new Dimension(120 + labelExtension, 27));
        panel.add(label);
        panel.add(createDirectoyPanel());
        return panel;
    }

    /**
     * The default of null gives an empty caption; a subclass that passes hasChooser true should
     * override this and createDirectoyPanel, whose result is added to the chooser row.
     */
    public String getChooserLabel() {
        return null;
    }

    public String getProgressLabel() {
        return Bundle.AbstractSimpleUpdatePanel_progress();
    }

    public String getUpdateButtonLabel() {
        return Bundle.AbstractSimpleUpdatePanel_update();
    }

    public JPanel createDirectoyPanel() {
        return null;
    }

    protected abstract JProgressBar createProgressBar();

    private JPanel createUpdateAndProgress() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        final String text = getProgressLabel();
        // The shown caption is the progress text wrapped by a localized template, while the width
        // below is measured on the bare text.
        JLabel label = new JLabel(Bundle.AbstractSimpleUpdatePanel_progress_style_template(text));
        if (hasChooser) {
            label.setPreferredSize(new Dimension(120 + labelExtension, 20));
        } else {
            // Without a chooser the caption is sized to its text plus 10 pixels, e.g. a 60-pixel
            // string gives a 70-pixel label.
            FontMetrics fm = label.getFontMetrics(label.getFont());
            int stringWidth = fm.stringWidth(text);
            label.setPreferredSize(new Dimension(stringWidth + 10, 20));
        }
        panel.add(label);
        progressBar = createProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);

        if (hasUpdateButton) {
            btnUpdate = new JButton(getUpdateButtonLabel());
            // Starts disabled; callers enable it through getUpdateButton when an update can run.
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
