/*
 * Object pool constructed with 25 that builds a new JumpHint whenever it needs an object.
 */
package com.dravitix;

public class JumpHintPool extends ObjectPool {

    public JumpHintPool () {
        super(25);
    }

    @Override
    public Object newObject () {
        return createHint();
    }

    public JumpHint createHint () {
        return new JumpHint();
    }
}
