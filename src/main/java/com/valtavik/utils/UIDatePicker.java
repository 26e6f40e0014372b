/*
 * Shows a native date picker for a date given in Unix seconds and reports the chosen date back in
 * seconds. The dialog is built on the UI thread. dateChanged fires only when the picked day
 * differs from the starting one, and endEditing fires on every close, by confirm or by cancel.
 */
package com.valtavik.utils;

import android.app.DatePickerDialog;

import com.valtavik.activities.MainActivity;

import java.util.Calendar;

public class UIDatePicker {

    public static void hide() {
        // Only hands input focus back through requestFocusToPlayer.
        MainActivity.current().requestFocusToPlayer();
    }

    public static void show(long currentDate, final DateChangedListener dateChangedListener, final DatePickerEndEditingListener endEditingListener) {
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds, hence the multiply by 1000; zero or a negative value leaves the
        // calendar at the current time.
        if (currentDate > 0)
            calendar.setTimeInMillis(currentDate * 1000);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        MainActivity.current().runOnUiThread(() -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    MainActivity.current(),
                    (datePicker, y, m, d) -> {
                        if (year != y || month != m || dayOfMonth != d) {
                            // Only year, month and day change and the starting time of day is
                            // kept; month is zero-based as Calendar expects, and dividing by 1000
                            // truncates back to whole seconds.
                            calendar.set(y, m, d);
                            dateChangedListener.dateChanged(calendar.getTimeInMillis() / 1000);
                        }

                        endEditingListener.endEditing();
                    },
                    year, month, dayOfMonth
            );

            datePickerDialog.setOnCancelListener(dialogInterface ->
                endEditingListener.endEditing()
            );

            datePickerDialog.show();
        });
    }

    public interface DateChangedListener {
        void dateChanged(long date);
    }

    public interface DatePickerEndEditingListener {
        void endEditing();
    }
}
