/*
 * Wraps the platform DatePickerDialog: the caller's month is shifted down by one for the dialog,
 * and the picked month is shifted back up before the listener gets it. Cancelling is reported
 * through its own callback.
 */
package com.syvatia.xueliang.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * Shows a date picker. Months are 1-based both in and out.
 */
public class DateDialogUtils {
    /** The platform's own date picker theme. */
    public static final int DEFAULT_STYLE = 0;

    public interface DateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);

        void onCancel();
    }

    public static void showDatePicker(Context context, int style, String title, int year, int month, int day,
                                      final DateSetListener listener) {
        // The month passed in is lowered by one where the dialog is built, so June given as 6
        // opens the dialog on its month 5.
        DatePickerDialog dialog = new DatePickerDialog(context, style, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Adds one back: picking March arrives here as 2 and reaches the listener as 3.
                listener.onDateSet(year, month + 1, dayOfMonth);
            }
        }, year, month - 1, day);
        dialog.setTitle(title);
        // Only a cancel is reported; a dismiss that is not a cancel reaches neither callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        // Shown at once, so the context must be able to host a window, such as an Activity.
        dialog.show();
    }
}
