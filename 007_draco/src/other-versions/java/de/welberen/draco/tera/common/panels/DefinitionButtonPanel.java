/*
 * Provides the New, Delete, Apply and Cancel buttons of a definition form and decides when each
 * one is enabled. The constructor lays out the buttons according to ButtonType and registers on
 * the object reference. Object swaps, change events and "InputComponent.modified" property changes
 * all lead to reevaluate, which works out enabled states from config mode, the selected objects
 * and overridable hooks. Real or simulated Apply and Cancel clicks pass through actionPerformed,
 * which checks that the form is valid before calling the separately registered apply or cancel
 * listeners. The nested ApplyCancelValidator asks the user to apply or discard before a component
 * history step leaves a given component.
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
import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;

/**
 * Konfiguration des Buttonpanels einer Definitionsmaske.
 */
public class DefinitionButtonPanel<T extends CommitRollback> extends ButtonPanel implements ObjectListener<T> {
    
    /**
     * APPLY_CANCEL shows only Apply and Cancel; ALL adds New and Delete, plus a spacer in front of
     * the Apply/Cancel group.
     */
    public static enum ButtonType {
        APPLY_CANCEL,
        ALL;
    }

    private static final Logger LOG = Logger.getLogger(DefinitionButtonPanel.class.getName());

    /**
     * These are created only for ButtonType.ALL and stay null otherwise; the enable logic and the
     * listener adders check for that.
     */
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnNew;
    
    private final javax.swing.JButton btnApply = new javax.swing.JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnapply.text"));
    private final javax.swing.JButton btnCancel = new javax.swing.JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btncancel.text"));
    
    /**
     * Apply and Cancel listeners are held here, not on the buttons, so that actionPerformed can
     * validate the form first and call each listener inside its own try block.
     */
    private final EventListenerList applyListeners = new EventListenerList();
    private final EventListenerList cancelListeners = new EventListenerList();

    private final ObjectReference<T> objectReference;
    private final FormPanel formPanel;

    public DefinitionButtonPanel(final ObjectReference<T> objectReference, FormPanel formPanel) {
        this (objectReference, formPanel, ButtonType.ALL);
    }
    
    public DefinitionButtonPanel(final ObjectReference<T> objectReference, FormPanel formPanel, ButtonType type) {
        this.formPanel = formPanel;
        if (type == ButtonType.ALL) {
            final DistributedPanel newDeletePanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            btnNew = new javax.swing.JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnnew.text"));
            btnDelete = new javax.swing.JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btndelete.text"));
            newDeletePanel.add(btnNew);
            newDeletePanel.add(btnDelete);
            btnNew.addActionListener(this);
            btnDelete.addActionListener(this);
            btnNew.setMnemonic('N');
            btnDelete.setMnemonic('D');
            add(newDeletePanel);
        }
        // A label 20 pixels wide separates the New/Delete group from the Apply/Cancel group.
        if (type == ButtonType.ALL) {
            final JLabel spacerLabel = new JLabel();
            spacerLabel.setPreferredSize(new Dimension(20, 1));
            add (spacerLabel);
        }
        final DistributedPanel applyCancelPanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        applyCancelPanel.add(btnApply);
        applyCancelPanel.add(btnCancel);
        // The panel itself listens to all four buttons, so every click arrives in actionPerformed.
        btnApply.addActionListener(this);
        btnCancel.addActionListener(this);
        btnApply.setMnemonic('A');
        btnCancel.setMnemonic('C');
        add(applyCancelPanel);
        
        this.objectReference = objectReference;
        this.objectReference.addObjectListener(this);

        // This takes effect only if the panel is already showing, because reevaluate checks
        // isShowing.
        reevaluate();
    }

