/*
 * Builds a set of ObjectAnimators for one or more views and passes timing, listener and
 * interpolator settings straight to an AnimatorHost that runs them. Each property call adds one
 * float animator per view to a shared list, and scale adds two per view. Callers chain property
 * and setting calls and then call start(), which asks the host to start and hands the host back
 * for further use.
 */
package com.dravitix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimatorBuilder {
    private final AnimatorHost host;
    /**
     * getView and dpToPx read only index 0, so building with no views makes them throw
     * ArrayIndexOutOfBoundsException.
     */
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private boolean usesDp = false;
    private boolean started;
    private Interpolator interpolator = null;

    public AnimatorBuilder(AnimatorHost host, View... views) {
        this.host = host;
        this.views = views;
    }

    /**
     * Multiplies by the screen density of the first view's context, e.g. 10 dp at density 2.0
     * gives 20 px.
     */
    protected float dpToPx(float f) {
        return f * views[0].getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * When usesDp is false the caller's own array is returned; otherwise a new converted array is
     * built, so the passed frames are never changed.
     */
    protected float[] convertDp(float... frames) {
        if (!usesDp) {return frames;}
        float[] newFrames = new float[frames.length];
        for (int i = 0; i < frames.length; i++) {
            newFrames[i] = dpToPx(frames[i]);
        }
        return newFrames;
    }


    /**
     * Every view gets its own animator over the same frames, so views with different start values
     * still end on the same keyframe values.
     */
    public AnimatorBuilder animateProperty(String name, float... frames) {
        for(View v : views) {
            animators.add(ObjectAnimator.ofFloat(v, name, convertDp(frames)));
        }
        return this;
    }


    public AnimatorBuilder translationY(float... frames) {
        return animateProperty("translationY", frames);
    }

    public AnimatorBuilder translationX(float... frames) {
        return animateProperty("translationX", frames);
    }

    public AnimatorBuilder alpha(float... frames) {
        return animateProperty("alpha", frames);
    }


    public AnimatorBuilder rotation(float... frames) {
        return animateProperty("rotation", frames);
    }

    /** Moves the views to the screen position x (absolute, not a translation). */
    public AnimatorBuilder toX(float x) {
        // With a single frame, ObjectAnimator animates from the property's current value to x.
        return animateProperty("x", x);
    }

    public AnimatorBuilder toY(float y) {
        return animateProperty("y", y);
    }

    public AnimatorBuilder scale(float... frames) {
        animateProperty("scaleX", frames);
        // Both axes receive the same frames, so the views keep their aspect ratio while scaling.
        return animateProperty("scaleY", frames);
    }


    protected List<Animator> getAnimators() {
        return animators;
    }


    public AnimatorBuilder duration(long duration) {
        host.duration(duration);
        return this;
    }

    public AnimatorBuilder listener(Callbacks.OnStartListener onStartListener) {
        host.listener(onStartListener);
        return this;
    }

    public AnimatorBuilder listener(Callbacks.OnEndListener onEndListener) {
        host.listener(onEndListener);
        return this;
    }

    public AnimatorBuilder interpolator(Interpolator interpolator) {
        host.interpolator(interpolator);
        // Kept locally only so getInterpolator can report it; the host gets its own copy of the
        // setting.
        this.interpolator = interpolator;
        return this;
    }
    public Interpolator getInterpolator() {
        return interpolator;
    }

    public AnimatorHost start() {
        host.startAnimations();
        // started becomes true only after startAnimations returns, so isStarted stays false if
        // that call throws.
        started = true;
        return host;
    }

    public View getView() {
        return views[0];
    }
    public boolean isStarted() {
        return started;
    }
}
