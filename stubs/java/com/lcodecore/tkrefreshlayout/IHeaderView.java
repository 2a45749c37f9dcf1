/*
 * Stand-in for IHeaderView of com.lcodecorex:tkrefreshlayout (not served): the header that
 * TwinklingRefreshLayout shows above the pulled list.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** fraction: the pulled distance over headHeight (1 or more lets a release refresh). */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void reset();
}
