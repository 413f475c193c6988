/*
 * Builds the Swing editor for CPU definitions. It has a form, a tabbed view with extender,
 * console-access and user-access panels plus a monitor-arrangement panel from config version
 * V0308, and two button panels: one for wizards and one for new, delete, apply and cancel. New
 * takes a free CpuData, asks on the request processor which kind to create (real, virtual, remote
 * or switch, optionally from a template) and hands it to setObjects; a switch CPU also gets eight
 * sub-modules. Apply activates new objects, commits the model and, on a TeraSwitchDataModel, sends
 * the collected consoles, users, extenders and CPUs before offering extender restarts. Delete
 * widens the selection to switch sub-items and sessions and removes them through CpuUtils. The
 * updateAllowed flag and the force-disabled state keep updateComponent and the controls quiet
 * while apply or delete run in the background.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.common.panel.OptionExtensionPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.cpu.CpuUtils;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.panels.assignment.ExtenderReplacementWizardAction;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionHelper;
import de.welberen.draco.tera.configurationtool.panels.assignment.ConAccessPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.UserAccessPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement.MonitorArrangementPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard.IpCpuConfigWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * The panel fields are filled by createTabbedView and getFormObjectView and set back to null in
 * removeNotify.
 */
final class CpuAssignment extends AbstractDefinitionAssignment<CpuData> {

    private static final System.Logger LOG = System.getLogger(CpuAssignment.class.getName());


    /**
     * Kinds offered in the new-CPU dialog; selectionType keeps the last one chosen so the next
     * dialog preselects it.
     */
    private enum Type {

        REAL, VIRTUAL, REMOTE, SWITCH
    }

    /**
     * Set in createTabbedView; updateComponent removes its tab and inserts it again depending on
     * the selected CPU.
     */
    private CpuExtenderAssignmentPanel extenderPanel;
    private UserAccessPanel userAccessPanel;
    private ConAccessPanel conAccessPanel;
    /**
     * Stays null when the configuration version is below V0308, because its tab is then never
     * created; insertTab and removeTab ignore null views.
     */
    private MonitorArrangementPanel montiorArrangementPanel;
    private TabbedObjectView<CpuData> tabbedObjectView;
    private CpuFormPanel formPanel;
    /**
     * Template chooser embedded in the new-CPU dialog. It is created on first use, refilled with
     * the active CPUs on later uses and set back to null when there are none.
     */
    private OptionExtensionPanel<CpuData> customPanel = null;
    /**
     * Last type picked in the new-CPU dialog, used as the default option next time; it is read and
     * written on the request-processor thread.
     */
    private Type selectionType = Type.REAL;
    /**
     * Held in a field so the lookup result, and with it the listener added in the constructor, is
     * not garbage-collected while this panel lives.
     */
    private Lookup.Result<JPanelCpu> cpuPanelResult;
    /**
     * Cleared while a delete runs so that updateComponent returns early, and set again in the
     * delete's finally block.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    /**
     * Created in createButtonPanels; the constructor's lookup listener adds it to the lookup or
     * removes it as JPanelCpu instances appear and disappear.
     */
    private CpuDeleteActionListener deleteActionListener;

    CpuAssignment(final LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference, final JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);

