/*
 * Writes each syslog event the server reports as one delimited line to log files through
 * java.util.logging. The constructor reads system properties for directory, base name, size,
 * backup count and daily mode, creates the directory, and attaches a file handler whose formatter
 * emits only the message. event() passes on just SyslogServerEvents. log() joins a timestamp and
 * seven fields with the locale-chosen delimiter, and csvField quotes any field that would break
 * the line. close() releases the files and nulls the handler.
 */
package de.welberen.draco.syslog.log;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.syslog.panel.options.JPanelSyslogOption;
import de.welberen.draco.syslog.server.event.SyslogServerEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public final class LogFileSyslogServerEventHandler implements ServerEventHandler {

    /**
     * Both loggers use the same name, so Logger.getLogger gives the same instance for each.
     */
    private static final Logger SYSLOG = Logger.getLogger(LogFileSyslogServerEventHandler.class.getName());
    private static final Logger LOG = Logger.getLogger(LogFileSyslogServerEventHandler.class.getName());

    private final static String DEFAULT_CSV_DELIMITER = ",";
    private final static String GERMAN_CSV_DELIMITER = ";";
    private String csvDelimiter = DEFAULT_CSV_DELIMITER;
    
    /**
     * SimpleDateFormat holds mutable state, so log calls sharing it must not run at the same time.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private StreamHandler handler;

    public LogFileSyslogServerEventHandler() {
        initCsvDelimiter();
        try {
            String dir = System.getProperty("default.syslog.dir", JPanelSyslogOption.DEFAULT_LOG_DIR);
            String fileName = System.getProperty("default.syslog.name", "syslog");
            String ext = "csv";
            // This is multiplied by 1000 below, so the default 1000 gives a limit of 1,000,000
            // bytes per file. A non-numeric value ends setup in the NumberFormatException branch.
            int fileSize = Integer.parseInt(System.getProperty("default.syslog.size", "1000"));
            int rollbacks = Integer.parseInt(System.getProperty("default.syslog.roll.backups", "10"));
            // Only the value 1 turns on daily files.
            boolean dailyLogFiles = Integer.parseInt(System.getProperty("default.syslog.daily", "0")) == 1;

            if (dir.length() > 0 && !dir.endsWith(File.separator)) {
                dir += File.separator;
            }

            Path syslogDir = Paths.get(dir);

            if (Files.notExists(syslogDir)) {
                // Creates only the last directory level, and a missing parent throws IOException.
                Files.createDirectory(syslogDir);
            }

            if (dailyLogFiles) {
                handler = new DailyRollingFileHandler(dir + fileName, ext, true);
            } else {
                // %g is the generation number, so with 10 backups the files run from syslog_0.csv
                // to syslog_9.csv, and true appends to an existing file.
                handler = new FileHandler(dir + fileName + "_%g." + ext, fileSize * 1000, rollbacks, true);
            }

            handler.setLevel(Level.ALL);
            handler.setFormatter(new VerySimpleFormatter());
            SYSLOG.addHandler(handler);
            // Keeps the CSV lines off the parent handlers, such as the console.
            SYSLOG.setUseParentHandlers(false);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (NumberFormatException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (SecurityException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    
    private void initCsvDelimiter() {
        String locale = System.getProperty("Default.Locale");
        // Locale.GERMANY prints as de_DE, and only that exact property value selects the
        // semicolon.
        if (Locale.GERMANY.toString().equals(locale)) {
            csvDelimiter = GERMAN_CSV_DELIMITER;
        } else {
            csvDelimiter = DEFAULT_CSV_DELIMITER;
        }
    }
    
    public void close() {
        handler.close();
        handler = null;
    }

    @Override
    public void event(ServerEvent event) {
        if (event instanceof SyslogServerEvent) {
            log((SyslogServerEvent) event);
        }
    }

    private void log(SyslogServerEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append(df.format(event.getDate()));
        sb.append(csvDelimiter);
        sb.append(csvField(event.getFacility()));
        sb.append(csvDelimiter);
        sb.append(csvField(event.getSeverity()));
        sb.append(csvDelimiter);
        sb.append(csvField(event.getHost()));
        sb.append(csvDelimiter);
        sb.append(csvField(event.getMessageID()));
        sb.append(csvDelimiter);
        sb.append(csvField(event.getProcessID()));
        sb.append(csvDelimiter);
        sb.append(csvField(event.getAppName()));
        sb.append(csvDelimiter);
        sb.append(csvField(event.getMessage()));
        SYSLOG.info(sb.toString());
    }

    /**
     * A null value becomes the text null. With a comma delimiter, a,"b" becomes "a,""b""" because
     * the field is wrapped in quotes and inner quotes are doubled.
     */
    private String csvField(Object value) {
        String s = String.valueOf(value);
        if (s.contains(csvDelimiter) || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }

    private static final class VerySimpleFormatter extends SimpleFormatter {

        private final String lineSeparator = System.getProperty("line.separator");

        @Override
        public String format(LogRecord record) {
            // Returning only the message plus this separator drops the date, level and source line
            // that SimpleFormatter would add.
            return formatMessage(record) + lineSeparator;
        }
    }

}
