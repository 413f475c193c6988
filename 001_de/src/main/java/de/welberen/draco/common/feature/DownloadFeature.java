package de.welberen.draco.common.feature;

/**
 * Feature to download the configuration from the matrix.
 */
public interface DownloadFeature {
    
    /**
     * Downloads the configuration from the matrix.
     */
    void download();
}
