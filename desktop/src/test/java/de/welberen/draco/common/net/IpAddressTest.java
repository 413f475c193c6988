/*
 * Each test builds addresses from strings and checks toString, mask, getClassMask, compareTo and
 * equals. Invalid text shows up as an empty string or null data rather than as an exception; only
 * getClassMask throws.
 */
package de.welberen.draco.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * IPv4 addresses as the network settings and device lists hold them: parsing, masks, classes and
 * their order.
 */
class IpAddressTest {

    @Test
    void parsesFormatsAndMasksHighOctets() throws InvalidIpException {
        final IpAddress address = new IpAddress("192.168.200.17");
        assertEquals("192.168.200.17", address.toString());
        // 200 AND 255 keeps 200, and 17 AND 0 gives 0.
        assertEquals("192.168.200.0", address.mask(new IpAddress("255.255.255.0")).toString());
        assertEquals("255.255.255.0", address.getClassMask());
        assertEquals("255.0.0.0", new IpAddress("10.1.2.3").getClassMask());
        assertEquals("255.255.0.0", new IpAddress("172.16.0.1").getClassMask());
    }

    @Test
    void ordersByUnsignedValue() {
        // 200 would be negative as a signed byte, so this shows the comparison is unsigned.
        assertTrue(new IpAddress("200.0.0.1").compareTo(new IpAddress("10.0.0.1")) > 0);
        assertTrue(new IpAddress("10.0.0.2").compareTo(new IpAddress("10.0.0.10")) < 0);
        // The leading zero is read as decimal 10.
        assertEquals(new IpAddress("10.0.0.1"), new IpAddress("010.0.0.1"));
    }

    @Test
    void refusesWhatIsNoAddress() {
        // An octet above 255 and an address of only three octets both format as an empty string.
        assertEquals("", new IpAddress("10.0.0.256").toString());
        assertEquals("", new IpAddress("10.0.0").toString());
        assertNull(new IpAddress("a.b.c.d").getData());
        // 224 gets none of the class A, B or C masks.
        assertThrows(InvalidIpException.class, () -> new IpAddress("224.0.0.1").getClassMask());
        assertThrows(InvalidIpException.class, () -> new IpAddress().getClassMask());
    }
}
