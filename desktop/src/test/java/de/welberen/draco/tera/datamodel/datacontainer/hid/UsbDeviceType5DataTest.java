package de.welberen.draco.tera.datamodel.datacontainer.hid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The descriptors of a type 5 HID device, as an extender reports its keyboard or mouse: a block of
 * 57 bytes, the size that an unknown type skips.
 */
class UsbDeviceType5DataTest {

    @Test
    void readsBothInterfacesAndTheWholeBlock() throws Exception {
        final byte[] block = {
            9, 4, 0, 0, 1, 3, 1, 1, 0, // interface 1
            9, 0x21, 0x10, 0x10, 0, 1, 0x22, 63, 0, // HID 1, bcdHID 0x1010
            7, 5, (byte) 0x81, 3, 8, 0, 10, // endpoint 1
            9, 4, 1, 0, 2, 3, 0, 0, 0, // interface 2
            9, 0x21, 0x11, 0x11, 0, 1, 0x22, 50, 0, // HID 2, bcdHID 0x1111
            7, 5, (byte) 0x82, 3, 8, 0, 10, // endpoint 2
            7, 5, 3, 3, 8, 0, 10}; // endpoint 3
        final TeraConfigDataModel model = new TeraConfigDataModel();
        final UsbDeviceType5Data device = new UsbDeviceType5Data(new CustomPropertyChangeSupport(this), model.getConfigDataManager(), 0, "Keyboard");
        final CfgReader reader = new CfgReader(block, StandardCharsets.ISO_8859_1);
        device.readData(reader);

        assertEquals(0, reader.available());
        assertEquals(0x1111, device.getHidDescriptor2().getBcdHID());
    }
}
