/*
 * Shows an Apply and a Cancel button for a configuration panel and keeps their enabled state in
 * step with two change-tracked data objects and a set of form panels. Data changes, form
 * modifications and button clicks all call reevaluate, which recomputes the buttons on the request
 * processor thread. A click on Apply first checks every form, then runs the registered apply
 * listeners one by one. removeNotify detaches all listeners, and the nested ApplyCancelValidator
 * asks the user to apply or discard pending changes before a history step leaves the watched
 * component.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;

/**
 * T is the type of the panel-specific data; here it only needs CommitRollback's change listener
 * registration and its equality check.
 */
public class SystemButtonPanel<T extends CommitRollback> extends ButtonPanel {

    private final static Logger LOG = Logger.getLogger(SystemButtonPanel.class.getName());

    /**
     * Both labels come from DefinitionButtonPanel's resource bundle, so the texts match that
     * panel's buttons.
     */
    private final JButton applyButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnapply.text"));
    private final JButton cancelButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btncancel.text"));
    /**
     * Apply listeners are kept here rather than on the button, so actionPerformed can call them
     * only after the forms pass validation; cancel listeners go straight onto cancelButton and run
     * on every click.
     */
    private final EventListenerList applyListeners = new EventListenerList();

    private DefaultFormPanel[] formPanels;
    private T data;
    private SystemConfigData systemConfigData;
    private LookupModifiable lm;

    /**
     * data and systemConfigData must be non-null here, since listeners are added to them without a
     * check; the closing reevaluate does nothing until the panel is showing.
     */
    public SystemButtonPanel(final SystemConfigData systemConfigData, final T data, final LookupModifiable lm, final DefaultFormPanel... formPanels) {
        final DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.add(applyButton);
        panel.add(cancelButton);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        add(panel);

        this.lm = lm;
        this.data = data;
        this.systemConfigData = systemConfigData;
        this.formPanels = formPanels;

        for (DefaultFormPanel f : formPanels) {
            f.addDataChangeListener(this);
        }
        data.addChangedListener(this);
        systemConfigData.addChangedListener(this);

        reevaluate();
    }

    public void doClickApplyButtton() {
        applyButton.doClick();
    }

    public void doClickCancelButtton() {
        cancelButton.doClick();
    }

    @Override
    public void reevaluate() {
        // Nothing is recomputed while the panel is hidden; the next change event or click after it
        // is shown updates the buttons.
        if (isShowing()) {
            // Off the request processor thread the work is posted to it and runs later, so callers
            // can't rely on the button state being updated when this returns.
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

    private void reevaluateImpl() {
        // The lookup must contain a ConfigModeFeature, as the lookup result is used without a null
        // check.
        final boolean isConfigModeEnabled = lm.getLookup().lookup(ConfigModeFeature.class).isEnabled();

        // Either object counts as changed when it equals AbstractData.THRESHOLD_UI_LOCAL_CHANGES;
        // the null checks keep this working after removeNotify has cleared the fields.
        boolean changed = (systemConfigData != null ? systemConfigData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) : false)
                || (data != null ? data.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) : false);
        // && binds tighter than ||, so Apply is on when config mode is on and something changed,
        // or whenever applyShouldBeEnabled says so; for example config mode off, changed true and
        // no override gives a disabled button.
        applyButton.setEnabled(isConfigModeEnabled && changed || applyShouldBeEnabled());

        // Makes Apply the main frame's default button, so Enter in that window triggers it; this
        // is set again on every evaluation.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);
        cancelButton.setEnabled(isConfigModeEnabled && changed || cancelShouldBeEnabled());
    }

