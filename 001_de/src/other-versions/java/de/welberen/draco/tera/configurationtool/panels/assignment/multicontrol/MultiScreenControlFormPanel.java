/*
 * Edits one multi-screen control group with a manual checkbox and an arrangement combo, a preview
 * of the screen layout, and a table of the group's screens. User edits reach the data through
 * data-change listeners that run on the TeraRequestProcessor thread: one writes into the
 * referenced ControlGroupData under a temporary threshold, and one refreshes the preview when the
 * arrangement changes. In the other direction, a model listener on the manual and arrangement
 * properties calls updateForm, which reloads the table, sets what is editable from config mode and
 * pushes arrangement, device type and screens into the preview. That listener is registered in the
 * constructor, removed in removeNotify along with the table resources, and re-added in addNotify.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.CONTROLGROUP;
import de.welberen.draco.tera.datamodel.TeraConstants.CONTROLGROUP.Arrangement;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData.SupportedScreens;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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

    private ConfigurationPanel configurationPanel;
    private ScreenTableModel tableModel;
    private GroupConsolesModelProvider groupConsolesModelProvider;
    private ExtTable table;
    private PropertyChangeListener modelListener;
    private boolean modelListenerRegistered;

    public MultiScreenControlFormPanel(final ResourceBundle bundle, final TeraConfigDataModel model, final ObjectReference<ControlGroupData> objectReference, final LookupModifiable lookupModifiable) {
        super(bundle, model, objectReference, lookupModifiable, "ConsoleData.Status", "ControlGroupData.MscScreenData.Enabled", "ControlGroupData.MscScreenData.Control", "ControlGroupData.Arrangement", "ControlGroupData.Manual");
        super.setAutoValidate(false);

        // For a SwitchDataModel the form is refreshed only while online config mode is enabled;
        // any other model always refreshes. The listener is kept in a field so removeNotify and
        // addNotify can detach and reattach the same instance.
        model.addPropertyChangeListener(Arrays.asList("ControlGroupData.Manual", "ControlGroupData.Arrangement"), modelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
                if (!(model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    updateForm();
                }
            }
        });
        // Records the constructor's registration so the first addNotify does not add the listener
        // a second time.
        modelListenerRegistered = true;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Re-registers only after removeNotify has cleared the flag, as when the panel is removed
        // from and added back to a container.
        if (!modelListenerRegistered) {
            getModel().addPropertyChangeListener(Arrays.asList("ControlGroupData.Manual", "ControlGroupData.Arrangement"), modelListener);
            modelListenerRegistered = true;
        }
    }

    @Override
    protected JPanel createContentPanel() {
        ContentPanel contentPanel = new ContentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setPreferredWidth(520);
        return contentPanel;
    }

    private ResourceBundle getDataBundle() {
        // A new wrapper is built on each call, and the manual and arrangement components take
        // their texts from the ControlGroupData bundle rather than from this panel's bundle.
        return new SaveResourceBundle(NbBundle.getBundle(ControlGroupData.class));
    }

    @Override
    @NbBundle.Messages("MultiScreenControlFormPanel.shared=- shared -")
    protected void initForm() {
        JPanel formPanel = new JPanel(new VerticalLayout(4));
        ComponentPanel<CheckBox> cpcManual = ComponentFactory.createCkbComponent(getDataBundle(),
                "ControlGroupData.Manual", 100);
        addComponent(cpcManual, false);
        // Both components sit in a vertical panel that goes to the north of the content panel.
        formPanel.add(cpcManual);

        ComponentPanel<ComboBox> cpcArr = ComponentFactory.createComboBoxComponent(getDataBundle(),
                "ControlGroupData.Arrangement", 100, 150);
        addComponent(cpcArr, false);
        formPanel.add(cpcArr);

        addComponent(formPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new BorderLayout(10, 10));
        JPanel previewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 112, 0));
        // The preview is created here and later used without a null check by updateForm and the
        // arrangement listener, so initForm must have run before either of them.
        configurationPanel = new ConfigurationPanel(getLookupModifiable());
        configurationPanel.setPreferredSize(new Dimension(500, 195));
        previewPanel.add(configurationPanel);
        centerPanel.add(previewPanel, BorderLayout.NORTH);

        // A mutable copy is needed because the list from Arrays.asList does not support remove.
        List<Arrangement> arrangements = new ArrayList<>(Arrays.asList(Arrangement.values()));
        // remove arrangement 'free' for older configuration versions
        if (getModel().getConfigMetaData().getVersion() < 196613)
            arrangements.remove(Arrangement.FREE);
        cpcArr.getComponent().setModel(new DefaultComboBoxModel<Arrangement>(
                arrangements.toArray(new Arrangement[arrangements.size()])));
        // The combo shows each arrangement by its Nameable name.
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(
                cpcArr.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcArr.getComponent().setRenderer(renderer);

        TableColumnModel columnModel = new DefaultTableColumnModel();

        // Column layout: 0 is the screen label (130 to 140 wide), 1 and 2 are boolean checkboxes,
        // 3 is the owner, and 4 is a spinner from 0 to 999 in steps of 1.
        tableModel = new ScreenTableModel(getLookupModifiable());
        TableColumn tc;
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tc.setWidth(130);
        tc.setMinWidth(130);
        tc.setMaxWidth(140);
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 1, 45));
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 2, 45));
        // Uses the same version check as the arrangement list. Configurations below 196613 choose
        // from the fixed CONTROLGROUP.Owner values, and newer ones choose from the consoles
        // supplied by GroupConsolesModelProvider.
        if (getModel().getConfigMetaData().getVersion() < 196613) {
            columnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 3, CONTROLGROUP.Owner.values(),
                    Nameable.TRANSFORMER_NAME));
        } else {
            // Consoles are formatted by the id/name transformer, a null entry shows the localized
            // "- shared -" text, and any other value is passed through unchanged.
            ObjectTransformer consoleTransformer = new DataObject.IdNameObjectTransformer(5, "   ", " ") {
                @Override
                public Object transform(Object value) {
                    if (value instanceof ConsoleData) {
                        return super.transform(ConsoleData.class.cast(value));
                    } else if (value == null) {
                        return Bundle.MultiScreenControlFormPanel_shared();
                    } else {
                        return value;
                    }
                }
            };
            // The provider is kept in a field so removeNotify can destroy it.
            columnModel.addColumn(tc = CommonTableUtility.createColumnComboBox(tableModel, 3,
                    groupConsolesModelProvider = new GroupConsolesModelProvider(this, consoleTransformer),
                    consoleTransformer));
            tc.setWidth(160);
            tc.setMinWidth(160);
            tc.setMaxWidth(160);
        }
        columnModel.addColumn(CommonTableUtility.createColumnSpinner(tableModel, 4, 0, 999, 1));
        table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Grid colour, grid lines and the small font are set in updateUI, so they are applied
        // again whenever the row header's UI is updated.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new ScreenRowHeaderRenderer(), false, 80) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };

        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader);
        pane.setPreferredSize(new Dimension(100, 100));
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        centerPanel.add(pane, BorderLayout.CENTER);

        addComponent(centerPanel, BorderLayout.CENTER);
        // Updater writes the user's edits into the group, and the listener that follows keeps the
        // preview in step with the chosen arrangement.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));
        addDataChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Work is posted to the TeraRequestProcessor thread when the event arrives on
                // another thread, and runs inline when already on it.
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

            private void update(final PropertyChangeEvent evt) {
                if ("ControlGroupData.Arrangement".equals(evt.getPropertyName())) {
                    Arrangement arrangement = (Arrangement) evt.getNewValue();
                    configurationPanel.setArrangement(arrangement);
                    // HORIZONTAL and BLOCK hide the panel of available screens, and every other
                    // arrangement, such as FREE, shows it. updateForm applies the same rule.
                    if (arrangement == Arrangement.HORIZONTAL)
                        configurationPanel.setAvailablePanelVisible(false);
                    else if (arrangement == Arrangement.BLOCK)
                        configurationPanel.setAvailablePanelVisible(false);
                    else
                        configurationPanel.setAvailablePanelVisible(true);
                }
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (modelListenerRegistered) {
            getModel().removePropertyChangeListener(Arrays.asList("ControlGroupData.Manual", "ControlGroupData.Arrangement"), modelListener);
            modelListenerRegistered = false;
        }
        // Each resource is released and its field set to null, so a second removeNotify skips it
        // and updateForm leaves the table alone while tableModel is null.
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
    }

    @Override
    protected void updateForm() {
        final ControlGroupData cgd = getObject();

        // The table is rebound to the current object reference before the null check, so it
        // refreshes even when no group is selected.
        if (tableModel != null) {
            tableModel.setObjectReference(getObjectReference());
            tableModel.fireTableDataChanged();
        }

        // With no group, the form falls back to a disabled horizontal four-screen preview with the
        // available panel hidden.
        if (cgd == null) {
            setEnabled("ControlGroupData.Manual", false);
            setEnabled("ControlGroupData.Arrangement", false);
            update("ControlGroupData.Arrangement", CONTROLGROUP.Arrangement.HORIZONTAL);
            configurationPanel.setArrangement(CONTROLGROUP.Arrangement.HORIZONTAL);
            configurationPanel.setType(DeviceType.USWITCH4);
            configurationPanel.setEnabled(false);
            configurationPanel.setAvailablePanelVisible(false);
        } else {
            // only enable the fields in config mode and if not forcibly
            // disabled
            if (getModel() instanceof SwitchDataModel) {
                ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(
                        ConfigModeFeature.class);
                // A missing ConfigModeFeature counts as disabled, and a force-disabled form stays
                // read-only even in config mode.
                boolean isConfigModeEnabled = (configModeFeature != null && configModeFeature.isEnabled())
                        && !isForceDisabled();

                setEnabled("ControlGroupData.Manual", isConfigModeEnabled);
                // A manual group keeps its checkbox editable but locks the arrangement combo and
                // the preview. For example, with manual true in config mode, Manual is enabled
                // while Arrangement and the preview are disabled.
                setEnabled("ControlGroupData.Arrangement", !cgd.isManual() && isConfigModeEnabled);
                configurationPanel.setEnabled(!cgd.isManual() && isConfigModeEnabled);

                update("ControlGroupData.Manual", getObject().isManual());
                update("ControlGroupData.Arrangement", getObject().getArrangement());

                Arrangement arrangement = getObject().getArrangement();
                configurationPanel.setArrangement(arrangement);
                if (arrangement == Arrangement.HORIZONTAL)
                    configurationPanel.setAvailablePanelVisible(false);
                else if (arrangement == Arrangement.BLOCK)
                    configurationPanel.setAvailablePanelVisible(false);
                else
                    configurationPanel.setAvailablePanelVisible(true);
                update(configurationPanel);
            }
        }
    }

    /**
     * Only SupportedScreens.FOUR selects the four-screen device type; any other value selects the
     * eight-screen type. The group's screen list is then handed to the preview, and callers only
     * reach this with a non-null object.
     */
    private void update(final ConfigurationPanel configurationPanel) {
        configurationPanel.setType(getObject().getSupportedScreens() == SupportedScreens.FOUR ? DeviceType.USWITCH4
                : DeviceType.USWITCH8);
        configurationPanel.setData(getObject().getMscScreenDatas());
    }

    /**
     * Copies manual and arrangement edits from the form into the referenced group. Other property
     * names only set the threshold and restore it.
     */
    private static final class Updater implements PropertyChangeListener {

        private final ObjectReference<ControlGroupData> objectReference;
        private final LookupModifiable lm;

        public Updater(final LookupModifiable lm, final ObjectReference<ControlGroupData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Modification notices from input components are dropped before any switch of thread.
            if (evt.getPropertyName().equals("InputComponent.modified"))
                return;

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
            // Nothing is written when no group is referenced. The object is fetched from the
            // reference at each step rather than held in a local.
            if (null != objectReference.getObject()) {
                // The previous threshold is saved so the exact prior value is restored after the
                // write.
                Threshold oldThreshold = objectReference.getObject().getThreshold();
                // disable post-processing
                objectReference.getObject().setThreshold(ControlGroupData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("ControlGroupData.Manual".equals(evt.getPropertyName())) {
                    // Boolean.TRUE.equals maps null or any non-Boolean new value to false.
                    objectReference.getObject().setManual(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ControlGroupData.Arrangement".equals(evt.getPropertyName())) {
                    objectReference.getObject().setArrangement((Arrangement) evt.getNewValue());
                }

                // enable post-processing
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }

    }

}
