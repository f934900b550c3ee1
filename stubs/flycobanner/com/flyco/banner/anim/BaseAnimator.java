/*
 * Stand-in for FlycoBanner 2.0.x's animator base (com.flyco.banner.anim), written for this app: subclasses put
 * their property animations into animatorSet, playOn starts them on a view.
 */
package com.flyco.banner.anim;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimator {

    protected AnimatorSet animatorSet = new AnimatorSet();
    protected long duration = 200;

    /** Adds this animation's animators for view to animatorSet. */
    public abstract void setAnimation(View view);

    public void playOn(View view) {
        reset(view);
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /** Puts a view back to its plain state. */
    public static void reset(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
    }
}
