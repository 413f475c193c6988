package de.welberen.draco.major.datamodel.communication;

import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Staged fluent builder: Add, then AddCheCon (more adds or transmit), then Rec for the reply.
 * Every stage is the same Impl instance.
 */
public class TelegrammBuilder {

    private TelegrammBuilder() {
    }

    public interface Add {

        public AddCheCon add(byte value);

        public AddCheCon add(byte[] value);

        public AddCheCon add(int value);

        public AddCheCon add(int[] value);

        public AddCheCon add(String string);
    }

    public interface Tra {

        public void transmit(IOController.WriteController controller) throws IOException;

        public Rec transmit(IOController.ReadWriteController controller) throws IOException;
    }

    public interface Rec {

        /**
        * Bestaetigt eine Antwort, wobei expectedResponse mit AND verglichen wird.
        * @param controller
        * @param expectedResponse
        * @return <code>true</code>, falls die Antwort mit AND getestet positiv ist, sonst wird eine Exception geworfen.
        * @throws IOException
        */
        public boolean checkResponse(IOController.ReadController controller, int expectedResponse) throws IOException;

        /**
        * Bestaetigt ein ACK.
        * @param controller
        * @return <code>true</code>, falls ein ACK empfangen wurde, ansonsten wird eine Exception geworfen.
        * @throws IOException
        */
        public boolean checkAcknowledged(IOController.ReadController controller) throws IOException;

        public boolean checkAcknowledged(IOController.ReadController controller, int receive) throws IOException;

        public int getAcknowledged(IOController.ReadController controller) throws IOException;

        public byte[] getResponse(IOController.ReadController controller, int expectedResponse, int max) throws IOException;

        /**
         * Ermittelt vom ReadController die Antwort mit maximal 300 bytes
         * @param controller
         * @param expectedResponse
         * @return
         * @throws IOException
         */
        public byte[] getResponse(IOController.ReadController controller, int expectedResponse) throws IOException;
    }

    public interface AddCheCon extends Add, Tra {
    }

    /**
     * Values are kept as Number, and only the low eight bits of each are sent.
     */
    private static final class Impl implements AddCheCon, Rec {

        private List<Number> values;

        public Impl() {
            values = new ArrayList<Number>();
        }

        @Override
        public Impl add(int value) {
            values.add(value);
            return this;
        }

        @Override
        public Impl add(int[] value) {
            if (null == value) {
                throw new NullPointerException();
            }
            for (int idx = 0; idx < value.length; ++idx) {
                add(value[idx]);
            }
            return this;
        }

        @Override
        public Impl add(byte value) {
            values.add(value);
            return this;
        }

        @Override
        public Impl add(byte[] value) {
            if (null == value) {
                throw new NullPointerException();
            }
            for (int idx = 0; idx < value.length; ++idx) {
                add(value[idx]);
            }
            return this;
        }

        @Override
        public Impl add(String string) {
            if (null == string) {
                throw new NullPointerException();
            }
            for (int idx = 0; idx < string.length(); ++idx) {
                add(0xFF & string.charAt(idx));
            }
            return this;
        }

        /**
         * Erzeugt ein Telegramm in einem Byte Array, eingerahmt von STX und ETX.
         *
         * @return
         */
        private byte[] getTelegramm() {
            // The payload is framed by STX (2) and ETX (3) and not escaped, so embedded 2 or 3
            // bytes pass through unchanged.
            final byte[] telegramm = new byte[values.size() + 2];
            for (int i = 0; i < values.size(); ++i) {
                telegramm[i + 1] = values.get(i).byteValue();
            }
            telegramm[0] = 2;
            telegramm[telegramm.length - 1] = 3;
            return telegramm;
        }

        private void transmitImpl(IOController.WriteController controller) throws IOException {
            controller.write(getTelegramm());
        }

        /**
         * transmit schickt das Array an den gegebenen Controller.
         *
         * @param controller
         * @throws IOException
         */
        @Override
        public void transmit(IOController.WriteController controller) throws IOException {
            transmitImpl(controller);
        }

        @Override
        public Impl transmit(IOController.ReadWriteController controller) throws IOException {
            // noch anstehende Daten verwerfen
            while (controller.available() > 0) {
                controller.read();
            }
            transmitImpl(controller);
            return this;
        }

        /**
        * Bestaetigt ein ACK. Bei STX werden die anstehenden Daten verworfen und das naechste Byte geprueft.
        * @param controller
        * @return <code>true</code>, falls ein ACK empfangen wurde, ansonsten wird eine Exception geworfen.
        * @throws IOException
        */
        @Override
        public boolean checkAcknowledged(IOController.ReadController controller) throws IOException {
            final int readByte = getAcknowledged(controller);
            // Only ACK 0x06 passes; STX 0x02 is handled below.
            // NAK 0x15 fails both tests and throws.
            if (6 == readByte) {
                return true;
            } else if (2 == readByte) {
                // anstehende Daten verwerfen und das naechste Byte pruefen
                while (controller.available() > 0) {
                    controller.read();
                }
                // Only one more byte is examined. On failure the exception reports the first byte,
                // not this one.
                int next = controller.read();
                if (6 == next) {
                    return true;
                }

                throw new UnexpectedResponseException(6, readByte);
            } else {
                throw new UnexpectedResponseException(6, readByte);
            }
        }

