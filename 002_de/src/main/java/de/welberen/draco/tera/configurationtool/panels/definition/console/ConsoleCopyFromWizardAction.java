/*
 * Provides a "copy from" wizard that copies selected settings of another active console onto the
 * console held by the object reference. The action is enabled only when some other active console
 * exists and, if a SwitchDataModel is in the lookup, online config mode is on. The wizard's first
 * panel offers setting labels filtered by the config version, and its second panel picks the
 * source console. instantiate reads both choices from the wizard properties and copies each
 * matching value under a local-changes threshold. It then restores the old threshold and
 * applyChanges sends the console, users and function keys to a switch model.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.macro.MacroKeyTableModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractCopyFromWizardPanel;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class ConsoleCopyFromWizardAction extends AbstractDefinitionWizardAction<ConsoleData> {

    /**
     * Lookup that supplies the data models for both the enablement check and the wizard.
     */
    private final LookupModifiable lm;
    /**
     * Holds the target console; both the action and the wizard iterator read it at call time.
     */
    private final ObjectReference<ConsoleData> objectReference;

    public ConsoleCopyFromWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm,
            ObjectReference<ConsoleData> objectReference) {
        super(parent, NbBundle.getMessage(ConsoleCopyFromWizardAction.class,
                "ConsoleCopyFromWizardAction.copyfrom.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A new iterator is built per call, sharing this action's lookup and target reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        // The lookup may hold no SwitchDataModel; in that case the online-mode check below is
        // skipped.
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<ConsoleData> availables = getAvailables();
        // Example: with two active consoles, removing the target leaves one candidate, so the
        // action can be enabled; with only the target active, the list is empty and the action is
        // disabled.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        } else {
            return enabled;
        }
    }

    private Collection<ConsoleData> getAvailables() {
        // Stays empty when the reference holds no console, which disables the action.
        Collection<ConsoleData> activeConsoles = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeConsoles = objectReference.getObject().getConfigDataManager().getActiveConsoles();
            // Removes the target so a console is never offered as its own source.
            activeConsoles.remove(objectReference.getObject());
        }
        return activeConsoles;
    }

    private final static class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {
        private final LookupModifiable lm;
        private final ObjectReference<ConsoleData> objectReference;

        AssignmentWizardIterator(LookupModifiable lm, ObjectReference<ConsoleData> consoleData) {
            this.lm = lm;
            this.objectReference = consoleData;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // choose tab-settings
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final List<String> settings = new ArrayList<>();
                    // Labels are added only for config versions that support them; if no
                    // TeraConfigDataModel is found, only the ungated labels are offered. Example:
                    // a V0305 config gets Priority and CpuColor but not UsbOff, VideoOff,
                    // Disconnect, FixColor or UpdateEdid.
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
                    // Tab labels come from this class's bundle; instantiate matches against the
                    // same label strings, so the bundle keys used in both places must agree.
                    settings.add(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.kvmassignment.text"));
                    settings.add(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.favorites.text"));
                    settings.add(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.macros.text"));
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0401)) {
                        settings.add(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.loginlock.text"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400)) {
                        settings.add(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.gpio.text"));
                    }

                    // The list order is the order in which the settings are offered.
                    return settings;
                }
            });
            // choose source
            panels.add(new AbstractCopyFromWizardPanel<ConsoleData>(5, ConsoleData.class) {
                @Override
                protected Collection<ConsoleData> getAvailables() {
                    // Unlike the outer getAvailables, this does not check the reference for null
                    // before using the target.
                    final Collection<ConsoleData> activeConsoles = objectReference.getObject().getConfigDataManager().getActiveConsoles();
                    activeConsoles.remove(objectReference.getObject());
                    return activeConsoles;
                }

            });
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // With no wizard data, nothing is copied, the progress handle is never started, and an
            // empty set is returned.
            if (getData() != null) {
                handle.start();
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                // The panels store their results in the wizard properties under their own class
                // names, so these keys must match what the panels write.
                final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                final ConsoleData selectedConsole = propertyFeature.getValue(AbstractCopyFromWizardPanel.class.getName(), ConsoleData.class);
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                final ConsoleData consoleData = objectReference.getObject();
                // Saved so the target's threshold can be restored once all setters have run.
                final Threshold oldThreshold = consoleData.getThreshold();

                // Every setter below runs under the UI-local-changes threshold.
                consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                // Each setting is matched by its localized label, so a label that was not offered,
                // for example Priority on a pre-V0305 config, is never copied.
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Priority"))) {
                    consoleData.setPriority(selectedConsole.getPriority());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowLogin"))) {
                    consoleData.setStatusAllowLogin(selectedConsole.isStatusAllowLogin());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceLogin"))) {
                    consoleData.setStatusForceLogin(selectedConsole.isStatusForceLogin());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.LOSFrame"))) {
                    consoleData.setStatusLosFrame(selectedConsole.isStatusLosFrame());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowScan"))) {
                    consoleData.setStatusAllowScan(selectedConsole.isStatusAllowScan());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceScan"))) {
                    consoleData.setStatusForceScan(selectedConsole.isStatusForceScan());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ScanTime"))) {
                    consoleData.setScanTime(selectedConsole.getScanTime());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.PortMode"))) {
                    consoleData.setStatusPortMode(selectedConsole.isStatusPortMode());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Redundant"))) {
                    consoleData.setStatusRedundancy(selectedConsole.isStatusRedundancy());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceMacro"))) {
                    consoleData.setStatusForceMacro(selectedConsole.isStatusForceMacro());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.OsdDisabled"))) {
                    consoleData.setStatusOsdDisabled(selectedConsole.isStatusOsdDisabled());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UsbOff"))) {
                    consoleData.setStatusUsbOff(selectedConsole.isStatusUsbOff());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.VideoOff"))) {
                    consoleData.setStatusVideoOff(selectedConsole.isStatusVideoOff());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Disconnect"))) {
                    consoleData.setStatusDisconnect(selectedConsole.isStatusDisconnect());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Reference"))) {
                    consoleData.setStatusReference(selectedConsole.isStatusReference());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.CpuColor"))) {
                    consoleData.setCpuColor(selectedConsole.getCpuColor());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.FixColor"))) {
                    consoleData.setFixColor(selectedConsole.getFixColor());
                }
                if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UpdateEdid"))) {
                    consoleData.setStatusUpdateEdid(selectedConsole.isStatusUpdateEdid());
                }

                // Do not set this flag for virtual objects if they are no groups
                if (!consoleData.isVirtual() || consoleData.isStatusGroup()) {
                    if (selectedContent.contains(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.SemiRed"))) {
                        consoleData.setStatusSemiRedundant(selectedConsole.isStatusSemiRedundant());
                    }
                }

                // The KVM assignment tab copies both the video-access and the no-access CPU sets
                // from the source.
                if (selectedContent.contains(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.kvmassignment.text"))) {
                    final Collection<CpuData> videoAccessCpuData = selectedConsole.getVideoAccessCpuDatas();
                    final Collection<CpuData> noAccessCpuData = selectedConsole.getNoAccessCpuDatas();
                    consoleData.setVideoAccessCpus(videoAccessCpuData);
                    consoleData.setNoAccessCpus(noAccessCpuData);
                }

                if (selectedContent.contains(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.favorites.text"))) {
                    // Copies one favorite per slot, for as many slots as the config metadata
                    // reports; this uses the model without a null check.
                    for (int i = 0; i < model.getConfigMetaData().getFavoritesCount(); i++) {
                        consoleData.setFavorite(i, selectedConsole.getFavorite(i));
                    }
                }

                if (selectedContent.contains(NbBundle.getMessage(ConsoleAssignToWizardAction.class, "ConsoleAssignment.tab.loginlock.text"))) {
                    final Collection<UserData> users = model.getConfigData().getConfigDataManager().getActiveUsers();
                    // Each active user is locked on the target exactly when that user is locked on
                    // the source. Example: a user locked on the source becomes locked on the
                    // target, and a user who is not has any lock on the target cleared.
                    for (UserData userData : users) {
                        final Threshold oldUserThreshold = userData.getThreshold();
                        // Each user's threshold is raised only around its own change and then
                        // restored.
                        userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        userData.setLoginLock(consoleData, userData.getLoginLockConsoleDatas().contains(selectedConsole));
                        userData.setThreshold(oldUserThreshold);
                    }
                }

                if (selectedContent.contains(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.gpio.text"))) {
                    // Copies every GPIO slot that the config metadata reports.
                    for (int i = 0; i < model.getConfigMetaData().getGpioCount(); i++) {
                        consoleData.setGpio(i, selectedConsole.getGpio(i));
                    }
                }

                if (selectedContent.contains(NbBundle.getMessage(ConsoleCopyFromWizardAction.class, "ConsoleAssignment.tab.macros.text"))) {
                    // copy the macros of the selected console and paste them into the current one
                    final MacroKeyTableModel macroModel = lm.getLookup().lookup(MacroKeyTableModel.class);
                    // The macro model copies from its current id, so it is pointed at the source,
                    // whose id is its OId plus one (OId 4 gives id 5). The old id is restored
                    // before pasting, so the paste lands on the console that was current before.
                    final int currentId = macroModel.getCurrentId();
                    final int copyId = selectedConsole.getOId() + 1;
                    macroModel.setCurrentId(copyId);
                    final MacroKeyTableModel.ConsoleCopy consoleCopy = macroModel.copyConsole();
                    macroModel.setCurrentId(currentId);
                    macroModel.pasteConsole(null, consoleCopy);
                }

                // Restored before applyChanges, so the send and commit happen under the target's
                // original threshold.
                consoleData.setThreshold(oldThreshold);

                applyChanges(model, consoleData);

                handle.finish();
            }

            // Returns an empty set in every case.
            return Collections.EMPTY_SET;
        }

        private void applyChanges(TeraConfigDataModel model, ConsoleData consoleData) throws IOException {
            // Only a TeraSwitchDataModel sends anything; for any other model the changes stay
            // local.
            if (model instanceof TeraSwitchDataModel) {
                try {
                    ((TeraSwitchDataModel) model).sendConsoleData(Arrays.asList(consoleData));
                } catch (BusyException ex) {
                    // A busy device shows the busy dialog, and the user and function key steps
                    // still run.
                    BusyDialog.showDialog();
                }
                // get all modified user data
                final List<UserData> userDataChangedList = new ArrayList<>();
                // Gathers the active users to send in a single batch; nothing is sent if the batch
                // is empty.
                for (UserData userData : model.getConfigDataManager().getActiveUsers()) {
                    if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        userDataChangedList.add(userData);
                    }
                }
                if (!userDataChangedList.isEmpty()) {
                    try {
                        ((TeraSwitchDataModel) model).sendUserData(userDataChangedList);
                    } catch (DeviceConnectionException | BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }
                // get all modified function key data
                final List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
                // Gathers the function keys to send after the commit below.
                for (FunctionKeyData functionKeyData : model.getConfigData().getFunctionKeyDatas()) {
                    if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        functionKeyChangedList.add(functionKeyData);
                    }
                }

                // send FunctionKeyData last, after the commit
                model.commit(model.getUIThreshold());
                if (model instanceof TeraSwitchDataModel && !functionKeyChangedList.isEmpty()) {
                    try {
                        ((TeraSwitchDataModel) model).sendFunctionKeyData(functionKeyChangedList);
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }
            }
        }

    }
}
