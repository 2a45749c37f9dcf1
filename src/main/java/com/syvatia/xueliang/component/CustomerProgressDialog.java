package com.syvatia.xueliang.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * ProgressDialog that the callers show first and then fill with their own layout.
 */
public class CustomerProgressDialog extends ProgressDialog {

    public CustomerProgressDialog(Context context) {
        super(context);
    }

    public static CustomerProgressDialog show(Context context, CharSequence title, CharSequence message) {
        CustomerProgressDialog dialog = new CustomerProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
