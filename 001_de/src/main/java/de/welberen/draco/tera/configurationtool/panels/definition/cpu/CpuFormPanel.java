/*
 * Builds and runs the Swing form that edits one CpuData. initForm lays out the fields, with extra
 * inputs depending on the config version, and registers validators for name and ID. updateForm
 * loads the current object into the fields and decides which are shown and editable: none for no
 * object, a small set for a session cpu, the full set for a remote or local cpu. The Updater
 * listener writes user edits back into the CpuData on the TeraRequestProcessor thread. Context
 * menu actions on the real CPU and console fields open the linked definitions, and a custom
 * renderer paints the fix colour choices.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.FilterableComboBox;
import de.welberen.draco.components.ForegroundBackgroundColorChooser;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

/**
 * Keeps three components in fields because code outside initForm needs them: the name field for
 * validation and focus, the remote selector for its list and label, and the reference checkbox for
 * its label text.
 */
final class CpuFormPanel extends AbstractDefinitionFormPanel<CpuData> {

    private ComponentPanel<TextField> cptName;
    private ComponentPanel<FilterableComboBox> cpcFilterableComboBox;
    /**
     * Null when the config version is below V0304, meaning no reference checkbox exists; update
     * and updateReferenceInfo both check for null before touching it.
     */
    private ComponentPanel<CheckBox> cpcStatusReference;

