/*
 * Plays exit animations on a view using Android view animations: alpha, scale, rotate and
 * translate, alone or combined in sets. Each animation ends by setting the view to GONE and then
 * calling the optional callback. The withFade flag, fixed at construction, decides whether
 * shrinkFade, rotateOut and slideOut add a fade. The others either always fade or never do. One
 * callback, set with setCallback, is shared by every animation started through an instance. The
 * eight interpolator codes map to Android interpolator classes in applyAnimationParams.
 */
package com.smart.mobile.lin.overlay;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationHelper {

    /**
     * Read only by shrinkFade, rotateOut and slideOut.
     */
    private boolean withFade;

    public interface AnimationCallback {
        void onFinished();
    }

    /**
     * May stay null; each end listener reads it when its animation finishes, so the current value
     * at that moment is the one called.
     */
    private AnimationCallback listener;

    public AnimationHelper(boolean withFade) {
        this.withFade = withFade;
    }

    /**
     * Bound to one view per animation. A view animation only changes how the view is drawn. Once
     * it ends the view would be drawn at full size and opacity again, so setting it to GONE keeps
     * it hidden and frees its layout space.
     */
    final class AnimationEndListener implements Animation.AnimationListener {
        private View view;

        public AnimationEndListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
            if (listener != null)
                listener.onFinished();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Codes accepted by applyAnimationParams; each selects one interpolator class.
     */
    private static final int LINEAR_INTERPOLATOR = 0;
    private static final int ACCELERATE_INTERPOLATOR = 1;
    private static final int DECELERATE_INTERPOLATOR = 2;
    private static final int ACCELERATE_DECELERATE_INTERPOLATOR = 3;
    private static final int BOUNCE_INTERPOLATOR = 4;
    private static final int OVERSHOOT_INTERPOLATOR = 5;
    private static final int ANTICIPATE_INTERPOLATOR = 6;
    private static final int ANTICIPATE_OVERSHOOT_INTERPOLATOR = 7;

    /**
     * A code outside 0 to 7 matches no case and sets no interpolator, but duration and start
     * offset are still applied.
     */
    private static void applyAnimationParams(Animation animation, int interpolator,
                                             long duration, long offset) {
        switch (interpolator) {
            case LINEAR_INTERPOLATOR:
                animation.setInterpolator(new LinearInterpolator());
                break;
            case ACCELERATE_INTERPOLATOR:
                animation.setInterpolator(new AccelerateInterpolator());
                break;
            case DECELERATE_INTERPOLATOR:
                animation.setInterpolator(new DecelerateInterpolator());
                break;
            case ACCELERATE_DECELERATE_INTERPOLATOR:
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            case BOUNCE_INTERPOLATOR:
                animation.setInterpolator(new BounceInterpolator());
                break;
            case OVERSHOOT_INTERPOLATOR:
                animation.setInterpolator(new OvershootInterpolator());
                break;
            case ANTICIPATE_INTERPOLATOR:
                animation.setInterpolator(new AnticipateInterpolator());
                break;
            case ANTICIPATE_OVERSHOOT_INTERPOLATOR:
                animation.setInterpolator(new AnticipateOvershootInterpolator());
                break;
        }
        animation.setDuration(duration);
        animation.setStartOffset(offset);
    }

    public void setCallback(AnimationCallback listener) {
        this.listener = listener;
    }

    /**
     * Shared by zoomFade and slideOut. Duration and offset are set on the whole set so every child
     * uses them, and the end listener is attached to the set.
     */
    private void startAnimation(View view, Animation animation, long duration, long offset) {
        applyAnimationParams(animation, -1, duration, offset);
        animation.setAnimationListener(new AnimationEndListener(view));
        view.startAnimation(animation);
    }

    /**
     * Fades from opaque to transparent with a linear interpolator over 500 ms, starting at once,
     * then hides the view.
     */
    public void fadeOut(View view, long duration, long offset) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        applyAnimationParams(animation, LINEAR_INTERPOLATOR, 500, 0);
        animation.setAnimationListener(new AnimationEndListener(view));
        view.startAnimation(animation);
    }

    public void zoomFade(View view, long duration, long offset) {
        // Pivots relative to the parent are fractions of the parent's size measured from the
        // view's own left and top. With a 1080 px wide parent the pivot x is 540 px from the
        // view's left edge.
        Animation scaleAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(fadeAnim);
        startAnimation(view, animSet, 500, 0);
    }

    /**
     * Direction 0 spins from 360 to 0 degrees, any other value from 0 to 360; scale and fade run
     * 600 ms, and rotation starts 50 ms later for 550 ms, so all three end together.
     */
    public void rotateShrink(View view, int direction) {
        // Shrinks to 10% around the view's own centre; a 200 px wide view ends 20 px wide.
        Animation scaleAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(600);

        Animation rotateAnim = new RotateAnimation(
                direction == 0 ? 360 : 0,
                direction == 0 ? 0 : 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(550);
        rotateAnim.setStartOffset(50);

        Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeAnim.setDuration(600);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(rotateAnim);
        animSet.addAnimation(fadeAnim);
        // The listener sits on the set, so it fires once, after the longest child, at 600 ms.
        animSet.setAnimationListener(new AnimationEndListener(view));
        view.startAnimation(animSet);
    }

    public void shrinkFade(View view) {
        // Only the height collapses, from 1 to 0 about the parent's vertical midpoint; the width
        // stays unchanged.
        Animation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnim.setDuration(500);
        Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
        // With withFade the set lasts 600 ms, so the view is hidden 100 ms after its height has
        // already reached zero.
        fadeAnim.setDuration(600);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnim);
        if (withFade)
            animSet.addAnimation(fadeAnim);
        animSet.setAnimationListener(new AnimationEndListener(view));
        view.startAnimation(animSet);
    }

    public void rotateOut(View view) {
        // Pivot 0,0 relative to self is the top-left corner. A negative end angle turns the view
        // 90 degrees counter-clockwise about that corner over 500 ms.
        Animation rotateAnim = new RotateAnimation(
                0,
                -90,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        rotateAnim.setDuration(500);

        Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeAnim.setDuration(500);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(rotateAnim);
        if (withFade)
            animSet.addAnimation(fadeAnim);
        animSet.setAnimationListener(new AnimationEndListener(view));
        view.startAnimation(animSet);
    }

    /**
     * Direction: 1 up, 2 down, 3 left, 4 right; any other value also slides left, a full
     * parent size in each case.
     */
    public void slideOut(View view, long duration, long offset, int direction) {
        TranslateAnimation slide;
        switch (direction) {
            case 1:
                // Arguments are fromX, toX, fromY and toY as fractions of the parent. A toY of
                // -1.0 moves the view up by one parent height, for example 1920 px on a 1920 px
                // tall parent.
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
                break;
            case 2:
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
                break;
            case 3:
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                break;
            case 4:
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                break;
            default:
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                break;
        }
        // The fade gets its timing from startAnimation, like the slide. With duration 400 and
        // offset 100, both run from 100 ms to 500 ms.
        Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(slide);
        if (withFade)
            animSet.addAnimation(fadeAnim);
        startAnimation(view, animSet, duration, offset);
    }

}
