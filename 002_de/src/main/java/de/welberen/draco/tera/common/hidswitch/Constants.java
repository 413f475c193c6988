/*
 * Holds shared constants for the switch tools: one fixed list of firmware image names per device
 * variant, and the operating-system markers used during drive search.
 */
package de.welberen.draco.tera.common.hidswitch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface Constants {
    
    /**
     * The 10.x lists use hyphenated names and grow by one HID-CPU entry per CPU port; the list for
     * the 8-port device has eleven entries.
     */
    public final static List<String> USWITCH10_4_FILES = Collections
            .unmodifiableList(Arrays.asList("FW", "FPGA-FW", "HID-CON", "HID-CPU1", "HID-CPU2", "HID-CPU3", "HID-CPU4"));

    public final static List<String> USWITCH10_8_FILES = Collections.unmodifiableList(Arrays.asList("FW", "FPGA-FW",
            "HID-CON", "HID-CPU1", "HID-CPU2", "HID-CPU3", "HID-CPU4", "HID-CPU5", "HID-CPU6", "HID-CPU7", "HID-CPU8"));

    /**
     * The three 20.4 lists share the same seven names, and the GPIO variants each add one extra
     * image.
     */
    public final static List<String> USWITCH20_4_FILES = Collections
            .unmodifiableList(Arrays.asList("HUSWITCH", "HUSWMSD", "HID4CON", "HIDCPU1", "HIDCPU2", "HIDCPU3", "HIDCPU4"));

    public final static List<String> USWITCH20_4_MODGPIO_FILES = Collections.unmodifiableList(
            Arrays.asList("HUSWITCH", "HUSWMSD", "HID4CON", "HIDCPU1", "HIDCPU2", "HIDCPU3", "HIDCPU4", "MODGPIO"));

    public final static List<String> USWITCH20_4_MORGPIO_FILES = Collections.unmodifiableList(
            Arrays.asList("HUSWITCH", "HUSWMSD", "HID4CON", "HIDCPU1", "HIDCPU2", "HIDCPU3", "HIDCPU4", "MORGPIO"));

    /**
     * SearchWizardPanel compares the search's os argument against WIN_OS to pick a fixed display
     * name for drives found on Windows.
     */
    public final static String WIN_OS = "win";

    public final static String MAC_OS = "mac";
}