        // Watches JPanelCpu instances in the shared lookup so the delete listener is published
        // only while such a panel is present.
        cpuPanelResult = getLookupModifiable().getLookup().lookupResult(JPanelCpu.class);
        cpuPanelResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent event) {
                Lookup.Result lookupResult = (Lookup.Result) event.getSource();
                Collection items = lookupResult.allInstances();
                // With no JPanelCpu left, the delete listener is withdrawn from the lookup;
                // otherwise it is put in through replaceLookupItem.
                if (items.isEmpty()) {
                    getLookupModifiable().removeLookupItem(deleteActionListener);
                } else {
                    getLookupModifiable().replaceLookupItem(deleteActionListener);

                }

            }

        });

        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    @Override
    public void removeNotify() {
        // createTabbedView marked the extender panel non-removable, so it is made removable again
        // before its own removeNotify runs.
        if (extenderPanel != null) {
            extenderPanel.setRemovable(true);
            extenderPanel.removeNotify();
            extenderPanel = null;
        }
        // Only references are dropped here; getFormObjectView recreates formPanel on demand, while
        // the tab panels come back only through createTabbedView.
        userAccessPanel = null;
        conAccessPanel = null;
        montiorArrangementPanel = null;
        // Clears the tab pane first so all tab components are detached before the view itself is
        // notified and released.
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        customPanel = null;
        formPanel = null;
        super.removeNotify();
    }

    @Override
    protected CpuFormPanel getFormObjectView() {
        // Creates the form once and returns the same instance until removeNotify clears it.
        if (null == formPanel) {
            formPanel = new CpuFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<CpuData> createTabbedView() {
        // Must be assigned before the insertTab calls below, because insertTab searches and
        // inserts into this view's tab component.
        tabbedObjectView = new TabbedObjectView<CpuData>(getObjectReference());

        // Each panel is stored in its field inside the call so updateComponent and removeNotify
        // can reach it later. Indices 0 to 3 give the tab order: extender, console access, user
        // access, monitor arrangement.
        insertTab(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.tab.extenderassignment.text"), 0, extenderPanel = new CpuExtenderAssignmentPanel(getConfigDataModel(), getObjectReference()));
        // Paired with setRemovable(true) in removeNotify.
        extenderPanel.setRemovable(false);

        insertTab(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.tab.conaccess.text"), 1, conAccessPanel = new ConAccessPanel(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
        insertTab(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.tab.useraccess.text"), 2, userAccessPanel = new UserAccessPanel(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
        // The monitor-arrangement tab exists only for configurations of version V0308 or later.
        if (Version.greaterOrEquals(getConfigDataModel().getConfigMetaData().getVersion(), Version.V0308)) {
            insertTab(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.tab.monitorarrangement.text"), 3, montiorArrangementPanel = new MonitorArrangementPanel(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
        }
        return tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        // Returns two panels in order: the wizard actions first, then the definition buttons.
        final List<ButtonPanel> buttonPanels = new ArrayList<ButtonPanel>();

        // Wizard panel holding, in order, the assign-to, copy-from, IP CPU session config and
        // extender replacement actions, each bound to this assignment and the current selection.
        final DefaultButtonPanel cadButtonPanel = new DefaultButtonPanel<CpuData>(getLookupModifiable(), getObjectReference(), 2);
        cadButtonPanel.addAction(new CpuAssignToWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.addAction(new CpuCopyFromWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.addAction(new IpCpuConfigWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.addAction(new ExtenderReplacementWizardAction<CpuData>(this, getLookupModifiable(), getObjectReference()));

        buttonPanels.add(cadButtonPanel);

        final DefinitionButtonPanel<CpuData> buttonPanel = new DefinitionButtonPanel<CpuData>(getLookupModifiable(), getObjectReference(), getFormObjectView());
        buttonPanel.setNewButtonText(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.text"));
        buttonPanel.setDeleteButtonText(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.delete.text"));
        buttonPanel.addNewButtonActionListener(new NewActionListener());
        // The delete listener is also kept in the field so the constructor's lookup listener can
        // publish or withdraw it.
        buttonPanel.addDeleteButtonActionListener(deleteActionListener = new CpuDeleteActionListener(getLookupModifiable(),
                NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.delete.message"),
                NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.delete.message.title")));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // Cancel treats a CpuData as active by its status flag. Afterwards it refreshes the
        // component on the event dispatch thread, whether finish is called there or from another
        // thread.
        buttonPanel.addCancelButtonActionListener(new AbstractDefinitionAssignment.CancelActionListener<CpuData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {

            @Override
            protected boolean isActive(final CpuData dataObject) {
                return dataObject.isStatusActive();
            }

            @Override
            protected void finish() {
                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateComponent();
                        }
                    });
                }
            }

        });
        // If a definition panel is in the lookup, it receives this button panel as a lookup item.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // Validator for pending apply and cancel decisions, set up with the component history
        // feature from the lookup and a localized title and message.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.applycancelvalidator.message"));

        buttonPanels.add(buttonPanel);

        return buttonPanels;
    }

    @Override
    public void updateComponent() {
        // Skips refreshing while a delete runs (updateAllowed is false) and while the panel is not
        // on screen.
        if (!updateAllowed.get() || !isShowing()) {
            return;
        }

        super.updateComponent();
        // With nothing selected, every tab panel is disabled.
        if (getObject() == null) {
            ComponentUtility.enableComponentsRecursive(extenderPanel, false);
            ComponentUtility.enableComponentsRecursive(conAccessPanel, false);
            ComponentUtility.enableComponentsRecursive(userAccessPanel, false);
            ComponentUtility.enableComponentsRecursive(montiorArrangementPanel, false);
        } else {
            // Virtual, session and switch sub-item CPUs have no extender tab; any other CPU gets
            // it back at index 0. insertTab and removeTab do nothing when the tab is already in
            // the wanted state, so repeated refreshes never duplicate it.
            if (getObject().isVirtual() || getObject().isSession() || getObject().isStatusSwitchSubItem()) {
                removeTab(extenderPanel);
            } else {
                insertTab(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.tab.extenderassignment.text"), 0, extenderPanel);
            }
            // Lays out the tab pane again after a tab may have been added or removed.
            validate();

            if (getConfigDataModel() instanceof SwitchDataModel) {
                // On a switch model, editing needs online config mode and no forced disable, which
                // is set while apply or delete run. The extender panel also stays off for virtual
                // CPUs and switch sub-items. Example: with online mode on and nothing forced, a
                // real CPU gets all four panels enabled, while a virtual CPU gets everything but
                // the extender panel.
                final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(extenderPanel, isConfigModeEnabled && !getObject().isVirtual() && !getObject().isStatusSwitchSubItem());
                ComponentUtility.enableComponentsRecursive(conAccessPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(userAccessPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(montiorArrangementPanel, isConfigModeEnabled);
            } else {
                // Without a switch model, the access and arrangement panels are always editable
                // and only the extender rule applies.
                ComponentUtility.enableComponentsRecursive(extenderPanel, !getObject().isVirtual() && !getObject().isStatusSwitchSubItem());
                ComponentUtility.enableComponentsRecursive(conAccessPanel, true);
                ComponentUtility.enableComponentsRecursive(userAccessPanel, true);
                ComponentUtility.enableComponentsRecursive(montiorArrangementPanel, true);
            }
        }
    }

    /**
     * Inserts the view's component at the given index only when indexOfComponent reports it absent
     * (a negative result); a null view is ignored.
     */
    private void insertTab(final String title, final int index, final ObjectView<CpuData> objectView) {
        if (objectView != null) {
            final int oldIndex = tabbedObjectView.getComponent().indexOfComponent(objectView.getComponent());
            if (oldIndex < 0) {
                tabbedObjectView.insertObjectView(title, index, objectView);
            }
        }
    }

    /**
     * Removes the view's tab if it is present; a missing tab or a null view changes nothing.
     */
    private void removeTab(final ObjectView<CpuData> objectView) {
        if (objectView != null) {
            final int index = tabbedObjectView.getComponent().indexOfComponent(objectView.getComponent());
            if (index >= 0) {
                tabbedObjectView.getComponent().removeTabAt(index);
            }
        }
    }

    /**
     * Creates a new CPU from a free CpuData slot. The type dialog and the field updates run on the
     * request processor, and the result becomes the current selection.
     */
    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // A null result means no free CPU slot, so the user gets an error dialog and nothing
            // else happens.
            final CpuData cpuData = getConfigDataModel().getConfigDataManager().getFreeCpu();

            if (null == cpuData) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.impossible.text"),
                        NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.impossible.title"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Formats the template entries in the chooser by id and name.
            final ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
            // Templates come from the active CPUs without switch CPUs. An existing panel is
            // refilled rather than rebuilt, and an empty collection drops the panel, so null is
            // passed to the dialog.
            Collection<CpuData> cpus = getConfigDataModel().getConfigData().getConfigDataManager().getActiveCpusNoSwitch();
            if (cpus.size() > 0) {
                if (customPanel == null) {
                    customPanel = new OptionExtensionPanel<CpuData>(cpus, objectTransformer);
                } else {
                    customPanel.setCollection(cpus);
                }
            } else if (cpus.isEmpty()) {
                customPanel = null;
            }

            // The dialog and the edits run on the request-processor thread, not on the event
            // dispatch thread.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    // The CPU's edits below are made under the UI local-changes threshold, and the
                    // threshold it had before is put back once it is fully set up.
                    final Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

                    final String messageVirtual = NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.typeVirtual.text");
                    final String messageReal = NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.typeReal.text");
                    final String messageRemote = NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.typeRemote.text");
                    final String messageSwitch = NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.typeSwitch.text");

                    final String defaultOption;
                    // Preselects the option that matches the last chosen type; REAL is also the
                    // fallback.
                    switch (selectionType) {
                        case VIRTUAL:
                            defaultOption = messageVirtual;
                            break;
                        case REMOTE:
                            defaultOption = messageRemote;
                            break;
                        case SWITCH:
                            defaultOption = messageSwitch;
                            break;
                        case REAL:
                        default:
                            defaultOption = messageReal;
                            break;
                    }

                    // The four labels are shown to the user and also compared with the returned
                    // string below, so they must differ from each other.
                    final String option = DefinitionOptionHelper.getOption(
                            NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.message.title"),
                            NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.new.message"),
                            new String[]{messageReal, messageVirtual, messageRemote, messageSwitch},
                            defaultOption,
                            customPanel);
                    // A null option ends the action without assigning an id, name or type and
                    // without touching the selection.
                    if (null == option) {
                        return;
                    }

                    // Each type sets its status flag, takes an id from the real or the virtual
                    // auto-id pool and builds a name padded to five digits. Example: a real CPU
                    // with id 12 becomes CPU_00012, and a virtual one with id 12 becomes
                    // VCPU_00012. Remote and switch CPUs also draw from the real pool.
                    if (messageReal.equals(option)) {
                        selectionType = Type.REAL;
                        cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDRealCpu());
                        cpuData.setName(String.format("CPU_%05d", cpuData.getId()));
                    } else if (messageVirtual.equals(option)) {
                        selectionType = Type.VIRTUAL;
                        cpuData.setStatusVirtual(true);
                        cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCpu());
                        cpuData.setName(String.format("VCPU_%05d", cpuData.getId()));
                    } else if (messageRemote.equals(option)) {
                        selectionType = Type.REMOTE;
                        cpuData.setStatusRemote(true);
                        cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDRealCpu());
                        cpuData.setName(String.format("IPC_%05d", cpuData.getId()));
                    } else if (messageSwitch.equals(option)) {
                        selectionType = Type.SWITCH;
                        cpuData.setStatusSwitch(true);
                        cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDRealCpu());
                        cpuData.setName(String.format("SCPU_%05d", cpuData.getId()));
                    }
                    // In template mode, the template's name replaces the generated one and a fresh
                    // id is drawn again: from the virtual pool if the template is virtual,
                    // otherwise from the real pool.
                    if (null != customPanel && customPanel.isTemplateMode()) {
                        final CpuData templateCpuData = (CpuData) customPanel.getSelectedItem();
                        cpuData.setName(templateCpuData.getName());
                        if (templateCpuData.isStatusVirtual()) {
                            cpuData.setStatusVirtual(true);
                            cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCpu());
                        } else {
                            cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDRealCpu());
                        }
                    }
                    // The pre-new flag is set only around the creation of switch sub-modules and
                    // cleared before the CPU is marked as new data.
                    cpuData.setStatusPreNew(true);

                    if (messageSwitch.equals(option)) {
                        createSwitchSubmodules(cpuData);
                    }

                    cpuData.setStatusPreNew(false);
                    cpuData.setStatusNewData(true);
                    cpuData.setThreshold(oldThreshold);
                    // Hands the new CPU to the editor as its only selected object; Apply later
                    // turns its new-data status into active.
                    setObjects(Arrays.asList(cpuData));
                }
            });
        }
    }

    /**
     * Creates the sub-modules of a new switch CPU, one per switch port from 1 to 8. Each takes its
     * own free slot and a real-pool id, is named like its parent type and is linked to the parent
     * through setSwitchCpuData.
     */
    private void createSwitchSubmodules(final CpuData cpuData) {
        // creating 8 sub-modules of scpu
        for (int i = 1; i <= 8; i++) {
            CpuData subModule = getConfigDataModel().getConfigDataManager().getFreeCpu();

            Threshold oldThreshold = subModule.getThreshold();
            subModule.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

            subModule.setStatusSwitch(true);
            subModule.setId(getConfigDataModel().getConfigDataManager().getAutoIDRealCpu());
            subModule.setName(String.format("SCPU_%05d", subModule.getId()));
            // Sub-modules are told apart by port number; Apply finds them again through
            // getSwitchCpuData.
            subModule.setSPort(i);
            subModule.setSwitchCpuData(cpuData);

            // They stay new data until Apply activates them together with their parent.
            subModule.setStatusNewData(true);
            subModule.setThreshold(oldThreshold);
        }
    }

    /**
     * Applies pending edits in the background. It activates a new CPU and its switch sub-modules,
     * commits the model and, on a TeraSwitchDataModel, sends the collected objects to the device
     * before offering extender restarts.
     */
    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {

            // Controls are force-disabled before the runnable starts; postEnable clears the flag
            // once it has finished.
            setForceDisabled(true);
            new LockingRunnable<CpuAssignment>(CpuAssignment.this, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {

                @Override
                protected void runImpl() {

                    // An indeterminate status item is shown for the whole apply and removed in the
                    // finally block, also after a BusyException.
                    final StatusBar.ComponentProvider statusApplying = StatusBar.createIndeterminate(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.apply"));
                    getLookupModifiable().addLookupItem(statusApplying);

                    try {
                        // A newly created CPU becomes active and loses its new-data flag under the
                        // UI threshold, and its earlier threshold is restored afterwards.
                        if (getObject().isStatusNewData()) {
                            Threshold oldThreshold = getObject().getThreshold();
                            getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                            getObject().setStatusActive(true);
                            getObject().setStatusNewData(false);
                            getObject().setThreshold(oldThreshold);

                            // For a switch CPU, every CPU whose switch parent is this object and
                            // that is still new data is activated the same way; these are the
                            // sub-modules made by createSwitchSubmodules.
                            if (getObject().isStatusSwitch()) {
                                for (CpuData cpuData : getConfigDataModel().getConfigData().getCpuDatas()) {
                                    if (getObject().equals(cpuData.getSwitchCpuData())
                                            && cpuData.isStatusNewData()) {
                                        oldThreshold = cpuData.getThreshold();
                                        cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                                        cpuData.setStatusActive(true);
                                        cpuData.setStatusNewData(false);
                                        cpuData.setThreshold(oldThreshold);
                                    }
                                }
                            }
                        }

                        getObject().setInternalChange(false);
                        // Two restart lists are built: extenders to restart after IP CPU session
                        // config changes, and extenders to restart after monitor arrangement
                        // changes. Both are kept free of duplicates with contains.
                        List<ExtenderData> ipcpuExtenderRestartList = new ArrayList<ExtenderData>();
                        List<CpuData> cpuDataChangedList = new ArrayList<CpuData>();
                        final Collection<CpuData> cpus = getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups();
                        for (CpuData cpuData : cpus) {
                            if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                // A non-switch CPU whose session config was changed through the UI
                                // needs an extender restart. It uses the first extender of its
                                // switch parent if that parent has any, otherwise its own first
                                // extender; a CPU with neither adds nothing.
                                if (!cpuData.isStatusSwitch() && cpuData.isPropertyChangedByUI("CpuData.SessionConfig")) {
                                    ExtenderData extenderData = null;
                                    if (cpuData.getSwitchCpuData() != null && !cpuData.getSwitchCpuData().getExtenderDatas().isEmpty()) {
                                        extenderData = cpuData.getSwitchCpuData().getExtenderDatas().iterator().next();
                                    } else if (!cpuData.getExtenderDatas().isEmpty()) {
                                        extenderData = cpuData.getExtenderDatas().iterator().next();
                                    }
                                    if (extenderData != null && !ipcpuExtenderRestartList.contains(extenderData)) {
                                        ipcpuExtenderRestartList.add(extenderData);
                                    }
                                }
                                cpuDataChangedList.add(cpuData);
                            }
                        }

                        List<ConsoleData> consoleDataChangedList = new ArrayList<ConsoleData>();
                        final Collection<ConsoleData> consoles = getConfigDataModel().getConfigDataManager().getActiveConsoles();
                        for (ConsoleData consoleData : consoles) {
                            if (consoleData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                consoleDataChangedList.add(consoleData);
                            }
                        }
                        List<UserData> userDataChangedList = new ArrayList<UserData>();
                        final Collection<UserData> users = getConfigDataModel().getConfigDataManager().getActiveUsersAndGroups();
                        for (UserData userData : users) {
                            if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                userDataChangedList.add(userData);
                            }
                        }
                        List<ExtenderData> monitorArrangementExtenderRestartList = new ArrayList<ExtenderData>();
                        List<ExtenderData> extenderChangedList = new ArrayList<ExtenderData>();
                        final Collection<ExtenderData> extenders = getConfigDataModel().getConfigDataManager().getActiveExtenders();
                        for (ExtenderData extenderData : extenders) {
                            if (extenderData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                extenderChangedList.add(extenderData);

                                // A restart is queued for an online extender whose first or second
                                // desktop changed at the UI threshold, or whose status property
                                // changed. Offline extenders are never queued.
                                boolean requiresRestart = extenderData.isStatusOnline()
                                        && (extenderData.getMscDesktop1().isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)
                                                || extenderData.getMscDesktop2().isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)
                                                || extenderData.isPropertyChanged("ExtenderData.Status"));
                                if (requiresRestart && !monitorArrangementExtenderRestartList.contains(extenderData)) {
                                    monitorArrangementExtenderRestartList.add(extenderData);
                                }
                            }
                        }
                        // The model is committed at the UI threshold before anything is sent.
                        getConfigDataModel().commit(getUIThreshold());

                        // Only a TeraSwitchDataModel talks to the device. Consoles, users,
                        // extenders and CPUs are sent in that order, each list only when it is not
                        // empty.
                        if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                            try {
                                if (!consoleDataChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendConsoleData(consoleDataChangedList);
                                }
                                if (!userDataChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(userDataChangedList);
                                }
                                if (!extenderChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendExtenderData(extenderChangedList);
                                }
                                if (!cpuDataChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendCpuData(cpuDataChangedList);
                                }
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(CpuAssignment.class,
                                        "CpuAssignment.apply.successful"), getLookupModifiable()));
                                // Restart prompts follow only a complete send. A
                                // DeviceConnectionException in any send skips the remaining sends,
                                // the success message and both prompts.
                                if (!monitorArrangementExtenderRestartList.isEmpty()) {
                                    restartExtender(monitorArrangementExtenderRestartList,
                                            "CpuAssignment.extender.restart.title",
                                            "CpuAssignment.extender.restart.message");
                                }
                                if (!ipcpuExtenderRestartList.isEmpty()) {
                                    restartExtender(ipcpuExtenderRestartList,
                                            "CpuAssignment.ipcpu.restart.title",
                                            "CpuAssignment.ipcpu.restart.message");
                                }
                            } catch (DeviceConnectionException ex) {
                                // The failure is shown as a temporary status bar message and
                                // logged as a warning.
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(CpuAssignment.class,
                                        "CpuAssignment.apply.failed"), getLookupModifiable()));
                                LOG.log(System.Logger.Level.WARNING, "", ex);
                            }
                        } else {
                            getConfigDataModel().commit(getUIThreshold());
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(
                                    CpuAssignment.class, "CpuAssignment.apply.successful"), getLookupModifiable()));
                        }

                    } catch (BusyException ex) {
                        // A busy model shows the busy dialog, and the status item is still removed
                        // in the finally block.
                        BusyDialog.showDialog();
                    } finally {
                        getLookupModifiable().removeLookupItem(statusApplying);
                    }
                }

                @Override
                public void postEnable() {
                    setForceDisabled(false);
                }
            }.run();
        }
    }

    /**
     * Asks before restarting. Only a Yes answer restarts; No and closing the dialog skip it.
     * Restarts run on the request processor and skip null entries and transparent fix-port
     * extenders.
     */
    private void restartExtender(List<ExtenderData> list, String resTitle, String resMessage) {
        final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                NbBundle.getMessage(CpuAssignment.class, resMessage),
                NbBundle.getMessage(CpuAssignment.class, resTitle),
                JOptionPane.YES_NO_OPTION);
        if (state != JOptionPane.YES_OPTION) {
            return;
        }
        // The list is read later on the request processor; the apply code builds fresh local lists
        // and does not touch them after this call.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
            for (final ExtenderData extenderData : list) {
                if (null != extenderData && !extenderData.isStatusTransparentFixPort()) {
                    ExtenderRestartProvider.restart(getLookupModifiable(), extenderData, false);
                }
            }
        });

    }

    /**
     * Deletes the current selection, widened by createCpuSwitchList to switch sub-modules and
     * sessions, while the tab panel is locked.
     */
    private final class CpuDeleteActionListener extends DeleteActionListener {

        CpuDeleteActionListener(final LookupModifiable lm, final String deleteMessage, final String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }

        @Override
        protected void delete() {

            // The lock is taken on the application's TabPanel from the window manager's lookup,
            // not on this component.
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            new LockingRunnable<TabPanel>(tabPanel, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {

                @Override
                protected void runImpl() {
                    setForceDisabled(true);
                    final StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(NbBundle.getMessage(CpuAssignment.class, "CpuAssignment.delete"));

                    try {
                        getLookupModifiable().addLookupItem(statusDeleting);
                        // Blocks updateComponent while objects are being deleted and the selection
                        // is cleared.
                        updateAllowed.getAndSet(false);
                        boolean successful = false;
                        Collection<CpuData> cpus = createCpuSwitchList(getObjectReference().getObjects());
                        try {
                            // The inner finally clears the selection whatever deleteCpu does, and
                            // the status bar reports success only when deleteCpu returned true. On
                            // a BusyException the failure message is shown first, then the busy
                            // dialog.
                            successful = CpuUtils.deleteCpu(getConfigDataModel(), cpus);
                        } finally {
                            getObjectReference().setObjects(null);
                            if (successful) {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(
                                        CpuAssignment.class, "CpuAssignment.delete.successful"), getLookupModifiable()));
                            } else {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(
                                        CpuAssignment.class, "CpuAssignment.delete.failed"), getLookupModifiable()));
                            }
                        }
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    } finally {
                        // Updates are allowed again before the refresh below so that the refresh
                        // is not skipped; the refresh runs on the event dispatch thread.
                        updateAllowed.getAndSet(true);
                        if (SwingUtilities.isEventDispatchThread()) {
                            updateComponent();
                        } else {
                            SwingUtilities.invokeLater(() -> updateComponent());
                        }
                        getLookupModifiable().removeLookupItem(statusDeleting);
                        setForceDisabled(false);
                    }
                }

            }.run();
        }

        /**
         * Copies the selection and appends matching CPUs. For each switch CPU on port 0 it adds
         * the switch sub-items whose parent name equals its name, and for each remote CPU with
         * sessions it adds the session CPUs with that parent name. Example: a selected switch CPU
         * named SCPU_00012 with two matching sub-items gives three entries.
         */
        private Collection<CpuData> createCpuSwitchList(final Collection<CpuData> cpus) {
            Collection<CpuData> cpuSwitch = new ArrayList<CpuData>(cpus);

            for (final CpuData cpu : cpus) {
                // Port 0 marks the switch CPU itself, so a selected sub-module on ports 1 to 8 is
                // not expanded.
                if (cpu.isStatusSwitch() && cpu.getSPort() == 0) {
                    for (CpuData cpuData : getConfigDataModel().getConfigData().getCpuDatas()) {
                        if (cpuData.isStatusSwitchSubItem()
                                && cpu.getName().equals(cpuData.getParentName())) {
                            cpuSwitch.add(cpuData);
                        }
                    }
                } else if (cpu.isRemote() && cpu.getSessionDatas().size() > 0) {
                    for (CpuData cpuData : getConfigDataModel().getConfigData().getCpuDatas()) {
                        if (cpuData.isSession()
                                && cpu.getName().equals(cpuData.getParentName())) {
                            cpuSwitch.add(cpuData);
                        }
                    }
                }

            }
            return cpuSwitch;
        }
    }

}
