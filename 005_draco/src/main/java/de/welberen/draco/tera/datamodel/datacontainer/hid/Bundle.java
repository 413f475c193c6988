package de.welberen.draco.tera.datamodel.datacontainer.hid;

import org.openide.util.NbBundle;

/**
 * Accessors for the localized strings of this package. Each method looks up one key with NbBundle,
 * which reads the Bundle.properties resources in the package of Bundle.class. The method name is
 * the key with dots turned into underscores. If a key is missing from the resources, the call
 * throws MissingResourceException; it does not return null.
 */
class Bundle {

    /**
     * @return the value for HidCpuAppConfigData.Flags.CpuKeepAliveEnabled
     */
    static String HidCpuAppConfigData_Flags_CpuKeepAliveEnabled() {
        // This key and the other HidCpuAppConfigData.Flags keys are spelled the same as the
        // PROPERTY_ constants of HidCpuAppConfigData. Renaming a key means renaming the constant
        // and the resource entry as well.
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.Flags.CpuKeepAliveEnabled");
    }

    /**
     * @return the value for HidCpuAppConfigData.Flags.CpuKeepAliveEnabled.Tooltip
     */
    static String HidCpuAppConfigData_Flags_CpuKeepAliveEnabled_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.Flags.CpuKeepAliveEnabled.Tooltip");
    }

    /**
     * @return the value for HidCpuAppConfigData.Flags.MscLinuxSupportEnabled
     */
    static String HidCpuAppConfigData_Flags_MscLinuxSupportEnabled() {
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.Flags.MscLinuxSupportEnabled");
    }

    /**
     * @return the value for HidCpuAppConfigData.Flags.MscLinuxSupportEnabled.Tooltip
     */
    static String HidCpuAppConfigData_Flags_MscLinuxSupportEnabled_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.Flags.MscLinuxSupportEnabled.Tooltip");
    }

    /**
     * @return the value for HidCpuAppConfigData.Flags.MscParkingEnabled
     */
    static String HidCpuAppConfigData_Flags_MscParkingEnabled() {
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.Flags.MscParkingEnabled");
    }

    /**
     * @return the value for HidCpuAppConfigData.Flags.MscParkingEnabled.Tooltip
     */
    static String HidCpuAppConfigData_Flags_MscParkingEnabled_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.Flags.MscParkingEnabled.Tooltip");
    }

    /**
     * @return the value for HidCpuAppConfigData.MscParkingState
     */
    static String HidCpuAppConfigData_MscParkingState() {
        // Same string as HidCpuAppConfigData.PROPERTY_MSC_PARKING_STATE.
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.MscParkingState");
    }

    /**
     * @return the value for HidCpuAppConfigData.MscParkingState.Tooltip
     */
    static String HidCpuAppConfigData_MscParkingState_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidCpuAppConfigData.MscParkingState.Tooltip");
    }

    /**
     * @return the value for HidData.GhostStatus
     */
    static String HidData_GhostStatus() {
        // Same string as HidData.PROPERTY_GHOSTSTATUS. The value keys below are read while the
        // GhostStatus constants are created.
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus");
    }

    /**
     * @return the value for HidData.GhostStatus.Tooltip
     */
    static String HidData_GhostStatus_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.Tooltip");
    }

    /**
     * @return the value for HidData.GhostStatus.active
     */
    static String HidData_GhostStatus_active() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.active");
    }

    /**
     * @return the value for HidData.GhostStatus.deactivated
     */
    static String HidData_GhostStatus_deactivated() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.deactivated");
    }

    /**
     * @return the value for HidData.GhostStatus.noset
     */
    static String HidData_GhostStatus_noset() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.noset");
    }

    /**
     * @return the value for HidData.GhostType.all
     */
    static String HidData_GhostType_all() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.all");
    }

    /**
     * @return the value for HidData.GhostType.keyboard
     */
    static String HidData_GhostType_keyboard() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.keyboard");
    }

    /**
     * @return the value for HidData.GhostType.mouse
     */
    static String HidData_GhostType_mouse() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.mouse");
    }

    /**
     * @return the value for HidData.GhostType.noset
     */
    static String HidData_GhostType_noset() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.noset");
    }

    /**
     * @return the value for HidData.State.Activate
     */
    static String HidData_State_Activate() {
        // The State keys are read while the HidData.State constants are created. A missing key
        // makes the enum class fail to initialize, which breaks every use of the enum, not just
        // its display name.
        return NbBundle.getMessage(Bundle.class, "HidData.State.Activate");
    }

    /**
     * @return the value for HidData.State.Deactivate
     */
    static String HidData_State_Deactivate() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Deactivate");
    }

    /**
     * @return the value for HidData.State.Invalid
     */
    static String HidData_State_Invalid() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Invalid");
    }

    /**
     * @return the value for HidData.State.NotSet
     */
    static String HidData_State_NotSet() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.NotSet");
    }

    /**
     * @return the value for HidData.State.Reset
     */
    static String HidData_State_Reset() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Reset");
    }

    /**
     * @return the value for HidData.State.Valid
     */
    static String HidData_State_Valid() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Valid");
    }

    /**
     * @return the value for HidData.Type
     */
    static String HidData_Type() {
        // Same string as HidData.PROPERTY_TYPE.
        return NbBundle.getMessage(Bundle.class, "HidData.Type");
    }

    /**
     * @return the value for HidData.Type.Tooltip
     */
    static String HidData_Type_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidData.Type.Tooltip");
    }

    /**
     * @return the value for MscParkingState.BotCenter
     */
    static String MscParkingState_BotCenter() {
        // Read while the MscParkingState constants are created, so every one of these keys must be
        // present before that enum can load.
        return NbBundle.getMessage(Bundle.class, "MscParkingState.BotCenter");
    }

    /**
     * @return the value for MscParkingState.BotLeft
     */
    static String MscParkingState_BotLeft() {
        return NbBundle.getMessage(Bundle.class, "MscParkingState.BotLeft");
    }

    /**
     * @return the value for MscParkingState.BotRight
     */
    static String MscParkingState_BotRight() {
        return NbBundle.getMessage(Bundle.class, "MscParkingState.BotRight");
    }

    /**
     * @return the value for MscParkingState.MidLeft
     */
    static String MscParkingState_MidLeft() {
        return NbBundle.getMessage(Bundle.class, "MscParkingState.MidLeft");
    }

    /**
     * @return the value for MscParkingState.MidRight
     */
    static String MscParkingState_MidRight() {
        return NbBundle.getMessage(Bundle.class, "MscParkingState.MidRight");
    }

    /**
     * @return the value for MscParkingState.TopCenter
     */
    static String MscParkingState_TopCenter() {
        return NbBundle.getMessage(Bundle.class, "MscParkingState.TopCenter");
    }

    /**
     * @return the value for MscParkingState.TopLeft
     */
    static String MscParkingState_TopLeft() {
        return NbBundle.getMessage(Bundle.class, "MscParkingState.TopLeft");
    }

    /**
     * @return the value for MscParkingState.TopRight
     */
    static String MscParkingState_TopRight() {
        return NbBundle.getMessage(Bundle.class, "MscParkingState.TopRight");
    }

    /**
     * @return the value for UsbDeviceData.DeviceName
     */
    static String UsbDeviceData_DeviceName() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName");
    }

    /**
     * @return the value for UsbDeviceData.DeviceName.Tooltip
     */
    static String UsbDeviceData_DeviceName_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName.Tooltip");
    }

    /**
     * @return the value for UsbDeviceData.VendorName
     */
    static String UsbDeviceData_VendorName() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName");
    }

    /**
     * @return the value for UsbDeviceData.VendorName.Tooltip
     */
    static String UsbDeviceData_VendorName_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName.Tooltip");
    }

    /**
     * @return the value for UsbDeviceDescriptorData.BcdUSB
     */
    static String UsbDeviceDescriptorData_BcdUSB() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB");
    }

    /**
     * @return the value for UsbDeviceDescriptorData.BcdUSB.Tooltip
     */
    static String UsbDeviceDescriptorData_BcdUSB_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB.Tooltip");
    }

    /**
     * @return the value for UsbDeviceDescriptorData.ProductId
     */
    static String UsbDeviceDescriptorData_ProductId() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId");
    }

    /**
     * @return the value for UsbDeviceDescriptorData.ProductId.Tooltip
     */
    static String UsbDeviceDescriptorData_ProductId_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId.Tooltip");
    }

    /**
     * @return the value for UsbDeviceDescriptorData.VendorId
     */
    static String UsbDeviceDescriptorData_VendorId() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId");
    }

    /**
     * @return the value for UsbDeviceDescriptorData.VendorId.Tooltip
     */
    static String UsbDeviceDescriptorData_VendorId_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId.Tooltip");
    }

    /**
     * @return the value for UsbEndPointDescriptorData.Interval
     */
    static String UsbEndPointDescriptorData_Interval() {
        return NbBundle.getMessage(Bundle.class, "UsbEndPointDescriptorData.Interval");
    }

    /**
     * @return the value for UsbEndPointDescriptorData.Interval.Tooltip
     */
    static String UsbEndPointDescriptorData_Interval_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbEndPointDescriptorData.Interval.Tooltip");
    }

    /**
     * @return the value for UsbHidDescriptorData.BcdHID
     */
    static String UsbHidDescriptorData_BcdHID() {
        return NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID");
    }

    /**
     * @return the value for UsbHidDescriptorData.BcdHID.Tooltip
     */
    static String UsbHidDescriptorData_BcdHID_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID.Tooltip");
    }

    /**
     * Holds only static accessors and is never instantiated.
     */
    private Bundle() {
    }
}
