/*
 * Builds the Swing form that shows and edits one console record of the configuration model, laid
 * out in three label-and-field columns whose rows depend on the configuration version. initForm
 * builds the columns, collects a tab order, and registers the Updater listener and the ID and name
 * validators. updateForm then pushes the current ConsoleData into the fields by string key, or
 * blanks and disables everything when no object is selected. Edits flow the other way: each field
 * change reaches Updater as a property change named by the same key and is written into the
 * ConsoleData on the TeraRequestProcessor thread. Context-menu actions on the read-only CPU and
 * virtual-console fields open the linked record's own panel.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.ui.panel.CustomFocusTraversalPolicy;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.ForegroundBackgroundColorChooser;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.transformer.LoggedUserTransformer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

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
 * Form for a single ConsoleData; the string keys such as "ConsoleData.Name" tie together the
 * component created for a field, the setVisible, setEnabled and update calls that drive it, and
 * the Updater branch that writes it back.
 */
final class ConsoleFormPanel extends AbstractDefinitionFormPanel<ConsoleData> {

    /**
     * ID text field, kept as a field because IdValidator reads its text on every check.
     */
    private ComponentPanel<TextField> cptId;
    /**
     * Name text field, read by NameValidator and focused by updateForm for new, not yet active
     * consoles.
     */
    private ComponentPanel<TextField> cptName;
    /**
     * Reference checkbox, whose label text is replaced with the reference console's name; null
     * until column 1 is built, and updateReferenceInfo skips its work while it is null.
     */
    private ComponentPanel<CheckBox> cpcReference;

    /**
     * The identifier list passed to the superclass uses the same keys that the column builders,
     * updateForm and Updater use, so a key renamed in one place has to be renamed in all of them.
     */
    ConsoleFormPanel(final TeraConfigDataModel model, final ObjectReference<ConsoleData> objectReference, final LookupModifiable lm) {
        super(NbBundle.getBundle(ConsoleData.class), model, objectReference, lm,
                "ConsoleData.Status.Active", "ConsoleData.ID", "ConsoleData.Name", "ConsoleData.Priority", "ConsoleData.Status.Virtual", "ConsoleData.Status.AllowLogin", "ConsoleData.Status.ForceLogin", //NOI18N
                "ConsoleData.Status.LOSFrame", "ConsoleData.Status.AllowScan", "ConsoleData.Status.ForceScan", "ConsoleData.Status.PortMode", "ConsoleData.Status.Redundant", //NOI18N
                "ConsoleData.Status.ForceMacro", "ConsoleData.Status.OsdDisabled", "ConsoleData.Status.UsbOff", "ConsoleData.Status.VideoOff", "ConsoleData.Status.Disconnect", //NOI18N
                "ConsoleData.Status.Reference", "ConsoleData.Status.UpdateEdid", "ConsoleData.User", "ConsoleData.ScanTime", "ConsoleData.CPU", "ConsoleData.RDCPU", "ConsoleData.CpuColor", "ConsoleData.FixColor", "ConsoleData.Status.Group", "ConsoleData.Status.SemiRed"); //NOI18N
        // Validation is not run automatically; the two validators set in initForm are consulted by
        // the superclass on its own terms.
        super.setAutoValidate(false);
    }

    /**
     * Widens a column's labels for locales whose captions run longer; for example, column 2 under
     * Locale.JAPAN gets 125 + 100 = 225, while French adds 35 to every column regardless of
     * columnIdx.
     */
    private int getLabelWidth(int defaultWidth, int columnIdx) {
        if (getLocale() == Locale.FRENCH) {
            return defaultWidth + 35;
        } else if (getLocale() == Locale.GERMAN) {
            return defaultWidth + 20;
        } else if (getLocale() == Locale.JAPAN) {
            // Japanese widths differ per column, so columnIdx (1 to 3, matching the
            // createFormColumn methods) picks the extra width; any other index falls back to the
            // column 1 value.
            switch (columnIdx) {
                case 1:
                    return defaultWidth + 80;
                case 2:
                    return defaultWidth + 100;
                case 3:
                    return defaultWidth + 10;
                default:
                    return defaultWidth + 80;
            }
        }
        return defaultWidth;
    }

    /**
     * Builds the whole form once: the columns must be created before the validators are set,
     * because both validators dereference cptId and cptName, which only exist after
     * createFormColumn1.
     */
    @Override
    protected void initForm() {
        // Each column builder appends its focusable components in creation order, so tabbing runs
        // down column 1, then column 2, then column 3.
        final List<Component> focusOrder = new ArrayList<>();
        createFormColumn1(focusOrder);
        createFormColumn2(focusOrder);
        createFormColumn3(focusOrder);
        // Field edits reach the ConsoleData only through this listener; without it the form would
        // display values but never write them back.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));
        setFormPanelValidator("ConsoleData.Name", new NameValidator());
        setFormPanelValidator("ConsoleData.ID", new IdValidator());
        
        // Replaces the default traversal with the order collected above, which includes disabled
        // checkboxes and the spinners' inner text fields.
        setFocusTraversalPolicy(new CustomFocusTraversalPolicy(focusOrder));
    }

