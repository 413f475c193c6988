/*
 * Lays out a text label on the left and a progress bar of preferred size 150 x 17 on the right, on
 * a transparent background. Text and range calls are passed straight to those two widgets. A start
 * timestamp can be recorded for subclasses to read. TimingProgress is a variant whose bar paints a
 * formatted string.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.ui.progress.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProgressPanel extends JPanel {

    private final JLabel label;
    private final ProgressBar progressBar;
    /**
     * Null until determineStartTime is called; transient, so it is left out when the panel is
     * serialized.
     */
    private transient Long startTime;

    public ProgressPanel(final String text) {
        super(new BorderLayout());

        label = new JLabel(text);

        progressBar = new ProgressBar();
        progressBar.setPreferredSize(new Dimension(150, 17));

        add(label, BorderLayout.WEST);
        add(progressBar, BorderLayout.EAST);
        setOpaque(false);
    }

    public final JLabel getLabel() {
        return label;
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    public final void determineStartTime() {
        // Milliseconds since the epoch; calling this again overwrites the earlier value.
        startTime = System.currentTimeMillis();
    }
    
    protected final Long getStartTime() {
        return startTime;
    }

    public final void setText(final String text) {
        label.setText(text);
    }

    public final String getText() {
        return label.getText();
    }

    public final void setValue(final int value) {
        progressBar.setValue(value);
    }

    public final void setMinimum(final int minimum) {
        progressBar.setMinimum(minimum);
    }

    public final void setMaximum(final int maximum) {
        progressBar.setMaximum(maximum);
    }

    public final void setIndeterminate(final boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    public final boolean isIndeterminate() {
        return progressBar.isIndeterminate();
    }

    public final int getValue() {
        return progressBar.getValue();
    }

    public final int getMinimum() {
        return progressBar.getMinimum();
    }

    public final int getMaximum() {
        return progressBar.getMaximum();
    }

    public void incrementValue(final int incrementValue) {
        // Reads the bar's current value and adds the step, so 40 plus 5 sets 45; a negative step
        // moves the bar backwards.
        setValue(getValue()+incrementValue);
    }   

    public static final class TimingProgress extends ProgressPanel {

        public TimingProgress(final String text) {
            super(text);
            // String painting must be on for the formatter's text to appear on the bar.
            getProgressBar().setStringPainted(true);
            getProgressBar().setFormatter(ProgressBar.PERCENT, ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_REMAINING);
        }
    }

}
