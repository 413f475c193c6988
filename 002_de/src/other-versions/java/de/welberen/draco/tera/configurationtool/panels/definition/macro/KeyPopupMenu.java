/*
 * A Swing popup menu offering Copy, Paste and Reset for the current macro key of a
 * MacroKeyTableModel. Each action delegates the actual work to the table model. The menu keeps one
 * copied key snapshot, so a key copied once can be pasted onto other keys. Each call to isEnabled
 * also recomputes whether each of the three actions is enabled.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

final class KeyPopupMenu<T> extends JPopupMenu {

    private final ConfigDataModel configDataModel;
    /**
     * Null until Copy runs; while null, Paste stays disabled. It is replaced on each later Copy.
     */
    private MacroKeyTableModel.MacroKeysCopy copy;
    private final MacroKeyTableModel model;
    private KeyPopupMenu.PasteAction pasteAction;
    private KeyPopupMenu.CopyAction copyAction;
    private KeyPopupMenu.ResetAction resetAction;
    private ObjectReference<T> objectReference;

    public KeyPopupMenu(ConfigDataModel configDataModel, ObjectReference<T> objectReference, MacroKeyTableModel tableModel) {
        super();
        this.configDataModel = configDataModel;
        this.objectReference = objectReference;
        model = tableModel;
        add(copyAction = this.new CopyAction());
        add(pasteAction = this.new PasteAction());
        add(resetAction = this.new ResetAction());
    }

    @Override
    public boolean isEnabled() {
        // Called here so that every query of the menu's enabled state also refreshes its actions.
        reevaluate();
        boolean onlineConfigModeEnabled = configDataModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
        // True for a model that is not a SwitchDataModel, or for a TeraSwitchDataModel in online
        // config mode, and only while the reference holds an object. A SwitchDataModel that is not
        // in that mode disables everything.
        return (!(configDataModel instanceof SwitchDataModel) || onlineConfigModeEnabled) && (objectReference.getObject() != null);
    }

    private void reevaluate() {
        boolean onlineConfigModeEnabled = configDataModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
        boolean enabled = (!(configDataModel instanceof SwitchDataModel) || onlineConfigModeEnabled) && (objectReference.getObject() != null);
        // Paste also needs a prior Copy.
        pasteAction.setEnabled(copy != null && enabled);
        copyAction.setEnabled(enabled);
        resetAction.setEnabled(enabled);
    }

    private final class CopyAction extends AbstractAction {

        public CopyAction() {
            super(Bundle.KeyPopupMenu_Key_Copy());
            // Starts disabled until reevaluate sets the real state.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            copy = model.copyKey(model.getCurrentKey());
            // Re-run so Paste becomes enabled right after the first copy.
            reevaluate();
        }
    }

    private final class PasteAction extends AbstractAction {

        public PasteAction() {
            super(Bundle.KeyPopupMenu_Key_Paste());
            setEnabled(false);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            model.pasteKey(e, copy);
            // Notify listeners so the table shows the pasted values.
            model.fireTableDataChanged();
        }
    }

    private final class ResetAction extends AbstractAction {

        public ResetAction() {
            super(Bundle.KeyPopupMenu_Key_Reset());
            setEnabled(false);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            model.resetKey(e);
        }
    }
}
