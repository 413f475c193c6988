package de.welberen.draco.tera.datamodel.datacontainer.feature;

/**
 * Exposes a stored port count that callers can read and replace.
 */
public interface PortFeature {

    int getPorts();

    void setPorts(int ports);

}
