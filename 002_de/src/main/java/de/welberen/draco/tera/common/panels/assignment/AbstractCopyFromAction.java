/*
 * Offers a copy-from command: a modal dialog shows a filterable combo box of candidates from
 * getAvailables, and the chosen one goes to the subclass's apply only if the user confirms with
 * OK. The action counts as enabled only while the parent panel is enabled, the reference holds an
 * object and there is at least one candidate.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public abstract class AbstractCopyFromAction<T extends DataObject & CommitRollback & Serializable> extends AbstractConvenienceAction {

    private final ObjectReference<T> objectReference;
    private final Class<? extends T> dataClass;
    private final int idLength;
    private final JPanel parent;

    public AbstractCopyFromAction(JPanel parent, String name, ObjectReference<T> objectReference, Class<? extends T> dataClass, int idLength) {
        super(name);
        this.parent = parent;
        this.objectReference = objectReference;
        this.dataClass = dataClass;
        this.idLength = idLength;
    }

    protected final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    @Override
    public final boolean isEnabled() {
        return parent.isEnabled() && null != objectReference.getObject() && !getAvailables().isEmpty();
    }

    /**
     * The dialog is modal over the main frame; any result other than OK, including closing it,
     * leaves everything unchanged. apply receives null if no item is selected.
     */
    public void actionPerformed(ActionEvent e) {
        final AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
        final CopyPanel<T> copyPanel = new CopyPanel<T>(getAvailables(), idLength, dataClass);
        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), copyPanel, getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
        if (JOptionPane.OK_OPTION == state.get()) {
            apply(copyPanel.getSelectedObject());
        }
    }

    protected abstract Collection<T> getAvailables();
    protected abstract void apply(T object);

    private static class CopyPanel<T extends DataObject & CommitRollback & Serializable> extends JPanel {
        private final JLabel lblName;
        private final FilterableComboBox combobox;
        private final Class<? extends T> dataClass;

        /**
         * Lists the collection using idLength for each entry's display and preselects the first
         * entry when there is one, so pressing OK without touching the combo copies from it.
         */
        CopyPanel(Collection<T> collection, int idLength, Class<? extends T> dataClass) {
            super(new FlowLayout(FlowLayout.LEFT, 2, 5));
            this.dataClass = dataClass;

            lblName = new JLabel(NbBundle.getMessage(CopyPanel.class, "CopyPanel.lblName.text"));
            lblName.setName("CopyPanel.lblName.text");
            add(lblName);

            combobox = new FilterableComboBox(new DataObject.IdNameObjectTransformer(idLength, "   "));
            combobox.setDataCollection(collection);
            if (combobox.getItemCount() > 0) {
                combobox.setSelectedIndex(0);
            }
            add(combobox);
        }

        /**
         * Returns null with no selection; otherwise casts to the data class, which throws
         * ClassCastException if the item is of another type.
         */
        public T getSelectedObject() {
            if (null == combobox.getSelectedItem()) {
                return null;
            }
            return dataClass.cast(combobox.getSelectedItem());
        }
        
    }
}
