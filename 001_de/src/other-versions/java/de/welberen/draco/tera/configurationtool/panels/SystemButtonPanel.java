/*
 * Provides an apply/cancel button pair for editing forms and keeps both buttons' enabled state in
 * line with pending local changes. It listens to a set of form panels and to two CommitRollback
 * objects. Change events, "modified" property events and button presses all call reevaluate, which
 * recomputes the button states on the TeraRequestProcessor thread while the panel is showing.
 * Apply runs the registered apply listeners only when every form validates. removeNotify drops all
 * registrations. The nested ApplyCancelValidator asks the user to apply or discard before a
 * history step leaves the edited component.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.tera.common.panels.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;

public class SystemButtonPanel<T extends CommitRollback> extends ButtonPanel {

    private static final Logger LOG = Logger.getLogger(SystemButtonPanel.class.getName());
    private final JButton applyButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnapply.text"));
    private final JButton cancelButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btncancel.text"));
    /**
     * Apply listeners are kept here rather than on the button, so they run only from
     * actionPerformed after the forms have been validated.
     */
    private final EventListenerList applyListeners = new EventListenerList();
    /**
     * Set to null by removeNotify.
     */
    private DefaultFormPanel[] formPanels;
    private T data;
    private SystemConfigData systemConfigData;
    /**
     * Supplies the ConfigModeFeature and selects the request processor used by reevaluate.
     */
    private final LookupModifiable lm;

    public SystemButtonPanel(SystemConfigData systemConfigData, final T data, final LookupModifiable lm, final DefaultFormPanel... formPanels) {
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

        for (final DefaultFormPanel formPanel : formPanels) {
            formPanel.addDataChangeListener(this);
        }

        // Registers on both data objects so that their changes trigger reevaluate. The final
        // reevaluate sets the initial state, but does nothing if the panel is not yet showing.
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
    protected void reevaluate() {
        // Nothing is computed while the panel is hidden. Calls made off the processor thread are
        // posted to it, and calls already on it run directly.
        if (isShowing()) {
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {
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
        final boolean isConfigModeEnabled = lm.getLookup().lookup(ConfigModeFeature.class).isEnabled();
        // Changes count as present when either object equals
        // AbstractData.THRESHOLD_UI_LOCAL_CHANGES. Example: config mode on, data equal to it and
        // systemConfigData not, gives both buttons enabled. With config mode off, the buttons
        // follow applyShouldBeEnabled and cancelShouldBeEnabled.
        final boolean changed = (systemConfigData != null && systemConfigData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))
                || (data != null && data.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES));
        applyButton.setEnabled((isConfigModeEnabled && changed) || applyShouldBeEnabled());
        // Makes apply the main frame's default button, so Enter there triggers it.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);
        cancelButton.setEnabled((isConfigModeEnabled && changed) || cancelShouldBeEnabled());
    }

    public void addApplyButtonActionListener(final ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(final ActionListener l) {
        // Cancel listeners go straight onto the button. Unlike apply listeners, they run on every
        // cancel click with no validation.
        cancelButton.addActionListener(l);
    }

    /**
     * Subclass hooks that force a button enabled regardless of config mode or changes. Both return
     * false here.
     */
    protected boolean applyShouldBeEnabled() {
        return false;
    }

    protected boolean cancelShouldBeEnabled() {
        return false;
    }

    @Override
    public void handleChanged(final ChangedEvent changedEvent) {
        // Serializes concurrent entries into reevaluate. Posted work runs later on the processor
        // thread, outside this lock.
        synchronized (this) {
            reevaluate();
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        reevaluate();
        if (applyButton.equals(e.getSource())) {
            boolean isFormValid = true;
            for (final DefaultFormPanel formPanel : formPanels) {
                // &= instead of && so that isFormValid runs on every panel, even after one has
                // failed.
                isFormValid &= formPanel.isFormValid();
            }
            if (isFormValid) {
                // A reevaluate follows each listener. A Throwable from one listener is logged, and
                // the remaining listeners still run.
                for (final ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                    try {
                        actionListener.actionPerformed(e);
                        reevaluate();
                    } catch (final Throwable t) {
                        LOG.log(Level.WARNING, "Error perfoming save action", t);
                    }
                }
            } else {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.text"),
                        NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.title"), JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // Any other source, such as the cancel button, moves focus to apply if it is enabled,
            // otherwise to cancel.
            if (applyButton.isEnabled()) {
                applyButton.requestFocus();
            } else if (cancelButton.isEnabled()) {
                cancelButton.requestFocus();
            }
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        synchronized (this) {
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // Undoes every registration made in the constructor, so the forms and data objects stop
        // calling back into this panel.
        for (final DefaultFormPanel formPanel : formPanels) {
            formPanel.removeDataChangeListener(this);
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
     * Blocks history navigation away from historyComponent while commitRollback holds local
     * changes, and asks the user whether to apply, discard or stay. setMessage and setTitle supply
     * the dialog texts.
     */
    public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {

        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        private String title = null;
        private String message = null;
        private ComponentHistoryFeature historyFeature = null;
        private SystemButtonPanel btnPanel;

        public ApplyCancelValidator(CommitRollback commitRollback, SystemButtonPanel btnPanel, final JComponent historyComponent) {
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
            this.btnPanel = btnPanel;
        }

        @Override
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
            // Without pending changes, or when the step starts from a different component, the
            // step is allowed without asking.
            if (null != commitRollback && commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                if (historyComponent.equals(currentComponent)) {
                    final AtomicInteger state = new AtomicInteger(-1);
                    state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                            message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
                    // Yes applies and No discards; No allows the step, Yes only if the apply
                    // could run. Cancel or closing the dialog keeps the user in place.
                    if (JOptionPane.YES_OPTION == state.get()) {
                        // canApply is worked out before the click: apply must be enabled and every
                        // form valid. The step proceeds only then, although doClickApplyButtton is
                        // called either way.
                        boolean canApply = btnPanel.applyButton.isEnabled();
                        for (final DefaultFormPanel formPanel : btnPanel.formPanels) {
                            canApply &= formPanel.isFormValid();
                        }
                        btnPanel.doClickApplyButtton();
                        return canApply;
                    } else if (JOptionPane.NO_OPTION == state.get()) {
                        btnPanel.doClickCancelButtton();
                        return true;
                    }
                    return false;
                }
                return true;
            } else {
                return true;
            }
        }

        public void setMessage(final String message) {
            this.message = message;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        /**
         * Moves the registration from any previous feature to the new one. Passing null just
         * detaches the validator.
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
