/*
 * Generic Apply/Cancel bar that listens to its form panels, one commit/rollback data object and
 * the system configuration data, and recomputes button enablement whenever any of them signals a
 * change. The recomputation runs on the multiviewer request processor thread and is skipped while
 * the bar is not showing. Apply first validates every form, then calls the registered apply
 * listeners one by one; an invalid form produces an error dialog instead. Change listeners are
 * attached in the constructor, dropped in removeNotify and re-attached in addNotify. The nested
 * validator interrupts component history navigation when local changes are pending.
 */
package de.welberen.draco.multiviewer.tool.panels;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class SystemButtonPanel<T extends CommitRollback> extends ButtonPanel {
    private static final Logger LOG = Logger.getLogger(SystemButtonPanel.class.getName());
    private final JButton applyButton = new JButton(Bundle.SystemButtonPanel_btnapply_text());
    private final JButton cancelButton = new JButton(Bundle.SystemButtonPanel_btncancel_text());
    /**
     * Apply listeners are kept here rather than on the button, so they run only after form
     * validation; cancel listeners go straight onto the cancel button.
     */
    private final EventListenerList applyListeners = new EventListenerList();

    private final DefaultFormPanel[] formPanels;
    /**
     * Starts true because the constructor registers all listeners; it guards against double
     * registration or removal.
     */
    private boolean listening = true;

    private final T data;
    private final SystemConfigData systemConfigData;
    private final LookupModifiable lm;

    public SystemButtonPanel(SystemConfigData systemConfigData, T data, LookupModifiable lm, DefaultFormPanel... formPanels) {
        DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.add(applyButton);
        panel.add(cancelButton);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        add(panel);
        
        this.lm = lm;
        
        this.data = data;
        this.systemConfigData = systemConfigData;
        this.formPanels = formPanels;

        for (DefaultFormPanel formPanel : formPanels) {
            formPanel.addDataChangeListener(this);
        }
        data.addChangedListener(this);
        systemConfigData.addChangedListener(this);

        // The new bar has no parent yet, so isShowing() is false and this call does nothing. The
        // buttons keep their default state until a change event or click while showing.
        reevaluate();
    }

    /**
     * doClick fires the same action as a user click, so form validation and apply listeners run as
     * usual.
     */
    public void doClickApplyButtton() {
        applyButton.doClick();
    }

    public void doClickCancelButtton() {
        cancelButton.doClick();
    }

    @Override
    public void reevaluate() {
        if (isShowing()) {
            // Calls from any other thread are posted to the request processor, so reevaluateImpl
            // always runs on that thread.
            if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                MultiviewerRequestProcessor.getDefault(lm).post(this::reevaluateImpl);
            } else {
                reevaluateImpl();
            }
        }
    }
    
    private void reevaluateImpl() {
        ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
        boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled();
        // "changed" means either data object equals THRESHOLD_UI_LOCAL_CHANGES.
        boolean changed = systemConfigData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)
                || data.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        // Example: with config mode off and local changes pending, Apply stays disabled unless a
        // subclass's applyShouldBeEnabled returns true.
        applyButton.setEnabled((isConfigModeEnabled && changed) || applyShouldBeEnabled());
        // Every reevaluation makes Apply the main frame's default button, so Enter triggers it.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);

        cancelButton.setEnabled((isConfigModeEnabled && changed) || cancelShouldBeEnabled());
    }

    public void addApplyButtonActionListener(ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(ActionListener l) {
        cancelButton.addActionListener(l);
    }

    /**
     * Subclass hooks; the base returns false, so only the config-mode rule enables the buttons.
     */
    protected boolean applyShouldBeEnabled() {
        return false;
    }

    protected boolean cancelShouldBeEnabled() {
        return false;
    }

    @Override
    public void handleChanged(ChangedEvent changedEvent) {
        // Serializes concurrent change notifications into reevaluate; the posted work itself still
        // runs later on the processor thread.
        synchronized(this) {
            reevaluate();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every click first refreshes enablement, whichever button was pressed.
        reevaluate();

        if (applyButton.equals(e.getSource())) {
            boolean isFormValid = true;
            for (DefaultFormPanel formPanel : formPanels) {
                // The &= operator does not short-circuit, so isFormValid is called on every panel
                // even after one fails; with no form panels the result is valid.
                isFormValid &= formPanel.isFormValid();
            }
            if (isFormValid) {
                for (ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                    try {
                        actionListener.actionPerformed(e);
                        // Enablement is recomputed after each listener, because a save may clear
                        // the local-change state.
                        reevaluate();
                    } catch (Throwable t) {
                        // The failure is logged and the loop continues, so one failing listener
                        // does not stop the later ones.
                        LOG.log(Level.WARNING, "Error perfoming save action", t);
                    }
                }
            } else {
                OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.SystemButtonPanel_dlgNoApply_text(),
                        Bundle.SystemButtonPanel_dlgNoApply_title(),
                        OptionPane.ERROR_MESSAGE);
            }
        } else {
            // Any source other than Apply, in practice Cancel, moves focus to Apply if it is
            // enabled, otherwise to Cancel.
            if (applyButton.isEnabled()) {
                applyButton.requestFocus();
            } else if (cancelButton.isEnabled()) {
                cancelButton.requestFocus();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized(this) {
            // Only this property name triggers a refresh; other property changes are ignored.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Re-registration happens only after a removeNotify has detached the listeners, so the
        // first addNotify after construction does not add them twice.
        if (!listening) {
            for (DefaultFormPanel formPanel : formPanels) {
                formPanel.addDataChangeListener(this);
            }
            data.addChangedListener(this);
            systemConfigData.addChangedListener(this);
            listening = true;
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Repeated removeNotify calls return here, so listeners are removed only once.
        if (!listening) {
            return;
        }
        listening = false;
        for (DefaultFormPanel formPanel : formPanels) {
            formPanel.removeDataChangeListener(this);
        }
        data.removeChangedListener(this);
        systemConfigData.removeChangedListener(this);
    }

    /**
     * History validator that intercepts navigation away from historyComponent while commitRollback
     * holds local changes. It asks Yes/No/Cancel: Yes clicks Apply and No clicks Cancel, and both
     * allow the step; any other answer blocks it. Without local changes, or when leaving another
     * component, the step is always allowed.
     */
    public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {
        private final CommitRollback commitRollback;
        private final JComponent historyComponent;
        /**
         * Title and message stay null until their setters are called, and the dialog shows
         * whatever is set.
         */
        private String title = null;
        private String message = null;
        private ComponentHistoryFeature historyFeature = null;
        private SystemButtonPanel btnPanel;

        public ApplyCancelValidator(final CommitRollback commitRollback, final SystemButtonPanel btnPanel, final JComponent historyComponent) {
            this.commitRollback = commitRollback;
            this.historyComponent = historyComponent;
            this.btnPanel = btnPanel;
        }

        @Override
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
            if (null != commitRollback && commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                if (historyComponent.equals(currentComponent)) {
                    // Starts as CLOSED_OPTION; a dialog result that is neither YES nor NO, such as
                    // closing it, falls into the blocking branch.
                    AtomicInteger state = new AtomicInteger(OptionPane.CLOSED_OPTION);
                    state.set(OptionPane.showConfirmDialog(
                            WindowManager.getInstance().getMainFrame(),
                            message,
                            title,
                            OptionPane.YES_NO_CANCEL_OPTION,
                            OptionPane.QUESTION_MESSAGE));
                    if (OptionPane.YES_OPTION == state.get()) {
                        btnPanel.doClickApplyButtton();
                        return true;
                    } else if (OptionPane.NO_OPTION == state.get()) {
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

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setComponentHistoryFeature(final ComponentHistoryFeature historyFeature) {
            // Detaches from the previous feature before attaching to the new one, so the validator
            // is registered with at most one feature; passing null only detaches it.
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
