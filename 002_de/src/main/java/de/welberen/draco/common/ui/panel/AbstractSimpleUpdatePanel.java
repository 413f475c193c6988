/*
 * Builds an update screen whose rows are switched on by constructor flags: an optional source
 * chooser, a row with progress caption, progress bar and optional update button, a message panel,
 * an optional save button and an optional vertical spacer. Subclasses must supply the progress bar
 * and may override the caption, width and chooser hooks, all of which run while this constructor
 * runs, before subclass fields are set. A locale-dependent extra width widens the caption labels,
 * and the getters expose the created components so the owner can drive progress, messages and the
 * update action.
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
    private final boolean emptyBorder;
    /**
     * Extra pixels added to caption widths, fixed once at construction: 30 for French, 70 for
     * Japan, otherwise 0.
     */
    private final int labelExtension;

    /**
     * Delegates with emptyBorder false, which keeps the usual 5-pixel side insets.
     */
    public AbstractSimpleUpdatePanel(boolean hasChosser, boolean hasUpdateButton,
            boolean hasSaveButton, boolean hasVerticalSpacer) {
        this(hasChosser, hasUpdateButton, hasSaveButton, hasVerticalSpacer, false);
    }

    public AbstractSimpleUpdatePanel(boolean hasChosser, boolean hasUpdateButton,
            boolean hasSaveButton, boolean hasVerticalSpacer, boolean emptyBorder) {
        super(new GridBagLayout());
        this.hasChooser = hasChosser;
        this.hasUpdateButton = hasUpdateButton;
        this.hasSaveButton = hasSaveButton;
        this.hasVerticalSpacer = hasVerticalSpacer;
        this.emptyBorder = emptyBorder;
        // Must be set before initComponent, which reads it when sizing the chooser and progress
        // captions.
        labelExtension = getLabelExtension();
        initComponent();
    }

    private int getLabelExtension() {
        // The check runs inside the constructor, so only the locale the panel has at that moment
        // counts.
        if (getLocale() == Locale.FRENCH) {
            return 30;
        } else if (getLocale() == Locale.JAPAN) {
            return 70;
        } else {
            return 0;
        }
    }

    private void initComponent() {
        int row = 0;
        // Side inset base of 5 pixels, or 0 with emptyBorder; left insets add a few pixels on top,
        // e.g. 5+5=10 normally or 0+5=5 with an empty border.
        int border = 5;

        if (emptyBorder) {
            border = 0;
        }

        // The chooser occupies row 0, and the blank label in column 1 soaks up extra width so the
        // chooser stays left-aligned.
        if (hasChooser) {
            // first row: choose source
            GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, row);
            add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5,
                    border + 5, 2, border)).build());
            gbcb = new GridBagConstraintsBuilder(1, row);
            add(new JLabel(" "),
                    gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0).insets(new Insets(5, 0, 2, border)).build());
        }

        // second row: update panel with jprogressbar
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, ++row);
        // row is pre-incremented, so without a chooser the progress row lands in row 1 and row 0
        // stays empty; GridBagLayout gives an empty row no height, so nothing shifts visibly.
        add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2,
                border + 5, 2, border)).build());

        // third row: message panel that will report info, warnings, errors
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        // The message panel is created whatever the flags are, and it is marked with the same
        // client property as the progress bar.
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, ++row);
        add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(
                new Insets(2, border + 3, 0, border)).build());

        // fourth row: save button
        if (hasSaveButton) {
            JButton btnSave = new JButton(Bundle.AbstractSimpleUpdatePanel_save());
            gbcb = new GridBagConstraintsBuilder(0, ++row);
            add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 5, 2, border)).build());
            btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        }
        // next row: vertical spacer
        if (hasVerticalSpacer) {
            // The spacer takes all spare height (weighty 1.0); without it, GridBagLayout leaves
            // spare height around the grid and the content is centred vertically.
            gbcb = new GridBagConstraintsBuilder(0, ++row);
            add(new JLabel(""),
                    gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());
        }
    }

    private JPanel createFileSelection() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        JLabel label = new JLabel(getChooserLabel());
        // The width is getLabelWidth plus the locale extension, e.g. 120+30=150 under French,
        // matching the progress caption, which uses the same sum when a chooser is present.
        label.setPreferredSize(new Dimension(getLabelWidth() + labelExtension, 27));
        panel.add(label);
        panel.add(createDirectoyPanel());
        return panel;
    }

    public int getLabelWidth() {
        return 120;
    }

    /**
     * Both this caption and createDirectoyPanel default to null; when hasChooser is set, these two
     * hooks provide the chooser row's label text and its component.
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
        String text = getProgressLabel();
        // The caption is the progress text run through a bundle template, yet the width below is
        // measured on the plain text rather than the templated string.
        JLabel label = new JLabel(Bundle.AbstractSimpleUpdatePanel_progress_style_template(text));
        label.setName("AbstractSimpleUpdatePanel.progress.style.template");
        if (hasChooser) {
            label.setPreferredSize(new Dimension(getLabelWidth() + labelExtension, 20));
        } else {
            // Without a chooser there is no label to align with, so the caption is sized to its
            // measured text plus 10 pixels, e.g. 90 becomes 100.
            int stringWidth = label.getFontMetrics(label.getFont()).stringWidth(text);
            label.setPreferredSize(new Dimension(stringWidth + 10, 20));
        }
        panel.add(label);
        progressBar = createProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);
        // The update button exists only with hasUpdateButton, so getUpdateButton returns null
        // otherwise; when it exists it starts disabled for the owner to enable.
        if (hasUpdateButton) {
            btnUpdate = new JButton(getUpdateButtonLabel());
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
