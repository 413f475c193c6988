/*
 * Builds and drives the detail form for one input's ID, name, EDID and no-signal colour. initForm
 * lays out the four fields, installs a validator for the name and one for the ID, and registers an
 * Updater. updateForm copies the referenced InputData into the fields and decides which fields are
 * editable. User edits flow the other way through Updater, which writes each changed property back
 * onto the referenced object on the MultiviewerRequestProcessor thread. Both directions share the
 * ObjectReference given to the constructor, and both validators compare against the model's active
 * inputs.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.in;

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
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.NoSignalColor;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

/**
 * Form over the single InputData held by the shared reference; cptName is a field because the name
 * validator and updateForm reach it outside initForm.
 */
final class InputFormPanel extends AbstractDefinitionFormPanel<InputData> {

    private static final String HELP_ID = "07";
    private ComponentPanel<TextField> cptName;

    InputFormPanel(MultiviewerConfigDataModel model, ObjectReference<InputData> objectReference, LookupModifiable lm) {
        // The bundle is InputData's, so field labels are looked up there; four of the keys listed
        // after lm are the identifiers later used by setEnabled, update and the validators.
        super(NbBundle.getBundle(InputData.class), model, objectReference, lm, "InputData.Status.Active", "InputData.ID", "InputData.Name", "InputData.Edid", "InputData.NoSignalColor");
        setAutoValidate(false);
        setHelpID(HELP_ID);
    }

    /**
     * NetBeans generates the Bundle constants used by the validators from these keys.
     */
    @NbBundle.Messages({
        "InputFormPanel.validator.name.exists.title=Warning! Duplicate Name.",
        "InputFormPanel.validator.name.exists.message=<html>There is already an active input with the same name!<br>Are you sure you want to create two active inputs with the same name?</html>",
        "InputFormPanel.validator.name.empty=Input name must not be empty!",
        "InputFormPanel.validator.id.zero=ID must be positive!",
        "InputFormPanel.validator.id.empty=ID must not be empty!",
        "InputFormPanel.validator.id.inuse=ID already in use!"
    })