    public CpuFormPanel(TeraConfigDataModel model, ObjectReference<CpuData> objectReference, LookupModifiable lm) {
        super(NbBundle.getBundle(CpuData.class), model, objectReference, lm,
                "CpuData.Status.Active",
                "CpuData.ID",
                "CpuData.Name",
                "CpuData.Status.AllowPrivate",
                "CpuData.Status.ForcePrivate",
                "CpuData.Status.FixFrame",
                "CpuData.Status.Virtual",
                "CpuData.Status.Reference",
                "CpuData.RealCpu",
                "CpuData.Console",
                "CpuData.CpuColor",
                "CpuData.FixColor",
                "CpuData.Status.2Step",
                "CpuData.Status.Exclusive");

        // Auto validation is turned off in the base class, so when the name and ID validators
        // registered in initForm run is left to the base class.
        super.setAutoValidate(false);

        // When the remote selector reports an Integer as its new value, the number is treated as
        // one-based. It is decremented, and the remote at that index is fetched and put back into
        // the field, so the field ends up holding a RemoteData. For example, a value of 3 looks up
        // index 2.
        addPropertyChangeListener(evt -> {
            if ((evt.getPropertyName()).equals("CpuData.SPort") && evt.getNewValue() instanceof Integer) {
                int oid = Integer.valueOf(evt.getNewValue().toString()) - 1;
                RemoteData remoteData = getObject().getConfigDataManager().getRemoteData(oid);
                update("CpuData.SPort", remoteData);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initForm() {
        // Cleared first because it is only assigned further down for V0304 and newer. Null
        // everywhere else in this class means there is no reference checkbox.
        cpcStatusReference = null;

        // Collects inputs in the order they should receive keyboard focus. The list is handed to
        // CustomFocusTraversalPolicy at the end of initForm, so a component joins the tab order
        // only if it is added here, and version-dependent fields join only when they are created.
        final List<Component> focusOrder = new ArrayList<>();
        ComponentPanel<TextField> cptID;
        addComponent(cptID = ComponentFactory.createTfComponent(getBundle(), "CpuData.ID", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 0, 0));
        // The ID field gets a NumberRangeDocument with bounds 1 and Short.MAX_VALUE (32767). The
        // ID validator below additionally rejects ids held by other active cpus.
        cptID.getComponent().setDocument(new NumberRangeDocument(1, Short.MAX_VALUE));
        focusOrder.add(cptID.getComponent());
        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "CpuData.Name", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 1, 0));
        // The name field's document is created with a limit of 16.
        cptName.getComponent().setDocument(new LengthLimitationDocument(16));
        focusOrder.add(cptName.getComponent());
        ComponentPanel<CheckBox> cpcStatusVirtual;
        addComponent(cpcStatusVirtual = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.Virtual", 100), ComponentFactory.createFormGridBagConstraint(0, 2, 0));
        // Virtual is display only: updateForm disables it again on every pass, and nothing in this
        // class enables it.
        cpcStatusVirtual.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusVirtual.getComponent());

        // The remote selector gets the same constraint values as the Virtual checkbox. For each
        // cpu, updateForm makes one of the two visible: the selector for session and remote cpus,
        // the checkbox for local ones.
        addComponent(cpcFilterableComboBox = ComponentFactory.createFilterableComboBoxComponent(getBundle(), "CpuData.SPort", Nameable.TRANSFORMER_NAME, 100, 150), ComponentFactory.createFormGridBagConstraint(
                0, 2, 0));

        // disable the filterable combo box
        cpcFilterableComboBox.getComponent().setEnabled(false);

        // add the filterable combo box to the tab focus
        focusOrder.add(cpcFilterableComboBox.getComponent().getEditor().getEditorComponent());

        // Rows in the dropdown are turned into text with the same name transformer the combo box
        // was built with.
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpcFilterableComboBox.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcFilterableComboBox.getComponent().setRenderer(renderer);

        ComponentPanel<CheckBox> cpcStatusAllowPrivate;
        addComponent(cpcStatusAllowPrivate = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.AllowPrivate", 100), ComponentFactory.createFormGridBagConstraint(0, 3, 0));
        cpcStatusAllowPrivate.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusAllowPrivate.getComponent());
        ComponentPanel<CheckBox> cpcStatusForcePrivate;
        addComponent(cpcStatusForcePrivate = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.ForcePrivate", 100), ComponentFactory.createFormGridBagConstraint(0, 4, 0));
        cpcStatusForcePrivate.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusForcePrivate.getComponent());

        // newer config versions replace the fix frame checkbox with a fix color drop down
        if (getModel().getConfigMetaData().getVersion() >= Version.V0306) {
            ComponentPanel<ComboBox<TeraConstants.FixColor>> cpcFixColor;
            addComponent(cpcFixColor = ComponentFactory.createComboBoxComponent(getBundle(), "CpuData.FixColor", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 5, 0));
            cpcFixColor.getComponent().setEnabled(true);
            focusOrder.add(cpcFixColor.getComponent());

            // Every FixColor constant becomes an entry in declaration order, which is also the
            // ordinal order that ComboBoxRenderer switches on.
            cpcFixColor.getComponent().setModel(new DefaultComboBoxModel<>(TeraConstants.FixColor.values()));

            // custom renderer paints each entry in its fix color
            ComboBoxRenderer fixColorRenderer = new ComboBoxRenderer(cpcFixColor.getComponent());
            cpcFixColor.getComponent().setRenderer(fixColorRenderer);
        } else {

            ComponentPanel<CheckBox> cpcStatusFixFrame;
            addComponent(cpcStatusFixFrame = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.FixFrame", 100), ComponentFactory.createFormGridBagConstraint(0, 5, 0));
            cpcStatusFixFrame.getComponent().setEnabled(false);
            focusOrder.add(cpcStatusFixFrame.getComponent());
        }

        // The reference checkbox exists only from V0304 on. It is the one version-dependent
        // component kept in a field, so that its label can show the current reference cpu.
        if (getModel().getConfigMetaData().getVersion() >= Version.V0304) {
            addComponent(cpcStatusReference = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.Reference", 100), ComponentFactory.createFormGridBagConstraint(0, 6, 0));
            cpcStatusReference.getComponent().setEnabled(false);
            focusOrder.add(cpcStatusReference.getComponent());
        }

        // The 2Step checkbox exists only from V0305 on.
        if (getModel().getConfigMetaData().getVersion() >= Version.V0305) {
            ComponentPanel<CheckBox> cpcStatus2Step;
            addComponent(cpcStatus2Step = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.2Step", 100), ComponentFactory.createFormGridBagConstraint(0, 7, 0));
            cpcStatus2Step.getComponent().setEnabled(false);
            focusOrder.add(cpcStatus2Step.getComponent());
        }

        // A spacer separates the fields added above from the real CPU, console, colour and
        // exclusive fields added after it.
        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0));
        ComponentPanel<TextField> cptRealCpu;
        addComponent(cptRealCpu = ComponentFactory.createTfComponent(getBundle(), "CpuData.RealCpu", 120, 190), ComponentFactory.createFormGridBagConstraint(2, 0, 0.1));
        // The real CPU and console fields show a linked object as text through
        // IdNameObjectTransformer with the given arguments. They are read only, and updateForm
        // keeps them disabled for every cpu.
        cptRealCpu.getComponent().setTransformer(new DataObject.IdNameObjectTransformer(5, "   ", ""));
        cptRealCpu.getComponent().setEnabled(false);
        cptRealCpu.setBorder(BorderFactory.createEmptyBorder());
        // A context menu on the real CPU field offers to open the CPU definition it points to. The
        // action reports itself disabled when there is no real CPU data.
        ContextMenuAdapter contextMenuAdapter = new ContextMenuAdapter(Arrays.asList(new Action[]{new OpenAssignedDeviceAction(getObjectReference())}));
        cptRealCpu.getComponent().addMouseListener(contextMenuAdapter);
        ComponentPanel<TextField> cptConsole;
        addComponent(cptConsole = ComponentFactory.createTfComponent(getBundle(), "CpuData.Console", 120, 190), ComponentFactory.createFormGridBagConstraint(2, 1, 0));
        cptConsole.getComponent().setTransformer(new DataObject.IdNameObjectTransformer(5, "   ", ""));
        cptConsole.getComponent().setEnabled(false);
        cptConsole.setBorder(BorderFactory.createEmptyBorder());
        // The colour chooser exists only from V0305 on. Both its foreground and background combo
        // boxes join the focus order, foreground first.
        if (getModel().getConfigMetaData().getVersion() >= Version.V0305) {
            ComponentPanel<ForegroundBackgroundColorChooser> cpccCpuColor;
            addComponent(cpccCpuColor = ComponentFactory.createFBColorChooserComponent(getBundle(), "CpuData.CpuColor", 120, 190), ComponentFactory.createFormGridBagConstraint(2, 2, 0.1));
            focusOrder.add(cpccCpuColor.getComponent().getCmbFgColor());
            focusOrder.add(cpccCpuColor.getComponent().getCmbBgColor());
            cpccCpuColor.setBorder(BorderFactory.createEmptyBorder());
        }

        // The Exclusive checkbox exists only from V0306 on.
        if (getModel().getConfigMetaData().getVersion() >= Version.V0306) {
            ComponentPanel<CheckBox> cpcStatusExclusive;
            addComponent(cpcStatusExclusive = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.Exclusive", 120), ComponentFactory.createFormGridBagConstraint(2, 3, 0));
            cpcStatusExclusive.getComponent().setEnabled(false);
            cpcStatusExclusive.setBorder(BorderFactory.createEmptyBorder());
            focusOrder.add(cpcStatusExclusive.getComponent());
        }
        // A context menu on the console field opens the console definition of the connected
        // device. The adapter variable is reused, but each field keeps its own listener.
        contextMenuAdapter = new ContextMenuAdapter(Arrays.asList(new Action[]{new OpenConnectedDeviceAction(getObjectReference())}));
        cptConsole.getComponent().addMouseListener(contextMenuAdapter);

        // Apart from Updater, no code here writes form values into the CpuData; every user edit
        // reaches the object through this listener.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        // A name passes when it is not blank and either no other active cpu has it or the
        // duplicate is accepted as described in isValidName.
        setFormPanelValidator("CpuData.Name", new FormPanel.Validator() {
            // Set to false when the user declines a duplicate name in the dialog, so the base
            // class is told not to show the empty-name message on top of that choice. It is reset
            // to true on each isValidName run.
            private boolean errorMessageEnabled = true;

            @Override
            public boolean isErrorMessageEnabled() {
                return errorMessageEnabled;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                String name = cptName.getComponent().getText();
                return null != name && !name.trim().isEmpty() && isValidName(name, enableInternalMessaging);
            }

            // Compares the exact, untrimmed, case-sensitive string against every other active cpu.
            // With internal messaging on, a match raises a yes/no warning: yes accepts the
            // duplicate, no rejects it and suppresses the error message. With messaging off a
            // duplicate is accepted silently, so only a blank name fails.
            private boolean isValidName(String nameString, boolean enableInternalMessaging) {
                Collection<CpuData> activeCpus = getModel().getConfigDataManager().getActiveCpus();
                // remove object to allow keeping name
                activeCpus.remove(getObject());
                errorMessageEnabled = true;
                for (CpuData cpuData : activeCpus) {
                    if (cpuData.getName().equals(nameString)) {
                        if (enableInternalMessaging) {
                            // Starts at -1 and only holds the dialog's result for the comparison
                            // below.
                            final AtomicInteger state = new AtomicInteger(-1);
                            state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(CpuFormPanel.class,
                                    "CpuFormPanel.validator.name.exists.message"), NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.name.exists.title"),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
                            if (state.get() == JOptionPane.YES_OPTION) {
                                return true;
                            } else {
                                errorMessageEnabled = false;
                                return false;
                            }

                        } else {
                            return true;
                        }
                    }
                }
                // No other cpu has this name, so it is valid.
                return true;
            }

            @Override
            public String getErrorMessage() {
                // Moves focus back to the name field and returns the empty-name text, whatever
                // made validation fail.
                cptName.getComponent().requestFocus();
                return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.name.empty");
            }
        });

        // The trimmed ID text must give a non-null result from getInteger, be above zero, and
        // differ from the id of every other active cpu.
        setFormPanelValidator("CpuData.ID", new FormPanel.Validator() {
            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean enableInternalMessaging) {
                String id = cptID.getComponent().getText();
                return null != id && !id.trim().isEmpty() && null != getInteger(id.trim()) && isValidId(id.trim());
            }

            // Example: with other active cpus holding ids 1 and 2, entering 2 fails and entering 3
            // passes. Entering 0 fails before the loop is reached.
            private boolean isValidId(String idString) {
                int id = getInteger(idString);
                Collection<CpuData> activeCpus = getModel().getConfigDataManager().getActiveCpus();
                // remove object to allow keeping id
                activeCpus.remove(getObject());

                if (id <= 0) {
                    return false;
                }
                for (CpuData cpuData : activeCpus) {
                    if (cpuData.getId() == id) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getErrorMessage() {

                // Picks the message from the current text. Blank gives the empty message, a value
                // of zero or below gives the zero message, and any other number gives the in-use
                // message. Each branch also moves focus back to the ID field.
                String id = cptID.getComponent().getText();
                if (null != id && !(id.trim().isEmpty())) {
                    if (getInteger(id) <= 0) {
                        cptID.getComponent().requestFocus();
                        return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.id.zero");
                    } else {
                        cptID.getComponent().requestFocus();
                        return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.id.inuse");
                    }
                } else {
                    cptID.getComponent().requestFocus();
                    return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.id.empty");
                }
            }
        });

        // Installs the tab order collected above; this must come after every component has been
        // added to focusOrder.
        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Builds the text shown on the reference checkbox. For example, a reference cpu named Desk
     * gives "(Desk)", and no reference cpu gives "(no reference set)".
     */
    private String formatReferenceInfo(CpuData cpuData) {
        return String.format("(%s)", cpuData == null ? "no reference set" : cpuData.getName());
    }

    /**
     * Reads the reference cpu from the config data manager rather than the edited object, so the
     * label names whichever cpu currently holds the flag. Skipped when the checkbox does not
     * exist.
     */
    private void updateReferenceInfo() {
        if (cpcStatusReference != null) {
            CpuData referenceCpu = getModel().getConfigDataManager().getReferenceCpuData();
            cpcStatusReference.getComponent().setText(formatReferenceInfo(referenceCpu));
        }
    }

    /**
     * Fills the remote selector with the active remotes plus one blank entry, then selects the
     * cpu's current session config. The raw Collection type is what lets a String sit next to the
     * RemoteData entries. Picking the blank entry later sends a non-RemoteData value, which
     * Updater turns into a null session config.
     */
    private void updateSessionConfigData(CpuData cpuData) {
        Collection activeRemotes = getObject().getConfigDataManager().getActiveRemotes();
        // blank entry for no selection
        activeRemotes.add(" ");
        cpcFilterableComboBox.getComponent().setDataCollection(activeRemotes);
        update("CpuData.SPort", cpuData.getSessionConfigData());
    }

    /**
     * After the base class has set the field, a change to the reference flag also refreshes the
     * label so it names the current reference cpu.
     */
    @Override
    public void update(String identifier, Object obj) {
        super.update(identifier, obj);
        if (identifier.equals("CpuData.Status.Reference") && cpcStatusReference != null) {
            updateReferenceInfo();
        }
    }

    /**
     * Handles three cases: no object, a session cpu, and any other cpu (remote or local). In a
     * SwitchDataModel the editable fields follow config mode; in any other model they are always
     * enabled. Validator messages are reset at the end, so errors from a previous object do not
     * carry over.
     */
    @Override
    protected void updateForm() {
        final CpuData cpuData = getObject();
        // Virtual is disabled up front in every case.
        setEnabled("CpuData.Status.Virtual", false);

        // With no object, values are cleared to empty or off, FixColor to NONE and the colour to
        // 0. The remote selector is hidden, and the main inputs are disabled.
        if (null == cpuData) {
            setVisible("CpuData.SPort", false);
            setEnabled("CpuData.SPort", false);
            setEnabled("CpuData.ID", false);
            setEnabled("CpuData.Name", false);
            setEnabled("CpuData.RealCpu", false);
            setEnabled("CpuData.Console", false);
            setEnabled("CpuData.CpuColor", false);
            setEnabled("CpuData.FixColor", false);
            update("CpuData.ID", "");
            update("CpuData.Name", "");
            update("CpuData.RealCpu", "");
            update("CpuData.Console", "");
            // checkbox data
            update("CpuData.Status.Virtual", false);
            update("CpuData.Status.AllowPrivate", false);
            update("CpuData.Status.ForcePrivate", false);
            update("CpuData.Status.FixFrame", false);
            update("CpuData.FixColor", TeraConstants.FixColor.NONE);
            update("CpuData.Status.Reference", false);
            update("CpuData.Status.2Step", false);
            update("CpuData.CpuColor", 0);
            update("CpuData.Status.Exclusive", false);
            updateReferenceInfo();
        } else {
            // For a session cpu only ID, name, colour and the remote selector can be edited. The
            // status inputs and the real CPU and console fields are hidden and disabled. The
            // selector's label comes from the CpuData bundle here, while a remote cpu uses this
            // panel's bundle.
            if (cpuData.isSession()) {
                cpcFilterableComboBox.getLabel().setText(NbBundle.getMessage(CpuData.class, "CpuData.SPort"));
                cpcFilterableComboBox.getLabel().setToolTipText(NbBundle.getMessage(CpuData.class, "CpuData.SPort.Tooltip"));
                setVisible("CpuData.SPort", true);
                setVisible("CpuData.Status.Virtual", false);
                setVisible("CpuData.Status.AllowPrivate", false);
                setVisible("CpuData.Status.ForcePrivate", false);
                setVisible("CpuData.Status.FixFrame", false);
                setVisible("CpuData.FixColor", false);
                setVisible("CpuData.Status.Reference", false);
                setVisible("CpuData.Status.2Step", false);
                setVisible("CpuData.Status.Exclusive", false);
                setVisible("CpuData.RealCpu", false);
                setVisible("CpuData.Console", false);
                setEnabled("CpuData.Status.Virtual", false);
                setEnabled("CpuData.Status.AllowPrivate", false);
                setEnabled("CpuData.Status.ForcePrivate", false);
                setEnabled("CpuData.Status.FixFrame", false);
                setEnabled("CpuData.FixColor", false);
                setEnabled("CpuData.Status.Reference", false);
                setEnabled("CpuData.Status.2Step", false);
                setEnabled("CpuData.Status.Exclusive", false);
                setEnabled("CpuData.RealCpu", false);
                setEnabled("CpuData.Console", false);
                // Fields are enabled only when a ConfigModeFeature is in the lookup, reports
                // itself enabled, and the panel is not force disabled.
                if (getModel() instanceof SwitchDataModel) {
                    ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                    boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                    setEnabled("CpuData.ID", isConfigModeEnabled);
                    setEnabled("CpuData.Name", isConfigModeEnabled);
                    setEnabled("CpuData.CpuColor", isConfigModeEnabled);
                    setEnabled("CpuData.SPort", isConfigModeEnabled);
                } else {
                    setEnabled("CpuData.ID", true);
                    setEnabled("CpuData.Name", true);
                    setEnabled("CpuData.CpuColor", true);
                    setEnabled("CpuData.SPort", true);
                }
                // Session cpus load only these values; the status flags are not written in this
                // branch.
                update("CpuData.ID", cpuData.getId());
                update("CpuData.Name", cpuData.getName());
                update("CpuData.CpuColor", cpuData.getCpuColor());
                updateSessionConfigData(cpuData);
            } else {

                // A remote cpu relabels the selector and shows it in place of the Virtual
                // checkbox; a local cpu shows the checkbox instead.
                if (cpuData.isRemote()) {
                    cpcFilterableComboBox.getLabel().setText(NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.ipdirectconfig"));
                    cpcFilterableComboBox.getLabel().setToolTipText(NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.ipdirectconfig.tooltip"));
                    setVisible("CpuData.SPort", true);
                    setVisible("CpuData.Status.Virtual", false);
                } else {
                    setVisible("CpuData.SPort", false);
                    setVisible("CpuData.Status.Virtual", true);
                }
                setVisible("CpuData.Status.AllowPrivate", true);
                setVisible("CpuData.Status.ForcePrivate", true);
                setVisible("CpuData.Status.FixFrame", true);
                setVisible("CpuData.FixColor", true);
                setVisible("CpuData.Status.Reference", true);
                setVisible("CpuData.Status.2Step", true);
                setVisible("CpuData.Status.Exclusive", true);
                setVisible("CpuData.RealCpu", true);
                setVisible("CpuData.Console", true);

                // Uses the same config-mode rule as session cpus, plus two narrower ones. The
                // reference flag cannot be edited on a virtual cpu, and the remote selector is
                // editable only for a remote cpu with no session data attached. For example, a
                // remote cpu with one session entry shows its selector but disabled.
                if (getModel() instanceof SwitchDataModel) {
                    ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                    boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                    setEnabled("CpuData.ID", isConfigModeEnabled);
                    setEnabled("CpuData.Name", isConfigModeEnabled);
                    setEnabled("CpuData.Status.AllowPrivate", isConfigModeEnabled);
                    setEnabled("CpuData.Status.ForcePrivate", isConfigModeEnabled);
                    setEnabled("CpuData.Status.FixFrame", isConfigModeEnabled);
                    setEnabled("CpuData.FixColor", isConfigModeEnabled);
                    setEnabled("CpuData.Status.Reference", isConfigModeEnabled && !cpuData.isVirtual());
                    setEnabled("CpuData.Status.2Step", isConfigModeEnabled);
                    setEnabled("CpuData.CpuColor", isConfigModeEnabled);
                    setEnabled("CpuData.Status.Exclusive", isConfigModeEnabled);
                    setEnabled("CpuData.SPort", isConfigModeEnabled && cpuData.isRemote() && cpuData.getSessionDatas().isEmpty());
                } else {
                    setEnabled("CpuData.ID", true);
                    setEnabled("CpuData.Name", true);
                    setEnabled("CpuData.Status.AllowPrivate", true);
                    setEnabled("CpuData.Status.ForcePrivate", true);
                    setEnabled("CpuData.Status.FixFrame", true);
                    setEnabled("CpuData.FixColor", true);
                    setEnabled("CpuData.Status.Reference", !cpuData.isVirtual());
                    setEnabled("CpuData.Status.2Step", true);
                    setEnabled("CpuData.CpuColor", true);
                    setEnabled("CpuData.Status.Exclusive", true);
                    setEnabled("CpuData.SPort", cpuData.isRemote() && cpuData.getSessionDatas().isEmpty());
                }
                // focus the name field of a newly created cpu
                if (getObject().isStatusNewData() && !getObject().isStatusActive()) {
                    cptName.getComponent().requestFocus();
                }
                // an user can not edit this at this moment
                setEnabled("CpuData.RealCpu", false);
                setEnabled("CpuData.Console", false);
                // checkbox data
                update("CpuData.Status.Virtual", cpuData.isStatusVirtual());
                update("CpuData.Status.AllowPrivate", cpuData.isStatusAllowPrivate());
                update("CpuData.Status.ForcePrivate", cpuData.isStatusForcePrivate());
                update("CpuData.Status.FixFrame", cpuData.isStatusFixFrame());
                update("CpuData.FixColor", cpuData.getFixColor());
                update("CpuData.Status.Reference", cpuData.isStatusReference());
                update("CpuData.Status.2Step", cpuData.isStatus2Step());
                update("CpuData.Status.Exclusive", cpuData.isStatusExclusive());
                // text field
                update("CpuData.ID", cpuData.getId());
                update("CpuData.Name", cpuData.getName());
                update("CpuData.RealCpu", cpuData.getRealCpuData());
                update("CpuData.Console", cpuData.getConsoleData());
                update("CpuData.CpuColor", cpuData.getCpuColor());
                // Only remote cpus get the selector's list and selection; for a local cpu the
                // selector is hidden and left as it was.
                if (cpuData.isRemote()) {
                    updateSessionConfigData(cpuData);
                }
                updateReferenceInfo();
            }
        }
        resetValidatorMessages();
    }

    /**
     * Writes each form edit back into the CpuData held by the reference. Events are told apart by
     * property name, and these names are the same strings as the form's field keys. Every write
     * runs on the TeraRequestProcessor thread.
     */
    private static final class Updater implements PropertyChangeListener {

        private final ObjectReference<CpuData> objectReference;
        /**
         * Off unless the system property default.name.adoption is set. Boolean.valueOf makes it
         * true only for "true" in any letter case.
         */
        private boolean nameAdoptionEnabled = false;
        private final LookupModifiable lm;

        public Updater(LookupModifiable lm, ObjectReference<CpuData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            // Read once when the Updater is built, so changing the property later has no effect on
            // this panel.
            String nameAdoptionEnabledProperty = System.getProperty("default.name.adoption");
            if (nameAdoptionEnabledProperty != null) {
                nameAdoptionEnabled = Boolean.valueOf(nameAdoptionEnabledProperty);
            }
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // These events do not map to any CpuData setter, so they are ignored.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // The cpu is read at event time and captured for the posted task, so the edit goes to
            // the object the form held when the change happened.
            final CpuData cpu = objectReference.getObject();
            // apply the change on the request processor thread
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                // Changes from other threads are posted to the processor, and changes already on
                // the processor thread are applied directly, so every write happens on that one
                // thread.
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt, cpu);
                    }
                });
            } else {
                update(evt, cpu);
            }
        }

        /**
         * Does nothing when the reference holds no cpu. Otherwise the cpu's threshold is switched
         * to THRESHOLD_UI_LOCAL_CHANGES for the setter call and then set back to the previous
         * value, whichever branch ran. An unknown property name changes nothing except this
         * threshold round trip.
         */
        private void update(final PropertyChangeEvent evt, final CpuData cpu) {
            if (null != cpu) {
                Threshold oldThreshold = cpu.getThreshold();
                cpu.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("CpuData.Status.Virtual".equals(evt.getPropertyName())) {
                    // Boolean.TRUE.equals treats null or a non-Boolean value as false; the same
                    // applies to every flag below.
                    cpu.setStatusVirtual(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Status.AllowPrivate".equals(evt.getPropertyName())) {
                    cpu.setStatusAllowPrivate(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Status.ForcePrivate".equals(evt.getPropertyName())) {
                    cpu.setStatusForcePrivate(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Status.FixFrame".equals(evt.getPropertyName())) {
                    cpu.setStatusFixFrame(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.FixColor".equals(evt.getPropertyName())) {
                    // Class.cast passes a null value through unchanged.
                    cpu.setFixColor(TeraConstants.FixColor.class.cast(evt.getNewValue()));
                } else if ("CpuData.Status.Reference".equals(evt.getPropertyName())) {
                    // only one cpu may be the reference, reset all others
                    for (CpuData cpuData : cpu.getConfigDataManager().getActiveCpus()) {
                        // Each other cpu that holds the flag is cleared under its own threshold
                        // swap, and its previous threshold is restored. The edited cpu is skipped
                        // by equals and set last.
                        if (!cpuData.equals(cpu) && cpuData.isStatusReference()) {
                            Threshold oldThreshold2 = cpuData.getThreshold();
                            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                            cpuData.setStatusReference(false);
                            cpuData.setThreshold(oldThreshold2);
                        }
                    }
                    cpu.setStatusReference(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Status.2Step".equals(evt.getPropertyName())) {
                    cpu.setStatus2Step(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Status.Exclusive".equals(evt.getPropertyName()))  {
                    cpu.setStatusExclusive(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.CpuColor".equals(evt.getPropertyName())) {
                    // When getInteger yields null the colour is left unchanged; the ID below
                    // follows the same rule.
                    Integer cpuColor = getInteger(evt.getNewValue());
                    if (null != cpuColor) {
                        cpu.setCpuColor(cpuColor);
                    }
                } else if ("CpuData.ID".equals(evt.getPropertyName())) {
                    Integer id = getInteger(evt.getNewValue());
                    if (null != id) {
                        cpu.setId(id);
                    }
                } else if ("CpuData.Name".equals(evt.getPropertyName())) {
                    cpu.setName(String.valueOf(evt.getNewValue()));
                    // With name adoption on and exactly one extender attached, that extender is
                    // renamed to match under its own threshold swap. For example, renaming a cpu
                    // with one extender to Desk also names the extender Desk; with two extenders
                    // neither is renamed.
                    if (nameAdoptionEnabled && cpu.getExtenderDatas().size() == 1) {
                        ExtenderData extenderData = cpu.getExtenderData(0);
                        if (extenderData != null) {
                            Threshold oldThreshold2 = extenderData.getThreshold();
                            extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                            extenderData.setName(cpu.getName());
                            extenderData.setThreshold(oldThreshold2);
                        }
                    }
                } else if ("CpuData.SPort".equals(evt.getPropertyName())) {
                    // The blank entry added in updateSessionConfigData, or any other
                    // non-RemoteData value, clears the session config.
                    if (evt.getNewValue() instanceof RemoteData) {
                        cpu.setSessionConfigData(RemoteData.class.cast(evt.getNewValue()));
                    } else {
                        cpu.setSessionConfigData(null);
                    }
                }
                cpu.setThreshold(oldThreshold);
            }
        }
    }

    @NbBundle.Messages({
        "OpenConnectedDeviceAction.open=Open Extender Definition",})
    private static final class OpenConnectedDeviceAction extends AbstractAction {

        private final ObjectReference<CpuData> objectReference;

        public OpenConnectedDeviceAction(ObjectReference<CpuData> objectReference) {
            super(NbBundle.getMessage(OpenConnectedDeviceAction.class, "OpenConnectedDeviceAction.open"));
            this.objectReference = objectReference;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The object is read at click time, so the action follows whatever cpu the reference
            // holds at that moment.
            if (objectReference != null && objectReference.getObject() != null) {
                ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", objectReference.getObject().getConsoleData());
            }
        }

        @Override
        public boolean isEnabled() {
            // Enabled only while a cpu is present and has console data; false for a null reference
            // or no cpu.
            return objectReference != null && objectReference.getObject() != null ? objectReference.getObject().getConsoleData() != null : false;
        }
    }

    @NbBundle.Messages({
        "OpenAssignedDeviceAction.open=Open CPU Definition",})
    private static final class OpenAssignedDeviceAction extends AbstractAction {

        private final ObjectReference<CpuData> objectReference;

        public OpenAssignedDeviceAction(ObjectReference<CpuData> objectReference) {
            super(NbBundle.getMessage(OpenAssignedDeviceAction.class, "OpenAssignedDeviceAction.open"));
            this.objectReference = objectReference;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (objectReference != null && objectReference.getObject() != null) {
                ObjectToPanelProvider.showPanel("DEFINITION_CPU", objectReference.getObject().getRealCpuData());
            }
        }

        @Override
        public boolean isEnabled() {
            return objectReference != null && objectReference.getObject() != null ? objectReference.getObject().getRealCpuData() != null : false;
        }
    }

    /**
     * Renders FixColor entries with their own colour as background and a foreground picked by
     * ordinal. One instance serves every row, so bgColor holds the colour of the row prepared most
     * recently, and paintComponent uses it for that row.
     */
    private static final class ComboBoxRenderer extends DefaultListCellRenderer {

        /**
         * The combo box this renderer belongs to; its size, not the cell's, bounds the background
         * fill in paintComponent.
         */
        private final JComponent component;
        private Color bgColor;

        public ComboBoxRenderer(JComponent component) {
            this.component = component;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            // DefaultListCellRenderer returns itself here, so setForeground below and
            // label.setBackground act on the same label.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Entries come from FixColor.values(), so each value is expected to be a FixColor.
            TeraConstants.FixColor fixColor = (TeraConstants.FixColor) value;
            label.setText(fixColor.getName());
            // Foreground depends only on the constant's position in FixColor, so reordering that
            // enum changes which entries get dark grey text.
            switch (fixColor.ordinal()) {
                case 2:
                case 3:
                case 6:
                case 7:
                case 0:
                    setForeground(Color.DARK_GRAY);
                    break;
                default:
                    setForeground(Color.WHITE);
                    break;

            }

            // An entry whose RGB code is zero or below gets no background colour and keeps the
            // list default; the others use the constant's colour.
            bgColor = (fixColor.getRGBCode() > 0) ? fixColor.getColor() : null;
            label.setBackground(bgColor);
            return label;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Fills the combo box's full size with the row colour before the label text is painted
            // on top; skipped when the row has no colour.
            if (bgColor != null) {
                g.setColor(bgColor);
                g.fillRect(0, 0, component.getSize().width, component.getSize().height);
            }
            super.paintComponent(g);
        }
    }
}
