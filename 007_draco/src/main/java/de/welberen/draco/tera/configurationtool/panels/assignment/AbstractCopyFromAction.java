package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.window.WindowManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * The Class AbstractCopyFromAction
 * 
 * @param <T>
 *            the element type
 */
public abstract class AbstractCopyFromAction<T extends DataObject & CommitRollback & Serializable> extends AbstractConvenienceAction {

    /** The object reference. */
    private final ObjectReference<T> objectReference;

    /** The parent. */
    private JPanel parent;

    /** The data class. */
    private final Class<? extends T> dataClass;

    /** The id length. */
    private final int idLength;

    /**
     * Instantiates a new action.
     * 
     * @param parent
     *            the parent
     * @param name
     *            the name
     * @param objectReference
     *            the object reference
     */
    public AbstractCopyFromAction(final JPanel parent, final String name, final ObjectReference<T> objectReference, final Class<? extends T> dataClass, final int idLength) {
        super(name);
        this.parent = parent;
        this.objectReference = objectReference;
        this.dataClass = dataClass;
        this.idLength = idLength;
    }

    /**
     * Gets the object reference.
     * 
     * @return the object reference
     */
    protected final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    /**
     * Checks if is enabled.
     * 
     * @return true, if is enabled
     */
    @Override
    public final boolean isEnabled() {
        // Unlike the assign action, this does not check the referenced object for local changes.
        return parent.isEnabled() && null != objectReference.getObject() && !getAvailables().isEmpty();
    }

    /**
     * Action performed.
     * 
     * @param e
     *            the e
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final Lock lock = DialogQueue.getInstance().getLock();

        final AtomicInteger state = new AtomicInteger(-1);

        // The panel is built from a fresh snapshot of the candidates on each invocation, before
        // the dialog lock is taken.
        final CopyPanel<T> copyPanel = new CopyPanel<>(getAvailables(), idLength, dataClass);

        lock.lock();
        try {
            // The dialog blocks while the DialogQueue lock is held. The lock is always released in
            // finally.
            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), copyPanel, getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
        } finally {
            lock.unlock();
        }

        // Only OK (0) applies the selection. apply may receive null when nothing was selectable.
        if (JOptionPane.OK_OPTION == state.get()) {
            apply(copyPanel.getSelectedObject());
        }
    }

    /**
     * Gets the availables.
     * 
     * @return the availables
     */
    protected abstract Collection<T> getAvailables();

    /**
     * Apply.
     * 
     * @param selected
     *            the selected
     */
    protected abstract void apply(T selected);

    /**
     * The Class CopyPanel.
     * 
     * @param <T>
     *            the element type
     */
    private static class CopyPanel<T extends DataObject & CommitRollback & Serializable> extends JPanel {

        /** The lbl name. */
        private final JLabel lblName;

        /** The combobox. */
        private final FilterableComboBox combobox;

        /** The data class. */
        private final Class<? extends T> dataClass;

        /**
         * Instantiates a new copy panel.
         * 
         * @param collection
         *            the collection
         * @param idLength
         *            the id length
         * @param dataClass
         *            the data class
         */
        public CopyPanel(final Collection<T> collection, final int idLength, final Class<? extends T> dataClass) {
            // Left-aligned, with a 2 px horizontal and 5 px vertical gap.
            super(new FlowLayout(FlowLayout.LEFT, 2, 5));

            this.dataClass = dataClass;

            lblName = new JLabel(NbBundle.getMessage(CopyPanel.class, "CopyPanel.lblName.text"));
            add(lblName);

            // Entries are rendered by the transformer using idLength and a three-space separator.
            combobox = new FilterableComboBox(new DataObject.IdNameObjectTransformer(idLength, "   "));
            combobox.setDataCollection(collection);
            // The first entry is preselected so pressing OK right away copies it. With an empty
            // collection nothing is selected.
            if (combobox.getItemCount() > 0) {
                combobox.setSelectedIndex(0);
            }
            add(combobox);
        }

        /**
         * Gets the selected object.
         * 
         * @return the selected object
         */
        public T getSelectedObject() {
            // The cast goes through dataClass and throws ClassCastException if the selected item
            // is not of that type.
            return null == combobox.getSelectedItem() ? null : dataClass.cast(combobox.getSelectedItem());
        }
    }
}
