/*
 * Declares a listener type with two parameterless void callbacks that implementers supply.
 */
package de.welberen.draco.datamodel.communication;

public interface ConnectionListener {
    
    void connected();
    
    void disconnected();
}
