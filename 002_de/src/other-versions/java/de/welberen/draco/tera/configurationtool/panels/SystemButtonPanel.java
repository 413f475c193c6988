/*
 * Provides apply and cancel buttons for a configuration form, whose enabled state follows the edit
 * state of a data object, the system config data and the config mode feature. The constructor
 * registers the panel as a change listener on every form panel and on both data objects. Each
 * change event, click or modified-property event reruns reevaluate. An apply click first validates
 * all forms and then runs the registered apply listeners. ApplyCancelValidator asks the user to
 * apply or discard pending changes before a component history step leaves the edited component.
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
import de.welberen.draco.tera.common.panels.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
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
 * A panel which provides an apply (save) and a cancel button
 */
public class SystemButtonPanel<T extends CommitRollback> extends ButtonPanel {

	private static final Logger LOG = Logger.getLogger(SystemButtonPanel.class.getName());

	private final JButton applyButton;
	private final JButton cancelButton;
	/**
	 * Apply listeners are kept here rather than on the button, so actionPerformed can run them
	 * only after form validation passes.
	 */
	private final EventListenerList applyListeners;
	private DefaultFormPanel[] formPanels;
	private T data;
        private SystemConfigData systemConfigData;
        private LookupModifiable lm;

	public SystemButtonPanel(SystemConfigData systemConfigData, final T data, LookupModifiable lm, final DefaultFormPanel... formPanels) {
		applyButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btnapply.text"));
		cancelButton = new JButton(NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.btncancel.text"));
		applyListeners = new EventListenerList();
                
		DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
		
		panel.add(applyButton);
		panel.add(cancelButton);

		// Both buttons report to this panel's actionPerformed; addCancelButtonActionListener
		// attaches extra cancel listeners straight to the cancel button.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		add(panel);

                this.lm = lm;
		this.data = data;
		this.systemConfigData=systemConfigData;
		this.formPanels = formPanels;
		for (DefaultFormPanel formPanel : formPanels)
			formPanel.addDataChangeListener(this);
		data.addChangedListener(this);
		systemConfigData.addChangedListener(this);
		
                // Runs after every field is set, because reevaluate reads lm, data and
                // systemConfigData to set the initial button states.
                reevaluate();
	}

        /**
         * doClick fires the same actionPerformed path as a user click, including form validation.
         * Returns whether the apply could run: button enabled and every form valid.
         */
        public boolean doClickApplyButtton() {
            // The non-short-circuit & runs every form's validation even when the button is
            // disabled.
            final boolean canApply = applyButton.isEnabled() & isFormValid();
            applyButton.doClick();
            return canApply;
        }

        private boolean isFormValid() {
            boolean isFormValid = true;
            // &= keeps calling isFormValid on every panel after one fails; with no form panels the
            // result is true.
            for (DefaultFormPanel formPanel : formPanels)
                isFormValid &= formPanel.isFormValid();
            return isFormValid;
        }

        public void doClickCancelButtton() {
            cancelButton.doClick();
        }
        
	@Override
	protected void reevaluate() {
            synchronized (this) {
                // The ConfigModeFeature must be present in the lookup, because its result is
                // dereferenced directly.
                boolean isConfigModeEnabled = lm.getLookup().lookup(ConfigModeFeature.class).isEnabled();
                // && binds tighter than ||, so changed is true when either non-null object equals
                // AbstractData.THRESHOLD_UI_LOCAL_CHANGES.
                boolean changed = systemConfigData != null && systemConfigData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)
                        || data != null && data.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                // Example: with config mode on and the data changed, apply is enabled; with config
                // mode off, it is enabled only when the applyShouldBeEnabled hook returns true.
                applyButton.setEnabled(isConfigModeEnabled && changed || applyShouldBeEnabled());
		// Each reevaluation makes apply the main frame's default button, so Enter triggers it.
		WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(applyButton);
                cancelButton.setEnabled(isConfigModeEnabled && changed || cancelShouldBeEnabled());
            }
	}

	public void addApplyButtonActionListener(ActionListener l) {
		applyListeners.add(ActionListener.class, l);
	}
        
        /**
         * These listeners run on the cancel button's own event, independently of the validation in
         * actionPerformed.
         */
        public void addCancelButtonActionListener(ActionListener l) {
            cancelButton.addActionListener(l);
        }

	/**
	 * Subclass hook that can enable apply regardless of config mode and changes; the default adds
	 * nothing.
	 */
	protected boolean applyShouldBeEnabled() {
		return false;
	}

