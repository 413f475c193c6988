/*
 * Pairs a video port with a configuration port for each selectable port setting. P0, with both
 * ports at zero, is the empty choice. `valueOf(int)` maps a raw video port back to its constant,
 * `getName` builds the display text, and `getBasicValues` returns the reduced set P0 through
 * P52007.
 */
package de.welberen.draco.tera.ip;

import de.welberen.draco.common.feature.Nameable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Ports implements Nameable {
    /**
     * P0 is the "none" entry: `getName` renders it as "0", and `valueOf(int)` returns it for any
     * video port that no other constant has.
     */
    P0(0,0),
    /**
     * For every non-zero constant the configuration port is the video port plus 100, e.g. P52003
     * pairs 52003 with 52103.
     */
    P52000(52000,52100),
    P52001(52001,52101),
    P52002(52002,52102),
    P52003(52003,52103),
    P52004(52004,52104),
    P52005(52005,52105),
    P52006(52006,52106),
    P52007(52007,52107),
    P52008(52008,52108),
    P52009(52009,52109),
    P52010(52010,52110),
    P52011(52011,52111),
    P52012(52012,52112),
    P52013(52013,52113),
    P52014(52014,52114),
    P52015(52015,52115),
    P52016(52016,52116),
    P52017(52017,52117),
    P52018(52018,52118),
    P52019(52019,52119),
    P52020(52020,52120);

    private final int videoPort;
    private final int configurationPort;

    Ports(final int videoPort, final int configurationPort) {
        this.videoPort = videoPort;
        this.configurationPort = configurationPort;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public int getConfigurationPort() {
        return configurationPort;
    }

    @Override
    public String getName() {
        // A zero video port occurs only on P0, which is shown as a single "0" rather than "0, 0".
        if (videoPort == 0) {
            return "0";
        }
        // For example, P52004 gives "52004, 52104".
        return String.format("%d, %d", videoPort, configurationPort);
    }

    /**
     * This overloads the enum's built-in `valueOf(String)` and scans all constants in declaration
     * order, matching only the video port. Passing 52103 (a configuration port) or 52150 therefore
     * yields P0.
     */
    public static Ports valueOf(final int videoPort) {
        for (final Ports ports : Ports.values()) {
            if (ports.getVideoPort() == videoPort) {
                return ports;
            }
        }
        return P0;
    }

    public static Ports[] getBasicValues() {
        // The values are copied into an `ArrayList` because the list from `Arrays.asList` is
        // fixed-size, and `removeAll` on it would throw when it tried to remove an element.
        List<Ports> portsArray = new ArrayList<>(Arrays.asList(Ports.values()));
        List<Ports> removePortsList = Arrays.asList(new Ports[]{Ports.P52008, Ports.P52009, Ports.P52010, Ports.P52011, Ports.P52012, Ports.P52013, Ports.P52014,
                Ports.P52015, Ports.P52016, Ports.P52017, Ports.P52018, Ports.P52019, Ports.P52020});
        // This drops P52008 through P52020, leaving nine constants, P0 and P52000–P52007, in
        // declaration order.
        portsArray.removeAll(removePortsList);
        return portsArray.toArray(Ports[]::new);
    }
}
