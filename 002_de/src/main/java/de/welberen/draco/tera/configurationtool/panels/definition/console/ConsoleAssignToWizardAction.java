/*
 * Copies chosen settings from one console definition onto other active consoles by way of a
 * two-step wizard. The action checks whether it is enabled, and for older switch configurations it
 * asks for confirmation before the inherited wizard launch runs. The wizard iterator builds two
 * panels. The first lets the user pick from a list of settings that depends on the config version.
 * The second lets the user pick target consoles from the active consoles, minus the source
 * console. When the wizard finishes, instantiate reads both selections from the wizard properties,
 * which are keyed by panel class names, and copies each chosen field onto each target. It then
 * pastes the source's macros, commits, and sends the data for switch models. Settings are matched
 * by localized bundle strings, so the first panel's list and the checks in instantiate must use
 * the same class and key pairs.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.macro.MacroKeyTableModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard action bound to a single source console, held through an object reference so it reads
 * whichever console the reference points to at call time.
 */
public class ConsoleAssignToWizardAction extends AbstractDefinitionWizardAction<ConsoleData> {

    /**
     * Lookup that supplies the config data model, the optional SwitchDataModel and the macro table
     * model; the iterator receives the same instance.
     */
    private final LookupModifiable lm;
    /**
     * Reference to the source console; its object may be null, which getAvailables handles by
     * reporting no targets.
     */
    private final ObjectReference<ConsoleData> objectReference;

