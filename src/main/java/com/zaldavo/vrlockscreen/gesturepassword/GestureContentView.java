package com.zaldavo.vrlockscreen.gesturepassword;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern pad: nine round points in a square 3x3 grid (numbered 1-9 row by row) with a
 * GestureDrawline on top that takes the touches. A point is white, blue when passed and red
 * while a wrong drawing is shown.
 */
public class GestureContentView extends ViewGroup {

    private List<View> points = new ArrayList<View>();
    private GestureDrawline gestureDrawline;

    /**
     * @param isVerify true to check the drawing against password, false to hand each drawing on
     * @param showLine whether the line between the passed points is drawn
     * @param vibrate  whether a passed point gives haptic feedback
     */
    public GestureContentView(Context context, boolean isVerify, boolean showLine, boolean vibrate,
                              String password, GestureDrawline.GestureCallBack callBack) {
        super(context);
        for (int i = 0; i < 9; i++) {
            View point = new View(context);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_activated}, dot(GestureDrawline.ERROR_COLOR));
            background.addState(new int[]{android.R.attr.state_selected}, dot(GestureDrawline.LINE_COLOR));
            background.addState(new int[0], dot(Color.WHITE));
            point.setBackground(background);
            points.add(point);
            addView(point);
        }
        gestureDrawline = new GestureDrawline(context, points, isVerify, showLine, vibrate, password, callBack);
        addView(gestureDrawline);
    }

    private static Drawable dot(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /** Adds this pad to parent, as wide as the parent. */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void clearDrawlineState(long delayMs) {
        gestureDrawline.clearDrawlineState(delayMs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = width;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, size);
        int pointSpec = MeasureSpec.makeMeasureSpec(size / 9, MeasureSpec.EXACTLY);
        for (View point : points) {
            point.measure(pointSpec, pointSpec);
        }
        gestureDrawline.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = b - t;
        int left = (r - l - size) / 2;
        int cell = size / 3;
        int diameter = size / 9;
        for (int i = 0; i < points.size(); i++) {
            int x = left + (i % 3) * cell + diameter;
            int y = (i / 3) * cell + diameter;
            points.get(i).layout(x, y, x + diameter, y + diameter);
        }
        gestureDrawline.layout(0, 0, r - l, size);
    }
}
