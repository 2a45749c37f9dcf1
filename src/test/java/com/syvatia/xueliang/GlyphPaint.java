package com.syvatia.xueliang;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Registered in robolectric.properties: Robolectric's legacy graphics measure text but leave text bounds
 * empty, and GridMenuFragment centres the notice by a glyph's width; bound the text as measureText does.
 */
@Implements(Paint.class)
public class GlyphPaint extends ShadowPaint {
    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, 0, (int) Math.ceil(measureText(text, start, end)), (int) getTextSize());
    }
}
