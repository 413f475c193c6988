/*
 * Turns numeric cell values into severity text through SyslogUtility.getSeverityString, shows any
 * other value through toString and returns null for null.
 */
package de.welberen.draco.syslog.panel.renderer.adapter;

import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;
import de.welberen.draco.syslog.server.util.SyslogUtility;

public class SeverityRendererAdapter implements RendererAdapter {

    @Override
    public String formatValue(Object value) {
        if (value instanceof Number) {
            return SyslogUtility.getSeverityString(((Number)value).intValue());
        }
        return value != null ? value.toString() : null;
    }

}
