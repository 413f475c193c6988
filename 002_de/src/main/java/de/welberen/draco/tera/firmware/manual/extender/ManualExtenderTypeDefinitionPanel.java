/*
 * Builds a Swing form where a user picks an extender's device type, video interface, data transfer
 * and redundancy, then turns those choices into FPGA, HID and MSD name strings. An item listener
 * on the device type combo box keeps the other two combo boxes consistent by forcing NONE and
 * enabling or disabling them. getFpgaName, getHidName and getMsdName each read the current
 * selections on demand and share no state beyond the four component panels. Each getter switches
 * on the selected enum values, so a selection is expected in every combo box it reads before it is
 * called.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Vertical stack of four labeled inputs whose selections feed the three name builders below.
 */
public class ManualExtenderTypeDefinitionPanel extends JPanel {

    /**
     * The id is what IDable exposes, and the name comes from the localized Bundle text shown in
     * the combo box.
     */
    public enum DeviceType implements Nameable, IDable {

        CON(0, Bundle.ManualExtenderTypeDefinitionPanel_type_con()),
        CPU(1, Bundle.ManualExtenderTypeDefinitionPanel_type_cpu()),
        // SDI
        SDICON(2, Bundle.ManualExtenderTypeDefinitionPanel_type_con_sdi()),
        SDICPU(3, Bundle.ManualExtenderTypeDefinitionPanel_type_cpu_sdi()),
        // USB 2.0
        USBCON(4, Bundle.ManualExtenderTypeDefinitionPanel_type_con_usb()),
        USBCPU(5, Bundle.ManualExtenderTypeDefinitionPanel_type_cpu_usb());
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
     * NONE is the value forced for USB and SDI device types, and none of the switches in the name
     * builders adds anything for it.
     */
    public enum VideoInterface implements Nameable, IDable {

        DVII(0, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dvii()),
        DVID(1, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dvid()),
        HDMI(2, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_hdmi()),
        HDMIVIDEOONLY(3, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_hdmiv()),
        DL(4, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dl()),
        DLNT(5, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dlnt()),
        DP11(6, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dp11()),
        DP11NT(7, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dp11nt()),
        DP12(8, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_dp12()),
        NONE(9, Bundle.ManualExtenderTypeDefinitionPanel_videoInterface_none());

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
     * CATX and SINGLEMODE share id 0, so callers working by id cannot tell them apart; only
     * FIBERXV changes the generated FPGA name.
     */
    public enum DataTransfer implements Nameable, IDable {

        CATX(0, Bundle.ManualExtenderTypeDefinitionPanel_datatransfer_catx()),
        SINGLEMODE(0, Bundle.ManualExtenderTypeDefinitionPanel_datatransfer_singlemode()),
        FIBERXV(1, Bundle.ManualExtenderTypeDefinitionPanel_datatransfer_fiberxv());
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

    /**
     * Created in initComponent and read by the listener and the name builders.
     */
    private ComponentPanel<ComboBox<DeviceType>> cpDeviceType;
    private ComponentPanel<ComboBox<VideoInterface>> cpVideoInterface;
    private ComponentPanel<ComboBox<DataTransfer>> cpDataTransfer;
    private ComponentPanel<CheckBox> cpRedundant;

    /**
     * VerticalLayout(4) stacks the panels with a gap of 4 between them.
     */
    public ManualExtenderTypeDefinitionPanel() {
        super(new VerticalLayout(4));
        initComponent();
    }

