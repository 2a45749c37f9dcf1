/*
 * Stand-in for IBottomView of com.lcodecorex:tkrefreshlayout (not served): the footer that
 * TwinklingRefreshLayout shows below the list while it loads more.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();
}