        /**
         * Bestaetigt fuer receive mal ACK.
         *
         * @param controller
         * @param receive
         * @return <code>true</code>, falls für das <code>receive</code> mal ACK empfangen wurde,
         * @throws IOException
         */
        @Override
        public boolean checkAcknowledged(IOController.ReadController controller, int receive) throws IOException {
            boolean valid = true;
            // A failed ACK throws, so this only ever returns true. receive of 0 or less reads
            // nothing.
            for (int i = 0; i < receive; ++i) {
                valid &= checkAcknowledged(controller);
            }
            return valid;
        }

        /**
        * Bestaetigt eine Antwort, wobei expectedResponse mit AND verglichen wird.
        * @param controller
        * @param expectedResponse
        * @return <code>true</code>, falls die Antwort mit AND getestet positiv ist, sonst wird eine Exception geworfen.
        * @throws IOException
        */
        @Override
        public boolean checkResponse(IOController.ReadController controller, int expectedResponse) throws IOException {
            final int read = getAcknowledged(controller);
            // This is a mask test, so expectedResponse 0 passes any byte read.
            if (-1 != read && expectedResponse == (expectedResponse & read)) {
                return true;
            }
            throw new UnexpectedResponseException(expectedResponse, read);
        }

        @Override
        public int getAcknowledged(IOController.ReadController controller) throws IOException {
            // Returns the raw byte with no check.
            return controller.read();
        }

        /**
         * Ermittelt vom ReadController die Antwort mit maximal 300 bytes
         * @param controller
         * @param expectedResponse
         * @return
         * @throws IOException
         */

        @Override
        public byte[] getResponse(IOController.ReadController controller, int expectedResponse) throws IOException {
            return getResponse(controller, expectedResponse, 300);
        }

        @Override
        public byte[] getResponse(IOController.ReadController controller, int expectedResponse, int maxSize) throws IOException {
            // Only bytes from STX onward are stored, and stored bytes count against maxSize,
            // including STX, the echo byte and ETX.
            byte[] result = new byte[maxSize];
            int count = 0, read = 0, startIDX = -1, endIDX = -1;
            boolean valid = expectedResponse == -1;
            // Stops once both STX and ETX are found, when the buffer is full, or when read returns
            // -1.
            while ((-1 == startIDX || -1 == endIDX) && count < maxSize && -1 != (read = controller.read())) {
                if (-1 == startIDX) {
                    switch (read) {
                        case 2: // STX
                            // Skips the STX and the echo byte after it.
                            startIDX = count + 2;
                            break;
                        case 6: // ACK
                            // An ACK before STX is dropped unstored. After STX, 6 and 21 are
                            // ordinary data.
                            continue;
                        case 21: // NAK
                            throw new UnexpectedResponseException(6, read);
                    }
                } else if (valid && -1 == endIDX && 3 == read) { // ETX
                    // endIDX is where ETX is stored, so it is excluded from the result.
                    endIDX = count;
                }
                // With an expected byte, only STX is stored until now, so count 1 means this is
                // the byte after STX. A mismatch discards the frame and the search restarts at the
                // next STX.
                if (!valid && count == 1) {
                    // liest das erste zeichen nach STX und entscheidet daraufhin,
                    // ob weiter gelesen werden muss.
                    if (expectedResponse == read) {
                        valid = true;
                    } else {
                        startIDX = -1;
                        count = 0;
                        valid = false;
                    }
                }
                if (valid || read == 2) {
                    // lese die nächsten zeichen
                    result[count++] = ((Integer) read).byteValue();
                }
            }
            // A reply that ends or overflows before ETX yields an empty array, not an exception.
            // STX 0x53 a b ETX gives startIDX 2 and endIDX 4, so the result is [a, b].
            if (startIDX > count || startIDX >= endIDX) {
                result = new byte[0];
            } else if (-1 != startIDX && -1 != endIDX) {
                result = Arrays.copyOfRange(result, startIDX, endIDX);
            } else {
                final StringBuilder sb = new StringBuilder();
                sb.append("What to return? I don't know! startIDX=").append(startIDX).append("; endIDX=").append(endIDX).append("; count=").append(count).append("; data=");
                for (int i = 0; i < count; ++i) {
                    if (0 == i % 16) {
                        sb.append("\n");
                    }
                    if (0 == i % 4) {
                        sb.append("  ");
                    }
                    sb.append(String.format("0x%02X  ", result[i]));
                }
                throw new IllegalStateException(sb.toString());
            }
            return result;
        }
    }

    public static Add newBuilder() {
        return new Impl();
    }

    /**
     * Returns an Impl with no values, for reading replies without sending.
     */
    public static Rec newReader() {
        return new Impl();
    }
}
