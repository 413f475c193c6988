/*
 * Turns a level string such as "2_3_1" into a port number.
 */
package de.welberen.draco.tera.common.extender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

    private Utils() {
        // hide constructor
    }
    
    /**
     * Needs 1-3 digits, then 1-2 digits, then 1-2 digits, separated by underscores, and returns -1
     * otherwise. Only the first two numbers count. For example, "2_3_1" gives (2-1)*8+3 = 11.
     */
    public static int convertLevelToPort(final String level) {
        final Pattern p = Pattern.compile("(\\d{1,3})_(\\d{1,2})_(\\d{1,2})");
        final Matcher m = p.matcher(level);
        
        if (!m.matches() || m.groupCount() != 3) {
            return -1;
        }
        
        final String level1 = m.group(1);
        final String level2 = m.group(2);
        
        if(level1 == null || level2 == null) {
            return -1;
        }
        
        final int l1 = Integer.parseInt(level1);
        final int l2 = Integer.parseInt(level2);
        
        return ((l1 - 1) * 8 + l2);
    }    
}
