/*
 * Turns touches on the pattern pad into a code and reports it. onTouchEvent marks, in order, each
 * point the finger comes within reach of. On lift it builds the code from the passed points and
 * either hands it on or compares it with password. Drawing then stays locked until
 * clearDrawlineState runs, which may first show the points in the error colour and afterwards
 * resets them. onDraw draws segments between passed points and a trailing segment to the finger.
 */
package com.zaldavo.vrlockscreen.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch layer over the nine points of GestureContentView. It marks each point the finger passes
 * (selected, or activated while an error is shown) and draws the line between them. The input
 * code is the sequence of point numbers 1-9.
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        /** Set mode: a finished drawing. */
        void onGestureCodeInput(String inputCode);
        /** Verify mode: the drawing matches the password. */
        void checkedSuccess();
        /** Verify mode: the drawing does not match. */
        void checkedFail();
    }

    /**
     * GestureContentView also uses these for the selected and error dot backgrounds, so the line
     * and the dots match.
     */
    static final int LINE_COLOR = 0xFF2196F3;
    static final int ERROR_COLOR = 0xFFE53935;

    private List<View> points;
    /**
     * Points in the order they were passed; each appears at most once.
     */
    private List<View> passed = new ArrayList<View>();
    private boolean isVerify;
    private boolean showLine;
    private boolean vibrate;
    private String password;
    private GestureCallBack callBack;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no finger is down, which hides the trailing segment in onDraw.
     */
    private float moveX = -1;
    private float moveY = -1;
    /** False from the end of a drawing until clearDrawlineState has run. */
    private boolean isDrawEnable = true;
    private boolean isError = false;

    public GestureDrawline(Context context, List<View> points, boolean isVerify, boolean showLine,
                           boolean vibrate, String password, GestureCallBack callBack) {
        super(context);
        this.points = points;
        this.isVerify = isVerify;
        this.showLine = showLine;
        this.vibrate = vibrate;
        this.password = password;
        this.callBack = callBack;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawEnable) {
            // Consumes the events while locked, so a new touch neither draws nor starts a drawing.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                View point = getPointAt(moveX, moveY);
                // The contains check means passing over a point again adds nothing.
                if (point != null && !passed.contains(point)) {
                    passed.add(point);
                    point.setSelected(true);
                    if (vibrate) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                moveX = -1;
                if (passed.isEmpty()) {
                    // A tap that touched no point leaves the pad unlocked and reports nothing.
                    break;
                }
                // Locked from here: the caller must call clearDrawlineState, in either mode,
                // before another drawing is taken.
                isDrawEnable = false;
                invalidate();
                String inputCode = getInputCode();
                if (!isVerify) {
                    callBack.onGestureCodeInput(inputCode);
                } else if (inputCode.equals(password)) {
                    callBack.checkedSuccess();
                } else {
                    callBack.checkedFail();
                }
                break;
        }
        return true;
    }

    /**
     * Shows the drawn points as wrong (red) for delayMs when it is above 0, then clears them and
     * accepts a new drawing.
     */
    public void clearDrawlineState(long delayMs) {
        if (delayMs > 0) {
            isError = true;
            for (View point : passed) {
                point.setActivated(true);
            }
            invalidate();
        }
        // With delayMs 0 the reset still runs later, through the view's message queue, not at
        // once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View point : passed) {
                    point.setSelected(false);
                    point.setActivated(false);
                }
                passed.clear();
                isError = false;
                isDrawEnable = true;
                invalidate();
            }
        }, delayMs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showLine || passed.isEmpty()) {
            return;
        }
        paint.setColor(isError ? ERROR_COLOR : LINE_COLOR);
        // The stroke is a sixth of a point's width, at least 4 px: 90-px points give 15 px.
        paint.setStrokeWidth(Math.max(4, passed.get(0).getWidth() / 6));
        for (int i = 1; i < passed.size(); i++) {
            canvas.drawLine(centerX(passed.get(i - 1)), centerY(passed.get(i - 1)),
                    centerX(passed.get(i)), centerY(passed.get(i)), paint);
        }
        // The trailing segment shows only while drawing is open and a finger is down.
        if (isDrawEnable && moveX >= 0) {
            View last = passed.get(passed.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), moveX, moveY, paint);
        }
    }

    /** A point is hit within its own width of its centre. */
    private View getPointAt(float x, float y) {
        for (View point : points) {
            float dx = x - centerX(point);
            float dy = y - centerY(point);
            // The hit radius equals the point's diameter. GestureContentView puts centres size/3
            // apart and makes points size/9 wide, so neighbouring hit circles do not overlap.
            if (dx * dx + dy * dy <= point.getWidth() * point.getWidth()) {
                return point;
            }
        }
        return null;
    }

    private String getInputCode() {
        StringBuilder code = new StringBuilder();
        for (View point : passed) {
            // Index in points plus one: top-left, centre, bottom-right gives "159".
            code.append(points.indexOf(point) + 1);
        }
        return code.toString();
    }

    private static float centerX(View view) {
        return view.getLeft() + view.getWidth() / 2f;
    }

    private static float centerY(View view) {
        return view.getTop() + view.getHeight() / 2f;
    }
}
