/*
 * Base for CSV exports of a Tera configuration model: a subclass supplies a CsvExporter for the
 * model, and the final performExport wraps it in a CsvExport and writes to the given writer.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExport;
import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.io.IOException;
import java.io.Writer;

public abstract class AbstractTeraCsvExport implements TeraCsvExport {

    public AbstractTeraCsvExport() {
    }

    @Override
    public final void performExport(TeraConfigDataModel configDataModel, Writer writer) throws IOException {
        CsvExporter csvExporter = createCsvExporter(configDataModel);
        CsvExport ce = new CsvExport(csvExporter);
        // Only the first character of the exporter's delimiter string is used, so that string must
        // not be empty.
        ce.setDelimChar(csvExporter.getCsvDelimiter().charAt(0));
        ce.export(writer);
    }

    protected abstract CsvExporter createCsvExporter(TeraConfigDataModel configDataModel);
}
