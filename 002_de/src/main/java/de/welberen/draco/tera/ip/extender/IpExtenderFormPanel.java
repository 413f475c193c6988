/*
 * Edit form for one extender, with ID, Name and Port fields. ID and Port are always disabled here;
 * Name can be enabled depending on the model and config mode. updateForm fills and enables the
 * fields from the currently referenced object. Edits flow back through the Updater listener, which
 * writes the new name onto the object on the TeraRequestProcessor thread. A validator on the Name
 * field rejects blank names and asks the user before accepting a name another active extender
 * already has.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

public class IpExtenderFormPanel extends AbstractDefinitionFormPanel<ExtenderData> {

    private ComponentPanel<TextField> cptID;
    private ComponentPanel<TextField> cptName;

    /**
     * The three resource keys given to super are the component keys used by addComponent,
     * setEnabled and update below. Each must match exactly.
     */
    public IpExtenderFormPanel(final TeraConfigDataModel model, final ObjectReference<ExtenderData> objectReference, final LookupModifiable lm) {
        super(NbBundle.getBundle(ExtenderData.class), model, objectReference,
                lm, "ExtenderData.ID", "ExtenderData.Name", "ExtenderData.Port");
        super.setAutoValidate(false);
        setName("IpExtenderFormPanel");
    }

    @Override
    protected void initForm() {
        addComponent(cptID = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.ID", 110, 170), ComponentFactory.createFormGridBagConstraint(0, 0, 1.0));
        // ID is display only; nothing in this class enables it.
        cptID.getComponent().setEnabled(false);

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.Name", 110, 170), ComponentFactory.createFormGridBagConstraint(0, 1, 1.0));
        // Names are capped at 16 characters.
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));
        final ComponentPanel<TextField> cptPort;
        addComponent(cptPort = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.Port", 110, 170), ComponentFactory.createFormGridBagConstraint(0, 2, 1.0));
        // Port is disabled here and updateForm never enables it, so in this form it is display
        // only.
        cptPort.getComponent().setEnabled(false);

        // Port text is limited to numbers with bounds 0 and 5000.
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 5000));
        // Data changes from the form components go to Updater, which applies them to the
        // referenced object.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        setFormPanelValidator("ExtenderData.Name", new FormPanel.Validator() {
            // Set to false when the user rejects a duplicate name in the dialog. The caller is
            // then told not to show the generic error message on top of it.
            private boolean errorMessageEnabled = true;

            @Override
            public boolean isErrorMessageEnabled() {
                return errorMessageEnabled;
            }

            @Override
            public boolean isValid(final boolean enableInternalMessaging) {
                final String nameString = cptName.getComponent().getText();
                // Null, empty and whitespace-only names fail before the duplicate check. Example:
                // "   " trims to "" and is rejected.
                return null != nameString && !nameString.trim().isEmpty() && isValidName(nameString, enableInternalMessaging);
            }

            private boolean isValidName(final String nameString, final boolean enableInternalMessaging) {
                // Ist der Name identisch mit dem eines anderen Extenders?
                final Collection<ExtenderData> activeExtenders = getModel().getConfigDataManager().getActiveExtenders();
                // Drops the edited extender itself, so its current name never counts as a
                // duplicate.
                activeExtenders.remove(getObject());
                // Reset on each check, so an earlier "No" doesn't suppress messages for later
                // checks.
                errorMessageEnabled = true;
                for (ExtenderData extenderData : activeExtenders) {
                    // Exact, case-sensitive match on the untrimmed text. "Ext" and "ext " are
                    // treated as different names.
                    if (extenderData.getName().equals(nameString)) {
                        if (enableInternalMessaging) {
                            AtomicInteger state = new AtomicInteger(1);
                            state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.IpExtenderFormPanel_validator_name_exists_message(),
                                    Bundle.IpExtenderFormPanel_validator_name_exists_title(),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
                            // Yes keeps the duplicate name. No rejects it and turns off the error
                            // message.
                            if (state.get() == JOptionPane.YES_OPTION) {
                                return true;
                            } else {
                                errorMessageEnabled = false;
                                return false;
                            }
                        } else {
                            // Without internal messaging a duplicate name passes validation.
                            return true;
                        }
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                // Moves focus to the name field so the user lands on the field the message refers
                // to.
                cptName.getComponent().requestFocus();
                return Bundle.IpExtenderFormPanel_validator_name_empty();
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Released after super.removeNotify has run.
        cptName = null;
    }

    @Override
    protected void updateForm() {
        // With no object selected, all three fields are disabled and emptied.
        if (null == getObject()) {
            setEnabled("ExtenderData.ID", false);
            setEnabled("ExtenderData.Name", false);
            setEnabled("ExtenderData.Port", false);
            update("ExtenderData.ID", "");
            update("ExtenderData.Name", "");
            update("ExtenderData.Port", "");
        } else {
            if (getModel() instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                // Editing needs a ConfigModeFeature in the lookup that is enabled, and the panel
                // must not be force-disabled.
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !this.isForceDisabled();

                // On a switch model the name is also locked while the config metadata reports an
                // SNMP version. Other models always allow editing.
                setEnabled("ExtenderData.Name", isConfigModeEnabled && !getModel().getConfigMetaData().isSnmpVersion());
            } else {
                setEnabled("ExtenderData.Name", true);
            }

            update("ExtenderData.ID", getObject().getId());
            update("ExtenderData.Name", getObject().getName());
            update("ExtenderData.Port", getObject().getPort());
        }
        // Clears old validator messages after each refresh, so messages about the previous object
        // don't linger.
        resetValidatorMessages();
    }

    private static final class Updater implements PropertyChangeListener {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        Updater(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events for this property name are ignored; only real data changes are applied.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // Updates always run on the TeraRequestProcessor thread. They are posted there unless
            // the listener is already on it.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {

                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                Threshold oldThreshold = objectReference.getObject().getThreshold();
                // The name is set while the object's threshold is THRESHOLD_UI_LOCAL_CHANGES. The
                // previous threshold is put back right after, so only this write uses it.
                objectReference.getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("ExtenderData.Name".equals(evt.getPropertyName())) {
                    // Only the name property is written. A null new value becomes the text "null"
                    // through String.valueOf.
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()));
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }
}
