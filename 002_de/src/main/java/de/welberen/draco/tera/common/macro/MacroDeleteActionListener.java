package de.welberen.draco.tera.common.macro;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Resets all macro keys of a console via the MacroKeyTableModel.
 *
 */
public final class MacroDeleteActionListener<T extends DataObject> implements ActionListener {

    /** the LookupModifiable containing the MacroKeyTableModel */
    private final LookupModifiable lookupModifiable;
    /** the model that will commit the ui changes */
    private final TeraConfigDataModel model;
    /**
     * -1 means no ID was set. The table model then keeps whatever current ID it already has when
     * the console is reset.
     */
    private int currentID = -1;
    /** a switch which signals that the committment will be performed internally */
    private boolean internalCommit;

    /** 
     * Constructor - this Constructor sets the internalCommit feature to <code>true</code>.
     * 
     * @param lookupModifiable
     * @param model
     */
    public MacroDeleteActionListener(final LookupModifiable lookupModifiable,
            final TeraConfigDataModel model) {
        this(lookupModifiable, model, true);
    }

    /** 
     * Constructor - creates an MacroDeleteActionListener.
     * 
     * @param lookupModifiable
     * @param model
     * @param internalCommit <code>true</code> if the commit will be performed
     *  internally, otherwise <code>false</code>
     */
    public MacroDeleteActionListener(final LookupModifiable lookupModifiable,
            final TeraConfigDataModel model, final boolean internalCommit) {
        this.lookupModifiable = lookupModifiable;
        this.model = model;
        this.internalCommit = internalCommit;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final MacroKeyTableModel tableModel =
                lookupModifiable.getLookup().lookup(MacroKeyTableModel.class);
        // Without a table model in the lookup nothing is reset, but the commit below still runs
        // when internalCommit is set.
        if (null != tableModel) {
            if (currentID != -1) {
                tableModel.setCurrentId(currentID);
            }
            // resetConsole pastes an empty copy, so every function key of the current console is
            // cleared.
            tableModel.resetConsole(e);
        }
        // With internalCommit false the caller owns the commit; until then the cleared keys stay
        // uncommitted changes.
        if (internalCommit) {
            model.commit(model.getUIThreshold());
        }
    }

    /**
     * Sets the current console ID for this MacroDeleteActionListener. The
     * current ID is needed to reference the console to delete.
     * 
     * @param id 
     */
    public void setCurrentId(final int id) {
        currentID = id;
    }
}
