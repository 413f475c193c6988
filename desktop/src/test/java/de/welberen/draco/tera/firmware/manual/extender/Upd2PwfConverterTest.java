package de.welberen.draco.tera.firmware.manual.extender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The manual extender update turns the Intel-HEX records of an update file into the blocks it sends.
 */
class Upd2PwfConverterTest {

    @Test
    void aFileWithAddressGapsConvertsWhenItHasFewerFootersThanSegments() {
        // a 35-byte file header, then three records with gaps between them: two data segments and
        // the last part, which becomes the only footer
        final String records = ":0400000001020304F2\n:0401000005060708E1\n:04020000090A0B0CD0\n:00000001FF\n";
        final byte[] file = ("H".repeat(35) + records).getBytes(StandardCharsets.US_ASCII);

        final byte[] pfw = new Upd2PwfConverter().convertUpd2Pfw(new ByteArrayInputStream(file), UpdType.EXT_HID_RCON, (byte) 0x91);
        // each segment is one block of a header and 28 addressed 16-byte lines; the footer block
        // holds 4 such lines
        assertEquals(2 * (8 + 28 * 18) + 8 + 4 * 18, pfw.length);
    }
}
