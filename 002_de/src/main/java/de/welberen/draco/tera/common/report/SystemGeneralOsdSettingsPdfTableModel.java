/*
 * Supplies a four-row label/value table of display settings: the hot key and fast key names from
 * the display data, then the GB2312 and Japanese encoding flags from the system configuration.
 * Labels come from two bundles, so each row picks either getLabel or getLabel2.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import org.openide.util.NbBundle;

public class SystemGeneralOsdSettingsPdfTableModel extends AbstractSystemTableModel {

    private final DisplayData displayData;
    private final SystemConfigData systemConfigData;

    public SystemGeneralOsdSettingsPdfTableModel(final SystemConfigData systemConfigData) {
        this.displayData = systemConfigData.getDisplayData();
        this.systemConfigData = systemConfigData;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Column 0 holds the label and any other column holds the value; rows past 3 yield a
        // single space.
        switch (row) {
            case 0:
                return col == 0 ? getLabel("HotKey") : displayData.getHotKey().getName();
            case 1:
                return col == 0 ? getLabel("FastKey") : displayData.getFastKey().getName();
            case 2:
                // The encoding flags are returned as Boolean values, not passed through
                // stateToString as the state rows of the other system tables are.
                return col == 0 ? getLabel2("Gb2312") : systemConfigData.isGB2312();
            case 3:
                return col == 0 ? getLabel2("JapaneseEncoding") : systemConfigData.isJapaneseEncoding();
            default:
                break;
        }
        return " ";
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(DisplayData.class, "DisplayData." + name);
    }

    /**
     * Looks in the SystemConfigData bundle under "SystemData.Status.", whereas getLabel uses the
     * DisplayData bundle under "DisplayData.".
     */
    private String getLabel2(String name) {
        return NbBundle.getMessage(SystemConfigData.class, "SystemData.Status." + name);
    }

}
