/*
 * Stand-in for the CSV library net.sf.csv4j, which no registry serves: a small working replacement
 * written from what this project calls. Writes delimited records straight to the given writer; a
 * field that holds the delimiter, a double quote or a line break is put in double quotes.
 */
package net.sf.csv4j;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

public class CSVWriter {

    private static final String LINE_SEPARATOR = "\n";
    private final Writer writer;
    private final char delimiter;

    public CSVWriter(Writer writer) {
        this(writer, ',');
    }

    public CSVWriter(Writer writer, char delimiter) {
        this.writer = writer;
        this.delimiter = delimiter;
    }

    public void writeLine(String[] values) throws IOException {
        writeLine(Arrays.asList(values));
    }

    public void writeLine(List<String> values) throws IOException {
        write(values);
    }

    /** Writes the keys of the map, the column names, in their order. */
    public void writeHeaderLine(SortedMap<String, String> fields) throws IOException {
        write(fields.keySet());
    }

    /** Writes the values of the map in the order of their column names. */
    public void writeDataLine(SortedMap<String, String> fields) throws IOException {
        write(fields.values());
    }

    public void writeCommentLine(String comment) throws IOException {
        writer.write("#" + comment + LINE_SEPARATOR);
    }

    private void write(Collection<String> values) throws IOException {
        final StringBuilder line = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            if (!first) {
                line.append(delimiter);
            }
            first = false;
            line.append(quote(null == value ? "" : value));
        }
        writer.write(line + LINE_SEPARATOR);
    }

    private String quote(String value) {
        if (value.indexOf(delimiter) < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
