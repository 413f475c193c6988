/*
 * Writes CSV text for a typed table transfer: a comment line carrying the flavor marker, which the
 * handler's canParse expects on the first line, then the column names as header, then each row in
 * list order.
 */
package de.welberen.draco.common.table.transferable;

import de.welberen.draco.common.csv.CsvExporter;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;
import java.util.TimeZone;

final class TypedTableCsvExporter extends CsvExporter {

    private final String mimeType;
    /**
     * Both lists are stored as passed and read only when exporting.
     */
    private final List<String> columnNames;
    private final List<List<String>> rowValues;

    TypedTableCsvExporter(final String mimeType, final List<String> columnNames, List<List<String>> rowValues) {
        this.mimeType = mimeType;
        this.columnNames = columnNames;
        this.rowValues = rowValues;
    }

    @Override
    protected void exportImpl() throws IOException {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        writeCommentLine("Flavor=" + mimeType);
        writeLine(columnNames);

        for (final List<String> list : rowValues) {
            writeLine(list);
        }
    }
}
