/*
 * A panel of buttons built from Actions, whose enabled flags are refreshed whenever the selection
 * or the selected object changes. The ObjectReference reports selection changes to objectChanged,
 * which moves the changed-listener to the new object. handleChanged and propertyChange also lead
 * to reevaluate. reevaluate moves to the Tera request processor thread if needed, and
 * reevaluateImpl then copies each action's enabled state onto its button on the EDT. addNotify and
 * removeNotify tie the selection listener to the panel being shown.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Row of action buttons whose enabled state follows their actions. It listens to the selection and
 * to changes of the selected object.
 */
public class DefaultButtonPanel<T extends CommitRollback> extends ButtonPanel implements ObjectListener<T> {

    private final List<JButton> buttons = new ArrayList<>();
    private final DistributedPanel panel;
    /**
     * Stored only for getAlignment. It does not affect the FlowLayout set below, which is always
     * left-aligned.
     */
    private final int alignment;
    private final ObjectReference<T> objectReference;
    private final LookupModifiable lm;

    public DefaultButtonPanel(final LookupModifiable lm, final ObjectReference<T> objectReference, final int alignment) {
        this.lm = lm;
        this.alignment = alignment;
        this.objectReference = objectReference;

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 3));
        this.panel = new DistributedPanel(DistributedPanel.Orientation.HORIZONTAL);
        add(panel);
        objectReference.addObjectListener(this);
        // Runs once at construction. It does nothing if no TabPanel is in the lookup yet.
        reevaluate();
    }

    public int getAlignment() {
        return alignment;
    }

    @Override
    public void reevaluate() {
        // Does nothing unless a TabPanel is in the lookup. Reevaluation is posted to the
        // Tera request processor thread; the buttons themselves are updated on the EDT.
        if (lm.getLookup().lookup(TabPanel.class) != null) {
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                // From any other thread the work is queued and runs later; on the processor thread
                // it runs at once.
                TeraRequestProcessor.getDefault(lm).post(() -> reevaluateImpl());
            } else {
                reevaluateImpl();
            }
        }
    }

    protected void reevaluateImpl() {
        // Swing components must be changed on the EDT. Each action's isEnabled is also read there,
        // so it reflects the state at that moment.
        SwingUtilities.invokeLater(() -> {
            for (JButton button : buttons) {
                // A button without an action is always disabled.
                button.setEnabled(button.getAction() == null ? false : button.getAction().isEnabled());
            }
        });
    }

    /**
     * Buttons appear in the order their actions are added.
     */
    public void addAction(Action action) {
        // setAction copies the action's text, icon and enabled state to the button and follows
        // later changes to them. reevaluateImpl adds an explicit refresh on top of this.
        final JButton btn = new JButton();
        btn.setAction(action);
        buttons.add(btn);
        panel.add(btn);
    }

    @Override
    public void objectChanged(final T oldObject, final T newObject) {
        // Moves the change listener from the old to the new selection, so only the current
        // object's changes trigger a reevaluation.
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
        // Synchronized like objectChanged and propertyChange, so a listener swap never interleaves
        // with a reevaluation started here.
        synchronized (this) {
            reevaluate();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (this) {
            // Only edits reported as "InputComponent.modified" trigger a reevaluation.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                reevaluate();
            }
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if(objectReference!=null) {
            objectReference.addObjectListener(this);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if(objectReference!=null) {
            objectReference.removeObjectListener(this);
        }
    }

}
