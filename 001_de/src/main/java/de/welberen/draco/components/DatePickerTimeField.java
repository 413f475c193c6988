/*
 * Combines a SwingX date picker and a time-of-day spinner into one input whose value is a
 * LocalDateTime in the system default zone. getValue takes the calendar date from the picker and
 * the hour, minute, second and millisecond from the spinner. setValue accepts Date, LocalDateTime
 * or ZonedDateTime and pushes the same instant into both widgets. The localDateTime field caches
 * the last value at whole-second precision, so a setValue with an equal second leaves the widgets
 * alone. Listeners on both widgets call syncFromWidgets to refresh that cache, then pass the new
 * value to InputComponentFunctionality.reevaluateChangeState.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.beans.PropertyChangeListener;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.jdesktop.swingx.JXDatePicker;

public class DatePickerTimeField extends JComponent implements InputComponent {

    /**
     * SimpleDateFormat-style pattern: abbreviated weekday, padding spaces, then year-month-day.
     */
    private static final String DEFAULT_DATE_FORMAT = "EEE     yyyy-MM-dd";
    private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    private JXDatePicker datePicker;
    private JSpinner timeSpinner;
    /**
     * Last known value without nanoseconds; null until the first setValue or widget change, and
     * null again whenever the picker has no date.
     */
    private LocalDateTime localDateTime;

    public DatePickerTimeField() {
        init();
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // Two separate Date instances, so the picker and the spinner do not share one mutable
        // Date; both start at the current moment.
        final Date date = new Date();
        final Date time = new Date();

        datePicker = new JXDatePicker(date);
        datePicker.setFormats(DEFAULT_DATE_FORMAT);
        this.add(datePicker);
        // Choosing a date refreshes the cache and reports the merged date and time.
        datePicker.addActionListener(e -> InputComponentFunctionality.reevaluateChangeState(this, syncFromWidgets(), true));

        // timeSpinner only can used with java.util.Date
        timeSpinner = new JSpinner(new SpinnerDateModel(time, null, null, Calendar.HOUR_OF_DAY));

        // Listening on the model fires on every value change, including the ones setValue makes
        // through timeSpinner.setValue.
        timeSpinner.getModel().addChangeListener(e -> InputComponentFunctionality.reevaluateChangeState(this, syncFromWidgets(), true));

        // The editor shows only HH:mm:ss, so the spinner's own date part stays hidden, and
        // getValue ignores it.
        JSpinner.DateEditor tde = new JSpinner.DateEditor(timeSpinner, DEFAULT_TIME_FORMAT);

        timeSpinner.setEditor(tde);
        // Typing in the time text field marks this component as touched; the cast holds because
        // tde was installed as the editor on the previous line.
        InputComponentFunctionality.FieldTouchedDocumentListener.add(JSpinner.DateEditor.class.cast(timeSpinner.getEditor()).getTextField(), this);
        this.add(timeSpinner);
    }

    /**
     * Caches the merged value without nanoseconds but returns it untruncated, so a spinner time of
     * 14:03:07.250 is cached as 14:03:07 while the listener receives the .250.
     */
    private Object syncFromWidgets() {
        Object value = getValue();
        localDateTime = value == null ? null : ((LocalDateTime) value).withNano(0);
        return value;
    }

    /**
     * Registered on this component and on both children, so a property change from either widget
     * reaches the same listener; removal mirrors this.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        super.addPropertyChangeListener(pcl);
        timeSpinner.addPropertyChangeListener(pcl);
        datePicker.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        super.removePropertyChangeListener(pcl);
        timeSpinner.removePropertyChangeListener(pcl);
        datePicker.removePropertyChangeListener(pcl);
    }

    /**
     * Enabled state and name (below) are copied to both child widgets, so they stay consistent
     * with the composite.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        datePicker.setEnabled(enabled);
        timeSpinner.setEnabled(enabled);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        datePicker.setName(name);
        timeSpinner.setName(name);
    }

    /**
     * Each supported type becomes a second-precision LocalDateTime in the system default zone; any
     * other argument, null included, is ignored and nothing changes.
     */
    @Override
    public void setValue(Object obj) {
        if (obj instanceof Date) {
            Date date = (Date) obj;
            // drop sub-second precision
            LocalDateTime ldt = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
            ldt = ldt.withNano(0);
            // already equal
            if (localDateTime != null && ldt.isEqual(localDateTime)) {
                localDateTime = ldt;
                return;
            }
            localDateTime = ldt;
            // Both widgets receive clones, so later changes to the caller's Date object do not
            // reach them.
            datePicker.setDate((Date) date.clone());

            timeSpinner.setValue(date.clone());

            // putClientProperty fires a property change when the value differs, so registered
            // listeners see the new LocalDateTime.
            putClientProperty(InputComponent.PROPERTY_VALUE, ldt);
        } else if (obj instanceof LocalDateTime) {
            LocalDateTime ldt = (LocalDateTime) obj;
            // drop sub-second precision
            ldt = ldt.withNano(0);
            if (localDateTime != null && ldt.isEqual(localDateTime)) {
                localDateTime = ldt;
                return;
            }
            localDateTime = ldt;
            // The widgets get the full instant from obj, not the truncated ldt, so the spinner
            // keeps any milliseconds, and getValue returns them.
            Date date = Date.from(((LocalDateTime) obj).atZone(ZoneId.systemDefault()).toInstant());
            datePicker.setDate(date);
            timeSpinner.setValue(date);
            putClientProperty(InputComponent.PROPERTY_VALUE, ldt);
        } else if (obj instanceof ZonedDateTime) {
            // Only the instant is kept, so the widgets show the time in the system zone: 12:00 at
            // UTC appears as 14:00 on a system at UTC+2.
            Date date = Date.from(((ZonedDateTime) obj).toInstant());
            // drop sub-second precision
            LocalDateTime ldt = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
            ldt = ldt.withNano(0);
            if (localDateTime != null && ldt.isEqual(localDateTime)) {
                localDateTime = ldt;
                return;
            }
            localDateTime = ldt;
            datePicker.setDate(date);
            timeSpinner.setValue(date);
            putClientProperty(InputComponent.PROPERTY_VALUE, ldt);
        }
    }

    @Override
    public Object getValue() {
        // compute value from datePicker / timeSpinner
        Calendar calendarA = Calendar.getInstance();
        // A null picker date gives a null value.
        if (datePicker.getDate() == null) {
            return null;
        }
        calendarA.setTime(datePicker.getDate());
        Calendar calendarB = Calendar.getInstance();
        // A SpinnerDateModel always holds a Date, so this cast matches the model created in init.
        calendarB.setTime((Date) timeSpinner.getValue());

        // Overwrites the picker's own time of day with the spinner's fields; a picker day at 00:00
        // and a spinner at 14:03:07 give that day at 14:03:07.
        calendarA.set(Calendar.HOUR_OF_DAY, calendarB.get(Calendar.HOUR_OF_DAY));
        calendarA.set(Calendar.MINUTE, calendarB.get(Calendar.MINUTE));
        calendarA.set(Calendar.SECOND, calendarB.get(Calendar.SECOND));
        calendarA.set(Calendar.MILLISECOND, calendarB.get(Calendar.MILLISECOND));

        // Calendar.getInstance and ZoneId.systemDefault both use the default zone, so the fields
        // set above come back unchanged as local date-time fields.
        return LocalDateTime.ofInstant(calendarA.toInstant(), ZoneId.systemDefault());
    }
}
