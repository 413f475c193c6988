/*
 * Combines a date picker and a time spinner into one input that edits a single date-time value.
 * Both start at the current moment; setValue gives each child its own copy of the given date, and
 * getValue rebuilds one date from the picker's calendar day plus the spinner's time of day. A date
 * chosen in the picker or a change to the spinner's model sends the combined value to
 * InputComponentFunctionality.reevaluateChangeState. Listener registration, enabling and naming
 * are passed on to both children, so outside code can treat the pair as one component.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;

public class DatePickerTimeField extends JComponent implements InputComponent {
  
  /**
   * The pattern puts the abbreviated weekday, padded with spaces, in front of the day, month and
   * year.
   */
  private static final String DEFAULT_DATE_FORMAT = "EEE     dd.MM.yyyy";
  private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
  
  private JXDatePicker datePicker;
  private JSpinner timeSpinner;
  
  public DatePickerTimeField() {
    init();
  }

  private void init() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    
    // -- init defaults --
    
    final Date date = new Date();
    final Date time = new Date();
    
    // -- init JXDatePicker --
    
    this.datePicker = new JXDatePicker(date);
    this.datePicker.setFormats(DEFAULT_DATE_FORMAT);
    add(this.datePicker);
    this.datePicker.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        InputComponentFunctionality.reevaluateChangeState(DatePickerTimeField.this, getValue(), true);
      }
    });

    // -- init JSpinner --
    
    this.timeSpinner = new JSpinner(new SpinnerDateModel(time, null, null, Calendar.HOUR_OF_DAY));
    // The listener sits on the model, so it runs for arrow steps and for setValue.
    this.timeSpinner.getModel().addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        InputComponentFunctionality.reevaluateChangeState(DatePickerTimeField.this, getValue(), true);
      }
    });

    // The editor's text field shows only hours, minutes and seconds; the spinner's model still
    // holds a full Date with no bounds.
    JSpinner.DateEditor tde = new JSpinner.DateEditor(this.timeSpinner, DEFAULT_TIME_FORMAT);
    timeSpinner.setEditor(tde);

    // use document listener to react on typing
    InputComponentFunctionality.FieldTouchedDocumentListener.add(JSpinner.DateEditor.class.cast(this.timeSpinner.getEditor()).getTextField(), this);

    add(timeSpinner);
  }
  
  /**
   * Forwarding lets one listener hear property changes from this component and from both children.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    super.addPropertyChangeListener(listener);
    this.timeSpinner.addPropertyChangeListener(listener);
    this.datePicker.addPropertyChangeListener(listener);
  }
  
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    super.removePropertyChangeListener(listener);
    this.timeSpinner.removePropertyChangeListener(listener);
    this.datePicker.removePropertyChangeListener(listener);
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    this.datePicker.setEnabled(enabled);
    this.timeSpinner.setEnabled(enabled);
  }
  
  @Override
  public void setName(String name) {
    super.setName(name);
    this.datePicker.setName(name);
    this.timeSpinner.setName(name);
  }

  @Override
  public void setValue(Object obj) {
    if (obj instanceof Date) {
      // Each child gets its own clone, so later changes to the caller's Date do not reach the
      // children.
      this.datePicker.setDate((Date) ((Date) obj).clone());
      this.timeSpinner.setValue(((Date) obj).clone());
      // The uncloned argument is stored under PROPERTY_VALUE; values that are not a Date are
      // ignored entirely.
      putClientProperty(PROPERTY_VALUE, obj);
    }
  }

  @Override
  public Object getValue() {
    final Calendar calendarA = Calendar.getInstance();
    // With no date picked the result is null, whatever the spinner shows.
    if (this.datePicker.getDate() == null) {
      return null;
    }
    calendarA.setTime(this.datePicker.getDate());
    
    final Calendar calendarB = Calendar.getInstance();
    calendarB.setTime((Date)this.timeSpinner.getValue());

    // Only the time fields are copied: a picked day and a spinner showing 14:30:05 give that day
    // at 14:30:05.
    calendarA.set(Calendar.HOUR_OF_DAY, calendarB.get(Calendar.HOUR_OF_DAY));
    calendarA.set(Calendar.MINUTE, calendarB.get(Calendar.MINUTE));
    calendarA.set(Calendar.SECOND, calendarB.get(Calendar.SECOND));
    calendarA.set(Calendar.MILLISECOND, calendarB.get(Calendar.MILLISECOND));
    return calendarA.getTime();
  }

}