    @Override
    protected void reevaluate() {
        // Nothing is recomputed while the panel is hidden, so the buttons keep their last states
        // until an event arrives while the panel is visible.
        if (isShowing()) {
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
    }
    
    /**
     * The result defaults to true. Only when the form is an AbstractDefinitionFormPanel over a
     * TeraSwitchDataModel does it depend on a ConfigModeFeature in that panel's lookup, and then a
     * missing feature counts as disabled.
     */
    protected boolean isConfigModeEnabled() {
        boolean isConfigModeEnabled = true;
        synchronized (this) {
            if (formPanel instanceof AbstractDefinitionFormPanel) {
                final AbstractDefinitionFormPanel panel = (AbstractDefinitionFormPanel) formPanel;
                if (panel.getModel() instanceof TeraSwitchDataModel) {
                    final ConfigModeFeature configModeFeature = panel.getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                    isConfigModeEnabled = (configModeFeature != null && configModeFeature.isEnabled());
                }
            }
        }        
        return isConfigModeEnabled;
    }
    
    protected void reevaluateImpl() {
        final boolean isConfigModeEnabled = isConfigModeEnabled();
        // hasObject is false for a null or empty collection. obj is set only when exactly one
        // object is present: with two objects, obj is null and changed is false, but hasObject
        // stays true, so Delete can still be enabled.
        final boolean hasObject = (null != objectReference.getObjects() && !objectReference.getObjects().isEmpty());
        final T obj = hasObject && objectReference.getObjects().size() == 1 ? objectReference.getObjects().iterator().next() : null;
        // changed is true only when that single object equals
        // AbstractData.THRESHOLD_UI_LOCAL_CHANGES.
        final boolean changed = hasObject && obj != null ? obj.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) : false;
        // New and Delete are disabled while changed is true, and isForceDisabled disables them in
        // every case.
        if (null != btnNew) {
            btnNew.setEnabled(isConfigModeEnabled && !changed && !isForceDisabled());
        }
        if (null != btnDelete) {
            btnDelete.setEnabled(isConfigModeEnabled && hasObject && !changed && !isForceDisabled());
        }
        
        // Because && binds tighter than ||, this reads (configMode && changed && !forceDisabled)
        // || applyShouldBeEnabled(), so the hook enables Apply even outside config mode.
        btnApply.setEnabled(isConfigModeEnabled && (changed && !isForceDisabled()) || applyShouldBeEnabled());

        // the Apply button triggers on enter.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(btnApply);

        // The grouping is the same as for Apply, with cancelShouldBeEnabled as the override.
        btnCancel.setEnabled(isConfigModeEnabled && (changed && !isForceDisabled()) || cancelShouldBeEnabled());
    }

    /**
     * A panel built with APPLY_CANCEL has no New button, so the listener is dropped without
     * notice.
     */
    public void addNewButtonActionListener(ActionListener l) {
        if (null != btnNew) {
            btnNew.addActionListener(l);
        }
    }

    public void addDeleteButtonActionListener(ActionListener l) {
        if (null != btnDelete) {
            btnDelete.addActionListener(l);
        }
    }

    /**
     * These listeners are not attached to the button; actionPerformed calls them after its
     * validity check.
     */
    public void addApplyButtonActionListener(ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(ActionListener l) {
        cancelListeners.add(ActionListener.class, l);
    }
    
    /**
     * Whether the Apply button should be forcely enabled or not, independently
     * of whether there are any changes done in this panel or not.
     *
     * @return <code>true</code> if the Apply button should be forcely enabled
     */
    protected boolean applyShouldBeEnabled() {
        return false;
    }
    
    /**
     * Whether the Cancel button should be forcely enabled or not, independently
     * of whether there are any changes done in this panel or not.
     *
     * @return <code>true</code> if the Cancel button should be forcely enabled
     */
    protected boolean cancelShouldBeEnabled() {
        return false;
    }

    /**
     * Expects a panel built with ButtonType.ALL, because btnNew exists only then.
     */
    public void setNewButtonText(String text) {
        btnNew.setText(text);
    }

    public void setDeleteButtonText(String text) {
        btnDelete.setText(text);
    }
    
    // some GUI event needs to trigger the "apply" button
    public boolean doClickApplyButtton() {
        // When the form is invalid, this returns false without firing, which lets
        // ApplyCancelValidator block the history step. The synthetic event uses btnApply as its
        // source so that actionPerformed sends it to the apply listeners.
        if (formPanel.isFormValid()) {
            final ActionEvent e = new ActionEvent(btnApply, 0, "");
            actionPerformed(e);
            return true;
        } else {
            return false;
        }
    }

    public void doClickCancelButtton() {
        // There is no validity check here, so the cancel listeners run on every call.
        final ActionEvent e = new ActionEvent(btnCancel, 0, "");
        actionPerformed(e);
    }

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

    @Override
    public void actionPerformed(final java.awt.event.ActionEvent e) {
        // The panel reevaluates first on every click, including New and Delete, which get no
        // further handling here.
        reevaluate();
        if (btnApply.equals(e.getSource())) {
            // For an invalid form, a modal error is shown while the DialogQueue lock is held, so
            // it cannot overlap other dialogs shown under that lock, and no apply listener runs.
            if (!formPanel.isFormValid()) {
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.text"), NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.title"), JOptionPane.ERROR_MESSAGE);
                } finally {
                    lock.unlock();
                }
                return;
            }
            
