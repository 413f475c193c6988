/*
 * Writes each syslog server event as one CSV line to log files, through a java.util.logging logger
 * shared by all instances. The constructor picks the delimiter from the Default.Locale property.
 * It then builds a daily or a size-rotated file handler from default.syslog.* system properties
 * and attaches it to the logger. event() keeps syslog events only, log() assembles the line with
 * csv() quoting, and the formatter writes just that text.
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

    private static final Logger SYSLOG = Logger.getLogger(LogFileSyslogServerEventHandler.class.getName());
    private static final System.Logger LOG = System.getLogger(LogFileSyslogServerEventHandler.class.getName());
    
    private final static String DEFAULT_CSV_DELIMITER = ",";
    private final static String GERMAN_CSV_DELIMITER = ";";
    
    private String csvDelimiter = DEFAULT_CSV_DELIMITER;
    
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    
    private StreamHandler handler;

    public LogFileSyslogServerEventHandler() {
    	initCsvDelimiter();
        // An IOException, a bad number or a SecurityException is logged as a warning and leaves
        // handler null; they arise before setUseParentHandlers(false), so records then still reach
        // the parent handlers.
        try {
            String dir = System.getProperty("default.syslog.dir", JPanelSyslogOption.DEFAULT_LOG_DIR);
            String fileName = System.getProperty("default.syslog.name", "syslog");
            String ext = "csv"; // the log file extension is fixed to csv
            // Kilobytes times 1000 below, so the default 1000 caps each file at 1,000,000 bytes.
            int fileSize = Integer.parseInt(System.getProperty("default.syslog.size", "1000")); // in kilobytes
            int rollbacks = Integer.parseInt(System.getProperty("default.syslog.roll.backups", "10"));
            // Only the exact value 1 selects daily files; a non-numeric value throws
            // NumberFormatException, and no handler is created.
            boolean dailyLogFiles = (Integer.parseInt(System.getProperty("default.syslog.daily", "0")) == 1) ? true : false;

            // append the file separator to the directory if it is missing
            if (dir.length() > 0 && !dir.endsWith(File.separator)) {
                dir += File.separator;
            }
            // An empty directory skips the separator step and resolves to the working directory,
            // which exists, so nothing is created.
            Path syslogDir = Paths.get(dir);
            if (Files.notExists(syslogDir)) {
                Files.createDirectories(syslogDir);
            }

            // With the defaults, the rotating branch appends to syslog_0.csv and keeps up to 10
            // generations, numbered 0 to 9.
            if (dailyLogFiles) {
                handler = new DailyRollingFileHandler(dir + fileName, ext, true);
            } else {
                // generation of rollback files: "%g" is replaced by an increasing generation number
                handler = new FileHandler(dir + fileName + "_%g." + ext, fileSize * 1000, rollbacks, true);
            }
            
            handler.setLevel(Level.ALL);
            // writes only the message text of each record, one per line
            handler.setFormatter(new VerySimpleFormatter());
            
            SYSLOG.addHandler(handler);
            SYSLOG.setUseParentHandlers(false);
        }
        catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        catch (NumberFormatException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        catch (SecurityException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
    }
    
    
    private void initCsvDelimiter(){
    	String locale = System.getProperty("Default.Locale");
    	
    	// Locale.GERMANY prints as de_DE, so only that exact value selects the semicolon; an unset
    	// property or plain de keeps the comma.
    	if(Locale.GERMANY.toString().equals(locale)){
    		csvDelimiter = GERMAN_CSV_DELIMITER;
    	}else{
    		csvDelimiter = DEFAULT_CSV_DELIMITER;
    	}
    }

    /**
     * Nulls the handler, so a second call does nothing.
     */
    public void close() {
        if (handler != null) {
            handler.close();
            handler = null;
        }
    }

    @Override
    public void event(ServerEvent event) {
        if (event instanceof SyslogServerEvent) {
            log((SyslogServerEvent)event);
        }
    }

    /**
     * Eight columns in fixed order: date, facility, severity, host, message ID, process ID, app
     * name, message. Values are quoted only when they contain the delimiter, a quote or a line break.
     */
    private void log(SyslogServerEvent event) {
        // Date, facility and severity are written unquoted, and only the four text fields pass
        // through csv(); the line is logged at INFO, which the handler's ALL level accepts.
        final StringBuilder sb = new StringBuilder();
        sb.append(df.format(event.getDate()));
        sb.append(csvDelimiter);
        sb.append(event.getFacility());
        sb.append(csvDelimiter);
        sb.append(event.getSeverity());
        sb.append(csvDelimiter);
        sb.append(csv(event.getHost()));
        sb.append(csvDelimiter);
        sb.append(csv(event.getMessageID()));
        sb.append(csvDelimiter);
        sb.append(csv(event.getProcessID()));
        sb.append(csvDelimiter);
        sb.append(csv(event.getAppName()));
        sb.append(csvDelimiter);
        sb.append(csv(event.getMessage()));
        SYSLOG.info(sb.toString());
    }

    /**
     * String.valueOf turns null into the text null. With delimiter ",", the value say "hi", ok
     * becomes "say ""hi"", ok": inner quotes are doubled and the field is wrapped.
     */
    private String csv(Object value) {
        String s = String.valueOf(value);
        if (s.contains(csvDelimiter) || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
            return '"' + s.replace("\"", "\"\"") + '"';
        }
        return s;
    }

    /**
     * The record carries no parameters, so formatMessage leaves the text as is; no timestamp or
     * level is prefixed, since each line already starts with the date.
     */
    private static final class VerySimpleFormatter extends SimpleFormatter {

        private final String lineSeparator = System.getProperty("line.separator");

        @Override
        public String format(LogRecord record) {
            return formatMessage(record) + lineSeparator;
        }
    }

}
