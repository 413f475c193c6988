/*
 * Holds the Apply and Cancel buttons for the IP extender finder form and forwards their clicks to
 * registered listeners. It follows the object held by an ObjectReference: when that object is
 * swapped, the changed listener moves from the old object to the new one. Every swap or change
 * re-runs reevaluate(), which enables or disables both buttons together. Apply reaches its
 * listeners only when the FormPanel reports a valid form.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;

public class IpExtenderFinderButtonPanel extends ButtonPanel implements ObjectListener<IpExtenderConfigData> {

    private final static System.Logger LOG = System.getLogger(IpExtenderFinderButtonPanel.class.getName());
    private final JButton applyButton = new JButton(NbBundle.getMessage(IpExtenderFinderButtonPanel.class, "IpExtenderFinderButtonPanel.btnapply.text"));
    private final JButton cancelButton = new JButton(NbBundle.getMessage(IpExtenderFinderButtonPanel.class, "IpExtenderFinderButtonPanel.btncancel.text"));
    /**
     * Apply and cancel listeners are kept apart so each button notifies only its own set.
     */
    private final EventListenerList applyListeners = new EventListenerList();
    private final EventListenerList cancelListeners = new EventListenerList();

    private final ObjectReference<IpExtenderConfigData> objectReference;
    private final FormPanel formPanel;

    public IpExtenderFinderButtonPanel(final ObjectReference<IpExtenderConfigData> objectReference, final FormPanel formPanel) {
        super();
        this.formPanel = formPanel;

        final DistributedPanel panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        panel.add(applyButton);
        panel.add(cancelButton);

        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        applyButton.setMnemonic('A');
        cancelButton.setMnemonic('C');

        add(panel);

        this.objectReference = objectReference;
        // The reference is stored before registering because reevaluate(), reached from
        // objectChanged and from the call below, reads it; the call below sets the initial button
        // state.
        this.objectReference.addObjectListener(this);

        reevaluate();
    }

    @Override
    public void reevaluate() {
        final boolean hasObject = null != objectReference.getObjects() && !objectReference.getObjects().isEmpty();
        // The object the form edits and this panel listens to (objectChanged): after a reload the
        // collection holds a fresh, equal copy, which the edits never reach.
        final IpExtenderConfigData obj = hasObject && objectReference.getObjects().size() == 1 ? objectReference.getObject() : null;
        // Both buttons are enabled only when exactly one non-null object is referenced, it equals
        // AbstractData.THRESHOLD_UI_LOCAL_CHANGES and isForceDisabled() is false; with zero or
        // several objects both stay disabled.
        final boolean changed = hasObject && obj != null && obj.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        applyButton.setEnabled(changed && !isForceDisabled());
        cancelButton.setEnabled(changed && !isForceDisabled());
    }

    @Override
    public void objectChanged(final IpExtenderConfigData oldObject, final IpExtenderConfigData newObject) {
        // Moving the listener and re-evaluating happen under one lock, so a swap and a change
        // event on the same panel do not interleave.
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
    public void handleChanged(final ChangedEvent changedEvent) {
        synchronized (this) {
            reevaluate();
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        reevaluate();

        if (applyButton.equals(e.getSource())) {
            // An invalid form notifies no apply listener and shows an error dialog over the main
            // frame instead; Cancel below runs its listeners without any validation.
            if (formPanel.isFormValid()) {
                for (final ActionListener actionListener : applyListeners.getListeners(ActionListener.class)) {
                    try {
                        actionListener.actionPerformed(e);
                    } catch (Throwable t) {
                        LOG.log(System.Logger.Level.WARNING, "Error perfoming apply action", t);
                    }
                }
            } else {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(IpExtenderFinderButtonPanel.class, "IpExtenderFinderButtonPanel.dlgNoApply.text"), NbBundle.getMessage(IpExtenderFinderButtonPanel.class, "IpExtenderFinderButtonPanel.dlgNoApply.title"), OptionPane.ERROR_MESSAGE);
            }
        } else if (cancelButton.equals(e.getSource())) {
            for (ActionListener actionListener : cancelListeners.getListeners(ActionListener.class)) {
                try {
                    actionListener.actionPerformed(e);
                } catch (Throwable t) {
                    LOG.log(System.Logger.Level.WARNING, "Error perfoming cancel action", t);
                }
            }
        }
    }

    public void addApplyButtonActionListener(final ActionListener l) {
        applyListeners.add(ActionListener.class, l);
    }

    public void addCancelButtonActionListener(final ActionListener l) {
        cancelListeners.add(ActionListener.class, l);
    }

    public void setApplyAsDefaultButton(final JRootPane rootPane) {
        // As Swing's default button, Apply is clicked by Enter in that root pane while it is
        // enabled, taking the same validation path as a mouse click.
        rootPane.setDefaultButton(applyButton);
    }
}
