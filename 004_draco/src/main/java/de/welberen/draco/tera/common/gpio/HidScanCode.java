/*
 * Shared type for scan-code tables: an integer ID plus a name.
 */
package de.welberen.draco.tera.common.gpio;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

public interface HidScanCode extends IDable, Nameable {
}
