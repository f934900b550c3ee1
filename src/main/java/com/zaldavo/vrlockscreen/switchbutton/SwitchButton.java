/*
 * Draws a two-state switch as a rounded track with a circular thumb, taking both the thumb
 * position and the colours from CompoundButton's checked state. The constructors read the checked
 * colour once and make the view clickable and focusable, so CompoundButton's own click handling
 * toggles it. setChecked then invalidates, and onDraw repaints from isChecked(). onMeasure
 * supplies a default size, and onDraw scales everything to the padded content area, so the thumb
 * diameter always equals the content height.
 */
package com.zaldavo.vrlockscreen.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.zaldavo.vrlockscreen.R;

/**
 * 开关按钮：圆角轨道加圆形滑块，选中时滑块在右、轨道为主题色，未选中时在左、轨道为灰色。
 * 点击切换由 CompoundButton 完成。
 */
public class SwitchButton extends CompoundButton {
    /**
     * Track colour while unchecked; a checked switch uses checkedColor for both its track and its
     * thumb.
     */
    private static final int UNCHECKED_COLOR = Color.parseColor("#BDBDBD");
    /**
     * One Paint is reused for every draw call; onDraw switches it to STROKE for the thumb outline
     * and back to FILL at the end.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private int checkedColor;

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once per instance from the colour resource; used for the checked track and thumb.
        checkedColor = context.getResources().getColor(R.color.ksw_md_solid_checked);
        setClickable(true);
        setFocusable(true);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    /**
     * Can run from the super constructor, before this class's fields exist, so it touches none.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    /**
     * wrap_content gets 48x28 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an EXACTLY size, caps the default at an AT_MOST size and uses the
        // default when UNSPECIFIED; at density 2 with room to spare, wrap_content gives 96x56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft(), top = getPaddingTop();
        // The track is 60% of the content height and vertically centred: with h = 56 px it is 33.6
        // px tall, spanning top+11.2 to top+44.8.
        float trackH = h * 0.6f;
        rect.set(left, top + (h - trackH) / 2, left + w, top + (h + trackH) / 2);
        paint.setColor(isChecked() ? checkedColor : UNCHECKED_COLOR);
        // A disabled switch is drawn at about half opacity; this comes after setColor because
        // setColor also sets the alpha from the colour.
        paint.setAlpha(isEnabled() ? 255 : 120);
        canvas.drawRoundRect(rect, trackH / 2, trackH / 2, paint);
        // The thumb diameter is the full content height, so it overhangs the thinner track; its
        // centre sits one radius in from the right edge when checked and from the left edge
        // otherwise.
        float r = h / 2;
        float cx = isChecked() ? left + w - r : left + r;
        paint.setColor(isChecked() ? checkedColor : Color.WHITE);
        canvas.drawCircle(cx, top + r, r, paint);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        // The outline is inset by half a pixel so the stroke stays within the filled thumb.
        canvas.drawCircle(cx, top + r, r - 0.5f, paint);
        // Resets the style so the next frame's track and thumb are filled.
        paint.setStyle(Paint.Style.FILL);
    }
}
