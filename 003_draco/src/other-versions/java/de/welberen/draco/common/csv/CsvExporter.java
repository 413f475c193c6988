package de.welberen.draco.common.csv;

import de.welberen.draco.common.csv.formatter.CsvExportFormatter;
import de.welberen.draco.common.csv.formatter.DefaultCsvExportFormatter;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sf.csv4j.CSVWriter;

/**
 * The Class <code>CsvExporter</code> is used by the
 * <code>CsvExport</code> Class to export certain Contents to CSV. <br>
 *
 */
public abstract class CsvExporter {

    /**
     * <code>DEFAULT_CSV_DELIMITER</code> -> ","
     */
    public static final String DEFAULT_CSV_DELIMITER = ",";
    
    /**
     * <code>GERMAN_CSV_DELIMITER</code> -> ";"
     */
    public static final String GERMAN_CSV_DELIMITER = ";";

    private String csvDelimiter=DEFAULT_CSV_DELIMITER;

    private final CsvExportFormatter formatter;

    private CSVWriter csvWriter=null;
    /**
     * startExport resets this to null, meaning no line has been written yet. The first checked
     * line then fixes the width.
     */
    private Integer columnCount=-1;

    /**
     * Default constructor.
     * Will create a new DefaultFormatter.
     */
    public CsvExporter() {
        this(null);
    }

    /**
     * Constructor.
     * If the given <code>formatter</code> is null a default <code>DefaultCsvExportFormatter</code> will be used.
     * <p/>
     * @param formatter the CsvExportFormatter that is used to format the values in the export. if this parameter is <code>null</code>,
     * a <code>DefaultCsvExportFormatter</code> will be used.
     */
    public CsvExporter(final CsvExportFormatter formatter) {
        this.formatter = null == formatter ? new DefaultCsvExportFormatter() : formatter;

        // initialize the default used CSV-delimiter by checking the configured locale
        this.initCsvDelimiter();
    }
    
    /**
     * gives a given rawObject to the Formatter: formatter
     * and lets it format the rawObject.
     *
     * @param rawValue the value to format.
     * @return the formatted value.
     */
    protected final String convertValue(Object rawValue) {
        return this.formatter.format(rawValue);
    }

    /**
     * Called by CsvExport. Each run gets the new writer and a fresh column count, so separate
     * exports may use different widths.
     */
    void startExport(final CSVWriter csvWriter) throws IOException {
        this.csvWriter=csvWriter;
        this.columnCount=null;
        this.export();
    }

    /**
     * tells which delimiter will be used.
     * @see initCsvDelimiter
     */
    public String getCsvDelimiter() {
        return this.csvDelimiter;
    }

    /**
     * initializes the delimiter value for this CsvExporter. in regard of the system property "Default.Locale" the delimiter will be automatically selected; this can be changed by overriding this mehtod.
     */
    public void initCsvDelimiter() {
        // a brief check of the configured locale -> then we might use a ";" or a "," as delimiter
        String locale = System.getProperty("Default.Locale");
        // Locale.GERMANY.toString() is "de_DE". Only that exact property value selects ";".
        // Anything else, including an unset property, gives ",".
        if (Locale.GERMANY.toString().equals(locale)) {
            this.csvDelimiter=GERMAN_CSV_DELIMITER;
        } else {
            this.csvDelimiter=DEFAULT_CSV_DELIMITER;
        }
    }

    /**
     * writes the given line to output-file
     */
    protected final void writeLine(final String[] contents) throws IOException {
        if (null==contents) {
            // A null line is written as an empty row and is not counted against the column width.
            this.csvWriter.writeLine(new String[]{});
        } else {
            // The first counted line sets the width. A later line of another length throws
            // StandardViolationException, an IOException.
            this.validateColumnCount(contents.length);
            this.csvWriter.writeLine(contents);
        }
    }

    /**
     * writes the given line to output-file
     */
    protected final void writeLine(final List<String> lineList) throws IOException {
        if (null==lineList) {
            this.csvWriter.writeLine(new String[] {});
        } else {
            this.validateColumnCount(lineList.size());
            this.csvWriter.writeLine(lineList);
        }
    }

