/*
 * Shows the platform date picker, seeded with the current date. When the user sets a date, it
 * formats that date and posts it on the default EventBus, with this fragment as the source.
 */
package com.calnorel.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.calnorel.events.DatePickedEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that opens on today and posts the picked date as a DatePickedEvent, formatted
 * MM/dd/yyyy.
 */
public class DatePickerFragment extends SbDialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value
        // passes straight through.
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // set() changes only the date fields and keeps the current time of day. The month arrives
        // zero-based, so month 0 prints as 01.
        calendar.set(year, month, dayOfMonth);
        // Locale.US fixes the digits and separators whatever the device locale.
        String dateString = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.getTime());
        EventBus.getDefault().post(new DatePickedEvent(this, dateString));
    }
}
