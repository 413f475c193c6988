/*
 * Shows an assign button and a copy button in one left-aligned row and keeps their enabled state
 * in step with the actions attached to them. The panel registers itself on an object reference.
 * When the referenced object is swapped, it moves its change listener from the old object to the
 * new one. A swap, a change event or an "InputComponent.modified" property change each lead to
 * reevaluate, which runs on the Tera request processor thread and posts itself there when called
 * from another thread.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.components.panel.ButtonPanel;

import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.DistributedPanel;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Konfiguration des Buttonpanels einer Definitionsmaske, welches
 * Funktionen zum Kopieren und Zuweisen enthaelt.
 *
 */
public class DefinitionCopyAssignButtonPanel<T extends CommitRollback> extends ButtonPanel implements ObjectListener<T> {

    private static final Logger LOG = Logger.getLogger(DefinitionCopyAssignButtonPanel.class.getName());

    private final JButton copyButton = new JButton ("copy");
    private final JButton assignButton = new JButton("assign");

    public DefinitionCopyAssignButtonPanel(final ObjectReference<T> objectReference) {
        // All gaps start at zero, and then a 3 pixel vertical gap is set, so the row is padded
        // above and below but stays flush on the left.
        final FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
        layout.setVgap(3);
        setLayout(layout );
        final DistributedPanel assignCopyPanel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        assignCopyPanel.add(assignButton);
        assignCopyPanel.add(copyButton);
        add(assignCopyPanel);
        // Registration comes before the first reevaluate, so later object swaps reach
        // objectChanged; at this point neither button has an action, so both start disabled.
        objectReference.addObjectListener(this);
        reevaluate();
    }

    @Override
    public void reevaluate() {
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

    protected void reevaluateImpl() {
        // A button without an action is disabled; otherwise it mirrors the enabled flag of its
        // action.
        assignButton.setEnabled(assignButton.getAction() == null ? false : assignButton.getAction().isEnabled());
        copyButton.setEnabled(copyButton.getAction() == null ? false : copyButton.getAction().isEnabled());
    }

    public void setAssignAction(Action action) {
        assignButton.setAction(action);
    }

    public void setCopyAction(Action action) {
        copyButton.setAction(action);
    }

    @Override
    public void objectChanged(T oldObject, T newObject) {
        // Holding the panel's monitor keeps the listener move for one swap from interleaving with
        // another swap or change event.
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
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (this) {
            // Any other property name is ignored and leaves the buttons as they are.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }
    
}
