/*
 * Stand-in for GifView (com.ant.liao), which no reachable registry serves: it shows the given
 * drawable, and runs it when it is an animation.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        setImageResource(resId);
        if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).start();
    }
}
