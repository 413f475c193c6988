package de.welberen.draco.tera.common.extender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to calculate port from cablelevel.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @param level Cablelevel for e.g. serial port or USB port. Format must be like #_#_#
     * @return Port or -1 if calculation failed (wrong format).
     */
    public static int levelToPort(final String level) {
        // Only the first two numbers are used; the third must be present and one or two digits,
        // but is ignored. A null level throws NullPointerException.
        final Pattern pattern = Pattern.compile("(\\d{1,3})_(\\d{1,2})_(\\d{1,2})");
        final Matcher matcher = pattern.matcher(level);
        if (matcher.matches() && matcher.groupCount() == 3) {
            final String level1 = matcher.group(1);
            final String level2 = matcher.group(2);
            // After matches() succeeds, every group has matched, so these values are never null.
            if(level1!=null && level2!=null) {
                final int l1 = Integer.parseInt(level1);
                final int l2 = Integer.parseInt(level2);
                return levelToPort(l1, l2);
            }
        }
        return -1;
    }

    public static int levelToPort(final int level1, final int level2) {
        // Eight ports per first level: "2_3_1" gives (2 - 1) * 8 + 3 = 11. A first level of 0
        // gives a non-positive port.
        return (level1 - 1) * 8 + level2;
    }

}
