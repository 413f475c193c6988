/*
 * Supplies the drop-down model for a combo-box table cell editor that chooses a console from the
 * control group currently shown in the form panel. Each call builds a fresh list. The list starts
 * with a null entry as an empty choice, followed by the display console of every screen that is
 * status-available, has a valid display and is marked as control. Entries are shown through the
 * given transformer.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

public class GroupConsolesModelProvider implements ComboBoxTableCellEditor.ModelProvider {
    private MultiScreenControlFormPanel panel;
    private ObjectTransformer transformer;
    
    public GroupConsolesModelProvider (MultiScreenControlFormPanel panel, ObjectTransformer objectTransformer) {
        this.panel = panel;
        this.transformer = objectTransformer;
    }

    /**
     * Drops both references; getModel must not be called after this, as the panel dereference
     * would then fail.
     */
    public void destroy() {
        panel = null;
        transformer = null;
    }

    
    /**
     * Column, row and cell value are ignored; the choices depend only on the group loaded in the
     * panel at the time the editor opens.
     */
    @Override
    public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
        List<ConsoleData> consoleDatas = new ArrayList<>();
        ControlGroupData cgp = panel.getObjectReference().getObject();
        // The leading null stays first, so an empty choice is always offered, even when no screen
        // qualifies.
        consoleDatas.add(null);
        if (cgp != null) {
	        
	        for (MscScreenData msc : cgp.getMscScreenDatas()) {
	            // All four checks must pass. For example, a screen whose display is valid but not
	            // marked as control is left out of the list.
	            if (msc.isStatusAvailable() && msc.getDisplay() != null && msc.isDisplayValid() && msc.isControl()) {
	                consoleDatas.add(msc.getDisplay());
	            }
	        }
        	return new FilterComboBoxModel(consoleDatas, transformer);
        } else {
        	// Without a loaded control group no model is built, and the editor gets null instead
        	// of a list holding only the empty entry.
        	return null;
        }	
    }
}
