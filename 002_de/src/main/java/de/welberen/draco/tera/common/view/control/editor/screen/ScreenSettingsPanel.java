/*
 * Settings panel for a screen: a table of con extenders, backed by ScreenDataTableModel, to pick
 * one extender, plus combo boxes for aspect ratio and orientation at the bottom. The table model,
 * transfer handler and row label transformer come from factory overrides of AbstractSettingsPanel.
 * Values are read and written through getter and setter pairs, with the extender exchanged by its
 * ID and -1 meaning no selection. The config data model is looked up from the panel's lookup each
 * time it is needed.
 */
package de.welberen.draco.tera.common.view.control.editor.screen;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.common.view.control.editor.AbstractSettingsPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class ScreenSettingsPanel extends AbstractSettingsPanel {

    private final ComponentPanel<ComboBox<ScreenData.Ratio>> cpcRatio;
    private final ComponentPanel<ComboBox<Orientation>> cpcOrientation;

    public ScreenSettingsPanel(LookupModifiable lm) {
        super(lm);

        JPanel panel = new JPanel(new VerticalLayout(4));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // The combo offers every Ratio constant, with its texts resolved from the ScreenData
        // bundle under the given key.
        cpcRatio = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Ratio", ScreenData.Ratio.values(), 100, 100);
        cpcRatio.setInfoVisible(false);
        panel.add(cpcRatio);
        cpcRatio.setToolTipEnabled(true);

        // Same setup as the ratio combo, offering every Orientation constant.
        cpcOrientation = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Orientation", Orientation.values(), 100, 100);
        cpcOrientation.setInfoVisible(false);
        panel.add(cpcOrientation);
        cpcOrientation.setToolTipEnabled(true);

        add(panel, BorderLayout.SOUTH);
    }

    @Override
    protected TableModel createTableModel() {
        // The lookup must hold a TeraConfigDataModel at this point, because the table model's
        // constructor registers listeners on it.
        return new ScreenDataTableModel(getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class));
    }

    @Override
    protected TransferHandler createTransferHandler() {
        return new ScreenTransferHandler(getLookupModifiable(), this);
    }

    public final ResourceBundle getBundle() {
        return NbBundle.getBundle(ScreenData.class);
    }

    @Override
    protected ObjectTransformer createObjectTransformer() {
        return new DeviceTransformer();
    }

    /**
     * The selected row is cast to ExtenderData, which holds because the table model returns only
     * extenders.
     */
    public int getExtenderId() {
        if (getSelectedItem() != null) {
            return ExtenderData.class.cast(getSelectedItem()).getId();
        } else {
            return -1;
        }
    }

    /**
     * An unknown ID or a missing config model leaves the current selection unchanged, so passing
     * -1 does not clear it.
     */
    public void setExtenderId(int extenderId) {
        TeraConfigDataModel model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            ExtenderData item = model.getConfigDataManager().getExtenderDataById(extenderId);
            if (item != null) {
                setSelectedItem(item);
            }
        }
    }

    /**
     * Returns null when the combo has no selection.
     */
    public ScreenData.Ratio getRatioType() {
        return ScreenData.Ratio.class.cast(cpcRatio.getComponent().getSelectedItem());
    }

    public void setRatioType(ScreenData.Ratio ratio) {
        cpcRatio.getComponent().setSelectedItem(ratio);
    }

    public Orientation getOrientation() {
        return Orientation.class.cast(cpcOrientation.getComponent().getSelectedItem());
    }

    public void setOrientation(Orientation orientation) {
        cpcOrientation.getComponent().setSelectedItem(orientation);
    }

    /**
     * Gives each extender row its label: console name with extender name when a console is
     * assigned, otherwise the not-assigned label with the extender name; any other value passes
     * through unchanged.
     */
    private static final class DeviceTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof ExtenderData) {
                ExtenderData extenderData = ExtenderData.class.cast(value);
                ConsoleData consoleData = extenderData.getConsoleData();

                if (consoleData != null) {
                    return Bundle.ScreenSettingsPanel_name(consoleData.getName(), extenderData.getName());
                } else {
                    return Bundle.ScreenSettingsPanel_name_notassigned(extenderData.getName());
                }
            } else {
                return value;
            }
        }
    }

}