	/**
	 * The same hook for the cancel button.
	 */
	protected boolean cancelShouldBeEnabled() {
		return false;
	}

	@Override
	public void handleChanged(ChangedEvent changedEvent) {
            synchronized (this) {
                reevaluate();
            }
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Refreshing the state first lets the focus checks below see the current enabled flags.
		reevaluate();

		if (applyButton.equals(e.getSource())) {
			// When any form is invalid, an error dialog is shown and no apply listener runs.
			if (!isFormValid()) {
                            // The DialogQueue lock is held for the whole dialog and released in
                            // finally.
                            final Lock l = DialogQueue.getInstance().getLock();
                            l.lock();
				try {
                                    JOptionPane.showMessageDialog(
						WindowManager.getInstance().getMainFrame(),
						NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.text"),
						NbBundle.getMessage(DefinitionButtonPanel.class, "DefinitionButtonPanel.dlgNoApply.title"),
						JOptionPane.ERROR_MESSAGE);
                                } catch (final Throwable ignored) {
                                    // errors while showing the dialog are ignored
                                } finally {
                                    l.unlock();
                                }
                                return;
                        }
                 

                        // Listeners run in the order EventListenerList returns them. The state is
                        // reevaluated after each one, and a listener that throws is logged so the
                        // remaining listeners still run.
                        for (ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                            try {
                                actionListener.actionPerformed(e);
                                reevaluate();
                            } catch (final Throwable t) {
                                    LOG.log(Level.WARNING, "Error perfoming save action", t);
                            }
                        }
		} else if (applyButton.isEnabled()) {
			// A click that does not come from apply, such as cancel, only moves focus to whichever
			// button is still enabled.
			applyButton.requestFocus();
		} else if (cancelButton.isEnabled()) {
			cancelButton.requestFocus();
		}

	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
            synchronized (this) {
                // Only the InputComponent.modified property triggers a reevaluation; other
                // property changes are ignored.
                if ("InputComponent.modified".equals(evt.getPropertyName()))
                        reevaluate();
                }
	}

	/**
	 * Component history validator that guards against leaving the edited component while
	 * commitRollback has pending changes.
	 */
	public static final class ApplyCancelValidator implements ComponentHistoryFeature.HistoryValidator {

		private final CommitRollback commitRollback;
		private final JComponent historyComponent;
		private String title;
		private String message;
		private ComponentHistoryFeature historyFeature;
                private SystemButtonPanel btnPanel;

		/**
		 * Title and message stay null until setTitle and setMessage are called.
		 */
		public ApplyCancelValidator(final CommitRollback commitRollback, SystemButtonPanel btnPanel, final JComponent historyComponent) {
                        this.title = null;
                        this.message = null;
                        this.historyFeature = null;
			this.commitRollback = commitRollback;
			this.historyComponent = historyComponent;                        
                        this.btnPanel = btnPanel;
		}

		@Override
		public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
			// Steps pass unchecked unless commitRollback equals
			// AbstractData.THRESHOLD_UI_LOCAL_CHANGES and the step leaves historyComponent.
			if (null != commitRollback && commitRollback.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
				if (historyComponent.equals(currentComponent)) {
                                    final Lock l = DialogQueue.getInstance().getLock();
                                    // The AtomicInteger starts at -1 and carries the dialog answer
                                    // out of the locked block.
                                    final AtomicInteger state = new AtomicInteger(-1);
                                    l.lock();
					try {
                                            state.set(JOptionPane.showConfirmDialog(
                                                    WindowManager.getInstance().getMainFrame(),
                                                    message,
                                                    title,
                                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE));
                                        } finally {
                                            l.unlock();
                                        }

					// Yes applies and No cancels through the panel's buttons, then the step
					// proceeds (after Yes only if the apply could run). Cancel, or closing the
					// dialog (CLOSED_OPTION, -1), keeps the current component.
					if (JOptionPane.YES_OPTION == state.get()) {
                                            return btnPanel.doClickApplyButtton();
					} else if (JOptionPane.NO_OPTION == state.get()) {
                                            btnPanel.doClickCancelButtton();
                                            return true;
                                        } else
						return false;
				}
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
		 * Moves the registration: it unregisters from the previous feature and registers with the
		 * new one; passing null only detaches.
		 */
		public void setComponentHistoryFeature(final ComponentHistoryFeature historyFeature) {
			if (null != this.historyFeature)
				this.historyFeature.removeHistoryValidator(this);

			this.historyFeature = historyFeature;

			if (null != this.historyFeature)
				this.historyFeature.addHistoryValidator(this);
		}
	}

}
