package de.welberen.draco.common.csv.formatter;

/**
 * Diese Klasse ist ein Standard-{@code Formatter}, welcher {@link CsvExportFormatter} implementiert.
 */
public class DefaultCsvExportFormatter implements CsvExportFormatter {

    @Override
    public String format(final Object rawValue) {
        // Null becomes an empty string, as the interface requires.
        return null == rawValue ? "" : rawValue.toString();
    }

}
