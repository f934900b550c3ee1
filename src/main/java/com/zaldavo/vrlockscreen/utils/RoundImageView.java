/*
 * Clips the ImageView's normal drawing to a rounded rectangle covering the whole view. The path is
 * rebuilt on every draw, so size changes need no extra handling.
 */
package com.zaldavo.vrlockscreen.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：绘制时裁剪成圆角矩形
 */
public class RoundImageView extends ImageView {
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The corner radius is a sixth of the shorter side.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 120 by 90 view gets a 15 px radius.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to the saved count after super.onDraw keeps the clip from affecting later
        // drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
