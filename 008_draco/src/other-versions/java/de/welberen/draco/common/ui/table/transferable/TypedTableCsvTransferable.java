/*
 * Captures a table's column headers and chosen rows as formatted strings at construction, using a
 * TableTransferHelper stored on the table, and renders them as CSV only when a flavor is
 * requested. getCsvData feeds the stored lists to CsvExport through a TypedTableCsvExporter, picks
 * the delimiter from the flavor and returns the text as a String or an InputStream.
 */
package de.welberen.draco.common.ui.table.transferable;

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

final class TypedTableCsvTransferable extends CsvTransferable {

    private static final System.Logger LOG = System.getLogger(TypedTableCsvTransferable.class.getName());

    private final List<String> columnNames = new ArrayList<>();
    private final List<List<String>> rowValues = new ArrayList<>();

    TypedTableCsvTransferable(final JTable table, final String mimeType) {
        super(mimeType);

        final CsvExportFormatter formatter = new DefaultCsvExportFormatter();
        // Precondition: the table must hold a TableTransferHelper as the client property keyed by
        // that class; the helper decides which rows and column values are copied.
        final TableTransferHelper tableTransferHelper = TableTransferHelper.class.cast(table.getClientProperty(TableTransferHelper.class));
        final int[] rows = tableTransferHelper.getRows(table);
        
        for (Object column : tableTransferHelper.getColumnValues(table)) {
            // Values are formatted right away, so later table edits do not change what is
            // transferred.
            columnNames.add(formatter.format(column));
        }
        for (int row : rows) {
            // The capacity is only a hint; a row's value count is not checked against the header
            // count.
            final List<String> values = new ArrayList<>(columnNames.size());
            for (Object cellValue : tableTransferHelper.getRowValues(table, row)) {
                values.add(formatter.format(cellValue));
            }
            rowValues.add(values);
        }
    }

    @Override
    @SuppressWarnings({"UseSpecificCatch", "TooBroadCatch"})
    protected Object getCsvData(final DataFlavor flavor) {
        try {
            final StringBuilderWriter sbw = new StringBuilderWriter();
            // A new exporter is built per call, so each flavor request formats the same stored
            // data again.
            final CsvExport ce = new CsvExport(new TypedTableCsvExporter(getMimeType(), columnNames, rowValues));

            // the delimiter depends on the requested flavor
            if ("text/csv".equals(flavor.getPrimaryType()+"/"+flavor.getSubType())) {
                // Flavors of type text/csv use ';', the plain string flavor uses a tab, and any
                // other flavor keeps CsvExport's default delimiter.
                ce.setDelimChar(';');
            } else if (DataFlavor.stringFlavor.equals(flavor)) {
                ce.setDelimChar('\t');
            }

            ce.export(sbw);

            // The same text is returned directly or wrapped as a stream; flavors with any other
            // representation class get null.
            if (String.class.isAssignableFrom(flavor.getRepresentationClass()))
                return sbw.getString();
            else if (InputStream.class.isAssignableFrom(flavor.getRepresentationClass()))
                return new StringInputStream(sbw.getString());

            return null;
        } catch (IOException ex) {
            // Export failures are logged and turned into a null result rather than rethrown.
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return null;
        }
    }

}
