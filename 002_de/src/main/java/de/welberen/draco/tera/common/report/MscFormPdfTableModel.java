/*
 * Lays out a fixed three-row form for a control group on top of AbstractSystemTableModel. Column 0
 * holds a label and any other column holds the value, in the order arrangement name, manual flag
 * and ACL flag.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;

import org.openide.util.NbBundle;

public class MscFormPdfTableModel extends AbstractSystemTableModel {

    private final ControlGroupData data;

    public MscFormPdfTableModel(ControlGroupData data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch ( row ) {
            case 0:
                return col == 0 ? getLabel("Arrangement") : data.getArrangement().getName();
            case 1:
                return col == 0 ? getLabel("Manual") : stateToString(data.isManual());
            case 2:
                return col == 0 ? getLabel("Acl") : stateToString(data.isAcl());
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Labels come from ControlGroupData's bundle. For example, getLabel("Acl") reads key
        // ControlGroupData.Acl.
        return NbBundle.getMessage(ControlGroupData.class, "ControlGroupData." + name);
    }
}
