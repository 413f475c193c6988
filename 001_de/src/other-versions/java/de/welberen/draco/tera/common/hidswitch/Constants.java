/*
 * Shared constants: two unmodifiable file-name lists, seven entries for the four-port device and
 * eleven for the eight-port one. It also holds lowercase OS tags that SearchWizardPanel matches
 * against the os.name property.
 */
package de.welberen.draco.tera.common.hidswitch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface Constants {

    List<String> USWITCH_4_FILES = Collections.unmodifiableList(Arrays.asList("FW",
            "FPGA-FW", "HID-CON", "HID-CPU1", "HID-CPU2", "HID-CPU3", "HID-CPU4"));
    List<String> USWITCH_8_FILES = Collections.unmodifiableList(Arrays.asList("FW",
            "FPGA-FW", "HID-CON", "HID-CPU1", "HID-CPU2", "HID-CPU3", "HID-CPU4", "HID-CPU5", "HID-CPU6", "HID-CPU7", "HID-CPU8"));

    String WIN_OS = "win";
    String MAC_OS = "mac";
}
