package de.welberen.draco.common.csv;

import de.welberen.draco.common.csv.formatter.CsvExportFormatter;
import de.welberen.draco.common.csv.formatter.DefaultCsvExportFormatter;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sf.csv4j.CSVWriter;

/**
 * Base for CSV producers. Subclasses write their rows in exportImpl through the protected write
 * methods, and these keep one column count for the whole export.
 */
public abstract class CsvExporter {

    private final CsvExportFormatter formatter;
    private CSVWriter csvWriter = null;
    private Integer columnCount = -1;

    public CsvExporter(final CsvExportFormatter formatter) {
        super();
        // A null formatter falls back to the default, so convertValue never meets a null
        // formatter.
        this.formatter = null == formatter ? new DefaultCsvExportFormatter() : formatter;
    }

    public CsvExporter() {
        this(null);
    }

    protected final String convertValue(final Object rawValue) {
        return formatter.format(rawValue);
    }

    /**
     * Resetting columnCount to null lets the next counted line set the width. The same exporter
     * can therefore run again with a different width.
     */
    void startExport(final CSVWriter csvWriter) throws IOException {
        this.csvWriter = csvWriter;
        this.columnCount = null;
        export();
    }

    /**
     * Gibt das übergebene Array in den Stream des internen CSVWriter-Instances
     * aus.
     * <p/>
     * @param values
     *                  das zu schreibende CSV-konforme Array. Ist dieser Parameter
     *                  {@code null}, wird eine leere Zeile ausgegeben.
     * @throws IOException
     *                     sobald das Schreiben fehl schlägt
     * @see net.sf.csv4j.CSVWriter#writeLine(java.lang.String[])
     * @see net.sf.csv4j.CSVWriter#writeLine(java.util.List)
     */
    protected final void writeLine(final String[] values) throws IOException {
        // A null row writes an empty line and skips the column check. Blank lines never fix or
        // break the column count.
        if (null == values) {
            csvWriter.writeLine(new String[0]);
        } else {
            validateColumnCount(values.length);
            csvWriter.writeLine(values);
        }
    }

    /**
     * Gibt die CSV-konforme Liste von Strings in den Stream des internen
     * CSVWriter-Instances aus.
     * <p/>
     * @param values
     *                  die zu schreibende CSV-konforme Liste. Ist dieser Parameter
     *                  {@code null}, wird eine leere Zeile ausgegeben.
     * @throws IOException
     *                     sobald das Schreiben fehl schlägt
     * @see net.sf.csv4j.CSVWriter#writeLine(java.lang.String[])
     * @see net.sf.csv4j.CSVWriter#writeLine(java.util.List)
     */
    protected final void writeLine(final List<String> values) throws IOException {
        if (null == values) {
            csvWriter.writeLine(new String[0]);
        } else {
            // The count is checked before writing, so a row of the wrong width is never written.
            validateColumnCount(values.size());
            csvWriter.writeLine(values);
        }
    }

    /**
     * Gibt den Header (zumeist die erste Zeile im CSV-File, welche die
     * Bezeichnungen der Spalten enthält) in den Stream des internen
     * CSVWriter-Instances aus. Die Methode gibt eine leere Zeile aus, wenn
     * {@code fields} {@code null} ist.
     * <p/>
     * @param fields
     *               das zu schreibende CSV-konforme Array.
     * @throws IOException
     *                     sobald das Schreiben fehl schlägt oder sich die Spaltenanzahl ändert
     * @see net.sf.csv4j.CSVWriter#writeHeaderLine(java.util.SortedMap)
     */
    protected final void writeHeaderLine(final SortedMap<String, String> fields) throws IOException {
        if (null == fields) {
            csvWriter.writeHeaderLine(new TreeMap<String, String>());
        } else {
            // Header lines count as well. The header's size fixes the width for every data line
            // that follows.
            validateColumnCount(fields.size());
            csvWriter.writeHeaderLine(fields);
        }
    }

    /**
     * Gibt data (die Daten der Spalte) in den Stream des internen CSVWriter-
     * Instances aus. Ist {@code fields} {@code null}, wird eine leere Zeile
     * ausgegeben.
     * <p/>
     * @param fields
     *               das zu schreibende CSV-konforme Array.
     * @throws IOException
     * @see net.sf.csv4j.CSVWriter#writeDataLine(java.util.SortedMap)
     */
    protected final void writeDataLine(final SortedMap<String, String> fields) throws IOException {
        if (null == fields) {
            csvWriter.writeDataLine(new TreeMap<String, String>());
        } else {
            validateColumnCount(fields.size());
            csvWriter.writeDataLine(fields);
        }
    }

    /**
     * Gibt einen einzeiligen Kommentar in den Stream des internen
     * CSVWriter-Instances aus. Die Methode gibt eine leere Kommentarzeile aus,
     * sofern {@code comment null} ist.
     * <p/>
     * @param comment
     *                    der auszugebende Kommentar
     * @throws IOException
     * @see net.sf.csv4j.CSVWriter#writeCommentLine(java.lang.String)
     */
    protected final void writeCommentLine(final String comment) throws IOException {
        if (null == comment) {
            csvWriter.writeCommentLine("");
        } else {
            csvWriter.writeCommentLine(comment);
        }
    }

    /**
     * Gibt eine leere Kommentarzeile in den Stream des internen
     * CSVWriter-Instances aus. Diese Methode ist die verkürzte Form von
     * writeCommentLine("").
     * <p/>
     * @throws IOException
     */
    protected final void writeCommentLine() throws IOException {
        this.writeCommentLine("");
    }

    /**
     * Diese Methode vereinfacht das Ausschreiben eines Kommentars, welcher sich über
     * mehrere Zeilen erstreckt. Zu empfangen sind String, wobei jeder String eine
     * Zeile ausmacht. Die letzte Zeile ist zugleich eine leere Zeile.
     * <p/>
     * @param comments
     *                 die Kommentarzeilen
     * @throws IOException
     */
    protected final void writeCommentBlock(String... comments) throws IOException {
        // A null or empty argument writes nothing, not even the trailing blank comment line.
        if (null != comments && 0 != comments.length) {
            for (String comment : comments) {
                writeCommentLine(comment);
            }
            writeCommentLine();
        }
    }

    /**
     * The first counted line sets the count, and any later line of another length throws. Example:
     * a 3-field header followed by a 4-field data line fails on the data line.
     */
    private void validateColumnCount(final int currentLine) throws StandardViolationException {
        if (null == columnCount) {
            columnCount = currentLine;
        } else if (columnCount != currentLine) {
            throw new StandardViolationException("Column count changed during export.");
        }
    }

    private void export() throws IOException {
        exportImpl();
    }

    protected abstract void exportImpl() throws IOException;

    public static interface ExportEnabled {

        boolean isEnabled();

    }

    /**
     * Extends IOException so it passes through the existing throws clauses. exportAndCatch reports
     * it like any other export failure.
     */
    private static final class StandardViolationException extends IOException {

        private static final long serialVersionUID = 0L;

        public StandardViolationException(final String message) {
            super("A Violation to the RFC4180 occured (See http://www.ietf.org/rfc/rfc4180.txt). " + (
                    null == message ? "" : message));
        }

        public StandardViolationException() {
            this(null);
        }

    }

}
