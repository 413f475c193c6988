/*
 * Overview table of IP module configs with two text columns. The first column shows the id through
 * the transformer supplied by the base class, and the second shows the device through a local
 * transformer. isValid accepts only a non-null config with an id greater than zero.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class IpIoBoardDefaultDefinitionOverview extends DefaultDefinitionOverview<IpModuleConfigData> {
    
    public IpIoBoardDefaultDefinitionOverview(LookupModifiable lm, ObjectReference<IpModuleConfigData> objectReference, TableModel tableModel) {
        super(lm, objectReference, IpModuleConfigData.class, tableModel, 5);
    }
    
    @Override
    protected TableColumnModel createTableColumnModel(TableModel tableModel, ObjectTransformer idTransformer) {
        // Column 0 renders the id through the transformer passed in by the base class.
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(idTransformer);
        final AlternatingRowTableCellRenderer deviceRenderer = new AlternatingRowTableCellRenderer();
        // Column 1 maps each config to its device string before rendering.
        deviceRenderer.setObjectTransformer(new DeviceObjectTransformer());
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, idRenderer));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, deviceRenderer));
        return columnModel;
    }

    @Override
    protected boolean isValid(IpModuleConfigData obj) {
        // A null entry is rejected, and an id of 0 or below also fails the check.
        if (null == obj) {
            return false;
        }
        return obj.getId() > 0;
    }

    private final static class DeviceObjectTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            // Any value that is not an IpModuleConfigData is returned unchanged.
            if (value instanceof IpModuleConfigData) {
                final IpModuleConfigData ipModuleConfigData = IpModuleConfigData.class.cast(value);
                return ipModuleConfigData.getDevice();
            }
            return value;
        }
    }
}
