package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import org.openide.util.NbBundle;

/**
 * Builds a two-column label and value table of OSD key settings from a SystemConfigData. The hot
 * key and fast key names are always shown. The GB2312 and Japanese encoding flags appear only for
 * configs below V0601 classic or V0100 next-gen. getRowCount and getValueAt use the same version
 * check, so the row count matches the cases.
 */
public class SystemGeneralOsdSettingsPdfTableModel extends AbstractSystemTableModel {

    private final DisplayData displayData;
    private final SystemConfigData systemConfigData;

    public SystemGeneralOsdSettingsPdfTableModel(final SystemConfigData systemConfigData) {
        // DisplayData is fetched once here rather than on each getValueAt call.
        this.displayData = systemConfigData.getDisplayData();
        this.systemConfigData = systemConfigData;
    }

    @Override
    public int getRowCount() {
        if (Version.greaterOrEquals(systemConfigData.getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
            return 2;
        }
        // Older configs add the two encoding rows after the hot key and fast key rows.
        return 4;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        if (Version.greaterOrEquals(systemConfigData.getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
            switch (row) {
                // HOTKEY
                case 0:
                    return col == 0 ? getLabel("HotKey") : displayData.getHotKey().getName();
                // FASTKEY
                case 1:
                    return col == 0 ? getLabel("FastKey") : displayData.getFastKey().getName();
                default:
                    return " ";
            }
        } else {
            switch (row) {
                // HOTKEY
                case 0:
                    return col == 0 ? getLabel("HotKey") : displayData.getHotKey().getName();
                // FASTKEY
                case 1:
                    return col == 0 ? getLabel("FastKey") : displayData.getFastKey().getName();
                // GB2312 Decoding
                case 2:
                    // The encoding rows return the raw Boolean, while the key rows return key
                    // names as text.
                    return col == 0 ? getLabel2("Gb2312") : systemConfigData.isGB2312();
                // JapaneseEncoding
                case 3:
                    return col == 0 ? getLabel2("JapaneseEncoding") : systemConfigData.isJapaneseEncoding();
                default:
                    return " ";
            }
        }

    }

    @Override
    protected String getLabel(final String name) {
        return NbBundle.getMessage(DisplayData.class, "DisplayData." + name);
    }

    /**
     * Encoding labels use SystemConfigData's bundle with the "SystemData.Status." prefix, while
     * getLabel uses DisplayData's bundle with the "DisplayData." prefix.
     */
    private String getLabel2(final String name) {
        return NbBundle.getMessage(SystemConfigData.class, "SystemData.Status." + name);
    }
}
