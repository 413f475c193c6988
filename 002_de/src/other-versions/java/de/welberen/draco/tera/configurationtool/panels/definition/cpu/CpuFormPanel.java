/*
 * Builds and runs a three-column Swing form for editing one CpuData object, and keeps the form and
 * that object in step in both directions. The constructor registers the property keys with the
 * base form and adds a model listener that keeps the access-dialog and two-step checkboxes from
 * both being active. initForm lays out the columns, collects their focus order, and installs the
 * validators and an Updater. updateForm loads the object into the widgets and decides what is
 * visible and editable: it branches on a missing object, a session CPU, a remote CPU, a switch
 * sub-item or any other CPU. Updater writes widget changes back to the object on the request
 * processor thread while a UI-local threshold is in force.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.ui.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.FilterableComboBox;
import de.welberen.draco.components.ForegroundBackgroundColorChooser;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.FixColor;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.text.Document;

import org.openide.util.NbBundle;

/**
 * Form panel for the Cpu data in the CpuPanel.
 *
 */
final class CpuFormPanel extends AbstractDefinitionFormPanel<CpuData> {

    private static final System.Logger LOG = System.getLogger(CpuFormPanel.class.getName());

    /**
     * Placeholder entry in the session-config combo box that stands for "no session config".
     * update maps an id of 0 or a null value to it. Updater treats any selection that is not a
     * RemoteData, this item included, as a null session config.
     */
    private static final String EMPTY_ITEM = " ";

    private ComponentPanel<TextField> cptId;
    private ComponentPanel<TextField> cptName;
    private ComponentPanel<TextField> cptSPort;
    /**
     * The same combo box serves two roles: session config for session CPUs and, relabelled in
     * updateForm, direct IP config for remote CPUs. It starts disabled, and updateForm decides
     * when it is editable.
     */
    private ComponentPanel<FilterableComboBox> cpcFilterableComboBox;
    /**
     * Stays null when the configuration version is too old for the reference checkbox, because
     * initForm resets it and createFormColumn1 only assigns it past the version check. update and
     * updateReferenceInfo test for null for this reason.
     */
    private ComponentPanel<CheckBox> cpcStatusReference;

