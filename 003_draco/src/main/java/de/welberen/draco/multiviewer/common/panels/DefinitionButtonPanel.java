/*
 * Button bar for a definition form: it optionally shows New and Delete, always shows Apply and
 * Cancel, and keeps the buttons enabled or disabled to match the objects in an ObjectReference.
 * The panel listens to the reference, to each current object's change events and to
 * "InputComponent.modified" property changes. Each of these calls reevaluate, which, while the
 * panel is showing, recomputes button states on the MultiviewerRequestProcessor thread. Apply and
 * Cancel presses go through actionPerformed, which validates the form before passing an Apply
 * press to registered apply listeners. The nested ApplyCancelValidator uses the same panel to
 * apply or discard pending changes before a history navigation step.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.ContainerFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

public class DefinitionButtonPanel<T extends CommitRollback> extends ButtonPanel implements ObjectListener<T> {

    /**
     * APPLY_CANCEL builds only the Apply and Cancel buttons; ALL also adds New, Delete and a
     * spacer in front of them.
     */
    public enum ButtonType {

        APPLY_CANCEL, ALL
    }
    private static final Logger LOG = Logger.getLogger(DefinitionButtonPanel.class.getName());
    /**
     * Stays null when the panel is built with ButtonType.APPLY_CANCEL, which is why every use of
     * newButton and deleteButton is null-checked.
     */
    private JButton newButton;
    private JButton deleteButton;
    private final JButton applyButton = new JButton(Bundle.DefinitionButtonPanel_btnapply_text());
    private final JButton cancelButton = new JButton(Bundle.DefinitionButtonPanel_btncancel_text());

    /**
     * Apply and Cancel listeners are held here rather than on the buttons, so actionPerformed
     * controls when they run: apply listeners run only after the form validates.
     */
    private final EventListenerList applyListeners = new EventListenerList();
    private final EventListenerList cancelListeners = new EventListenerList();

    private final ObjectReference<T> objectReference;

    private final FormPanel formPanel;
    private final LookupModifiable lm;

    public DefinitionButtonPanel(final LookupModifiable lm, final ObjectReference<T> objectReference, final FormPanel formPanel) {
        this(lm, objectReference, formPanel, ButtonType.ALL);
    }
    
    public DefinitionButtonPanel(final LookupModifiable lm, final ObjectReference<T> objectReference, final FormPanel formPanel, final ButtonType type) {
        this.lm = lm;
        this.formPanel = formPanel;

        if (type == ButtonType.ALL) {
            final DistributedPanel newDeletePanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            newButton = new JButton(Bundle.DefinitionButtonPanel_btnnew_text());
            deleteButton = new JButton(Bundle.DefinitionButtonPanel_btndelete_text());
            newDeletePanel.add(newButton);
            newDeletePanel.add(deleteButton);

            newButton.addActionListener(this);
            deleteButton.addActionListener(this);

            newButton.setMnemonic(KeyEvent.VK_N);
            deleteButton.setMnemonic(KeyEvent.VK_D);

            add(newDeletePanel);
        }

        if (type == ButtonType.ALL) {
            // spacer between the new/delete and the apply/cancel buttons
            final JLabel spacerLabel = new JLabel();
            // A 20-pixel-wide, 1-pixel-high empty label creates the horizontal gap.
            spacerLabel.setPreferredSize(new Dimension(20, 1));
            add(spacerLabel);
        }

        final DistributedPanel applyCancelPanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        applyCancelPanel.add(applyButton);
        applyCancelPanel.add(cancelButton);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        applyButton.setMnemonic(KeyEvent.VK_A);
        cancelButton.setMnemonic(KeyEvent.VK_C);

        add(applyCancelPanel);

        // Registered here and again in addNotify, so a panel re-added after removeNotify still
        // hears object changes.
        this.objectReference = objectReference;
        this.objectReference.addObjectListener(this);

        // A freshly built panel has no parent and is not showing yet, so this call returns without
        // changing button states; the real update comes from later events.
        reevaluate();
    }

    protected ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    @Override
    public void reevaluate() {
        // Nothing is done while the panel is not displayed or when lm's lookup has no TabPanel.
        // Otherwise reevaluateImpl runs on the request processor thread, posted there if the
        // caller is on another thread.
        if (isShowing()) {
            TabPanel tabPanel = lm.getLookup().lookup(TabPanel.class);
            if (tabPanel != null) {
                if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                    MultiviewerRequestProcessor.getDefault(lm).post(() -> reevaluateImpl());
                } else {
                    reevaluateImpl();
                }
            }
        }

    }
    
    protected boolean isConfigModeEnabled() {
        // Defaults to enabled. Only a form panel of type AbstractDefinitionFormPanel whose model
        // is a MultiviewerSwitchDataModel consults ConfigModeFeature, and a missing feature counts
        // as disabled.
        boolean isConfigModeEnabled = true;
        synchronized (this) {
            if (formPanel instanceof AbstractDefinitionFormPanel) {
                AbstractDefinitionFormPanel panel = (AbstractDefinitionFormPanel) formPanel;
                if (panel.getModel() instanceof MultiviewerSwitchDataModel) {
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
        // obj is set only when exactly one object is referenced. With two objects, hasObject is
        // true, obj is null and changed is false, so Delete can still be enabled while Apply and
        // Cancel stay off unless their hooks say otherwise.
        final T obj = hasObject && objectReference.getObjects().size() == 1 ? objectReference.getObjects().iterator().next() : null;
        // changed is true only when the single object equals
        // AbstractData.THRESHOLD_UI_LOCAL_CHANGES.
        final boolean changed = hasObject && null != obj && obj.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        if (null != newButton) {
            newButton.setEnabled(isConfigModeEnabled && !changed && !isForceDisabled());
        }
        if (null != deleteButton) {
            deleteButton.setEnabled(isConfigModeEnabled && hasObject && !changed && !isForceDisabled() && deleteShouldBeEnabled());
        }
        applyButton.setEnabled(isConfigModeEnabled && changed && !isForceDisabled() || applyShouldBeEnabled());
        // setze defaultButton zurück auf apply
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);

        cancelButton.setEnabled(isConfigModeEnabled && changed && !isForceDisabled() || cancelShouldBeEnabled());
    }

    /**
     * Unlike apply and cancel listeners, these attach straight to the button, so they fire on
     * every press without form validation; with APPLY_CANCEL they are silently ignored.
     */
    public void addNewButtonActionListener(final ActionListener l) {
        if (null != newButton) {
            newButton.addActionListener(l);
        }
    }

    public void addDeleteButtonActionListener(final ActionListener l) {
        if (null != deleteButton) {
            deleteButton.addActionListener(l);
        }
    }

    public void addApplyButtonActionListener(final ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(final ActionListener l) {
        cancelListeners.add(ActionListener.class, l);
    }

    /**
     * Override hooks: the Apply and Cancel hooks are OR'ed into their enable conditions, while the
     * Delete hook is AND'ed, so it can only narrow when Delete is enabled.
     */
    protected boolean applyShouldBeEnabled() {
        return false;
    }

    protected boolean cancelShouldBeEnabled() {
        return false;
    }
    
    protected boolean deleteShouldBeEnabled() {
        return true;
    }
    
    /**
     * Requires ButtonType.ALL; under APPLY_CANCEL newButton is null and this throws
     * NullPointerException, as does setDeleteButtonText.
     */
    public void setNewButtonText(String text) {
        newButton.setText(text);
    }
    
    public void setDeleteButtonText(String text) {
        deleteButton.setText(text);
    }
    
    /**
     * Simulates a click on the Apply-Button. 
     * 
     * @return <code>true</code> when the apply-action was performed, <code>false</code> when the apply-action was not performed because the form was invalid.
     */
    public boolean doClickApplyButtton() {
        // The form is checked here and again inside actionPerformed. The method returns true even
        // when an apply listener threw, because actionPerformed logs such exceptions.
        if (formPanel.isFormValid()) {
            final ActionEvent e = new ActionEvent(applyButton, ActionEvent.ACTION_PERFORMED, "");
            actionPerformed(e);
            return true;
        }
        return false;
    }

    /**
     * Simulates a click on the Cancel-Button.
     */
    public void doClickCancelButtton() {
        final ActionEvent e = new ActionEvent(cancelButton, ActionEvent.ACTION_PERFORMED, "");
        actionPerformed(e);
    }

    @Override
    public void objectChanged(final T oldObject, final T newObject) {
        // The changed listener moves from the old object to the new one, so handleChanged only
        // responds to edits of the object currently referenced.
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
    public void actionPerformed(final ActionEvent e) {
        // Runs for presses of all four buttons, since the panel listens to each one; for New and
        // Delete, re-evaluating is the only effect here.
        reevaluate();
        if (applyButton.equals(e.getSource())) {
            if (formPanel.isFormValid()) {
                for (final ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                    try {
                        // Each listener gets its own try block, so one failing listener is logged
                        // and the remaining listeners still run.
                        actionListener.actionPerformed(e);
                    } catch (final Throwable t) {
                        LOG.log(Level.WARNING, "Error perfoming apply action", t);
                    }
                }
            } else {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.DefinitionButtonPanel_dlgNoApply_text(),
                        Bundle.DefinitionButtonPanel_dlgNoApply_title(),
                        JOptionPane.OK_OPTION);
            }
        } else if (cancelButton.equals(e.getSource())) {
            // Cancel is dispatched without form validation, so discarding changes works even when
            // the form is invalid.
            for (final ActionListener actionListener : cancelListeners.getListeners(ActionListener.class)) {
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
    public void propertyChange(final PropertyChangeEvent evt) {
        synchronized (this) {
            // Only this property triggers re-evaluation; all other property changes are ignored.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }

    /**
     * Guards history navigation: when the watched object has pending local changes and the
     * affected component is involved, it asks the user to apply, discard or stay.
     */
    public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {

        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        private String title = null;
        private String message = null;
        private ComponentHistoryFeature historyFeature = null;
        private final DefinitionButtonPanel btnPanel;

        public ApplyCancelValidator(final CommitRollback commitRollback, final JComponent historyComponent, final DefinitionButtonPanel btnPanel) {
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
            this.btnPanel = btnPanel;
        }

        @Override
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
            // No dialog when there is no CommitRollback or it does not equal
            // THRESHOLD_UI_LOCAL_CHANGES.
            if (null == commitRollback || !commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) { // no rollback needed
                return true;
            }
            // The step is also allowed without asking when the current component neither is the
            // history component nor is a ContainerFeature containing it.
            if (!historyComponent.equals(currentComponent) &&
                (!(currentComponent instanceof ContainerFeature)
                 || !((ContainerFeature) currentComponent).getContainerComponents().contains(historyComponent))) { // history component not involved
                return true;
            }
            final AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
            // Title and message stay null until the setters are called.
            state.set(JOptionPane.showConfirmDialog(
                    WindowManager.getInstance().getMainFrame(),
                    message,
                    title,
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE));
            if (JOptionPane.YES_OPTION == state.get()) { // -> apply
                // Yes allows the step only if the form validated and apply ran; No cancels and
                // allows it; Cancel or closing the dialog blocks the step.
                return btnPanel.doClickApplyButtton();
            }
            if(JOptionPane.NO_OPTION == state.get()) { // -> cancel
                btnPanel.doClickCancelButtton();
                return true;                
            }
            return false;
        }
        

        public void setMessage(final String message) {
            this.message = message;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        /**
         * Moves the registration from the previous feature to the new one; passing null only
         * unregisters.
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

    @Override
    public void addNotify() {
        super.addNotify();
        // Listening is tied to the display lifecycle: it starts when the panel joins a shown
        // hierarchy and stops in removeNotify.
        if (objectReference != null) {
            objectReference.addObjectListener(this);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (objectReference != null) {
            objectReference.removeObjectListener(this);
        }
    }

}
