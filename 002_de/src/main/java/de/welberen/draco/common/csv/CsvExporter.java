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
 * Subclasses write through the protected helpers inside exportImpl. These need the CSVWriter that
 * startExport sets, so they work only during an export.
 */
public abstract class CsvExporter {
  
    public static final String DEFAULT_CSV_DELIMITER = ",";
    public static final String GERMAN_CSV_DELIMITER = ";";
    private String csvDelimiter = DEFAULT_CSV_DELIMITER;
    private final CsvExportFormatter formatter;
    private CSVWriter csvWriter = null;
    private Integer columnCount = -1;
    
    public CsvExporter() {
        this(null);
    }

    public CsvExporter(CsvExportFormatter formatter) {
        this.formatter = null == formatter  ? new DefaultCsvExportFormatter() : formatter;
        initCsvDelimiter();
    }

    protected final String convertValue(Object rawValue) {
        return formatter.format(rawValue);
    }

    void startExport(CSVWriter csvWriter) throws IOException {
        this.csvWriter = csvWriter;
        // Null means no line has been written yet, so the first line of each export fixes the
        // column count and a reused exporter starts fresh.
        columnCount = null;
        export();
    }
    
    public String getCsvDelimiter() {
        return csvDelimiter;
    }
    
    /**
     * Reads the "Default.Locale" system property. Only the exact value "de_DE" selects ";". This
     * delimiter only splits comment text and is not passed to CSVWriter.
     */
    public void initCsvDelimiter() {
        final String locale = System.getProperty("Default.Locale");
        if( Locale.GERMANY.toString().equals(locale) ) {
            csvDelimiter = GERMAN_CSV_DELIMITER;
        } else {
            csvDelimiter = DEFAULT_CSV_DELIMITER;
        }
    }

    /**
     * Writes a data line to the underlying CSVWriter.
     *
     * @param values
     *
     * @throws IOException
     * @see CSVWriter#writeLine(java.lang.String[])
     */
    protected final void writeLine(String[] values) throws IOException {
        // A null line is written empty and skips the column check.
        if (null == values) {
            csvWriter.writeLine(new String[0]);
        } else {
            validateColumnCount(values.length);
            csvWriter.writeLine(values);
        }
    }

    /**
     * Writes a data line to the underlying CSVWriter.
     *
     * @param values
     *
     * @throws IOException
     * @see CSVWriter#writeLine(java.lang.String[])
     */
    protected final void writeLine(List<String> values) throws IOException {
        if (null == values) {
            csvWriter.writeLine(new String[0]);
        } else {
            validateColumnCount(values.size());
            csvWriter.writeLine(values);
        }
    }
    
    /**
     * Writes a header line to the underlying CSVWriter.
     *
     * @param fields
     *
     * @throws IOException
     * @see CSVWriter#writeHeaderLine(java.util.SortedMap)
     */
    protected final void writeHeaderLine(SortedMap<String, String> fields) throws IOException {
        // Header lines count towards the column count just like data lines.
        if (null == fields) {
            csvWriter.writeHeaderLine(new TreeMap<String, String>());
        } else {
            validateColumnCount(fields.size());
            csvWriter.writeHeaderLine(fields);
        }
    }

    /**
     * Writes a data line to the underlying CSVWriter.
     *
     * @param fields
     *
     * @throws IOException
     * @see CSVWriter#writeDataLine(java.util.SortedMap)
     */
    protected final void writeDataLine(SortedMap<String, String> fields) throws IOException {
        if (null == fields) {
            csvWriter.writeDataLine(new TreeMap<String, String>());
        } else {
            validateColumnCount(fields.size());
            csvWriter.writeDataLine(fields);
        }
    }

    /**
     * Writes a comment line. The specified comment will be preceded with
     * "# ". Pass <code>null</code> as comment to write an empty comment line.
     *
     * @param comment The comment.
     * @throws IOException
     */
    protected final void writeCommentLine(String comment) throws IOException {
        writeCommentLine(csvDelimiter, comment);
    }
    
    protected final void writeCommentLine(String customCsvDelimiter, String comment) throws IOException {
        if (null == comment) {
            // A null comment goes through CSVWriter's own comment line. An empty comment instead
            // becomes a single "# " cell.
            csvWriter.writeCommentLine("");
        } else {
            // The text is split into cells, and only the first cell gets "# ". For example "a;b"
            // with ";" gives cells "# a" and "b". The delimiter is a regular expression, and
            // trailing empty cells are dropped. Comment lines skip the column check, so their cell
            // count may differ from data lines.
            final String[] commentLineItems = comment.split(customCsvDelimiter);
            String item0 = commentLineItems[0];
            item0 = "# " + item0;
            commentLineItems[0] = item0;
            csvWriter.writeLine(commentLineItems);
        }
    }

    /**
     * Writes an empty comment line.
     *
     * @throws IOException
     * @see #writeCommentLine(java.lang.String)
     */
    protected final void writeCommentLine() throws IOException {
        writeCommentLine(csvDelimiter, "");
    }

    /**
     * Writes a collection of comment lines followed by an empty comment line.
     * The first column of each line will be preceded with "# ".
     *
     * @param comments
     * @throws IOException
     */
    protected final void writeCommentBlock(Collection<String> comments) throws IOException {
        writeCommentBlock(csvDelimiter, comments);
    }
    
    protected final void writeCommentBlock(String customCsvDelimiter, Collection<String> comments) throws IOException {
        // A null or empty collection writes nothing, not even the closing empty comment line.
        if (null != comments && !comments.isEmpty()) {
            for (String comment : comments) {
                writeCommentLine(customCsvDelimiter, comment);
            }
            writeCommentLine();
        }
    }

    private void validateColumnCount(int currentLine) throws StandardViolationException {
        if (null == columnCount) {
            columnCount = currentLine;
        } else {
            // Unboxed, so the counts compare numerically.
            if (columnCount != currentLine) {
                // An IOException subclass, so exportAndCatch reports it as a failed export. Lines
                // already written stay in the writer.
                throw new StandardViolationException("Column count changed during export.");
            }
        }
    }

    private void export() throws IOException {
        exportImpl();
    }
    
    protected abstract void exportImpl() throws IOException;

    private final static class StandardViolationException extends IOException {

        private final static long serialVersionUID = 0;

        StandardViolationException(String message) {
            super("A Violation to the RFC4180 occured (See http://www.ietf.org/rfc/rfc4180.txt). " + (null == message ? "" : message));
        }

        StandardViolationException() {
            this(null);
        }
    }

  public interface ExportEnabled {

        boolean isEnabled();
    }
}
