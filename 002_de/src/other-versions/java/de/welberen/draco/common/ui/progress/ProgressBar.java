/*
 * Builds the bar's text from an ordered list of formatters: getString asks each one for a piece,
 * joins the non-null pieces, and falls back to the standard Swing text when the result is blank.
 * The time formatters read a start time that is set lazily on first request, and an end time that
 * is set once the bar reaches exactly 100 percent. Calling setString drops all formatters, so an
 * explicit string takes over.
 */
package de.welberen.draco.common.ui.progress;

import java.text.NumberFormat;
import java.time.Duration;

import javax.swing.JProgressBar;

public class ProgressBar extends JProgressBar {

    public static final Formatter PERCENT = new Percent();
    public static final Formatter MINUTES_SECONDS_REMAINING = new RemainingMinutesSeconds();
    public static final Formatter MINUTES_SECONDS_TOTAL = new TotalMinutesSeconds();
    public static final Formatter SLASH = new BasicString(" / ");
    public static final Formatter DASH = new BasicString(" - ");

    public static interface Formatter {
        String getString(ProgressBar progressBar);
    }

    private static final class Percent implements Formatter {
        private static final NumberFormat FORMAT_PERCENT = NumberFormat.getPercentInstance();

        @Override
        public String getString(ProgressBar progressBar) {
            return FORMAT_PERCENT.format(progressBar.getPercentComplete());
        }
    }

    private static abstract class MinutesSeconds implements Formatter {

        /**
         * Hours are taken modulo 24, so 25 hours prints as 01:00:00; 90500 ms gives 00:01:30.
         */
        protected final String format(long millies) {
            final Duration duration = Duration.ofMillis(millies);
            final int hours = (int)duration.toHours() % 24;
            final int minutes = (int)duration.toMinutes() % 60;
            final int seconds = (int)duration.getSeconds() % 60;
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    private static final class RemainingMinutesSeconds extends MinutesSeconds {

        @Override
        public String getString(ProgressBar progressBar) {
            final long timeUsed = System.currentTimeMillis() - progressBar.getStartTime();
            final double percentComplete = progressBar.getPercentComplete();
            // Any progress below one percent counts as zero here, since 0.009 times 100 truncates
            // to 0, and null makes getString skip this piece.
            if (0 == Double.valueOf(100*percentComplete).intValue()) {
                return null;
            }
            // Projects the total time as time used divided by the fraction done, then subtracts
            // time used: 30000 ms at 0.25 gives 120000 minus 30000, shown as 00:01:30.
            return format(Double.valueOf(timeUsed/percentComplete).longValue() - timeUsed);
        }
    }

    private static final class TotalMinutesSeconds extends MinutesSeconds {

        @Override
        public String getString(ProgressBar progressBar) {
            final double percentComplete = progressBar.getPercentComplete();
            final int intPercent = Double.valueOf(100*percentComplete).intValue();

            // A completed bar reports the fixed elapsed time, so the text stops changing once 100
            // percent is reached.
            if (null != progressBar.getEndTime()) {
                return format(progressBar.getEndTime() - progressBar.getStartTime());
            } else if (0 == intPercent) {
                return null;
            } else {
                // Before completion the total is estimated, for example 20000 ms elapsed at 0.5
                // gives 00:00:40.
                return format(Double.valueOf((System.currentTimeMillis() - progressBar.getStartTime())/percentComplete).longValue());
            }
        }
    }

    public static final class BasicString implements Formatter {
        private final String string;

        public BasicString(String string) {
            this.string = string;
        }

        @Override
        public String getString(ProgressBar progressBar) {
            return string;
        }
    }

    private Long startTime = null;
    private Long endTime = null;
    private Formatter[] formatters = null;

    public final Long getStartTime() {
        // The clock starts on the first call, which is usually the first repaint with a time
        // formatter, not when the work begins.
        if (null == startTime) {
            startTime = System.currentTimeMillis();
        }
        return startTime;
    }

    public final void resetStartTime() {
        startTime = null;
    }

    public final void resetEndTime() {
        endTime = null;
    }

    public final Long getEndTime() {
        // The end time is recorded only when the completion fraction compares exactly equal to
        // 1.0, and it stays fixed until resetEndTime.
        if (null == endTime && 0 == Double.compare(1.0, getPercentComplete())) {
            endTime = System.currentTimeMillis();
        }
        return endTime;
    }

    public final void incrementValue(int incrementValue) {
        setValue(getValue()+incrementValue);
    }

    public final void setFormatter(Formatter... formatters) {
        // A null or empty argument clears the formatters, which makes getString fall back to the
        // superclass text.
        this.formatters = (null == formatters || 0 == formatters.length)
                ? null
                : formatters
        ;
    }

    @Override
    public String getString() {
        if (null != formatters) {
            StringBuilder sb = new StringBuilder();
            for (final Formatter formatter : formatters) {
                final String formatString = formatter.getString(this);
                if (null != formatString) {
                    sb.append(formatString);
                }
            }

            final String formatedString = sb.toString();
            // Pieces made only of whitespace, such as SLASH alone, count as empty, so separators
            // by themselves never replace the default text.
            if (!formatedString.trim().isEmpty()) {
                return sb.toString();
            }
        }

        return super.getString();
    }

    @Override
    public void setString(String s) {
        super.setString(s);
        // The no-argument call clears the formatters, so the string set here is what getString
        // returns.
        setFormatter();
    }

}
