package com.syvatia.xueliang.adapter;

import android.content.Context;

/**
 * The theme's list divider between rows.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
