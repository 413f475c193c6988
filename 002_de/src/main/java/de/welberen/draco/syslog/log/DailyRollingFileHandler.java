/*
 * Stores the date of the file it has open and compares it with today's date on every published
 * record. Switching is lazy, so a day without loggable records creates no file. The date check,
 * the file switch and the write all happen inside the synchronized publish, so two threads cannot
 * switch at the same time. The append flag passed to the constructor applies only to the first
 * file.
 */
package de.welberen.draco.syslog.log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Log handler that writes into one file per day: <code>&lt;baseName&gt;_yyyy-MM-dd.&lt;extension&gt;</code>.
 * When a record is published on a new day, the file of the previous day is closed and the file of
 * the new day is opened. Old files are kept.
 */
public final class DailyRollingFileHandler extends StreamHandler {

    /**
     * ISO day format, so the files sort by date when sorted by name.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final String baseName;
    private final String extension;
    /**
     * The day of the file now open; it changes only once a new file has opened.
     */
    private LocalDate currentDate;

    /**
     * Opens the file of the current day.
     *
     * @param baseName directory and file name without date and extension
     * @param extension file extension without the dot
     * @param append {@code true} to append to an existing file of the day, {@code false} to
     * overwrite it
     * @throws IOException if the file cannot be opened
     */
    public DailyRollingFileHandler(final String baseName, final String extension, final boolean append) throws IOException {
        this.baseName = baseName;
        this.extension = extension;
        // LocalDate.now uses the default time zone, so days change at local midnight.
        open(LocalDate.now(), append);
    }

    /**
     * The file name for the given day.
     */
    private String getFileName(final LocalDate date) {
        // baseName "logs/syslog" with extension "log" gives "logs/syslog_" plus the formatted day
        // plus ".log"; an empty extension leaves a trailing dot.
        return baseName + "_" + DATE_FORMAT.format(date) + "." + extension;
    }

    private void open(final LocalDate date, final boolean appendToFile) throws IOException {
        // setOutputStream flushes and closes the stream of the previous day
        setOutputStream(new BufferedOutputStream(new FileOutputStream(getFileName(date), appendToFile)));
        // Set only after the stream has opened, so a failed open leaves the old date and the next
        // record tries again.
        currentDate = date;
    }

    @Override
    public synchronized void publish(final LogRecord record) {
        // Filtered records return before the date check and never cause a file switch.
        if (!isLoggable(record)) {
            return;
        }
        final LocalDate today = LocalDate.now();
        // Compared with equals, so a clock set back also switches files, reopening the earlier
        // day's file for append.
        if (!today.equals(currentDate)) {
            try {
                // A new day's file is always appended to, so a restart on the same day keeps the
                // earlier lines.
                open(today, true);
            } catch (IOException | SecurityException ex) {
                // The error goes to the handler's ErrorManager instead of being thrown, and the
                // record is dropped; the previous stream stays set, because the new
                // FileOutputStream failed before setOutputStream was reached.
                reportError(null, ex, ErrorManager.OPEN_FAILURE);
                return;
            }
        }
        // Written to the current day's stream only after any switch has finished.
        super.publish(record);
        // Every record is written out at once, so the file is complete even if the program ends
        // without closing the handler.
        flush();
    }
}
