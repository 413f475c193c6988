/*
 * Edits one local date-time through two Swing widgets side by side: a JXDatePicker supplies the
 * calendar day and a JSpinner over a SpinnerDateModel supplies the time of day. setValue accepts a
 * Date, LocalDateTime or ZonedDateTime and pushes it into both widgets. getValue merges the
 * picker's day with the spinner's clock time in the system default zone. The localDateTime field
 * caches the last value at whole-second precision. setValue uses it to skip widget updates and
 * dirty marking for unchanged values, and widget listeners refresh it via syncFromWidgets.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXDatePicker;

public class DatePickerTimeField extends JComponent implements InputComponent {

    /**
     * Shows the short day-of-week name, padded with spaces, before the year-month-day date.
     */
    private static final String DEFAULT_DATE_FORMAT = "EEE     yyyy-MM-dd";

    private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    private JXDatePicker datePicker;

    private JSpinner timeSpinner;

    /**
     * Last known value, with nanoseconds always cleared; it is null until a value is set and after
     * the picker loses its date.
     */
    private LocalDateTime localDateTime;

    public DatePickerTimeField() {
        init();
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // Date
        final Date date = new Date();

        // Time
        final Date time = new Date();

        // Set the date picker
        datePicker = new JXDatePicker(date) {
            // Clears the shared look-and-feel default for the picker border before the UI is
            // rebuilt, so every later look-and-feel change also drops it for all JXDatePickers.
            @Override
            public void updateUI() {
                UIManager.getLookAndFeelDefaults().put("JXDatePicker.border", null);
                super.updateUI();
            }
        };

        // Runs on a later event-dispatch turn. It moves each link-panel button that has text into
        // the centre of a BorderLayout, stretches it and paints it with the month-string
        // background.
        SwingUtilities.invokeLater(() -> {
            JPanel linkPanel = datePicker.getLinkPanel();
            linkPanel.setLayout(new BorderLayout());
            linkPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, UIManager.getColor("JXMonthView.monthStringBackground")));
            // getComponents returns an array, so removing and re-adding a button inside the loop
            // does not disturb the iteration.
            for (Component c : linkPanel.getComponents()) {
                if (c instanceof JButton) {
                    JButton btn = (JButton) c;
                    String oldText = btn.getText();
                    // build into layout
                    if (oldText != null) {
                        linkPanel.remove(btn);
                        linkPanel.add(btn, BorderLayout.CENTER);

                        btn.setPreferredSize(null);
                        btn.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
                        btn.setHorizontalAlignment(SwingConstants.CENTER);

                        btn.setForeground(UIManager.getColor("Component.foreground"));
                        btn.setBackground(UIManager.getColor("JXMonthView.monthStringBackground"));

                        btn.setOpaque(true);
                        btn.setContentAreaFilled(true);
                        btn.setBorderPainted(true);

                        btn.revalidate();
                        btn.repaint();
                    } else {
                        c = null;
                    }
                }
            }
            linkPanel.repaint();
        });

        datePicker.setFormats(DEFAULT_DATE_FORMAT);
        add(datePicker);
        add(Box.createHorizontalStrut(5));

        // Both widgets report edits the same way: rebuild the value from the widgets, refresh the
        // cache, then hand the value to the shared change-state logic.
        datePicker.addActionListener(e -> InputComponentFunctionality.reevaluateChangeState(this, syncFromWidgets(), true));
        
        // Set timespinner
        timeSpinner = new JSpinner(new SpinnerDateModel(time, null, null, Calendar.HOUR_OF_DAY));
        timeSpinner.getModel().addChangeListener(e -> InputComponentFunctionality.reevaluateChangeState(this, syncFromWidgets(), true));
        // The pattern shows only hours, minutes and seconds; the day part of the spinner's Date is
        // ignored by getValue.
        JSpinner.DateEditor tde = new JSpinner.DateEditor(timeSpinner, DEFAULT_TIME_FORMAT);
        timeSpinner.setEditor(tde);
        InputComponentFunctionality.FieldTouchedDocumentListener.add(tde.getTextField(), this);
        add(timeSpinner);
    }

    /**
     * Registers the listener on this component and both children, so one listener may receive
     * events from all three sources.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        timeSpinner.addPropertyChangeListener(listener);
        datePicker.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        timeSpinner.removePropertyChangeListener(listener);
        datePicker.removePropertyChangeListener(listener);
    }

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

    @Override
    public void setValue(Object obj) {
        // Any other argument, including null, leaves the field untouched.
        if (obj instanceof Date) {
            Date date = (Date)obj;
            LocalDateTime ldt = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
            ldt = ldt.withNano(0);
            // Equality is checked after dropping nanoseconds, so setting 10:15:30.700 over a
            // cached 10:15:30 changes nothing. Neither widget is updated and PROPERTY_VALUE is not
            // rewritten, so the component is not marked dirty.
            if (localDateTime != null && ldt.isEqual(localDateTime)) {
                localDateTime = ldt;
            } else {
                localDateTime = ldt;
                // Each widget gets its own copy, so later changes to the caller's mutable Date do
                // not reach them.
                datePicker.setDate((Date)date.clone());
                timeSpinner.setValue(date.clone());
                // to mark that the value has changed and therefore the component is dirty
                putClientProperty(PROPERTY_VALUE, ldt);
            }
        } else if (obj instanceof LocalDateTime) {
            LocalDateTime ldt = (LocalDateTime)obj;
            ldt = ldt.withNano(0);
            if (localDateTime != null && ldt.isEqual(localDateTime)) {
                localDateTime = ldt;
            } else {
                localDateTime = ldt;
                // Converts the original argument rather than ldt, so the widgets keep the
                // sub-second part even though the cache drops it.
                Date date = Date.from(((LocalDateTime)obj).atZone(ZoneId.systemDefault()).toInstant());
                datePicker.setDate(date);
                timeSpinner.setValue(date);
                // to mark that the value has changed and therefore the component is dirty
                putClientProperty(PROPERTY_VALUE, ldt);
            }
        } else if (obj instanceof ZonedDateTime) {
            // Goes through the instant, so the zone is replaced by the system zone: 12:00 at UTC+2
            // becomes 11:00 on a UTC+1 system.
            Date date = Date.from(((ZonedDateTime)obj).toInstant());
            LocalDateTime ldt = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
            ldt = ldt.withNano(0);
            if (localDateTime != null && ldt.isEqual(localDateTime)) {
                localDateTime = ldt;
            } else {
                localDateTime = ldt;
                datePicker.setDate(date);
                timeSpinner.setValue(date);
                // to mark that the value has changed and therefore the component is dirty
                putClientProperty(PROPERTY_VALUE, ldt);
            }
        }
    }

    /**
     * Keeps the cache equal to what the widgets show after a user edit, so a later setValue of the
     * same instant is seen as unchanged.
     */
    private Object syncFromWidgets() {
        Object value = getValue();
        localDateTime = value == null ? null : ((LocalDateTime) value).withNano(0);
        return value;
    }

    @Override
    public Object getValue() {
        // Takes the day from the picker and the hour, minute, second and millisecond from the
        // spinner. For example, a picked day with a spinner at 14:05:09 yields that day at
        // 14:05:09. A cleared picker yields null regardless of the spinner.
        Calendar calendarA = Calendar.getInstance();
        if (datePicker.getDate() == null) {
            return null;
        }
        calendarA.setTime(datePicker.getDate());

        Calendar calendarB = Calendar.getInstance();
        calendarB.setTime((Date)timeSpinner.getValue());
        
        calendarA.set(Calendar.HOUR_OF_DAY, calendarB.get(Calendar.HOUR_OF_DAY));
        calendarA.set(Calendar.MINUTE, calendarB.get(Calendar.MINUTE));
        calendarA.set(Calendar.SECOND, calendarB.get(Calendar.SECOND));
        calendarA.set(Calendar.MILLISECOND, calendarB.get(Calendar.MILLISECOND));

        // Uses the system default zone, the same zone setValue uses, so the value survives a
        // set-then-get round trip.
        return LocalDateTime.ofInstant(calendarA.toInstant(), ZoneId.systemDefault());
    }

}
