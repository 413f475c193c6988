/*
 * Offers a two-page wizard that sends a text message with a time value to consoles the user picks.
 * Page one stores the text and time as a MessageData in the wizard properties, keyed by its
 * panel's class name. Page two lists the active consoles. On finish, instantiate reads the message
 * back, reads the console selection under the AbstractAssignToWizardPanel class name, and calls
 * sendMessage once per selected console. The action is enabled only while the lookup holds a
 * switch model that has active consoles and online config mode turned on.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.documents.RestrictedDocument;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Component;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class ConsoleMessageWizardAction extends AbstractDefinitionWizardAction<ConsoleData> {

    /**
     * Source of the TeraSwitchDataModel lookup; it is handed to every wizard iterator this action
     * creates.
     */
    private final LookupModifiable lm;
    /**
     * Reference passed both to the base action and to the assign-to page of each wizard.
     */
    private final ObjectReference<ConsoleData> objectReference;

    /**
     * The title text is read from the bundle of ConsoleAssignToWizardAction, not of this class;
     * later messages use the same bundle.
     */
    public ConsoleMessageWizardAction(final AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<ConsoleData> objectReference) {
        super(parent, NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleMessageWizardAction.assignto.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A new iterator is built on each call, so panel state never carries over from an earlier
        // run.
        return new MessageWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        // Stays false when the lookup has no model; a model with active consoles but online config
        // mode off also gives false.
        boolean enabled = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            final Collection<ConsoleData> availables = model.getConfigDataManager().getActiveConsoles();

            enabled = !availables.isEmpty() && model.isOnlineConfigModeEnabled();
        }

        return enabled;
    }

    /**
     * Builds the two pages and sends the messages when the wizard finishes.
     */
    private static final class MessageWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ConsoleData> objectReference;

        MessageWizardIterator(LookupModifiable lm, ObjectReference<ConsoleData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // The message page is added first, so the user enters text and time before choosing
            // consoles.
            panels.add(new MessageWizardPanel()); // page 1
            final AbstractAssignToWizardPanel<ConsoleData> assignToWizardPanel = new AbstractAssignToWizardPanel<ConsoleData>(lm, objectReference, ConsoleData.class) {
                @Override
                protected Collection<ConsoleData> getAvailables() {
                    // There is no null check on the model here; the action is only enabled when
                    // the lookup yields one.
                    final TeraSwitchDataModel model = MessageWizardIterator.this.lm.getLookup().lookup(TeraSwitchDataModel.class);
                    return model.getConfigDataManager().getActiveConsoles();
                }

                @Override
                public String getName() {
                    return NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleMessageWizardAction.AbstractAssignToWizardPanel.name");
                }

                @Override
                public void readSettings(final WizardDescriptor data) {
                    // Both labels are reset on every read, before the base class's readSettings
                    // runs.
                    getAssignmentPanel().setTextAvailable(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleMessageWizardAction.AbstractAssignToWizardPanel.available"));
                    getAssignmentPanel().setTextAssigned(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleMessageWizardAction.AbstractAssignToWizardPanel.assigned"));

                    super.readSettings(data);
                }
            };
            
            panels.add(assignToWizardPanel);
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // With no wizard data, nothing is sent and the empty set is still returned.
            if (getData() != null) {
                handle.start();

                // Wraps the descriptor properties so stored values can be fetched by key and type.
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                // The key matches the one storeSettings of MessageWizardPanel writes with
                // putProperty.
                final MessageData messageData = propertyFeature.getValue(MessageWizardPanel.class.getName(), MessageData.class);
                //noinspection unchecked
                final Collection<ConsoleData> selectedConsoles = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);

                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                // A failure on one console does not stop the loop. Each failing console raises its
                // own warning dialog, so three failures mean three dialogs.
                for (ConsoleData cdApply : selectedConsoles) {
                        try {
                            model.sendMessage(cdApply, messageData.getMessage(), messageData.getTime());
                        } catch (ConfigException | BusyException ex) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleMessageWizardAction.failed.message"), NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleMessageWizardAction.assignto.text"), JOptionPane.WARNING_MESSAGE);
                        }
                    
                }
                // Runs only after every selected console has been tried.
                handle.finish();
            }

            // The wizard creates no objects, so it always reports an empty set.
            return Collections.EMPTY_SET;
        }
    }

    /**
     * Wizard page holding the message text field and the time spinner.
     */
    private final static class MessageWizardPanel extends AbstractWizardPanel.Active<Component> {

        /**
         * Both fields are assigned in createComponent and read in storeSettings, so the component
         * must exist before settings are stored.
         */
        private ComponentPanel<TextField> tfFileName;
        private ComponentPanel<NumberSpinner> spTime;

        @Override
        public String getName() {
            return NbBundle.getMessage(MessageWizardPanel.class, "ConsoleMessageWizardAction.messageWizardPanel.name");
        }

        @Override
        protected Component createComponent() {
            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            panel.setLayout(new VerticalLayout());

            // The field label reuses the bundle key of the page name.
            tfFileName = ComponentFactory.createTfComponent(NbBundle.getBundle(MessageWizardPanel.class), "ConsoleMessageWizardAction.messageWizardPanel.name", 120, 380);
            tfFileName.setInfoVisible(false);
            // restricts the message to 62 characters, excluding tab and newline
            tfFileName.getComponent().setDocument(new RestrictedDocument(62, (char) 9, (char) 10));
            panel.add(tfFileName);

            spTime = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(MessageWizardPanel.class), "ConsoleMessageWizardAction.messageWizardPanel.time", 10, 0, 999, 1, 120, 70);
            panel.add(spTime);
            return panel;
        }

        @Override
        public void storeSettings(final WizardDescriptor data) {
            final MessageData messageData = new MessageData();
            messageData.setMessage(tfFileName.getComponent().getText());
            // The spinner value is cast to Integer and unboxed into the int field.
            messageData.setTime((Integer)spTime.getComponent().getValue());
            // Stored under this class's name so instantiate can read it back with the same key.
            data.putProperty(MessageWizardPanel.class.getName(), messageData);
        }
    }

    /**
     * Plain holder passed between the two wizard steps; time is 0 and message is null until set.
     */
    private final static class MessageData {
        private String message;
        private int time;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

}
