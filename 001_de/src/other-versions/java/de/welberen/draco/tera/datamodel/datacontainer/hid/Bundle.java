/*
 * Supplies the localized display texts for the HID data classes in this package, with one static
 * accessor per message key. Each accessor passes this class and a fixed key to
 * NbBundle.getMessage, which looks the key up in the package's resource bundle for the current
 * locale on every call. Each method name is its key with the dots turned into underscores.
 * HidData's enums call the HidData_ accessors for their display names, and the other accessors
 * cover labels and their _Tooltip variants for device, descriptor and HID version properties.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * A key missing from the resource bundle makes NbBundle.getMessage throw
     * MissingResourceException, so renaming a key here needs the same change in the bundle, and
     * vice versa.
     */
    static String HidData_GhostStatus() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus");
    }

    static String HidData_GhostStatus_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.Tooltip");
    }

    /**
     * The three GhostStatus texts and the four GhostType texts are each read once, when HidData's
     * enums are initialized, so a later locale change does not alter those enum names.
     */
    static String HidData_GhostStatus_active() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.active");
    }

    static String HidData_GhostStatus_deactivated() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.deactivated");
    }

    static String HidData_GhostStatus_noset() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostStatus.noset");
    }

    static String HidData_GhostType_all() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.all");
    }

    static String HidData_GhostType_keyboard() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.keyboard");
    }

    static String HidData_GhostType_mouse() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.mouse");
    }

    static String HidData_GhostType_noset() {
        return NbBundle.getMessage(Bundle.class, "HidData.GhostType.noset");
    }

    /**
     * The State texts play the same role for HidData.State, which stores them in a final field at
     * enum initialization.
     */
    static String HidData_State_Activate() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Activate");
    }

    static String HidData_State_Deactivate() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Deactivate");
    }

    static String HidData_State_Invalid() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Invalid");
    }

    static String HidData_State_NotSet() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.NotSet");
    }

    static String HidData_State_Reset() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Reset");
    }

    static String HidData_State_Valid() {
        return NbBundle.getMessage(Bundle.class, "HidData.State.Valid");
    }

    static String HidData_Type() {
        return NbBundle.getMessage(Bundle.class, "HidData.Type");
    }

    static String HidData_Type_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "HidData.Type.Tooltip");
    }

    /**
     * From here on, each label accessor is paired with a _Tooltip accessor under the same key
     * prefix; HidData's enums do not call them.
     */
    static String UsbDeviceData_DeviceName() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName");
    }

    static String UsbDeviceData_DeviceName_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.DeviceName.Tooltip");
    }

    static String UsbDeviceData_VendorName() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName");
    }

    static String UsbDeviceData_VendorName_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceData.VendorName.Tooltip");
    }

    static String UsbDeviceDescriptorData_BcdUSB() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB");
    }

    static String UsbDeviceDescriptorData_BcdUSB_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.BcdUSB.Tooltip");
    }

    static String UsbDeviceDescriptorData_ProductId() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId");
    }

    static String UsbDeviceDescriptorData_ProductId_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.ProductId.Tooltip");
    }

    static String UsbDeviceDescriptorData_VendorId() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId");
    }

    static String UsbDeviceDescriptorData_VendorId_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbDeviceDescriptorData.VendorId.Tooltip");
    }

    static String UsbHidDescriptorData_BcdHID() {
        return NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID");
    }

    static String UsbHidDescriptorData_BcdHID_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UsbHidDescriptorData.BcdHID.Tooltip");
    }

    /**
     * The constructor is private so the class only holds static accessors and is never
     * instantiated.
     */
    private Bundle() {
    }
}
