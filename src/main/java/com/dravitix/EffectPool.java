/*
 * Supplies ObjectPool, constructed with 16, with a brand-new Particle whenever it needs a fresh
 * object.
 */
package com.dravitix;

public class EffectPool extends ObjectPool{
    @Override
    public Object newObject () {
        return createEffect();
    }

    public EffectPool() {
        super(16);
    }

    public Particle createEffect () {
        return new Particle();
    }
}
