/*
 * Puts two spinners side by side to edit one date and time, both starting at the current instant.
 * The left spinner shows only the day (dd.MM.yy) and the right one only the clock time (HH:mm:ss).
 * getDate joins the day fields of the first with the time fields of the second.
 */
package de.welberen.draco.components;

import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateTimeField extends JComponent {

    private static final String DEFAULT_DATE_FORMAT = "dd.MM.yy";
    private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    
    private SpinnerDateModel datesm;
    private SpinnerDateModel timesm;

    public DateTimeField() {
        init();
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        Date date = new Date();
        // Null start and end leave both models unbounded. HOUR_OF_DAY is only the model's default
        // step field; the date editor steps whichever field holds the caret.
        datesm = new SpinnerDateModel(date, null, null, Calendar.HOUR_OF_DAY);
        JSpinner dateSpinner = new JSpinner(datesm);
        JSpinner.DateEditor dde = new JSpinner.DateEditor(dateSpinner, DEFAULT_DATE_FORMAT);
        dateSpinner.setEditor(dde);
        add(dateSpinner);
        timesm = new SpinnerDateModel(date, null, null, Calendar.HOUR_OF_DAY);
        JSpinner timeSpinner = new JSpinner(timesm);
        JSpinner.DateEditor tde = new JSpinner.DateEditor(timeSpinner, DEFAULT_TIME_FORMAT);
        timeSpinner.setEditor(tde);
        add(timeSpinner);
    }

    /**
     * Builds the result from the date model's year, month and day plus the time model's hour,
     * minute, second and millisecond. For example, date 05.03.24 09:00 and time 14:30:15 give
     * 05.03.24 14:30:15.
     */
    public Date getDate() {
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTime(datesm.getDate());
        Calendar calendarB = Calendar.getInstance();
        calendarB.setTime(timesm.getDate());
        calendarA.set(Calendar.HOUR_OF_DAY, calendarB.get(Calendar.HOUR_OF_DAY));
        calendarA.set(Calendar.MINUTE, calendarB.get(Calendar.MINUTE));
        calendarA.set(Calendar.SECOND, calendarB.get(Calendar.SECOND));
        calendarA.set(Calendar.MILLISECOND, calendarB.get(Calendar.MILLISECOND));
        return calendarA.getTime();
    }


}
