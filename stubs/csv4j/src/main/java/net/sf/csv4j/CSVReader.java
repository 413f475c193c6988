/*
 * Stand-in for the CSV library net.sf.csv4j, which no registry serves: a small working replacement
 * written from what this project calls. Reads delimited records; a field in double quotes may hold
 * the delimiter, line breaks and doubled quotes. Lines that start with the comment character ('#'
 * unless another is given) are skipped. A blank line and the end of the input both give an empty list.
 */
package net.sf.csv4j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSVReader {

    private static final char QUOTE = '"';
    private final BufferedReader reader;
    private final char delimiter;
    private final char commentChar;
    private int lineNumber = 0;

    public CSVReader(Reader reader) {
        this(reader, ',', '#');
    }

    public CSVReader(Reader reader, char delimiter, char commentChar) {
        this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        this.delimiter = delimiter;
        this.commentChar = commentChar;
    }

    /**
     * Reads the next record.
     *
     * @return its fields; empty at a blank line or the end of the input
     */
    public List<String> readLine() throws IOException, ParseException {
        String line = nextLine();
        while (null != line && !line.isEmpty() && line.charAt(0) == commentChar) {
            line = nextLine();
        }
        final List<String> fields = new ArrayList<>();
        if (null == line || line.isEmpty()) {
            return fields;
        }
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (true) {
            if (i == line.length()) {
                if (!quoted) {
                    break;
                }
                // a quoted field goes on over the line break
                final String next = nextLine();
                if (null == next) {
                    throw new ParseException("Unterminated quoted field", lineNumber);
                }
                field.append('\n');
                line = next;
                i = 0;
                continue;
            }
            final char c = line.charAt(i++);
            if (quoted) {
                if (c == QUOTE) {
                    if (i < line.length() && line.charAt(i) == QUOTE) {
                        field.append(QUOTE);
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == QUOTE) {
                quoted = true;
            } else if (c == delimiter) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    private String nextLine() throws IOException {
        final String line = reader.readLine();
        if (null != line) {
            lineNumber++;
        }
        return line;
    }

    public void close() throws IOException {
        reader.close();
    }
}
