/*
 * Wraps a subclass-built update panel as a wizard step that stays invalid until an update has run.
 * Each time the wizard enters the step, readSettings passes the extenders chosen earlier to the
 * panel; they are read from the wizard properties under the assignment panel's class name. It then
 * posts the update to the default TeraRequestProcessor. When startUpdateProcess returns, the step
 * marks itself valid and fires a change event, so the wizard checks isValid again. createComponent
 * must run before readSettings, because both the panel and the listener are created there.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.WizardDescriptor;

public abstract class AbstractUpdateWizardPanel extends AbstractWizardPanel.Active<Component> {

    private AbstractUpdatePanel panel;
    private PropertyFeature propertyFeature;
    /**
     * Atomic because it is written on the processor thread and read by the wizard; no shown code
     * sets it back to false.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    private UpdateActionListener updateActionListener;

    @Override
    protected Component createComponent() {
        panel = createUpdatePanel();
        panel.getMessagePanel().setPreferredSize(new Dimension(100, 260));
        updateActionListener = new UpdateActionListener();

        return panel;
    }

    protected abstract AbstractUpdatePanel createUpdatePanel();

    @Override
    public boolean isValid() {
        return isValid.get();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        this.propertyFeature = new PropertyFeature.MapDelegate(data.getProperties());

        final Collection<ExtenderData> selectedExtenders = this.propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
        panel.setSelectedObjects(selectedExtenders);

        // The listener is null until createComponent has run, so no update is posted before then.
        if (updateActionListener != null) {
            // Called directly with a null event, which the listener never reads.
            updateActionListener.actionPerformed(null);
        }
    }

    private final class UpdateActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    AbstractUpdateWizardPanel.this.propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
                    // Validity is set only after this returns, so an exception here leaves the
                    // step invalid and no change event is fired.
                    panel.startUpdateProcess();
                    AbstractUpdateWizardPanel.this.isValid.getAndSet(true);
                    AbstractUpdateWizardPanel.this.fireChangeEvent();
                }
            });
        }

    }

}
