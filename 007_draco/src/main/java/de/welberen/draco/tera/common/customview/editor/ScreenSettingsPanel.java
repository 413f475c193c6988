/*
 * Builds a form with three combo boxes for editing a screen: the device, the aspect ratio and the
 * orientation. The device list holds only active extenders whose isConType is true, sorted by the
 * same label the list displays: the console name followed by the extender name, or a not-assigned
 * text when no console is attached. Callers preset the fields through setDevice, setRatio and
 * setOrientation and read them back with the matching getters, which turn the selections into an
 * extender id and enum values.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.customview.data.ScreenData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class ScreenSettingsPanel extends DefaultFormPanel {

    private final TeraConfigDataModel model;
    private final DeviceComponent<ExtenderData> cpcDevice;
    private final ComponentPanel<? extends ComboBox> cpcRatio;
    private final ComponentPanel<? extends ComboBox> cpcOrientation;

    /**
     * The model is kept because setDevice later resolves ids through its config data manager.
     */
    public ScreenSettingsPanel(final TeraConfigDataModel model) {
        this.model = model;

        // Device
        Collection<ExtenderData> acticveExtenders = model.getConfigDataManager().getActiveExtenders();
        List<ExtenderData> conExtenders = new ArrayList<>();
        for (ExtenderData extenderData : acticveExtenders) {
            if (extenderData.isConType()) {
                conExtenders.add(extenderData);
            }
        }

        // Builds each label exactly as DeviceTransformer does, so the order follows the displayed
        // text; String.compareTo makes the ordering case-sensitive.
        Collections.sort(conExtenders, new Comparator<ExtenderData>() {

            @Override
            public int compare(ExtenderData e1, ExtenderData e2) {
                final String nameE1;
                if (e1.getConsoleData() != null) {
                    nameE1 = String.format("%s (%s)", e1.getConsoleData().getName(), e1.getName());
                } else {
                    nameE1 = Bundle.ScreenSettingsPanel_notassigned(e1.getName());
                }
                final String nameE2;
                if (e2.getConsoleData() != null) {
                    nameE2 = String.format("%s (%s)", e2.getConsoleData().getName(), e2.getName());
                } else {
                    nameE2 = Bundle.ScreenSettingsPanel_notassigned(e2.getName());
                }
                return nameE1.compareTo(nameE2);
            }
        });
        addComponent(cpcDevice = new DeviceComponent<>(conExtenders, new DeviceTransformer(), ExtenderData.class));
        // Label and tooltip texts come from ScreenData's bundle under this key; both enum combos
        // render their entries through Nameable.TRANSFORMER_NAME.
        addComponent(cpcRatio = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Ratio", 100, 100));
        cpcRatio.setInfoVisible(false);
        cpcRatio.getComponent().setModel(new DefaultComboBoxModel<ScreenData.Ratio>(ScreenData.Ratio.values()));
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpcRatio.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcRatio.getComponent().setRenderer(renderer);
        cpcRatio.setToolTipEnabled(true);
        addComponent(cpcOrientation = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Orientation", 100, 100));
        cpcOrientation.setInfoVisible(false);
        cpcOrientation.getComponent().setModel(new DefaultComboBoxModel<Orientation>(Orientation.values()));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpcOrientation.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcOrientation.getComponent().setRenderer(renderer);
        cpcOrientation.setToolTipEnabled(true);
    }

    @Override
    protected JPanel createContentPanel() {
        // Stacks the form rows vertically with 4 pixels between them and 5 pixels of padding on
        // top, and stays non-opaque so the parent background shows through.
        final ContentPanel contentPanel = new ContentPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new VerticalLayout(4));
        return contentPanel;
    }

    public final ResourceBundle getBundle() {
        return NbBundle.getBundle(ScreenData.class);
    }

    /**
     * Returns the selected extender's id, or -1 when nothing is selected.
     */
    public int getDeviceId() {
        if (cpcDevice.getComponent().getSelectedItem() != null) {
            return ExtenderData.class.cast(cpcDevice.getComponent().getSelectedItem()).getId();
        }
        return -1;
    }

    public void setDevice(final int deviceId) {
        // The id is first resolved to the ExtenderData held by the config data manager, and that
        // object is then selected.
        ExtenderData extenderData = model.getConfigDataManager().getExtenderDataById(deviceId);
        cpcDevice.getComponent().setSelectedItem(extenderData);
    }

    public ScreenData.Ratio getRatio() {
        // Yields null when no entry is selected, since Class.cast passes null through.
        return ScreenData.Ratio.class.cast(cpcRatio.getComponent().getSelectedItem());
    }

    public void setRatio(final ScreenData.Ratio ratio) {
        cpcRatio.getComponent().setSelectedItem(ratio);
    }

    public Orientation getOrientation() {
        return Orientation.class.cast(cpcOrientation.getComponent().getSelectedItem());
    }

    public void setOrientation(final Orientation orientation) {
        cpcOrientation.getComponent().setSelectedItem(orientation);
    }

    /**
     * Turns an ExtenderData into its display label and returns any other value, including null,
     * unchanged.
     */
    private static final class DeviceTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof ExtenderData) {
                ExtenderData extenderData = ExtenderData.class.cast(value);
                final ConsoleData consoleData = extenderData.getConsoleData();
                if (consoleData != null) {
                    return String.format("%s (%s)", consoleData.getName(), extenderData.getName());
                }
                return Bundle.ScreenSettingsPanel_notassigned(extenderData.getName());
            }
            return value;
        }

    }
}
