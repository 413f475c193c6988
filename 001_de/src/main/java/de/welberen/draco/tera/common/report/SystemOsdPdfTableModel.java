/*
 * Provides a fixed four-row label/value table of a display's H, V and C speeds and keyboard name
 * for a PDF printout, reading values live from the held DisplayData and labels from the
 * DisplayData message bundle.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;

import org.openide.util.NbBundle;

/**
 * Model, das aus den verf√ºgbaren Daten Zeile und Spalte die Informationen zum Ausdruck bereit stellt.
 */
public class SystemOsdPdfTableModel extends AbstractSystemTableModel {

    private DisplayData data;

    public SystemOsdPdfTableModel(DisplayData data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        // Column 0 yields the label and every other column yields the value; rows past 3 yield a
        // single space.
        switch (row) {
            case 0:
                return (col==0)? getLabel("H_Speed") : Integer.valueOf(data.getHSpeed());
            case 1:
                return (col==0)? getLabel("V_Speed") : Integer.valueOf(data.getVSpeed());
            case 2:
                return (col==0)? getLabel("C_Speed") : Integer.valueOf(data.getCSpeed());
            case 3:
                return (col==0)? getLabel("Keyboard") : data.getKeyboard().getName();
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // The key is prefixed, so "Keyboard" is looked up as "DisplayData.Keyboard".
        return NbBundle.getMessage(DisplayData.class, "DisplayData."+name);
    }
}
