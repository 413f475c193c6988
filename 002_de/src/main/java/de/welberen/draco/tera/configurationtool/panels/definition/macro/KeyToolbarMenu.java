/*
 * Provides a toolbar of copy, paste and delete actions that work on the macro key table model's
 * current key. Copy keeps the model's copy of that key in this toolbar, and paste hands that copy
 * back to the model. Delete asks whether to reset the current key or all keys. The actions are
 * allowed only while an object is selected and the configuration is either not a switch model or a
 * Tera switch model in online configuration mode, and paste also needs an earlier copy. Every
 * table change reruns reevaluate, which puts these rules into the actions' enabled flags.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.macro.MacroKeyTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Toolbar with option entries for the active Key.
 */
final class KeyToolbarMenu<T> extends JPanel {

    /**
     * Last copied key, null until the first copy; paste stays disabled while it is null, and it
     * keeps its value when the current key changes.
     */
    private MacroKeyTableModel.MacroKeysCopy copy;
    private final MacroKeyTableModel model;
    private final PasteAction pasteAction;
    private final CopyAction copyAction;
    private final DeleteAction deleteAction;
    private final LookupModifiable lm;
    private final ObjectReference<T> objectReference;

    KeyToolbarMenu(LookupModifiable lm, ObjectReference<T> objectReference, MacroKeyTableModel tableModel) {
        super(new FlowLayout(FlowLayout.RIGHT));
        this.lm = lm;
        this.objectReference = objectReference;
        model = tableModel;
        // add actions.
        copyAction = new CopyAction();
        pasteAction = new PasteAction();
        deleteAction = new DeleteAction();

        // Any table event, including the one fired after a paste, reruns reevaluate, so the
        // buttons follow the selected object and the configuration mode.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                reevaluate();
            }
        });

        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        add(new JButton(copyAction));
        add(new JButton(pasteAction));
        add(new JButton(deleteAction));
    }

    private void reevaluate() {
        final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        final boolean onlineConfigModeEnabled = configDataModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
        // With no config model in the lookup both instanceof tests are false, so only a selected
        // object is required. A switch model that is not a Tera switch model never enables the
        // actions.
        final boolean enabled = ((!(configDataModel instanceof SwitchDataModel)) || onlineConfigModeEnabled) && objectReference.getObject() != null;
        pasteAction.setEnabled(copy != null && enabled);
        copyAction.setEnabled(enabled);
        deleteAction.setEnabled(enabled);
    }

    final private class CopyAction extends AbstractConvenienceAction {

        CopyAction() {
            super(Bundle.KeyToolbarMenu_Key_Copy());
            setEnabled(false);
            setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/copy.png", "de/welberen/draco/common/ui/resources/darkui/18x18/copy.png"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Stores whatever copyKey returns for the current key, so a later paste uses this copy
            // even after the current key changes. reevaluate enables paste at once.
            copy = model.copyKey(model.getCurrentKey());
            reevaluate();
        }

        /**
         * Recomputes the rule from reevaluate on every call, so the value returned does not depend
         * on the flag set through setEnabled.
         */
        @Override
        public boolean isEnabled() {
            final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            final boolean onlineConfigModeEnabled = configDataModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
            return ((!(configDataModel instanceof SwitchDataModel)) || onlineConfigModeEnabled) && objectReference.getObject() != null;
        }

    }

    final public class PasteAction extends AbstractConvenienceAction {

        PasteAction() {
            super(Bundle.KeyToolbarMenu_Key_Paste());
            setEnabled(false);
            setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/paste.png", "de/welberen/draco/common/ui/resources/darkui/18x18/paste.png"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The stored copy is not cleared, so the same copy can be pasted onto several keys in
            // turn. fireTableDataChanged then notifies the model's listeners, including this
            // toolbar's own.
            model.pasteKey(e, copy);
            model.fireTableDataChanged();
        }

        @Override
        public boolean isEnabled() {
            final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            final boolean onlineConfigModeEnabled = configDataModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
            // Uses the same rule as copy and delete, and additionally requires a stored copy.
            return copy != null && ((!(configDataModel instanceof SwitchDataModel)) || onlineConfigModeEnabled) && objectReference.getObject() != null;
        }
    }

    final public class DeleteAction extends AbstractConvenienceAction {

        DeleteAction() {
            super(Bundle.KeyToolbarMenu_Key_Delete());
            setEnabled(false);
            setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/delete.png", "de/welberen/draco/common/ui/resources/darkui/18x18/delete.png"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The order of the buttons matters: the button that resets the selected key is at
            // position 0 and the one that resets all keys is at position 1, the values of
            // YES_OPTION and NO_OPTION tested below.
            String[] buttons = new String[2];
            buttons[0] = Bundle.KeyToolbarMenu_Key_Delete_Selected();
            buttons[1] = Bundle.KeyToolbarMenu_Key_Delete_All();

            int buttonState = OptionPane.showOptionDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.KeyToolbarMenu_Key_Delete_Message(),
                    Bundle.KeyToolbarMenu_Key_Delete_Title(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    buttons,
                    buttons[0]);

            // Any other result from the dialog leaves the keys unchanged.
            if (buttonState == JOptionPane.YES_OPTION) {
                model.resetKey(e);
            } else if (buttonState == JOptionPane.NO_OPTION) {
                model.resetAll(e);
            }
        }

        @Override
        public boolean isEnabled() {
            final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            final boolean onlineConfigModeEnabled = configDataModel instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
            return ((!(configDataModel instanceof SwitchDataModel)) || onlineConfigModeEnabled) && objectReference.getObject() != null;
        }
    }

}
