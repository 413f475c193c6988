package de.welberen.draco.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Builds and parses binary frames. A frame starts with escape byte, request or response code and
 * command byte, optionally followed by a 16-bit length, a body and a 16-bit checksum.
 */
public final class CommunicationBuilder {

    private final static System.Logger LOG = System.getLogger(CommunicationBuilder.class.getName());

    /**
     * Escape byte, code, command byte and two length bytes: 5 bytes come before the body, and the
     * length field counts them.
     */
    private static final int ESRS_HEADER_SIZE = 5;

    private CommunicationBuilder() {
    }

    public interface Req {

        /**
         * {@link ControllerConstants.Request} einer Aktion festlegen.
         *
         * @param request request des Controllers
         * @return Impl für Byte-Codes
         */
        Add setRequest(final ControllerConstants.Request request);

    }

    public interface Add extends Tra, Chk {

        /**
         * Einen Wert mit einem Byte hinzufügen.
         *
         * @param number 1-byte Wert
         * @return Impl für Byte-Codes
         */
        Add add1Byte(final Number number);

        /**
         * Einen Wert mit zwei Bytes hinzufügen.
         *
         * @param number 2-byte Wert
         * @return Impl für Byte-Codes
         */
        Add add2Byte(final Number number);

        /**
         * Einen Wert mit vier Bytes hinzufügen.
         *
         * @param number 4-byte Wert
         * @return Impl für Byte-Codes
         */
        Add add4Byte(final Number number);

        /**
         * Mehrere Bytes hinzufügen.
         *
         * @param bytes ein byte-Array für den Request/Response
         * @return Impl für Byte-Codes
         */
        Add add(final byte[] bytes);

        /**
         * String in ASCII-Kodierung hinzufügen.
         *
         * @param string der String, für den Request
         * @return Impl für Byte-Codes
         */
        Add add(final String string);

    }

    public interface Tra {
        /**
         * Request/Response versenden.
         *
         * @param controller-Objekt, das zum Senden genutzt werden soll.
         * @throws IOException
         */
        void transmit(final IOController.WriteController controller) throws IOException;

        /**
         * Request/Response versenden.
         *
         * @param controller-Objekt, das zum Senden genutzt werden soll.
         * @return Interface, das zum Empfangen der Antwort genutzt werden kann.
         * @throws IOException
         */
        Rec transmit(IOController.ReadWriteController controller) throws IOException;

    }

    public interface Rec {

        /**
         * Prüfen ob die erwartete Antwort als ESCape-Sequenz eingegangen ist.
         *
         * @param controller-Objekt, das zum Senden genutzt wird.
         * @param response           das erwartete Response-Byte.
         * @return {@code true} wenn das Response-Byte evaluiert wurde.
         * @throws IOException
         */
        boolean checkResponse(final IOController.ReadController controller, final int response) throws IOException;

        boolean checkAcknowledged(IOController.ReadController controller) throws IOException;

        /**
         * Antwort in Integer-Wert auslesen.
         *
         * @param controller Controller, das zum Empfangen der Antwort genutzt wird.
         * @return Response-Byte als Integer-Wert.
         * @throws IOException
         */
        int readResponse(final IOController.ReadController controller) throws IOException;

        /**
         * Antwort als byte[] auslesen.
         *
         * @param controller Controller, das zum Empfangen der Antwort genutzt wird.
         * @return Response als byte[].
         * @throws IOException
         */
        byte[] getResponse(final IOController.ReadController controller) throws IOException;

    }

    public interface Chk {
        void setChecksumEnabled(final boolean checksumEnabled);
    }

    /**
     * The request builder writes getServerRequestByte() as the second header byte.
     */
    public static Req newRequestBuilder() {
        return new Impl(false);
    }

    /**
     * The response builder writes getServerResponseByte() in that place instead.
     */
    public static Req newResponseBuilder() {
        return new Impl(true);
    }

