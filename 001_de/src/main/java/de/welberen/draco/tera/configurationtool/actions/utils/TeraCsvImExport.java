/*
 * Base type for CSV handlers such as TeraCsvExport: each is Nameable and reports a MIME type.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.Nameable;

public interface TeraCsvImExport extends Nameable {

    public static final String FLAVOR_FORMAT = "Flavor:{0}";

    String getMimeType();

}