    protected final void writeHeaderLine(SortedMap<String, String> lineList) throws IOException {
        if (null==lineList) {
            this.csvWriter.writeHeaderLine(new TreeMap<String, String>());
        } else {
            // For header and data lines the map size is the column count, under the same rule as
            // writeLine.
            this.validateColumnCount(lineList.size());
            this.csvWriter.writeHeaderLine(lineList);
        }
    }

    protected final void writeDataLine(SortedMap<String, String> lineList) throws IOException {
        if (null==lineList) {
            this.csvWriter.writeDataLine(new TreeMap<String, String>());
        } else {
            this.validateColumnCount(lineList.size());
            this.csvWriter.writeDataLine(lineList);
        }
    }

    /**
     * writes the given comment to output-file. The line will be initialized with a "# " to mark the line as a comment (CSV-style).
     */
    protected final void writeCommentLine(final String comment) throws IOException {
        this.writeCommentLine(this.getCsvDelimiter(), comment);
    }

    /**
     * writes the given comment to output-file. The line will be initialized with a "# " to mark the line as a comment (CSV-style).
     */
    protected final void writeCommentLine(String userDefinedCsvDelimiter, final String comment) throws IOException {
        if (null==comment) {
            // A null comment is passed on as an empty library comment line, without the "# "
            // prefix.
            this.csvWriter.writeCommentLine("");
        } else {
            // split takes a regular expression and drops trailing empty strings, so "a;b;;" with
            // ";" becomes "# a", "b". Comment lines are never checked against the column width.
            String[] split = comment.split(userDefinedCsvDelimiter);
            String firstItem = split[0];
            firstItem = "# " + firstItem;
            split[0] = firstItem;
            this.csvWriter.writeLine(split);
        }
    }

    /**
     * writes an empty comment line. The recommended use is after a (series of) comment-line(s) and before the first data-line is written.
     */
    protected final void writeCommentLine() throws IOException {
        // Splitting "" yields one empty item, so this writes a single cell "# ".
        this.writeCommentLine(this.getCsvDelimiter(), "");
    }

    /**
     * writes a given number of comment lines to output-file, followed by an empty comment line. The lines will be initialized with a "# " to mark the line as comment (CSV-style).
     */
    protected final void writeCommentBlock(final Collection<String> commentList) throws IOException {
        this.writeCommentBlock(getCsvDelimiter(), commentList);
    }

    /**
     * writes a given number of comment lines to output-file, followed by an empty comment line. The lines will be initialized with a "# " to mark the line as comment (CSV-style).
     */
    protected final void writeCommentBlock(final String userDefinedCsvDelimiter, final Collection<String> commentList) throws IOException {
        // An empty or null list writes nothing, not even the closing empty comment.
        if (null == commentList || commentList.isEmpty()) {
            return;
        }
        for (final String comment : commentList) {
            this.writeCommentLine(userDefinedCsvDelimiter, comment);
        }
        this.writeCommentLine();
    }

    /**
     * Comparing the Integer field with an int unboxes it, so the check is by value.
     */
    private void validateColumnCount(int currentLineColumnCount) throws StandardViolationException {
        if (null == this.columnCount) {
            this.columnCount = currentLineColumnCount;
        }
        else if (this.columnCount != currentLineColumnCount) {
            throw new StandardViolationException("Column count changed during export.");
        }
    }

    /*
     * delegates the export to the implementation.
     */
    private void export() throws IOException {
        this.exportImpl();
    }

    /**
     * Subclasses write all output here through the write helpers. csvWriter is only set once
     * startExport has run.
     */
    protected abstract void exportImpl() throws IOException;
    
    private static final class StandardViolationException extends IOException {

        private static final long serialVersionUID = 0L;

        /**
         * 
         * see for more information about the RFC4180: http://www.ietf.org/rfc/rfc4180.txt
         * 
         * @param message The actual message, may be null.
         */
        StandardViolationException(String message) {
            super("A Violation to the RFC4180 occured (See http://www.ietf.org/rfc/rfc4180.txt). " + (null == message ? "" : message));
        }
        
        /**
         * 
         * see for more information about the RFC4180: http://www.ietf.org/rfc/rfc4180.txt
         * 
         */
        StandardViolationException() { this(null); }
    }

    /**
     * Additional functionality for determining whether the export is enabled.
     * 
     */
    public interface ExportEnabled {
         public boolean isEnabled();
    }
}
