/*
 * Button bar with New, Delete, Apply and Cancel for a definition form that edits the object held
 * by an ObjectReference. It listens to the reference, to change events of the current object, to
 * modification events, and to its own buttons. Each of these calls reevaluate to recompute which
 * buttons are enabled. Apply is not wired straight to outside listeners: they sit in a separate
 * list and run only after the form passes validation. The nested validator stops history
 * navigation away from a component while its data has unsaved local changes.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;

public class DefinitionButtonPanel<T extends CommitRollback> extends ButtonPanel implements ObjectListener<T> {

    private final static Logger LOG = Logger.getLogger(DefinitionButtonPanel.class.getName());

    private final JButton newButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnnew.text"));
    private final JButton deleteButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btndelete.text"));
    private final JButton applyButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnapply.text"));
    private final JButton cancelButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btncancel.text"));
    /**
     * Apply listeners are kept here instead of on the button, so the validation check in
     * actionPerformed can run before any of them.
     */
    private final EventListenerList applyListeners = new EventListenerList();

    private final ObjectReference<T> objectReference;
    
    private final FormPanel formPanel;

    /**
     * The panel registers itself as the action listener on all four buttons. The reference must be
     * assigned before the closing reevaluate call, because reevaluate reads it.
     */
    public DefinitionButtonPanel(ObjectReference<T> objectReference, FormPanel formPanel) {
        
        this.formPanel = formPanel;

        DistributedPanel panel1 = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel1.add(newButton);
        panel1.add(deleteButton);
        DistributedPanel panel2 = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel2.add(applyButton);
        panel2.add(cancelButton);

        JLabel spacerLabel = new JLabel();
        spacerLabel.setPreferredSize(new Dimension(20, 1));

        newButton.addActionListener(this);
        deleteButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        add(panel1);
        add(spacerLabel);
        add(panel2);

        this.objectReference = objectReference;
        this.objectReference.addObjectListener(this);
        reevaluate();
    }

    /**
     * The form counts as online when its model is a SwitchDataModel. Online, New and Delete are
     * always disabled, and Apply and Cancel depend only on the overridable hooks. hasObject is
     * true for any non-null collection, even an empty one. Change state is only checked when
     * exactly one object is referenced. Because && binds tighter than ||, Apply is enabled by
     * (offline and changed) or by the hook. For example, offline with one changed object gives New
     * and Delete disabled and Apply and Cancel enabled.
     */
    @Override
    public void reevaluate() {
        synchronized (this) {

            boolean isOnline = false;
            if (formPanel instanceof AbstractDefinitionFormPanel) {
                if (((AbstractDefinitionFormPanel) formPanel).getModel() instanceof SwitchDataModel) {
                    isOnline = true;
                }
            }            
            final boolean hasObject = null != objectReference.getObjects();
            final T obj = hasObject && objectReference.getObjects().size() == 1 ? (T) objectReference.getObjects().iterator().next() : null;
            final boolean changed = hasObject && (obj != null && obj.isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES));

            newButton.setEnabled(!isOnline && !changed);
            deleteButton.setEnabled(!isOnline && hasObject && !changed);
            applyButton.setEnabled(!isOnline && changed || applyShouldBeEnabled());
            {

                // Apply becomes the main frame's default button on every reevaluation, whatever
                // its enabled state.
                WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);
            }
            cancelButton.setEnabled(!isOnline && changed || cancelShouldBeEnabled());
        }
    }

    public void addNewButtonActionListener(ActionListener l) {
        newButton.addActionListener(l);
    }

    public void addDeleteButtonActionListener(ActionListener l) {
        deleteButton.addActionListener(l);
    }

    public void addApplyButtonActionListener(ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(ActionListener l) {
        cancelButton.addActionListener(l);
    }

    /**
     * Subclasses can override this to enable Apply even without local changes or while online.
     */
    protected boolean applyShouldBeEnabled() {
        return false;
    }

    protected boolean cancelShouldBeEnabled() {
        return false;
    }

    /**
     * Moves the change listener from the old object to the new one, so only edits to the currently
     * referenced object trigger reevaluation.
     */
    @Override
    public void objectChanged(T oldObject, T newObject) {
        synchronized (this) {
            if (null != oldObject) {
                oldObject.removeChangedListener(this);
            }

            if (null != newObject) {
                newObject.addChangedListener(this);
            }
            reevaluate();
        }
    }

    @Override
    public void handleChanged(ChangedEvent changedEvent) {
        synchronized (this) {
            reevaluate();
        }
    }

    /**
     * Button state is refreshed before the click is handled. An Apply click on an invalid form
     * shows an error and returns without notifying any apply listener. Otherwise every apply
     * listener runs, and an exception from one is logged without stopping the rest. Afterwards
     * focus moves to New if it is enabled. For any other button, focus goes to Delete if that was
     * the enabled source, else to Apply, else to Cancel.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        reevaluate();
        if (applyButton.equals(e.getSource())) {
            if (!formPanel.isFormValid()) {
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.text"),
                            NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.title"),
                            JOptionPane.ERROR_MESSAGE);
                } catch (Throwable t) {
                    // a failing dialog is ignored
                } finally {
                    lock.unlock();
                }
                return;

            }
            for (ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                try {
                    actionListener.actionPerformed(e);
                } catch (Throwable t) {
                    LOG.log(Level.WARNING, "Error perfoming save action", t);
                }
            }
            if (newButton.isEnabled()) {
                newButton.requestFocus();
            }

        } else if (deleteButton.equals(e.getSource()) && deleteButton.isEnabled()) {
            deleteButton.requestFocus();
        } else if (applyButton.isEnabled()) {
            applyButton.requestFocus();
        } else if (cancelButton.isEnabled()) {
            cancelButton.requestFocus();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (this) {
            // Only the modified-input property triggers a refresh; all other property changes are
            // ignored.
            if ("InputComponent.modified".equals(evt.getPropertyName())) { //NOI18N
                reevaluate();
            }
        }
    }

    /**
     * History validator that vetoes leaving historyComponent while the CommitRollback reports
     * local changes. It tells the user why with an information dialog. Title and message stay null
     * until their setters are called.
     */
    public final static class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {

        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        private String title = null;
        private String message = null;
        private ComponentHistoryFeature historyFeature = null;

        public ApplyCancelValidator(final CommitRollback commitRollback, final JComponent historyComponent) {
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
        }

        @Override
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
            // Steps are allowed whenever the data is unchanged or null. They are also allowed when
            // the current component is not the guarded one.
            if (null != commitRollback && commitRollback.isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES)) {
                if (historyComponent.equals(currentComponent)) {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                return true;
            }
            return true;
        }

        public void setMessage(final String message) {
            this.message = message;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        /**
         * Detaches from any previously set feature before attaching to the new one, so the
         * validator is registered with at most one feature at a time. Passing null only detaches.
         */
        public void setComponentHistoryFeature(final ComponentHistoryFeature historyFeature) {
            if (null != this.historyFeature) {
                this.historyFeature.removeHistoryValidator(this);
            }
            this.historyFeature = historyFeature;
            if (null != this.historyFeature) {
                this.historyFeature.addHistoryValidator(this);
            }
        }

    }

}
