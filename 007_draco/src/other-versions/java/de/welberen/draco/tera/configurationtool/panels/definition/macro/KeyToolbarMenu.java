/*
 * Provides copy, paste and delete buttons for macro keys as a right-aligned toolbar bound to a
 * MacroKeyTableModel. Copy takes a snapshot of the model's current key, and paste writes that
 * snapshot back through the model. Delete asks whether to reset the current key or every key. All
 * three actions share one enable rule, computed from the TeraConfigDataModel in the lookup and
 * from the referenced object; paste also needs a prior copy. The rule is applied again on every
 * table change and after each copy.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.ImageUtilities;

final class KeyToolbarMenu<T> extends JPanel {

    /**
     * Null until the first copy and kept afterwards, so one copy can be pasted many times.
     */
    private MacroKeyTableModel.MacroKeysCopy copy;
    private final MacroKeyTableModel model;
    private KeyToolbarMenu<T>.PasteAction pasteAction;
    private KeyToolbarMenu<T>.CopyAction copyAction;
    private KeyToolbarMenu<T>.DeleteAction deleteAction;
    private final LookupModifiable lm;
    /**
     * The actions stay disabled while this reference holds no object.
     */
    private ObjectReference<T> objectReference;

    public KeyToolbarMenu(LookupModifiable lm, ObjectReference<T> objectReference, final MacroKeyTableModel tableModel) {
        super(new FlowLayout(FlowLayout.RIGHT));
        this.lm = lm;
        this.objectReference = objectReference;
        model = tableModel;

        copyAction = new CopyAction();
        pasteAction = new PasteAction();
        deleteAction = new DeleteAction();


        // Keeps the buttons in step with the model, including the change fired after a paste.
        tableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent e) {
				reevaluate();
			}
		});

        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        add(new JButton(copyAction));
        add(new JButton(pasteAction));
        add(new JButton(deleteAction));
    }

     /**
      * Enabled when the lookup holds no SwitchDataModel, or holds a TeraSwitchDataModel in online
      * config mode, and an object is referenced. A null lookup result counts as not a
      * SwitchDataModel, so then only the object matters. For example, a switch model with online
      * mode off disables all three buttons.
      */
     private void reevaluate() {
        TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        boolean onlineConfigModeEnabled = (configDataModel instanceof TeraSwitchDataModel) && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();

        boolean enabled = ((!(configDataModel instanceof SwitchDataModel) || onlineConfigModeEnabled) && objectReference.getObject() != null);

        pasteAction.setEnabled(copy != null && enabled);
        copyAction.setEnabled(enabled);
        deleteAction.setEnabled(enabled);
     }

    private final class CopyAction extends AbstractConvenienceAction {
        public CopyAction() {
            super(Bundle.KeyToolbarMenu_Key_Copy());
            setEnabled(false);
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_copy.png", false));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Copies whatever key the model currently marks, then re-evaluates so that paste can
            // turn on.
            copy = model.copyKey(model.getCurrentKey());
            reevaluate();
        }

        /**
         * Answers from the live lookup on every query rather than from the flag set by reevaluate;
         * the other two actions repeat this rule.
         */
        @Override
        public boolean isEnabled() {
        	TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            boolean onlineConfigModeEnabled = (configDataModel instanceof TeraSwitchDataModel) && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();

			return ((!(configDataModel instanceof SwitchDataModel) || onlineConfigModeEnabled) && objectReference.getObject() != null);
        }
    }

    public final class PasteAction extends AbstractConvenienceAction {
        public PasteAction() {
            super(Bundle.KeyToolbarMenu_Key_Paste());
            setEnabled(false);
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_paste.png", false));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Fired by hand after pasting so that listeners, this toolbar among them, see the new
            // values.
            model.pasteKey(e, copy);
            model.fireTableDataChanged();
        }

        @Override
        public boolean isEnabled() {
            TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            boolean onlineConfigModeEnabled = (configDataModel instanceof TeraSwitchDataModel) && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();

            return (copy != null && (!(configDataModel instanceof SwitchDataModel) || onlineConfigModeEnabled) && objectReference.getObject() != null);
        }
    }
    public final class DeleteAction extends AbstractConvenienceAction {
        public DeleteAction() {
            super(Bundle.KeyToolbarMenu_Key_Delete());
            setEnabled(false);
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_delete.png", false));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Holds the shared DialogQueue lock while the modal dialog is open; the finally block
            // releases it even if showing the dialog throws.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                final String[] buttons = new String[] {
                    Bundle.KeyToolbarMenu_Key_Delete_Selected(),
                    Bundle.KeyToolbarMenu_Key_Delete_All()};
                // The first button returns YES_OPTION and resets only the current key, and the
                // second returns NO_OPTION and resets all keys; closing the dialog gives
                // CLOSED_OPTION and changes nothing.
                final int buttonState = JOptionPane.showOptionDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.KeyToolbarMenu_Key_Delete_Message(),
                        Bundle.KeyToolbarMenu_Key_Delete_Title(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        buttons,
                        buttons[0]);
                if (buttonState == JOptionPane.YES_OPTION) {
                    model.resetKey(e);
                } else if (buttonState == JOptionPane.NO_OPTION) {
                    model.resetAll(e);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean isEnabled() {
            TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            boolean onlineConfigModeEnabled = (configDataModel instanceof TeraSwitchDataModel) && ((TeraSwitchDataModel) configDataModel).isOnlineConfigModeEnabled();

			return ((!(configDataModel instanceof SwitchDataModel) || onlineConfigModeEnabled) && objectReference.getObject() != null);
        }
    }
}
