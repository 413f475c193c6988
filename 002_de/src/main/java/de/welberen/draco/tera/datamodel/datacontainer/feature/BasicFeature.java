package de.welberen.draco.tera.datamodel.datacontainer.feature;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

/**
 * TERA basic/generic interface
 */
public interface BasicFeature {
    /**
     * Returns the manager this data object belongs to. Thresholds are stored and read through the
     * accessors below.
     */
    ConfigDataManager getConfigDataManager();

    /**
     * Adds a Threshold to the FeatureData
     *
     * @param threshold the threshold object
     */
    public void setThreshold(Threshold threshold);

    /**
     * required to implement in order to store the thresholds
     *
     * @see Threshold
     */
    public Threshold getThreshold();
}