    /**
     * Req exposes only setRequest, so a chain started from a factory always sets request before
     * getCommunique dereferences it.
     */
    private static class Impl implements Req, Add, Rec {

        private final boolean isResponse;
        private final List<Number> bodyValues = new ArrayList<>();
        private boolean checksumEnabled = false;

        private ControllerConstants.Request request = null;

        Impl(boolean isResponse) {
            this.isResponse = isResponse;
        }

        @Override
        public Impl setRequest(final ControllerConstants.Request request) {
            this.request = request;
            return this;
        }

        @Override
        public Impl add1Byte(final Number number) {
            // The value is not masked here. Only its low 8 bits are written, in getCommunique.
            bodyValues.add(number);
            return this;
        }

        @Override
        public Impl add2Byte(final Number number) {
            // Little-endian: 0x1234 is stored as 0x34, 0x12. Shift binds tighter than &, so this
            // is 0xff & (value >> 8).
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & number.intValue() >> 8);
            return this;
        }

        @Override
        public Impl add4Byte(final Number number) {
            // Low byte first: 0x11223344 becomes 0x44, 0x33, 0x22, 0x11.
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & number.intValue() >> 8);
            bodyValues.add(0xff & number.intValue() >> 16);
            bodyValues.add(0xff & number.intValue() >> 24);
            return this;
        }

        @Override
        public Impl add(final byte[] bytes) {
            for (int idx = 0; idx < bytes.length; idx++) {
                add1Byte(bytes[idx]);
            }
            return this;
        }

        @Override
        public Impl add(final String string) {
            for (int idx = 0; idx < string.length(); idx++) {
                // Only the low 8 bits of each char reach the frame, so this matches the text only
                // for chars below 0x100.
                add1Byte((int) string.charAt(idx));
            }
            return this;
        }

        private void transmitImpl(IOController.WriteController controller) throws IOException {
            controller.write(getCommunique());
        }

        @Override
        public void transmit(IOController.WriteController controller) throws IOException {
            transmitImpl(controller);
        }

        @Override
        public Impl transmit(IOController.ReadWriteController controller) throws IOException {
            transmitImpl(controller);
            return this;
        }

        private byte[] getCommunique() {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(ControllerConstants.BUFFER_SIZE);
            baos.write(0xff & request.getEscapeByte());
            baos.write(0xff & (isResponse ? request.getServerResponseByte() : request.getServerRequestByte()));
            baos.write(0xff & request.getByteValue());
            // With an empty body, no length field is written, so the frame is just the 3 header
            // bytes plus an optional checksum.
            if (!bodyValues.isEmpty()) {
                // Größe des ESRS-Frames in 16 Bit
                final int size = ESRS_HEADER_SIZE + (checksumEnabled ? 2 : 0) + bodyValues.size();
                baos.write(0xff & size);
                baos.write(0xff & size >> 8);
                for (Number number : bodyValues) {
                    baos.write(0xff & number.intValue());
                }
            }
            // Checksumme ist optional
            if (checksumEnabled) {
                // The sum covers every byte written so far, header and length included. Only its
                // low 16 bits are kept, little-endian. The checksum is appended even when the body
                // is empty.
                int checksum = 0;
                final byte[] data = baos.toByteArray();
                for (int i = 0; i < data.length; i++) {
                    checksum += 0xff & data[i];
                }
                baos.write(0xff & checksum);
                baos.write(0xff & checksum >> 8);
            }
            return baos.toByteArray();
        }

        @Override
        public boolean checkAcknowledged(IOController.ReadController controller) throws IOException {
            // When the reply opens with an escape sequence and at least two more bytes are
            // buffered, the whole frame is skipped before the search for an ACK-type byte.
            int readByte = readResponse(controller);
            if ((ControllerConstants.BIN_ESC == readByte) && (controller.available() >= 2)) {
                // The code and command bytes are discarded.
                readByte = controller.read();
                readByte = controller.read();
                if ((controller.available() >= 2)) {
                    readByte = controller.read();
                    if (ControllerConstants.BIN_ESC != readByte) {
                        // Low length byte. The high byte follows, and the 5 header bytes already
                        // read are subtracted, so only body and checksum bytes are skipped.
                        int size = readByte;
                        size += (readResponse(controller) << 8);
                        size -= ESRS_HEADER_SIZE;
                        for (; size > 0; size--) {
                            readByte = readResponse(controller);
                        }
                    }
                }
                // Byte after the skipped frame, checked by the loop below.
                readByte = controller.read();
            }

            // Same skipping as above, repeated until ACK, STX, NAK or BSY is seen. Other bytes are
            // drained while data is buffered; otherwise the next byte is awaited.
            while ((readByte != ControllerConstants.BIN_ACK) && (readByte != ControllerConstants.BIN_STX) && (readByte != ControllerConstants.BIN_NAK) && (readByte != ControllerConstants.BIN_BSY)) {
                if ((ControllerConstants.BIN_ESC == readByte) && (controller.available() >= 2)) {
                    readByte = controller.read();
                    readByte = controller.read();
                    if ((controller.available() >= 2)) {
                        readByte = controller.read();
                        if (ControllerConstants.BIN_ESC != readByte) {
                            int size = readByte;
                            size += (readResponse(controller) << 8);
                            size -= ESRS_HEADER_SIZE;
                            for (; size > 0; size--) {
                                readByte = readResponse(controller);
                            }
                        }
                    }
                    readByte = controller.read();
                } else if (controller.available() == 0) {
                    readByte = readResponse(controller);
                } else {
                    while (controller.available() > 0) {
                        readByte = controller.read();
                        if ((readByte == ControllerConstants.BIN_ACK) || (readByte == ControllerConstants.BIN_STX) || (readByte == ControllerConstants.BIN_NAK) || (readByte == ControllerConstants.BIN_BSY)) {
                            break;
                        }
                    }
                }
            }

            if (ControllerConstants.BIN_ACK == readByte) {
                // acknowledged
                return true;
            } else if (ControllerConstants.BIN_STX == readByte) {
                // Ein BIN_STX ($02) kann ignoriert werden
                while (controller.available() > 0) {
                    readByte = controller.read();
                }
                return true;
            } else if (ControllerConstants.BIN_NAK == readByte) {
                // NAK and BSY surface as UnexpectedResponseException with ACK as the expected
                // byte, never as false.
                throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, ControllerConstants.BIN_NAK);
            } else if (ControllerConstants.BIN_BSY == readByte) {
                throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, ControllerConstants.BIN_BSY);
            } else {
                // Wenn keins der erwarteten Bytes kommt, werden weitere Bytes
                // aus dem Puffer gelesen...
                while (controller.available() > 0) {
                    readByte = controller.read();
                }
                // ...und dann auf ACK gewartet.
                readByte = readResponse(controller);
                if (ControllerConstants.BIN_ACK == readByte) {
                    // acknowledged
                    return true;
                } else {
                    throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, readByte);
                }
            }
        }

        @Override
        public boolean checkResponse(IOController.ReadController controller, int resp) throws IOException {
            // No resynchronisation here: the first byte read must equal resp.
            int readByte = readResponse(controller);
            if (resp == readByte) {
                // acknowledged
                return true;
            } else if (ControllerConstants.BIN_BSY == readByte) {
                throw new UnexpectedResponseException(resp, ControllerConstants.BIN_BSY);
            } else {
                throw new UnexpectedResponseException(resp, readByte);
            }
        }

        @Override
        public int readResponse(IOController.ReadController controller) throws IOException {
            final int data = controller.read();
            if (-1 == data) {
                // read() signals end of stream with -1. Turning it into EOFException means callers
                // never treat -1 as a data byte.
                throw new EOFException();
            }
            return data;
        }

        @Override
        public byte[] getResponse(IOController.ReadController controller) throws IOException {
            int count = 0;
            int size;
            // Throws unless the very first byte is the escape byte.
            checkResponse(controller, request.getEscapeByte());
            int readResponseByte = readResponse(controller);
            int readByteValue = readResponse(controller);

            // Bytes are skipped until escape byte, response code and command byte appear in
            // sequence. If the buffer runs dry, the code waits for the next escape-led sequence.
            while ((request.getServerResponseByte() != readResponseByte)
                    || (request.getByteValue() != readByteValue)) {
                // hier findet die eigentliche Fehlerkorrektur statt, wenn die
                // Bytefolge ungültig erkannt wird
                LOG.log(System.Logger.Level.INFO, "Unexpected response: {0} {1}, expected: {2} {3}, Bytes available: {4} ",
                        Integer.toHexString(readResponseByte),
                        Integer.toHexString(readByteValue),
                        Integer.toHexString(request.getServerResponseByte()),
                        Integer.toHexString(request.getByteValue()),
                        controller.available()
                );
                boolean foundNextResponseByte = false;
                while (controller.available() > 0) {
                    // warten, bis im Buffer wieder das ESC-Byte steht
                    readResponseByte = controller.read();
                    if (request.getEscapeByte() != readResponseByte) {
                        continue;
                    }
                    readResponseByte = readResponse(controller);
                    if (readResponseByte != request.getServerResponseByte()) {
                        continue;
                    }
                    readByteValue = readResponse(controller);
                    if (readByteValue == request.getByteValue()) {
                        // nun ist die Response-Sequenz so lang bekannt, dass
                        // die Daten aus dem Buffer gelesen werden können
                        LOG.log(System.Logger.Level.INFO, "Found next Response");
                        foundNextResponseByte = true;
                        break;
                    }
                }
                if (!foundNextResponseByte) {
                    // ansonsten warten, bis ein Sequenz ankommt
                    LOG.log(System.Logger.Level.INFO, "Wait for next byte sequence");
                    checkResponse(controller, request.getEscapeByte());
                    readResponseByte = readResponse(controller);
                    readByteValue = readResponse(controller);
                }
            }

            // ESC-, Response- und Anforderungs-Byte wurden bereits gelesen
            count += 3;

            // Dokumentiert, dass die Response ein Datenfeld enthält
            if (request.isReponse() == ControllerConstants.Request.Response.DATA) {
                // des weiteren ist nun, da es ein Datenfeld gibt, die Länge
                // bekannt
                int sz = 0;
                // Little-endian length of the whole frame. Example: 0x0B, 0x00 gives 11, leaving
                // 11 - 5 = 6 bytes, which include any checksum bytes.
                sz += readResponse(controller);
                sz += (readResponse(controller) << 8);
                count += 2;
                size = sz;
            } else {
                // Without a data field, reading goes on until BUFFER_SIZE bytes in total have been
                // counted.
                size = ControllerConstants.BUFFER_SIZE;
            }

            // Byte-Array mit der erwarteten Größe des zurückgegebenen Datenfeldes
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);

            // prüfen, ob mindestens ein Byte ankommt
            while (count < size) {
                int available = 0;
                // Polls in 10 ms steps with no timeout. An interrupt ends the wait with an
                // InterruptedIOException.
                while ((available = controller.available()) == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                }

                // Bulk read only when it cannot run past the frame end. Otherwise one byte is read
                // at a time, so bytes of a following frame stay in the buffer.
                if (available <= size - count) {
                    final byte[] data = new byte[available];
                    // Byte-Array mit den zurückgegebenen Daten
                    controller.read(data);
                    baos.write(data);
                    count += available;
                } else {
                    baos.write(readResponse(controller));
                    count++;
                }
            }

            return baos.toByteArray();
        }

        @Override
        public void setChecksumEnabled(final boolean checksumEnabled) {
            this.checksumEnabled = checksumEnabled;
        }
    }

}
