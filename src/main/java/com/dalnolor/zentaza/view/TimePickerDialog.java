/*
 * Wraps a `TimePicker` from a custom layout in an `AlertDialog` with OK and Cancel buttons. The
 * constructors take the starting hour, minute and 12- or 24-hour mode and load them into the
 * picker. OK passes the picker's current time to the `TimeSetListener`, and Cancel cancels the
 * dialog. Hour, minute and mode are saved into the instance state bundle and put back on restore,
 * so the user's choice survives recreation.
 */
package com.dalnolor.zentaza.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.R;

public class TimePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private final TimePicker timePicker;
    private final TimeSetListener listener;
    private final int hour, minute;
    private final boolean is24Hour;

    public interface TimeSetListener {

        void onTimeSet(TimePicker view, int hourOfDay, int minute);

    }

    /**
     * Returns the given id unchanged; the short constructor passes 0 through here.
     */
    static int resolveTheme(@NonNull Context context, @StyleRes int themeId) {
        return themeId;
    }

    public TimePickerDialog(@NonNull Context context, TimeSetListener listener,
                            int hour, int minute, boolean is24Hour) {
        this(context, 0, listener, hour, minute,
                is24Hour);
    }

    public TimePickerDialog(@NonNull Context context, @StyleRes int themeResId,
                            TimeSetListener listener, int hour, int minute, boolean is24Hour) {
        super(context, resolveTheme(context, themeResId));

        this.listener = listener;
        this.hour = hour;
        this.minute = minute;
        this.is24Hour = is24Hour;

        Context themeContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(themeContext);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.time_picker_dialog, null);
        // Both buttons use this dialog as their click handler, so both are handled in `onClick`.
        setView(view);
        setButton(BUTTON_POSITIVE, themeContext.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, themeContext.getString(android.R.string.cancel), this);

        // The picker is set after `setView`, and its initial values come from the constructor
        // arguments, not the fields.
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(is24Hour);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;

            // Reads the picker at click time, so the listener gets what the user chose rather than
            // the starting values.
            case BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onTimeSet(timePicker,
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());
                }
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those written in `onSaveInstanceState`; a missing key gives 0 for
        // the numbers and false for the mode.
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Adds to the base class bundle so the dialog's own saved state is kept.
        Bundle state = super.onSaveInstanceState();
        state.putInt("hour", timePicker.getCurrentHour());
        state.putInt("minute", timePicker.getCurrentMinute());
        state.putBoolean("is24hour", timePicker.is24HourView());
        return state;
    }

}
