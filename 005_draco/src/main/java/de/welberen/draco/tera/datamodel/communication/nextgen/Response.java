/*
 * Pairs an Ihse2StatusCode from a device reply with an optional typed payload; both fields are
 * final and set once at construction.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

public class Response<T> {
    
    private final TeraControllerConstants.Ihse2StatusCode status;
    private final T payload;

    /**
     * Status-only form: the payload is left null, the only value a Response<Void> can hold anyway.
     */
    public Response(final TeraControllerConstants.Ihse2StatusCode status) {
        this.status = status;
        this.payload = null;
    }
    
    public Response(final TeraControllerConstants.Ihse2StatusCode status, final T payload) {
        this.status = status;
        this.payload = payload;
    }

    public TeraControllerConstants.Ihse2StatusCode getStatus() {
        return status;
    }

    public T getPayload() {
        return payload;
    }

    
    
}
