/*
 * A JProgressBar whose text can be assembled from a chain of Formatter objects: getString joins
 * the non-null pieces and falls back to the standard text when the result is blank. The time
 * formatters read start and end times that the bar records lazily, so elapsed time counts from the
 * first getStartTime call and the end time is fixed the first time the bar is seen at 100 percent.
 * setString drops the formatters so a plain text is shown.
 */
package de.welberen.draco.common.ui.progress;

import java.text.NumberFormat;
import java.time.Duration;

import javax.swing.JProgressBar;

public class ProgressBar extends JProgressBar {

    /**
     * Shared formatter instances to combine in setFormatter; for example PERCENT, SLASH,
     * MINUTES_SECONDS_REMAINING yields text such as "40% / 00:01:30".
     */
    public static final Formatter PERCENT = new Percent();
    public static final Formatter MINUTES_SECONDS_REMAINING = new RemainingMinutesSeconds();
    public static final Formatter MINUTES_SECONDS_TOTAL = new TotalMinutesSeconds();
    public static final Formatter SLASH = new BasicString(" / ");
    public static final Formatter DASH = new BasicString(" - ");

    private Long startTime = null;
    private Long endTime = null;
    private Formatter[] formatters = null;

    public final Long getStartTime() {
        // Recorded on first request, not when the value first changes; resetStartTime must be
        // called before the bar is reused.
        if(null == startTime) {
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
        // Recorded once, when percent complete is exactly 1; until then this returns null.
        if(null == endTime && 0 == Double.compare(1, getPercentComplete())) {
            endTime = System.currentTimeMillis();
        }
        return endTime;
    }

    public final void incrementValue(final int incrementValue) {
        setValue(getValue()+incrementValue);
    }

    public final void setFormatter(final Formatter... formatters) {
        // A null or empty argument clears the formatters, so getString uses the standard text.
        this.formatters = (null == formatters || 0 == formatters.length) ? null : formatters;
    }

    @Override
    public String getString() {
        if(null != formatters) {
            final StringBuilder sb = new StringBuilder();
            for(final Formatter formatter : formatters) {
                final String formatString = formatter.getString(this);
                if(null != formatString) {
                    sb.append(formatString);
                }
            }
            final String formattedString = sb.toString();
            if(!formattedString.trim().isEmpty()) {
                return sb.toString();
            }
        }
        return super.getString();
    }

    @Override
    public void setString(String string) {
        super.setString(string);
        // drop the formatters so that the given string is shown
        setFormatter();
    }

    public static interface Formatter {
        public String getString(final ProgressBar progressBar);
    }

    private static final class Percent implements Formatter {
        private static final NumberFormat FORMAT_PERCENT = NumberFormat.getPercentInstance();

        @Override
        public String getString(final ProgressBar progressBar) {
            return FORMAT_PERCENT.format(progressBar.getPercentComplete());
        }
    }

    private static abstract class MinutesSeconds implements Formatter {

        protected final String format(final long millies) {
            // Hours wrap at 24, so a 25-hour duration prints 01:00:00.
            final Duration duration = Duration.ofMillis(millies);
            int hours = (int)duration.toHours() % 24;
            int minutes = (int)duration.toMinutes() % 60;
            int seconds = (int)duration.getSeconds() % 60;

            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    private static final class RemainingMinutesSeconds extends MinutesSeconds {

        @Override
        public String getString(final ProgressBar progressBar) {
            // Example: 30000 ms used at 25% gives 30000 / 0.25 - 30000 = 90000 ms, printed
            // 00:01:30.
            final long timeUsed = System.currentTimeMillis()-progressBar.getStartTime();
            final double percentComplete = progressBar.getPercentComplete();
            // no estimate below one percent progress
            if(0 == Double.valueOf(100*percentComplete).intValue()) {
                return null;
            }
            // (timeUsed/percentComplete) - timeUsed
            return format(Double.valueOf(timeUsed/percentComplete).longValue()-timeUsed);
        }
    }

    private static final class TotalMinutesSeconds extends MinutesSeconds {

        @Override
        public String getString(final ProgressBar progressBar) {
            // Once the end time is set, the real elapsed time is shown; before that, the projected
            // total, e.g. 30000 ms at 25% gives 120000 ms, 00:02:00.
            final double percentComplete = progressBar.getPercentComplete();
            final int intPercent = Double.valueOf(100*percentComplete).intValue();
            if(null != progressBar.getEndTime()) {
                return format(progressBar.getEndTime()-progressBar.getStartTime());
            }
            else {
                // prevent division by zero
                if(0 == intPercent) {
                    return null;
                }
                // (timeUsed/percentComplete)
                return format(Double.valueOf((System.currentTimeMillis()-progressBar.getStartTime())/percentComplete).longValue());
            }
        }
    }

    public static final class BasicString implements Formatter {

        private final String string;

        public BasicString(String string) {
            this.string = string;
        }

        @Override
        public String getString(final ProgressBar progressBar) {
            return string;
        }
    }

}
