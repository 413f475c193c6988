/*
 * Snapshots a Swing table's header and row values as formatted strings when constructed, then
 * renders them as delimited text each time a flavor is requested. The constructor reads everything
 * through a TableTransferHelper attached to the table, so later table edits do not change the
 * transferred data. getCsvData feeds the stored lists to a CsvExport, picks the delimiter from the
 * flavor, and returns a String or an InputStream.
 */
package de.welberen.draco.common.table.transferable;

import de.welberen.draco.common.csv.CsvExport;
import de.welberen.draco.common.csv.formatter.CsvExportFormatter;
import de.welberen.draco.common.csv.formatter.DefaultCsvExportFormatter;
import de.welberen.draco.common.io.StringBuilderWriter;
import de.welberen.draco.common.io.StringInputStream;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.openide.util.Exceptions;

final class TypedTableCsvTransferable extends CsvTransferable {

    private final List<String> columnNames = new ArrayList<>();

    private final List<List<String>> rowValues = new ArrayList<>();

    /**
     * Create a new TypedTableCsvTransferable for the specified table.
     * @param table The table to transfer to a flavor.
     * @param mimeType The mime type of the transferred data.
     */
    public TypedTableCsvTransferable(final JTable table, String mimeType) {
        super(mimeType);

        final CsvExportFormatter formatter = new DefaultCsvExportFormatter();
        // The helper must already be stored as a client property keyed by its class before this
        // constructor runs; the table itself is never read directly.
        final TableTransferHelper tableTransferHelper = TableTransferHelper.class.cast(table.getClientProperty(TableTransferHelper.class));

        final int[] rows = tableTransferHelper.getRows(table);

        for (final Object column : tableTransferHelper.getColumnValues(table)) {
            columnNames.add(formatter.format(column));
        }
        // get data rows
        for (final int row : rows) {
            // get values for row and format for type
            final List<String> values = new ArrayList<>(columnNames.size());
            // Each cell passes through the same formatter as the headers, so rows and header share
            // one text form.
            for (final Object cellValue : tableTransferHelper.getRowValues(table, row)) {
                values.add(formatter.format(cellValue));
            }
            // add to row list
            rowValues.add(values);
        }
    }


    @Override
    protected Object getCsvData(final DataFlavor flavor) {
        try {
            StringBuilderWriter sbw = new StringBuilderWriter();
            CsvExport ce = new CsvExport(new TypedTableCsvExporter(getMimeType(), columnNames, rowValues));
            // Only primary type and subtype are compared, so MIME parameters on the flavor do not
            // affect the match.
            if ("text/csv".equals(flavor.getPrimaryType() + "/" + flavor.getSubType())) {
                ce.setDelimChar(';');
            } else if (DataFlavor.stringFlavor.equals(flavor)) {
                ce.setDelimChar('\t');
            }
            ce.export(sbw);

            // Flavors whose representation is neither String nor InputStream fall through to null,
            // as does an IOException during export.
            if (String.class.isAssignableFrom(flavor.getRepresentationClass())) {
                return sbw.getString();
            } else if (InputStream.class.isAssignableFrom(flavor.getRepresentationClass())) {
                return new StringInputStream(sbw.getString());
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

}