    @Override
    protected void initForm() {
        // Setup
        final List<Component> focusOrder = new ArrayList<>();
        // Each field takes the next value, 0 through 3, as the row argument, so the fields stack
        // in the order they are added; with the locale check below, labels are 140 wide for French
        // and 130 otherwise.
        int col1 = 0;
        // -- fr fix: wider labels for French
        final int labelWidth = 130 + (getLocale() == Locale.FRENCH ? 10 : 0);

        // ID
        final ComponentPanel<TextField> cptID;
        addComponent(cptID = ComponentFactory.createTfComponent(getBundle(), "InputData.ID", labelWidth, 150), ComponentFactory.createFormGridBagConstraint(0, col1++, 1.0));
        // Typed IDs are limited to the range 1..MAX_ID here, but the ID validator still rechecks
        // them because the text can be empty or duplicate another input.
        cptID.getComponent().setDocument(new NumberRangeDocument(1, MultiviewerConstants.MAX_ID));
        focusOrder.add(cptID.getComponent());

        // Name
        this.addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "InputData.Name", labelWidth, 150), ComponentFactory.createFormGridBagConstraint(0, col1++, 1.0));
        // The LengthLimitationDocument is built with 32 / 2, that is 16.
        cptName.getComponent().setDocument(new LengthLimitationDocument(32 / 2));
        focusOrder.add(cptName.getComponent());

        // EDID
        final ComponentPanel<ComboBox<Edid>> cpcEdid;
        // The EDID choices depend on the configuration version, see getEdidValues.
        addComponent(cpcEdid = ComponentFactory.createComboBoxComponent(getBundle(), "InputData.Edid", getEdidValues(), labelWidth, 150), ComponentFactory.createFormGridBagConstraint(0, col1++, 0.0));
        cpcEdid.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        // No Signal Color
        final ComponentPanel<ComboBox<NoSignalColor>> cpcNoSignalColor;
        addComponent(cpcNoSignalColor = ComponentFactory.createComboBoxComponent(getBundle(), "InputData.NoSignalColor", NoSignalColor.values(), labelWidth, 150), ComponentFactory.createFormGridBagConstraint(0, col1++, 0.0));
        cpcNoSignalColor.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // The model is filled with every NoSignalColor value, and the renderer below draws each
        // entry on its own colour.
        cpcNoSignalColor.getComponent().setModel(new DefaultComboBoxModel<>(NoSignalColor.values()));
        final ComboBoxRenderer sourceNameColorRenderer = new ComboBoxRenderer(cpcNoSignalColor.getComponent());
        cpcNoSignalColor.getComponent().setRenderer(sourceNameColorRenderer);

        // Listener
        this.addDataChangeListener(new Updater(this.getLookupModifiable(), this.getObjectReference()));

        // Validator Name
        this.setFormPanelValidator("InputData.Name", new FormPanel.Validator() {
            // Cleared when the user declines a duplicate name, so that refusal does not also show
            // the empty-name text from getErrorMessage; it is set back to true at the start of
            // each duplicate check.
            private boolean errorMessageEnabled = true;

            @Override
            public boolean isErrorMessageEnabled() {
                return errorMessageEnabled;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                final String name = cptName.getComponent().getText();
                // Null or blank text fails before the duplicate check, so the confirmation dialog
                // only ever appears for a non-blank name.
                return null != name && !name.trim().isEmpty() && isValidName(name, enableInternalMessaging);
            }

            private boolean isValidName(final String nameString, boolean enableInternalMessaging) {
                // Distinct Collection
                final Collection<InputData> activeInputs = getModel().getConfigDataManager().getActiveInputs();
                // The edited object is taken out so an input is never reported as duplicating its
                // own name.
                activeInputs.remove(getObject());

                // Check for duplicates in remaining names
                errorMessageEnabled = true;
                // The first other active input whose name matches exactly (case-sensitive equals)
                // decides the result.
                for (InputData inputData : activeInputs) {
                    if (inputData.getName().equals(nameString)) {
                        // With messaging the user decides: Yes accepts the duplicate, while No or
                        // closing the dialog rejects it.
                        if (enableInternalMessaging) {
                            // Ask the User
                            final AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
                            state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.InputFormPanel_validator_name_exists_message(),
                                Bundle.InputFormPanel_validator_name_exists_title(),
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));

                            if (state.get() == JOptionPane.YES_OPTION) {
                                return true;
                            } else {
                                errorMessageEnabled = false;
                                return false;
                            }
                        } else {
                            // Without messaging the duplicate is accepted
                            return true;
                        }
                    }
                }

                // Reached only when no other active input has this name.
                return true;
            }

            @Override
            public String getErrorMessage() {
                return Bundle.InputFormPanel_validator_name_empty();
            }
        });
        // Validator ID
        this.setFormPanelValidator("InputData.ID", new FormPanel.Validator() {
            // Always true, because every ID failure has a matching message in getErrorMessage.
            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                final String id = cptID.getComponent().getText();
                // Checks run in order, using the trimmed text: text present, a non-null getInteger
                // result, then positivity and uniqueness in isValidId.
                return null != id && !id.trim().isEmpty() && null != getInteger(id.trim()) && isValidId(id.trim());
            }

            private boolean isValidId(final String idSting) {
                final int id = getInteger(idSting);

                // Distinct Collection
                final Collection<InputData> activeInputs = getModel().getConfigDataManager().getActiveInputs();
                activeInputs.remove(getObject());

                // Check invalid range
                if (id <= 0) {
                    return false;
                }

                // Check for duplicates in remaining Ids
                for (InputData inputData : activeInputs) {
                    // Example: entering 5 while another active input already has ID 5 returns
                    // false here, and getErrorMessage then falls through to the in-use message.
                    if (inputData.getId() == id) {
                        return false;
                    }
                }

                return true;
            }

            @Override
            public String getErrorMessage() {
                // Picks the message by replaying the checks in order: blank text gives the empty
                // message, a value of 0 or less gives the zero message, and anything else means
                // the ID is taken.
                final String id = cptID.getComponent().getText();
                if (null == id || id.trim().isEmpty()) {
                    return Bundle.InputFormPanel_validator_id_empty();
                } else if (getInteger(id) <= 0) {
                    return Bundle.InputFormPanel_validator_id_zero();
                } else {
                    return Bundle.InputFormPanel_validator_id_inuse();
                }
            }
        });

        // Tab order covers only the ID and name fields, the two components added to focusOrder.
        this.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Returns the EDID values available for the configuration version. The
     * EDID "1440p" is only offered from version 0x00010008 on.
     *
     * @return list of possible values
     */
    private Edid[] getEdidValues() {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow the
        // remove below.
        List<Edid> customEdid = new ArrayList<>(Arrays.asList(Edid.values()));

        if (getModel().getConfigMetaData().getVersion() < Version.V0108) {
            customEdid.remove(Edid.R1440P);
        }

        return customEdid.toArray(new Edid[customEdid.size()]);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Releases the name field reference once the panel leaves the component hierarchy.
        cptName = null;
    }

    @Override
    public void update(String identifier, Object obj) {
        // Delegates unchanged; updateForm calls it with a field key and the value to show.
        super.update(identifier, obj);
    }

    @Override
    protected void updateForm() {
        // Without an object, all four fields are disabled and reset. With an object, only name,
        // EDID and colour get their enabled state set here, and the ID field keeps whatever state
        // it already had.
        InputData inputData = getObject();
        if (null == inputData) {
            // Disable Edit
            setEnabled("InputData.ID", false);
            setEnabled("InputData.Name", false);
            setEnabled("InputData.Edid", false);
            setEnabled("InputData.NoSignalColor", false);

            // No object: reset fields
            update("InputData.ID", "");
            update("InputData.Name", "");
            update("InputData.Edid", Edid.valueOfId((byte) 0x00));
            update("InputData.NoSignalColor", NoSignalColor.GREY);
        } else {
            // SwitchDataModel -> InputData is editable only in online config mode
            if(getModel() instanceof SwitchDataModel) {
                // Editing needs online config mode to be on and the form not to be force-disabled.
                final boolean isConfigModeEnabled = ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                setEnabled("InputData.Name", isConfigModeEnabled);
                setEnabled("InputData.Edid", isConfigModeEnabled);
                setEnabled("InputData.NoSignalColor", isConfigModeEnabled);
            } else {
                // MultiviewerDataModel
                setEnabled("InputData.Name", true);
                setEnabled("InputData.Edid", true);
                setEnabled("InputData.NoSignalColor", true);
            }

            // Inactive inputs get the focus on the name field
            if (!getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }

            // Fields
            update("InputData.ID", inputData.getId());
            update("InputData.Name", inputData.getName());
            update("InputData.Edid", inputData.getEdid());
            update("InputData.NoSignalColor", inputData.getNoSignalColor());
        }

        // Clears validator messages left from earlier input, because the fields were just set from
        // the object rather than typed.
        resetValidatorMessages();
    }

    /**
     * Listener that writes user edits from the form onto the object in the shared reference, one
     * property per event.
     */
    private static final class Updater implements PropertyChangeListener {

        private final ObjectReference<InputData> objectReference;
        private final LookupModifiable lm;

        Updater(final LookupModifiable lm, final ObjectReference<InputData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final String propertyName = evt.getPropertyName();

            // Modification notifications are ignored
            if (propertyName.equals("InputComponent.modified")) {
                // Events named InputComponent.modified are dropped before any thread hand-off.
                return;
            }

            // Writes always happen on the request processor thread: from any other thread the
            // update is posted and runs later, otherwise it runs at once.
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
            // Without a referenced object the event is dropped.
            if (null != objectReference.getObject()) {
                // Temporarily use the UI local changes threshold while setting the values
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                // The previous threshold is saved first and restored after the setter, so only
                // this one write is made under THRESHOLD_UI_LOCAL_CHANGES.
                objectReference.getObject().setThreshold(InputData.THRESHOLD_UI_LOCAL_CHANGES);

                // Fields
                if ("InputData.ID".equals(evt.getPropertyName())) {
                    final Integer id = getInteger(evt.getNewValue());
                    if (null != id) {
                        // IDs that getInteger cannot convert are skipped, leaving the old ID in
                        // place.
                        objectReference.getObject().setId(id);
                    }
                } else if ("InputData.Name".equals(evt.getPropertyName())) {
                    // String.valueOf turns a null new value into the text "null".
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()));
                } else if ("InputData.Edid".equals(evt.getPropertyName())) {
                    try {
                        // A value that is not an Edid makes Class.cast throw ClassCastException,
                        // and MONITOR is stored instead; a null value passes the cast unchanged.
                        Edid edid = Edid.class.cast(evt.getNewValue());
                        objectReference.getObject().setEdid(edid);
                    } catch (Exception e) {
                        objectReference.getObject().setEdid(Edid.MONITOR);
                    }
                } else if ("InputData.NoSignalColor".equals(evt.getPropertyName())) {
                    try {
                        NoSignalColor noSignalColor = NoSignalColor.class.cast(evt.getNewValue());
                        objectReference.getObject().setNoSignalColor(noSignalColor);
                    } catch (Exception e) {
                        // Same fallback pattern as EDID, with GREY stored when the value is not a
                        // NoSignalColor.
                        objectReference.getObject().setNoSignalColor(NoSignalColor.GREY);
                    }
                }
                // Revert old Threshold
                objectReference.getObject().setThreshold(oldThreshold);
            }

        }
    }

    /**
     * Draws each NoSignalColor entry as its name on a background of that colour; component is the
     * combo box whose size bounds the background fill.
     */
    private static final class ComboBoxRenderer extends DefaultListCellRenderer {

        private final JComponent component;
        private Color bgColor;

        ComboBoxRenderer(JComponent component) {
            this.component = component;
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The cast relies on the combo box holding only NoSignalColor values, as set by the
            // model in initForm.
            final NoSignalColor fixColor = (NoSignalColor) value;
            // --- Text
            label.setText(fixColor.getName());

            // --- Background Color
            // Negative RGB code: use default Background
            setForeground(Color.WHITE);
            // Kept in a field because paintComponent needs it; it holds the colour from the latest
            // render call, which Swing makes just before painting that cell, and is null for a
            // negative RGB code.
            bgColor = fixColor.getRGBCode() >= 0 ? fixColor.getColor() : null;
            label.setBackground(bgColor);

            return label;
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (bgColor != null) {
                g.setColor(bgColor);
                // Fills an area the size of the combo box before the label text is painted over
                // it.
                g.fillRect(0, 0, component.getSize().width, component.getSize().height);
            }
            super.paintComponent(g);
        }
    }
}