            for (ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                // Each listener runs in its own try block: a Throwable from one is logged as a
                // warning and the remaining listeners still run.
                try {
                    actionListener.actionPerformed(e);
                } catch (final Throwable t) {
                    LOG.log(Level.WARNING, "Error perfoming apply action", t);
                }
            }
        } else if (btnCancel.equals(e.getSource())) {
            for (ActionListener actionListener : cancelListeners.getListeners(ActionListener.class)) {
                try {
                    actionListener.actionPerformed(e);
                } catch (final Throwable t) {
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
            // Any other property name is ignored.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }
    
    /**
     * Provides Warning/Confirmation dialog for GUI controlled element Apply/Cancel actions
     * in order to protect against accidentally losing GUI state while simultaneously keeping
     * a state that automates POJO settings and GUI components.
     * The state can be applied on the entire panel and does not reflect a commit or rollback
     * into the model.
     * The validator is to be used when the model which can change due to GUI actions 
     * registers the change immediately with the CommitRollback object.
     * 
     */
    public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {

        /**
         * While this model object equals THRESHOLD_UI_LOCAL_CHANGES, history steps are questioned;
         * when it is null, every step is allowed.
         */
        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        /**
         * These are passed to the confirm dialog as they are set, so they should be set before the
         * validator is registered.
         */
        private String title = null;
        private String message = null;        
        /**
         * This is kept so that a later setComponentHistoryFeature can unregister from the previous
         * feature.
         */
        private ComponentHistoryFeature historyFeature = null;
        private DefinitionButtonPanel btnPanel;

        /**
         * Constructor
         * 
         * @param commitRollback - model object registers the implicit changes
         * @param historyComponent - component which has registered the ComponentHistoryFeature and is incorporated in the panel
         * @param btnPanel - the button panel for GUI controlled element Apply/Cancel actions
         */
        public ApplyCancelValidator(final CommitRollback commitRollback, final JComponent historyComponent,
                                    final DefinitionButtonPanel btnPanel) {
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
            this.btnPanel = btnPanel;
        }

        @Override
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
            // CommitRollback trigger listener for the protection feature
            if ((null != commitRollback) && (commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))) {
                // Only a step that leaves the history component itself is questioned; steps that
                // start from other components pass.
                if (historyComponent.equals(currentComponent)) {                    
                    final Lock lock = DialogQueue.getInstance().getLock();
                    // The state starts at -1, the value JOptionPane uses for a closed dialog, and
                    // is read only after the lock is released.
                    AtomicInteger state = new AtomicInteger(-1);
                    lock.lock();
                    try {
                        state.set(JOptionPane.showConfirmDialog(
                                  WindowManager.getInstance().getMainFrame(), message, title,
                                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
                    } finally {
                        lock.unlock();
                    }
                    // Yes applies the changes and allows the step only if the form is valid. No
                    // cancels the changes and always allows the step. Cancel, or closing the
                    // dialog (-1), blocks the step.
                    if (JOptionPane.YES_OPTION == state.get()) {
                        return btnPanel.doClickApplyButtton();
                    } else if (JOptionPane.NO_OPTION == state.get()) {
                        btnPanel.doClickCancelButtton();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
            return true;            
        }

        /**
         *
         * @param message displayed message
         */
        public void setMessage(final String message) {
            this.message = message;
        }
        
        /**
         * 
         * @param title message box title
         */
        public void setTitle(final String title) {
            this.title = title;
        }

        /**
         * Sets the history feature of the Component.
         * The validator removes itself from a previously registered component feature if present and
         * adds itself as a history validator on the new component feature.
         *
         * @param historyFeature the new history feature, may be null
         */
        public void setComponentHistoryFeature(final ComponentHistoryFeature historyFeature) {
            // Removing the validator from the old feature first keeps it from being registered on
            // two features at once; passing null simply detaches it.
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