    /**
     * The title uses the same bundle key as the confirmation dialog title in actionPerformed.
     */
    public ConsoleAssignToWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<ConsoleData> objectReference) {
        super(parent, NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignToWizardAction.assignto.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Builds a new iterator for each wizard run, sharing this action's lookup and reference,
        // so the panels read the source console current at that moment.
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // switch models with a config version below 196616 need a confirmation first
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The prompt appears only for a TeraSwitchDataModel below V0308; a null lookup result or
        // any other model type fails instanceof and goes straight to the wizard.
        if (model instanceof TeraSwitchDataModel && model.getConfigMetaData().getVersion() < Version.V0308) {
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignToWizardAction.info.text"),
                NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignToWizardAction.assignto.text"),
                OptionPane.YES_NO_OPTION,
                OptionPane.INFORMATION_MESSAGE
            );
            // Any answer other than yes, including closing the dialog, leaves the wizard unopened.
            if (state == OptionPane.YES_OPTION) { super.actionPerformed(e); }
        } else { super.actionPerformed(e); }

        }

    /**
     * The action is enabled when three things hold: the parent allows it, at least one other
     * active console exists, and, if a SwitchDataModel is present, online config mode is on. With
     * no SwitchDataModel in the lookup, only the first two conditions apply.
     */
    @Override
    public boolean isEnabled() {
        final Collection<ConsoleData> availables = getAvailables();
        final boolean enabled = super.isEnabled() && !availables.isEmpty();
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        return model != null ? enabled && model.isOnlineConfigModeEnabled() : enabled;
    }

    /**
     * Lists the possible targets for isEnabled; an empty result disables the action.
     */
    private Collection<ConsoleData> getAvailables() {
        // Stays empty when there is no source console, so isEnabled reports false.
        Collection<ConsoleData> activeConsoles = Collections.emptyList();
        if (objectReference.getObject() != null) {
            // remove this console from the list
            activeConsoles = objectReference.getObject().getConfigDataManager().getActiveConsoles();
            // Removes the source so that a console is never offered as its own target.
            activeConsoles.remove(objectReference.getObject());
        }
        return activeConsoles;
    }

    /**
     * Supplies the two wizard panels and carries out the copy when the wizard finishes; progress
     * is reported through the handle that instantiate receives.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ConsoleData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<ConsoleData> objectReference) {
            super();
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {

            // Each string returned here is a label that instantiate later looks up in the selected
            // list, so adding a setting needs a matching entry in both places.
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final TeraConfigDataModel model = AssignmentWizardIterator.this.lm.getLookup().lookup(TeraConfigDataModel.class);
                    final List<String> settings = new ArrayList<>();
                    // Version gating controls which labels are offered, and the order of adds sets
                    // the display order. For example, a config below V0305 is offered neither
                    // Priority nor CPU color, so those two fields are never copied.
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Priority"));
                    }
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowLogin"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceLogin"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.LOSFrame"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceMacro"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.OsdDisabled"));
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0401)) {
                        settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UsbOff"));
                        settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.VideoOff"));
                        settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Disconnect"));
                    }
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowScan"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceScan"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ScanTime"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.PortMode"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Redundant"));
                    settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Reference"));
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.CpuColor"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0306)) {
                        settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.FixColor"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0404)) {
                        settings.add(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UpdateEdid"));
                    }
                    // Tab labels come from this class's bundle and not ConsoleData's; the contains
                    // checks in instantiate use the same class and key for each.
                    settings.add(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.kvmassignment.text"));
                    settings.add(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.favorites.text"));
                    settings.add(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.macros.text"));
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0401)) {
                        settings.add(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.loginlock.text"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400)) {
                        settings.add(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.gpio.text"));
                    }
                    return settings;
                }
            });

            // Target-selection panel; its chosen consoles are stored under the
            // AbstractAssignToWizardPanel class name, which instantiate reads back.
            final AbstractAssignToWizardPanel<ConsoleData> assignToWizardPanel = new AbstractAssignToWizardPanel<ConsoleData>(lm, objectReference, ConsoleData.class) {
                @Override
                protected Collection<ConsoleData> getAvailables() {
                    // Lists the same targets as the outer getAvailables: active consoles with the
                    // source removed.
                    final Collection<ConsoleData> activeConsoles = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveConsoles();
                    activeConsoles.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    return activeConsoles;
                }
            };

            panels.add(assignToWizardPanel);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // With no wizard data, nothing is applied, the progress handle is not started, and an
            // empty set is returned.
            if (getData() != null) {
                handle.start();
                try {
                    // Wraps the wizard property map; each panel's result is stored under that
                    // panel's class name.
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                    final Collection<ConsoleData> selectedConsoles = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                    final ConsoleData consoleData = objectReference.getObject();

                    // For each target, changes are made under the local-changes threshold and the
                    // original threshold is restored before commit.
                    for (ConsoleData cdApply : selectedConsoles) {
                        // Saved so the target's threshold can be put back once all copies are
                        // done.
                        final Threshold oldThreshold = cdApply.getThreshold();

                        // apply new console data changes
                        cdApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                        // A field is copied only if its label is in the selection, so an
                        // unselected field keeps the target's current value.
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Priority"))) {
                            cdApply.setPriority(consoleData.getPriority());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowLogin"))) {
                            cdApply.setStatusAllowLogin(consoleData.isStatusAllowLogin());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceLogin"))) {
                            cdApply.setStatusForceLogin(consoleData.isStatusForceLogin());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.LOSFrame"))) {
                            cdApply.setStatusLosFrame(consoleData.isStatusLosFrame());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowScan"))) {
                            cdApply.setStatusAllowScan(consoleData.isStatusAllowScan());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceScan"))) {
                            cdApply.setStatusForceScan(consoleData.isStatusForceScan());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ScanTime"))) {
                            cdApply.setScanTime(consoleData.getScanTime());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.PortMode"))) {
                            cdApply.setStatusPortMode(consoleData.isStatusPortMode());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Redundant"))) {
                            cdApply.setStatusRedundancy(consoleData.isStatusRedundancy());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceMacro"))) {
                            cdApply.setStatusForceMacro(consoleData.isStatusForceMacro());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.OsdDisabled"))) {
                            cdApply.setStatusOsdDisabled(consoleData.isStatusOsdDisabled());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UsbOff"))) {
                            cdApply.setStatusUsbOff(consoleData.isStatusUsbOff());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.VideoOff"))) {
                            cdApply.setStatusVideoOff(consoleData.isStatusVideoOff());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Disconnect"))) {
                            cdApply.setStatusDisconnect(consoleData.isStatusDisconnect());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Reference"))) {
                            cdApply.setStatusReference(consoleData.isStatusReference());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.CpuColor"))) {
                            cdApply.setCpuColor(consoleData.getCpuColor());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.FixColor"))) {
                            cdApply.setFixColor(consoleData.getFixColor());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UpdateEdid"))) {
                            cdApply.setStatusUpdateEdid(consoleData.isStatusUpdateEdid());
                        }
                        // A virtual console takes this setting only when it is a group console;
                        // non-virtual consoles always qualify, provided the label was selected.
                        if ((!cdApply.isVirtual() || cdApply.isStatusGroup())
                                && selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.SemiRed"))) {
                            cdApply.setStatusSemiRedundant(consoleData.isStatusSemiRedundant());
                        }

                        // apply new kvm assignments
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.kvmassignment.text"))) {
                            final Collection<CpuData> videoAccessCpuData = consoleData.getVideoAccessCpuDatas();
                            final Collection<CpuData> noAccessCpuData = consoleData.getNoAccessCpuDatas();
                            // Init mode is on only around the two access-list setters and is
                            // switched off before any later copying.
                            cdApply.setInitMode(true);
                            cdApply.setVideoAccessCpus(videoAccessCpuData);
                            cdApply.setNoAccessCpus(noAccessCpuData);
                            cdApply.setInitMode(false);
                        }

                        // apply new favorites for console data
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.favorites.text"))) {
                            // Copies favorites slot by slot for the configured count; with a count
                            // of 8, slots 0 to 7 of the target are overwritten with the source's
                            // entries.
                            for (int i = 0; i < model.getConfigMetaData().getFavoritesCount(); i++) {
                                cdApply.setFavorite(i, consoleData.getFavorite(i));
                            }
                        }

                        // apply new login lock for console data
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.loginlock.text"))) {
                            // Login locks are held on users, not consoles. For each active user,
                            // the target becomes locked exactly when that user is locked on the
                            // source console, with the user's threshold swapped and then restored
                            // around the change.
                            final Collection<UserData> users = model.getConfigData().getConfigDataManager().getActiveUsers();
                            Threshold oldUserThreshold;
                            for (UserData userData : users) {
                                oldUserThreshold = userData.getThreshold();
                                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                                userData.setLoginLock(cdApply, userData.getLoginLockConsoleDatas().contains(consoleData));
                                userData.setThreshold(oldUserThreshold);
                            }
                        }

                        // apply new gpio settings
                        if (selectedContent.contains(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.gpio.text"))) {
                            // Copies GPIO values index by index up to the configured GPIO count,
                            // overwriting each of the target's entries.
                            for (int i = 0; i < model.getConfigMetaData().getGpioCount(); i++) {
                                cdApply.setGpio(i, consoleData.getGpio(i));
                            }
                        }

                        // The threshold is restored before commit, and the target is committed at
                        // the model's UI threshold.
                        cdApply.setThreshold(oldThreshold);
                        cdApply.commit(model.getUIThreshold());
                    }

                    // apply all new macros
                    if (selectedContent.contains(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.macros.text"))) {
                        // Macros are handled once, after the per-console loop. The source's macro
                        // set is copied, then pasted into each target in turn.
                        final MacroKeyTableModel macroModel = lm.getLookup().lookup(MacroKeyTableModel.class);

                        // save initial id
                        final MacroKeyTableModel.ConsoleCopy consoleCopy = macroModel.copyConsole();
                        // Saved so the macro model's current id can be restored after the pastes.
                        final int currentId = macroModel.getCurrentId();

                        for (ConsoleData cdApply : selectedConsoles) {
                            // Points the macro model at each target before pasting; a target with
                            // OId 4 sets the current id to 5.
                            macroModel.setCurrentId(cdApply.getOId() + 1);
                            macroModel.pasteConsole(null, consoleCopy);
                        }
                        // reset initial id
                        macroModel.setCurrentId(currentId);
                    }

                    // apply all changed data
                    applyChanges(model, selectedConsoles);

                } catch (BusyException ex) {
                    // A BusyException from applying or sending shows the busy dialog instead of
                    // propagating, and the handle is still finished afterwards.
                    BusyDialog.showDialog();
                }
                handle.finish();
            }
            // Always returns an empty set, so the wizard has no created objects to hand back.
            return Collections.emptySet();
        }

        /**
         * Collects changed users and function keys, commits the model, and then, for switch
         * models, sends the consoles and users to the switch.
         */
        private void applyChanges(final TeraConfigDataModel model, final Collection<ConsoleData> consoleDataChangedList) throws IOException, BusyException {

            // user data
            final List<UserData> userDataChangedList = new ArrayList<>();
            // Builds the user list passed to sendUserData at the end; if it is empty, no user data
            // is sent.
            for (UserData userData : model.getConfigDataManager().getActiveUsers()) {
                if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                    userDataChangedList.add(userData);
                }
            }

            // function key data
            final List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
            // Builds the function key list, which is sent before the model commit and only when it
            // is not empty.
            for (FunctionKeyData functionKeyData : model.getConfigData().getFunctionKeyDatas()) {
                if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                    functionKeyChangedList.add(functionKeyData);
                }
            }

            // send changed function keys, then commit local config data
            if (model instanceof TeraSwitchDataModel && !functionKeyChangedList.isEmpty()) {
                ((TeraSwitchDataModel)model).sendFunctionKeyData(functionKeyChangedList);
            }
            // Commits the whole model at its UI threshold; console and user data go out only after
            // this commit.
            model.commit(model.getUIThreshold());

            // finally transmit data to switch
            if (model instanceof TeraSwitchDataModel) {
                ((TeraSwitchDataModel)model).sendConsoleData(consoleDataChangedList);
                // The consoles sent are the selected targets, which are sent for any switch model;
                // user data is skipped when the list is empty.
                if (!userDataChangedList.isEmpty()) {
                    ((TeraSwitchDataModel)model).sendUserData(userDataChangedList);
                }
            }
        }
    }
}
