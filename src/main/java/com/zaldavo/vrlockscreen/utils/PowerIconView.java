/*
 * Draws a battery icon scaled to the view. A white outline fills the left nine tenths of the width
 * and a solid head fills the last tenth. An inner bar grows with the level given to setValue and
 * turns red at or below LOW_LEVEL. setValue clamps the level and calls invalidate, so each change
 * is redrawn through onDraw.
 */
package com.zaldavo.vrlockscreen.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：外框、正极头，以及按电量填充（低电量为红色）
 */
public class PowerIconView extends View {
    private static final int LOW_LEVEL = 20;
    private int value = 100;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PowerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * level 0-100; values outside are clamped.
     */
    public void setValue(int level) {
        value = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The stroke is a tenth of the height but never under one pixel, so tiny views still show
        // an outline.
        float stroke = Math.max(1f, h / 10f);
        float head = w / 10f;
        float body = w - head;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // The head covers the middle third of the height, from h/3 to 2h/3.
        canvas.drawRect(body, h / 3, w, h * 2 / 3, paint);
        paint.setColor(value <= LOW_LEVEL ? Color.RED : Color.WHITE);
        // The bar leaves two strokes of margin on each side. For example, w=100 and h=40 give
        // stroke 4, body 90 and inner 74, so level 50 fills x from 8 to 45.
        float inner = body - stroke * 4;
        canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + inner * value / 100f, h - stroke * 2, paint);
    }
}
