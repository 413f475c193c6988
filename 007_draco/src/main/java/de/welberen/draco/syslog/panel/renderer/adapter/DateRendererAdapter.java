/*
 * Formats table cell values for display: Date values become ISO 8601 text with milliseconds and no
 * zone, any other value uses toString, and null stays null.
 */
package de.welberen.draco.syslog.panel.renderer.adapter;

import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;
import de.welberen.draco.syslog.server.SyslogConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRendererAdapter implements RendererAdapter {
    private DateFormat df = new SimpleDateFormat(SyslogConstants.DATE_FORMAT_ISO_8601);

    @Override
    public String formatValue(Object o) {
        if(o instanceof Date) {
            return df.format((Date)o);
        }
        return o != null ? o.toString() : null;
    }
}
