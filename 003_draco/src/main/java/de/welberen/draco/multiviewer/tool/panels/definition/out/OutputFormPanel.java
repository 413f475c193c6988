/*
 * Builds and drives the edit form for one OutputData, with an ID field, a name field and, for
 * configurations at or above Version.V0108, a resolution combo box. initForm lays the fields out,
 * installs the Updater listener and registers one validator for the ID and one for the name. Edits
 * flow from the fields through the Updater onto the object held in the ObjectReference, on the
 * request-processor thread. updateForm flows the other way: it copies the current object into the
 * fields and enables or disables them. Automatic validation is switched off in the constructor, so
 * validators run only when the base class asks for them.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.out;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.Edid;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.openide.util.NbBundle;

final class OutputFormPanel extends AbstractDefinitionFormPanel<OutputData> {

    private static final String HELP_ID = "08";

    private ComponentPanel<TextField> cptName;

    OutputFormPanel(final MultiviewerConfigDataModel model,
            final ObjectReference<OutputData> objectReference,
            final LookupModifiable lm) {
        // The four keys tie the status, ID, name and resolution properties of OutputData to their
        // form components; the same strings are used later in setEnabled, update and the Updater.
        super(NbBundle.getBundle(OutputData.class), model, objectReference, lm, "OutputData.Status.Active", "OutputData.ID", "OutputData.Name", "OutputData.Resolution");
        super.setAutoValidate(false);
        setHelpID(HELP_ID);
    }

    @Override
    protected void initForm() {
        final List<Component> focusOrder = new ArrayList<>();

        // Running grid position passed as the second constraint argument and incremented after
        // each field, so the fields take slots 0, 1 and, when resolution is shown, 2.
        int col1 = 0;

        final ComponentPanel<TextField> cptID;
        addComponent(cptID = ComponentFactory.createTfComponent(getBundle(), "OutputData.ID", 100, 150),
                ComponentFactory.createFormGridBagConstraint(0, col1++, 1.0));
        cptID.getComponent().setDocument(new NumberRangeDocument(1, MultiviewerConstants.MAX_ID));
        focusOrder.add(cptID.getComponent());

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "OutputData.Name", 100, 150),
                ComponentFactory.createFormGridBagConstraint(0, col1++, 1.0));
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));
        // Only ID and name go into the focus order, so the resolution combo box is not part of the
        // custom traversal.
        focusOrder.add(cptName.getComponent());

        // the resolution field exists only for newer configuration versions
        if (getModel().getConfigMetaData().getVersion() >= Version.V0108) {

            final ComponentPanel<ComboBox<Edid>> cpcResolution;
            addComponent(cpcResolution = ComponentFactory.createComboBoxComponent(getBundle(), "OutputData.Resolution", Edid.values(), 100, 150),
                    ComponentFactory.createFormGridBagConstraint(0, col1++, 1.0));
            cpcResolution.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        }

        // The Updater writes every field change back onto the referenced OutputData.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        setFormPanelValidator("OutputData.Name", new FormPanel.Validator() {

            // Set to false when the user rejects a duplicate name in the dialog, so that choice is
            // not followed by the generic error message as well.
            private boolean errorMessageEnabled = true;

            @Override
            public boolean isErrorMessageEnabled() {
                return errorMessageEnabled;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                final String name = cptName.getComponent().getText();
                // Blank or whitespace-only names fail before the duplicate check runs; for example
                // "  " is rejected at once.
                return null != name && !name.trim().isEmpty() && isValidName(name, enableInternalMessaging);
            }

            private boolean isValidName(final String nameString, boolean enableInternalMessaging) {
                final Collection<OutputData> activeOutputs = getModel().getConfigDataManager().getActiveOutputs();
                // The edited output is taken out of the set so it is not counted as a clash with
                // its own unchanged name.
                activeOutputs.remove(getObject());

                int result;
                // Reset on every check so a rejection from an earlier run does not keep messages
                // suppressed.
                errorMessageEnabled = true;
                for (OutputData outputData : activeOutputs) {
                    if (outputData.getName().equals(nameString)) {
                        // A clash triggers a yes/no warning only when internal messaging is on;
                        // YES accepts the duplicate name and anything else rejects it. With
                        // messaging off, the clash is accepted.
                        if (enableInternalMessaging) {
                            final AtomicInteger state = new AtomicInteger(OptionPane.CLOSED_OPTION);
                            state.set(OptionPane.showConfirmDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    Bundle.OutputFormPanel_validator_name_exists_message(),
                                    Bundle.OutputFormPanel_validator_name_exists_title(),
                                    OptionPane.YES_NO_OPTION,
                                    OptionPane.WARNING_MESSAGE));
                            result = state.get();
                            if (result == OptionPane.YES_OPTION) {
                                return true;
                            } else {
                                errorMessageEnabled = false;
                                return false;
                            }
                        }
                        return true;
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                return Bundle.OutputFormPanel_validator_name_empty();
            }
        });

        setFormPanelValidator("OutputData.ID", new FormPanel.Validator() {

            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                final String id = cptID.getComponent().getText();
                // The text is trimmed before parsing, so " 7 " is read as 7; it must parse to an
                // integer and pass isValidId.
                return null != id && !id.trim().isEmpty() && null != getInteger(id.trim()) && isValidId(id.trim());
            }

            private boolean isValidId(final String idSting) {
                final int id = OutputFormPanel.getInteger(idSting);
                final Collection<OutputData> activeOutputs = getModel().getConfigDataManager().getActiveOutputs();
                activeOutputs.remove(getObject());

                // IDs of zero or below are rejected before any comparison with other outputs.
                if (id <= 0) {
                    return false;
                }

                // Any other active output with the same ID makes the value invalid; for example,
                // if output 3 exists, a second output cannot take 3.
                for (OutputData outputData : activeOutputs) {
                    if (outputData.getId() == id) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {
                final String id = cptID.getComponent().getText();
                // The message is picked in the same order the checks run: empty text first, then a
                // value of zero or less, and otherwise the ID is taken to be in use.
                if (null == id || id.trim().isEmpty()) {
                    return Bundle.OutputFormPanel_validator_id_empty();
                } else {
                    if (getInteger(id) <= 0) {
                        return Bundle.OutputFormPanel_validator_id_zero();
                    }
                    return Bundle.OutputFormPanel_validator_id_inuse();
                }
            }

        });

        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        cptName = null;
    }

    @Override
    public void update(String identifier, final Object obj) {
        super.update(identifier, obj);
    }

    @Override
    protected void updateForm() {
        // With no object, all three fields are disabled and reset to empty values, with MONITOR as
        // the resolution.
        OutputData outputData = getObject();
        if (null == outputData) {
            setEnabled("OutputData.ID", false);
            setEnabled("OutputData.Name", false);
            setEnabled("OutputData.Resolution", false);
            update("OutputData.ID", "");
            update("OutputData.Name", "");
            update("OutputData.Resolution", Edid.MONITOR);
        } else {
            if (getModel() instanceof SwitchDataModel) {
                // On a switch model the name and resolution fields are editable only while online
                // config mode is on and the panel is not force-disabled; other models always allow
                // editing. The ID's enabled state is not changed in this branch.
                final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                setEnabled("OutputData.Name", isConfigModeEnabled);
                setEnabled("OutputData.Resolution", isConfigModeEnabled);
            } else {
                setEnabled("OutputData.Name", true);
                setEnabled("OutputData.Resolution", true);
            }
            // An inactive output gets focus on its name field so the user can start typing a name
            // right away.
            if (!getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }
            update("OutputData.ID", outputData.getId());
            update("OutputData.Name", outputData.getName());
            // Resolution is loaded only when the configuration version has the combo box; older
            // versions skip it.
            if (getModel().getConfigMetaData().getVersion() >= Version.V0108) {
                update("OutputData.Resolution", outputData.getResolution());
            }
        }
        // Clears validator messages left from the object shown before.
        resetValidatorMessages();
    }

    /**
     * Applies one PropertyChangeEvent from the form to the referenced OutputData, dispatching to
     * the request-processor thread if needed.
     */
    private static final class Updater implements PropertyChangeListener {

        private final ObjectReference<OutputData> objectReference;
        private final LookupModifiable lm;

        Updater(final LookupModifiable lm, final ObjectReference<OutputData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events about the modified state carry no field value and are skipped.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // Model writes must happen on the request-processor thread: calls made there apply at
            // once, and calls from any other thread are posted to it.
            if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                MultiviewerRequestProcessor.getDefault(lm).post(new Runnable() {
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
            if (null == objectReference.getObject()) {
                return;
            }
            // The object's threshold is switched to THRESHOLD_UI_LOCAL_CHANGES for the duration of
            // the write and restored afterwards, so the setters run under that level and the
            // caller's level is kept.
            final Threshold oldThreshold = objectReference.getObject().getThreshold();
            objectReference.getObject().setThreshold(OutputData.THRESHOLD_UI_LOCAL_CHANGES);
            if ("OutputData.ID".equals(evt.getPropertyName())) {
                // An ID value that does not parse leaves the stored ID as it was.
                final Integer id = OutputFormPanel.getInteger(evt.getNewValue());
                if (null != id) {
                    objectReference.getObject().setId(id);
                }
            } else if ("OutputData.Name".equals(evt.getPropertyName())) {
                objectReference.getObject().setName(String.valueOf(evt.getNewValue()));
            } else if ("OutputData.Resolution".equals(evt.getPropertyName())) {
                // A value that is not an Edid makes the cast throw, and the resolution then falls
                // back to MONITOR.
                try {
                    final Edid resolution = Edid.class.cast(evt.getNewValue());
                    objectReference.getObject().setResolution(resolution);
                } catch (Exception ex) {
                    objectReference.getObject().setResolution(Edid.MONITOR);
                }
            }
            objectReference.getObject().setThreshold(oldThreshold);
        }

    }          // end private static final class Updater implements PropertyChangeListener
}
