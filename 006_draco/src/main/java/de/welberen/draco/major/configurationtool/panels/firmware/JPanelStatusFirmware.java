/*
 * Firmware status panel registered under NAME_STATUS; its table is a FirmwareStatusTableModel over
 * the switch data model, the same base model that the update table extends with update columns.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

final class JPanelStatusFirmware extends AbstractFirmwarePanel {

    public static final String NAME_STATUS = "STATUS_FIRMWARE";
    
    public JPanelStatusFirmware(LookupModifiable lookupModifiable) {
        super(NAME_STATUS, "JPanelStatusFirmware.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected CellEnabledTableModel createTableModel() {
        return new FirmwareStatusTableModel(getSwitchDataModel());
    }
}
