/*
 * Progress bar that keeps a fractional value beside the integer one and labels itself with a
 * percentage.
 */
package de.welberen.draco.tera.firmware.extender.io;

import javax.swing.JProgressBar;

public final class ProgressBar extends JProgressBar {

    private boolean toggle = false;
    private double preciseValue = 0;

    public ProgressBar() {
        setStringPainted(true);
    }

    public double getPreciseValue() {
        return preciseValue;
    }

    public void setPreciseValue(double preciseValue) {
        this.preciseValue = preciseValue;
        setValue((int) preciseValue);
    }

    @Override
    public void setValue(int n) {
        super.setValue(n);
        // Percent is n / (max / 100): a max of 1000 and n of 450 give 45. A max below 100 skips
        // the label, avoiding division by zero. The alternating padding makes each new string
        // differ.
        int arg = getMaximum() / 100;
        if (arg > 0) {
            setString((toggle ? "" : " ") + n / arg + (toggle ? "%" : "% "));
            toggle = !toggle;
        }
    }

}
