/*
 * Builds a row of optional New/Delete buttons plus Apply/Cancel buttons for a definition form and
 * keeps their enabled state in step with the edited object. The panel listens to its
 * ObjectReference for object swaps, to the current object for change events and to property
 * changes. Each of these calls reevaluate, which runs reevaluateImpl on a request processor thread
 * once the panel is showing. Apply and Cancel clicks go through actionPerformed, which passes them
 * to listeners kept in separate lists, Apply only after the FormPanel reports a valid form. The
 * nested ApplyCancelValidator asks the user to apply or discard pending edits before a history
 * step leaves the form.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.ContainerFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * @param <T> Objectype
 * A panel with buttons for definition forms to create and remove definition
 * entries in a list and to apply or cancel changes. This class implements
 * the dependencies for the different states the buttons must support.
 */
public class DefinitionButtonPanel<T extends CommitRollback> extends ButtonPanel implements ObjectListener<T> {

    /**
     * Chooses the layout: APPLY_CANCEL builds only the Apply and Cancel buttons and leaves
     * newButton and deleteButton null, so any use of those two must allow for null.
     */
    public static enum ButtonType {
        APPLY_CANCEL, // only apply/cancel button
        ALL; // add/remove/apply/cancel buttons
    }

    private final static Logger LOG = Logger.getLogger(DefinitionButtonPanel.class.getName());
    /**
     * Created only for ButtonType.ALL and null otherwise, which the add...Listener methods and
     * reevaluateImpl check before use.
     */
    private JButton newButton;
    private JButton deleteButton;

    private final JButton applyButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnapply.text"));
    private final JButton cancelButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btncancel.text"));

    /**
     * Apply and Cancel listeners are kept here rather than on the buttons, so actionPerformed can
     * gate Apply on form validity and catch failures of each listener separately.
     */
    private final EventListenerList applyListeners = new EventListenerList();
    private final EventListenerList cancelListeners = new EventListenerList();
    private final ObjectReference<T> objectReference;
    private final FormPanel formPanel;
    /**
     * Optional lookup that selects the request processor for reevaluation; null uses the default
     * processor.
     */
    private final LookupModifiable lm;

    /**
     * Without a lookup the button state is computed on the request processor of the tab panel in
     * the window manager's lookup.
     */
    public DefinitionButtonPanel(final ObjectReference<T> objectReference,
                                 final FormPanel formPanel) {
        this(null, objectReference, formPanel, ButtonType.ALL);
    }

    public DefinitionButtonPanel(final ObjectReference<T> objectReference,
                                 final FormPanel formPanel,
                                 final ButtonType type) {
        this(null, objectReference, formPanel, type);
    }

    public DefinitionButtonPanel(final LookupModifiable lm,
                                 final ObjectReference<T> objectReference,
                                 final FormPanel formPanel) {
        this(lm, objectReference, formPanel, ButtonType.ALL);
    }

    /**
     * The ALL branches add the New/Delete group first, then a 20-pixel spacer, then the
     * Apply/Cancel group, so the add order fixes their order in the panel.
     */
    public DefinitionButtonPanel(final LookupModifiable lm,
                                 final ObjectReference<T> objectReference,
                                 final FormPanel formPanel,
                                 final ButtonType type) {
        this.lm = lm;
        this.formPanel = formPanel;
        if (type == ButtonType.ALL) {
            final DistributedPanel panel1 = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
            newButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnnew.text"));
            deleteButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btndelete.text"));
            panel1.add(newButton);
            panel1.add(deleteButton);
            // This panel also receives New and Delete clicks; for them actionPerformed only
            // reevaluates, since neither source matches the apply or cancel branch.
            newButton.addActionListener(this);
            deleteButton.addActionListener(this);
            newButton.setMnemonic('N');
            deleteButton.setMnemonic('D');
            add(panel1);
        }

        if (type == ButtonType.ALL) {
            JLabel spacerLabel = new JLabel();
            spacerLabel.setPreferredSize(new Dimension(20, 1));
            add(spacerLabel);
        }

        final DistributedPanel panel2 = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel2.add(applyButton);
        panel2.add(cancelButton);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        applyButton.setMnemonic('A');
        cancelButton.setMnemonic('C');
        add(panel2);

        this.objectReference = objectReference;
        // A listener is registered here and in addNotify, and removeNotify removes it again.
        this.objectReference.addObjectListener(this);
        // Has an effect only if the panel is already showing; otherwise the button state is first
        // computed when a later object, change or property event arrives while the panel is
        // displayed.
        reevaluate();
    }

    protected ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    @Override
    public void reevaluate() {
        // Nothing is computed while the panel is hidden.
        if (isShowing()) {
            final RequestProcessor requestProcessor = null == lm ? TeraRequestProcessor.getDefault() : TeraRequestProcessor.getDefault(lm);
            // Already on the processor thread, reevaluateImpl runs directly; from any other thread
            // it is queued and this method returns at once.
            if (!requestProcessor.isRequestProcessorThread()) {
                requestProcessor.post(new Runnable() {
                    @Override
                    public void run() {
                        DefinitionButtonPanel.this.reevaluateImpl();
                    }
                });
            } else {
                reevaluateImpl();
            }
        }
    }

