/*
 * Writes each received SNMP trap as one delimited text line to a log file through
 * java.util.logging. The constructor reads system properties, creates the target directory, builds
 * either a daily-rolling or a size-rotating file handler and attaches it to a class-named logger.
 * addMessage then turns an SnmpData into one line and logs it at INFO, and VerySimpleFormatter
 * writes only that line. close releases the file handler, and the delimiter is fixed once at
 * construction.
 */
package de.welberen.draco.snmp.log;

import de.welberen.draco.syslog.log.DailyRollingFileHandler;

import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.options.JPanelSnmpOption;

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

/**
 * Bietet die Methode LogFileHandler(...) zum Erzeugen eines FileHandler-Objekt
 * und das Schreiben von aktuellen SNMP-Trap-Nachrichten in die Log-Datei
 * (log(...)).
 *
 * @see FileHandler
 */
public final class LogFileHandler {
    
    /**
     * Records sent here reach the CSV file only after the constructor has attached the handler.
     */
    private final static Logger SNMP = Logger.getLogger(LogFileHandler.class.getName());
    private final static Logger LOG = Logger.getLogger(LogFileHandler.class.getName());

    private static final String DEFAULT_CSV_DELIMITER   = ",";
    private static final String GERMAN_CSV_DELIMITER  = ";";
    
    /**
     * Chosen once by initCsvDelimiter in the constructor, so later changes to Default.Locale do
     * not affect this instance.
     */
    private String              csvDelimiter = DEFAULT_CSV_DELIMITER;
    /**
     * Millisecond timestamp pattern for the first column; SimpleDateFormat formats in the JVM
     * default time zone.
     */
    private DateFormat          df           = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    
    private StreamHandler handler;

    // -------------------------------------------------------------------------
    // Konstruktor:
    //
    /**
     * Konstruktor
     */
    public LogFileHandler() {   
        // Runs before the try block, so the delimiter is set even when creating the log file
        // fails.
        initCsvDelimiter();
        
        try {
            String dir = System.getProperty("default.snmp.dir", JPanelSnmpOption.DEFAULT_LOG_DIR);
            String fileName = System.getProperty("default.snmp.name", "snmp");
            String ext = "csv";
            // The size is given in thousands of bytes: the default 1000 becomes a limit of 1000 *
            // 1000 = 1,000,000 bytes per file. A non-numeric value throws NumberFormatException
            // before any handler exists, and the catch below only logs it.
            int fileSize = Integer.parseInt(System.getProperty("default.snmp.size", "1000"));
            int rollbacks = Integer.parseInt(System.getProperty("default.snmp.roll.backups", "10"));
            // Only the exact value 1 enables daily files; 0 or any other number selects size-based
            // rotation.
            boolean dailyLogFiles = Integer.parseInt(System.getProperty("default.snmp.daily", "0")) == 1;
            // An empty directory is left empty, so the file name resolves against the working
            // directory. Otherwise a trailing separator is added so that dir + fileName forms a
            // path, for example logs becomes logs/ and the base name logs/snmp.
            if (!dir.isEmpty() && !dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }
            Path snmpDir = Paths.get(dir);
            // createDirectories also creates missing parent directories; an IOException here skips
            // handler creation entirely.
            if(Files.notExists(snmpDir)) {
                Files.createDirectories(snmpDir);
            }
            
            if (dailyLogFiles) {
                // The daily handler gets the base path and the extension separately, with append
                // enabled.
                handler = new DailyRollingFileHandler(dir + fileName, ext, true); // log file will be appended if file exists
            } else {
                // FileHandler replaces %g with the generation number, so with the defaults the
                // files are snmp_0.csv up to snmp_9.csv. When a file reaches the size limit the
                // files are rotated and writing continues in generation 0.
                handler = new FileHandler(dir + fileName + "_%g." + ext, fileSize * 1000, rollbacks, true); // log file will be appended if file exists
            }
            
            handler.setLevel(Level.ALL);
            handler.setFormatter(new VerySimpleFormatter());

            SNMP.addHandler(handler);
            // Keeps records away from parent handlers such as a console handler with the standard
            // multi-line format. This line is reached only when the handler was created.
            SNMP.setUseParentHandlers(false); 

        } catch (IOException | NumberFormatException |  SecurityException ex) {
            // Failures are only logged and the object is still built. With no handler attached,
            // the logger keeps its parent handlers.
            LOG.log(Level.WARNING, null, ex);
        }
    }
    
    private void initCsvDelimiter() {
        String locale = System.getProperty("Default.Locale");
        // Locale.GERMANY prints as de_DE, so only that exact property value switches to
        // semicolons. A missing property yields null, which selects the comma.
        if (Locale.GERMANY.toString().equals(locale)) {
            csvDelimiter = GERMAN_CSV_DELIMITER;
        } else {
            csvDelimiter = DEFAULT_CSV_DELIMITER;
        }
    }

    // -------------------------------------------------------------------------
    // public
    //
    /**
     * Schließt den Log-File-Handle.
     */
    public void close() {
        // The null check and the reset make repeated calls harmless.
        if (handler != null) {
            handler.close();
            handler = null;
        }
    }

    /**
     * Schreibt die NachrichtLogDateiausgabe aus
     *
     * @param snmpData
     */
    public void addMessage(final SnmpData snmpData) {
        log(snmpData);
    }
        
    // -------------------------------------------------------------------------
    // private
    //
    private void log(final SnmpData snmpData) {
            // Six columns in fixed order: timestamp, uptime, host, trap type, trap message and
            // SNMP version. Values are appended as they are, without quoting.
            final StringBuilder sb = new StringBuilder();

            sb.append(df.format(snmpData.getDate()));
            sb.append(csvDelimiter);
            sb.append(snmpData.getUptime());
            sb.append(csvDelimiter);
            sb.append(snmpData.getHost());
            sb.append(csvDelimiter);
            sb.append(snmpData.getTypeOfTrap());
            sb.append(csvDelimiter);
            sb.append(snmpData.getTrapMessage());
            sb.append(csvDelimiter);
            sb.append(snmpData.getSNMPVersion());

            // Logged at INFO; the handler level ALL lets the record through, and the formatter
            // adds the line break.
            SNMP.info(sb.toString());
    }
    
    // -------------------------------------------------------------------------
    // private Typen:
    // 

    /* sehr einfacher Formatter, gibt nur die Nachricht mit Zeilenumbruch aus */
    private static final class VerySimpleFormatter extends SimpleFormatter {

        private final String lineSeparator = System.getProperty("line.separator");

        @Override
        public String format(LogRecord record) {
            // formatMessage applies localization and parameter substitution. Dropping the
            // timestamp and level prefix of SimpleFormatter keeps each file line a plain CSV
            // record.
            return formatMessage(record) + lineSeparator;
        }
    }
    
}
