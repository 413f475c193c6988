/*
 * Snapshot of a table's selection, taken when the transferable is created. The TableTransferHelper
 * stored on the table supplies the rows, column names and cell values, and each is formatted to
 * text by the default CSV formatter. getCsvData renders the snapshot again on every request,
 * picking the delimiter from the flavor's MIME type. It returns a String or an InputStream
 * according to the flavor's representation class.
 */
package de.welberen.draco.common.ui.table.transferable;

import de.welberen.draco.common.table.transferable.TableTransferHelper;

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

    /**
     * Values are captured here, so edits to the table after copying do not change what is pasted.
     */
    TypedTableCsvTransferable(final JTable table, final String mimeType) {
        super(mimeType);
        final CsvExportFormatter formatter = new DefaultCsvExportFormatter();
        final TableTransferHelper tableTransferHelper = TableTransferHelper.class.cast(table.getClientProperty(TableTransferHelper.class));
        final int[] rows = tableTransferHelper.getRows(table);
        for (Object column : tableTransferHelper.getColumnValues(table)) {
            columnNames.add(formatter.format(column));
        }
        for (int row : rows) {
            // The capacity is only a hint. A row's length follows what getRowValues returns.
            final List<String> values = new ArrayList<>(columnNames.size());
            for (Object cellValue : tableTransferHelper.getRowValues(table, row)) {
                values.add(formatter.format(cellValue));
            }
            rowValues.add(values);
        }
    }

    @Override
    protected Object getCsvData(final DataFlavor flavor) {
        try {
            final StringBuilderWriter sbw = new StringBuilderWriter();
            final CsvExport ce = new CsvExport(new TypedTableCsvExporter(getMimeType(), columnNames, rowValues));
            // ';' for text/csv and a tab for the string flavor match the readers
            // CsvTableTransferHandler builds for those sources. The handler's own MIME type keeps
            // the exporter's default delimiter.
            if (MIME_TYPE_TEXT_CSV.equals(flavor.getPrimaryType() + "/" + flavor.getSubType())) {
                ce.setDelimChar(';');
            }
            else if (DataFlavor.stringFlavor.equals(flavor)) {
                ce.setDelimChar('\t');
            }
            ce.export(sbw);
            
            // The string flavor and the "; class=java.lang.String" flavors return text. Stream
            // flavors get a fresh stream over the same text, and any other representation yields
            // null.
            if (String.class.isAssignableFrom(flavor.getRepresentationClass())) {
                return sbw.getString();
            }
            if (InputStream.class.isAssignableFrom(flavor.getRepresentationClass())) {
                return new StringInputStream(sbw.getString());
            }
            return null;
        }
        catch (IOException ex) {
            // An export failure is logged and null is returned, so the receiver gets no data
            // instead of an exception.
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return null;
        }
    }

}