    /**
     * Column 1 sits at grid x 0 and holds ID, name, optional priority and the status checkboxes;
     * rowInCol1 is bumped after each row so version-gated rows pack without gaps.
     */
    private void createFormColumn1(final List<Component> focusOrder) {
        final int labelWidth = getLabelWidth(120, 1);
        int rowInCol1 = 0;

        // Cleared first so that, if building fails before the reference checkbox is created,
        // updateReferenceInfo finds null and does nothing.
        cpcReference = null;

        addComponent(cptId = ComponentFactory.createTfComponent(getBundle(), "ConsoleData.ID", labelWidth, 150), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        // The ID field gets a number document built with bounds 1 and 32767, and IdValidator later
        // also rejects IDs at or below zero and IDs already used by another active console.
        cptId.getComponent().setDocument(new NumberRangeDocument(1, 32767));
        focusOrder.add(cptId.getComponent());

        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "ConsoleData.Name", labelWidth, 150), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        // The name length limit depends on the configuration version; see
        // createLengthLimitationDocument.
        cptName.getComponent().setDocument(createLengthLimitationDocument());
        focusOrder.add(cptName.getComponent());

        // Priority exists only in configurations at version V0305 or later, so older files get no
        // priority row and column 1 starts its checkboxes one row higher.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0305)) {
            final ComponentPanel<NumberSpinner> cpsPrio;
            addComponent(cpsPrio = ComponentFactory.createSpinnerComponent(getBundle(), "ConsoleData.Priority", 0, 0, 999, 1, labelWidth, 80), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
            // The spinner's own editor text field is put in the tab order, so focus lands where a
            // number can be typed; this cast assumes the spinner uses a JSpinner.DefaultEditor.
            focusOrder.add(((JSpinner.DefaultEditor) cpsPrio.getComponent().getEditor()).getTextField());
        }

        final ComponentPanel<CheckBox> cpcStatusLosFrame;
        final ComponentPanel<CheckBox> cpcStatusVirtual;
        // Virtual is shown but disabled here and again at the top of updateForm, so the user can
        // see the flag but never change it from this form.
        addComponent(cpcStatusVirtual = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.Virtual", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        cpcStatusVirtual.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusVirtual.getComponent());

        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0504)) {
            final ComponentPanel<CheckBox> cpcStatusGroup;
            // The group checkbox is added only for V0504 configurations and later, and is always
            // disabled; updateForm shows it only for consoles that are both virtual and group.
            addComponent(cpcStatusGroup = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.Group", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1, 0));
            cpcStatusGroup.getComponent().setEnabled(false);
            focusOrder.add(cpcStatusGroup.getComponent());
        }

        addComponent(cpcStatusLosFrame = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.LOSFrame", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        cpcStatusLosFrame.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusLosFrame.getComponent());

        // Video-off and disconnect flags exist from V0401 on; for older versions their rows are
        // simply not created.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0401)) {
            final ComponentPanel<CheckBox> cpcVideoOff;
            addComponent(cpcVideoOff = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.VideoOff", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
            focusOrder.add(cpcVideoOff.getComponent());

            final ComponentPanel<CheckBox> cpcDisconnect;
            addComponent(cpcDisconnect = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.Disconnect", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
            focusOrder.add(cpcDisconnect.getComponent());
        }

        final ComponentPanel<CheckBox> cpcOsdDisabled;
        addComponent(cpcOsdDisabled = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.OsdDisabled", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        focusOrder.add(cpcOsdDisabled.getComponent());

        final ComponentPanel<CheckBox> cpcRedundant;
        addComponent(cpcRedundant = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.Redundant", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        focusOrder.add(cpcRedundant.getComponent());

        // The reference checkbox is stored in the field so updateReferenceInfo can later overwrite
        // its caption with the current reference console's name.
        addComponent(cpcReference = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.Reference", labelWidth), ComponentFactory.createFormGridBagConstraint(0, rowInCol1++, 0));
        focusOrder.add(cpcReference.getComponent());
    }

    /**
     * Column 2 sits at grid x 2 behind a spacer at x 1 and mainly shows linked records as
     * read-only text, plus the login flags and colour settings.
     */
    private void createFormColumn2(final List<Component> focusOrder) {
        int rowInCol2 = 0;
        final int labelWidth = getLabelWidth(125, 2);

        // A fixed 60-pixel spacer in grid column 1, row 0, keeps columns 1 and 2 apart regardless
        // of label widths.
        addComponent(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0));

        ComponentPanel<TextField> cptConFollow;
        // Shows the virtual console linked to this one; it is disabled and not in the focus order,
        // so its context menu is the only way to act on it.
        addComponent(cptConFollow = ComponentFactory.createTfComponent(getBundle(), "ConsoleData.ConsoleVirtual", labelWidth, 190), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0.1)); //NOI18N
        // Linked objects are rendered through an ID-and-name transformer constructed with 5, a
        // three-space separator and an empty string, so the field gets a DataObject from update
        // rather than text.
        cptConFollow.getComponent().setTransformer(new DataObject.IdNameObjectTransformer(5, "   ", ""));
        cptConFollow.getComponent().setEnabled(false);
        cptConFollow.setBorder(BorderFactory.createEmptyBorder());

        // Right-clicking the virtual-console field offers to open that console's panel; the action
        // disables itself when no virtual console is linked.
        ContextMenuAdapter contextMenuAdapter = new ContextMenuAdapter(Arrays.asList(new Action[]{new OpenAssignedDeviceAction(getObjectReference())}));
        cptConFollow.getComponent().addMouseListener(contextMenuAdapter);

        // Connected CPU field; updateForm feeds it the CPU data, or the RD CPU data when no CPU is
        // set, and update converts a plain index into the CpuData object first.
        ComponentPanel<TextField> cptCpu;
        addComponent(cptCpu = ComponentFactory.createTfComponent(getBundle(), "ConsoleData.CPU", labelWidth, 190), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0)); //NOI18N
        cptCpu.getComponent().setTransformer(new DataObject.IdNameObjectTransformer(5, "   ", ""));
        cptCpu.getComponent().setEnabled(false);
        cptCpu.setBorder(BorderFactory.createEmptyBorder());

        // Same pattern as the virtual-console field, but the action opens the panel of the
        // connected CPU.
        contextMenuAdapter = new ContextMenuAdapter(Arrays.asList(new Action[]{new OpenConnectedDeviceAction(getObjectReference())}));
        cptCpu.getComponent().addMouseListener(contextMenuAdapter);

        ComponentPanel<TextField> loggedInUser;
        addComponent(loggedInUser = ComponentFactory.createTfComponent(getBundle(), "ConsoleData.User", labelWidth, 190), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0)); //NOI18N
        // The logged-in user is turned into display text by a shared transformer; updateForm
        // always keeps this field disabled, even in editable modes.
        loggedInUser.getComponent().setTransformer(LoggedUserTransformer.INSTANCE);
        loggedInUser.getComponent().setEnabled(false);
        loggedInUser.setBorder(BorderFactory.createEmptyBorder());

        final ComponentPanel<CheckBox> cpcStatusAllowLogin;
        addComponent(cpcStatusAllowLogin = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.AllowLogin", labelWidth), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
        cpcStatusAllowLogin.setBorder(BorderFactory.createEmptyBorder());
        cpcStatusAllowLogin.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusAllowLogin.getComponent());

        final ComponentPanel<CheckBox> cpcStatusForceLogin;
        addComponent(cpcStatusForceLogin = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.ForceLogin", labelWidth), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
        cpcStatusForceLogin.setBorder(BorderFactory.createEmptyBorder());
        cpcStatusForceLogin.getComponent().setEnabled(false);
        focusOrder.add(cpcStatusForceLogin.getComponent());

        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0305)) {
            final ComponentPanel<ForegroundBackgroundColorChooser> cpcCpuColor;
            // The colour chooser is made wider under Locale.JAPAN (230 instead of 190), and both
            // its foreground and background combo boxes join the tab order.
            addComponent(cpcCpuColor = ComponentFactory.createFBColorChooserComponent(getBundle(), "ConsoleData.CpuColor", labelWidth, getLocale() == Locale.JAPAN ? 230 : 190), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
            focusOrder.add(cpcCpuColor.getComponent().getCmbFgColor());
            focusOrder.add(cpcCpuColor.getComponent().getCmbBgColor());
            cpcCpuColor.setBorder(BorderFactory.createEmptyBorder());
        }

        // Fixed-colour selection exists only from V0306; its combo lists every
        // TeraConstants.FixColor value and uses ComboBoxRenderer so each entry is painted in its
        // own colour.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0306)) {
            final ComponentPanel<ComboBox<TeraConstants.FixColor>> cpcFixColor;
            addComponent(cpcFixColor = ComponentFactory.createComboBoxComponent(getBundle(), "ConsoleData.FixColor", labelWidth, 150), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
            cpcFixColor.getComponent().setEnabled(true);
            cpcFixColor.setBorder(BorderFactory.createEmptyBorder());
            focusOrder.add(cpcFixColor.getComponent());
            cpcFixColor.getComponent().setModel(new DefaultComboBoxModel<>(TeraConstants.FixColor.values()));
            // The renderer gets the combo box itself so it can size its background fill to the
            // whole combo, not just the text cell.
            final ComboBoxRenderer fixColorRenderer = new ComboBoxRenderer(cpcFixColor.getComponent());
            cpcFixColor.getComponent().setRenderer(fixColorRenderer);

        }

        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0504)) {
            final ComponentPanel<CheckBox> cpcSemiRed;
            addComponent(cpcSemiRed = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.SemiRed", labelWidth), ComponentFactory.createFormGridBagConstraint(2, rowInCol2++, 0));
            cpcSemiRed.setBorder(BorderFactory.createEmptyBorder());
            cpcSemiRed.getComponent().setEnabled(false);
            focusOrder.add(cpcSemiRed.getComponent());
        }
    }

