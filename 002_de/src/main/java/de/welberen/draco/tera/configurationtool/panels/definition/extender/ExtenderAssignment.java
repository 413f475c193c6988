/*
 * Swing editor panel for one extender record in a switch configuration. It shows a tabbed view
 * whose tabs depend on the extender's type, firmware and connection state, plus button bars for
 * creating, applying, cancelling and deleting. createTabbedView and createButtonPanels supply the
 * view and the buttons. updateTabs rebuilds the type-dependent tabs on the event dispatch thread
 * whenever updateComponent runs while the panel is showing and updates are allowed. The new, apply
 * and delete listeners post their work to TeraRequestProcessor, change the data under the UI-local
 * threshold and commit it; with a TeraSwitchDataModel they also send it to the device and may
 * prompt for a module or extender restart.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.common.panel.OptionExtensionPanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionHelper;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.config.ConfigFormPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.edid.EdidFormPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.hid.HidFormPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig.IpCpuConfigFormPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpulog.IpCpuLogFormPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * Edits the extenders held by the object reference from the base class. getObject() serves as the
 * single extender being edited, while the delete path iterates over all referenced objects.
 */
public final class ExtenderAssignment extends AbstractDefinitionAssignment<ExtenderData> {

    private static final System.Logger LOG = System.getLogger(ExtenderAssignment.class.getName());
    /**
     * Created in createButtonPanels, and only in non-SNMP mode, so it stays null otherwise. The
     * OSD panels register it as their data change listener in whichever of the two create methods
     * runs second.
     */
    private DefinitionButtonPanel<ExtenderData> buttonPanel;
    private ExtenderTypeTablePanel extenderTypeTablePanel;
    private EdidFormPanel edidFormPanel1;
    private EdidFormPanel edidFormPanel2;
    private HidFormPanel hidFormPanel;
    private ConfigFormPanel configFormPanel;
    private IpCpuConfigFormPanel ipCpuConfigFormPanel;
    private IpCpuLogFormPanel ipCpuLogFormPanel;
    private GeneralOsdDataFormPanel generalOSDPanel;
    private ExtenderOsdDataFormPanel extenderOSDPanel;
    private ExtenderFormPanel formPanel;
    /**
     * Type chooser for the new-extender dialog. It is built on first use and then reused, with its
     * collection replaced on each later click.
     */
    private OptionExtensionPanel<ExtenderType> customPanel = null;
    private TabbedObjectView<ExtenderData> tabbedObjectView;
    /**
     * Cleared while a delete runs, so status events and refreshes do not rebuild the tabs from
     * half-deleted data. The delete task sets it back in its outer finally block.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    /**
     * Assigned in createButtonPanels. The lookup listener in the constructor publishes or
     * withdraws it depending on whether any JPanelExtender is in the lookup.
     */
    private DeleteActionListener deleteActionListener;
    /**
     * Kept in a field so the lookup result, and with it the listener added in the constructor,
     * stays referenced for as long as this panel.
     */
    private Lookup.Result<JPanelExtender> extenderLookupResult;

    public ExtenderAssignment(LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel, final ObjectReference<ExtenderData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);