    public void addApplyButtonActionListener(final ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(final ActionListener l) {
        cancelButton.addActionListener(l);
    }

    /**
     * Subclasses override these two hooks to force a button on regardless of config mode or
     * changes; the defaults add nothing to the condition.
     */
    protected boolean applyShouldBeEnabled() {
        return false;
    }

    protected boolean cancelShouldBeEnabled() {
        return false;
    }

    @Override
    public void handleChanged(ChangedEvent chev) {
        // Synchronizing on the panel serializes change callbacks with propertyChange; when the
        // work is posted, the recomputation itself runs later outside this lock.
        synchronized (this) {
            reevaluate();
        }
    }

    /**
     * &= does not short-circuit, so every form's isFormValid is called even after one fails; with
     * no forms the result is true.
     */
    private boolean areFormsValid() {
        boolean isFormValid = true;
        for (DefaultFormPanel f : formPanels) {
            isFormValid &= f.isFormValid();
        }
        return isFormValid;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        reevaluate();
        if (applyButton.equals(e.getSource())) {
            if (!areFormsValid()) {
                // The DialogQueue lock is held while the modal dialog is open, so other code
                // taking the same lock waits until it closes; any error from the dialog is
                // swallowed and the lock is still released.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.text"),
                            NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.title"),
                            JOptionPane.ERROR_MESSAGE);
                } catch (final Throwable t) {
                    // errors from the dialog are ignored
                } finally {
                    lock.unlock();
                }
                // An invalid form stops the apply here, before any apply listener runs.
                return;
            }
            // Each listener runs in its own try block, so a failing listener is logged and the
            // remaining ones still run; the buttons are re-evaluated after each one that succeeds.
            for (final ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                try {
                    actionListener.actionPerformed(e);

                    reevaluate();
                } catch (final Throwable t) {
                    LOG.log(Level.WARNING, "Error perfoming save action", t);
                }
            }
        } else {
            // For Cancel this panel only moves focus; the cancel work itself is done by listeners
            // added with addCancelButtonActionListener, which the button calls directly.
            if (applyButton.isEnabled()) {
                applyButton.requestFocus();
            } else if (cancelButton.isEnabled()) {
                cancelButton.requestFocus();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (this) {
            // Only the form panels' modification property triggers a re-evaluation; other property
            // changes are ignored.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }

    @Override
    public void removeNotify() {
        // After removal the panel unhooks itself from forms and data and drops its references;
        // formPanels is left null, so code that iterates it, such as areFormsValid, must not run
        // afterwards.
        super.removeNotify();
        for (DefaultFormPanel f : formPanels) {
            f.removeDataChangeListener(this);
        }
        formPanels = null;
        if (data != null) {
            data.removeChangedListener(this);
            data = null;
        }
        if (systemConfigData != null) {
            systemConfigData.removeChangedListener(this);
            systemConfigData = null;
        }
    }

    /**
     * Registered with a ComponentHistoryFeature, it holds back a history step away from
     * historyComponent while commitRollback has pending changes, until the user resolves them
     * through the dialog.
     */
    public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {
        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        private String title = null;
        private String message = null;
        private ComponentHistoryFeature historyFeature = null;
        private SystemButtonPanel btnPanel;

        public ApplyCancelValidator(final CommitRollback commitRollback, SystemButtonPanel btnPanel, final JComponent historyComponent) {
            super();
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
            this.btnPanel = btnPanel;
        }

        @Override
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
            // A step is allowed without a question when there is no commitRollback, when it does
            // not equal THRESHOLD_UI_LOCAL_CHANGES, or when the step starts from another
            // component.
            if (null != commitRollback
                    && commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                if (historyComponent.equals(currentComponent)) {
                    final Lock lock = DialogQueue.getInstance().getLock();
                    AtomicInteger state = new AtomicInteger(-1);
                    lock.lock();
                    try {
                        state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
                    } finally {
                        lock.unlock();
                    }
                    // Yes clicks Apply and No clicks Cancel. Clicks go through the panel's own
                    // handler, so Apply still refuses invalid forms; Yes allows the step only if
                    // the apply could run.
                    if (JOptionPane.YES_OPTION == state.get()) {
                        // & does not short-circuit, so every form is still asked.
                        final boolean canApply = btnPanel.applyButton.isEnabled() & btnPanel.areFormsValid();
                        btnPanel.doClickApplyButtton();
                        return canApply;
                    } else if (JOptionPane.NO_OPTION == state.get()) {
                        btnPanel.doClickCancelButtton();
                        return true;
                    }
                    // Cancel, or closing the dialog, which returns CLOSED_OPTION, refuses the step
                    // and leaves the changes pending.
                    return false;
                }
            }
            return true;
        }

        /**
         * title and message stay null until set and are passed to the confirm dialog as they are.
         */
        public void setMessage(final String message) {
            this.message = message;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        /**
         * The validator is removed from the previous feature before it is added to the new one, so
         * it is never registered twice; passing null only unregisters it.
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
