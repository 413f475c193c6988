/*
 * Assignment panel for 32 PC items that shows names and types from SysPcData. It keeps the base
 * class's bit-mask updateItem, so concrete subclasses still supply the mask and the model
 * listener. Unlike the AP variant it registers no property listener of its own.
 */
package de.welberen.draco.major.configurationtool.panels.assignment;

import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SysPcData;

import java.util.List;

import org.openide.util.NbBundle;

public abstract class AbstractAssignmentSysPcName extends AbstractAssignmentPanel {

    public AbstractAssignmentSysPcName(MajorConfigDataModel configDataModel) {
        super(configDataModel);
    }

    @Override
    protected AssignmentPanelView getAssignmentPanelView() {
        // Each side gets its own table model instance, but both read from the same SysPcData.
        return new AssignmentPanelView(new AssignmentPcDataTableModel(getConfigData().getSysConfigData().getSysPcData()));
    }

    @Override
    protected AssignmentPanelView getAvailablePanelView() {
        return new AssignmentPanelView(new AssignmentPcDataTableModel(getConfigData().getSysConfigData().getSysPcData()));
    }

    @Override
    protected String getAssignmentLabel() {
        return NbBundle.getMessage(AbstractAssignmentSysPcName.class, "AbstractAssignmentSysPcName.labelAssigned.text");
    }

    @Override
    protected String getAvailableLabel() {
        return NbBundle.getMessage(AbstractAssignmentSysPcName.class, "AbstractAssignmentSysPcName.labelAvailable.text");
    }

    @Override
    protected int getItemCount() {
        // With 32 items every bit of the int mask is used, including bit 31, whose shifted value
        // is negative; the nonzero test still detects it.
        return 32;
    }

    private static final class AssignmentPcDataTableModel extends AssignmentDataTableModel {

        private SysPcData sysPcData;

        public AssignmentPcDataTableModel(SysPcData sysPcData) {
            this.sysPcData = sysPcData;
        }

        @Override
        protected Object getValueAtImpl(List<Integer> dataCollection, int rowIDX, int columnIDX) {
            // Column 0 is the name and column 1 the type; any other index yields the raw id used
            // by the add-all action.
            switch (columnIDX) {
                case 0:
                    return sysPcData.getName(dataCollection.get(rowIDX));
                case 1:
                    return sysPcData.getType(dataCollection.get(rowIDX));
                default:
                    return dataCollection.get(rowIDX);
            }
        }
    }
}
