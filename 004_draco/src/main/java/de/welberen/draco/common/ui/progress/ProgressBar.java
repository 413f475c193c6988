/*
 * Extends JProgressBar so its text can be built from a chain of Formatter pieces, such as a
 * percentage, a separator and an elapsed or estimated time. getString joins each piece's output in
 * order and falls back to the normal progress bar text when no chain is set or the result is
 * blank. The timing formatters rely on a start time fixed on first read and an end time fixed on
 * the first read at 100 percent, and both can be reset to reuse the bar.
 */
package de.welberen.draco.common.ui.progress;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.JProgressBar;

public class ProgressBar extends JProgressBar {

    public static final Formatter PERCENT = new Percent();
    public static final Formatter MINUTES_SECONDS_REMAINING = new RemainingMinutesSeconds();
    public static final Formatter MINUTES_SECONDS_TOTAL = new TotalMinutesSeconds();
    public static final Formatter SLASH = new BasicString(" / ");
    public static final Formatter DASH = new BasicString(" - ");

    /**
     * Stays null until getStartTime is first called, so time is measured from that call and not
     * from construction.
     */
    private Long startTime = null;
    private Long endTime = null;

    private Formatter[] formatters = null;

    public ProgressBar() {
    }

    public final Long getStartTime() {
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
        // Recorded only when the fraction is exactly 1.0, meaning the value has reached the
        // maximum. It is kept until resetEndTime, and earlier reads return null.
        if (null == endTime && 0 == Double.compare(1d, getPercentComplete())) {
            endTime = System.currentTimeMillis();
        }
        return endTime;
    }

    public final void incrementValue(int incrementValue) {
        setValue(getValue() + incrementValue);
    }

    /**
     * Calling this with nothing or with null clears the chain. For example, setFormatter(PERCENT,
     * DASH, MINUTES_SECONDS_REMAINING) can render "50% - 00:01:30".
     */
    public final void setFormatter(Formatter... formatters) {
        this.formatters = (null != formatters && 0 != formatters.length) ? formatters : null;
    }

    @Override
    public String getString() {
        if (null != formatters) {
            StringBuilder sb = new StringBuilder();
            for (Formatter formatter : formatters) {
                String formatString = formatter.getString(this);
                if (null != formatString) {
                    sb.append(formatString);
                }
            }
            String formattedString = sb.toString();
            // A chain whose pieces are all null or whitespace yields the default text instead of a
            // blank label.
            if (!formattedString.trim().isEmpty()) {
                return sb.toString();
            }
        }
        return super.getString();
    }

    @Override
    public void setString(String s) {
        // An explicit string drops the formatter chain, so later calls return JProgressBar's own
        // text.
        super.setString(s);
        setFormatter();
    }

    private static final class Percent implements Formatter {

        private static final NumberFormat FORMAT_PERCENT = NumberFormat.getPercentInstance();

        @Override
        public String getString(ProgressBar progressBar) {
            return FORMAT_PERCENT.format(progressBar.getPercentComplete());
        }

    }

    private static abstract class MinutesSeconds implements Formatter {

        private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");

        static {
            // GMT keeps a zone offset out of the pattern, so a millisecond count prints as a plain
            // duration; hours wrap after 24.
            FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        protected final String format(long millies) {
            return FORMAT_TIME.format(millies);
        }

    }

    private static final class RemainingMinutesSeconds extends MinutesSeconds {

        @Override
        public String getString(ProgressBar progressBar) {
            long timeUsed = System.currentTimeMillis() - progressBar.getStartTime();
            double percentComplete = progressBar.getPercentComplete();
            // Below one percent, 100 * fraction truncates to 0 and no estimate is given, which
            // also avoids dividing by zero.
            if (0 == Double.valueOf(100d * percentComplete).intValue()) {
                return null;
            }
            // Elapsed / fraction estimates the total, and subtracting elapsed leaves the rest: 30
            // s at 0.25 gives 120 s total, so 90 s remain, printed as 00:01:30.
            return format(Double.valueOf(timeUsed / percentComplete).longValue() - timeUsed);
        }

    }

    private static final class TotalMinutesSeconds extends MinutesSeconds {

        @Override
        public String getString(ProgressBar progressBar) {
            double percentComplete = progressBar.getPercentComplete();
            int intPercent = Double.valueOf(100d * percentComplete).intValue();
            // Once complete, this shows the real elapsed time. Before that the total is
            // extrapolated, so 20 s at 0.5 gives 00:00:40.
            if (null != progressBar.getEndTime()) {
                return format(progressBar.getEndTime() - progressBar.getStartTime());
            } else if (0 == intPercent) {
                return null;
            } else {
                return format(Double.valueOf((System.currentTimeMillis() - progressBar.getStartTime().longValue()) / percentComplete).longValue());
            }
        }

    }

    public static interface Formatter {

        String getString(ProgressBar progressBar);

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


}
