/*
 * Writes the copied table data as CSV: a comment line "Flavor=" plus the MIME type, then the
 * column names, then one line per row. The comment line must stay first, because
 * CsvTableTransferHandler.canParse only inspects the first line when deciding whether pasted data
 * can be read.
 */
package de.welberen.draco.common.ui.table.transferable;

import de.welberen.draco.common.csv.CsvExporter;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;
import java.util.TimeZone;

final class TypedTableCsvExporter extends CsvExporter {

    private final String mimeType;
    private final List<String> columnNames;
    private final List<List<String>> rowValues;

    TypedTableCsvExporter(
            final String mimeType,
            final List<String> columnNames,
            final List<List<String>> rowValues) {
        this.mimeType = mimeType;
        this.columnNames = columnNames;
        this.rowValues = rowValues;
    }

    @Override
    protected void exportImpl() throws IOException {
        final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        writeCommentLine("Flavor=" + mimeType);
        writeLine(columnNames);
        for (List<String> list : rowValues) {
            writeLine(list);
        }
    }

}
