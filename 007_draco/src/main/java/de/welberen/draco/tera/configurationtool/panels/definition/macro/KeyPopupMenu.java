/*
 * Popup menu that copies, pastes and resets a macro key through a MacroKeyTableModel. Copy stores
 * a snapshot of the model's current key in this menu. Paste hands that snapshot back to the model
 * with the triggering event, then refreshes the table. Reset asks the model to reset the key for
 * the event. The enabled state of all actions is recomputed whenever isEnabled is queried.
 * Everything is off when the config model is a SwitchDataModel or the referenced object is null,
 * and paste also needs a prior copy.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

final class KeyPopupMenu<T> extends JPopupMenu {

    private final ConfigDataModel configDataModel;
    private ObjectReference<T> objectReference;
    private KeyPopupMenu<T>.CopyAction copyAction;
    private KeyPopupMenu<T>.PasteAction pasteAction;
    private KeyPopupMenu<T>.ResetAction resetAction;
    /**
     * Stays null until the first copy. CopyAction writes it and PasteAction reads it, so the
     * snapshot lasts across showings of the same menu instance.
     */
    private MacroKeyTableModel.MacroKeysCopy copy;
    private final MacroKeyTableModel model;

    public KeyPopupMenu(ConfigDataModel configDataModel, ObjectReference<T> objectReference, MacroKeyTableModel model) {
        this.configDataModel = configDataModel;
        this.objectReference = objectReference;
        this.model = model;
        // All three actions must exist before reevaluate runs, because it dereferences each field.
        // Assigning inside add makes the field and the menu entry the same object.
        add(copyAction = new CopyAction());
        add(pasteAction = new PasteAction());
        add(resetAction = new ResetAction());
    }

    @Override
    public boolean isEnabled() {
        // Querying isEnabled also refreshes each action's enabled state, so the items reflect the
        // current object and copy state.
        reevaluate();
        return !(configDataModel instanceof SwitchDataModel) && objectReference.getObject() != null;
    }

    private void reevaluate() {
        // Paste needs the same conditions as copy and reset, plus a non-null snapshot.
        pasteAction.setEnabled(copy != null && !(configDataModel instanceof SwitchDataModel) && objectReference.getObject() != null);
        copyAction.setEnabled(!(configDataModel instanceof SwitchDataModel) && objectReference.getObject() != null);
        resetAction.setEnabled(!(configDataModel instanceof SwitchDataModel) && objectReference.getObject() != null);
    }

    private final class CopyAction extends AbstractAction {

        public CopyAction() {
            super(Bundle.KeyPopupMenu_Key_Copy());
            // Starts disabled; reevaluate sets the real state.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Reevaluating right after the copy makes paste enabled at once, without waiting for
            // the next isEnabled query.
            copy = model.copyKey(model.getCurrentKey());
            reevaluate();
        }
    }

    private final class PasteAction extends AbstractAction {

        public PasteAction() {
            super(Bundle.KeyPopupMenu_Key_Paste());
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The snapshot is non-null here only when paste was enabled by reevaluate after a
            // copy.
            model.pasteKey(e, copy);
            // Notifies the table so it redraws the pasted values.
            model.fireTableDataChanged();
        }
    }

    private final class ResetAction extends AbstractAction {

        public ResetAction() {
            super(Bundle.KeyPopupMenu_Key_Reset());
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            model.resetKey(e);
        }
    }
}
