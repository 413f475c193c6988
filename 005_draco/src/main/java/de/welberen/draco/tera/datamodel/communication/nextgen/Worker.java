/*
 * Runs one request/response exchange with a NextGenController while holding the controller's lock.
 * A subclass adds its request content in buildRequest, and work sends the request through the
 * controller's WriteController with a ResponseHandler that collects the reply payload into a byte
 * buffer, then waits for the reply. When the status is accepted or success, a non-empty payload is
 * parsed by getResponse and must be read to its end, and workDone runs. Any other status comes
 * back as a Response holding only the status. UnexpectedResponseException passes through
 * unchanged, and other failures become DeviceConnectionException.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;

/**
 * Base class for sending and receiving commands.
 *
 */
public abstract class Worker<T, K extends Response<T>> {

    private static final System.Logger LOG = System.getLogger(Worker.class.getName());

    /**
     * Default wait handed to ResponseHandler when a constructor leaves out the timeout.
     */
    private static final long RESPONSE_TIMEOUT = 10000;

    private final NextGenController controller;
    private final NextGenControllerConstants.Protocol request;

    private final int module;
    private final int port;
    private final int component;
    private final long responseTimeout;

    /**
     * Addresses module, port and component 0 and uses the default timeout.
     */
    public Worker(final NextGenController controller, final NextGenControllerConstants.Protocol request) {
        this(controller, request, 0, 0, 0, RESPONSE_TIMEOUT);
    }
    
    public Worker(final NextGenController controller, final NextGenControllerConstants.Protocol request, final int module, final int port, final int component) {
        this(controller, request, module, port, component, RESPONSE_TIMEOUT);
    }

    public Worker(final NextGenController controller, final NextGenControllerConstants.Protocol request, final int module, final int port, final int component, final long responseTimeout) {
        this.controller = controller;
        this.request = request;
        this.module = module;
        this.port = port;
        this.component = component;
        this.responseTimeout = responseTimeout;
    }
    
    /**
     * Calls on the same controller run one at a time because the lock is held for the whole
     * exchange; the finally block releases it on every path. Data is attached to the Response only
     * for an accepted or successful reply with a non-empty payload.
     */
    public final Response<T> work() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        final Lock lock = controller.getLock();
        lock.lock();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ResponseHandler responseHandler = new ResponseHandler(request, baos, responseTimeout);
        try {
            final CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder()
                    .setRequest(request)
                    .addIdentifier(module, port, component));
            final WriteController iOController = controller.getIOController();
            transmitter.transmit(iOController, responseHandler);
            responseHandler.waitForResponse();

            final TeraControllerConstants.Ihse2StatusCode status = responseHandler.getStatus();
            if (status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_ACCEPTED || status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS) {
                final byte[] payloadData = baos.toByteArray();
                if (payloadData.length > 0) {
                    final CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(payloadData), controller.getCharset());
                    // done turns true only after getResponse returns, so the leftover check below
                    // never hides an exception thrown while parsing.
                    boolean done = false;
                    try {
                        final T rsp = getResponse(cfgReader);
                        done = true;
                        workDone();
                        return new Response<>(responseHandler.getStatus(),rsp);
                    } finally {
                        // A parse that succeeds but leaves bytes unread, for example 2 of 10,
                        // still ends in a DeviceConnectionException instead of returning the
                        // value.
                        if (done && cfgReader.available() > 0) {
                            throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!");
                        }
                    }
                } else {
                    // An empty payload on a positive status still counts as finished work, so
                    // workDone runs before the status-only Response is returned.
                    workDone();
                    return new Response<>(responseHandler.getStatus());
                }
            } else {
                return new Response<>(responseHandler.getStatus());
            }
        } catch (IOException ioe) {
            // Other I/O errors first deregister the handler through removeResponse and are then
            // wrapped together with the request name.
            if (ioe instanceof UnexpectedResponseException)
                throw (UnexpectedResponseException)ioe;
            controller.getIOController().removeResponse(responseHandler);
            throw new DeviceConnectionException("Error! Command failed! " + request.name(), ioe);
        } catch (final Exception ex) {
            // Also covers the UnsupportedOperationException from the default getResponse, which is
            // logged and wrapped.
            LOG.log(System.Logger.Level.ERROR, "Unexpected Exception", ex);
            throw new DeviceConnectionException("Error! Command failed! " + request.name(), ex);
        } finally {
            lock.unlock();
        }
    }

    protected ResponseHandler getResponseHandler() {
        return null;
    }

    /**
     * Gets a builder already set to the request and identifier; what it returns is what work
     * transmits.
     */
    protected abstract CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws IOException, ConfigException;

    /**
     * Called only for a non-empty positive reply and must consume exactly the payload; the default
     * throws.
     */
    protected T getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
        throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
    }

    /**
     * Is called if the response to the request was received w/o error.
     *
     */
    protected void workDone() {
    }

}
