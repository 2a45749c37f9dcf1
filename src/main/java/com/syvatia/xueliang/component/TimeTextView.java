package com.syvatia.xueliang.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The clickable text that asks for an SMS code on the login screen.
 */
public class TimeTextView extends TextView {

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