    /**
     * Column 3 sits at grid x 4 behind a 45-pixel spacer at x 3 and holds USB, macro, port-mode
     * and scan settings plus the optional EDID flag.
     */
    private void createFormColumn3(final List<Component> focusOrder) {
        int rowInCol3 = 0;

        addComponent(ComponentFactory.createSpacer(45), ComponentFactory.createFormGridBagConstraint(3, 0, 0));

        final int labelWidth = getLabelWidth(125, 3);

        // USB-off exists from V0401 on; below that version the column starts with force-macro.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0401)) {
            final ComponentPanel<CheckBox> cpUsbOff;
            addComponent(cpUsbOff = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.UsbOff", labelWidth), ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 10));
            cpUsbOff.setBorder(BorderFactory.createEmptyBorder());
            focusOrder.add(cpUsbOff.getComponent());
        }

        final ComponentPanel<CheckBox> cpcForceMacro;
        addComponent(cpcForceMacro = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.ForceMacro", labelWidth), ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 10));
        cpcForceMacro.setBorder(BorderFactory.createEmptyBorder());
        focusOrder.add(cpcForceMacro.getComponent());

        final ComponentPanel<CheckBox> cpcPortMode;
        addComponent(cpcPortMode = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.PortMode", labelWidth), ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0));
        focusOrder.add(cpcPortMode.getComponent());
        cpcPortMode.setBorder(BorderFactory.createEmptyBorder());

        final ComponentPanel<CheckBox> cpcAllowScan;
        addComponent(cpcAllowScan = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.AllowScan", labelWidth), ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0));
        cpcAllowScan.getComponent().setEnabled(false);
        cpcAllowScan.setBorder(BorderFactory.createEmptyBorder());
        focusOrder.add(cpcAllowScan.getComponent());

        final ComponentPanel<CheckBox> cpcForceScan;
        addComponent(cpcForceScan = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.ForceScan", labelWidth), ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0));
        cpcForceScan.getComponent().setEnabled(false);
        focusOrder.add(cpcForceScan.getComponent());
        cpcForceScan.setBorder(BorderFactory.createEmptyBorder());

        final ComponentPanel<NumberSpinner> cpnScanTime;
        // Scan time uses the same 0 to 999 spinner settings, step 1, as priority, and its editor
        // text field joins the tab order.
        addComponent(cpnScanTime = ComponentFactory.createSpinnerComponent(getBundle(), "ConsoleData.ScanTime", 0, 0, 999, 1, labelWidth, 80), ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0));
        focusOrder.add(((JSpinner.DefaultEditor) cpnScanTime.getComponent().getEditor()).getTextField());
        cpnScanTime.setBorder(BorderFactory.createEmptyBorder());

        // The update-EDID row exists only for configurations at V0404 or later.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0404)) {
            final ComponentPanel<CheckBox> updateEdid;
            addComponent(updateEdid = ComponentFactory.createCkbComponent(getBundle(), "ConsoleData.Status.UpdateEdid", labelWidth), ComponentFactory.createFormGridBagConstraint(4, rowInCol3++, 0));
            updateEdid.setBorder(BorderFactory.createEmptyBorder());
            focusOrder.add(updateEdid.getComponent());
        }
    }

    /**
     * Drops the ID and name components once the panel leaves the hierarchy; the validators and
     * updateForm read these fields, so they must not run after removal.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        cptId = null;
        cptName = null;
    }

    /**
     * Name documents for V0505 configurations and later are built with 32 as the second limit,
     * older ones with 16; the first argument is 16 in both cases.
     */
    private Document createLengthLimitationDocument() {
        return new LengthLimitationDocument(16, Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0505) ? 32 : 16);
    }

    /**
     * Builds the reference checkbox caption, for example "(Desk 3)" for a reference console named
     * Desk 3, or the bundle's no-reference text in parentheses when none is set.
     */
    private String formatReferenceInfo(final ConsoleData consoleData) {
        return String.format("(%s)", consoleData == null ? NbBundle.getMessage(ConsoleFormPanel.class, "ConsoleFormPanel.noreferenceset") : consoleData.getName());
    }

    /**
     * Looks up the model's current reference console and writes its name into the reference
     * checkbox caption; it does nothing before the checkbox exists.
     */
    private void updateReferenceInfo() {
        if (cpcReference != null) {
            final ConsoleData referenceConsole = getModel().getConfigDataManager().getReferenceConsoleData();
            cpcReference.getComponent().setText(formatReferenceInfo(referenceConsole));
        }
    }

    /**
     * Extends the superclass update with three cases: the reference flag refreshes the caption,
     * and an Integer given for CPU or User is taken as a 1-based index and replaced with the
     * matching record.
     */
    @Override
    public void update(final String identifier, final Object obj) {
        // The superclass receives the raw value first; for CPU and User the nested call below then
        // sends the resolved object, which is not an Integer, so the recursion stops after one
        // level.
        super.update(identifier, obj);

        if (identifier.equals("ConsoleData.Status.Reference") && cpcReference != null) {
            updateReferenceInfo();
        } else if (identifier.equals("ConsoleData.CPU")) {
            if (obj instanceof Integer) {
                // Converts the 1-based number to the data manager's 0-based index; for example, an
                // incoming 3 loads getCpuData(2).
                final CpuData cpuData = getModel().getConfigDataManager().getCpuData(Integer.class.cast(obj).intValue() - 1);
                update("ConsoleData.CPU", cpuData);
            }
        } else if (identifier.equals("ConsoleData.User")) {
            if (obj instanceof Integer) {
                final UserData userData = getModel().getConfigDataManager().getUserData(Integer.class.cast(obj).intValue() - 1);
                update("ConsoleData.User", userData);
            }
        }
    }

    /**
     * Copies the current ConsoleData into the form; with no object it shows every row, disables it
     * and fills neutral values, otherwise visibility follows the virtual and group flags and
     * editability follows the model type.
     */
    @Override
    protected void updateForm() {
        final ConsoleData consoleData = getObject();

        // Virtual stays read-only in every case, matching how column 1 created it.
        setEnabled("ConsoleData.Status.Virtual", false);
        // Without a selected console every row is made visible and disabled and reset to zero,
        // false, empty text or FixColor.NONE, so nothing from the previously shown console
        // remains.
        if (null == consoleData) {
            setVisible("ConsoleData.Priority", true);
            setVisible("ConsoleData.Status.Group", false);
            setVisible("ConsoleData.Status.AllowLogin", true);
            setVisible("ConsoleData.Status.ForceLogin", true);
            setVisible("ConsoleData.Status.LOSFrame", true);
            setVisible("ConsoleData.Status.AllowScan", true);
            setVisible("ConsoleData.Status.ForceScan", true);
            setVisible("ConsoleData.ScanTime", true);
            setVisible("ConsoleData.Status.PortMode", true);
            setVisible("ConsoleData.Status.Redundant", true);
            setVisible("ConsoleData.Status.ForceMacro", true);
            setVisible("ConsoleData.Status.OsdDisabled", true);
            setVisible("ConsoleData.Status.UsbOff", true);
            setVisible("ConsoleData.Status.VideoOff", true);
            setVisible("ConsoleData.Status.Disconnect", true);
            setVisible("ConsoleData.Status.Reference", true);
            setVisible("ConsoleData.Status.UpdateEdid", true);
            setVisible("ConsoleData.Status.SemiRed", true);
            setVisible("ConsoleData.CpuColor", true);
            setVisible("ConsoleData.FixColor", true);
            setVisible("ConsoleData.CPU", true);
            setVisible("ConsoleData.User", true);
            setEnabled("ConsoleData.ID", false);
            setEnabled("ConsoleData.Name", false);
            setEnabled("ConsoleData.Priority", false);
            setEnabled("ConsoleData.Status.Group", false);
            setEnabled("ConsoleData.Status.AllowLogin", false);
            setEnabled("ConsoleData.Status.ForceLogin", false);
            setEnabled("ConsoleData.Status.LOSFrame", false);
            setEnabled("ConsoleData.Status.AllowScan", false);
            setEnabled("ConsoleData.Status.ForceScan", false);
            setEnabled("ConsoleData.ScanTime", false);
            setEnabled("ConsoleData.Status.PortMode", false);
            setEnabled("ConsoleData.Status.Redundant", false);
            setEnabled("ConsoleData.Status.ForceMacro", false);
            setEnabled("ConsoleData.Status.OsdDisabled", false);
            setEnabled("ConsoleData.Status.UsbOff", false);
            setEnabled("ConsoleData.Status.VideoOff", false);
            setEnabled("ConsoleData.Status.Disconnect", false);
            setEnabled("ConsoleData.Status.Reference", false);
            setEnabled("ConsoleData.Status.UpdateEdid", false);
            setEnabled("ConsoleData.Status.SemiRed", false);
            setEnabled("ConsoleData.CpuColor", false);
            setEnabled("ConsoleData.FixColor", false);
            setEnabled("ConsoleData.CPU", false);
            setEnabled("ConsoleData.User", false);
            update("ConsoleData.Priority", Integer.valueOf(0));
            update("ConsoleData.Status.Virtual", Boolean.valueOf(false));
            update("ConsoleData.Status.Group", Boolean.valueOf(false));
            update("ConsoleData.Status.AllowLogin", Boolean.valueOf(false));
            update("ConsoleData.Status.ForceLogin", Boolean.valueOf(false));
            update("ConsoleData.Status.LOSFrame", Boolean.valueOf(false));
            update("ConsoleData.Status.AllowScan", Boolean.valueOf(false));
            update("ConsoleData.Status.ForceScan", Boolean.valueOf(false));
            update("ConsoleData.ScanTime", Integer.valueOf(0));
            update("ConsoleData.Status.PortMode", Boolean.valueOf(false));
            update("ConsoleData.Status.Redundant", Boolean.valueOf(false));
            update("ConsoleData.Status.ForceMacro", Boolean.valueOf(false));
            update("ConsoleData.Status.OsdDisabled", Boolean.valueOf(false));
            update("ConsoleData.Status.UsbOff", Boolean.valueOf(false));
            update("ConsoleData.Status.VideoOff", Boolean.valueOf(false));
            update("ConsoleData.Status.Disconnect", Boolean.valueOf(false));
            update("ConsoleData.Status.Reference", Boolean.valueOf(false));
            update("ConsoleData.Status.UpdateEdid", Boolean.valueOf(false));
            update("ConsoleData.Status.SemiRed", Boolean.valueOf(false));
            update("ConsoleData.CpuColor", Integer.valueOf(0));
            update("ConsoleData.ID", "");
            update("ConsoleData.Name", "");
            update("ConsoleData.ConsoleVirtual", "");
            update("ConsoleData.CPU", "");
            update("ConsoleData.FixColor", TeraConstants.FixColor.NONE);
            update("ConsoleData.User", "");
            // Refreshes the reference caption as well, because it names the model's reference
            // console rather than anything from the missing object.
            updateReferenceInfo();
        } else {
            // A console that is both virtual and group shows only its identity and the group flag;
            // every other row is hidden for it and shown for all other consoles.
            setVisible("ConsoleData.Priority", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.Group", (getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.AllowLogin", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.ForceLogin", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.LOSFrame", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.AllowScan", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.ForceScan", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.ScanTime", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.PortMode", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.Redundant", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.ForceMacro", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.OsdDisabled", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.UsbOff", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.VideoOff", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.Disconnect", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.Reference", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.Status.UpdateEdid", !(getObject().isVirtual() && getObject().isStatusGroup()));
            // Semi-redundancy follows a different rule: it is hidden only for virtual consoles
            // that are not groups. For example, virtual=true, group=false gives false || false, so
            // the row is hidden.
            setVisible("ConsoleData.Status.SemiRed", !(getObject().isVirtual()) || (getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.CpuColor", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.FixColor", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.CPU", !(getObject().isVirtual() && getObject().isStatusGroup()));
            setVisible("ConsoleData.User", !(getObject().isVirtual() && getObject().isStatusGroup()));

            // With a live switch model, fields are editable only while online configuration mode
            // is on and the form is not force-disabled; any other model leaves them all editable.
            if (getModel() instanceof SwitchDataModel) {
                final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();

                setEnabled("ConsoleData.ID", isConfigModeEnabled);
                setEnabled("ConsoleData.Name", isConfigModeEnabled);
                setEnabled("ConsoleData.Priority", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.AllowLogin", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.ForceLogin", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.LOSFrame", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.AllowScan", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.ForceScan", isConfigModeEnabled);
                setEnabled("ConsoleData.ScanTime", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.PortMode", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.Redundant", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.ForceMacro", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.OsdDisabled", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.UsbOff", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.VideoOff", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.Disconnect", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.Reference", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.UpdateEdid", isConfigModeEnabled);
                setEnabled("ConsoleData.Status.SemiRed", isConfigModeEnabled);
                setEnabled("ConsoleData.CpuColor", isConfigModeEnabled);
                setEnabled("ConsoleData.FixColor", isConfigModeEnabled);
                // The user field is disabled in both branches; the logged-in user is shown here
                // but never edited.
                setEnabled("ConsoleData.User", false);
            } else {
                setEnabled("ConsoleData.ID", true);
                setEnabled("ConsoleData.Name", true);
                setEnabled("ConsoleData.Priority", true);
                setEnabled("ConsoleData.Status.AllowLogin", true);
                setEnabled("ConsoleData.Status.ForceLogin", true);
                setEnabled("ConsoleData.Status.LOSFrame", true);
                setEnabled("ConsoleData.Status.AllowScan", true);
                setEnabled("ConsoleData.Status.ForceScan", true);
                setEnabled("ConsoleData.ScanTime", true);
                setEnabled("ConsoleData.Status.PortMode", true);
                setEnabled("ConsoleData.Status.Redundant", true);
                setEnabled("ConsoleData.Status.ForceMacro", true);
                setEnabled("ConsoleData.Status.OsdDisabled", true);
                setEnabled("ConsoleData.Status.UsbOff", true);
                setEnabled("ConsoleData.Status.VideoOff", true);
                setEnabled("ConsoleData.Status.Disconnect", true);
                setEnabled("ConsoleData.Status.Reference", true);
                setEnabled("ConsoleData.Status.UpdateEdid", true);
                setEnabled("ConsoleData.Status.SemiRed", true);
                setEnabled("ConsoleData.CpuColor", true);
                setEnabled("ConsoleData.FixColor", true);
                setEnabled("ConsoleData.User", false);
            }

            // A console that is new and not yet active gets focus on its name field, so the user
            // can type a name straight away.
            if (getObject().isStatusNewData() && !getObject().isStatusActive()) {
                cptName.getComponent().requestFocus();
            }

            // The CPU link is always read-only here, whatever the model or mode.
            setEnabled("ConsoleData.CPU", false);

            update("ConsoleData.Priority", Integer.valueOf(consoleData.getPriority()));
            update("ConsoleData.Status.Virtual", Boolean.valueOf(consoleData.isStatusVirtual()));
            update("ConsoleData.Status.Group", Boolean.valueOf(consoleData.isStatusGroup()));
            update("ConsoleData.Status.AllowLogin", Boolean.valueOf(consoleData.isStatusAllowLogin()));
            update("ConsoleData.Status.ForceLogin", Boolean.valueOf(consoleData.isStatusForceLogin()));
            update("ConsoleData.Status.LOSFrame", Boolean.valueOf(consoleData.isStatusLosFrame()));
            update("ConsoleData.Status.AllowScan", Boolean.valueOf(consoleData.isStatusAllowScan()));
            update("ConsoleData.Status.ForceScan", Boolean.valueOf(consoleData.isStatusForceScan()));
            update("ConsoleData.ScanTime", Integer.valueOf(consoleData.getScanTime()));
            update("ConsoleData.Status.PortMode", Boolean.valueOf(consoleData.isStatusPortMode()));
            update("ConsoleData.Status.Redundant", Boolean.valueOf(consoleData.isStatusRedundancy()));
            update("ConsoleData.Status.ForceMacro", Boolean.valueOf(consoleData.isStatusForceMacro()));
            update("ConsoleData.Status.OsdDisabled", Boolean.valueOf(consoleData.isStatusOsdDisabled()));
            update("ConsoleData.Status.UsbOff", Boolean.valueOf(consoleData.isStatusUsbOff()));
            update("ConsoleData.Status.VideoOff", Boolean.valueOf(consoleData.isStatusVideoOff()));
            update("ConsoleData.Status.Disconnect", Boolean.valueOf(consoleData.isStatusDisconnect()));
            update("ConsoleData.Status.Reference", Boolean.valueOf(consoleData.isStatusReference()));
            update("ConsoleData.Status.UpdateEdid", Boolean.valueOf(consoleData.isStatusUpdateEdid()));
            update("ConsoleData.Status.SemiRed", Boolean.valueOf(consoleData.isStatusSemiRedundant()));
            update("ConsoleData.ID", Integer.valueOf(consoleData.getId()));
            update("ConsoleData.Name", consoleData.getName());
            update("ConsoleData.ConsoleVirtual", consoleData.getConsoleDataVirtual());
            
            // Shows the CPU if one is set and otherwise the RD CPU; OpenConnectedDeviceAction uses
            // the same fallback, so the menu opens what the field displays.
            final CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            update("ConsoleData.CPU", cpuData);
            update("ConsoleData.CpuColor", Integer.valueOf(consoleData.getCpuColor()));
            update("ConsoleData.FixColor", consoleData.getFixColor());
            update("ConsoleData.User", consoleData.getUserData());
            updateReferenceInfo();
        }
        // Clears validator messages left over from the previously shown object after all fields
        // have been refilled.
        resetValidatorMessages();
    }

    /**
     * Listens for field changes and writes each one into the referenced ConsoleData, keyed by the
     * property name; one instance serves the whole form.
     */
    private static final class Updater implements PropertyChangeListener {

        private final ObjectReference<ConsoleData> objectReference;
        /**
         * Turned on only by the system property read in the constructor; when true, renaming a
         * console also renames its extenders.
         */
        private boolean nameAdoptionEnabled = false;
        private final LookupModifiable lm;

        Updater(final LookupModifiable lm, final ObjectReference<ConsoleData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            // Any value other than a case-insensitive "true" leaves adoption off, and so does an
            // unset property.
            final String nameAdoptionEnabledProperty = System.getProperty("default.name.adoption");
            if (nameAdoptionEnabledProperty != null) {
                nameAdoptionEnabled = Boolean.parseBoolean(nameAdoptionEnabledProperty);
            }
        }

        /**
         * Skips the modification-marker event, and runs every other change on the
         * TeraRequestProcessor thread, posting it there when called from elsewhere so model writes
         * happen in one place.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // This event only flags a component as modified and carries no field value to copy.
            if (evt.getPropertyName().equals("InputComponent.modified")) { //NOI18N
                return;
            }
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

        /**
         * Applies one change to the current object, if there is one; changes arriving while no
         * object is referenced are dropped.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                // The object's threshold is switched to the UI-local value for the duration of the
                // write and restored afterwards, so this edit is marked as a local UI change
                // without altering the object's usual threshold.
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("ConsoleData.Priority".equals(evt.getPropertyName())) {
                    // Numeric fields go through getInteger and are skipped when it yields null, so
                    // an unparsable value leaves the stored number unchanged.
                    final Integer priority = getInteger(evt.getNewValue());
                    if (null != priority) {
                        objectReference.getObject().setPriority(priority.intValue());
                    }
                } else if ("ConsoleData.Status.Virtual".equals(evt.getPropertyName())) {
                    // Boolean flags are set true only when the new value is exactly Boolean.TRUE;
                    // a null or any other value clears the flag.
                    objectReference.getObject().setStatusVirtual(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.AllowLogin".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusAllowLogin(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.ForceLogin".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusForceLogin(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.LOSFrame".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusLosFrame(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.AllowScan".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusAllowScan(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.ForceScan".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusForceScan(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.ID".equals(evt.getPropertyName())) {
                    final Integer id = getInteger(evt.getNewValue());
                    if (null != id) {
                        objectReference.getObject().setId(id.intValue());
                    }
                } else if ("ConsoleData.Name".equals(evt.getPropertyName())) {
                    // String.valueOf turns a null value into the text "null" rather than skipping
                    // the write.
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()));
                    if (nameAdoptionEnabled) {
                        // A single extender takes the console name unchanged, under the same
                        // threshold save-and-restore used for the console.
                        if (objectReference.getObject().getExtenderDatas().size() == 1) {
                            final ExtenderData extenderData = objectReference.getObject().getExtenderData(0);
                            if (extenderData != null) {
                                final Threshold oldThreshold2 = extenderData.getThreshold();
                                extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                                extenderData.setName(objectReference.getObject().getName());
                                extenderData.setThreshold(oldThreshold2);
                            }
                        } else if (objectReference.getObject().getExtenderDatas().size() > 1) {
                            // With several extenders, each gets the console name cut to 14
                            // characters plus an underscore and a 1-based counter in iteration
                            // order; for example, "ConsoleWorkstation01" yields
                            // "ConsoleWorksta_1", "ConsoleWorksta_2", and so on.
                            int i = 1;
                            for (final ExtenderData extenderData : objectReference.getObject().getExtenderDatas()) {
                                final Threshold oldThreshold2 = extenderData.getThreshold();
                                extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                                String name = objectReference.getObject().getName();
                                // Names of 14 characters or fewer are kept whole, so "Desk"
                                // becomes "Desk_1", "Desk_2".
                                final int endIndex = name.length() <= 14 ? name.length() : 14;
                                name = String.format("%s_%d", name.substring(0, endIndex), i); //NOI18N
                                extenderData.setName(name);
                                extenderData.setThreshold(oldThreshold2);
                                i++;
                            }
                        }
                    }
                } else if ("ConsoleData.ScanTime".equals(evt.getPropertyName())) {
                    final Integer scanTime = getInteger(evt.getNewValue());
                    if (null != scanTime) {
                        objectReference.getObject().setScanTime(scanTime.intValue());
                    }
                } else if ("ConsoleData.Status.PortMode".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusPortMode(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.Redundant".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusRedundancy(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.ForceMacro".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusForceMacro(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.OsdDisabled".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusOsdDisabled(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.UsbOff".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusUsbOff(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.VideoOff".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusVideoOff(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.Disconnect".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusDisconnect(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.Reference".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusReference(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.UpdateEdid".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusUpdateEdid(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Status.SemiRed".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusSemiRedundant(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.CpuColor".equals(evt.getPropertyName())) {
                    final Integer cpuColor = getInteger(evt.getNewValue());
                    if (null != cpuColor) {
                        objectReference.getObject().setCpuColor(cpuColor.intValue());
                    }
                } else if ("ConsoleData.FixColor".equals(evt.getPropertyName())) {
                    // The cast throws ClassCastException if the combo ever delivers something
                    // other than a FixColor; null passes through to setFixColor.
                    objectReference.getObject().setFixColor(TeraConstants.FixColor.class.cast(evt.getNewValue()));
                }

                // Restores the threshold saved before the write, whichever branch ran, including
                // when no branch matched.
                objectReference.getObject().setThreshold(oldThreshold);
            }

        }

    }

    /**
     * Context-menu action on the CPU field that opens the definition panel of the console's CPU,
     * or of its RD CPU when no CPU is set.
     */
    private final static class OpenConnectedDeviceAction extends AbstractAction {

        final private ObjectReference<ConsoleData> objectReference;

        OpenConnectedDeviceAction(final ObjectReference<ConsoleData> objectReference) {
            super(NbBundle.getMessage(OpenConnectedDeviceAction.class, "OpenConnectedDeviceAction.open"));
            this.objectReference = objectReference;
        }

        /**
         * Reads the console at click time, so it always acts on the object currently shown, not on
         * the one present when the form was built.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (objectReference != null && objectReference.getObject() != null) {
                final CpuData cpuData = objectReference.getObject().getCpuData() != null ? objectReference.getObject().getCpuData() : objectReference.getObject().getRdCpuData();
                ObjectToPanelProvider.showPanel("DEFINITION_CPU", cpuData);
            }
        }

        /**
         * Enabled only when a console is referenced and it has a CPU or an RD CPU, so the menu
         * entry is greyed out for unconnected consoles.
         */
        @Override
        public boolean isEnabled() {
            if (objectReference != null && objectReference.getObject() != null) {
                final CpuData cpuData = objectReference.getObject().getCpuData() != null ? objectReference.getObject().getCpuData() : objectReference.getObject().getRdCpuData();
                return cpuData != null;
            }
            return false;
        }

    }

    /**
     * Context-menu action on the virtual-console field that opens the panel of the console linked
     * as its virtual counterpart.
     */
    private final static class OpenAssignedDeviceAction extends AbstractAction {

        final private ObjectReference<ConsoleData> objectReference;

        OpenAssignedDeviceAction(final ObjectReference<ConsoleData> objectReference) {
            super(NbBundle.getMessage(OpenAssignedDeviceAction.class, "OpenAssignedDeviceAction.open"));
            this.objectReference = objectReference;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (objectReference != null && objectReference.getObject() != null) {
                // Passes the linked virtual console to the console definition panel; isEnabled
                // keeps this from running when that link is null.
                ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", objectReference.getObject().getConsoleDataVirtual());
            }
        }

        /**
         * Enabled only when the current console has a linked virtual console.
         */
        @Override
        public boolean isEnabled() {
            if (objectReference != null && objectReference.getObject() != null) {
                return objectReference.getObject().getConsoleDataVirtual() != null;
            }
            return false;
        }
    }

    /**
     * Renders each FixColor entry with its name, a readable text colour, and its own colour as
     * background, filled across the whole combo box width.
     */
    private static final class ComboBoxRenderer extends DefaultListCellRenderer {

        /**
         * The combo box whose current size bounds the background fill in paintComponent.
         */
        private final JComponent component;

        ComboBoxRenderer(final JComponent component) {
            this.component = component;
        }

        /**
         * Background of the cell being rendered, or null for entries without an RGB code;
         * DefaultListCellRenderer returns itself, so this field and paintComponent belong to the
         * same label.
         */
        private Color bgColor;

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // The superclass applies selection colours first; the text and foreground set below
            // then override its text and foreground.
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            final TeraConstants.FixColor fixColor = TeraConstants.FixColor.class.cast(value);
            label.setText(fixColor.getName());
            // dark text on the light entries, white text on the dark ones
            switch (fixColor.ordinal()) {
                case 0:
                case 2:
                case 3:
                case 6:
                case 7:
                    setForeground(Color.DARK_GRAY);
                    break;
                case 4:
                case 5:
                default:
                    setForeground(Color.WHITE);
                    break;
            }
            // Only entries with an RGB code above 0 get a fill colour; the rest keep the normal
            // list background.
            bgColor = fixColor.getRGBCode() > 0 ? fixColor.getColor() : null;
            label.setBackground(bgColor);
            return label;
        }

        /**
         * Fills the entry's colour before the label paints its text, so the text is drawn on top
         * of the colour.
         */
        @Override
        protected void paintComponent(final Graphics g) {
            if (bgColor != null) {
                g.setColor(bgColor);
                // Uses the combo's size instead of the cell's, so the colour reaches the full
                // width even when the cell bounds are smaller.
                g.fillRect(0, 0, component.getSize().width, component.getSize().height);
            }
            super.paintComponent(g);
        }
    }

    /**
     * Checks that the ID text is a positive integer not used by any other active console, and
     * picks the matching error message.
     */
    private final class IdValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        /**
         * Conditions are checked in order, so isValidId only sees text that is non-empty after
         * trimming and that getInteger can convert.
         */
        @Override
        public boolean isValid(final boolean enableInternalMessaging) {
            final String id = cptId.getComponent().getText();
            return null != id && !id.trim().isEmpty() && null != getInteger(id.trim()) && isValidId(id.trim());
        }

        /**
         * Compares against the active consoles with the one being edited taken out, so a console
         * keeps its own ID without being reported as a clash.
         */
        private boolean isValidId(final String idString) {
            final int id = getInteger(idString);
            final Collection<ConsoleData> activeConsoles = getModel().getConfigDataManager().getActiveConsoles();
            // Removes the edited console from the collection returned by the data manager before
            // the duplicate scan.
            activeConsoles.remove(ConsoleFormPanel.this.getObject());

            // Zero and negative IDs are rejected before the scan; for example, "0" fails here and
            // getErrorMessage then returns the zero message.
            if (id <= 0) {
                return false;
            }

            for (final ConsoleData consoleData : activeConsoles) {
                if (consoleData.getId() == id) {
                    // id is in use
                    return false;
                }
            }

            return true;
        }

        /**
         * Chooses the message by re-checking the text: empty first, then zero or negative, and any
         * other failing value is reported as an ID already in use.
         */
        @Override
        public String getErrorMessage() {
            final String id = cptId.getComponent().getText();

            if (null == id || id.trim().isEmpty()) {
                return NbBundle.getMessage(ConsoleFormPanel.class, "ConsoleFormPanel.validator.id.empty");
            } else if (getInteger(id) <= 0) {
                return NbBundle.getMessage(ConsoleFormPanel.class, "ConsoleFormPanel.validator.id.zero");
            } else {
                return NbBundle.getMessage(ConsoleFormPanel.class, "ConsoleFormPanel.validator.id.inuse");
            }
        }
    }

    /**
     * Checks that the name is not blank and asks the user whether to accept a name that another
     * active console already uses.
     */
    private final class NameValidator implements FormPanel.Validator {

        /**
         * Cleared after the user declines a duplicate name, so the form does not show an error on
         * top of the dialog just answered; reset at the start of each duplicate check.
         */
        private boolean errorMessageEnabled = true;

        @Override
        public boolean isErrorMessageEnabled() {
            return errorMessageEnabled;
        }

        /**
         * A blank or whitespace-only name fails without a dialog and with the error message still
         * enabled.
         */
        @Override
        public boolean isValid(final boolean enableInternalMessaging) {
            final String name = cptName.getComponent().getText();
            return null != name && !name.trim().isEmpty() && isValidName(name, enableInternalMessaging);
        }

        /**
         * Exact, case-sensitive comparison against the other active consoles' names, with the
         * edited console removed from the list first.
         */
        private boolean isValidName(final String nameString, boolean enableInternalMessaging) {
            final Collection<ConsoleData> activeConsoles = getModel().getConfigDataManager().getActiveConsoles();
            activeConsoles.remove(ConsoleFormPanel.this.getObject());

            errorMessageEnabled = true;
            for (final ConsoleData consoleData : activeConsoles) {
                if (consoleData.getName().equals(nameString)) {
                    // With messaging on, a duplicate opens a yes/no warning dialog over the main
                    // frame; Yes accepts the name, No rejects it and hides the error message.
                    if (enableInternalMessaging) {
                        final AtomicInteger state = new AtomicInteger(-1);
                        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(ConsoleFormPanel.class, "ConsoleFormPanel.validator.name.exists.message"),
                                NbBundle.getMessage(ConsoleFormPanel.class, "ConsoleFormPanel.validator.name.exists.title"),
                                OptionPane.YES_NO_OPTION, OptionPane.WARNING_MESSAGE));
                        if (state.get() == OptionPane.YES_OPTION) {
                            return true;
                        }
                        // Rejection here relies on the dialog already having told the user, so
                        // isErrorMessageEnabled returns false until the next check.
                        errorMessageEnabled = false;
                        return false;
                    } else {
                        // name is in use
                        return true;
                    }
                }
            }
            // No other active console has this name, so it passes; a duplicate found with
            // messaging off has already returned true without asking.
            return true;
        }

        /**
         * Always returns the empty-name text, since a blank name is the only failure that keeps
         * the error message enabled.
         */
        @Override
        public String getErrorMessage() {
            return NbBundle.getMessage(ConsoleFormPanel.class, "ConsoleFormPanel.validator.name.empty");
        }
    }
}
