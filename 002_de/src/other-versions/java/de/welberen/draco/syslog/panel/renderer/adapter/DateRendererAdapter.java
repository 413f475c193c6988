/*
 * Formats Date cell values as year-month-day, 'T', hours, minutes, seconds and milliseconds, with
 * no zone. Other values go through toString, and null stays null. A single SimpleDateFormat
 * instance serves every call.
 */
package de.welberen.draco.syslog.panel.renderer.adapter;

import de.welberen.draco.common.ui.table.renderer.adapter.RendererAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRendererAdapter implements RendererAdapter {

    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    
    @Override
    public String formatValue(Object value) {
        if (value instanceof Date) {
            return df.format((Date)value);
        }
        return value != null ? value.toString() : null;
    }

}
