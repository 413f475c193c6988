/*
 * Shows a row of New/Delete and Apply/Cancel buttons for a definition form and keeps their enabled
 * state in step with the watched object. The panel listens to an ObjectReference, to the current
 * object's change events and to modified-property events, and each of these calls reevaluate,
 * which recomputes the enabled flags on the TeraRequestProcessor thread. Apply and Cancel clicks
 * go through actionPerformed, which blocks Apply with an error dialog when the form is invalid and
 * otherwise passes the event to the registered listeners. The nested ApplyCancelValidator asks the
 * user to apply or cancel before a component history step leaves the watched component.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicInteger;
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

    /**
     * APPLY_CANCEL builds only the Apply and Cancel group, so newButton and deleteButton stay null
     * and every use of them is null-checked.
     */
    public static enum ButtonType {
        APPLY_CANCEL,
        ALL
    }
    private final static Logger LOG = Logger.getLogger(DefinitionButtonPanel.class.getName());
    private final JButton applyButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnapply.text"));
    private final JButton cancelButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btncancel.text"));
    /**
     * Apply and Cancel listeners are kept here rather than on the buttons, so they run only
     * through actionPerformed, after its validity check.
     */
    private final EventListenerList applyListeners = new EventListenerList();
    private final EventListenerList cancelListeners = new EventListenerList();
    private JButton newButton;
    private JButton deleteButton;
    private final ObjectReference<T> objectReference;
    private final FormPanel formPanel;

    /**
     * Defaults to ButtonType.ALL, building all four buttons.
     */
    public DefinitionButtonPanel(ObjectReference<T> objectReference, FormPanel formPanel) {
        this(objectReference, formPanel, ButtonType.ALL);
    }

    public DefinitionButtonPanel(ObjectReference<T> objectReference, FormPanel formPanel, ButtonType type) {
        this.formPanel = formPanel;

        if (type == ButtonType.ALL) {
            final DistributedPanel buttonPanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            this.newButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnnew.text"));
            this.deleteButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btndelete.text"));

            buttonPanel.add(newButton);
            buttonPanel.add(deleteButton);

            newButton.addActionListener(this);
            deleteButton.addActionListener(this);

            newButton.setMnemonic(KeyEvent.VK_N);
            deleteButton.setMnemonic(KeyEvent.VK_D);

            add(buttonPanel);
        }

        // The 20-pixel spacer separates the New/Delete group from the Apply/Cancel group and is
        // added only when the first group exists.
        if (type == ButtonType.ALL) {
            final JLabel spacerLabel = new JLabel();
            spacerLabel.setPreferredSize(new Dimension(20, 1));
            add(spacerLabel);
        }

        final DistributedPanel actionPanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        actionPanel.add(applyButton);
        actionPanel.add(cancelButton);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        applyButton.setMnemonic(KeyEvent.VK_A);
        cancelButton.setMnemonic(KeyEvent.VK_C);

        add(actionPanel);

        this.objectReference = objectReference;
        // The panel registers itself before the first reevaluate, so later object swaps also
        // trigger objectChanged.
        this.objectReference.addObjectListener(this);

        // Sets the initial enabled state once objectReference is assigned, since reevaluateImpl
        // reads it.
        reevaluate();
    }

    @Override
    protected void reevaluate() {
        // Calls made off the request processor thread are posted to it, so the state update runs
        // later and the caller does not wait for it.
        if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    reevaluateImpl();
                }
            });
        } else {
            reevaluateImpl();
        }
    }

    protected boolean isConfigModeEnabled() {
        // Defaults to true, so config mode gates the buttons only for an
        // AbstractDefinitionFormPanel whose model is a TeraSwitchDataModel; there a missing
        // ConfigModeFeature counts as disabled.
        boolean isConfigModeEnabled = true;
        synchronized (this) {
            if (formPanel instanceof AbstractDefinitionFormPanel) {
                final AbstractDefinitionFormPanel panel = (AbstractDefinitionFormPanel) formPanel;
                if (panel.getModel() instanceof TeraSwitchDataModel) {
                    final ConfigModeFeature configModeFeature = panel.getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                    isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled();
                }
            }

        }
        return isConfigModeEnabled;
    }

    protected void reevaluateImpl() {
        final boolean isConfigModeEnabled = isConfigModeEnabled();
        final boolean hasObject = null != objectReference.getObjects() && !objectReference.getObjects().isEmpty();
        final T obj;
        // obj is set only for exactly one object; with two selected objects obj is null, changed
        // is false, and Delete can still be enabled while Apply and Cancel are not.
        if (hasObject && objectReference.getObjects().size() == 1) {
            obj = objectReference.getObjects().iterator().next();
        } else {
            obj = null;
        }

        // changed is true only when the single object equals
        // AbstractData.THRESHOLD_UI_LOCAL_CHANGES; it enables Apply and Cancel and disables New
        // and Delete.
        final boolean changed = hasObject && obj != null && obj.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

        if (this.newButton != null) {
            this.newButton.setEnabled(isConfigModeEnabled && !changed && !isForceDisabled());
        }
        if (this.deleteButton != null) {
            this.deleteButton.setEnabled(isConfigModeEnabled && hasObject && !changed && !isForceDisabled());
        }
        // The && terms bind before ||, so an applyShouldBeEnabled override of true enables Apply
        // even when config mode is off or the panel is force-disabled.
        this.applyButton.setEnabled(isConfigModeEnabled && changed && !isForceDisabled() || applyShouldBeEnabled());
        // Making Apply the root pane's default button lets Enter in the main frame trigger it
        // whenever it is enabled.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);
        this.cancelButton.setEnabled(isConfigModeEnabled && changed && !isForceDisabled() || cancelShouldBeEnabled());
    }

    /**
     * New and Delete listeners go straight onto the buttons, so they fire on every click without
     * any validity check; in APPLY_CANCEL mode they are silently dropped.
     */
    public void addNewButtonActionListener(ActionListener l) {
        if (this.newButton != null) {
            this.newButton.addActionListener(l);
        }
    }

    public void addDeleteButtonActionListener(ActionListener l) {
        if (this.deleteButton != null) {
            this.deleteButton.addActionListener(l);
        }
    }

    public void addApplyButtonActionListener(ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(ActionListener l) {
        cancelListeners.add(ActionListener.class, l);
    }

    /**
     * Subclass hook; returning true enables Apply regardless of config mode, object state or
     * forced disabling.
     */
    protected boolean applyShouldBeEnabled() {
        return false;
    }

    protected boolean cancelShouldBeEnabled() {
        return false;
    }

    /**
     * Returns true only when the form is valid and the apply listeners were called, which lets
     * ApplyCancelValidator refuse a history step on invalid input.
     */
    public boolean doClickApplyButtton() {
        if (this.formPanel.isFormValid()) {
            ActionEvent e = new ActionEvent(applyButton, 0, "");
            actionPerformed(e);
            return true;
        }
        return false;
    }

    /**
     * Runs the cancel listeners without any validity check.
     */
    public void doClickCancelButtton() {
        ActionEvent e = new ActionEvent(cancelButton, 0, "");
        actionPerformed(e);
    }

    @Override
    public void objectChanged(T oldObject, T newObject) {
        // Moves the changed listener from the old object to the new one, so handleChanged only
        // hears from the current object.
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

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reevaluates first, so every click, including New and Delete which need no further
        // handling here, refreshes the enabled states.
        reevaluate();
        if (applyButton.equals(e.getSource())) {
            if (!formPanel.isFormValid()) {
                // The DialogQueue lock is held while the modal error dialog is open, so other code
                // taking that lock waits until it closes.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.text"), // NOI18N
                            NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.title"), // NOI18N
                            JOptionPane.ERROR_MESSAGE);
                } catch (Throwable t) {
                    // a failing dialog is ignored, the apply is aborted anyway
                } finally {
                    lock.unlock();
                }
                // An invalid form stops here, so no apply listener sees the event.
                return;
            } else {
                for (ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                    // Each listener runs in its own try so one failing listener is logged and the
                    // rest still run.
                    try {
                        actionListener.actionPerformed(e);
                    } catch (Throwable t) {
                        LOG.log(Level.WARNING, "Error perfoming apply action", t);
                    }
                }
            }
        } else if (cancelButton.equals(e.getSource())) {
            for (ActionListener actionListener : cancelListeners.getListeners(ActionListener.class)) {
                try {
                    actionListener.actionPerformed(e);
                } catch (Throwable t) {
                    LOG.log(Level.WARNING, "Error perfoming cancel action", t);
                }
            }
        }
    }

    public boolean isFormValid() {
        return formPanel.isFormValid();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (this) {
            // Only the InputComponent.modified property triggers a reevaluation; other property
            // changes are ignored.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }

    /**
     * Vetoes a history step away from historyComponent while the CommitRollback equals
     * AbstractData.THRESHOLD_UI_LOCAL_CHANGES, letting the user apply, cancel or stay.
     */
    public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {

        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        /**
         * title and message stay null until their setters are called and are passed to the confirm
         * dialog as they are.
         */
        private String title = null;
        private String message = null;
        private ComponentHistoryFeature historyFeature = null;
        private DefinitionButtonPanel btnPanel;

        public ApplyCancelValidator(final CommitRollback commitRollback, final JComponent historyComponent, DefinitionButtonPanel btnPanel) {
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
            this.btnPanel = btnPanel;
        }

        @Override
        public boolean allowHistoryStep(Component currentComponent, Component nextComponent) {
            // Any other state of commitRollback, including null, lets the step through without a
            // prompt.
            if (null != commitRollback && commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                if (historyComponent.equals(currentComponent)) {
                    final Lock lock = DialogQueue.getInstance().getLock();
                    // Starts at -1, the JOptionPane closed-dialog value, so a dialog that never
                    // sets a result counts as abort.
                    final AtomicInteger state = new AtomicInteger(-1);
                    lock.lock();
                    try {
                        state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                message,
                                title,
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE));
                    } finally {
                        // The lock is released even if the dialog throws, and the exception then
                        // leaves this method.
                        lock.unlock();
                    }
                    // 0 is YES_OPTION and 1 is NO_OPTION; CANCEL_OPTION (2) and a closed dialog
                    // (-1) both fall through to abort.
                    if (0 == state.get()) {
                        // yes clicked (commit), false will be returned if invalid entry is detected
                        return btnPanel.doClickApplyButtton();
                    } else if (1 == state.get()) {
                        // no clicked (rollback)
                        btnPanel.doClickCancelButtton();
                        // After a cancel the step proceeds, even though the cancel listeners are
                        // not checked for success.
                        return true;
                    }
                    // abort
                    return false;
                } else {
                    // everything else
                    return true;
                }
            } else {
                // no local changes
                return true;
            }
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Unregisters from the previous feature before registering with the new one, so the
         * validator is attached to at most one feature through this setter, and passing null
         * detaches it.
         */
        public void setComponentHistoryFeature(ComponentHistoryFeature historyFeature) {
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
