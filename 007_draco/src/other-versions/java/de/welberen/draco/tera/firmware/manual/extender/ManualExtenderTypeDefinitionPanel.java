/*
 * A form in which the user describes an extender by device type, video interface, data transfer
 * and redundancy, and from which firmware file base names are derived. Each choice is an enum
 * whose display text comes from the resource bundle, and the combo boxes render that text.
 * Changing the device type adjusts the video interface field. getFpgaName, getHidName and
 * getMsdName each read the current selections and join fixed code fragments into a name.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class ManualExtenderTypeDefinitionPanel extends JPanel {

    /**
     * Device kinds offered in the first combo box. In getFpgaName, CON and CPU lead to EX names
     * and the USB kinds to UX names.
     */
    public static enum DeviceType implements Nameable, IDable {
        CON(0, Bundle.ManualExtenderTypeDefinitionPanel_type_con()),
        CPU(1, Bundle.ManualExtenderTypeDefinitionPanel_type_cpu()),
        USBCON(2, Bundle.ManualExtenderTypeDefinitionPanel_type_con_usb()),
        USBCPU(3, Bundle.ManualExtenderTypeDefinitionPanel_type_cpu_usb());

        private final int id;
        private final String nameable;

        DeviceType(final int id, final String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * DVII and DVID share id 0, so getId alone does not tell them apart. NONE is the value forced
     * for USB device types.
     */
    public static enum VideoInterface implements Nameable, IDable {
        DVII     (0, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dvii()),
        DVID     (0, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dvid()),
        HDMI     (1, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_hdmi()),
        DL       (2, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dl()),
        DP       (3, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dp()),
        NONE     (4, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_none());

        private final int id;
        private final String nameable;

        VideoInterface(final int id, final String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * CATX and SINGLEMODE share id 0 and also produce the same name fragments, because the name
     * builders treat only FIBERXV specially.
     */
    public static enum DataTransfer implements Nameable, IDable {
        CATX         (0, Bundle.ManualExtenderTypeDefinitionPanel_datatransfer_catx()),
        SINGLEMODE   (0, Bundle.ManualExtenderTypeDefinitionPanel_datatransfer_singlemode()),
        FIBERXV      (1, Bundle.ManualExtenderTypeDefinitionPanel_datatransfer_fiberxv());

        private final int id;
        private final String nameable;

        DataTransfer(final int id, final String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    private ComponentPanel<ComboBox> cpDeviceType;
    private ComponentPanel<ComboBox> cpVideoInterface;
    private ComponentPanel<ComboBox> cpDataTransfer;
    /**
     * Redundancy checkbox. It changes the FPGA name only when the video interface is DVID.
     */
    private ComponentPanel<CheckBox> cpRedundant;
    
    public ManualExtenderTypeDefinitionPanel() {
        super(new VerticalLayout(4));
        initComponent();
    }
    
    private void initComponent() {
        add(cpDeviceType = ComponentFactory.createComboBoxComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.type", -1, 160));
        cpDeviceType.setInfoVisible(false);
        List<DeviceType> types = new ArrayList<>(Arrays.asList(DeviceType.values()));
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so each
        // combo box starts with a selection.
        cpDeviceType.getComponent().setModel(new DefaultComboBoxModel<>(types.toArray(new DeviceType[types.size()])));
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpDeviceType.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpDeviceType.getComponent().setRenderer(renderer);
        // The listener dereferences cpVideoInterface and cpDataTransfer, which are assigned
        // further down. This works only because nothing changes the device selection during
        // initComponent.
        cpDeviceType.getComponent().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // There is no state check, so this runs for both the deselected item and the newly
                // selected one. JComboBox reports the selected item last, so the final state
                // follows the new type.
                final DeviceType type = (DeviceType) e.getItem();
                if (DeviceType.USBCON.equals(type) || DeviceType.USBCPU.equals(type)) {
                    // USB types have no video interface, so NONE is forced before the combo box is
                    // disabled. Switching back to CON or CPU enables it again but leaves NONE
                    // selected.
                    cpVideoInterface.getComponent().setSelectedItem(VideoInterface.NONE);
                }
                cpVideoInterface.setEnabled(DeviceType.CPU.equals(type) || DeviceType.CON.equals(type));
                // This is true for each of the four device types, so the data transfer combo box
                // stays enabled.
                cpDataTransfer.setEnabled(DeviceType.CPU.equals(type) || DeviceType.CON.equals(type) || DeviceType.USBCPU.equals(type) || DeviceType.USBCON.equals(type));
            }
        });

        add(cpVideoInterface = ComponentFactory.createComboBoxComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.videoInterface", -1, 160));
        cpVideoInterface.setInfoVisible(false);
        List<VideoInterface> videoInterfaces = new ArrayList<>(Arrays.asList(VideoInterface.values()));
        cpVideoInterface.getComponent().setModel(new DefaultComboBoxModel<>(videoInterfaces.toArray(new VideoInterface[videoInterfaces.size()])));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpVideoInterface.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpVideoInterface.getComponent().setRenderer(renderer);

        add(cpDataTransfer = ComponentFactory.createComboBoxComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.datatransfer", -1, 160));
        cpDataTransfer.setInfoVisible(false);
        List<DataTransfer> dataTransfer = new ArrayList<>(Arrays.asList(DataTransfer.values()));
        cpDataTransfer.getComponent().setModel(new DefaultComboBoxModel<>(dataTransfer.toArray(new DataTransfer[dataTransfer.size()])));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpDataTransfer.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpDataTransfer.getComponent().setRenderer(renderer);

        add(cpRedundant = ComponentFactory.createCkbComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.redundant", -1));
        cpRedundant.setInfoVisible(false);
    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(ManualExtenderTypeDefinitionPanel.class));
    }
    
    /**
     * Joins a prefix, a transfer letter, a video fragment and a device suffix. Examples: CON,
     * DVII, CATX gives EX+T+I+CON = EXTICON. CPU, HDMI, FIBERXV gives EX+V+HR+CPU = EXVHRCPU. CON,
     * DVID, FIBERXV, redundant gives EX+T+V+R+CON = EXTVRCON. USBCON, NONE, CATX gives UX+T+20CON
     * = UXT20CON.
     */
    public String getFpgaName() {
        StringBuilder sb = new StringBuilder();

        final DeviceType deviceType = (DeviceType) cpDeviceType.getComponent().getSelectedItem();
        final VideoInterface videoInterface = (VideoInterface) cpVideoInterface.getComponent().getSelectedItem();
        final DataTransfer dataTransfer = (DataTransfer) cpDataTransfer.getComponent().getSelectedItem();
        final boolean isRedundant = cpRedundant.getComponent().isSelected();
        
        String deviceTypeValue = "";
        // A switch on a null enum value throws NullPointerException, so a device type must be
        // selected.
        switch (deviceType) {
            case CON:
                deviceTypeValue = "CON";
                sb.append("EX");
                break;
            case CPU:
                deviceTypeValue = "CPU";
                sb.append("EX");
                break;
            case USBCON:
                deviceTypeValue = "20CON";
                sb.append("UX");
                break;
            case USBCPU:
                deviceTypeValue = "20CPU";
                sb.append("UX");
                break;
        }
        
        switch (dataTransfer) {
            case FIBERXV:
                // With fiber, DVID keeps T here and then adds V in the video switch. DVID fiber
                // names therefore read TV where other fiber names read V.
                if (videoInterface.equals(VideoInterface.DVID)) {
                    sb.append("T");
                } else {
                    sb.append("V");
                }
                break;
            default:
                sb.append("T");
                break;
        }
            
        // NONE, the value forced for USB types, has no case here and adds nothing.
        switch (videoInterface) {
            case DVID:
                if (dataTransfer.equals(DataTransfer.FIBERXV)) {
                    sb.append("V");
                }
                // Redundancy reaches the name only on this DVID branch; every other interface
                // ignores the checkbox.
                if (isRedundant) {
                    sb.append("R");
                }
                break;
            case DVII:
                sb.append("I");
                break;
            case HDMI:
                sb.append("HR");
                break;
            case DL:
                sb.append("DL");
                break;
            case DP:
                sb.append("DP");
                break;
        }
        
        sb.append(deviceTypeValue);
        
        return sb.toString();
    }

    /**
     * Only CON and CPU yield a name, HIDCON or HIDCPU. USB types return an empty string, which
     * IdentificationWizardPanel reads as "no HID file".
     */
    public String getHidName() {
        StringBuilder sb = new StringBuilder();

        final DeviceType deviceType = (DeviceType) cpDeviceType.getComponent().getSelectedItem();
        
        switch (deviceType) {
            case CON:
                sb.append("HIDCON");
                break;
            case CPU:
                sb.append("HIDCPU");
                break;
        }
        
        return sb.toString();
    }
    
    public String getMsdName() {
        StringBuilder sb = new StringBuilder("EXT");

        final DeviceType deviceType = (DeviceType) cpDeviceType.getComponent().getSelectedItem();
        
        boolean hasVideoInterface = true;
        switch (deviceType) {
            case USBCON:
            case USBCPU:
                sb.append("L");
                hasVideoInterface = false;
                break;
        }
        
        if (hasVideoInterface) {
            final VideoInterface videoInterface = (VideoInterface) cpVideoInterface.getComponent().getSelectedItem();

            // HDMI, DVID and NONE have no case here, so they add no fragment.
            switch (videoInterface) {
                case DVII:
                    sb.append("I");
                    break;
                case DL:
                case DP:
                    sb.append("DL");
                    break;
            }
        }
        
        sb.append("MSD");
        
        return sb.toString();
    }
}
