/*
 * Definition and assignment view for one console, combining a lazily created form panel, a tabbed
 * set of assignment panels and two button panels, all bound to the same object reference and
 * lookup. The constructor subscribes to indexed console status events so a change of the LOSFRAME
 * bit marks the IO board for restart and refreshes the view. updateComponent enables or disables
 * tabs and panels according to the console kind (real, virtual, virtual group) and the online
 * config mode, and inserts or removes the GPIO tab. Apply, new and delete actions run their data
 * work on the TeraRequestProcessor and hand UI refreshes back to the event dispatch thread.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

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
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.console.ConsoleUtils;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.panels.assignment.ExtenderReplacementWizardAction;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionHelper;
import de.welberen.draco.tera.configurationtool.panels.assignment.CpuAccessPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.FavoritesPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.UserLoginLockPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.console.gpio.GpioPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroButtonPanelDelegate;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroKeyPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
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
 * Definition and assignment view for consoles.
 */
final class ConsoleAssignment extends AbstractDefinitionAssignment<ConsoleData> {

    /**
     * Receives warnings for status events of an unexpected kind, failed sends and failed module
     * restarts, plus errors from firmware lookups.
     */
    private static final Logger LOG = System.getLogger(ConsoleAssignment.class.getName());

    /**
     * Built by createTabbedView and then used by updateComponent, insertTab and removeTab, none of
     * which checks it for null. removeNotify empties it and sets it to null.
     */
    private TabbedObjectView<ConsoleData> tabbedObjectView;
    private ConsoleFormPanel formPanel;
    private ConsoleExtenderAssignmentPanel extenderPanel;
    private CpuAccessPanel<ConsoleData> kvmPanel;
    private FavoritesPanel<ConsoleData> favoritesPanel;
    private MacroKeyPanel<ConsoleData> macrosPanel;
    private UserLoginLockPanel loginLockPanel;
    /**
     * Created only for configurations at version V0308 or above, and never added as a tab at
     * creation. updateComponent inserts or removes its tab each time, depending on hasModGpio.
     */
    private GpioPanel gpioPanel;
    /**
     * Template chooser shown in the new console dialog, listing the active consoles. It is kept
     * between new actions and refreshed with the current collection, and it is reset to null when
     * there are no active consoles, so the dialog then gets no extra panel.
     */
    private OptionExtensionPanel<ConsoleData> customPanel = null;
    /**
     * Console kind picked in the previous new console dialog, used to preselect that option next
     * time. It is REAL until the user picks something else.
     */
    private Type selectionType = Type.REAL;
    /**
     * Set by the status listener when the LOSFRAME bit differs between the old and new status. The
     * apply action reads it after a successful send, and restartIOBoard clears it only once the
     * user has confirmed the restart.
     */
    private boolean restartIoBoard = false;
    /**
     * False while a delete runs on a worker thread, so that updateComponent does nothing until the
     * delete's finally block sets it back to true. It is atomic because it is written on the
     * worker thread and read on the event dispatch thread.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    private ConsoleDeleteActionListener deleteActionListener;
    private PropertyChangeListener statusPropertyChangeListener;
    /**
     * Held in a field so the lookup result, and with it the listener attached in the constructor,
     * stays reachable for as long as this view exists.
     */
    private Lookup.Result<JPanelConsole> consoleResult;

    /**
     * Console kinds offered by the new console dialog, stored in selectionType to choose the
     * default option.
     */
    private enum Type {

        REAL,
        VIRTUAL,
        VIRTUALGROUP;
    }

    /**
     * Creates a new console assignment view.
     *
     * @param lookupModifiable
     * @param configDataModel
     * @param objectReference
     * @param historyComponent
     */
    ConsoleAssignment(LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel,
            final ObjectReference<ConsoleData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);

        // Reacts only to IndexedPropertyChangeEvents whose index equals the OId of the shown
        // console, so status changes of other consoles are ignored. The listener is kept in a
        // field so removeNotify can unregister the same instance.
        configDataModel.addPropertyChangeListener("ConsoleData.Status", statusPropertyChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // An event that is not indexed is only logged, and only while a console is shown.
                // With no object shown, every event is dropped silently.
                if (null != getObject() && evt instanceof IndexedPropertyChangeEvent) {
                    if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        boolean oldValue = Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.Console.Status.LOSFRAME);
                        boolean newValue = Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.Console.Status.LOSFRAME);
                        // Each matching event overwrites the flag. For example, old 0 and new
                        // LOSFRAME gives true, but a following event where both values have
                        // LOSFRAME set gives false again.
                        restartIoBoard = (oldValue != newValue);

