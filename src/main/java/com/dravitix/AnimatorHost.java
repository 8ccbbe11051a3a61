/*
 * Builds and plays one group of Android animators. animate creates a host and its AnimatorBuilder,
 * which gathers the animators for the given views. The host's fluent setters fix the duration,
 * interpolator and listeners, and startAnimations runs all the animators at once in one
 * AnimatorSet. The setters must be called before startAnimations, because it reads them when it
 * builds the set.
 */
package com.dravitix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Plays the animators that its AnimatorBuilder collects, all together, with one duration,
 * interpolator and start and end listeners.
 */
public class AnimatorHost {
    private AnimatorBuilder builder;
    /**
     * Default length in milliseconds, used when duration() is never called; setDuration on the
     * AnimatorSet applies it to every child animator.
     */
    private long duration = 300;
    private Interpolator interpolator;
    private Callbacks.OnStartListener startListener;
    private Callbacks.OnEndListener endListener;

    /**
     * Returns the builder rather than the host, and gives the builder this host through its
     * constructor.
     */
    public static AnimatorBuilder animate(View... views) {
        AnimatorHost host = new AnimatorHost();
        host.builder = new AnimatorBuilder(host, views);
        return host.builder;
    }

    public AnimatorHost duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorHost interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimatorHost listener(Callbacks.OnStartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public AnimatorHost listener(Callbacks.OnEndListener endListener) {
        this.endListener = endListener;
        return this;
    }

    public void startAnimations() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(builder.getAnimators());
        set.setDuration(duration);
        // With no interpolator set, the AnimatorSet leaves each child animator's own interpolator
        // in place.
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener fields are read when the set starts and ends, not when it is built,
                // so a null listener is simply skipped.
                if (startListener != null) startListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) endListener.onEnd();
            }
        });
        set.start();
    }
}
