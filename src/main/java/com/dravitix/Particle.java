/*
 * Sprite that grows and spins on each act while visible, and once its frame delay runs out fades
 * by shrinkStep until hidden; resetDefaults restores the starting values.
 */
package com.dravitix;

public class Particle extends BodyPart {

    public int frames = 0;
    public float shrinkStep = 0.05f;
    public float spin = 0;
    public float growStep = 0;

    public void resetDefaults () {
        frames = 0;
        shrinkStep = 0.05f;
        spin = 0;
        growStep = 0;
    }

    @Override
    public void act (float delta) {
        if (!isInvisible()) {
            setScale(getScaleX() + growStep);
            setRotation(getRotation() + spin);
            if (getAlpha() > 0) {
                frames--;
                // With frames 3, fading starts on the fourth act; at 0.05 per act a full-alpha
                // particle hides about 20 acts later.
                if (frames < 0) {
                    setAlpha(Math.max(0, getAlpha() - shrinkStep));
                }
                if (getAlpha() <= 0) {
                    setHidden(true);
                }
            }
        }
    }
}
