/*
 * Renders the OSD hot key and fast key from a DisplayData as a two-row label/value table for the
 * PDF report.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.AutoIdData;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;

import org.openide.util.NbBundle;

public class SystemGeneralOsdSettingsPdfTableModel extends AbstractSystemTableModel {

    private final DisplayData data;

    public SystemGeneralOsdSettingsPdfTableModel(DisplayData data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0 :
                // Column 0 shows the localized label and any other column the name of the
                // configured key; rows other than 0 and 1 give " ".
                return col == 0 ? getLabel("HotKey") : data.getHotKey().getName();
            case 1 :
                return col == 0 ? getLabel("FastKey") : data.getFastKey().getName();
            default :
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Keys are prefixed DisplayData. but looked up through AutoIdData's bundle.
        return NbBundle.getMessage(AutoIdData.class, "DisplayData." + name);
    }

}