        // Status changes arrive as indexed events whose index is an object id. Only an event
        // matching the edited extender's OId refreshes the view, and the refresh is moved onto the
        // event dispatch thread when needed; indexed events for other extenders are ignored
        // silently.
        configDataModel.addPropertyChangeListener("ExtenderData.Status", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (null != getObject() && evt instanceof IndexedPropertyChangeEvent) {
                    if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        if (SwingUtilities.isEventDispatchThread()) {
                            updateComponent();
                        } else {
                            SwingUtilities.invokeLater(() -> updateComponent());
                        }
                    }
                } else {
                    // Reached for non-indexed events and whenever no extender is loaded. Only the
                    // first case is logged, since with no object there is nothing to refresh.
                    if (getObject() != null) {
                        LOG.log(System.Logger.Level.WARNING, "ExtenderAssignment: wrong propertyChange: {0}", evt.getPropertyName());
                    }
                }
            }
        });

        extenderLookupResult = getLookupModifiable().getLookup().lookupResult(JPanelExtender.class);
        extenderLookupResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // An empty result removes the delete listener from the shared lookup. Any
                // JPanelExtender present puts it back through replaceLookupItem.
                Lookup.Result lookupResult = (Lookup.Result) le.getSource();
                Collection instances = lookupResult.allInstances();
                if (instances.isEmpty()) {
                    getLookupModifiable().removeLookupItem(deleteActionListener);
                } else {
                    getLookupModifiable().replaceLookupItem(deleteActionListener);
                }
            }
        });

        setMinimumSize(new Dimension(565, 200));
        setPreferredSize(new Dimension(565, 200));
    }

    @Override
    protected ExtenderFormPanel getFormObjectView() {
        // Created lazily and cached, so createButtonPanels, the cancel listener and updateTabs all
        // work on the same form panel instance until removeNotify clears it.
        if (null == formPanel) {
            formPanel = new ExtenderFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }

        return formPanel;
    }

    @Override
    protected ObjectView<ExtenderData> createTabbedView() {
        // Only the firmware version tab is inserted here, at index 0 and only for a
        // TeraSwitchDataModel. The other panels are just created and left for updateTabs to insert
        // and remove according to the extender type.
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());

        if (getConfigDataModel() instanceof TeraSwitchDataModel) {
            insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.firmwareversion.text"), 0, new FirmwareVersionFormPanel(getLookupModifiable(), getObjectReference(), getHistoryComponent()));

            // The two EDID panels get 8 and 9 as their second argument. Only switch models create
            // them, so in other models these fields stay null and insertTab and removeTab skip
            // them.
            edidFormPanel1 = new EdidFormPanel(this, 8);
            edidFormPanel1.setRemovable(false);
            edidFormPanel2 = new EdidFormPanel(this, 9);
            edidFormPanel2.setRemovable(false);
            hidFormPanel = new HidFormPanel(this);
            hidFormPanel.setRemovable(false);
            configFormPanel = new ConfigFormPanel(this);
            configFormPanel.setRemovable(false);

            // The IP-CPU panels exist only from configuration version V0306 on. Below that they
            // remain null and their tabs never appear.
            if (Version.greaterOrEquals(getConfigDataModel().getConfigMetaData().getVersion(), Version.V0306)) {
                ipCpuConfigFormPanel = new IpCpuConfigFormPanel(this);
                ipCpuConfigFormPanel.setRemovable(false);
                ipCpuLogFormPanel = new IpCpuLogFormPanel(this);
                ipCpuLogFormPanel.setRemovable(false);
            }
        }
        // Every sub-panel is created non-removable and reused across each updateTabs rebuild.
        // removeNotify sets them removable again before tearing them down.
        generalOSDPanel = new GeneralOsdDataFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        generalOSDPanel.setRemovable(false);
        extenderOSDPanel = new ExtenderOsdDataFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        extenderOSDPanel.setRemovable(false);
        // buttonPanel is non-null only if createButtonPanels has already run. createButtonPanels
        // does the same wiring for the opposite order, so the listeners are attached either way.
        if (null != buttonPanel){
            generalOSDPanel.addDataChangeListener(buttonPanel);
            extenderOSDPanel.addDataChangeListener(buttonPanel);
        }
        extenderTypeTablePanel = new ExtenderTypeTablePanel(getLookupModifiable(), getObjectReference());
        extenderTypeTablePanel.setRemovable(false);

        return tabbedObjectView;
    }

    @Override
    public void updateComponent() {
        // Does nothing while a delete is running or while the panel is not showing. When called
        // off the event dispatch thread, the tab rebuild is queued but super.updateComponent runs
        // at once on the calling thread, so it can run before the tabs are rebuilt.
        if (updateAllowed.get() && isShowing()) {

            if (SwingUtilities.isEventDispatchThread()) {
                updateTabs();
            } else {
                SwingUtilities.invokeLater(() -> updateTabs());
            }
            super.updateComponent();
        }
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();
        // SNMP configurations get only a bar with restart and locate, and those only for a
        // TeraSwitchDataModel. All other configurations also get the two wizard actions and the
        // full new, delete, apply and cancel bar.
        if (!getConfigDataModel().getConfigMetaData().isSnmpVersion()){

            final DefaultButtonPanel cadButtonPanel = new DefaultButtonPanel<>(getLookupModifiable(), getObjectReference(), 2);
            cadButtonPanel.addAction(new ExtenderAssignToWizardAction(this, getLookupModifiable(), getObjectReference()));
            cadButtonPanel.addAction(new ExtenderCopyFromWizardAction(this, getLookupModifiable(), getObjectReference()));

            if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                cadButtonPanel.addAction(new RestartExtenderAction(this, getLookupModifiable(), getObjectReference()));
                cadButtonPanel.addAction(new LocateExtenderAction(this, getLookupModifiable(), getObjectReference()));
            }
            buttonPanels.add(cadButtonPanel);

            /*
             * Neuer Standard-Buttonbar
             */
            buttonPanel = new DefinitionButtonPanel<>(getLookupModifiable(), getObjectReference(), getFormObjectView());
            buttonPanel.setNewButtonText(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.new.text"));
            buttonPanel.setDeleteButtonText(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.text"));

            // The delete listener is stored in the field as it is registered. This is the object
            // the constructor's lookup listener later adds to or removes from the lookup.
            buttonPanel.addNewButtonActionListener(new NewActionListener());
            buttonPanel.addDeleteButtonActionListener(deleteActionListener = new ExtenderDeleteActionListener(getLookupModifiable(),
                    NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.message"),
                    NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.message.title")));
            buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
            // The cancel logic lives in the base CancelActionListener. This subclass only supplies
            // the extender's active status as isActive and needs no finishing step.
            buttonPanel.addCancelButtonActionListener(new CancelActionListener<ExtenderData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
                @Override
                protected boolean isActive(ExtenderData dataObject) {
                    return dataObject.isStatusActive();
                }

                @Override
                protected void finish() {
                    // nothing to do
                }
            });

            // Publishes the button panel in an enclosing definition panel's lookup when one is
            // present. Without one, the bar is still returned but is not published there.
            final AbstractDefinitionPanel defPanel = (AbstractDefinitionPanel) getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
            if(defPanel != null){
                defPanel.replaceLookupItem(buttonPanel);
            }

            // The validator receives the data model, the history component and the button panel in
            // its constructor and is not kept in a field. Only its title, message and history
            // feature are set here.
            DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(),  buttonPanel);
            applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
            applyCancelValidator.setTitle(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.applycancelvalidator.message.title"));
            applyCancelValidator.setMessage(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.applycancelvalidator.message"));

            buttonPanels.add(buttonPanel);

            // The null checks cover the case where createTabbedView has not run yet; that method
            // then wires the listeners itself.
            if (null != generalOSDPanel) {
                generalOSDPanel.addDataChangeListener(buttonPanel);
            }
            if (null != extenderOSDPanel){
                extenderOSDPanel.addDataChangeListener(buttonPanel);
            }
        } else {
            final DefaultButtonPanel cadButtonPanel = new DefaultButtonPanel<>(getLookupModifiable(), getObjectReference(), 2);

            if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                cadButtonPanel.addAction(new RestartExtenderAction(this, getLookupModifiable(), getObjectReference()));
                cadButtonPanel.addAction(new LocateExtenderAction(this, getLookupModifiable(), getObjectReference()));
            }
            buttonPanels.add(cadButtonPanel);
        }

        return buttonPanels;
    }

    private void updateTabs() {
        // Does nothing when no extender is loaded, so the current tabs stay as they are.
        final ObjectReference<ExtenderData> objectReference = getFormObjectView().getObjectReference();
        if (objectReference != null && objectReference.getObject() != null) {
            // Remembered before the rebuild so the same panel can be reselected afterwards if it
            // is still among the tabs.
            final Component selectedComponent = tabbedObjectView.getComponent().getSelectedComponent();
            ExtenderData extenderData = objectReference.getObject();
            int tabIndex = 0;

            // tabIndex is the next insertion slot. With the firmware tab at 0 the dynamic tabs
            // start at 1; otherwise they start at 0.
            if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                // Skip FirmwareVersion Panel
                ++tabIndex;
            }
            // Every type-dependent tab is removed first, so the rebuild always starts from the
            // same layout whatever the previous extender type was. removeTab ignores panels that
            // are null or not currently shown.
            removeTab(extenderTypeTablePanel);
            removeTab(generalOSDPanel);
            removeTab(extenderOSDPanel);
            removeTab(hidFormPanel);
            removeTab(edidFormPanel1);
            removeTab(edidFormPanel2);
            removeTab(configFormPanel);
            removeTab(ipCpuConfigFormPanel);
            removeTab(ipCpuLogFormPanel);

            // Console extenders that are not of the UNI console type get the OSD tabs unless in
            // SNMP mode, plus the config tab and edit locking for switch models. For example, with
            // the firmware tab at 0, non-SNMP mode and a SwitchDataModel, general OSD goes to 1,
            // extender OSD to 2, config to 3 and the type tab to 4.
            if ((extenderData.isHidConType() || extenderData.isConType()) && !extenderData.isUniConType()) {
                if (!getConfigDataModel().getConfigMetaData().isSnmpVersion()){
                    tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.generaldata.text"), tabIndex, generalOSDPanel);
                    tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.extenderdata.text"), tabIndex, extenderOSDPanel);
                }
                if (getConfigDataModel() instanceof SwitchDataModel) {
                    // The OSD panels stay editable only while online config mode is on and the
                    // panel is not force-disabled. Models that are not switch models always leave
                    // them enabled.
                    boolean isConfigModeEnabled = ((SwitchDataModel)getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                    ComponentUtility.enableComponentsRecursive(generalOSDPanel, isConfigModeEnabled);
                    ComponentUtility.enableComponentsRecursive(extenderOSDPanel, isConfigModeEnabled);
                    tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.config.text"), tabIndex, configFormPanel);
                } else {
                    ComponentUtility.enableComponentsRecursive(generalOSDPanel, true);
                    ComponentUtility.enableComponentsRecursive(extenderOSDPanel, true);
                }
            } else if (extenderData.isCustConType()) {
                // Custom console extenders get only the general OSD tab, and not even that in SNMP
                // mode.
                if (!getConfigDataModel().getConfigMetaData().isSnmpVersion()){
                    tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.generaldata.text"), tabIndex, generalOSDPanel);
                }
            } else if (extenderData.isHidCpuType() || extenderData.isCpuType()) {
                final ModuleFirmwareData mfd;
                TeraSwitchDataModel teraSwitchDataModel;
                int level1;
                int level2;

                if (getConfigDataModel() instanceof SwitchDataModel) {
                    // CPU extenders that are not of the USB CPU type get tabs only in SNMP mode or
                    // when their port is connected. Otherwise only the type tab follows. The HID
                    // tab is added only for HID CPU extenders.
                    if (   extenderData.isCpuType()
                        &&  !extenderData.isUsbCpuType()
                        && (   getConfigDataModel().getConfigMetaData().isSnmpVersion()
                            || (extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()))) {
                        tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.config.text"), tabIndex, configFormPanel);
                        if (extenderData.isHidCpuType()) {
                            tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.hid.text"), tabIndex, hidFormPanel);
                        }

                        // The two levels locate the extender for the firmware lookup. If either is
                        // below zero, the lookup and the tabs that depend on it are skipped.
                        teraSwitchDataModel = (TeraSwitchDataModel) getConfigDataModel();
                        level1 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel1(teraSwitchDataModel, extenderData);
                        level2 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel2(teraSwitchDataModel, extenderData);
                        if (level1 > -1 && level2 > -1) {
                            try {
                                // Firmware data is read with PREFER_CACHE. A BusyException from
                                // this read is logged and leaves only the tabs added so far, with
                                // the type tab still appended after them.
                                mfd = teraSwitchDataModel.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                                // Tabs are added only for an initialized firmware record whose
                                // name contains neither the EXT_EXT_SCPU nor the EXT_FCT_SCPU
                                // display name. A name containing the EXT_EXT_IPCPU or
                                // EXT_ECT_IDCPU display name gets EDID plus the two IP-CPU tabs.
                                // Any other name gets the first EDID tab, and also the second one
                                // when the name contains DL, DH or DD.
                                if (mfd.isInitialized()&&
                                        mfd.getName() != null &&
                                        (
                                            !mfd.getName().contains(UpdType.EXT_EXT_SCPU.getDisplayName())
                                            && !mfd.getName().contains(UpdType.EXT_FCT_SCPU.getDisplayName())
                                        )) {
                                    if (mfd.getName().contains(UpdType.EXT_EXT_IPCPU.getDisplayName())
                                            || mfd.getName().contains(UpdType.EXT_ECT_IDCPU.getDisplayName())) {
                                            tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.edid.text"), tabIndex, edidFormPanel1);
                                            tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.ipcpuconfig.text"), tabIndex, ipCpuConfigFormPanel);
                                            tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.ipcpulog.text"), tabIndex, ipCpuLogFormPanel);

                                    }else {
                                        tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.edid.text"), tabIndex, edidFormPanel1);
                                        if (mfd.getName().contains("DL")
                                                || mfd.getName().contains("DH")
                                                || mfd.getName().contains("DD")) {
                                            tabIndex = insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.edid2.text"), tabIndex, edidFormPanel2);
                                        }
                                    }
                                }
                            } catch (BusyException ex) {
                                LOG.log(System.Logger.Level.WARNING, "", ex);
                            }
                        }
                    }
                }
            }

            // The extender type tab is always appended last, after whatever was inserted above.
            insertTab(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.tab.extenderType.text"), tabIndex, extenderTypeTablePanel);
            // indexOfComponent returns -1 when the previously selected panel was not reinserted.
            // In that case the selection is left as the tabbed pane set it.
            int index = tabbedObjectView.getComponent().indexOfComponent(selectedComponent);
            if (index >= 0) {
                tabbedObjectView.getComponent().setSelectedIndex(index);
            }
        }
    }

    /**
     * Returns the slot for the next tab: index + 1 after a real insertion, or index unchanged when
     * the view is null or already in the tabbed pane. For example, insertTab(t, 1, panel) returns
     * 2 if panel was inserted at 1, but 1 if it was already shown, so chained calls never leave
     * gaps.
     */
    private int insertTab(String title, int index, ObjectView<ExtenderData> objectView) {
        int newIndex = index;
        if (objectView != null) {
            final int oldIndex = tabbedObjectView.getComponent().indexOfComponent(objectView.getComponent());

            if (oldIndex < 0) {
                tabbedObjectView.insertObjectView(title, newIndex++, objectView);
            }
        }
        return newIndex;
    }

    /**
     * Removes the view's tab if present. Null views and views not in the pane are ignored, which
     * lets updateTabs remove every optional panel unconditionally.
     */
    private void removeTab(ObjectView<ExtenderData> objectView) {
        if (objectView != null) {
            final int index = tabbedObjectView.getComponent().indexOfComponent(objectView.getComponent());
            if (index >= 0) {
                tabbedObjectView.getComponent().removeTabAt(index);
            }
        }
    }

    @Override
    public void removeNotify() {
        // Each sub-panel is made removable before its own removeNotify, and its field is cleared
        // afterwards.
        if (extenderTypeTablePanel != null) {
            extenderTypeTablePanel.setRemovable(true);
            extenderTypeTablePanel.removeNotify();
            extenderTypeTablePanel = null;
        }
        if (edidFormPanel1 != null) {
            edidFormPanel1.setRemovable(true);
            edidFormPanel1.removeNotify();
            edidFormPanel1 = null;
        }
        if (edidFormPanel2 != null) {
            edidFormPanel2.setRemovable(true);
            edidFormPanel2.removeNotify();
            edidFormPanel2 = null;
        }
        if (hidFormPanel != null) {
            hidFormPanel.setRemovable(true);
            hidFormPanel.removeNotify();
            hidFormPanel = null;
        }
        if (configFormPanel != null) {
            configFormPanel.setRemovable(true);
            configFormPanel.removeNotify();
            configFormPanel = null;
        }
        if (ipCpuConfigFormPanel != null) {
            ipCpuConfigFormPanel.setRemovable(true);
            ipCpuConfigFormPanel.removeNotify();
            ipCpuConfigFormPanel = null;
        }

        if (ipCpuLogFormPanel != null) {
            ipCpuLogFormPanel.setRemovable(true);
            ipCpuLogFormPanel.removeNotify();
            ipCpuLogFormPanel = null;
        }
        if (generalOSDPanel != null) {
            // The OSD panels are detached from the button panel before buttonPanel itself is
            // cleared below.
            generalOSDPanel.removeDataChangeListener(buttonPanel);
            generalOSDPanel.setRemovable(true);
            generalOSDPanel.removeNotify();
            generalOSDPanel = null;
        }
        if (extenderOSDPanel != null) {
            extenderOSDPanel.removeDataChangeListener(buttonPanel);
            extenderOSDPanel.setRemovable(true);
            extenderOSDPanel.removeNotify();
            extenderOSDPanel = null;
        }
        // Empties the tabbed pane before dropping it, including the firmware tab, which has no
        // field of its own.
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        // Clearing formPanel means getFormObjectView would build a new form panel if it were
        // called again.
        formPanel = null;
        buttonPanel = null;
        customPanel = null;
        super.removeNotify();
    }

    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
                // A free extender slot is required. Without one, an error dialog is shown and
                // nothing else happens.
                final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getFreeExtender();

                if (null == extenderData) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.new.impossible.text"), NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.new.impossible.title"), OptionPane.ERROR_MESSAGE);
                    return;
                }

                final Collection<ExtenderType> types;

                // Switch models offer only the online-available types; other models offer all of
                // them.
                if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                    types = Arrays.asList(ExtenderType.onlineAvailableValues());
                } else {
                    types = Arrays.asList(ExtenderType.values());
                }

                if (customPanel == null) {
                    customPanel = new OptionExtensionPanel<>(types, Nameable.TRANSFORMER_NAME);
                } else {
                    customPanel.setCollection(types);
                }

                // The returned option is compared with customPanel.getOption() in the posted task,
                // and only an equal value counts as confirmation.
                final String option = DefinitionOptionHelper.getOption(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.new.message.title"),
                        NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.new.message"),
                        null,
                        customPanel.getOption(),
                        customPanel);

                // The change is posted to TeraRequestProcessor. The threshold is raised to
                // THRESHOLD_UI_LOCAL_CHANGES for the edits and restored on both the confirm path
                // and the cancel path.
                TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                    final Threshold oldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);

                    if (customPanel.getOption().equals(option)) {
                        // A new auto ID is assigned and the name is derived from it, zero-padded
                        // to nine digits: id 42 gives EXT_000000042.
                        extenderData.setId(getConfigDataModel().getConfigDataManager().getAutoIDExtender());
                        extenderData.setName(String.format("EXT_%09d", extenderData.getId()));

                        final ExtenderType type = (ExtenderType) customPanel.getSelectedItem();

                        // Each case sets one type bit with setBits on the existing type value,
                        // plus the status flags for that kind; a type without a case leaves the
                        // type unchanged. The console kinds other than USB also initialise OSD
                        // defaults, and CUST_CON_EXT initialises only the general ones.
                        switch (type) {
                            case CON_EXT:
                                extenderData.getExtenderOsdData().initDefaults();
                                extenderData.getGeneralOsdData().initDefaults();
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, 65536));
                                extenderData.getExtenderOsdData().setStatusActive(true);
                                break;
                            case CPU_EXT:
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, 1));
                                extenderData.setStatusMsc20x2(true);
                                extenderData.getExtenderOsdData().setStatusActive(true);
                                break;
                            case USB_CON_EXT:
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, TeraConstants.Extender.Type.IN1_USB20));
                                extenderData.setStatusTransparentFixPort(true);
                                break;
                            case USB_CPU_EXT:
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, TeraConstants.Extender.Type.OUT1_USB20));
                                extenderData.setStatusTransparentFixPort(true);
                                break;
                            case CUST_CON_EXT:
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, 128));
                                extenderData.getGeneralOsdData().initDefaults();
                                extenderData.setStatusTransparentFixPort(true);
                                break;
                            case CUST_CPU_EXT:
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, 8388608));
                                extenderData.setStatusTransparentFixPort(true);
                                break;
                            case FIXED_CON_EXT:
                                extenderData.getExtenderOsdData().initDefaults();
                                extenderData.getGeneralOsdData().initDefaults();
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, 65536));
                                extenderData.setStatusFixPort(true);
                                break;
                            case FIXED_CPU_EXT:
                                extenderData.setType(de.welberen.draco.datamodel.utils.Utilities.setBits(extenderData.getType(), true, 1));
                                extenderData.setStatusFixPort(true);
                                break;
                        }

                        // The extender is marked as new data so ApplyActionListener activates it
                        // on the first apply. setObjects then shows it in the editor.
                        extenderData.setStatusNewData(true);
                        extenderData.setThreshold(oldThreshold);
                        setObjects(Arrays.asList(extenderData));
                    } else {
                        extenderData.setThreshold(oldThreshold);
                    }
                });

        }
    }

    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The apply work is posted to TeraRequestProcessor. A BusyException anywhere in it,
            // including one from restartIOBoard, ends in the busy dialog.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {

                try {
                    // Three restart reasons are collected while the changes are examined. At most
                    // one restart follows: the fix-port case first, then the UNI change, then the
                    // extender restart.
                    boolean newUsbFixPortExtender = false;
                    boolean uniPortExtenderChanged = false;
                    boolean extenderRestartRequired = false;

                    final boolean isNewData = getObject().isStatusNewData();
                    final DisplayData displayData = getObject().getGeneralOsdData();
                    // A hot key or fast key changed in the UI requires the extender to be
                    // restarted after sending.
                    if (displayData.isPropertyChangedByUI("DisplayData.HotKey") || displayData.isPropertyChangedByUI("DisplayData.FastKey")) {
                        extenderRestartRequired = true;
                    }

                    // New data is activated and its new flag cleared under the UI-local threshold,
                    // which is restored right after. A new transparent fix-port USB extender asks
                    // for an IO board restart.
                    if (isNewData) {
                        final Threshold oldThreshold = getObject().getThreshold();
                        getObject().setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        getObject().setStatusActive(true);
                        getObject().setStatusNewData(false);
                        getObject().setThreshold(oldThreshold);

                        if (getObject().isStatusTransparentFixPort() && (getObject().isUsbConType() || getObject().isUsbCpuType())) {
                            newUsbFixPortExtender = true;
                        }
                    } else if (getObject().isPropertyChangedByUI("ExtenderData.Port")) {
                        // For existing data, only a port change made in the UI matters here. On a
                        // UNI extender it asks for the UNI restart; otherwise a transparent
                        // fix-port extender asks for the fix-port restart.
                        if (getObject().isUniType()) {
                            uniPortExtenderChanged = true;
                            LOG.log(System.Logger.Level.INFO, "UNI Port changed");
                        } else {
                            if (getObject().isStatusTransparentFixPort()) {
                                newUsbFixPortExtender = true;
                            }
                        }
                    }

                    if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                        // Any type change on existing data is treated like a UNI change as well.
                        // This check uses isPropertyChanged rather than the UI-only variant.
                        if (!isNewData && getObject().isPropertyChanged("ExtenderData.Type")) {
                            uniPortExtenderChanged = true;
                            LOG.log(System.Logger.Level.INFO, "UNI Type changed");
                        }

                        // Console and CPU name changes are checked ahead of the commit below. Only
                        // a name edited through the UI causes the console or CPU record to be
                        // sent, and only the record matching the extender's console or CPU type is
                        // considered.
                        ConsoleData changedConsoleData = null;
                        CpuData changedCpuData = null;

                        // store changed ConsoleData or Cpu Name
                        if (getObject().isConType()) {
                            final ConsoleData consoleData = getObject().getConsoleData();
                            if (consoleData != null && consoleData.isPropertyChangedByUI("ConsoleData.Name")) {
                                changedConsoleData = consoleData;
                            }
                        } else if (getObject().isCpuType()) {
                            final CpuData cpuData = getObject().getCpuData();
                            if (cpuData != null && cpuData.isPropertyChangedByUI("CpuData.Name"))  {
                                changedCpuData = cpuData;
                            }
                        }

                        // commit and send extender data
                        getConfigDataModel().commit(getUIThreshold());

                        // After the commit above at the UI threshold, the extender is sent first,
                        // followed by any changed console record or CPU record.
                        try {
                            ((TeraSwitchDataModel)getConfigDataModel()).sendExtenderData(Arrays.asList(getObject()));

                            if (changedConsoleData != null) {
                                ((TeraSwitchDataModel)getConfigDataModel()).sendConsoleData(Arrays.asList(changedConsoleData));
                            }

                            if (changedCpuData != null) {
                                ((TeraSwitchDataModel)getConfigDataModel()).sendCpuData(Arrays.asList(changedCpuData));
                            }

                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.apply.successful"), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            // A connection failure is only reported and logged; the restart
                            // prompts below still follow.
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.apply.failed"), getLookupModifiable()));
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        }

                        if (newUsbFixPortExtender) {
                            final String title = NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.apply.fixport.restart.title");
                            final String message = NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.apply.fixport.restart.message");
                            restartIOBoard(title, message);
                        } else if (uniPortExtenderChanged) {
                            final String title = NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.apply.changed.restart.title");
                            final String message = NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.apply.changed.restart.message");
                            restartIOBoard(title, message);
                        } else if (extenderRestartRequired) {
                            Utils.restartExtender(getLookupModifiable(), Arrays.asList(getObject()), true);
                        }
                    } else {
                        // not a TERA switch model: commit only
                        getConfigDataModel().commit(getUIThreshold());
                    }
                } catch (BusyException busyEx) {
                    BusyDialog.showDialog();
                }
            });
        }

        /**
         * Asks first and does nothing unless the user answers yes. The module follows from the
         * port in groups of eight: ports 1 to 8 give module 1, port 9 gives module 2, and port 20
         * gives (20-1)/8+1 = 3.
         */
        private void restartIOBoard(String title, String message) throws BusyException {
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, title, OptionPane.YES_NO_OPTION, OptionPane.QUESTION_MESSAGE);
            if (state == OptionPane.YES_OPTION) {
                int moduleId = (getObject().getPort() - 1) / 8 + 1;
                try {
                    TeraSwitchDataModel model = (TeraSwitchDataModel) getConfigDataModel();
                    // With a matrix grid enabled and at least one active matrix, the restart goes
                    // through the model returned by Utilities.getExternalRWModel for that module;
                    // otherwise it goes through this model. A ConfigException is logged with the
                    // module id, and a BusyException propagates to the apply task.
                    boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled() && model.getConfigDataManager().getActiveMatrices().size() > 0;
                    if (isGridEnabled) {
                        model = Utilities.getExternalRWModel(model, moduleId, 0, 0, TeraConstants.CpuType.DEFAULT, false);
                        model.restartIOBoard(moduleId);
                    } else {
                        model.restartIOBoard(moduleId);
                    }
                } catch (ConfigException ex) {
                    LOG.log(System.Logger.Level.WARNING, String.format("Restart of Module %s failed.", moduleId), ex);
                }
            }
        }
    }

    /**
     * Deletes every referenced extender in a posted task. The outcome is reported in the status
     * bar and, for failures or skipped online extenders, also in a dialog.
     */
    private final class ExtenderDeleteActionListener extends DeleteActionListener {

        ExtenderDeleteActionListener(LookupModifiable lm, String deleteMessage, String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }

        @Override
        protected void delete() {

            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    // Blocks updateComponent for the whole delete. The outer finally restores it
                    // and refreshes the view, even when a BusyException occurs.
                    updateAllowed.getAndSet(false);
                    boolean successful = true;

                    final List<ExtenderData> extenderDataList = new ArrayList<>();
                    final List<ConsoleData> consolesChangeList = new ArrayList<>();
                    final List<CpuData> cpusChangeList = new ArrayList<>();
                    final List<PortData> portsChangeList = new ArrayList<>();
                    boolean invalidDeletionState = false;

                    // The switch model is taken from the lookup, not from getConfigDataModel. When
                    // none is there, every referenced extender may be deleted.
                    final TeraSwitchDataModel tsdModel = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

                    for (ExtenderData obj :  getObjectReference().getObjects()) {
                        // With a switch model present, an online extender is deletable only if it
                        // is a fix-port or transparent fix-port extender. Other online extenders
                        // are skipped and set invalidDeletionState.
                        if (tsdModel == null || !obj.isStatusOnline() || obj.isStatusTransparentFixPort() || obj.isStatusFixPort()) {
                            extenderDataList.add(obj);
                        } else {
                            invalidDeletionState = true;
                        }
                    }

                    for (ExtenderData extenderData : extenderDataList) {
                        // Each linked console or CPU record is collected once. Because of the
                        // else-if, an extender linked to both contributes only its console.
                        if ((extenderData.getConsoleData() != null)  && (!consolesChangeList.contains(extenderData.getConsoleData()))) {
                            consolesChangeList.add(extenderData.getConsoleData());
                        } else if ((extenderData.getCpuData() != null) && (!cpusChangeList.contains(extenderData.getCpuData()))) {
                            cpusChangeList.add(extenderData.getCpuData());
                        }

                        // delete(false) runs under the UI-local threshold, and each extender's
                        // previous threshold is put back afterwards.
                        final Threshold oldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        extenderData.delete(false);
                        extenderData.setThreshold(oldThreshold);
                    }

                    try {
                        // Deletions reach the device only in online config mode of a
                        // TeraSwitchDataModel, in the order consoles, CPUs, extenders. Otherwise
                        // nothing is sent and the delete counts as successful.
                        final boolean onlineConfigModeEnabled = (getConfigDataModel() instanceof TeraSwitchDataModel) && (((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled());
                        if (onlineConfigModeEnabled) {
                            if (!consolesChangeList.isEmpty()) {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendConsoleData(consolesChangeList);
                            }
                            if (!cpusChangeList.isEmpty()) {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendCpuData(cpusChangeList);
                            }
                            if (!extenderDataList.isEmpty()) {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendExtenderData(extenderDataList);
                            }
                        }
                    } catch (DeviceConnectionException ex) {
                        // On a connection failure, every deleted extender is rolled back and the
                        // attempt is marked unsuccessful.
                        successful = false;
                        for (ExtenderData obj : extenderDataList) {
                            obj.rollback();
                        }
                        for (ConsoleData consoleData : consolesChangeList) {
                            if (consoleData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                consoleData.rollback();
                            }
                        }
                        for (CpuData cpuData : cpusChangeList) {
                            if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                cpuData.rollback();
                            }
                        }
                        for (PortData portData : portsChangeList) {
                            if (portData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                portData.rollback();
                            }
                        }
                    } finally {

                        // Runs for both outcomes. After a successful send each extender's status
                        // is set to 0, and then every extender, including rolled-back ones, is
                        // committed at the UI threshold.
                        for (ExtenderData obj : extenderDataList) {
                            final Threshold oldThreshold = obj.getThreshold();
                            obj.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                            if (successful) {
                                obj.setStatus(0);
                            }
                            obj.commit(getUIThreshold());
                            obj.setThreshold(oldThreshold);
                        }

                        for (ConsoleData consoleData : consolesChangeList) {
                            if (consoleData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                consoleData.commit(getUIThreshold());
                            }
                        }
                        for (CpuData cpuData : cpusChangeList) {
                            if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                cpuData.commit(getUIThreshold());
                            }
                        }
                        for (PortData portData : portsChangeList) {
                            if (portData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                portData.commit(getUIThreshold());
                            }
                        }

                        // The editor is emptied whenever at least one extender went through the
                        // delete path, even if the send failed.
                        if (!extenderDataList.isEmpty()) {
                            getObjectReference().setObjects(null);
                        }
                        // Success with skipped online extenders warns in both the status bar and a
                        // dialog. Plain success only updates the status bar, and a failure shows
                        // both the status bar message and an error dialog.
                        if (successful) {
                            if (invalidDeletionState) {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.invalid"), getLookupModifiable()));
                                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.invalid"), NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.title"), OptionPane.WARNING_MESSAGE);
                            } else {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.successful"), getLookupModifiable()));
                            }
                        } else {
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.failed"), getLookupModifiable()));
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.failed"), NbBundle.getMessage(ExtenderAssignment.class, "ExtenderAssignment.delete.title"), OptionPane.ERROR_MESSAGE);
                        }
                    }
                } catch (BusyException busyEx) {
                    BusyDialog.showDialog();
                } finally {
                    updateAllowed.getAndSet(true);
                    // The final refresh is moved to the event dispatch thread when this task runs
                    // on another thread.
                    if (SwingUtilities.isEventDispatchThread()) {
                        updateComponent();
                    } else {
                        SwingUtilities.invokeLater(() -> updateComponent());
                    }
                }
            });
        }
    }
}
