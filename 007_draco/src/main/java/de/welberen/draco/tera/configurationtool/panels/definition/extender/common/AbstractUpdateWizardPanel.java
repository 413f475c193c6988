/*
 * Wizard step that embeds an update panel supplied by the subclass and is valid only after an
 * update run has returned. readSettings passes the extenders stored in the wizard properties under
 * the AbstractAssignToWizardPanel class-name key to that panel. Pressing the update button
 * disables the button and runs startUpdateProcess on the TeraRequestProcessor. Back on the event
 * thread, it re-enables the button, marks the step valid and fires a change event.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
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

import javax.swing.SwingUtilities;

import org.openide.WizardDescriptor;

/**
 * Ein Wizard-Panel zum Aktualisieren der ausgewählten Extender.
 *
 */
public abstract class AbstractUpdateWizardPanel extends AbstractWizardPanel.Active<Component> {

    private AbstractUpdatePanel panel;
    private PropertyFeature propertyFeature;
    /**
     * Starts false so the wizard cannot move on before an update; it is set only to true.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);

    private UpdateActionListener updateActionListener;

    @Override
    protected Component createComponent() {
        panel = createUpdatePanel();
        panel.getMessagePanel().setPreferredSize(new Dimension(100, 260));

        panel.getUpdateButton().setEnabled(true);
        panel.getUpdateButton().addActionListener(updateActionListener = new UpdateActionListener());

        return panel;
    }

    protected abstract AbstractUpdatePanel createUpdatePanel();

    @Override
    public boolean isValid() {
        return isValid.get();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        propertyFeature = new PropertyFeature.MapDelegate(data.getProperties());

        // Lesen der Daten aus dem Wizard-Deskriptor.
        final Collection<ExtenderData> selectedExtenders = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
        // Uses the panel built in createComponent, so that method must have run before
        // readSettings.
        panel.setSelectedObjects(selectedExtenders);
    }

    private final class UpdateActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            panel.getUpdateButton().setEnabled(false);
            // The update blocks, so it runs off the event thread, and the Swing changes afterwards
            // go through invokeLater.
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
                    panel.startUpdateProcess();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            panel.getUpdateButton().setEnabled(true);
                            // Set once startUpdateProcess returns, without checking the outcome,
                            // and never set back.
                            isValid.getAndSet(true);
                            fireChangeEvent();
                        }
                    });
                }
            });
        }

    }
}
