/*
 * Static accessors that return localized text for a fixed set of message keys covering HID ghost
 * status and type, HID states and USB descriptor fields, most with a matching tooltip key. Each
 * method passes one constant key and Bundle.class to NbBundle.getMessage, so NetBeans resolves the
 * text from the Bundle properties files of this package for the current locale. The methods keep
 * no state and can be called in any order. A key absent from the properties files makes the lookup
 * throw MissingResourceException.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

/**
 * Package-private, so only classes in this package reach these strings; each method name is its
 * key with the dots turned into underscores, so a key and its accessor must be renamed together.
 */
class Bundle {
    /**
     * Ghost status group: a label and tooltip, then three value texts for active, deactivated and
     * not set.
     */
    static String HidData_GhostStatus() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostStatus");
    }
    static String HidData_GhostStatus_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.Tooltip");
    }
    static String HidData_GhostStatus_active() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.active");
    }
    static String HidData_GhostStatus_deactivated() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.deactivated");
    }
    static String HidData_GhostStatus_noset() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.noset");
    }
    /**
     * Ghost type value texts, one per choice plus a not-set text; unlike the status group, this
     * group has no label or tooltip key.
     */
    static String HidData_GhostType_all() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostType.all");
    }
    static String HidData_GhostType_keyboard() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostType.keyboard");
    }
    static String HidData_GhostType_mouse() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostType.mouse");
    }
    static String HidData_GhostType_noset() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.GhostType.noset");
    }
    /**
     * State texts; every call repeats the NbBundle lookup instead of holding the text in a field
     * of this class.
     */
    static String HidData_State_Activate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.State.Activate");
    }
    static String HidData_State_Deactivate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.State.Deactivate");
    }
    static String HidData_State_Invalid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.State.Invalid");
    }
    static String HidData_State_NotSet() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.State.NotSet");
    }
    static String HidData_State_Reset() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.State.Reset");
    }
    static String HidData_State_Valid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.State.Valid");
    }
    /**
     * Label and tooltip pair for the HID type field.
     */
    static String HidData_Type() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.Type");
    }
    static String HidData_Type_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidData.Type.Tooltip");
    }
    /**
     * Device and vendor name labels, each followed by its tooltip accessor.
     */
    static String UsbDeviceData_DeviceName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName");
    }
    static String UsbDeviceData_DeviceName_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName.Tooltip");
    }
    static String UsbDeviceData_VendorName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName");
    }
    static String UsbDeviceData_VendorName_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName.Tooltip");
    }
    /**
     * Labels for descriptor fields; only the caption comes from the properties file, never the
     * field's numeric value.
     */
    static String UsbDeviceDescriptorData_BcdUSB() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB");
    }
    static String UsbDeviceDescriptorData_BcdUSB_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB.Tooltip");
    }
    static String UsbDeviceDescriptorData_ProductId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId");
    }
    static String UsbDeviceDescriptorData_ProductId_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId.Tooltip");
    }
    static String UsbDeviceDescriptorData_VendorId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId");
    }
    static String UsbDeviceDescriptorData_VendorId_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId.Tooltip");
    }
    /**
     * Last accessor pair, for the HID descriptor version label and its tooltip.
     */
    static String UsbHidDescriptorData_BcdHID() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID");
    }
    static String UsbHidDescriptorData_BcdHID_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID.Tooltip");
    }
    private void Bundle() {
    }
}
