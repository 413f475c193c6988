package de.welberen.draco.multiviewer.datamodel.switchmodel;

import java.util.Map;

/**
 * Supplies update information as nested string key/value maps.
 */
public interface UpdateInfo {

    public static final String PROPERTY_UPDATETIME = "updatetime";

    /**
     * Returns the update information.
     *
     * @return key value map containing the information
     */
    Map<String, Map<String, String>> getUpdateInformation();
}
