/*
 * Checks that ResponseHandler hands an event frame found inside a reply to the receiver mapped
 * under an equal BytesKey, which compares headers by content. Two receivers are registered. The
 * test then feeds a reply that holds the request's own empty frame, one event frame and an ack,
 * and expects only the receiver of the matching header to get the event's payload.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants.NioPicRequest;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants.SwitchRequest;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Frame headers as keys of the events map: an event frame found in a reply reaches the receiver
 * registered under an equal header built elsewhere, and no other one.
 */
class BytesKeyTest {

    /** Records the payloads it is handed. */
    private static final class Receiver implements Communicatable {
        final List<byte[]> payloads = new ArrayList<>();

        @Override
        public void readData(final CfgReader reader) throws ConfigException {
            // Takes every byte that is left; the assertions show this is only the event's body,
            // without its 5-byte head.
            payloads.add(reader.readByteArray(reader.available()));
        }

        @Override
        public void writeData(final CfgWriter writer) {
        }
    }

    @Test
    void eventInReplyReachesReceiverOfEqualHeader() throws Exception {
        final Receiver switchedCpu = new Receiver();
        final Receiver other = new Receiver();
        final Map<BytesKey, Communicatable> events = new HashMap<>();
        final byte[] header = SwitchRequest.SET_CPU.getRequestHeader();
        events.put(new BytesKey(header), switchedCpu);
        // The response header of the same request is a different key, so this receiver must stay
        // empty.
        events.put(new BytesKey(SwitchRequest.SET_CPU.getResponseHeader()), other);
        header[2] = 0;   // the key keeps its own copy

        // Reply to "close file": its own empty frame, a "set cpu" event 1b 5b 4d, then ack.
        final byte[] reply = {0x1b, 0x3e, 0x4d, 5, 0, 0x1b, 0x5b, 0x4d, 7, 0, (byte) 0xaa, (byte) 0xbb, 0x06};
        // The request is SET_FILECLOSE, so the leading 1b 3e 4d frame (size 5, no body) is its own
        // reply. The 1b 5b 4d frame, size 7 = 5 head bytes + aa bb, goes to the events map.
        final ResponseHandler handler = new ResponseHandler(NioPicRequest.SET_FILECLOSE, new ByteArrayOutputStream(),
                events, 1000, StandardCharsets.UTF_8);
        handler.isResponseMatching(reply);
        handler.waitForResponse();

        // Exactly one delivery, carrying the 2-byte payload, shows the event was routed once.
        assertEquals(1, switchedCpu.payloads.size());
        assertArrayEquals(new byte[]{(byte) 0xaa, (byte) 0xbb}, switchedCpu.payloads.get(0));
        assertEquals(0, other.payloads.size());
    }
}
