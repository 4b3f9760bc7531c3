/*
 * Immutable pair of a DatePickerFragment and a date string, both stored as given; the string is
 * neither parsed nor validated here.
 */
package com.calnorel.events;

import com.calnorel.ui.dialog.DatePickerFragment;

public class DatePickedEvent {

  private final DatePickerFragment mDatePickerFragment;
  private final String mDateString;

  public DatePickedEvent(DatePickerFragment datePickerFragment, String dateString) {
    this.mDatePickerFragment = datePickerFragment;
    this.mDateString = dateString;
  }

  public DatePickerFragment getDatePickerFragment() {
    return mDatePickerFragment;
  }

  public String getDateString() {
    return mDateString;
  }
}
