/*
 * Edits the multi-screen setup of one control group through Manual and ACL checkboxes, an
 * arrangement combo filtered by config version, a preview ConfigurationPanel and a per-screen
 * table. User edits go to the Updater, which writes them into the ControlGroupData on the request
 * processor thread. A second listener redraws the preview when the arrangement changes. Model-side
 * changes to Manual or Arrangement call updateForm, but only offline or in online config mode.
 * updateForm relies on configurationPanel and tableModel, which initForm creates, and removeNotify
 * releases the table model, the console provider and the model listener.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.ControlGroup.Arrangement;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class MultiScreenControlFormPanel extends AbstractDefinitionFormPanel<ControlGroupData> {

    private static final System.Logger LOG = System.getLogger(MultiScreenControlFormPanel.class.getName());
    
    /**
     * The same list is used to register mscListener in the constructor and to unregister it in
     * removeNotify, so both must stay in step.
     */
    private static final Collection<String> MSC_LISTENER_PROPERTIES = Arrays.asList("ControlGroupData.Manual", "ControlGroupData.Arrangement");
    private ConfigurationPanel configurationPanel;
    private ScreenTableModel tableModel;
    private GroupConsolesModelProvider groupConsolesModelProvider;
    private ExtTable table;
    /**
     * Kept so removeNotify can remove exactly this listener from the model; it is set to null once
     * removed.
     */
    private PropertyChangeListener mscListener;

    public MultiScreenControlFormPanel(ResourceBundle bundle, TeraConfigDataModel model, ObjectReference<ControlGroupData> objectReference, LookupModifiable lm) {
        super(bundle, model, objectReference, lm,
                "ConsoleData.Status", "ControlGroupData.MscScreenData.Dualhead",
                "ControlGroupData.MscScreenData.Enabled", "ControlGroupData.MscScreenData.Control",
                "ControlGroupData.Arrangement", "ControlGroupData.Manual");
        super.setAutoValidate(false);
        // refresh the form when the manual flag or the arrangement of a control group changes
        model.addPropertyChangeListener(MSC_LISTENER_PROPERTIES, mscListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // For a model that is not a SwitchDataModel the flag is just false, but the next
                // condition still passes through its first operand.
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel ? ((SwitchDataModel) model).isOnlineConfigModeEnabled() : false;
                // only offline or if in config mode
                if (model instanceof SwitchDataModel == false || isConfigModeEnabled) {
                    updateForm();
                }
            }
        });
    }
    
    @Override
    protected JPanel createContentPanel() {
        final ContentPanel contentPanel = new ContentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setPreferredWidth(520);
        return contentPanel;
    }
    
    /**
     * A new wrapper is built on each call; the checkbox and combo labels are looked up in it by
     * property key.
     */
    private ResourceBundle getDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(ControlGroupData.class));
    }

    @Override
    protected void initForm() {
        final JPanel formPanel = new JPanel(new VerticalLayout(4));
        // Labels are 130 px wide when getLocale returns the Locale.JAPAN constant, otherwise 100;
        // the preview gap below uses the same 30 px difference.
        final int labelWidth = getLocale() == Locale.JAPAN ? 130 : 100;

        // The key "ControlGroupData.Manual" must match the keys used by setEnabled, update and the
        // Updater, since the form addresses components by these strings.
        final ComponentPanel<CheckBox> cpcManual = ComponentFactory.createCkbComponent(getDataBundle(), "ControlGroupData.Manual", labelWidth);
        addComponent(cpcManual, false);
        formPanel.add(cpcManual);
        
        final ComponentPanel<CheckBox> cpcAcl = ComponentFactory.createCkbComponent(getDataBundle(), "ControlGroupData.Acl", labelWidth);
        addComponent(cpcAcl, false);
        formPanel.add(cpcAcl);

        // arrangement combo
        final List<Arrangement> arrangements = new ArrayList<>(Arrays.asList(Arrangement.values()));
        // FREE is offered only from V0305 up to but not including V0308; for example V0305 keeps
        // it, V0308 and V0304 drop it.
        if (getModel().getConfigMetaData().getVersion() < Version.V0305 || Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0308)) {
            arrangements.remove(Arrangement.FREE);
        }
        // MSC20 is offered only from V0308 on, so for V0305 to V0307 the list holds every value
        // except MSC20.
        if (getModel().getConfigMetaData().getVersion() < Version.V0308) {
            arrangements.remove(Arrangement.MSC20);
        }
        final Arrangement[] items = arrangements.toArray(Arrangement[]::new);
        final ComponentPanel<ComboBox<Arrangement>> cpcArr = ComponentFactory.createComboBoxComponent(getDataBundle(), "ControlGroupData.Arrangement", items, labelWidth, 150);
        addComponent(cpcArr, false);
        formPanel.add(cpcArr);

        addComponent(formPanel, BorderLayout.NORTH);

        final JPanel centerPanel = new JPanel(new BorderLayout(10, 10));
        // The left gap is 142 or 112 px, 12 px more than the label width in each locale.
        final int hgap = getLocale() == Locale.JAPAN ? 142 : 112;
        final JPanel previewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, hgap, 0));
        configurationPanel = new ConfigurationPanel(getLookupModifiable());
        configurationPanel.setPreferredSize(new Dimension(500, 195));
        previewPanel.add(configurationPanel);
        centerPanel.add(previewPanel, BorderLayout.NORTH);

        tableModel = new ScreenTableModel(getLookupModifiable());
        // tableModel must exist before createTableColumnModel runs, because every column is built
        // against it.
        table = CommonTableUtility.createTable(tableModel, createTableColumnModel());
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Row header 50 px wide; grid colour, grid and small font are reapplied in updateUI so
        // they follow each look-and-feel update.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new ScreenRowHeaderRenderer(), false, 50) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "ID", null, rowHeader);
        pane.setPreferredSize(new Dimension(100, 100));
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        centerPanel.add(pane, BorderLayout.CENTER);

        addComponent(centerPanel, BorderLayout.CENTER);

        // Writes form edits back into the referenced ControlGroupData.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));
        // Mirrors arrangement edits into the preview, posting to the request processor if the
        // event arrives on another thread so the work always runs there.
        addDataChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                    TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                        @Override
                        public void run() {
                            update(evt);
                        }
                    });
                } else {
                    update(evt);
                }
            }
            
            private void update(PropertyChangeEvent evt) {
                // Only arrangement edits matter here; the visibility rule below is the same as in
                // updateForm: HORIZONTAL and BLOCK hide the available panel, while null or any
                // other value shows it.
                if ("ControlGroupData.Arrangement".equals(evt.getPropertyName())) {
                    final Arrangement arrangement = (Arrangement)evt.getNewValue();
                    configurationPanel.setArrangement(arrangement);
                    if (null == arrangement) {
                        configurationPanel.setAvailablePanelVisible(true);
                    } else {
                        switch (arrangement) {
                            case HORIZONTAL:
                                configurationPanel.setAvailablePanelVisible(false);
                                break;
                            case BLOCK:
                                configurationPanel.setAvailablePanelVisible(false);
                                break;
                            default:
                                configurationPanel.setAvailablePanelVisible(true);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds eight columns, 0 to 7, against tableModel; column 6 depends on the config version and
     * column 7's lower bound comes from getFrameMinValue.
     */
    private TableColumnModel createTableColumnModel() {
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tc;

        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tc.setWidth(140);
        tc.setMinWidth(140);
        tc.setMaxWidth(160);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tc.setWidth(140);
        tc.setMinWidth(140);
        tc.setMaxWidth(160);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2, 16));
        tc.setWidth(120);
        tc.setMinWidth(120);
        tc.setMaxWidth(120);
        columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 3, 160));
        tc.setMinWidth(45);
        tc.setMaxWidth(180);
        columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 4, 65));
        tc.setMinWidth(65);
        tc.setMaxWidth(65);
        columnModel.addColumn(tc = CommonTableUtility.createColumnBoolean(tableModel, 5, 65));
        tc.setMinWidth(65);
        tc.setMaxWidth(65);
        // Before V0305 column 6 offers the fixed Owner values; from V0305 on it offers consoles
        // supplied by GroupConsolesModelProvider.
        if (getModel().getConfigMetaData().getVersion() < Version.V0305) {
            columnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 6, TeraConstants.ControlGroup.Owner.values(), Nameable.TRANSFORMER_NAME));
        } else {
            // ConsoleData values are formatted by the id/name transformer with arguments 5, "   "
            // and " ", null shows the shared label, and any other value passes through unchanged.
            final ObjectTransformer consoleTransformer = new DataObject.IdNameObjectTransformer(5, "   ", " ") {
                @Override
                public Object transform(Object value) {
                    if (value instanceof ConsoleData) {
                        return super.transform(ConsoleData.class.cast(value));
                    } else {
                        if (value == null) {
                            return Bundle.MultiScreenControlFormPanel_shared();
                        } else {
                            return value;
                        }
                    }
                }
            };
            // The provider is stored for removeNotify; it is created only in this branch, so
            // before V0305 it stays null.
            columnModel.addColumn(tc = CommonTableUtility.createColumnComboBox(tableModel, 6, 
                    groupConsolesModelProvider = new GroupConsolesModelProvider(this, consoleTransformer), consoleTransformer));
            tc.setWidth(130);
            tc.setMinWidth(120);
            tc.setMaxWidth(160);
        }
        // Frame spinner ranges from getFrameMinValue (0 or -999) to 999 in steps of 1.
        columnModel.addColumn(CommonTableUtility.createColumnSpinner(tableModel, 7, getFrameMinValue(), 999, 1));

        return columnModel;
    }

    @Override
    public void removeNotify() {
        // Each resource is released once and its field set to null, so a repeated removeNotify
        // skips it.
        if (tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }
        if (table != null) {
            table.removeAll();
            table = null;
        }
        if (groupConsolesModelProvider != null) {
            groupConsolesModelProvider.destroy();
            groupConsolesModelProvider = null;
        }
        // The model listener is removed only while the model is still reachable.
        if (mscListener != null && getModel() != null) {
            getModel().removePropertyChangeListener(MSC_LISTENER_PROPERTIES, mscListener);
            mscListener = null;
        }
        super.removeNotify();
    }

    @Override
    protected void updateForm() {
        // The object may be null when no control group is selected.
        final ControlGroupData cgd = getObject();
        // tableModel is null before initForm or after removeNotify, so the table refresh is
        // skipped then.
        if (tableModel != null) {
            tableModel.setObjectReference(getObjectReference());
            tableModel.fireTableDataChanged();
        }
        // With no group, all controls are disabled and the preview shows a fixed HORIZONTAL layout
        // for USWITCH10_4.
        if (cgd == null) {
            setEnabled("ControlGroupData.Manual", false);
            setEnabled("ControlGroupData.Acl", false);
            setEnabled("ControlGroupData.Arrangement", false);
            // const preview
            update("ControlGroupData.Arrangement", Arrangement.HORIZONTAL);
            configurationPanel.setArrangement(Arrangement.HORIZONTAL);
            configurationPanel.setType(DeviceType.USWITCH10_4);
            configurationPanel.setEnabled(false);
            configurationPanel.setAvailablePanelVisible(false);
        } else {
            // Apart from the table refresh, only a SwitchDataModel is handled here; for other
            // models with a selected group nothing else changes.
            if (getModel() instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                // A missing ConfigModeFeature counts as disabled, and isForceDisabled overrides an
                // enabled feature.
                final boolean isConfigModeEnabled = configModeFeature != null ? configModeFeature.isEnabled() && !isForceDisabled() : false;
                setEnabled("ControlGroupData.Manual", isConfigModeEnabled);
                setEnabled("ControlGroupData.Acl", isConfigModeEnabled);
                // The arrangement combo and the preview are editable only when the group is not
                // manual; for example, Manual true disables both even in config mode.
                setEnabled("ControlGroupData.Arrangement", !cgd.isManual() && isConfigModeEnabled);
                configurationPanel.setEnabled(!cgd.isManual() && isConfigModeEnabled);
                update("ControlGroupData.Manual", getObject().isManual());
                update("ControlGroupData.Acl", getObject().isAcl());
                update("ControlGroupData.Arrangement", getObject().getArrangement());
                
                final Arrangement arrangement = getObject().getArrangement();
                configurationPanel.setArrangement(arrangement);
                
                // For any arrangement other than MSC20, each screen with an extender gets its
                // MscDesktop2 height and x/y bounds set to 0. The threshold is switched to
                // UI-local changes around these writes and then restored.
                if (arrangement != Arrangement.MSC20) {
                    for (MscScreenData mscScreenData : getObject().getMscScreenDatas()) {
                        if (mscScreenData.getExtenderData() != null) {
                            final Threshold oldThreshold = mscScreenData.getThreshold();
                            mscScreenData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                            mscScreenData.getExtenderData().getMscDesktop2().setHeight(0);
                            mscScreenData.getExtenderData().getMscDesktop2().setXMin(0);
                            mscScreenData.getExtenderData().getMscDesktop2().setYMin(0);
                            mscScreenData.getExtenderData().getMscDesktop2().setXMax(0);
                            mscScreenData.setThreshold(oldThreshold);
                        }
                    }
                }
                if (null == arrangement) {
                    configurationPanel.setAvailablePanelVisible(true);
                } else {
                    switch (arrangement) {
                        case HORIZONTAL:
                            configurationPanel.setAvailablePanelVisible(false);
                            break;
                        case BLOCK:
                            configurationPanel.setAvailablePanelVisible(false);
                            break;
                        default:
                            configurationPanel.setAvailablePanelVisible(true);
                            break;
                    }
                }                
                // Device type and screen data go to the preview last, after the arrangement is
                // set.
                update(configurationPanel);
            }
        }
    }
    
    /**
     * Returns 0 below V0400 and -999 above V0400. At exactly V0400 it returns -999 only when the
     * firmware of module 0,0,0 on a TeraSwitchDataModel is initialized and at least
     * "04.00.210607"; otherwise it stays 0.
     */
    private int getFrameMinValue() {
        int min = 0;
        final int version = getModel().getConfigMetaData().getVersion();
        if (version == Version.V0400) {
            // negative frame values only with firmware 04.00.210607 or newer
            if (getModel() instanceof TeraSwitchDataModel) {
                try {
                    final ModuleFirmwareData mfd = ((TeraSwitchDataModel) getModel()).getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                    // Plain string comparison: for "04.00.210700", compareTo gives a negative
                    // result, so the condition holds and min becomes -999.
                    if (mfd.isInitialized() && mfd.getVersion() != null && "04.00.210607".compareTo(mfd.getVersion()) <= 0) {
                        min = -999;
                    }
                } catch (BusyException ex) {
                    // On BusyException the minimum stays 0 and only a warning is logged.
                    LOG.log(System.Logger.Level.WARNING, "Could not read config version");
                }
            }
        } else if (version > Version.V0400) {
            min = -999;
        }
        return min;
    }

    private void update(ConfigurationPanel configurationPanel) {
        // Screens FOUR maps to USWITCH10_4; any other value, including null, maps to USWITCH10_8.
        configurationPanel.setType(getObject().getSupportedScreens() == ControlGroupData.SupportedScreens.FOUR ? DeviceType.USWITCH10_4 : DeviceType.USWITCH10_8);
        configurationPanel.setData(getObject().getMscScreenDatas());
    }
    
    /**
     * Only screens with a display are checked. An enabled screen whose owner lacks MSC-active or
     * MSC-master status makes that owner invalid, and each owner is listed once. The owner warning
     * takes precedence over the master warning. Example: two enabled screens, neither with
     * control, means isEnabled is true and isMasterEnabled false, so the master warning shows and
     * false is returned. No enabled screens means valid.
     */
    @Override
    protected boolean extendedValidation() {
        boolean isValid = true;
        boolean isEnabled = false;
        boolean isMasterEnabled = false;
        final List<ConsoleData> invalidOwners = new ArrayList<>();
        for (MscScreenData msc : getObject().getMscScreenDatas()) {
            if (msc.getDisplay() != null) {
                isEnabled |= msc.isEnabled();
                isMasterEnabled |= msc.isEnabled() && msc.isControl();
                final ConsoleData owner = msc.getConsoleDataOwner();
                if (owner != null && (!owner.isStatusMscActive() || !owner.isStatusMscMaster())
                        && msc.isEnabled() && !invalidOwners.contains(owner)) {
                    invalidOwners.add(owner);
                }
            }
        }
        if (!invalidOwners.isEmpty()) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                    Bundle.MultiScreenControlFormPanel_invalidowner_message(), 
                    Bundle.MultiScreenControlFormPanel_invalidowner_title(), 
                    JOptionPane.WARNING_MESSAGE);
            isValid = false;
        } else if (isEnabled && !isMasterEnabled) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                    Bundle.MultiScreenControlFormPanel_invalidmaster_message(), 
                    Bundle.MultiScreenControlFormPanel_invalidmaster_title(), 
                    JOptionPane.WARNING_MESSAGE);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Writes form edits for Manual, ACL and Arrangement into the referenced group, always on the
     * request processor thread.
     */
    private final static class Updater implements PropertyChangeListener {

        private final ObjectReference<ControlGroupData> objectReference;
        private final LookupModifiable lm;

        Updater(final LookupModifiable lm, final ObjectReference<ControlGroupData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // InputComponent.modified only signals that something changed and carries no value to
            // write.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            // With no referenced object the event is dropped.
            if (null != objectReference.getObject()) {
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                // Writes run under the UI-local-changes threshold, and the previous threshold is
                // restored after the single setter call.
                objectReference.getObject().setThreshold(ControlGroupData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("ControlGroupData.Manual".equals(evt.getPropertyName())) {
                    // Any new value other than Boolean.TRUE, including null, sets the flag to
                    // false.
                    objectReference.getObject().setManual(Boolean.TRUE.equals(evt.getNewValue()));
                } else
                if ("ControlGroupData.Acl".equals(evt.getPropertyName())) {
                    objectReference.getObject().setAcl(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ControlGroupData.Arrangement".equals(evt.getPropertyName())) {
                    objectReference.getObject().setArrangement((Arrangement)evt.getNewValue());
                }

                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }    
}