                        // updateComponent works on Swing components, so a call from another thread
                        // is queued on the event dispatch thread.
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
                } else if (getObject() != null) {
                    LOG.log(Level.WARNING, "ConsoleAssignment: wrong propertyChange: {0}", evt.getPropertyName());
                }
            }
        });

        // The delete listener is published into the lookup only while at least one JPanelConsole
        // instance is present, and it is withdrawn when none remain.
        consoleResult = getLookupModifiable().getLookup().lookupResult(JPanelConsole.class);
        consoleResult.addLookupListener(new LookupListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void resultChanged(LookupEvent le) {
                // The event source is the Lookup.Result that this listener was added to, so the
                // unchecked cast matches the result obtained just above.
                Lookup.Result<JPanelConsole> r = (Lookup.Result<JPanelConsole>) le.getSource();

                Collection<? extends JPanelConsole> allInstances = r.allInstances();
                // replaceLookupItem is used instead of add so that repeated result changes keep a
                // single delete listener entry. deleteActionListener stays null until
                // createButtonPanels has run.
                if (allInstances.isEmpty()) {
                    getLookupModifiable().removeLookupItem(deleteActionListener);
                } else {
                    getLookupModifiable().replaceLookupItem(deleteActionListener);
                }
            }
        });

        // Minimum and preferred size are both set to the same 595 by 200 pixels, so layouts do not
        // shrink this view below its preferred size.
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    /**
     * Releases the panels and unregisters the status listener when the view leaves the hierarchy,
     * then calls super last. The GPIO panel is made removable again first, because hasModGpio may
     * have locked it when module B carries GPIO.
     */
    @Override
    public void removeNotify() {
        extenderPanel = null;
        kvmPanel = null;
        favoritesPanel = null;
        macrosPanel = null;
        loginLockPanel = null;
        if (gpioPanel != null) {
            gpioPanel.setRemovable(true);
            gpioPanel = null;
        }

        if (tabbedObjectView != null) {
            // The tab component's children are removed and its removeNotify is called before the
            // reference is dropped. A later createTabbedView builds a fresh view.
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }

        customPanel = null;

        formPanel = null;

        // The status listener is removed only when the config data model is still available.
        // Otherwise the listener field keeps its instance.
        if (getConfigDataModel() != null) {
            getConfigDataModel().removePropertyChangeListener("ConsoleData.Status", statusPropertyChangeListener);
            statusPropertyChangeListener = null;
        }

        super.removeNotify();
    }

    /**
     * Built lazily and cached. createButtonPanels asks for it both for the definition button panel
     * and for the cancel listener, so both share one form instance. After removeNotify clears the
     * field, the next call builds a new form.
     */
    @Override
    protected ConsoleFormPanel getFormObjectView() {
        if (null == formPanel) {
            formPanel = new ConsoleFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    /**
     * Tab order is fixed: extender assignment at 0, KVM access at 1, favorites at 2, macros at 3,
     * and login lock at 4 when the version is V0401 or above. updateComponent relies on index 0
     * being the extender tab and on inserting GPIO at 4 or 5.
     */
    @Override
    protected ObjectView<ConsoleData> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        tabbedObjectView.addObjectView(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.tab.extenderassignment.text"), extenderPanel = new ConsoleExtenderAssignmentPanel(getConfigDataModel(), getObjectReference()));
        tabbedObjectView.addObjectView(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.tab.kvmassignment.text"), kvmPanel = new CpuAccessPanel<>(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
        tabbedObjectView.addObjectView(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.tab.favorites.text"), favoritesPanel = new FavoritesPanel<>(getConfigDataModel(), getObjectReference()));
        tabbedObjectView.addObjectView(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.tab.macros.text"), macrosPanel = new MacroKeyPanel<>(getLookupModifiable(), getObjectReference()));
        // Below V0401 loginLockPanel stays null, which updateComponent uses to choose the GPIO tab
        // position.
        if (de.welberen.draco.tera.datamodel.Version.greaterOrEquals(getConfigDataModel().getConfigMetaData().getVersion(), de.welberen.draco.tera.datamodel.Version.V0401)) {
            tabbedObjectView.addObjectView(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.tab.loginlock.text"), loginLockPanel = new UserLoginLockPanel(getConfigDataModel(), getObjectReference(), UserData.class));
        }
        if (de.welberen.draco.tera.datamodel.Version.greaterOrEquals(getConfigDataModel().getConfigMetaData().getVersion(), de.welberen.draco.tera.datamodel.Version.V0308)) {
            // Only the panel object is created here. Whether it becomes a tab is decided on every
            // updateComponent through hasModGpio.
            gpioPanel = new GpioPanel(getLookupModifiable(), getObjectReference());
        }

        return tabbedObjectView;
    }

    /**
     * Returns true only when the model is a TeraSwitchDataModel that is IO capable, the console
     * has at least one extender, the first extender is online and not a transparent fix port, and
     * the firmware name of module A or B starts with a GPIO module display name. As side effects
     * it sets the GPIO panel's A, B and conflict flags and can lock the panel against removal.
     */
    private boolean hasModGpio() {
        boolean hasModGpio = false;
        if (gpioPanel != null && getConfigDataModel() instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel model = (TeraSwitchDataModel) getConfigDataModel();
            if (model.isIOCapable() && getObjectReference() != null && getObjectReference().getObject() != null && !getObjectReference().getObject().getExtenderDatas().isEmpty()) {
                ExtenderData extenderData = getObjectReference().getObject().getExtenderData(0);
                if (extenderData != null && extenderData.isStatusOnline() && !extenderData.isStatusTransparentFixPort()) {
                    // Level 1 and level 2 are derived from the model and the first extender.
                    // Together with the module index passed next, they select which firmware entry
                    // is read.
                    int level1 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel1(model, extenderData);
                    int level2 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel2(model, extenderData);
                    ModuleFirmwareData mfdModA;
                    ModuleFirmwareData mfdModB;
                    try {
                        // Both presence flags are reset before the firmware query, so a module
                        // that is no longer GPIO does not keep its old flag.
                        gpioPanel.setHasGpioA(false);
                        gpioPanel.setHasGpioB(false);
                        // PREFER_CACHE takes the firmware data from the cache where possible, and
                        // the result is read as module A and B by the two variables.
                        mfdModA = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE);
                        mfdModB = model.getFirmwareData().getEFirmware(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
                        String modAName = mfdModA.getName();
                        String modBName = mfdModB.getName();
                        if (modAName != null && (modAName.startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()) || modAName.startsWith(UpdType.EXT_MOR_GPIO.getDisplayName()))) {
                            gpioPanel.setHasGpioA(true);
                            // A conflict is flagged when module A is the MOR GPIO variant while
                            // module B is a USB EHS2 module. The A flag and the true result are
                            // set either way.
                            if (modAName.startsWith(UpdType.EXT_MOR_GPIO.getDisplayName()) && modBName != null && modBName.startsWith(UpdType.EXT_USB_EHS2.getDisplayName())) {
                                gpioPanel.setHasGpioConflict(true);
                            }
                            hasModGpio = true;
                        }
                        if (modBName != null && (modBName.startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()) || modBName.startsWith(UpdType.EXT_MOR_GPIO.getDisplayName()))) {
                            gpioPanel.setHasGpioB(true);
                            // GPIO on module B makes the panel non-removable. removeNotify resets
                            // this before dropping the panel.
                            gpioPanel.setRemovable(false);
                            hasModGpio = true;
                        }
                    } catch (BusyException ex) {
                        LOG.log(Level.ERROR, "", ex);
                    }
                }
            }
        }
        return hasModGpio;
    }

    /**
     * Returns two panels in order: the wizard actions (assign to, copy from, extender replacement,
     * and console message at V0401 or above), then the definition panel with new, delete, apply
     * and cancel.
     */
    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        // The model taken from the lookup can be null, in which case the message wizard is simply
        // left out.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        List<ButtonPanel> buttonPanels = new ArrayList<>();
        DefaultButtonPanel cadButtonPanel = new DefaultButtonPanel<>(getLookupModifiable(), getObjectReference(), 2);
        cadButtonPanel.addAction(new ConsoleAssignToWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.addAction(new ConsoleCopyFromWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.addAction(new ExtenderReplacementWizardAction<>(this, getLookupModifiable(), getObjectReference()));

        if (model != null && de.welberen.draco.tera.datamodel.Version.greaterOrEquals(model.getConfigMetaData().getVersion(), de.welberen.draco.tera.datamodel.Version.V0401)) {
            cadButtonPanel.addAction(new ConsoleMessageWizardAction(this, getLookupModifiable(), getObjectReference()));
        }

        buttonPanels.add(cadButtonPanel);

        // Receives the same cached form panel that the cancel listener gets below.
        DefinitionButtonPanel<ConsoleData> buttonPanel = new ConsoleDefinitionButtonPanel(getLookupModifiable(), getObjectReference(), getFormObjectView());

        buttonPanel.setNewButtonText(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.text"));
        buttonPanel.setDeleteButtonText(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.delete.text"));
        buttonPanel.addNewButtonActionListener(new NewActionListener());
        // Kept in the field so the constructor's lookup listener can publish or withdraw this same
        // delete listener.
        buttonPanel.addDeleteButtonActionListener(deleteActionListener = new ConsoleDeleteActionListener(getLookupModifiable(), NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.delete.message"), NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.delete.message.title")));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // The cancel listener treats active consoles as the ones to check, and it refreshes the
        // view on the event dispatch thread once it has finished.
        buttonPanel.addCancelButtonActionListener(new AbstractDefinitionAssignment.CancelActionListener<ConsoleData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {

            @Override
            protected boolean isActive(ConsoleData dataObject) {
                return dataObject.isStatusActive();
            }

            @Override
            protected void finish() {
                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(() -> updateComponent());
                }
            }
        });

        // When a definition panel is present in the lookup, the definition button panel replaces
        // any earlier one there.
        AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // The validator is bound to the config data model, the history component and the
        // definition button panel, and it takes its title, message and component history feature
        // from the bundle and the lookup.
        DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.applycancelvalidator.message"));
        buttonPanels.add(buttonPanel);

        return buttonPanels;
    }

    /**
     * Recomputes tab and panel enablement from the shown console. It returns early while a delete
     * is running or the view is not showing.
     */
    @Override
    public void updateComponent() {

        if (!updateAllowed.get()) {
            return;
        }

        if (isShowing()) {
            super.updateComponent();
            // With no console shown, every panel is disabled and the GPIO tab is taken out.
            if (null == getObject()) {
                ComponentUtility.enableComponentsRecursive(extenderPanel, false);
                ComponentUtility.enableComponentsRecursive(kvmPanel, false);
                ComponentUtility.enableComponentsRecursive(favoritesPanel, false);
                ComponentUtility.enableComponentsRecursive(macrosPanel, false);
                ComponentUtility.enableComponentsRecursive(gpioPanel, false);
                ComponentUtility.enableComponentsRecursive(loginLockPanel, false);
                removeTab(gpioPanel);
            } else {
                // Virtual group: all tabs disabled. Virtual single console: the extender tab is
                // disabled, the others are enabled, and a selection on it moves to the next tab.
                // Real console: all tabs are enabled.
                if (getObject().isVirtual() && getObject().isStatusGroup()) {
                    for (int i = 0; i < tabbedObjectView.getComponent().getTabCount(); i++) {
                        tabbedObjectView.getComponent().setEnabledAt(i, false);
                    }
                } else if (getObject().isVirtual()) {
                    tabbedObjectView.getComponent().setEnabledAt(0, false);
                    //select second tab if first one is never active
                    for (int i = 1; i < tabbedObjectView.getComponent().getTabCount(); i++) {
                        tabbedObjectView.getComponent().setEnabledAt(i, true);
                    }
                    if (tabbedObjectView.getComponent().getSelectedIndex() == 0) {
                        tabbedObjectView.getComponent().setSelectedIndex(1);
                    }
                } else {
                    for (int i = 0; i < tabbedObjectView.getComponent().getTabCount(); i++) {
                        tabbedObjectView.getComponent().setEnabledAt(i, true);
                    }
                }

                // On a switch model, panels are editable only when online config mode is on and
                // the view is not force-disabled. For example, with config mode on and a virtual
                // non-group console, the extender panel is disabled while KVM, favorites, macros
                // and login lock are enabled.
                if (getConfigDataModel() instanceof SwitchDataModel) {
                    boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                    ComponentUtility.enableComponentsRecursive(extenderPanel, isConfigModeEnabled && !getObject().isVirtual());
                    ComponentUtility.enableComponentsRecursive(kvmPanel, isConfigModeEnabled && (!getObject().isVirtual() || !getObject().isStatusGroup()));
                    ComponentUtility.enableComponentsRecursive(favoritesPanel, isConfigModeEnabled && (!getObject().isVirtual() || !getObject().isStatusGroup()));
                    ComponentUtility.enableComponentsRecursive(macrosPanel, isConfigModeEnabled && (!getObject().isVirtual() || !getObject().isStatusGroup()));
                    ComponentUtility.enableComponentsRecursive(loginLockPanel, isConfigModeEnabled && (!getObject().isVirtual() || !getObject().isStatusGroup()));
                    if (hasModGpio()) {
                        // The GPIO tab goes directly after the last fixed tab: index 4 after
                        // macros when there is no login lock tab, and index 5 after login lock.
                        int tabIndex = (loginLockPanel == null) ? 4 : 5;
                        insertTab(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.tab.gpio.text"), tabIndex, gpioPanel);
                        ComponentUtility.enableComponentsRecursive(gpioPanel, isConfigModeEnabled);
                        gpioPanel.updateComponent();
                    } else {
                        removeTab(gpioPanel);
                    }
                } else {
                    // Without a switch model the same console-kind rules apply without the config
                    // mode gate, and GPIO is always disabled and removed.
                    ComponentUtility.enableComponentsRecursive(extenderPanel, !getObject().isVirtual());
                    ComponentUtility.enableComponentsRecursive(kvmPanel, !getObject().isVirtual() || !getObject().isStatusGroup());
                    ComponentUtility.enableComponentsRecursive(favoritesPanel, !getObject().isVirtual() || !getObject().isStatusGroup());
                    ComponentUtility.enableComponentsRecursive(macrosPanel, !getObject().isVirtual() || !getObject().isStatusGroup());
                    ComponentUtility.enableComponentsRecursive(gpioPanel, false);
                    ComponentUtility.enableComponentsRecursive(loginLockPanel, !getObject().isVirtual() || !getObject().isStatusGroup());
                    removeTab(gpioPanel);
                }
            }
        }
    }

    /**
     * Inserts only when the panel is not already a tab, so calling updateComponent repeatedly
     * never adds a second GPIO tab.
     */
    private void insertTab(String title, int index, ObjectView<ConsoleData> objectView) {

        if (objectView != null) {

            int oldIndex = tabbedObjectView.getComponent().indexOfComponent(objectView.getComponent());
            if (oldIndex < 0) {
                tabbedObjectView.insertObjectView(title, index, objectView);
            }
        }
    }

    /**
     * Does nothing when the view is null or not currently a tab.
     */
    private void removeTab(ObjectView<ConsoleData> objectView) {
        if (objectView != null) {
            int index = tabbedObjectView.getComponent().indexOfComponent(objectView.getComponent());
            if (index >= 0) {
                tabbedObjectView.getComponent().removeTabAt(index);
            }
        }
    }

    /**
     * Commits the UI changes and, on a switch model, sends the changed data to the device and
     * offers restarts. All of this runs on the TeraRequestProcessor rather than the event dispatch
     * thread.
     */
    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    List<ExtenderData> extenderRestartList = new ArrayList<>();
                    // A new console becomes active here. The threshold is switched to UI local
                    // changes for these two status changes and restored afterwards, so they are
                    // recorded at that level.
                    if (getObject().isStatusNewData()) {
                        Threshold oldThreshold = getObject().getThreshold();
                        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                        getObject().setStatusActive(true);
                        getObject().setStatusNewData(false);
                        getObject().setThreshold(oldThreshold);
                    }
                    getObject().setInternalChange(false);

                    if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                        // If a gpio pin has been changed, the assigned extenders must be restarted
                        boolean gpioHasChanged = false;
                        // The first 16 Gpio indices are checked, and one UI change is enough to
                        // schedule a restart of every extender assigned to the console.
                        for (int i = 0; i < 16; i++) {
                            if (getObject().isPropertyChangedByUI("ConsoleData.Gpio", i)) {
                                gpioHasChanged = true;
                                break;
                            }
                        }
                        if (gpioHasChanged) {
                            extenderRestartList.addAll(getObject().getExtenderDatas());
                        }

                        // Collect all changed extender configuration data
                        List<ExtenderData> extenderChangedList = new ArrayList<>();
                        Collection<ExtenderData> extenders = getConfigDataModel().getConfigDataManager().getActiveExtenders();
                        for (ExtenderData extenderData : extenders) {
                            if (extenderData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                extenderChangedList.add(extenderData);
                            }
                        }

                        // Collect all changed user configuration data
                        List<UserData> userDataChangedList = new ArrayList<>();
                        Collection<UserData> users = getConfigDataModel().getConfigDataManager().getActiveUsersAndGroups();
                        for (UserData userData : users) {
                            if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                userDataChangedList.add(userData);
                            }
                        }

                        // Collect all changed function key configuration data
                        List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
                        for (FunctionKeyData functionKeyData : getConfigDataModel().getConfigData().getFunctionKeyDatas()) {
                            if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                functionKeyChangedList.add(functionKeyData);
                            }
                        }

                        // Commit all local changes
                        getConfigDataModel().commit(getUIThreshold());

                        // The commit has already happened at this point, so a
                        // DeviceConnectionException leaves the local commit in place. It shows a
                        // failure status and skips both restart prompts. Extender, user and
                        // function key lists are sent only when non-empty, and the console itself
                        // is always sent last.
                        try {
                            // Transmit the changed configuration data
                            if (!extenderChangedList.isEmpty()) {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendExtenderData(extenderChangedList);
                            }
                            // User and group changes are sent only when the collected list is
                            // non-empty.
                            if (!userDataChangedList.isEmpty()) {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(userDataChangedList);
                            }
                            // Function key changes are sent only when the collected list is
                            // non-empty.
                            if (!functionKeyChangedList.isEmpty()) {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendFunctionKeyData(functionKeyChangedList);
                            }
                            ((TeraSwitchDataModel) getConfigDataModel()).sendConsoleData(Arrays.asList(getObject()));
                            // The success status is shown before the restart prompts, so it
                            // appears even if the user declines them.
                            StatusBar.ComponentProvider status = StatusBar.createTemporary(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.apply.successful"), getLookupModifiable());
                            getLookupModifiable().addLookupItem(status);

                            // The extender restart is offered only when a GPIO change was found
                            // above.
                            if (!extenderRestartList.isEmpty()) {
                                restartExtender(extenderRestartList, "ConsoleAssignment.extender.restart.title", "ConsoleAssignment.extender.restart.message");
                            }

                            // The IO board restart is offered only when the status listener saw
                            // the LOSFRAME bit change.
                            if (restartIoBoard) {
                                restartIOBoard();
                            }

                        } catch (DeviceConnectionException ex) {
                            StatusBar.ComponentProvider status = StatusBar.createTemporary(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.apply.failed"), getLookupModifiable());
                            getLookupModifiable().addLookupItem(status);
                            LOG.log(Level.WARNING, "", ex);
                        }
                    } else {
                        // Without a switch model, apply only commits the local changes and reports
                        // success.
                        getConfigDataModel().commit(getUIThreshold());
                        StatusBar.ComponentProvider status = StatusBar.createTemporary(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.apply.successful"), getLookupModifiable());
                        getLookupModifiable().addLookupItem(status);
                    }

                } catch (BusyException ex) {
                    // A BusyException anywhere in the task, including the commit, ends it with the
                    // busy dialog and no status message.
                    BusyDialog.showDialog();
                }
            });
        }

        /**
         * Asks the user on the calling thread, then posts the restarts as a separate task. Only an
         * explicit No skips them, since closing the dialog returns CLOSED_OPTION. Null entries and
         * transparent fix port extenders are skipped.
         */
        private void restartExtender(List<ExtenderData> list, String resTitle, String resMessage) {
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConsoleAssignment.class, resMessage), NbBundle.getMessage(ConsoleAssignment.class, resTitle), JOptionPane.YES_NO_OPTION);
            if (state == JOptionPane.NO_OPTION) {
                return;
            }
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                for (ExtenderData extenderData : list) {
                    if (null != extenderData && !extenderData.isStatusTransparentFixPort()) {
                        ExtenderRestartProvider.restart(getLookupModifiable(), extenderData, false);
                    }
                }
            });
        }

        /**
         * Maps each assigned extender's port and RdPort to a module number, with eight ports per
         * module, and restarts each module once after the user confirms. For example, ports 1 to 8
         * give module 1, and port 9 or RdPort 12 gives module 2. A value of 0 or below adds
         * nothing.
         */
        private void restartIOBoard() throws BusyException {

            // extract the module ids to be restarted
            List<Integer> modules = new ArrayList<>();
            for (ExtenderData extenderData : getObject().getExtenderDatas()) {
                if (extenderData.getPort() > 0) {
                    int moduleId = ((extenderData.getPort() - 1) / 8) + 1;
                    if (!modules.contains(moduleId)) {
                        modules.add(moduleId);
                    }
                }
                if (extenderData.getRdPort() > 0) {
                    int moduleId = ((extenderData.getRdPort() - 1) / 8) + 1;
                    if (!modules.contains(moduleId)) {
                        modules.add(moduleId);
                    }
                }
            }

            if (modules.size() > 0) {
                // Only a Yes answer restarts. Any other answer leaves restartIoBoard set, so the
                // next apply asks again.
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.restart.message"), NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.restart.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (state == JOptionPane.YES_OPTION) {

                    TeraSwitchDataModel model = (TeraSwitchDataModel) getConfigDataModel();
                    // Grid mode requires both the matrix grid flag and at least one active matrix.
                    // In that case each module is restarted through the external model returned
                    // for that module id.
                    boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled() && model.getConfigDataManager().getActiveMatrices().size() > 0;

                    for (int moduleId : modules) {
                        try {
                            if (isGridEnabled) {
                                TeraSwitchDataModel externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalRWModel(model, moduleId, 0, 0, TeraConstants.CpuType.DEFAULT, false);
                                externalModel.restartIOBoard(moduleId);
                            } else {
                                model.restartIOBoard(moduleId);
                            }
                        } catch (ConfigException ex) {
                            // A failed module is logged and the loop continues with the remaining
                            // modules, and the flag is cleared after the loop whatever the
                            // individual outcomes.
                            LOG.log(Level.WARNING, String.format("Restart of Module %s failed.", moduleId), ex);
                        }
                    }
                    restartIoBoard = false;
                }
            }
        }
    }

    /**
     * Creates a console from a free slot. The type dialog runs on the event dispatch thread, and
     * the data setup is posted to the TeraRequestProcessor.
     */
    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {

            // Without a free console an error dialog is shown and nothing else happens.
            final ConsoleData consoleData = getConfigDataModel().getConfigDataManager().getFreeConsole();
            if (null == consoleData) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.impossible.text"), NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.impossible.title"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
            Collection<ConsoleData> consoles = getConfigDataModel().getConfigData().getConfigDataManager().getActiveConsoles();
            // The template panel lists the active consoles. When there are none, it is dropped so
            // the dialog shows no template choice.
            if (consoles.size() > 0) {
                if (customPanel == null) {
                    customPanel = new OptionExtensionPanel<>(consoles, objectTransformer);
                } else {
                    customPanel.setCollection(consoles);
                }
            } else if (consoles.isEmpty()) {
                customPanel = null;
            }
            final String messageVirtual = NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.typeVirtual.text");
            final String messageReal = NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.typeReal.text");
            final String messageVirtualGroup = NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.typeVirtualGroup.text");

            final String defaultOption;
            // The previous choice becomes the default option, and REAL serves as the fallback.
            switch (selectionType) {
                case VIRTUAL: {
                    defaultOption = messageVirtual;
                    break;
                }
                case VIRTUALGROUP: {
                    defaultOption = messageVirtualGroup;
                    break;
                }
                case REAL:
                default: {
                    defaultOption = messageReal;
                    break;
                }
            }

            // Versions V0504 and above also offer the virtual group option. A null option is
            // treated below as cancel.
            final String option = DefinitionOptionHelper.getOption(
                    NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.message.title"),
                    NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.new.message"),
                    (getConfigDataModel().getConfigMetaData().getVersion() >= Version.V0504) ? new String[]{messageReal, messageVirtual, messageVirtualGroup} : new String[]{messageReal, messageVirtual},
                    defaultOption, customPanel);

            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {

                    // Init mode and the UI local threshold are set before any change. On cancel
                    // both are restored and the free console is left unchanged otherwise.
                    Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setInitMode(true);

                    if (null == option) {
                        consoleData.setInitMode(false);
                        consoleData.setThreshold(oldThreshold);
                        return;
                    }

                    // IDs come from the separate real and virtual auto ID counters, and the name
                    // is built from the ID with five digits. For example, real ID 7 gives
                    // CON_00007 and virtual ID 12 gives VCON_00012.
                    if (messageReal.equals(option)) {
                        selectionType = Type.REAL;
                        consoleData.setId(getConfigDataModel().getConfigDataManager().getAutoIDRealCon());
                        consoleData.setName(String.format("CON_%05d", consoleData.getId()));
                    } else if (messageVirtual.equals(option)) {
                        selectionType = Type.VIRTUAL;
                        consoleData.setStatusVirtual(true);
                        consoleData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCon());
                        consoleData.setName(String.format("VCON_%05d", consoleData.getId()));
                    } else if (messageVirtualGroup.equals(option)) {
                        selectionType = Type.VIRTUALGROUP;
                        consoleData.setStatusVirtual(true);
                        consoleData.setStatusGroup(true);
                        consoleData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCon());
                        consoleData.setName(String.format("VGROUP_%05d", consoleData.getId()));
                    }

                    // In template mode the template overrides the choice made above: its name,
                    // no-access and video-access CPUs, kind and favorites are copied, and a new ID
                    // is drawn for the template's kind.
                    if (null != customPanel && customPanel.isTemplateMode()) {
                        ConsoleData templateConsoleData = (ConsoleData) customPanel.getSelectedItem();

                        consoleData.setName(templateConsoleData.getName());

                        // Noaccess Calculation
                        for (CpuData cpuData : templateConsoleData.getNoAccessCpuDatas()) {
                            consoleData.setNoAccess(cpuData, true);
                        }

                        // Videoaccess Calculation
                        for (CpuData cpuData : templateConsoleData.getVideoAccessCpuDatas()) {
                            consoleData.setVideoAccess(cpuData, true);
                        }

                        // set the correct type of the console
                        if (templateConsoleData.isStatusVirtual() && templateConsoleData.isStatusGroup()) {
                            consoleData.setStatusVirtual(true);
                            consoleData.setStatusGroup(true);
                            consoleData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCon());
                        } else if (templateConsoleData.isStatusVirtual()) {
                            consoleData.setStatusVirtual(true);
                            consoleData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCon());
                        } else {
                            consoleData.setId(getConfigDataModel().getConfigDataManager().getAutoIDRealCon());
                        }

                        // Favoritendaten berechnen
                        for (int i = 0; i < getConfigDataModel().getConfigMetaData().getFavoritesCount(); i++) {
                            // One favorite entry is copied per configured favorites slot, so the
                            // count follows the configuration's metadata.
                            consoleData.setFavoriteData(i, templateConsoleData.getFavoriteData(i));
                        }
                    } else {
                        // Without a template, access depends on the system setting. With con
                        // access, every active CPU and group is cleared from no-access and
                        // video-access. Otherwise every CPU and group is set as no-access.
                        SystemConfigData systemConfigData = getConfigDataModel().getConfigData().getSystemConfigData();
                        // neue consoleDaten allen RW Zugriff geben wenn conAccess, ansonsten keinen
                        if (systemConfigData.getAccessData().isConAccess()) {
                            for (CpuData data : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                                consoleData.setNoAccess(data, false);
                                consoleData.setVideoAccess(data, false);
                            }
                        } else {
                            consoleData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpusAndGroups());
                        }
                    }

                    // Init mode is ended and the new-data flag set before the threshold is
                    // restored. Apply later sees new data and activates the console.
                    consoleData.setInitMode(false);
                    consoleData.setStatusNewData(true);
                    consoleData.setThreshold(oldThreshold);
                    // Showing the prepared console through setObjects is the last step, after all
                    // its data has been set.
                    setObjects(Arrays.asList(consoleData));
                }
            });
        }
    }

    /**
     * Deletes the shown consoles while the view is force-disabled and its updates are suppressed,
     * and shows progress and result in the status bar.
     */
    private final class ConsoleDeleteActionListener extends DeleteActionListener {

        ConsoleDeleteActionListener(LookupModifiable lm, String deleteMessage, String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }

        @Override
        protected void delete() {
            // Force-disabled stays on until the finally block below, which keeps the apply and
            // cancel buttons of the definition panel off during the delete.
            setForceDisabled(true);
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            // The runnable is tied to the window's TabPanel and the TeraRequestProcessor, and it
            // is started immediately by run().
            new LockingRunnable<TabPanel>(tabPanel, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {

                @Override
                protected void runImpl() {
                    final StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.delete"));
                    try {
                        getLookupModifiable().addLookupItem(statusDeleting);
                        // Suppresses updateComponent while the console data is being removed.
                        updateAllowed.getAndSet(false);
                        boolean successful = false;
                        try {
                            successful = ConsoleUtils.deleteConsole(getLookupModifiable(), getConfigDataModel(), getObjectReference().getObjects());
                        } finally {
                            // The object reference is cleared even if deleteConsole throws, and
                            // the status bar shows success or failure accordingly.
                            getObjectReference().setObjects(null);
                            if (successful) {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.delete.successful"), getLookupModifiable()));
                            } else {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.delete.failed"), getLookupModifiable()));
                            }
                        }
                    } catch (BusyException ex) {
                        // A BusyException ends the delete with the busy dialog. The outer finally
                        // block still restores the view.
                        BusyDialog.showDialog();
                    } finally {
                        // Updates are re-enabled before the refresh, otherwise updateComponent
                        // would return without doing anything.
                        updateAllowed.getAndSet(true);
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
                        getLookupModifiable().removeLookupItem(statusDeleting);
                        setForceDisabled(false);
                    }
                }
            }.run();
        }
    }

    /**
     * Enables apply and cancel only when the macro delegate allows it and the view is not
     * force-disabled.
     */
    private static final class ConsoleDefinitionButtonPanel extends DefinitionButtonPanel<ConsoleData> {

        private final MacroButtonPanelDelegate<ConsoleData> delegate;

        ConsoleDefinitionButtonPanel(LookupModifiable lm, ObjectReference<ConsoleData> objectReference, FormPanel formPanel) {
            super(lm, objectReference, formPanel);
            this.delegate = new MacroButtonPanelDelegate<>(lm, objectReference, this);
        }

        @Override
        protected boolean applyShouldBeEnabled() {
            // delegate is null while the superclass constructor runs, so any call made during
            // construction returns false.
            return delegate != null ? delegate.shouldBeEnabled() && !isForceDisabled() : false;
        }

        @Override
        protected boolean cancelShouldBeEnabled() {
            // Uses the same rule as apply, so both buttons are always enabled or disabled
            // together.
            return delegate != null ? delegate.shouldBeEnabled() && !isForceDisabled() : false;
        }
    }
}
