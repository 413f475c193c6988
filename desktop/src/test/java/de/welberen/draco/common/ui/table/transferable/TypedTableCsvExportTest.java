/*
 * Exports through CsvExport with a TypedTableCsvExporter into a string, then parses it with
 * csv4j's CSVReader. This shows that commas, quotes and line breaks survive the round trip and
 * that a row of the wrong width fails.
 */
package de.welberen.draco.common.ui.table.transferable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.csv.CsvExport;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import net.sf.csv4j.CSVReader;
import net.sf.csv4j.ParseException;

import org.junit.jupiter.api.Test;

/**
 * A table copied as CSV: the flavor tag, the header and the rows, read back as the table import
 * reads them.
 */
class TypedTableCsvExportTest {

    private static final String MIME_TYPE = "application/x-test-table";

    /**
     * Runs one export into memory and returns the whole text.
     */
    private static String export(List<String> columns, List<List<String>> rows) throws IOException {
        final StringWriter writer = new StringWriter();
        new CsvExport(new TypedTableCsvExporter(MIME_TYPE, columns, rows), "Export").export(writer);
        return writer.toString();
    }

    @Test
    void exportedTableReadsBackWithHeaderAndRows() throws IOException, ParseException {
        // A comma, embedded quotes and a newline each force quoting.
        final String csv = export(List.of("Name", "Comment"),
                List.of(List.of("CPU 1", "rack A, left"), List.of("CPU \"2\"", "two\nlines")));

        assertTrue(csv.startsWith("# Flavor=" + MIME_TYPE + "\n"), csv);
        // The reader's first returned line is the header, so the flavor line does not come back as
        // a row.
        final CSVReader reader = new CSVReader(new StringReader(csv));
        assertEquals(List.of("Name", "Comment"), reader.readLine());
        assertEquals(List.of("CPU 1", "rack A, left"), reader.readLine());
        assertEquals(List.of("CPU \"2\"", "two\nlines"), reader.readLine());
        // After the last row the reader returns an empty list.
        assertTrue(reader.readLine().isEmpty());
    }

    @Test
    void rowWithAnotherColumnCountIsRefused() {
        // One value set against two columns.
        final IOException ex = assertThrows(IOException.class,
                () -> export(List.of("Name", "Comment"), List.of(List.of("CPU 1"))));
        assertTrue(ex.getMessage().contains("RFC4180"), ex.getMessage());
    }
}
