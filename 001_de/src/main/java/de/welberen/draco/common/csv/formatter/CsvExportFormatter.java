package de.welberen.draco.common.csv.formatter;

/**
 * Dieses Interface definiert ein Objekt, welches in der Lage versetzen Objekte zu formatieren.
 */
public interface CsvExportFormatter {

    /**
     * Formatiert das Übergebene Object. Sollte ein {@code null} übergeben werden, gibt die Methode einen leeren String zurück.
     * <p/>
     * @param rawValue
     *                    das zu formatierende Object
     * @return den aus dem Objekt gewonnenen String
     */
    String format(Object rawValue);

}
