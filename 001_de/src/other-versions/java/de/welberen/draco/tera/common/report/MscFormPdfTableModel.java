/*
 * Builds a two-row label/value table for a control group: its arrangement name and whether it is
 * manual. Labels come from the ControlGroupData message bundle under the ControlGroupData prefix.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;

import org.openide.util.NbBundle;

public class MscFormPdfTableModel extends AbstractSystemTableModel {

    private ControlGroupData data;

    public MscFormPdfTableModel(ControlGroupData data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                // Shows the name of the arrangement object, so the arrangement is expected to be
                // non-null.
                return col == 0 ? getLabel("Arrangement") : data.getArrangement().getName(); // NOI18N
            case 1:
                // The manual flag is rendered as fixed English Yes or No rather than the
                // enabled/disabled wording.
                return col == 0 ? getLabel("Manual") : (data.isManual() ? "Yes" : "No"); // NOI18N
            default:
                return " "; // NOI18N
        }
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(ControlGroupData.class, "ControlGroupData." + name); // NOI18N
    }

}
