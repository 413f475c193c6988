/*
 * Renders table values as text: a Date becomes local time as year-month-day 'T'
 * hours-minutes-seconds with milliseconds, anything else its toString, and null stays null.
 */
package de.welberen.draco.snmp.renderer;

import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRendererAdapter implements RendererAdapter {
    
	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
	@Override
	public String formatValue(final Object value) {
		if (value instanceof Date) {
			return df.format((Date) value);
		} else {
			return value != null? value.toString() : null;
		}
	}
	
}
