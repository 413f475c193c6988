/*
 * Provides update details as nested string maps, with an update-time property key.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import java.util.Map;

public interface UpdateInfo {
    public static final String PROPERTY_UPDATETIME = "updatetime";

    Map<String, Map<String, String>> getUpdateInformation();
}
