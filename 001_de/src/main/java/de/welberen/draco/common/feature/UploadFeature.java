package de.welberen.draco.common.feature;

/**
 * Feature to upload the actual configuration to a matrix.
 */
public interface UploadFeature {

    /**
     * Uploads the actual configuration to the matrix.
     *
     * @param safetyMode will upload when false, will also reset device and do safety protection
     */
    void upload(boolean safetyMode);
    
    
}
