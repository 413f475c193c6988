/*
 * Shows the console list of the screen layout editor and adds two combo boxes below it for the
 * ratio and orientation of new screens. The base panel gets its table model, transfer handler and
 * display transformer through the create methods here. The transfer handler reads this panel's
 * current ratio and orientation when a drag starts. The device id accessors map the selected
 * console to and from its numeric id.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Ratio;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class ScreenSettingsPanel extends AbstractSettingsPanel {

    private final ComponentPanel<ComboBox<Ratio>> cpcRatio;
    private final ComponentPanel<ComboBox<Orientation>> cpcOrientation;

    public ScreenSettingsPanel(LookupModifiable lm, ObjectReference<LayoutData> objectReference) {
        super(lm, objectReference);
        
        JPanel panel = new JPanel(new VerticalLayout(4));
        // The labels use the "ScreenData.Ratio" prefix from the ScreenData bundle returned by
        // getBundle, and every Ratio constant is offered.
        cpcRatio = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Ratio", Ratio.values(), 100, 100); //NOI18N
        cpcRatio.setInfoVisible(false);
        panel.add(cpcRatio);
        cpcRatio.setToolTipEnabled(true);
        cpcOrientation = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Orientation", Orientation.values(), 100, 100); //NOI18N
        cpcOrientation.setInfoVisible(false);
        panel.add(cpcOrientation);
        cpcOrientation.setToolTipEnabled(true);

        // The combo box column goes in the south region of the panel's border layout.
        add(panel, BorderLayout.SOUTH);
    }

    @Override
    protected TableModel createTableModel() {
        // The lookup yields null when no TeraConfigDataModel is registered, and that null is
        // passed on to the table model as it is.
        return new ScreenDataTableModel(getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class));
    }

    @Override
    protected TransferHandler createTransferHandler() {
        // This panel is handed over so the handler can read the ratio and orientation selected at
        // the moment a drag starts.
        return new ScreenTransferHandler(getLookupModifiable(), this, getObjectReference());
    }

    /**
     * The bundle comes from the package of ScreenData, not of this panel, so the combo box keys
     * must be defined there.
     */
    public final ResourceBundle getBundle() {
        return NbBundle.getBundle(ScreenData.class);
    }

    @Override
    protected ObjectTransformer createObjectTransformer() {
        return new DeviceTransformer();
    }

    /**
     * Turns a ConsoleData into a localized label built from its name. Any other value, null
     * included, is returned unchanged.
     */
    private static final class DeviceTransformer implements ObjectTransformer {
        @Override
        public Object transform(Object value) {
            if (value instanceof ConsoleData) {
                final ConsoleData consoleData = ConsoleData.class.cast(value);
                if (consoleData != null) {
                    return Bundle.ScreenSettingsPanel_name(consoleData.getName());
                }
            }
            return value;
        }
    }

    /**
     * Returns the id of the selected console, or -1 when nothing is selected. A selected item that
     * is not a ConsoleData makes the cast throw ClassCastException.
     */
    public int getDeviceId() {
        if (getSelectedItem() != null) {
            return ConsoleData.class.cast(getSelectedItem()).getId();
        }
        return -1;
    }

    /**
     * Resolves the id through the config data manager. When the model is missing or the id is
     * unknown, the current selection stays as it is.
     */
    public void setDeviceId(int consoleId) {
        TeraConfigDataModel model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(consoleId);
            if (consoleData != null) {
                setSelectedItem(consoleData);
            }
        }
    }

    /**
     * A cast of null gives null, so this returns null while no ratio is selected; the same holds
     * for getOrientation.
     */
    public Ratio getRatioType() {
        return Ratio.class.cast(cpcRatio.getComponent().getSelectedItem());
    }

    public void setRatioType(Ratio ratio) {
        cpcRatio.getComponent().setSelectedItem(ratio);
    }

    public Orientation getOrientation() {
        return Orientation.class.cast(cpcOrientation.getComponent().getSelectedItem());
    }

    public void setOrientation(Orientation orientation) {
        cpcOrientation.getComponent().setSelectedItem(orientation);
    }

}
