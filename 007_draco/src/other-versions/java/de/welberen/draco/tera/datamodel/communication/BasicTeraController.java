/*
 * Sends commands to a device over a shared connection and turns their replies into Java values or
 * exceptions. Each public method creates an anonymous Worker bound to one request constant,
 * appends its payload in buildRequest and, for requests that return data, parses the reply in
 * getResponse. Worker.work connects using the stored identifier, then holds the controller lock
 * while it builds and transmits the request. It then reads and parses a data reply, checks an
 * acknowledgment, or returns null, depending on the request's response kind. The identifier must
 * be set before any command, since work uses it both to connect and, on I/O failure, to
 * disconnect.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.BasicController;
import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicTeraController extends BasicController implements TeraControllerConstants {

    public static final Logger LOG = Logger.getLogger(BasicTeraController.class.getName());

    /**
     * Connection key passed to ensureConnection and disconnect; FileTransfer sets it to a hash of
     * the host name before each transfer.
     */
    private long identifier;

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    protected long getIdentifier() {
        return identifier;
    }

    /**
     * Sends the level as a 4-byte value and returns nothing; whether a reply is read depends on
     * the request's response kind in Worker.work.
     */
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setLevel");
        new Worker<Void>(this, SystemRequest.SET_LEVEL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    /**
     * Sends three level bytes and expects them echoed back, followed by a 30-byte name; the name
     * is returned only when all three echoed bytes match, otherwise the mismatch is logged and
     * null is returned.
     */
    public String getVersion(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getVersion "+level1+"_"+level2+"_"+level3);
        return new Worker<String>(this, NioPicRequest.GET_VERSION) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                byte rspLevel2 = (byte) cfgReader.readByteValue();
                byte rspLevel3 = (byte) cfgReader.readByteValue();
                // Uses the platform default charset, and all 30 bytes become characters, so any
                // padding bytes stay in the string.
                String rspName = new String(cfgReader.readByteArray(30));
                // Extra bytes are consumed in one 8184-byte read so that the leftover-byte check
                // in Worker.work does not fire after parsing.
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }
                // The level check comes after the reply has been consumed, so a mismatched reply
                // yields null rather than a leftover-bytes exception.
                if (rspLevel1 != level1 || rspLevel2 != level2 || rspLevel3 != level3) {
                    LOG.log(Level.SEVERE, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", new Object[]{level1, level2, level3, rspLevel1, rspLevel2, rspLevel3});
                    return null;
                }
                return rspName;
            }
        }.work();
    }

    /**
     * The payload is the level byte, the mode as 2 bytes, then the name as the builder encodes it;
     * FileTransfer passes mode 1 for reading and 2 for writing.
     */
    public void setFileOpen(final byte level1, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileOpen");
        new Worker<Void>(this, NioPicRequest.SET_FILEOPEN) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(mode)
                        .add(name);
            }
        }.work();
    }

    /**
     * Asks for up to count bytes; the reply carries its own 2-byte length, and the returned array
     * has that length, which FileTransfer uses to detect the last chunk.
     */
    public byte[] getFileRead(final byte level1, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getFileRead");
        return new Worker<byte[]>(this, NioPicRequest.GET_FILEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(count);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                // This local shadows the requested count: the slice length comes from the reply,
                // not from the request.
                int count = cfgReader.read2ByteValue();
                byte[] bytes = cfgReader.readByteArray(count);
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }
                if (rspLevel1 != level1) {
                    LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level1, rspLevel1});
                    return null;
                }
                return bytes;
            }
        }.work();
    }

    public void setFileWrite(final byte level1, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileWrite");
        // The size limit is checked before any connection work, so oversized data fails with
        // IllegalArgumentException and nothing is sent.
        if (data.length > 8176) {
            throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
        }
        new Worker<Void>(this, NioPicRequest.SET_FILEWRITE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(data.length)
                        .add(data);
            }
        }.work();
    }

    public void setFileClose(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileClose");
        new Worker<Void>(this, NioPicRequest.SET_FILECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }
        }.work();
    }

    /**
     * Runs one request/reply exchange: subclasses supply the payload and, for data requests, the
     * parser, while work() handles locking, transport and error mapping.
     */
    protected static abstract class Worker<T> {

        private final BasicTeraController controller;
        private final Request request;

        public Worker(BasicTeraController controller, Request request) {
            this.controller = controller;
            this.request = request;
        }

        public final T work() throws DeviceConnectionException, ConfigException, BusyException {
            final Lock lock = controller.getLock();
            // The connection is ensured before the lock is taken, so only building, transmitting
            // and receiving run under the lock.
            controller.ensureConnection(controller.getIdentifier());

            lock.lock();
            try {
                final IOController.ReadWriteController iOController = controller.getIOController();
                // The builder already holds the request code; subclasses append their payload
                // fields after it, in order.
                final CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder()
                        .setRequest(request));
                final CommunicationBuilder.Rec receiver = transmitter.transmit(iOController);

                if (request.isReponse() == Request.Response.DATA) {
                    final byte[] response = receiver.getResponse(iOController);
                    final CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(response));
                    // done is set only after parsing succeeds, so a parser exception propagates
                    // unchanged; workDone still runs before the leftover check, and a reply with
                    // unread bytes then throws instead of returning.
                    boolean done = false;
                    try {
                        T rsp = getResponse(cfgReader);
                        done = true;
                        workDone();
                        return rsp;
                    } finally {
                        if (done && cfgReader.available() > 0) {
                            throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!");
                        }
                    }
                } else if (request.isReponse() == Request.Response.ACK) {
                    receiver.checkAcknowledged(iOController);
                    workDone();
                    return null;
                } else {
                    // Requests with any other response kind are sent without reading a reply.
                    return null;
                }
            } catch (UnexpectedResponseException ure) {
                // An unexpected 0x07 byte is reported as BusyException, without draining pending
                // input.
                if (ure.getUnexpectedByte() == 0x07) {
                    throw new BusyException();
                }
                // Pending input is discarded so that the next command does not read this reply's
                // remains; read errors here are ignored because the failure is thrown anyway.
                try {
                    while (controller.getIOController().available() > 0) {
                        controller.getIOController().read();
                    }
                } catch (IOException ex) {
                    // ignore
                }
                throw new DeviceConnectionException("Error! Command failed! "+request.name(), ure);
            } catch (IOException ioe) {
                // On an I/O error the connection for this identifier is dropped before the wrapped
                // exception is thrown.
                controller.disconnect(controller.getIdentifier());
                throw new DeviceConnectionException("Error! Command failed! "+request.name(), ioe);
            } finally {
                // The unlock in finally runs on every path, including the busy, leftover-bytes and
                // disconnect exceptions.
                lock.unlock();
            }
        }

        /**
         * Receives a builder already holding the request code and must return it with the payload
         * appended.
         */
        protected abstract CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws IOException, ConfigException;

        /**
         * Reads the data response from the given reader.
         */
        protected T getResponse(CfgReader cfgReader) throws IOException, ConfigException {
            throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
        }

        /**
         * Hook called after a successful parse or acknowledgment, just before the result is
         * returned; it does nothing by default.
         */
        protected void workDone() {
        }
    }

}