    /**
     * Returns true for every form except an AbstractDefinitionFormPanel bound to a
     * TeraSwitchDataModel; for that form the result follows the ConfigModeFeature in the form's
     * lookup, and is false when no such feature is registered.
     */
    protected boolean isConfigModeEnabled() {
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

        // A null or empty collection counts as no object. With two or more objects obj stays null,
        // so changed is false: New and Delete then depend on config mode and the overrides, and
        // Apply and Cancel only on applyShouldBeEnabled and cancelShouldBeEnabled.
        final boolean hasObject = null != objectReference.getObjects() && !objectReference.getObjects().isEmpty();
        final T obj;
        if (hasObject && objectReference.getObjects().size() == 1) {
            obj = objectReference.getObjects().iterator().next();
        } else {
            obj =  null;
        }

        // changed requires exactly one object, and that object must equal
        // AbstractData.THRESHOLD_UI_LOCAL_CHANGES.
        final boolean changed = hasObject &&
                obj != null &&
                obj.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

        // Example: config mode on, one object that counts as changed, no force-disable. New and
        // Delete turn off while Apply and Cancel turn on, so the user must apply or discard the
        // edit before adding or removing entries.
        if (newButton != null) {
            newButton.setEnabled(isConfigModeEnabled && !changed && !isForceDisabled());
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(isConfigModeEnabled && hasObject && !changed && !isForceDisabled() && deleteShouldBeEnabled());
        }

        applyButton.setEnabled((isConfigModeEnabled && changed && !isForceDisabled()) || applyShouldBeEnabled());
        // Makes Enter in the main frame trigger this panel's Apply button; the default button is
        // reset on every evaluation, so the panel evaluated last holds it.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);
        cancelButton.setEnabled((isConfigModeEnabled && changed && !isForceDisabled()) || cancelShouldBeEnabled());
    }

    /**
     * Attached straight to the button, so these listeners run on every click without a validity
     * check; with APPLY_CANCEL the call does nothing.
     */
    public void addNewButtonActionListener(ActionListener l) {
        if (newButton != null) {
            newButton.addActionListener(l);
        }
    }

    public void addDeleteButtonActionListener(ActionListener l) {
        if (deleteButton != null) {
            deleteButton.addActionListener(l);
        }
    }

    /**
     * Stored for actionPerformed instead of on the button, so they fire only when the form is
     * valid, and also on doClickApplyButtton.
     */
    public void addApplyButtonActionListener(ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(ActionListener l) {
        cancelListeners.add(ActionListener.class, l);
    }

    /**
     * Subclass hooks combined into the state in reevaluateImpl: true from either of the first two
     * turns Apply or Cancel on regardless of config mode, while deleteShouldBeEnabled can only
     * restrict Delete further.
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
     * Requires ButtonType.ALL, because with APPLY_CANCEL newButton is null; setDeleteButtonText
     * has the same requirement.
     */
    public void setNewButtonText(String text) {
        newButton.setText(text);
    }

    public void setDeleteButtonText(String text) {
        deleteButton.setText(text);
    }

    /**
     * Unlike a real click, an invalid form returns false without the error dialog, so a caller
     * such as ApplyCancelValidator can block its step and decide what to show.
     */
    public boolean doClickApplyButtton() {
        if (formPanel.isFormValid()) {
            ActionEvent e = new ActionEvent(applyButton, 0, "");
            actionPerformed(e);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sends a synthetic event from cancelButton, so the Cancel listeners run even while the button
     * is disabled.
     */
    public void doClickCancelButtton() {
        ActionEvent e = new ActionEvent(cancelButton, 0, "");
        actionPerformed(e);
    }

    /**
     * Moves the change listener from the old object to the new one so handleChanged follows
     * whichever object the reference holds; either side may be null.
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

    @Override
    public void actionPerformed(ActionEvent e) {
        // The refresh runs before dispatch but may be queued on another thread, so listeners can
        // still see the previous button state.
        reevaluate();

        if (applyButton.equals(e.getSource())) {
            if (formPanel.isFormValid()) {
                // A listener that throws is logged, and the remaining listeners still run.
                for (final ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                    try {
                        actionListener.actionPerformed(e);
                    } catch (Throwable t) {
                        LOG.log(Level.WARNING, "Error perfoming apply action", t);
                    }
                }
            } else {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.text"),
                NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.title"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (cancelButton.equals(e.getSource())) {
            for (final ActionListener actionListener : cancelListeners.getListeners(ActionListener.class)) {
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
            // Only the modified flag of an input component triggers a refresh; other property
            // changes leave the buttons as they are.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }

    /**
     * Guards a ComponentHistoryFeature while commitRollback counts as changed. Yes applies the
     * edit and allows the step only for a valid form, No runs Cancel and allows it, and Cancel or
     * closing the dialog blocks it.
     */
    public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {

        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        /**
         * title and message stay null until set and are passed to the dialog as they are.
         */
        private String title = null;
        private String message = null;
        private ComponentHistoryFeature historyFeature = null;
        private final DefinitionButtonPanel btnPanel;

        public ApplyCancelValidator(final CommitRollback commitRollback, final JComponent historyComponent, DefinitionButtonPanel btnPanel) {
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
            this.btnPanel = btnPanel;
        }

        /**
         * A step is checked only when the current component is historyComponent itself or a
         * ContainerFeature containing it; every other step passes, as does every step while
         * commitRollback is null or unchanged.
         */
        @Override
        public boolean allowHistoryStep(Component currentComponent, Component nextComponent) {
            if (null != commitRollback && commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                if (historyComponent.equals(currentComponent) ||
                    ((currentComponent instanceof ContainerFeature) && ((ContainerFeature) currentComponent).getContainerComponents().contains(historyComponent))) {
                    final AtomicInteger state = new AtomicInteger(-1);
                    state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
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
            } else {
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
         * Moves this validator between features: it is removed from the previous feature and added
         * to the new one, and null just detaches it.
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

    /**
     * A detached panel receives no object swaps, and adding the panel to a hierarchy again resumes
     * them.
     */
    @Override
    public void addNotify() {
        super.addNotify();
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
