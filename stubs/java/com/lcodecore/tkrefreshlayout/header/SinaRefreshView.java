/*
 * Stand-in for SinaRefreshView of com.lcodecorex:tkrefreshlayout (not served): an arrow and a line of
 * text telling the user to pull, to release, or that the refresh runs.
 */
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

public class SinaRefreshView extends FrameLayout implements IHeaderView {
    private final ImageView arrow;
    private final TextView text;

    public SinaRefreshView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        arrow = new ImageView(context);
        text = new TextView(context);
        text.setPadding(text.getPaddingLeft() + 16, 0, 0, 0);
        row.addView(arrow);
        row.addView(text);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        reset();
    }

    public void setArrowResource(int resId) {
        arrow.setImageResource(resId);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        arrow.setRotation(fraction >= 1 ? 180 : 0);
        text.setText(fraction >= 1 ? "释放刷新" : "下拉刷新");
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        // No spinner runs while refreshing here, where the library's header shows a loading
        // animation in the arrow's place.
        arrow.setVisibility(GONE);
        text.setText("正在刷新");
    }

    @Override
    public void reset() {
        arrow.setVisibility(VISIBLE);
        arrow.setRotation(0);
        text.setText("下拉刷新");
    }
}
