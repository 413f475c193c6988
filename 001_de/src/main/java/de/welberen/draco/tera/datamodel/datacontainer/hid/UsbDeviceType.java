/*
 * Common contract for the five layouts that UsbDeviceData selects by type value: each resets its
 * fields and reads its bytes from a CfgReader.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

public interface UsbDeviceType {
    
    final int USB_DEV_TYPE1 = 1;
    final int USB_DEV_TYPE2 = 2;
    final int USB_DEV_TYPE3 = 3;
    final int USB_DEV_TYPE4 = 4;
    final int USB_DEV_TYPE5 = 5;
    
    void initDefaults();
    void readData(CfgReader reader) throws ConfigException;
    
}
