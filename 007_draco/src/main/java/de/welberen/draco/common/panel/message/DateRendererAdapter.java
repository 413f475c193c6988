/*
 * Turns table cell values into text: a Date becomes a timestamp with milliseconds through one
 * formatter per adapter, any other value its toString, and null stays null.
 */
package de.welberen.draco.common.panel.message;

import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRendererAdapter implements RendererAdapter {

    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    @Override
    public String formatValue(final Object value) {
        if (value instanceof Date) {
            return df.format((Date) value);
        }
        return value != null ? value.toString() : null;
    }
}
