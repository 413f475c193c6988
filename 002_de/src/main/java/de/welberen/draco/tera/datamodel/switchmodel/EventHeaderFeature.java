package de.welberen.draco.tera.datamodel.switchmodel;

/**
 * can implement {@link EventHeaderFeature} to get the event header
 */
public interface EventHeaderFeature {

    /**
     * Hands the raw event header bytes to the implementing object.
     */
    void setEventHeader(final byte[] EventHeader);

}