    /**
     * detailed Constructor for fast local use. With defining resource info.
     *
     * @param model           the data model for cpu
     * @param objectReference the reference to the cpu data object
     * @param lm              the lookup modifiable
     */
    CpuFormPanel(final TeraConfigDataModel model, final ObjectReference<CpuData> objectReference, final LookupModifiable lm) {
        // These keys are the identifiers later passed to setEnabled, setVisible and update. They
        // are also the property names that the listener below and Updater compare against, so a
        // key renamed here must be renamed in every one of those places.
        super(NbBundle.getBundle(CpuData.class),
                model,
                objectReference,
                lm,
                "CpuData.Status.Active",
                "CpuData.ID",
                "CpuData.Name",
                "CpuData.Status.AllowPrivate",
                "CpuData.Status.ForcePrivate",
                "CpuData.Status.FixFrame",
                "CpuData.Status.Virtual",
                "CpuData.Status.Reference",
                "CpuData.Status.MscDisable",
                "CpuData.Status.AccessDialog",
                "CpuData.Status.SessionFollow",
                "CpuData.RealCpu",
                "CpuData.Console",
                "CpuData.CpuColor",
                "CpuData.FixColor",
                "CpuData.Status.2Step",
                "CpuData.Status.Exclusive",
                "CpuData.SPort",
                "CpuData.SessionConfig",
                "CpuData.DlgResponse",
                "CpuData.DlgDelay"
        );
        super.setAutoValidate(false);

        // Keeps the two dialog modes exclusive while the user edits. Ticking access dialog enables
        // the response and delay spinners and disables two-step; unticking reverses both. Ticking
        // two-step disables access dialog. In a SwitchDataModel this applies only while online
        // config mode is on; otherwise the states chosen by updateForm are left as they are.
        getModel().addPropertyChangeListener((evt) -> {
            final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();

            if (evt.getPropertyName().equals("CpuData.Status.AccessDialog")) {
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    // The event's new value is taken as the checkbox state; the response and delay
                    // spinners follow it directly, and two-step gets the opposite.
                    final boolean value = Boolean.class.cast(evt.getNewValue());
                    setEnabled("CpuData.DlgResponse", value);
                    setEnabled("CpuData.DlgDelay", value);
                    setEnabled("CpuData.Status.2Step", !value);
                }
            } else if (evt.getPropertyName().equals("CpuData.Status.2Step")) {
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    final boolean value = Boolean.class.cast(evt.getNewValue());
                    // Only this one checkbox is touched here: the spinners depend on access
                    // dialog, not on two-step.
                    setEnabled("CpuData.Status.AccessDialog", !value);
                }
            }
        });
    }

    /**
     * Widens the label column for some locales so longer translated labels fit. French adds 35 and
     * German adds 30 in every column. Japanese adds 10 in column 2, nothing in column 3 and 40
     * otherwise. Example: column 1 with default 120 gives 150 in German and 160 in Japanese.
     */
    private int getLabelWidth(final int defaultWidth, final int columnIdx) {
        if (getLocale() == Locale.FRENCH) {
            return defaultWidth + 35;
        } else if (getLocale() == Locale.GERMAN) {
            return defaultWidth + 30;
        } else if (getLocale() == Locale.JAPAN) {
            switch (columnIdx) {
                case 2:
                    return defaultWidth + 10;
                case 3:
                    return defaultWidth;
                default:
                    return defaultWidth + 40;
            }
        } else {
            return defaultWidth;
        }
    }

    /**
     * Create this panel.
     */
    @Override
    protected void initForm() {
        // initialize
        cpcStatusReference = null;

        // Components are appended in the order they are created, so calling the column builders in
        // this order makes the tab order run down column 1, then column 2, then column 3.
        final List<Component> focusOrder = new ArrayList<>();
        createFormColumn1(focusOrder);
        createFormColumn2(focusOrder);
        createFormColumn3(focusOrder);

        // add the data change listener
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));

        // Validators are keyed by the same identifiers as the fields and read cptName and cptId,
        // so they are attached after the columns have created those fields.
        setFormPanelValidator("CpuData.Name", new NameValidator());
        setFormPanelValidator("CpuData.ID", new IdValidator());

        // Installs the tab order collected above. Components that were skipped because of the
        // configuration version are simply missing from the list.
        this.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Create the first column of the form panel.
     */
    private void createFormColumn1(final List<Component> focusOrder) {
        // column 1
        final int labelWidth = getLabelWidth(120, 1);

        // Row counter for grid column 0. Virtual, SPort and SessionConfig are all placed on the
        // same row; the counter only advances after SessionConfig. updateForm makes exactly one of
        // these three visible for any non-null object.
        int rowInCol1 = 0;
        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "CpuData.ID", labelWidth, 150),
                ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        // The ID text is held in a NumberRangeDocument built with 1 and 32767. IdValidator still
        // rejects values of 0 or below and ids already used by another active CPU.
        cptId.getComponent().setDocument(new NumberRangeDocument(1, 32767));
        focusOrder.add(cptId.getComponent());

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "CpuData.Name", labelWidth, 150),
                ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        // The length limits depend on the configuration version; see
        // createLengthLimitationDocument.
        cptName.getComponent().setDocument(createLengthLimitationDocument());
        focusOrder.add(cptName.getComponent());

        ComponentPanel<CheckBox> cpcStatusVirtual;
        addComponent(cpcStatusVirtual = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.Virtual", labelWidth),
                ComponentFactory.createFormGridBagConstraint(0, rowInCol1, 0));
        cpcStatusVirtual.getComponent().setEnabled(false); // is set in this panel, but not changeable
        focusOrder.add(cpcStatusVirtual.getComponent());

        addComponent(cptSPort = ComponentFactory.createTfComponent(getBundle(), "CpuData.SPort", labelWidth, 150),
                ComponentFactory.createFormGridBagConstraint(0, rowInCol1, 0));
        focusOrder.add(cptSPort.getComponent());

        // The combo box shows its items through Nameable.TRANSFORMER_NAME. Its items are the
        // active remotes plus EMPTY_ITEM, filled in by updateSessionConfigData.
        addComponent(cpcFilterableComboBox = ComponentFactory.createFilterableComboBoxComponent(getBundle(), "CpuData.SessionConfig", Nameable.TRANSFORMER_NAME, labelWidth, 150),
                ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        cpcFilterableComboBox.getComponent().setEnabled(false);
        // The editor's component goes into the focus order instead of the combo box itself, so
        // tabbing lands in the editable text.
        focusOrder.add(cpcFilterableComboBox.getComponent().getEditor().getEditorComponent());
        // The drop-down list uses the same name transformer as the editor, so the list and the
        // editor show an item the same way.
        final ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpcFilterableComboBox.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcFilterableComboBox.getComponent().setRenderer(renderer);

        ComponentPanel<CheckBox> cpcStatusAllowPrivate;
        addComponent(cpcStatusAllowPrivate = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.AllowPrivate", labelWidth),
                ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        // The status checkboxes start disabled; updateForm enables them per object and config mode
        // each time it runs.
        cpcStatusAllowPrivate.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusAllowPrivate.getComponent());

        ComponentPanel<CheckBox> cpcStatusForcePrivate;
        addComponent(cpcStatusForcePrivate = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.ForcePrivate", labelWidth),
                ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        cpcStatusForcePrivate.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusForcePrivate.getComponent());

        // This checkbox exists only from configuration version 196614 on. Below that, the key has
        // no component even though updateForm still addresses it.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196614)) {
            ComponentPanel<CheckBox> cpcStatusExclusive;
            addComponent(cpcStatusExclusive = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.Exclusive", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
            cpcStatusExclusive.getComponent().setEnabled(false);
            focusOrder.add(cpcStatusExclusive.getComponent());
        }

        // Only this version-gated checkbox is kept in a field, because updateReferenceInfo later
        // writes the current reference CPU's name onto it.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196612)) {
            addComponent(cpcStatusReference = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.Reference", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
            cpcStatusReference.getComponent().setEnabled(false);
            focusOrder.add(cpcStatusReference.getComponent());
        }
    }

    /**
     * Create the second column of the form panel.
     */
    private void createFormColumn2(final List<Component> focusOrder) {
        // A 60-wide spacer in grid column 1 separates column 0 from the second column, which is
        // laid out in grid column 2.
        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0));
        // column 2
        final int labelWidth = getLabelWidth(125, 2);

        ComponentPanel<TextField> cptRealCpu;
        int rowInCol2 = 0;
        addComponent(cptRealCpu = ComponentFactory.createTfComponent(getBundle(), "CpuData.RealCpu", labelWidth, 190),
                ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
        // Shows the assigned real CPU through an IdNameObjectTransformer instead of plain text.
        // The field stays disabled here and in updateForm, so it is display-only.
        cptRealCpu.getComponent().setTransformer(new DataObject.IdNameObjectTransformer(5, "   ", ""));
        cptRealCpu.getComponent().setEnabled(false);
        cptRealCpu.setBorder(BorderFactory.createEmptyBorder());

        // A right-click on the real-CPU field offers an action that opens the assigned real CPU's
        // definition panel. The action reports itself disabled while the CPU has no real CPU.
        ContextMenuAdapter contextMenuAdapter = new ContextMenuAdapter(Arrays.asList(new Action[]{
            new CpuFormPanel.OpenAssignedDeviceAction(getObjectReference())
        }));
        cptRealCpu.getComponent().addMouseListener(contextMenuAdapter);

        ComponentPanel<TextField> cptConsole;
        addComponent(cptConsole = ComponentFactory.createTfComponent(getBundle(), "CpuData.Console", labelWidth, 190),
                ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
        cptConsole.getComponent().setTransformer(new DataObject.IdNameObjectTransformer(5, "   ", ""));
        cptConsole.getComponent().setEnabled(false);
        cptConsole.setBorder(BorderFactory.createEmptyBorder());

        // Same arrangement for the console field; its action opens the connected console's
        // definition panel.
        contextMenuAdapter = new ContextMenuAdapter(Arrays.asList(new Action[]{
            new CpuFormPanel.OpenConnectedDeviceAction(getObjectReference())
        }));
        cptConsole.getComponent().addMouseListener(contextMenuAdapter);

        // The color chooser is added only from configuration version 196613 on.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196613)) {
            final double weightX = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196613) ? 0 : 0.1;
            ComponentPanel<ForegroundBackgroundColorChooser> cpccCpuColor;
            // Japanese gets a 230-wide chooser instead of 190.
            addComponent(cpccCpuColor = ComponentFactory.createFBColorChooserComponent(getBundle(), "CpuData.CpuColor", labelWidth, getLocale() == Locale.JAPAN ? 230 : 190),
                    ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, weightX));

            // Both the foreground and background combos are tab stops, in that order.
            focusOrder.add(cpccCpuColor.getComponent().getCmbFgColor());
            focusOrder.add(cpccCpuColor.getComponent().getCmbBgColor());
            cpccCpuColor.setBorder(BorderFactory.createEmptyBorder());
        }

        // From version 196614 a FixColor combo box takes this row. Older configurations get the
        // FixFrame checkbox here instead, so only one of the two keys has a component.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196614)) {
            ComponentPanel<ComboBox<FixColor>> cpcFixColor;
            addComponent(cpcFixColor = ComponentFactory.createComboBoxComponent(getBundle(), "CpuData.FixColor", labelWidth, 150),
                    ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
            cpcFixColor.setBorder(BorderFactory.createEmptyBorder());
            // Unlike the checkboxes, this combo box starts enabled; updateForm then sets its state
            // from the object and config mode.
            cpcFixColor.getComponent().setEnabled(true);
            focusOrder.add(cpcFixColor.getComponent());
            // The model holds every FixColor constant in declaration order. ComboBoxRenderer picks
            // text colors by ordinal, so it depends on that order.
            cpcFixColor.getComponent().setModel(new DefaultComboBoxModel<>(FixColor.values()));
            final ComboBoxRenderer fixColorRenderer = new ComboBoxRenderer(cpcFixColor.getComponent());
            cpcFixColor.getComponent().setRenderer(fixColorRenderer);
        } else {
            ComponentPanel<CheckBox> cpcStatusFixFrame;
            addComponent(cpcStatusFixFrame = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.FixFrame", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
            cpcStatusFixFrame.setBorder(BorderFactory.createEmptyBorder());
            cpcStatusFixFrame.getComponent().setEnabled(false);
            focusOrder.add(cpcStatusFixFrame.getComponent());
        }

        // The MSC-disable checkbox is added only from configuration version 196616 on.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196616)) {
            ComponentPanel<CheckBox> cpcStatusMscDisable;
            addComponent(cpcStatusMscDisable = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.MscDisable", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
            cpcStatusMscDisable.getComponent().setEnabled(false);
            cpcStatusMscDisable.setBorder(BorderFactory.createEmptyBorder());
            focusOrder.add(cpcStatusMscDisable.getComponent());
        }

        // The session-follow checkbox is added only from configuration version 262146 on.
        // updateForm enables it only for remote CPUs.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 262146)) {
            ComponentPanel<CheckBox> cpcSessionFollow;
            addComponent(cpcSessionFollow = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.SessionFollow", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
            cpcSessionFollow.getComponent().setEnabled(false);
            cpcSessionFollow.setBorder(BorderFactory.createEmptyBorder());
            focusOrder.add(cpcSessionFollow.getComponent());
        }
    }

    /**
     * Create the third column of the form panel.
     */
    private void createFormColumn3(final List<Component> focusOrder) {
        // A 45-wide spacer in grid column 3 separates the second column from the third, which is
        // laid out in grid column 4.
        addComponent(ComponentFactory.createSpacer(45), ComponentFactory.createFormGridBagConstraint(3, 0, 0.1));
        // column 3
        final int labelWidth = getLabelWidth(125, 3);

        int rowInCol3 = 0;

        // Two-step exists from version 196613 on, and access dialog from 262144. In between,
        // two-step is present without access dialog, and the constructor listener has no
        // access-dialog events to react to.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196613)) {
            ComponentPanel<CheckBox> cpcStatus2Step;
            addComponent(cpcStatus2Step = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.2Step", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 10));
            cpcStatus2Step.setBorder(BorderFactory.createEmptyBorder());
            cpcStatus2Step.getComponent().setEnabled(false);
            focusOrder.add(cpcStatus2Step.getComponent());
        }

        // Access dialog and its two spinners are created together. The constructor listener and
        // updateForm enable the spinners only while access dialog is checked.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 262144)) {
            ComponentPanel<CheckBox> cpcStatusAccessDialog;
            addComponent(cpcStatusAccessDialog = ComponentFactory.createCkbComponent(getBundle(), "CpuData.Status.AccessDialog", labelWidth),
                    ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0));
            cpcStatusAccessDialog.getComponent().setEnabled(false);
            cpcStatusAccessDialog.setBorder(BorderFactory.createEmptyBorder());
            focusOrder.add(cpcStatusAccessDialog.getComponent());

            ComponentPanel<NumberSpinner> cpnDlgResponse;
            // The response spinner is created with -99, 99 and 1 after its initial 0. The delay
            // spinner below gets 0, 99 and 1, so only the response spinner's lower bound is below
            // zero.
            addComponent(cpnDlgResponse = ComponentFactory.createSpinnerComponent(getBundle(), "CpuData.DlgResponse", 0, -99, 99, 1, labelWidth, 80),
                    ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0.1));
            // The spinner's text field, reached through its DefaultEditor, is the tab stop, so
            // focus lands where digits are typed. The cast requires the spinner to keep a
            // DefaultEditor.
            focusOrder.add(((JSpinner.DefaultEditor) cpnDlgResponse.getComponent().getEditor()).getTextField());
            cpnDlgResponse.setBorder(BorderFactory.createEmptyBorder());

            ComponentPanel<NumberSpinner> cpnDlgDelay;
            addComponent(cpnDlgDelay = ComponentFactory.createSpinnerComponent(getBundle(), "CpuData.DlgDelay", 0, 0, 99, 1, labelWidth, 80),
                    ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0));
            focusOrder.add(((JSpinner.DefaultEditor) cpnDlgDelay.getComponent().getEditor()).getTextField());
            cpnDlgDelay.setBorder(BorderFactory.createEmptyBorder());
        }
    }

    /**
     * Name document with limits 16 and 16 below configuration version 327685, and 16 and 32 from
     * that version on.
     */
    private Document createLengthLimitationDocument() {
        return new LengthLimitationDocument(
                16,
                Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 327685)
                        ? 32 : 16);
    }

    /**
     * Wraps the reference CPU's name in parentheses, or the bundle's "no reference set" text when
     * there is none. Example: a reference CPU named Main gives "(Main)".
     */
    private String formatReferenceInfo(final CpuData cpuData) {
        return String.format("(%s)", cpuData == null
                ? NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.noreferenceset")
                : cpuData.getName());
    }

    /**
     * Writes the current reference CPU of the whole configuration onto the Reference checkbox's
     * text. The checkbox therefore shows which CPU holds the reference even while the edited CPU
     * is not it. Does nothing when the checkbox was not created.
     */
    private void updateReferenceInfo() {
        if (cpcStatusReference != null) {
            final CpuData referenceCpu = getModel().getConfigDataManager().getReferenceCpuData();
            cpcStatusReference.getComponent().setText(formatReferenceInfo(referenceCpu));
        }
    }

    /**
     * Fills the combo box with the active remotes plus EMPTY_ITEM before preselecting. The
     * object's current session config then passes through update, which maps null to EMPTY_ITEM,
     * so the selected value is always one of the items.
     */
    private void updateSessionConfigData(CpuData cpuData) {
        Collection activeRemotes = getObject().getConfigDataManager().getActiveRemotes();
        // Add the empty item
        activeRemotes.add(CpuFormPanel.EMPTY_ITEM);
        // Set the active remotes as data collection
        cpcFilterableComboBox.getComponent().setDataCollection(activeRemotes);
        // Preselect the session remote data object id from the actual Cpu data
        update("CpuData.SessionConfig", cpuData.getSessionConfigData());
    }

    /**
     * Normalises some values before handing them to the base form. A session config given as an
     * Integer is a one-based remote id: 0 becomes EMPTY_ITEM and id 3 becomes getRemoteData(2). A
     * null session config also becomes EMPTY_ITEM.
     */
    @Override
    public void update(String identifier, Object obj) {
        // we have to differ between Integer and RemoteData objects
        // to get the correct items in the filterablecombo box
        if ("CpuData.SessionConfig".equals(identifier)) {
            if (obj instanceof Integer) {
                final int id = (int) obj;
                // if id == 0, it is no configuration desired
                super.update(identifier, id == 0 ? CpuFormPanel.EMPTY_ITEM : getModel().getConfigDataManager().getRemoteData(id - 1));
            } else {
                super.update(identifier, obj == null ? CpuFormPanel.EMPTY_ITEM : obj);
            }
        } else {
            super.update(identifier, obj); // for all other identifiers
        }

        // A change of the Reference value can change which CPU holds the reference, so the
        // checkbox text is refreshed after the base update.
        if (identifier.equals("CpuData.Status.Reference") && (cpcStatusReference != null)) {
            updateReferenceInfo();
        }

        // An Integer console is a one-based console id. The base form first receives the raw
        // Integer, then this call replaces it with getConsoleData(id - 1). Because that second
        // value is not an Integer, this branch does not run again.
        if (identifier.equals("CpuData.Console") && (obj instanceof Integer)) {
            final ConsoleData consoleData = getModel().getConfigDataManager().getConsoleData(Integer.class.cast(obj) - 1);
            update("CpuData.Console", consoleData);
        }
    }

    /**
     * Update the values of the form.
     */
    @Override
    protected void updateForm() {
        // Runs for every refresh of the form and rebuilds visibility, enabled state and values
        // from scratch, so nothing set for a previous object carries over.
        final CpuData cpuData = getObject();
        setEnabled("CpuData.Status.Virtual", false); // will be set from the panel, but is never allowed to change

        // With no object, the SPort and session-config rows are hidden and the editable fields are
        // disabled. The widgets are then reset to neutral values: empty text, false, FixColor.NONE
        // and color 0.
        if (null == cpuData) {
            setVisible("CpuData.SPort", false);
            setEnabled("CpuData.SPort", false);
            setVisible("CpuData.SessionConfig", false);
            setEnabled("CpuData.SessionConfig", false);
            setEnabled("CpuData.ID", false);
            setEnabled("CpuData.Name", false);
            setEnabled("CpuData.RealCpu", false);
            setEnabled("CpuData.Console", false);
            setEnabled("CpuData.CpuColor", false);
            setEnabled("CpuData.FixColor", false);
            setEnabled("CpuData.DlgResponse", false);
            setEnabled("CpuData.DlgDelay", false);

            update("CpuData.ID", "");
            update("CpuData.Name", "");
            update("CpuData.RealCpu", "");
            update("CpuData.Console", "");
            update("CpuData.Status.Virtual", false);
            update("CpuData.Status.AllowPrivate", false);
            update("CpuData.Status.ForcePrivate", false);
            update("CpuData.Status.FixFrame", false);
            update("CpuData.FixColor", FixColor.NONE);
            update("CpuData.Status.Reference", false);
            update("CpuData.Status.2Step", false);
            update("CpuData.CpuColor", 0);
            update("CpuData.Status.Exclusive", false);
            update("CpuData.Status.MscDisable", false);
            update("CpuData.Status.AccessDialog", false);
            update("CpuData.Status.SessionFollow", false);
            // Even without an edited CPU, the Reference checkbox still names the configuration's
            // current reference CPU.
            updateReferenceInfo();
        } else if (cpuData.isSession()) {
            // a session cpu only shows the combo box for the selection of the session config
            cpcFilterableComboBox.getLabel().setText(NbBundle.getMessage(CpuData.class, "CpuData.SessionConfig"));
            // The label and tooltip are reset to the session-config texts because the remote
            // branch relabels the same combo box for direct IP config.
            cpcFilterableComboBox.getLabel().setToolTipText(NbBundle.getMessage(CpuData.class, "CpuData.SessionConfig.Tooltip"));
            // A session CPU shows only ID, name, CPU color and session config. Every status,
            // device and dialog field is hidden and disabled.
            setVisible("CpuData.SessionConfig", true);
            setVisible("CpuData.Status.Virtual", false);
            setVisible("CpuData.SPort", false);
            setVisible("CpuData.Status.AllowPrivate", false);
            setVisible("CpuData.Status.ForcePrivate", false);
            setVisible("CpuData.Status.FixFrame", false);
            setVisible("CpuData.FixColor", false);
            setVisible("CpuData.Status.Reference", false);
            setVisible("CpuData.Status.2Step", false);
            setVisible("CpuData.Status.Exclusive", false);
            setVisible("CpuData.Status.MscDisable", false);
            setVisible("CpuData.Status.AccessDialog", false);
            setVisible("CpuData.Status.SessionFollow", false);
            setVisible("CpuData.RealCpu", false);
            setVisible("CpuData.Console", false);
            setVisible("CpuData.DlgResponse", false);
            setVisible("CpuData.DlgDelay", false);

            setEnabled("CpuData.Status.Virtual", false);
            setEnabled("CpuData.SPort", false);
            setEnabled("CpuData.Status.AllowPrivate", false);
            setEnabled("CpuData.Status.ForcePrivate", false);
            setEnabled("CpuData.Status.FixFrame", false);
            setEnabled("CpuData.FixColor", false);
            setEnabled("CpuData.Status.Reference", false);
            setEnabled("CpuData.Status.2Step", false);
            setEnabled("CpuData.Status.Exclusive", false);
            setEnabled("CpuData.Status.MscDisable", false);
            setEnabled("CpuData.RealCpu", false);
            setEnabled("CpuData.Console", false);
            // In a SwitchDataModel, editing needs a ConfigModeFeature in the lookup that is
            // enabled, and the form must not be force-disabled. Any other model leaves these
            // fields always editable.
            if (getModel() instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                final boolean isConfigModeEnabled = (configModeFeature != null) && configModeFeature.isEnabled() && !isForceDisabled();

                setEnabled("CpuData.ID", isConfigModeEnabled); // Id and name are changeable, if configmode is acitve
                setEnabled("CpuData.Name", isConfigModeEnabled);
                setEnabled("CpuData.CpuColor", isConfigModeEnabled);
                setEnabled("CpuData.SessionConfig", isConfigModeEnabled);
            } else {
                setEnabled("CpuData.ID", true);
                setEnabled("CpuData.Name", true);
                setEnabled("CpuData.CpuColor", true);
                setEnabled("CpuData.SessionConfig", true);
            }

            // Only the fields a session CPU shows are loaded. updateSessionConfigData also
            // rebuilds the combo box items.
            update("CpuData.ID", cpuData.getId());
            update("CpuData.Name", cpuData.getName());
            update("CpuData.CpuColor", cpuData.getCpuColor());
            updateSessionConfigData(cpuData);
        } else {
            // Picks the one occupant of the shared row in column 1: the combo box for remote CPUs
            // (relabelled as direct IP config), SPort for switch sub-items, and the Virtual
            // checkbox for all others.
            if (cpuData.isRemote()) {
                cpcFilterableComboBox.getLabel().setText(NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.ipdirectconfig"));
                cpcFilterableComboBox.getLabel().setToolTipText(NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.ipdirectconfig.tooltip"));
                setVisible("CpuData.SessionConfig", true);
                setVisible("CpuData.SPort", false);
                setVisible("CpuData.Status.Virtual", false);
            } else if (cpuData.isStatusSwitchSubItem()) {
                setVisible("CpuData.SessionConfig", false);
                setVisible("CpuData.SPort", true);
                setVisible("CpuData.Status.Virtual", false);
            } else {
                setVisible("CpuData.SessionConfig", false);
                setVisible("CpuData.SPort", false);
                setVisible("CpuData.Status.Virtual", true);
            }
            // These fields are shown for every non-session CPU, so a session CPU shown earlier
            // leaves nothing hidden.
            setVisible("CpuData.Status.AllowPrivate", true);
            setVisible("CpuData.Status.ForcePrivate", true);
            setVisible("CpuData.Status.FixFrame", true);
            setVisible("CpuData.FixColor", true);
            setVisible("CpuData.Status.Reference", true);
            setVisible("CpuData.Status.2Step", true);
            setVisible("CpuData.Status.Exclusive", true);
            setVisible("CpuData.Status.MscDisable", true);
            setVisible("CpuData.Status.AccessDialog", true);
            setVisible("CpuData.Status.SessionFollow", true);
            setVisible("CpuData.RealCpu", true);
            setVisible("CpuData.Console", true);
            setVisible("CpuData.DlgResponse", true);
            setVisible("CpuData.DlgDelay", true);

            // Editability follows config mode, with extra dependencies. Reference is not editable
            // for virtual CPUs, two-step and access dialog block each other, and session follow
            // applies only to remote CPUs. Session config needs a remote CPU with no session
            // datas, and the spinners need access dialog. Example: a remote CPU in config mode
            // with access dialog set and no session datas gets access dialog, both spinners and
            // session config enabled, but two-step disabled.
            if (getModel() instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                final boolean isConfigModeEnabled = (configModeFeature != null) && configModeFeature.isEnabled() && !isForceDisabled();

                setEnabled("CpuData.ID", isConfigModeEnabled); // Id and name are changeable, if configmode is acitve
                setEnabled("CpuData.Name", isConfigModeEnabled);
                setEnabled("CpuData.Status.AllowPrivate", isConfigModeEnabled);
                setEnabled("CpuData.Status.ForcePrivate", isConfigModeEnabled);
                setEnabled("CpuData.Status.FixFrame", isConfigModeEnabled);
                setEnabled("CpuData.FixColor", isConfigModeEnabled);
                // The condition uses isVirtual, so a virtual CPU can never be marked as the
                // reference here.
                setEnabled("CpuData.Status.Reference", isConfigModeEnabled && !cpuData.isVirtual());

                // when the dlg status is 2 step, dialog check box has to be disabled
                // when the dlg status is dialog, 2 step check box has to be disabled
                // otherwise both are enabled
                setEnabled("CpuData.Status.2Step", isConfigModeEnabled && !cpuData.isStatusAccessDialog());
                setEnabled("CpuData.CpuColor", isConfigModeEnabled);
                setEnabled("CpuData.Status.Exclusive", isConfigModeEnabled);
                setEnabled("CpuData.Status.MscDisable", isConfigModeEnabled);
                // when the dlg status is 2 step, dialog check box has to be disabled
                // when the dlg status is dialog, 2 step check box has to be disabled
                // otherwise both are enabled
                setEnabled("CpuData.Status.AccessDialog", isConfigModeEnabled && !cpuData.isStatus2Step());
                setEnabled("CpuData.Status.SessionFollow", isConfigModeEnabled && cpuData.isRemote());
                // Only change session config if there are no session datas
                setEnabled("CpuData.SessionConfig", isConfigModeEnabled && cpuData.isRemote() && cpuData.getSessionDatas().isEmpty());
                // Only change dialog time and dialog response if dialog check box checked
                setEnabled("CpuData.DlgResponse", isConfigModeEnabled && cpuData.isStatusAccessDialog());
                setEnabled("CpuData.DlgDelay", isConfigModeEnabled && cpuData.isStatusAccessDialog());

            } else {
                // The same dependencies as in the switch branch, without the config-mode
                // condition.
                setEnabled("CpuData.ID", true);
                setEnabled("CpuData.Name", true);
                setEnabled("CpuData.Status.AllowPrivate", true);
                setEnabled("CpuData.Status.ForcePrivate", true);
                setEnabled("CpuData.Status.FixFrame", true);
                setEnabled("CpuData.FixColor", true);
                setEnabled("CpuData.Status.Reference", !cpuData.isVirtual());
                // when the dlg status is 2 step, dialog check box has to be disabled
                // when the dlg status is dialog, 2 step check box has to be disabled
                // otherwise both are enabled
                setEnabled("CpuData.Status.2Step", !cpuData.isStatusAccessDialog());
                setEnabled("CpuData.CpuColor", true);
                setEnabled("CpuData.Status.Exclusive", true);
                setEnabled("CpuData.Status.MscDisable", true);
                // when the dlg status is 2 step, dialog check box has to be disabled
                // when the dlg status is dialog, 2 step check box has to be disabled
                // otherwise both are enabled
                setEnabled("CpuData.Status.AccessDialog", !cpuData.isStatus2Step());
                setEnabled("CpuData.Status.SessionFollow", cpuData.isRemote());
                // Only change session config if there are no session datas
                setEnabled("CpuData.SessionConfig", cpuData.isRemote() && cpuData.getSessionDatas().isEmpty());
                // Only change dialog time and dialog response if dialog check box checked
                setEnabled("CpuData.DlgResponse", cpuData.isStatusAccessDialog());
                setEnabled("CpuData.DlgDelay", cpuData.isStatusAccessDialog());
            }

            // preselect name text field, if is status new data
            if (getObject().isStatusNewData() && !getObject().isStatusActive()) {
                // Focus goes to the name field only for an object that is both marked as new data
                // and not yet active.
                cptName.getComponent().requestFocus();
            }

            setEnabled("CpuData.RealCpu", false); // never directly changeable
            setEnabled("CpuData.Console", false);

            // The values are loaded after the enabled states are set. The Console value may be an
            // Integer id, which update turns into its ConsoleData.
            update("CpuData.Status.Virtual", cpuData.isStatusVirtual());
            update("CpuData.Status.AllowPrivate", cpuData.isStatusAllowPrivate());
            update("CpuData.Status.ForcePrivate", cpuData.isStatusForcePrivate());
            update("CpuData.Status.FixFrame", cpuData.isStatusFixFrame());
            update("CpuData.FixColor", cpuData.getFixColor());
            update("CpuData.Status.Reference", cpuData.isStatusReference());
            update("CpuData.Status.2Step", cpuData.isStatus2Step());
            update("CpuData.Status.Exclusive", cpuData.isStatusExclusive());
            update("CpuData.Status.MscDisable", cpuData.isStatusMscDisable());
            update("CpuData.Status.AccessDialog", cpuData.isStatusAccessDialog());
            update("CpuData.Status.SessionFollow", cpuData.isStatusSessionFollow());
            update("CpuData.ID", cpuData.getId());
            update("CpuData.Name", cpuData.getName());
            update("CpuData.RealCpu", cpuData.getRealCpuData());
            update("CpuData.Console", cpuData.getConsoleData());
            update("CpuData.CpuColor", cpuData.getCpuColor());
            update("CpuData.DlgResponse", cpuData.getDlgResponse());
            update("CpuData.DlgDelay", cpuData.getDlgDelay());

            // Session config data is loaded only for remote CPUs and SPort only for switch
            // sub-items, matching the row chosen above.
            if (cpuData.isRemote()) {
                updateSessionConfigData(cpuData);
            } else if (cpuData.isStatusSwitchSubItem()) {
                update("CpuData.SPort", cpuData.getSPort());
            }

            updateReferenceInfo();
        }
        // Runs after every branch, including the null one, once the new values are in place.
        resetValidatorMessages();
    }

    /**
     * Writes edited values from the form back into the CpuData held by the reference, one property
     * per event. It also applies the side effects between properties: private modes, the single
     * reference CPU, and extender names.
     */
    private static final class Updater implements PropertyChangeListener {

        private final ObjectReference<CpuData> objectReference;
        /**
         * Read once per Updater from the system property default.name.adoption. Boolean.valueOf
         * gives true only for "true" in any letter case, so an absent or other value leaves name
         * adoption off.
         */
        private boolean nameAdoptionEnabled = false;
        private final LookupModifiable lm;

        Updater(final LookupModifiable lm, final ObjectReference<CpuData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;

            // We can see if the corresponding command line argument was passed through.
            // If value was not set, so default will lead to false.
            final String nameAdoptionEnabledProperty = System.getProperty("default.name.adoption");
            if (nameAdoptionEnabledProperty != null) {
                nameAdoptionEnabled = Boolean.valueOf(nameAdoptionEnabledProperty);
            }
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // These events carry no field value to store, so they are dropped before any thread
            // hand-off.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // handle the change on the request processor thread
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
            // Events that arrive while the reference holds no object are dropped.
            if (null == objectReference.getObject()) {
                return;
            }

            // prevent loops...
            final Threshold oldThreshold = objectReference.getObject().getThreshold();
            objectReference.getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

            if ("CpuData.Status.Virtual".equals(evt.getPropertyName())) {
                objectReference.getObject().setStatusVirtual(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.Status.AllowPrivate".equals(evt.getPropertyName())) {
                // Allow-private and force-private cannot both be true: setting either one to true
                // clears the other. Setting one to false leaves the other as it is.
                final boolean allowPrivate = Boolean.TRUE.equals(evt.getNewValue());
                objectReference.getObject().setStatusAllowPrivate(allowPrivate);
                if (allowPrivate) {
                    objectReference.getObject().setStatusForcePrivate(false);
                }
            } else if ("CpuData.Status.ForcePrivate".equals(evt.getPropertyName())) {
                final boolean forcePrivate = Boolean.TRUE.equals(evt.getNewValue());
                objectReference.getObject().setStatusForcePrivate(forcePrivate);
                if (forcePrivate) {
                    objectReference.getObject().setStatusAllowPrivate(false);
                }
            } else if ("CpuData.Status.FixFrame".equals(evt.getPropertyName())) {
                objectReference.getObject().setStatusFixFrame(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.FixColor".equals(evt.getPropertyName())) {
                // The new value must be a FixColor, matching the model filled in
                // createFormColumn2.
                objectReference.getObject().setFixColor(FixColor.class.cast(evt.getNewValue()));
            } else if ("CpuData.Status.Reference".equals(evt.getPropertyName())) {
                // be sure there can be only one cpu as reference cpu
                for (CpuData cpuData : objectReference.getObject().getConfigDataManager().getActiveCpus()) {
                    if (!cpuData.equals(objectReference.getObject()) && cpuData.isStatusReference()) {
                        final Threshold oldThreshold2 = cpuData.getThreshold();
                        cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                        cpuData.setStatusReference(false);
                        cpuData.setThreshold(oldThreshold2);
                    }
                }
                objectReference.getObject().setStatusReference(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.Status.2Step".equals(evt.getPropertyName())) {
                objectReference.getObject().setStatus2Step(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.Status.Exclusive".equals(evt.getPropertyName())) {
                objectReference.getObject().setStatusExclusive(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.Status.MscDisable".equals(evt.getPropertyName())) {
                objectReference.getObject().setStatusMscDisable(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.Status.AccessDialog".equals(evt.getPropertyName())) {
                objectReference.getObject().setStatusAccessDialog(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.Status.SessionFollow".equals(evt.getPropertyName())) {
                objectReference.getObject().setStatusSessionFollow(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("CpuData.CpuColor".equals(evt.getPropertyName())) {
                // getInteger yields null for a value it cannot convert, and then the color is left
                // unchanged.
                final Integer cpuColor = getInteger(evt.getNewValue());
                if (null != cpuColor) {
                    objectReference.getObject().setCpuColor(cpuColor);
                }
            } else if ("CpuData.ID".equals(evt.getPropertyName())) {
                // An ID value that getInteger cannot convert leaves the id unchanged; IdValidator
                // reports the problem on the form side.
                final Integer id = getInteger(evt.getNewValue());
                if (null != id) {
                    objectReference.getObject().setId(id);
                }
            } else if ("CpuData.Name".equals(evt.getPropertyName())) {
                objectReference.getObject().setName(String.valueOf(evt.getNewValue()));

                // With name adoption on, a single extender takes the CPU name unchanged. Several
                // extenders get the name cut to its first 14 characters plus "_" and a counter
                // starting at 1. Example: "WorkstationLeft01" with two extenders gives
                // "WorkstationLef_1" and "WorkstationLef_2".
                if (nameAdoptionEnabled) {
                    if (objectReference.getObject().getExtenderDatas().size() == 1) {
                        // getExtenderData(0) may return null even when the size is 1, so the
                        // rename is skipped in that case.
                        final ExtenderData extenderData = objectReference.getObject().getExtenderData(0);
                        if (extenderData != null) {
                            final Threshold oldThreshold2 = extenderData.getThreshold();
                            extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                            extenderData.setName(objectReference.getObject().getName());
                            extenderData.setThreshold(oldThreshold2);
                        }
                    } else if (objectReference.getObject().getExtenderDatas().size() > 1) {
                        int i = 1;
                        for (ExtenderData extenderData : objectReference.getObject().getExtenderDatas()) {
                            // Each extender's threshold is switched and restored one at a time,
                            // the same way as for the CPU itself.
                            final Threshold oldThreshold2 = extenderData.getThreshold();
                            extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                            String name = objectReference.getObject().getName();
                            final int endIndex = name.length() <= 14 ? name.length() : 14;
                            name = String.format("%s_%d", name.substring(0, endIndex), i);
                            extenderData.setName(name);
                            extenderData.setThreshold(oldThreshold2);
                            i++;
                        }
                    }
                }
            } else if ("CpuData.SPort".equals(evt.getPropertyName()) || "CpuData.SessionConfig".equals(evt.getPropertyName())) {
                // SPort and SessionConfig events both set the session config data. A RemoteData is
                // stored; any other value, EMPTY_ITEM included, clears it to null.
                if (evt.getNewValue() instanceof RemoteData) {
                    objectReference.getObject().setSessionConfigData(RemoteData.class.cast(evt.getNewValue()));
                } else {
                    objectReference.getObject().setSessionConfigData(null);
                }
            } else if ("CpuData.DlgResponse".equals(evt.getPropertyName())) {
                // The spinner values are expected to be Integers.
                objectReference.getObject().setDlgResponse(Integer.class.cast(evt.getNewValue()));
            } else if ("CpuData.DlgDelay".equals(evt.getPropertyName())) {
                objectReference.getObject().setDlgDelay(Integer.class.cast(evt.getNewValue()));
            }
            objectReference.getObject().setThreshold(oldThreshold);
        }
    }

    /**
     * Context-menu action on the console field that opens the definition panel of the console
     * connected to the current CPU.
     */
    private static final class OpenConnectedDeviceAction extends AbstractAction {

        private final ObjectReference<CpuData> objectReference;

        OpenConnectedDeviceAction(final ObjectReference<CpuData> objectReference) {
            super(NbBundle.getMessage(OpenConnectedDeviceAction.class, "OpenConnectedDeviceAction.open"));
            this.objectReference = objectReference;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Reads the object at click time, so the action follows whatever CPU the reference
            // holds when it is used.
            if (objectReference != null && objectReference.getObject() != null) {
                ObjectToPanelProvider.showPanel(
                        "DEFINITION_CONSOLE", // NOI18N
                        objectReference.getObject().getConsoleData());
            }
        }

        @Override
        public boolean isEnabled() {
            if (objectReference == null || objectReference.getObject() == null) {
                return false;
            }
            return objectReference.getObject().getConsoleData() != null;
        }
    }

    /**
     * Context-menu action on the real-CPU field that opens the CPU definition panel of the real
     * CPU assigned to the current CPU.
     */
    private static final class OpenAssignedDeviceAction extends AbstractAction {

        private final ObjectReference<CpuData> objectReference;

        OpenAssignedDeviceAction(final ObjectReference<CpuData> objectReference) {
            super(NbBundle.getMessage(OpenAssignedDeviceAction.class, "OpenAssignedDeviceAction.open"));
            this.objectReference = objectReference;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (objectReference != null && objectReference.getObject() != null) {
                ObjectToPanelProvider.showPanel(
                        "DEFINITION_CPU", // NOI18N
                        objectReference.getObject().getRealCpuData());
            }
        }

        @Override
        public boolean isEnabled() {
            // Enabled only when an object is present and it has a real CPU.
            if (objectReference == null || objectReference.getObject() == null) {
                return false;
            }
            return objectReference.getObject().getRealCpuData() != null;
        }
    }

    /**
     * Renders each FixColor entry with its own color as the background. The text is dark gray or
     * white, chosen by the entry's position in the enum.
     */
    private static final class ComboBoxRenderer extends DefaultListCellRenderer {

        private final JComponent component;
        /**
         * Set on each render call and read by paintComponent. The fill therefore uses the color of
         * the cell rendered most recently.
         */
        private Color bgColor;

        ComboBoxRenderer(final JComponent component) {
            this.component = component;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Every value is assumed to be a FixColor, which holds for the model set in
            // createFormColumn2.
            final FixColor fixColor = (FixColor) value;
            label.setText(fixColor.getName());

            // Ordinals 0, 2, 3, 6 and 7 get dark gray text and all others white. Reordering the
            // FixColor constants changes which entries get which text color.
            switch (fixColor.ordinal()) {
                case 0:
                case 2:
                case 3:
                case 6:
                case 7:
                    setForeground(Color.DARK_GRAY);
                    break;
                default:
                    setForeground(Color.WHITE);
                    break;
            }

            // A color whose RGB code is 0 or less gets no background, and paintComponent then
            // skips its fill.
            bgColor = ((fixColor).getRGBCode() > 0) ? fixColor.getColor() : null;
            label.setBackground(bgColor);
            return label;
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (bgColor != null) {
                g.setColor(bgColor);
                // The fill uses the size of the combo box passed to the constructor, not the size
                // of this cell.
                g.fillRect(0, 0, component.getSize().width, component.getSize().height);
            }
            // The default painting runs after the fill, so the text is drawn on top of the color.
            super.paintComponent(g);
        }
    }

    /**
     * Validator for the id
     */
    private final class IdValidator implements FormPanel.Validator {

        IdValidator() {
        }

        @Override
        public boolean isErrorMessageEnabled() {
            // This validator always lets its error message be shown.
            return true;
        }

        @Override
        public boolean isValid(final boolean enableInternalMessaging) {
            // Valid only when the trimmed text is non-blank, converts to an Integer, and passes
            // isValidId. Example: " 12 " is checked as 12.
            final String id = cptId.getComponent().getText();
            return ((null != id) && !id.trim().isEmpty())
                    && (null != CpuFormPanel.getInteger(id.trim()))
                    && (isValidId(id.trim()));
        }

        private boolean isValidId(final String idString) {
            // The edited CPU is removed from the collection so its own current id does not count
            // as taken.
            int id = CpuFormPanel.getInteger(idString);
            Collection<CpuData> activeCpus = getModel().getConfigDataManager().getActiveCpus();
            activeCpus.remove(getObject());

            // Zero and negative ids are rejected before the duplicate scan.
            if (id <= 0) {
                return false;
            }

            // Any other active CPU holding the same id makes the value invalid.
            for (CpuData cpuData : activeCpus) {
                if (cpuData.getId() == id) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            // Picks the message by the first failing condition: blank text, then a value of 0 or
            // below, otherwise an id already in use. Every path moves focus back to the ID field.
            final String id = cptId.getComponent().getText();
            if ((null == id) || id.trim().isEmpty()) {
                cptId.getComponent().requestFocus();
                return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.id.empty");
            } else if (CpuFormPanel.getInteger(id) <= 0) {
                cptId.getComponent().requestFocus();
                return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.id.zero");
            } else {
                cptId.getComponent().requestFocus();
                return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.id.inuse");
            }
        }

    }

    /**
     * Validator for the name.
     */
    private final class NameValidator implements FormPanel.Validator {

        /**
         * Reset to true at the start of each duplicate check. It is set to false when the user
         * declines a duplicate name in the dialog, so the base form does not show its own message
         * as well.
         */
        private boolean errorMessageEnabled = true;

        NameValidator() {
        }

        /**
         * Enable the normal NetBeans error message.
         */
        @Override
        public boolean isErrorMessageEnabled() {
            return errorMessageEnabled;
        }

        /**
         * Checks if the name is valid.
         *
         * @return <code>true</code> if the name is valid and <code>false</code> if not.
         */
        @Override
        public boolean isValid(final boolean enableInternalMessaging) {
            final String name = cptName.getComponent().getText();
            // A blank name fails before the duplicate check, so no dialog appears for it.
            return ((null != name) && !name.trim().isEmpty()) && (isValidName(name, enableInternalMessaging));
        }

        private boolean isValidName(final String nameString, final boolean enableInternalMessaging) {
            // The edited CPU is removed from the collection so its own name is not counted as a
            // duplicate.
            Collection<CpuData> activeCpus = getModel().getConfigDataManager().getActiveCpus();
            activeCpus.remove(getObject());
            errorMessageEnabled = true;
            for (CpuData cpuData : activeCpus) {
                // The comparison is exact and case-sensitive, against the untrimmed text of the
                // name field.
                if (cpuData.getName().equals(nameString)) {
                    if (enableInternalMessaging) {
                        // The dialog asks whether to keep the duplicate name; a result of 0 counts
                        // as acceptance. This dialog appears only when the caller enables internal
                        // messaging.
                        AtomicInteger state = new AtomicInteger(-1);
                        state.set(OptionPane.showConfirmDialog(
                                WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.name.exists.message"),
                                NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.name.exists.title"),
                                0,
                                2
                        ));
                        if (state.get() == 0) {
                            // user accepted the duplication, therefore return true
                            return true;
                        }

                        // user does not accept the duplication, therefore return false and disable default message
                        errorMessageEnabled = false;
                        return false;
                    }
                    // if messaging disabled, then return true
                    return true;
                }
            }

            // name does not exist
            return true;
        }

        /**
         * @return the error message which will be printed at the screen.
         */
        @Override
        public String getErrorMessage() {
            // Always returns the empty-name message and focuses the name field. For a declined
            // duplicate, errorMessageEnabled is false at this point.
            cptName.getComponent().requestFocus();
            return NbBundle.getMessage(CpuFormPanel.class, "CpuFormPanel.validator.name.empty");
        }
    }
}
