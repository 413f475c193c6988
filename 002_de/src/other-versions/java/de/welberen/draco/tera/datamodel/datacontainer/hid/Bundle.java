/*
 * Supplies localized display strings for HID and USB data properties: each static method passes
 * one fixed key to NbBundle.getMessage, which looks it up in the Bundle resource of this package
 * for the current locale. The methods share no state and need no call order, and each call does a
 * fresh lookup. Labels mostly come in pairs with a matching tooltip key, while the status, ghost
 * type and state methods give names for single values.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import org.openide.util.NbBundle;

/**
 * Package-private with a private constructor, so only classes of this package can call these
 * static methods and no instance can be created.
 */
class Bundle {
    /**
     * A key absent from the resource makes getMessage throw MissingResourceException rather than
     * return a fallback string.
     */
    static String HidData_Type() {
        return NbBundle.getMessage(Bundle.class, "HidData.Type");
    }

    /**
     * Tooltip keys extend the label key with .Tooltip, so a renamed property needs both resource
     * entries changed.
     */
    static String HidData_Type_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidData.Type.Tooltip");
    }

    static String HidData_GhostStatus() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus");
    }

    static String HidData_GhostStatus_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.Tooltip");
    }

    /**
     * The ghost status methods give one label per status value: not set, active and deactivated.
     */
    static String HidData_GhostStatus_noset() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.noset");
    }

    static String HidData_GhostStatus_active() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.active");
    }

    static String HidData_GhostStatus_deactivated() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.deactivated");
    }

    /**
     * Ghost type labels cover keyboard, mouse, all and not set.
     */
    static String HidData_GhostType_keyboard() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.keyboard");
    }

    static String HidData_GhostType_mouse() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.mouse");
    }

    static String HidData_GhostType_all() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.all");
    }

    static String HidData_GhostType_noset() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.noset");
    }

    /**
     * State labels, one per state name: invalid, not set, activate, deactivate, valid and reset.
     */
    static String HidData_State_Invalid() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Invalid");
    }

    static String HidData_State_NotSet() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.NotSet");
    }

    static String HidData_State_Activate() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Activate");
    }

    static String HidData_State_Deactivate() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Deactivate");
    }

    static String HidData_State_Valid() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Valid");
    }

    static String HidData_State_Reset() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Reset");
    }

    /**
     * The USB methods below come in pairs, a property label and its tooltip, keyed by the owning
     * data class and property name joined with dots.
     */
    static String UsbDeviceData_VendorName() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName");
    }

    static String UsbDeviceData_VendorName_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName.Tooltip");
    }

    static String UsbDeviceData_DeviceName() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName");
    }

    static String UsbDeviceData_DeviceName_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName.Tooltip");
    }

    static String UsbEndPointDescriptorData_Interval() {
        return NbBundle.getMessage(Bundle.class, "UsbEndPointDescriptorData.Interval");
    }

    static String UsbEndPointDescriptorData_Interval_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbEndPointDescriptorData.Interval.Tooltip");
    }

    static String UsbHidDescriptorData_BcdHID() {
        return NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID");
    }

    static String UsbHidDescriptorData_BcdHID_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID.Tooltip");
    }

    static String UsbDeviceDescriptorData_VendorId() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId");
    }

    static String UsbDeviceDescriptorData_VendorId_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId.Tooltip");
    }

    static String UsbDeviceDescriptorData_ProductId() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId");
    }

    static String UsbDeviceDescriptorData_ProductId_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId.Tooltip");
    }

    static String UsbDeviceDescriptorData_BcdUSB() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB");
    }

    static String UsbDeviceDescriptorData_BcdUSB_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB.Tooltip");
    }

    /**
     * Blocks instantiation, since the class holds only static lookups.
     */
    private Bundle() {
    }
}
