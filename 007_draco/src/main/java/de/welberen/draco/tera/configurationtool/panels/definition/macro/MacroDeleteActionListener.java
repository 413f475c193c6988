/*
 * Handles the macro delete action: it hands the selected macro id to the macro key table model
 * found in the lookup, resets that table's console with the event, and then commits the
 * configuration model at its UI threshold.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MacroDeleteActionListener<T extends DataObject> implements ActionListener {

    private final LookupModifiable lookupModifiable;
    private final TeraConfigDataModel model;

    /**
     * -1 means no id was set, so the table model keeps its own current id.
     */
    private int currentID = -1;

    public MacroDeleteActionListener(LookupModifiable lookupModifiable, TeraConfigDataModel model) {
        this.lookupModifiable = lookupModifiable;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MacroKeyTableModel tableModel = lookupModifiable.getLookup().lookup(MacroKeyTableModel.class);
        if(tableModel != null) {
            if(currentID != -1) {
                tableModel.setCurrentId(currentID);
            }
            tableModel.resetConsole(e);
        }
        // The commit runs even when no table model is in the lookup.
        model.commit(model.getUIThreshold());
    }

    public void setCurrentId(int id) {
        this.currentID = id;
    }
}