    private void initComponent() {
        // The -1 and 160 arguments are passed to ComponentFactory unchanged; the info area of
        // every panel is hidden right after creation.
        add(cpDeviceType = ComponentFactory.createComboBoxComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.type", DeviceType.values(), -1, 160));    // NOI18N
        cpDeviceType.setInfoVisible(false);
        // The listener refers to cpVideoInterface and cpDataTransfer, which are assigned further
        // down, so it depends on no selection change arriving before those panels exist.
        cpDeviceType.getComponent().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent event) {
                // For a USB or SDI type, the combo box is set to NONE before it is disabled, so
                // the disabled box never keeps a stale interface.
                final DeviceType type = (DeviceType) event.getItem();

                // VideoInterface type is shown disabled: The videoInterface will be stored with NONE
                if (DeviceType.USBCON.equals(type)
                        || DeviceType.USBCPU.equals(type)
                        || DeviceType.SDICON.equals(type)
                        || DeviceType.SDICPU.equals(type)) {
                    cpVideoInterface.getComponent().setSelectedItem(VideoInterface.NONE);
                }

                // Disable VideoInterface for non-Video-Extender
                cpVideoInterface.setEnabled(DeviceType.CPU.equals(type)
                        || DeviceType.CON.equals(type));

                // enable/disable the DataTransfer
                cpDataTransfer.setEnabled(DeviceType.CPU.equals(type)
                        || DeviceType.CON.equals(type)
                        || DeviceType.USBCPU.equals(type)
                        || DeviceType.USBCON.equals(type)
                        || DeviceType.SDICPU.equals(type)
                        || DeviceType.SDICON.equals(type));
            }
        });
        // Creation order here sets the visual order: type, video interface, data transfer,
        // redundant.
        add(cpVideoInterface = ComponentFactory.createComboBoxComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.videoInterface", VideoInterface.values(), -1, 160));   // NOI18N
        cpVideoInterface.setInfoVisible(false);
        add(cpDataTransfer = ComponentFactory.createComboBoxComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.datatransfer", DataTransfer.values(), -1, 160));       // NOI18N
        cpDataTransfer.setInfoVisible(false);
        // A check box rather than a combo box; only getFpgaName reads it, and only for DVI-D.
        add(cpRedundant = ComponentFactory.createCkbComponent(getBundle(), "ManualExtenderTypeDefinitionPanel.redundant", -1));                                             // NOI18N
        cpRedundant.setInfoVisible(false);
    }

    /**
     * NbBundle.getBundle loads the resource bundle for this class's package, and it is wrapped in
     * SaveResourceBundle for ComponentFactory's label lookups.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(ManualExtenderTypeDefinitionPanel.class));
    }

    /**
     * Concatenates a family prefix, a transfer letter, an interface code and a device suffix; for
     * example CON with DP12 over CATX gives FC+T+DE+CON = FCTDECON.
     */
    public String getFpgaName() {
        StringBuilder sb = new StringBuilder();

        final DeviceType deviceType = (DeviceType) cpDeviceType.getComponent().getSelectedItem();
        final VideoInterface videoInterface = (VideoInterface) cpVideoInterface.getComponent().getSelectedItem();
        final DataTransfer dataTransfer = (DataTransfer) cpDataTransfer.getComponent().getSelectedItem();
        final boolean isRedundant = cpRedundant.getComponent().isSelected();

        // Filled by the first switch and appended only at the very end, after the interface code.
        String deviceTypeValue = "";

        switch (deviceType) {
            case CON:
            case CPU:
                deviceTypeValue = deviceType == DeviceType.CON ? "CON" : "CPU";

                // Only DLNT, DP11NT and DP12 use the FC prefix; every other interface, NONE
                // included, falls back to EX.
                switch (videoInterface) {
                    case DLNT:
                    case DP11NT:
                    case DP12:
                        sb.append("FC");
                        break;
                    default:
                        sb.append("EX");
                        break;
                }
                break;
            case SDICON:
                deviceTypeValue = "SCON";
                sb.append("EX");
                break;
            case SDICPU:
                deviceTypeValue = "SCPU";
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

        // Every value except FIBERXV gives T; FIBERXV gives V unless the interface is DVI-D.
        switch (dataTransfer) {
            case FIBERXV:
                if (videoInterface.equals(VideoInterface.DVID)) {
                    // DVI-D marks fiber with a 'V' after the interface part instead
                    sb.append("T");
                } else {
                    sb.append("V");
                }
                break;
            default:
                sb.append("T");
                break;
        }

        // NONE and any interface without a case add nothing, so USBCON over CATX yields UX+T+20CON
        // = UXT20CON.
        switch (videoInterface) {
            case DLNT:
            case DL:
                sb.append("DL");
                break;
            case DP11NT:
            case DP11:
                sb.append("DP");
                break;
            case DP12:
                sb.append("DE");
                break;
            case DVID:
                // With DVI-D over fiber the V lands here, and redundancy adds R: CPU, DVID,
                // FIBERXV, redundant gives EX+T+V+R+CPU = EXTVRCPU.
                if (dataTransfer.equals(DataTransfer.FIBERXV)) {
                    sb.append("V");
                }

                if (isRedundant) {
                    sb.append("R");
                }
                break;
            case DVII:
                sb.append("I");
                break;
            case HDMI:
                sb.append("H");
                // HDMI over copper gets H plus R, giving EXTHRCON for a CON, while over fiber it
                // is just H, giving EXVHCON.
                if (dataTransfer != DataTransfer.FIBERXV) {
                    sb.append("R");
                }

                break;
            case HDMIVIDEOONLY:
                sb.append("HV");
                break;
        }

        // The device suffix always closes the name, for instance SCON, SCPU, 20CON or 20CPU for
        // SDI and USB types.
        sb.append(deviceTypeValue);

        return sb.toString();
    }

    /**
     * Returns the display name of the matching UpdType HID entry for CON or CPU, and an empty
     * string for every other device type.
     */
    public String getHidName() {
        final VideoInterface videoInterface = (VideoInterface) cpVideoInterface.getComponent().getSelectedItem();
        final DeviceType deviceType = (DeviceType) cpDeviceType.getComponent().getSelectedItem();

        // HDMI video-only has no HID name, whatever the device type.
        if (videoInterface == VideoInterface.HDMIVIDEOONLY) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // USB and SDI types have no case here, so the builder stays empty and the result is an
        // empty string.
        switch (deviceType) {
            case CON:
                sb.append(UpdType.EXT_HID_CON.getDisplayName());
                break;
            case CPU:
                sb.append(UpdType.EXT_HID_CPU.getDisplayName());
                break;
        }

        return sb.toString();
    }

    public String getMsdName() {
        // Every MSD name starts with EXT and ends with MSD, with an optional marker and interface
        // code between them.
        StringBuilder sb = new StringBuilder("EXT");    // NOI18N
        final DeviceType deviceType = (DeviceType) cpDeviceType.getComponent().getSelectedItem();
        boolean hasVideoInterface = true;

        // USB and SDI types append L and skip the video interface entirely, so USBCPU yields
        // EXTLMSD.
        switch (deviceType) {
            case SDICON:
            case SDICPU:
            case USBCON:
            case USBCPU:
                sb.append("L");
                hasVideoInterface = false;
                break;
        }

        // Read only for CON and CPU, whose video interface combo box stays enabled.
        if (hasVideoInterface) {
            final VideoInterface videoInterface = (VideoInterface) cpVideoInterface.getComponent().getSelectedItem();

            // DLNT and DP11NT share the DZ code while DL and DP11 share DL; HDMI, HDMI video-only,
            // DVID and NONE add nothing and give EXTMSD.
            switch (videoInterface) {
                case DLNT:
                case DP11NT:
                    sb.append("DZ");
                    break;
                case DP12:
                    sb.append("DE");
                    break;
                case DVII:
                    if (deviceType == DeviceType.CPU) {
                        sb.append("I");
                    }
                    break;
                case DL:
                case DP11:
                    sb.append("DL");
                    break;
            }
        }

        sb.append("MSD");

        return sb.toString();
    }
}
