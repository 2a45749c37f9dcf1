/*
 * Draws a centered text and two mirrored bar meters, all in one onDraw. setText and setVoice store
 * their value and call invalidate, which brings on a redraw.
 */
package com.syvatia.xueliang.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text in the middle with LEVELS bars on each side; setVoice lights that many bars from the
 * text outwards.
 */
public class HorVoiceView extends View {
    public static final int LEVELS = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int voice;

    public HorVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff3f9ae8);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setVoice(int voice) {
        this.voice = voice;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // ascent is negative, so subtracting half of descent + ascent moves the baseline until the
        // text is centered vertically on cy.
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        // Bars begin half a text size beyond the edge of the text. step splits the rest of each
        // half width into LEVELS slots, and each bar fills half a slot. Example: width 400, text
        // 100 px wide and size 40 give start 70 and step (200 - 70) / 10 = 13.
        float start = paint.measureText(text) / 2 + paint.getTextSize() / 2;
        float step = (cx - start) / LEVELS;
        for (int i = 0; i < LEVELS; i++) {
            // Lit bars span 80% of the half height and unlit ones 15%. A voice of 0 lights none,
            // and LEVELS or more lights all of them.
            float h = cy * (i < voice ? 0.8f : 0.15f), x = start + i * step;
            canvas.drawRect(cx - x - step / 2, cy - h, cx - x, cy + h, paint);
            canvas.drawRect(cx + x, cy - h, cx + x + step / 2, cy + h, paint);
        }
    }
}
